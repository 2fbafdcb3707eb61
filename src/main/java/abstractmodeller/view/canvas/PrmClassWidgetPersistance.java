/*
 * Serializable entry for one class on an old canvas: the class id, its scene Point and the ids of
 * its shown attributes. Of these, only the class id is read back, by
 * Prm.loadViewPointsFromOldCanvasFile.
 */
package abstractmodeller.view.canvas;

import java.awt.*;
import java.io.*;
import java.util.*;

public class PrmClassWidgetPersistance implements Serializable {

	private final long prmClassId;
	private final Point sceneLocation;
	private final ArrayList<Long> showableAttributes;

	public PrmClassWidgetPersistance(long prmClassId, Point sceneLocation, ArrayList<Long> showableAttributes) {
		this.prmClassId = prmClassId;
		this.sceneLocation = sceneLocation;
		this.showableAttributes = showableAttributes;
	}

	public long getPrmClassId() {
		return prmClassId;
	}

	public Point getSceneLocation() {
		return sceneLocation;
	}

	public ArrayList<Long> getShowableAttributes() {
		return showableAttributes;
	}
}
