/*
 * Test jobs that drive the modeler's Controller inside the running workbench, each a static method
 * that WorkbenchTest names and run invokes reflectively on the UI thread. Static state carries
 * over between jobs: c is the Controller created after the first job, folder is a new temp
 * directory per job, answer is the path every file dialog returns, and seen collects property
 * names, log entries and dialog titles. Helpers zip name/content pairs into project files, open
 * and save them through the Controller, and read a canvas's saved XML back for assertions.
 */
package ics.eaat.abstractmodeller;

import static org.junit.jupiter.api.Assertions.*;

import abstractmodeller.view.canvas.*;

import ics.eaat.abstractcanvas.*;
import ics.eaat.abstractmodeller.controller.*;
import ics.eaat.abstractmodeller.model.*;
import ics.eaat.abstractmodeller.model.ReferenceSlot.*;

import java.awt.Point;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.zip.*;

import org.eclipse.core.runtime.*;
import org.eclipse.gef.commands.*;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;

/** The Controller's jobs, each run by WorkbenchTest on the UI thread of the running program. */
public class ControllerJobs {

	/**
	 * A two-class model: Customer with attribute email (id 12), Order, a ONE-to-MANY slot places
	 * from Customer to Order, and a derived self slot follows on Order.
	 */
	static final String PRM = "<prm><class id='1' name='Customer'><attribute id='12' name='email'/></class>"
			+ "<class id='2' name='Order'/><slot label='places' parent='1' child='2'"
			+ " parentToChildName='orders' childToParentName='customer' parentToChildMultiplicity='MANY'"
			+ " childToParentMultiplicity='ONE'/><slot label='follows' parent='2' child='2' parentToChildName='next'"
			+ " childToParentName='previous' parentToChildMultiplicity='ONE' childToParentMultiplicity='ONE'"
			+ " derived='true'/></prm>";

	/**
	 * Path handed back by every dialog of AnsweredController; each helper sets it just before
	 * calling the Controller method that asks for a path.
	 */
	static String answer;
	static Controller c;
	static File folder;
	/**
	 * Holds property names, log severity joined to the message (an ERROR, severity 4, with message
	 * noted gives 4noted) and closed dialog titles; run empties it between jobs and jobs assert on
	 * its exact order.
	 */
	static final ArrayList<String> seen = new ArrayList<>();

	/** The program's Controller, its file dialogs answered by the jobs. */
	static class AnsweredController extends Controller {

		AnsweredController() {
			super(PlatformUI.getWorkbench());
			// Stores this object in the inherited instance field, so code that reads that field
			// reaches the answered controller.
			instance = this;
			getPropertyListeners().addPropertyChangeListener(event -> seen.add(event.getPropertyName()));
			Platform.addLogListener((status, plugin) -> seen.add(status.getSeverity() + status.getMessage()));
		}

		/**
		 * The three dialog methods show nothing and return answer, so a job never waits for user
		 * input.
		 */
		@Override
		public String openSaveDialog(String title, String[] extensions) {
			return answer;
		}

		@Override
		public String openFileDialog(String title, String[] extensions) {
			return answer;
		}

		@Override
		public String openDirectoryDialog(String title) {
			return answer;
		}
	}

	/**
	 * Polled by WorkbenchTest from another thread; syncCall runs the check on the UI thread, and
	 * it becomes true once an active window has at least one editor tab.
	 */
	public static boolean isStarted() {
		return PlatformUI.isWorkbenchRunning() && Display.getDefault()
				.syncCall(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null && tabs().size() > 0);
	}

	/** Runs a job in a new project; the first job sees the program as it started. */
	public static void run(String job) throws Exception {
		// The whole job runs inside syncCall, so it and all its Controller calls happen on the UI
		// thread while the caller waits for it to return or throw.
		Display.getDefault().syncCall(() -> {
			// From the second job on, the previous job's project is marked saved and cleared, and
			// seen is emptied.
			if (c != null) {
				markSaved();
				c.clear();
				seen.clear();
			}
			// Each job gets its own temp folder under target, prefixed with the job's name.
			folder = Files.createTempDirectory(Paths.get("target"), job).toFile();
			// A failing job surfaces here wrapped in InvocationTargetException, which
			// WorkbenchTest unwraps.
			ControllerJobs.class.getDeclaredMethod(job).invoke(null);
			// True only after the first job, start, which checks the program's own window; all
			// editors are then closed and the answered controller serves every later job.
			if (c == null) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
				c = new AnsweredController();
			}
			return null;
		});
	}

	/**
	 * Part names of the editors open in the active page, in page order, compared by jobs against
	 * expected view names.
	 */
	static List<String> tabs() {
		return Arrays.stream(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences())
				.map(IEditorReference::getPartName).toList();
	}

	static void markSaved() {
		c.setSaved(true);
		// Views whose editor is closed have no CanvasBase and are skipped; the rest refresh their
		// save action after the saved flag changes.
		c.getEditors().stream().filter(cv -> cv.getCanvasBase() != null).forEach(cv -> cv.getCanvasBase().refreshSaveAction());
	}

	/**
	 * Writes a zip from alternating entry-name and content pairs, so entries must have an even
	 * length; String contents are encoded with the platform charset, any other content must be a
	 * byte array. For example open("a.eaat", "a.prm", PRM) builds a one-entry archive and then
	 * opens it.
	 */
	static void open(String name, Object... entries) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, name)))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write(entries[i + 1] instanceof String text ? text.getBytes() : (byte[]) entries[i + 1]);
			}
		}
		reopen(name);
	}

	/**
	 * Marks the current project saved, then opens the named project from folder through the
	 * open-file dialog's answer.
	 */
	static void reopen(String name) {
		answer = folder + "/" + name;
		markSaved();
		c.openProject();
	}

	static void saveAs(String name) {
		answer = folder + "/" + name;
		c.saveAs();
	}

	/**
	 * Builds canvas XML for the default editor; with loadOnStart false the view is not opened as a
	 * tab when the project loads.
	 */
	static String view(String name, boolean loadOnStart, String classes) {
		return "<canvas name='" + name + "' editor='" + Controller.DEFAULT_EDITOR_ID + "' loadOnStart='" + loadOnStart
				+ "'>" + classes + "</canvas>";
	}

	/**
	 * Synchronizes the view's descriptor, saves it as an xml file in folder and reads it back, so
	 * assertions see the attributes as written.
	 */
	static String content(CanvasView cv) throws Exception {
		cv.synchronize(true);
		return Files.readString(cv.getXmlDescriptor().save(folder, "xml").toPath());
	}

	/** Closes the program's next dialog, noting its title. */
	static void closeNextDialog() {
		// The close is scheduled 500 ms ahead on the UI thread, so it must be armed before the
		// call that opens a modal dialog; that dialog's event loop then runs the timer, which
		// records the title and closes it so the call can return.
		Display.getCurrent().timerExec(500, () -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.getData() instanceof Dialog) {
					seen.add(shell.getText());
					shell.close();
				}
			}
		});
	}

	/**
	 * Runs on the program as launched, before the answered controller exists: it checks the window
	 * title and the single default tab, then adds a second view.
	 */
	static void start() {
		assertEquals("EAAT Class Modeler : untitled.eaat",
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText());
		assertEquals(List.of("View_1"), tabs());
		Controller.getInstance(PlatformUI.getWorkbench()).addDefaultView();
		assertEquals(List.of("View_1", "View_2"), tabs());
	}

	static void saveAndOpen() throws Exception {
		open("a.eaat", "a.prm", PRM, "M.amxCanvas", view("M", true, "<class id='1' x='4' y='5' width='-1' height='-1'"
				+ " attributes=''/>"), "N.amxCanvas", view("N", true, ""));
		// Saving into a new subfolder lets the next assertion check that the save wrote exactly
		// one file.
		folder = Files.createTempDirectory(folder.toPath(), "saved").toFile();
		saveAs("b.eaat");
		assertEquals(List.of("b.eaat"), List.of(folder.list()));
		reopen("b.eaat");
		assertEquals(List.of("M", "N"), tabs());
		assertTrue(content(c.getEditors().get(0)).contains("attributes=\"\" height=\"-1\" id=\"1\" width=\"-1\" x=\"4\" y=\"5\""));
		ArrayList<Object> entries = new ArrayList<>(List.of("m.prm", PRM, "B.amxCanvas", view("B", false, "")));
		// i runs from 1 to 39, so together with B there are 40 views; only V1 to V5 open as tabs,
		// and the other 35 have no canvas.
		for (int i = 1; i < 40; i++) {
			entries.addAll(List.of(i + ".amxCanvas", view("V" + i, true, "")));
		}
		open("many.eaat", entries.toArray());
		assertEquals(List.of("V1", "V2", "V3", "V4", "V5"), tabs());
		assertEquals(35, c.getEditors().stream().filter(cv -> cv.getCanvasBase() == null).count());
		// Armed before opening a model whose slot points at the missing class 7, which brings up
		// the Invalid class model dialog.
		closeNextDialog();
		open("bad.eaat", "bad.prm", "<prm><slot parent='7' child='7'/></prm>");
		assertEquals(List.of("View_1"), tabs());
		assertTrue(seen.contains("Invalid class model"));
		// A project with no .prm entry leaves no project file set.
		open("none.eaat", "V.amxCanvas", "");
		assertNull(c.getEaatFile());
	}

	/**
	 * Builds a Java-serialized list holding one CanvasPersistance for an .amCanvas entry; opening
	 * it marks the project unsaved, and after a save the view reopens as XML keeping point (3, 4)
	 * and attribute id 12.
	 */
	static void oldFormat() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(new ArrayList<>(List.of(new CanvasPersistance("Old", new ArrayList<>(
				List.of(new PrmClassWidgetPersistance(1, new Point(3, 4), new ArrayList<>(List.of(12L))))), false, true, false))));
		open("old.eaat", "old.prm", PRM, "old.amCanvas", bytes.toByteArray());
		assertFalse(c.isSaved());
		c.save();
		reopen("old.eaat");
		assertEquals(List.of("Old"), tabs());
		assertEquals(List.of(1L), c.getControllerAccess().getViewPoints().get("Old"));
		assertTrue(content(c.getEditors().get(0)).matches("(?s).*attributes=\"false\" connections=\"false\".*attributes=\"12\".* x=\"3\" y=\"4\".*"));
	}

	/**
	 * The directory dialog returns folder, so the export writes a.ecore there; upperBound -1 is
	 * the MANY side of places.
	 */
	static void exportToEcore() throws Exception {
		open("a.eaat", "a.prm", PRM);
		answer = folder.getPath();
		c.exportToEcore();
		String ecore = Files.readString(Paths.get(folder + "/a.ecore")).replaceAll("\\s+", " ");
		assertTrue(ecore.contains("\"orders\" upperBound=\"-1\" eType=\"#//Order\" eOpposite=\"#//Order/customer\""), ecore);
		// Two classes with the same name make the export end in a Problem in Exporting dialog, and
		// no twins.ecore is written.
		open("twins.eaat", "twins.prm", "<prm><class id='1' name='Twin'/><class id='2' name='Twin'/></prm>");
		answer = folder.getPath();
		closeNextDialog();
		c.exportToEcore();
		assertEquals("Problem in Exporting", seen.get(seen.size() - 1));
		assertFalse(new File(folder, "twins.ecore").exists());
	}

	/**
	 * Two default templates open as tabs temp1 and temp2; after a reopen they stay closed, and
	 * opening one twice still gives a single tab.
	 */
	static void templates() throws Exception {
		c.addDefaultTemplate("Template");
		c.addDefaultTemplate("Template");
		assertEquals(List.of("View_1", "temp1", "temp2"), tabs());
		saveAs("t.eaat");
		reopen("t.eaat");
		assertEquals(List.of("View_1"), tabs());
		MetaTemplate temp1 = c.getControllerAccess().getMetaTemplates().get(0);
		c.openTemplateEditor(temp1);
		c.openTemplateEditor(temp1);
		assertEquals(List.of("View_1", "temp1"), tabs());
		c.closeTemplateView(temp1);
		assertEquals(List.of("View_1"), tabs());
	}

	/**
	 * The clone keeps the names and gets new ids, 13 for the class and 14 for its attribute.
	 */
	static void modelOperations() throws Exception {
		open("a.eaat", "a.prm", PRM);
		PrmClass clone = c.clonePrmClass(c.getControllerAccess().getPrmClassById(1));
		assertEquals("Customer 13 email 14", clone.getName() + " " + clone.getId() + " "
				+ clone.getAttributes().get(0).getName() + " " + clone.getAttributes().get(0).getId());
		ReferenceSlot places = c.getControllerAccess().getReferenceSlots().get(0);
		seen.clear();
		// Cloning a class that is not in the model returns null and logs a severity 2 entry.
		assertNull(c.clonePrmClass(new PrmClass(1, "Customer")));
		// Both calls must raise a dialog: the first leaves the parent-to-child name empty, the
		// second uses next as the child-to-parent name.
		closeNextDialog();
		c.setReferenceSlotPropertiesWithoutRefactoring(places, "buys", "", "buyer", Multiplicity.ONE, Multiplicity.ONE);
		closeNextDialog();
		c.setReferenceSlotPropertiesWithoutRefactoring(places, "buys", "got", "next", Multiplicity.ONE, Multiplicity.ONE);
		assertEquals(List.of("2The class to clone is not in this model", "Problem in Exporting", "Problem in Exporting"), seen);
		// Only this valid change is checked after the save and reopen, along with the derived slot
		// follows.
		c.setReferenceSlotPropertiesWithoutRefactoring(places, "buys", "got", "buyer", Multiplicity.ONE, Multiplicity.MANY);
		saveAs("b.eaat");
		reopen("b.eaat");
		places = c.getControllerAccess().getReferenceSlots().get(0);
		assertEquals("buys got buyer MANY follows", places.getReferenceLabel() + " " + places.getParentToChildName() + " "
				+ places.getChildToParentName() + " " + places.getChildToParentMultiplicity() + " "
				+ c.getAllDerivedRelations().get(0).getReferenceLabel());
	}

	/**
	 * Closing a canvas editor keeps its view but drops its canvas and its loadOnStart flag;
	 * restoreView reopens it with its saved position.
	 */
	static void viewLifeCycle() throws Exception {
		open("a.eaat", "a.prm", PRM, "M.amxCanvas", view("M", true, ""), "N.amxCanvas",
				view("N", true, "<class id='2' x='7' y='8' width='-1' height='-1'/>"));
		CanvasView second = c.getEditors().get(1);
		IEditorPart canvas = (IEditorPart) second.getCanvasBase();
		assertEquals(List.of(second), c.getTabbedEditorsForPrmClass(c.getControllerAccess().getPrmClassById(2)));
		c.CanvasRenamed(second.getCanvasBase());
		canvas.getSite().getPage().closeEditor(canvas, false);
		assertNull(second.getCanvasBase());
		assertFalse(second.getXmlDescriptor().isLoadOnStartRequired());
		c.restoreView(second);
		assertTrue(content(second).contains("x=\"7\" y=\"8\""));
		markSaved();
		c.deleteView(second);
		assertEquals(List.of("M"), tabs());
		assertEquals(List.of("VIEWDELETED", "VIEWADDED", "VIEWADDED", "PROJECTLOADED", "VIEWRENAMED", "VIEWADDED",
				"VIEWDELETED"), seen);
	}

	/**
	 * An empty Command exercises the editing domain: undo moves it to the redo stack and clear
	 * empties the undo stack; turning auto-validation on fires model-validation events, which are
	 * compared with view events filtered out.
	 */
	static void commandsAndEvents() {
		Command command = new Command() {
		};
		c.runCommand(command);
		c.getEditingDomain().undo();
		assertEquals(command, c.getEditingDomain().getRedoCommand());
		c.setAutoModelValidation(true);
		c.runCommand(command);
		c.clear();
		assertFalse(c.getEditingDomain().canUndo());
		c.addToErrorLog(IStatus.ERROR, "ics.eaat", "noted");
		assertEquals(List.of(Controller.PROPERTY_MODEL_VALIDATION, Controller.PROPERTY_MODEL_VALIDATION,
				Controller.PROPERTY_MODEL_VALIDATION, "4noted"), seen.stream().filter(s -> !s.startsWith("VIEW")).toList());
	}
}
