/*
 * Eclipse RCP entry point. start creates the SWT display, runs the workbench until it closes, then
 * disposes the display. The workbench advisor opens the perspective by id and builds a File menu
 * in which each action calls one Controller method. After the window opens, it clears the
 * controller. The class also serves as an IPerspectiveFactory, with an empty initial layout.
 */
package ics.eaat.abstractmodeller;

import ics.eaat.abstractmodeller.controller.*;

import java.util.function.*;

import org.eclipse.equinox.app.*;
import org.eclipse.jface.action.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.application.*;

public class Application implements IApplication, IPerspectiveFactory {

	@Override
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "ics.eaat.abstractmodeller.perspective";
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer) {
						@Override
						public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
							return new ActionBarAdvisor(bars) {
								@Override
								protected void fillMenuBar(IMenuManager menuBar) {
									MenuManager file = new MenuManager("&File");
									file.add(item("&New", Controller::clear));
									file.add(item("&Open...", Controller::openProject));
									file.add(item("&Save", Controller::save));
									file.add(item("Save &As...", Controller::saveAs));
									file.add(item("&Export To Ecore...", Controller::exportToEcore));
									file.add(item("New &View", Controller::addDefaultView));
									file.add(item("New &Template", c -> c.addDefaultTemplate("Template")));
									file.add(item("E&xit", c -> c.getWorkbench().close()));
									menuBar.add(file);
								}
							};
						}

						@Override
						public void postWindowOpen() {
							// Runs once the window exists, so every session starts from a cleared
							// controller.
							Controller.getInstance(PlatformUI.getWorkbench()).clear();
						}
					};
				}
			});
			return EXIT_OK;
		} finally {
			// The finally block disposes the display even if the workbench run throws.
			display.dispose();
		}
	}

	/**
	 * The controller is looked up each time the action runs, not when the menu is built.
	 */
	private static Action item(String text, Consumer<Controller> job) {
		return new Action(text) {
			@Override
			public void run() {
				job.accept(Controller.getInstance(PlatformUI.getWorkbench()));
			}
		};
	}

	@Override
	public void stop() {
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
	}
}
