/*
 * Editor input that carries an XmlCanvasDescriptor and a flag telling the canvas whether to load
 * its content from that descriptor, as MetaCanvasBase.init does. Name and tooltip both come from
 * the descriptor's name attribute.
 */
package ics.eaat.abstractcanvas;

import org.eclipse.core.runtime.*;
import org.eclipse.jface.resource.*;
import org.eclipse.ui.*;

public class DefaultEditorInput extends PlatformObject implements IEditorInput {

	private final XmlCanvasDescriptor xmlDescriptor;
	private final boolean loadFromDescriptor;

	public DefaultEditorInput(XmlCanvasDescriptor xmlDescriptor, boolean loadFromDescriptor) {
		this.xmlDescriptor = xmlDescriptor;
		this.loadFromDescriptor = loadFromDescriptor;
	}

	public XmlCanvasDescriptor getXmlDescriptor() {
		return xmlDescriptor;
	}

	public boolean isLoadFromDescriptor() {
		return loadFromDescriptor;
	}

	@Override
	public String getName() {
		return xmlDescriptor.getName();
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	/**
	 * False here, together with a null persistable, keeps the workbench from recording this input
	 * for reopening.
	 */
	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}
}
