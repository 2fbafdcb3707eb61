/*
 * Serializable record of one canvas from an old file: its name, the classes placed on it and three
 * display flags. Prm.getOldAbstractCanvas reads a list of these back through ObjectInputStream.
 * Prm.loadViewPointsFromOldCanvasFile turns each record into a viewpoint, using only the name and
 * the class ids.
 */
package abstractmodeller.view.canvas;

import java.io.*;
import java.util.*;

/** The old .amCanvas file is a Java object stream of these. */
public class CanvasPersistance implements Serializable {

	/**
	 * No serialVersionUID is declared, so changing this class's members changes the computed one,
	 * and older files then fail to deserialize.
	 */
	private final String name;
	private final ArrayList<PrmClassWidgetPersistance> prmClassWidgetPersistances;
	private final boolean classRelationShowing;
	private final boolean labelsShowing;
	private final boolean attributeShowing;

	public CanvasPersistance(String name, ArrayList<PrmClassWidgetPersistance> prmClassWidgetPersistances,
			boolean classRelationShowing, boolean labelsShowing, boolean attributeShowing) {
		this.name = name;
		this.prmClassWidgetPersistances = prmClassWidgetPersistances;
		this.classRelationShowing = classRelationShowing;
		this.labelsShowing = labelsShowing;
		this.attributeShowing = attributeShowing;
	}

	public String getName() {
		return name;
	}

	public ArrayList<PrmClassWidgetPersistance> getPrmClassWidgetPersistances() {
		return prmClassWidgetPersistances;
	}

	public boolean isClassRelationShowing() {
		return classRelationShowing;
	}

	public boolean isLabelsShowing() {
		return labelsShowing;
	}

	public boolean isAttributeShowing() {
		return attributeShowing;
	}
}
