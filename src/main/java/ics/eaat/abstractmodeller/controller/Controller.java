/*
 * Acts as the single workbench-bound controller for the class modeller. It keeps the shared model
 * and the list of canvas views, and opens, restores and closes the matching editors and template
 * editors. It saves everything into one zip archive: a model file plus one descriptor file per
 * view. Loading reverses this, extracting the archive, rebuilding the model, then reopening views.
 * Most actions fire property-change events so listeners can follow views being added, renamed or
 * deleted, projects being loaded and validation requests. Many actions end by calling refreshGUI
 * and setWindowTitle so the save state and title stay current.
 */
package ics.eaat.abstractmodeller.controller;

import abstractmodeller.view.canvas.CanvasPersistance;
import abstractmodeller.view.canvas.PrmClassWidgetPersistance;

import ics.eaat.abstractcanvas.CanvasBase;
import ics.eaat.abstractcanvas.CanvasView;
import ics.eaat.abstractcanvas.DefaultEditorInput;
import ics.eaat.abstractcanvas.MetaCanvasBase;
import ics.eaat.abstractcanvas.TemplateEditorInput;
import ics.eaat.abstractcanvas.XmlCanvasDescriptor;
import ics.eaat.abstractcanvas.controller.AbstractController;
import ics.eaat.abstractmodeller.model.Attribute;
import ics.eaat.abstractmodeller.model.MetaModelController;
import ics.eaat.abstractmodeller.model.MetaTemplate;
import ics.eaat.abstractmodeller.model.Prm;
import ics.eaat.abstractmodeller.model.PrmClass;
import ics.eaat.abstractmodeller.model.ReferenceSlot;
import ics.eaat.abstractmodeller.throwables.exceptions.FaultyPostconditionException;
import ics.eaat.abstractmodeller.throwables.exceptions.FaultyPreconditionException;
import ics.eaat.abstractmodeller.throwables.exceptions.InCompatibleException;
import ics.eaat.abstractmodeller.throwables.exceptions.InvalidInputException;
import ics.eaat.abstractmodeller.throwables.exceptions.UnexpectedException;
import ics.eaat.abstractmodeller.utilities.ZipUtility;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class Controller extends AbstractController implements IAdaptable, IPropertySource {

	/**
	 * Editor ids stored in canvas descriptors and passed to the workbench when opening editors;
	 * views opened by addEditor use the id held in their descriptor.
	 */
	public static final String DEFAULT_EDITOR_ID = "ics.eaat.abstractmodeller.abstractui.editor.DefaultEditor";
	public static final String TEMPLATE_EDITOR_ID = "ics.eaat.abstractmodeller.templateui.editor.TemplateEditor";
	/**
	 * Property names fired through getPropertyListeners; listeners key on these strings, so
	 * changing a value breaks every subscriber.
	 */
	public static final String PROPERTY_VIEW_ADDED = "VIEWADDED";
	public static final String PROPERTY_VIEW_RENAME = "VIEWRENAMED";
	public static final String PROPERTY_VIEW_DELETED = "VIEWDELETED";
	public static final String PROPERTY_PROJECT_LOADED = "PROJECTLOADED";
	public static final String PROPERTY_MODEL_VALIDATION = "PROPERTY_MODEL_VALIDATION";
	

	/**
	 * Static, so every Controller shares the one model from Prm.getPrm(); the constructor
	 * reassigns it on each construction.
	 */
	private static Prm prm;
	private String titlePreFix = "EAAT Class Modeler";
	
	/**
	 * When true, every command-stack change fires a validation request; see
	 * CommandStackChangedhandler.
	 */
	private boolean validateModelWithEachCommand = false;

	/**
	 * Every known view, loaded or not: an entry whose canvas base is null has a descriptor but no
	 * open editor until restoreView opens it.
	 */
	private ArrayList<CanvasView> editors;
	/**
	 * Archive the project was last saved to or loaded from; null means untitled, so save first
	 * asks for a path.
	 */
	private File eaatFile;

	protected Controller(IWorkbench mainWindow) {
		super(mainWindow);
		prm = Prm.getPrm();
		editors = new ArrayList<CanvasView>();
	}

	public Prm getControllerAccess() {
		return prm;
	}
	
	/**
	 * Creates the inherited singleton on first call with the given workbench. Later calls return
	 * it only if it belongs to that same workbench, otherwise null, so callers passing another
	 * workbench must handle null.
	 */
	public static Controller getInstance(IWorkbench window) {
		if (instance == null) {
			instance = new Controller(window);
		}

		if (instance != null && instance.getWorkbench() == window) {
			return (Controller) instance;
		}
		return null;

	}

	public IWorkbench getMainWindow() {
		return super.getWorkbench();
	}

	public ArrayList<CanvasView> getEditors() {
		return editors;
	}

	/**
	 * Opens a new empty canvas editor named name and registers it as a view. On PartInitException
	 * nothing is registered and null is returned.
	 */
	public CanvasView addDefaultEditor(String name) {

		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			XmlCanvasDescriptor canvasDescriptor = new XmlCanvasDescriptor(name, DEFAULT_EDITOR_ID);

			// The false flag in DefaultEditorInput marks a fresh canvas, unlike addEditor and
			// restoreView, which pass true for descriptors that already hold content.
			IEditorPart editor = page.openEditor(new DefaultEditorInput(canvasDescriptor, false), DEFAULT_EDITOR_ID, false);
			CanvasView cv = new CanvasView((CanvasBase) editor, canvasDescriptor);
			editors.add(cv);
			// Fired after the view is in editors so listeners that read getEditors see it.
			getPropertyListeners().firePropertyChange(PROPERTY_VIEW_ADDED, null, cv);
			
			editor.setFocus();
			return cv;
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Creates a new meta template in the model and opens a template editor on it. The view list is
	 * not touched, so template editors are never saved as canvases.
	 */
	public void addDefaultTemplate(String name) {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			XmlCanvasDescriptor canvasDescriptor = new XmlCanvasDescriptor(name, TEMPLATE_EDITOR_ID);
			// Template name comes from the current count, e.g. two existing templates give
			// "temp3".
			int num = prm.getMetaTemplates().size() + 1;
			page.openEditor(new TemplateEditorInput(canvasDescriptor, false, true, prm.addNewMetaTemplate("temp" + num)), TEMPLATE_EDITOR_ID, false);
			
		} catch (PartInitException e) {
			e.printStackTrace();

		}
	}
	
	/**
	 * Activates an already open template editor for this exact template object, matched by
	 * reference, not by name, or opens a new one if none is found.
	 */
	public void openTemplateEditor(MetaTemplate template){
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		boolean found = false;
		// getEditorInput can throw PartInitException; a failing reference is logged and skipped so
		// the search continues.
		for (IEditorReference editorRef : page.getEditorReferences()) {
			try {
				IEditorInput input = editorRef.getEditorInput();
				if(input instanceof TemplateEditorInput){
					TemplateEditorInput templateInput = (TemplateEditorInput)input;
					if(templateInput.getTemplate() == template){
						found = true;
						getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editorRef.getEditor(true));
						break;
					}
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
		if(!found){
			try {
				XmlCanvasDescriptor canvasDescriptor = new XmlCanvasDescriptor(template.getName(), TEMPLATE_EDITOR_ID);
				page.openEditor(new TemplateEditorInput(canvasDescriptor, false,true, template), 
						TEMPLATE_EDITOR_ID,false);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the first free name of the form View_n, starting just past the current view count.
	 * With two views where View_3 is already used, it tries View_3, then View_4, and opens View_4.
	 */
	public CanvasView addDefaultView() {

		String name = null;
		int i = 1;

		do {
			name = "View_" + (editors.size() + i);
			i++;
		} while (isEditorWithNameExists(name));

		return addDefaultEditor(name);
	}

	/**
	 * Always asks for a new path; cancelling leaves the current file and saved state untouched.
	 */
	public void saveAs() {
		String path;
		path = openSaveDialog("Save Model As", new String[] { "*.eaat" });
		if (path != null) {
			eaatFile = new File(path);
			save();
		}
	}

	/**
	 * Writes the project as a zip. It saves the model file and one descriptor per view beside the
	 * archive, zips them by bare file name, then deletes the loose files. If no path is known and
	 * the dialog is cancelled, nothing happens.
	 */
	public void save() {
		if (eaatFile == null) {
			String path;
			path = openSaveDialog("Save Class Model", new String[] { "*.eaat" });
			if (path != null) {
				eaatFile = new File(path);
			}
		}
		if (eaatFile != null) {
			ArrayList<File> files = new ArrayList<File>();
			// Model file sits next to the archive with the extension swapped, e.g. /work/m.eaat
			// gives /work/m.prm.
			File prmFile = new File(eaatFile.getAbsolutePath().replace(".eaat", ".prm"));
			File folder = eaatFile.getParentFile();

			byte[] buf = new byte[1024];
			try {
				// Save Prm File
				prm.saveToFile(prmFile);
				files.add(prmFile);

				// Save Canvases
				for (CanvasView cv : getEditors()) {
					// Only views with a live editor are synchronized first, so the descriptor
					// reflects the editor's current content; unloaded views save their descriptor
					// as it was loaded.
					if (cv.getCanvasBase() != null) {
						cv.synchronize(true);
					}
					// Each descriptor writes its own file into the archive's folder and returns it
					// for zipping.
					files.add(cv.getXmlDescriptor().save(folder, "amxCanvas"));
				}

				// Try-with-resources closes both the zip stream and each input stream even if
				// copying fails midway.
				try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(eaatFile)))) {

					for (int i = 0; i < files.size(); i++) {
						try (BufferedInputStream bin = new BufferedInputStream(new FileInputStream(files.get(i)))) {

							// put the zip entry
							out.putNextEntry(new ZipEntry(files.get(i).getName()));
							int len;
							while ((len = bin.read(buf)) > 0) {

								out.write(buf, 0, len);
							}
							out.closeEntry();
						}
					}
				}
	
				// Reached only when every file was written and zipped; any caught exception leaves
				// the project marked unsaved.
				setSaved(true);
				refreshGUI();
			} catch (InvalidInputException e) {
				MessageDialog.open(MessageDialog.ERROR, getShell(), e.getTitle(), e.getMessage(), SWT.NONE);
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				MessageDialog.open(MessageDialog.ERROR, getShell(), "File not found", e.getMessage(), SWT.NONE);
				e.printStackTrace();
			} catch (IOException e) {
				MessageDialog.open(MessageDialog.ERROR, getShell(), "IO Exception", e.getMessage(), SWT.NONE);
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the temporary model and descriptor files
				// never stay beside the archive.
				for(File file : files){
					System.out.println(file.getName());
					boolean deleted = file.delete();
					System.out.println(deleted);
				}
			}
			// Runs on both paths, so a Save As with a new path updates the title even when writing
			// failed.
			setWindowTitle();
		}
	}

	public void setUnSaved() {
		super.setSaved(false);
		refreshGUI();
	}

	public File getEaatFile() {
		return eaatFile;
	}

	/**
	 * Replaces the current project with the one in a chosen archive. It extracts the entries,
	 * loads the model, then reopens views from the new descriptor files or, for old archives, from
	 * the single legacy canvas file.
	 */
	public void openProject() {
		String path = openFileDialog("Open Class Model", new String[] { "*.eaat" });

		// Cancelling the dialog or an empty path leaves the current project fully intact.
		if (path == null || path.equals("")) {
			return;
		}

		// saveAllEditors(true) prompts the user before the current project is discarded.
		if (!isSaved()) {
			getMainWindow().getActiveWorkbenchWindow().getActivePage().saveAllEditors(true);
		}
		File chosen = new File(path);

		ArrayList<File> list = ZipUtility.getFileFromZipFile(chosen);
		File amCanvasFile = null;
		ArrayList<File> amxFiles = new ArrayList<File>();
		File prmFile = null;

		// Sorts extracted entries by extension; with several model or legacy canvas files, the
		// last one listed wins.
		for (File file : list) {
			if (file.getName().endsWith(".prm")) {
				prmFile = file;
			} else if (file.getName().endsWith(".amCanvas")) {
				amCanvasFile = file;
			} else if (file.getName().endsWith(".amxCanvas")) {
				amxFiles.add(file);
			}
		}
		// Without a model file nothing is loaded, but the extracted files are still deleted below.
		if (prmFile != null && prmFile.exists()) {
			try {
				// Clears the undo history and tears down all views and template editors before
				// loading, so no editor refers to the old model.
				getEditingDomain().flush();
				refreshGUI();

				deleteAllViews();
				editors.clear();
				closeAllTemplateViews();
				prm.loadFromFile(prmFile);
				eaatFile = chosen;

				// Descriptor files take precedence; the legacy canvas file is read only when the
				// archive holds none.
				if (!amxFiles.isEmpty()) {
					setSaved(true);
					int loaded = 0;
					for (File xcanFile : amxFiles) {
						XmlCanvasDescriptor canvas = new XmlCanvasDescriptor(xcanFile);
						// Limits eager opening in large projects: with 40 load-on-start
						// descriptors only the first 5 open and the other 35 become unloaded
						// views, while with 10 all open.
						if(canvas.isLoadOnStartRequired() && ( amxFiles.size() < 30 || loaded < 5 )){
							addEditor(canvas);
							loaded++;
						}else{
							AddUnloadedEditor(canvas);
						}
					}
					
				} else if (amCanvasFile != null) {
					// A project converted from the legacy format is marked unsaved.
					setSaved(false);
					prm.loadViewPointsFromOldCanvasFile(amCanvasFile);
					loadAllAbstractViewsFromOldCanvasFile(amCanvasFile);
				}

				refreshGUI();
				getPropertyListeners().firePropertyChange(PROPERTY_PROJECT_LOADED, null, null);

			} catch (InvalidInputException e) {
				MessageDialog.openError(getShell(), e.getTitle(), e.getMessage());
				clear();
				e.printStackTrace();
			} catch (UnexpectedException e) {
				MessageDialog.openError(getShell(), "Unexpected Exception", e.getMessage());
				clear();
				e.printStackTrace();
			}
		}

		// Delete extracted files

		for (File file : list) {
			file.delete();
		}
		setWindowTitle();

	}
	
	/**
	 * Rebuilds views from the legacy canvas file. It opens a default editor per stored canvas,
	 * places each stored class at its saved location, and restricts shown attributes to stored ids
	 * that still exist.
	 */
	private void loadAllAbstractViewsFromOldCanvasFile(File amCanvasFile) {
		ArrayList<CanvasPersistance> cps = prm.getOldAbstractCanvas(amCanvasFile);
		for (CanvasPersistance cp : cps) {
			CanvasView cv = addDefaultEditor(cp.getName());
			// Assumes addDefaultEditor succeeded and the editor is a MetaCanvasBase.
			MetaCanvasBase mcb = (MetaCanvasBase)cv.getCanvasBase();
			ArrayList<PrmClassWidgetPersistance> prmPersistanceList = cp.getPrmClassWidgetPersistances();
			for (PrmClassWidgetPersistance prmPersistance : prmPersistanceList) {
				long id = prmPersistance.getPrmClassId();
				Point point = prmPersistance.getSceneLocation();
				
				PrmClass prmClass = prm.getPrmClassById(id);
				
				// A stored class id missing from the model is reported on the console and skipped,
				// along with its attributes.
				if (prmClass != null) {
					cv.getCanvasBase().addObject(prmClass);
					// Width and height of -1 leave sizing to the canvas; only the position comes
					// from the file.
					cv.getCanvasBase().setObjectLocation(prmClass, new Rectangle(point.x, point.y, -1, -1));
				} else {
					System.out.println("Problematic Object ID = " + id);
					continue;
				}
				// Attribute ids that no longer resolve are dropped silently, so the visible list
				// may be shorter than the stored one.
				ArrayList<Attribute> visibleAttributes = new ArrayList<Attribute>();
				for (Long attId : prmPersistance.getShowableAttributes()) {
					Attribute attribute = prmClass.getAttributeById(attId);
					if (attribute != null) {
						visibleAttributes.add(attribute);
					}
				}
				mcb.setVisibleAttributeForPrmClass(prmClass, visibleAttributes);
			}
			
			// Visibility flags are applied only when false, leaving the canvas defaults in place
			// otherwise.
			boolean relationVisible = cp.isClassRelationShowing();
			boolean labelVisible = cp.isLabelsShowing();
			boolean attributeVisible = cp.isAttributeShowing();
			
			if(!relationVisible){
				mcb.setClassConnectionVisible(relationVisible);
			}
			
			if(!labelVisible){
				mcb.setClassConnectionVisible(relationVisible);
			}
			
			if(!attributeVisible){
				mcb.setClassAttributesVisible(attributeVisible);
			}
			mcb.refreshSelfReferences();
		}
	}

	/**
	 * Refreshes the workbench in a set order. It records which views are visible, activates every
	 * view, refreshes save actions of loaded canvases and activates template editors. It then
	 * reactivates the editor that was active and the views that were visible, so focus ends where
	 * it started.
	 */
	private void refreshGUI() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IEditorPart editorPart = page.getActiveEditor();
		IViewReference[] viewsRef = page.getViewReferences();
		// Visibility must be read before the activation pass, which would change it.
		Hashtable<IViewReference, Boolean> table = new Hashtable<IViewReference, Boolean>();
		for(IViewReference vf : viewsRef){
		
			table.put(vf, getWorkbench().getActiveWorkbenchWindow().getActivePage().isPartVisible(vf.getPart(false)));
		}
		// getPart(true) creates view parts that were not yet instantiated.
		for(IViewReference vf : viewsRef){
			
			getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(vf.getPart(true));
	
		}
		// Unloaded views have no canvas base and are skipped.
		for (CanvasView cv : editors) {
			if(cv.getCanvasBase() != null){
				cv.getCanvasBase().refreshSaveAction();
			}
		}

		for (IEditorReference editorRef : page.getEditorReferences()) {
			try {
				IEditorInput input = editorRef.getEditorInput();
				if(input instanceof TemplateEditorInput){
					getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editorRef.getEditor(true));
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}	
		if(editorPart != null){
			
			getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editorPart);
		}
		// Only views that were visible beforehand are reactivated.
		for(IViewReference vf : table.keySet()){
			Boolean b = table.get(vf);
			if(b){
				
			getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(vf.getPart(b));
			}
		}

	}

	/**
	 * Falls back to "untitled.eaat" until a file is known; also feeds the window title and the
	 * export file name.
	 */
	public String getProjectName() {
		String title = "untitled.eaat";
		if (eaatFile != null) {
			title = eaatFile.getName();
		}
		return title;
	}
	
	private void setWindowTitle(){
		getWorkbench().getActiveWorkbenchWindow().getShell().setText(titlePreFix + " : " + getProjectName());
	}
	public String getWindowTitle() {
		return titlePreFix + " : " + getProjectName();
	}

	/**
	 * Opens a saved descriptor in the editor type it records and registers it as a loaded view; on
	 * failure nothing is registered and null is returned.
	 */
	public CanvasView addEditor(XmlCanvasDescriptor canvasDesc) {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			IEditorPart editor = page
					.openEditor(
							new DefaultEditorInput(canvasDesc, true),
							canvasDesc.getEditorId(), false);
			CanvasView cv = new CanvasView((CanvasBase) editor, canvasDesc);

			editors.add(cv);
			editor.setFocus();
			getPropertyListeners().firePropertyChange(PROPERTY_VIEW_ADDED, null, cv);
			return cv;
		} catch (PartInitException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void deleteAllViews() {
		// Iterates a copy because deleteView removes entries from editors.
		ArrayList<CanvasView> editorsCopy = new ArrayList<CanvasView>(editors);
		for (CanvasView cv : editorsCopy) {
			deleteView(cv);
		}

	}

	/**
	 * Registers a view without opening an editor; restoreView opens it later.
	 */
	public CanvasView AddUnloadedEditor(XmlCanvasDescriptor canvasDesc) {
		CanvasView cv = new CanvasView(null, canvasDesc);
		editors.add(cv);
		getPropertyListeners().firePropertyChange(PROPERTY_VIEW_ADDED, null, cv);
		return cv;
	}

	/**
	 * Closes the editor only if it is open in the active page, then drops the view. The deleted
	 * event fires only when the view was registered, and the return value tells which.
	 */
	public boolean deleteView(CanvasView cv) {
		if(cv.getCanvasBase() != null){
			if(isEditorTabbed(cv.getCanvasBase())){
				getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(cv.getCanvasBase(),true);
			}
		}
		
		boolean res = editors.remove(cv);
		if (res) {
			getPropertyListeners().firePropertyChange(PROPERTY_VIEW_DELETED,	null, cv);
		}
		return res;
	}
	
	public void closeTemplateView(MetaTemplate template) {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference editorRef : page.getEditorReferences()) {
			try {
				IEditorInput input = editorRef.getEditorInput();
				if(input instanceof TemplateEditorInput){
					TemplateEditorInput templateInput = (TemplateEditorInput)input;
					if(templateInput.getTemplate() == template){
						getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editorRef.getEditor(true),true);
						break;
					}
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

	public void closeAllTemplateViews() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();

		for (IEditorReference editorRef : page.getEditorReferences()) {
			try {
				IEditorInput input = editorRef.getEditorInput();
				if(input instanceof TemplateEditorInput){
					getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editorRef.getEditor(true),true);
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	
	/**
	 * True only if the canvas is an instantiated editor in the active page; getEditor(false) does
	 * not restore editors that exist only as references.
	 */
	public boolean isEditorTabbed(CanvasBase canvas){
				
		for (IEditorReference editorRef : getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences()){
			IEditorPart editorPart = editorRef.getEditor(false);
			if (editorPart instanceof CanvasBase) {
				if(editorPart == canvas){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens the editor for an unloaded view and attaches it. Views that already have a canvas base
	 * are left alone.
	 */
	public void restoreView(CanvasView cv) {
		if(cv.getCanvasBase() == null){
			try {
				
				IEditorPart editor = getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.openEditor(new DefaultEditorInput(cv.getXmlDescriptor(), true), DEFAULT_EDITOR_ID,
								false);
				CanvasBase cb = (CanvasBase)editor;
				cv.restoreCanvasBase(cb);
				cb.refreshFilters();
				// Guards against a duplicate entry when the view is already registered.
				if(!editors.contains(cv)){
					editors.add(cv);
				}
				editor.setFocus();
				// Unlike addEditor, this event carries the editor part, not the CanvasView.
				getPropertyListeners().firePropertyChange(PROPERTY_VIEW_ADDED,null, editor);
				setSaved(false);
			} catch (PartInitException e) {
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles an editor closed without keeping changes. The matching view is synchronized with
	 * false and detached from its canvas, so it becomes an unloaded view. Only views listed before
	 * the match get their save action refreshed.
	 */
	public void editorCancelPressed(CanvasBase<?> cb) {
		setSaved(false);
		for (CanvasView cv : editors) {
			if(cv.getCanvasBase() == cb){
				cv.synchronize(false);
				cv.setCanvasBaseDisposed();
				break;
			}else{
				if(cv.getCanvasBase() != null){
					cv.getCanvasBase().refreshSaveAction();
				}	
			}
		}
	}

	public MetaModelController getMetaModelController() {
		return prm;
	}

	@Override
	public void CommandStackChangedhandler(EventObject event) {
		// Validation itself is done by listeners of PROPERTY_MODEL_VALIDATION.
		if (validateModelWithEachCommand) {
			validateModel();
		}
	}

	// -------------------------------------------------------------------------------
	// Implementation of the IPropertySource Interface
	// -------------------------------------------------------------------------------
	@Override
	public Object getEditableValue() {
		// The property-source methods below expose no properties.
		return null;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[0];
	}

	@Override
	public Object getPropertyValue(Object id) {
		return null;
	}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Same naming rule as getProjectName.
	 */
	@Override
	public String toString() {
		if (eaatFile != null) {
			return eaatFile.getName();
		}
		return "untitled.eaat";
	}

	public boolean hasRegisteredEditors() {
		return !editors.isEmpty();
	}
	
	/**
	 * Collects views whose open class canvas contains prmClass. An open canvas missing from
	 * editors adds a null entry.
	 */
	public ArrayList<CanvasView> getTabbedEditorsForPrmClass(PrmClass prmClass){
		
		IWorkbenchPage page = getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorReference[] editorReferences = page.getEditorReferences();
		ArrayList<CanvasView> canvases = new ArrayList<CanvasView>();
				
		for (IEditorReference editorRef : editorReferences){
			IEditorPart editorPart = editorRef.getEditor(false);
			if (editorPart instanceof CanvasBase) {
				CanvasBase canvas = ((CanvasBase) editorPart);
				// Only canvases typed for PrmClass are searched.
				if(canvas.getType() == PrmClass.class){
					if(canvas.containsObject(prmClass)){
						canvases.add(getViewByCanvasBase(canvas));
					}
				}
			}
		}
		return canvases;
	}

	public CanvasView getViewByCanvasBase(CanvasBase cb){
		for (CanvasView cv : editors) {
			if(cv.getCanvasBase() == cb){
				return cv;
			}
		}
		return null;
	}

	public void runCommand(Command cmd) {
		getEditingDomain().executeCommand(cmd);
	}

	/**
	 * Rejects a rename that keeps the same name or matches any existing view name, e.g. renaming
	 * to an existing View_2 fails.
	 */
	public boolean canRenameCanvas(CanvasBase cb, String newName) {
		if(cb.getName().equals(newName)){
			return false;
		}
	
		for (CanvasView cv : editors) {
			if(cv.getName().equals(newName)){
				return false;
			}
		}
		return true;
	}

	public boolean canRenameCanvas(CanvasView canvasView, String newName) {
		if(canvasView.getName().equals(newName)){
			return false;
		}
	
		for (CanvasView cv : editors) {
			if(cv.getName().equals(newName)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Only notifies listeners; the name itself is changed elsewhere.
	 */
	public void CanvasRenamed(CanvasBase cb) {
		getPropertyListeners().firePropertyChange(PROPERTY_VIEW_RENAME, null, cb);
	}

	/**
	 * Resets to an empty untitled project with one default view and no undo history. It is marked
	 * saved, so closing right away does not prompt.
	 */
	public void clear() {
		prm.clear();
		eaatFile = null;
		deleteAllViews();
		getEditingDomain().flush();
		addDefaultView();
		setSaved(true);
		refreshGUI();
		setWindowTitle();
	}
	
	public boolean isAutoModelValidation() {
		return validateModelWithEachCommand;
	}

	/**
	 * Enabling runs a validation at once; disabling only stops later runs.
	 */
	public void setAutoModelValidation(boolean auto) {
		this.validateModelWithEachCommand = auto;
		if(auto){
			validateModel();
		}
	}
	
	/**
	 * Fires with null values; listeners read the model themselves.
	 */
	public void validateModel(){
		getPropertyListeners().firePropertyChange(PROPERTY_MODEL_VALIDATION, null, null);

	}

	/**
	 * Writes the model as Ecore into a chosen folder, named after the project without its
	 * extension, e.g. model.eaat gives <folder>/model.
	 */
	public void exportToEcore() {
		String path = openDirectoryDialog("Export To Ecore");
		if(path != null){
			File folder = new File(path);
			if(folder != null && folder.exists() && folder.isDirectory()){
				try {
					String fileName = getProjectName().replace(".eaat", "");
					prm.saveEcoreModel(path + "/" + fileName, false);
				} catch (InCompatibleException e) {
					MessageDialog.openError(getShell(), "Problem in Exporting", e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private boolean isEditorWithNameExists(String name) {

		for (CanvasView cv : editors) {
			if(cv.getName().equals(name)){
				return true;
			}
		}
		return false;
	
	}

	public ArrayList<ReferenceSlot> getAllDerivedRelations() {
		return prm.getAllDerivedRelations();
	}

	/**
	 * Passes the slot edits to the model; either model exception is shown in an error dialog
	 * rather than thrown.
	 */
	public void setReferenceSlotPropertiesWithoutRefactoring(ReferenceSlot referenceSlot, String referenceLabel,
			String parentToChildName, String childToParentName, ReferenceSlot.Multiplicity parentToChildMultiplicity,
			ReferenceSlot.Multiplicity childToParentMultiplicity) {
		try {
			prm.setReferenceSlotPropertiesWithoutRefactoring(referenceSlot, referenceLabel, parentToChildName
					,childToParentName, parentToChildMultiplicity, childToParentMultiplicity);
		} catch (InvalidInputException e) {
			MessageDialog.openError(getShell(), "Problem in Exporting", e.getMessage());
			e.printStackTrace();
		} catch (InCompatibleException e) {
			MessageDialog.openError(getShell(), "Problem in Exporting", e.getMessage());
			e.printStackTrace();
		}
		
	}

	/**
	 * StatusManager.LOG records the status in the error log without showing a dialog.
	 */
	public void addToErrorLog(int type, String plugin, String text) {
		
		Status status =  new Status(type, plugin, text);	
		StatusManager.getManager().handle(status, StatusManager.LOG);
	}

	/**
	 * Returns the model's clone, or null after logging a warning when the model raises any of its
	 * four checked exceptions.
	 */
	public PrmClass clonePrmClass(PrmClass prmClass) {
		try {
			return prm.clonePrmClass(prmClass);
		} catch (FaultyPostconditionException e) {
			addToErrorLog(IStatus.WARNING, "ics.eaat.abstractmodeller.templateui", e.getMessage());
			return null;
		} catch (FaultyPreconditionException e) {
			addToErrorLog(IStatus.WARNING, "ics.eaat.abstractmodeller.templateui", e.getMessage());
			return null;
		} catch (InCompatibleException e) {
			addToErrorLog(IStatus.WARNING, "ics.eaat.abstractmodeller.templateui", e.getMessage());
			return null;
		} catch (InvalidInputException e) {
			addToErrorLog(IStatus.WARNING, "ics.eaat.abstractmodeller.templateui", e.getMessage());
			return null;
		}

	}
}
