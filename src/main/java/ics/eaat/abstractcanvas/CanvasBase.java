/*
 * Base for Eclipse editors that place model objects of type T on a canvas and remember each
 * object's bounds. Adding or moving an object triggers refreshFilters, in which subclasses redraw
 * from objects. Subclasses write their state into an XmlCanvasDescriptor in synchronize. Save,
 * save-as and dispose all go to the Controller, which is looked up again on each call.
 */
package ics.eaat.abstractcanvas;

import ics.eaat.abstractmodeller.controller.*;

import java.util.*;

import org.eclipse.core.runtime.*;
import org.eclipse.draw2d.geometry.*;
import org.eclipse.ui.*;
import org.eclipse.ui.part.*;

/** A canvas, dirty while the project is not saved as of its creation or last refreshSaveAction. */
public abstract class CanvasBase<T> extends EditorPart {

	/**
	 * Insertion order is the drawing and saving order. A negative width or height means
	 * MetaCanvasBase sizes the figure to its preferred size.
	 */
	protected final LinkedHashMap<T, Rectangle> objects = new LinkedHashMap<T, Rectangle>();
	private boolean dirty;

	public abstract Class<T> getType();

	public abstract void refreshFilters();

	public abstract void synchronize(XmlCanvasDescriptor descriptor);

	public boolean containsObject(Object object) {
		return objects.containsKey(object);
	}

	public void addObject(T object) {
		// putIfAbsent keeps any bounds already stored, so re-adding an object does not move it.
		// New objects get the size-to-fit marker (0, 0, -1, -1).
		objects.putIfAbsent(object, new Rectangle(0, 0, -1, -1));
		refreshFilters();
	}

	public void setObjectLocation(T object, Rectangle bounds) {
		objects.put(object, bounds);
		refreshFilters();
	}

	public String getName() {
		return getPartName();
	}

	public void refreshSaveAction() {
		// A saved project clears dirty. The property event makes the workbench ask isDirty again.
		dirty = !getController().isSaved();
		firePropertyChange(PROP_DIRTY);
	}

	protected Controller getController() {
		return Controller.getInstance(PlatformUI.getWorkbench());
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		dirty = !getController().isSaved();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		getController().save();
	}

	@Override
	public void doSaveAs() {
		getController().saveAs();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void dispose() {
		// The controller is told before the part's own disposal runs.
		getController().editorCancelPressed(this);
		super.dispose();
	}
}
