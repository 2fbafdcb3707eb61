/*
 * Shared controller state: the workbench, a property change hub, a GEF command stack and a saved
 * flag, plus SWT file and directory dialogs shown on the active window's shell. The constructor
 * subscribes the subclass's CommandStackChangedhandler to the stack, so every stack change reaches
 * the subclass.
 */
package ics.eaat.abstractcanvas.controller;

import java.beans.*;
import java.util.*;

import org.eclipse.gef.commands.*;
import org.eclipse.swt.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;

public abstract class AbstractController {

	protected static AbstractController instance;

	private final IWorkbench workbench;
	private final PropertyChangeSupport propertyListeners = new PropertyChangeSupport(this);
	private final EditingDomain editingDomain = new EditingDomain();
	private boolean saved;

	protected AbstractController(IWorkbench workbench) {
		this.workbench = workbench;
		// The command stack notifies its listeners after each execute, undo or redo.
		editingDomain.addCommandStackListener(this::CommandStackChangedhandler);
	}

	public abstract void CommandStackChangedhandler(EventObject event);

	public IWorkbench getWorkbench() {
		return workbench;
	}

	public PropertyChangeSupport getPropertyListeners() {
		return propertyListeners;
	}

	public EditingDomain getEditingDomain() {
		return editingDomain;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public Shell getShell() {
		// Requires an active workbench window; getActiveWorkbenchWindow gives null when there is
		// none.
		return workbench.getActiveWorkbenchWindow().getShell();
	}

	public String openSaveDialog(String title, String[] extensions) {
		return openFileDialog(title, extensions, SWT.SAVE);
	}

	public String openFileDialog(String title, String[] extensions) {
		return openFileDialog(title, extensions, SWT.OPEN);
	}

	private String openFileDialog(String title, String[] extensions, int style) {
		FileDialog dialog = new FileDialog(getShell(), style);
		dialog.setText(title);
		dialog.setFilterExtensions(extensions);
		// open blocks until the dialog closes. It returns the chosen path, or null if the user
		// cancels.
		return dialog.open();
	}

	public String openDirectoryDialog(String title) {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setText(title);
		return dialog.open();
	}

	public static class EditingDomain extends CommandStack {

		/**
		 * Runs the command through CommandStack.execute, which puts it in the undo history and
		 * notifies listeners.
		 */
		public void executeCommand(Command command) {
			execute(command);
		}
	}
}
