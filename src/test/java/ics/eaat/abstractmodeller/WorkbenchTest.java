/*
 * Launches the program in this JVM with Equinox's EclipseStarter, using the config written by the
 * start script plus the test classes as an extra bundle. It waits for the workbench and returns
 * one dynamic test per ControllerJobs job, each invoked in order through the bundle's class
 * loader.
 */
package ics.eaat.abstractmodeller;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;

import org.eclipse.core.runtime.adaptor.*;
import org.junit.jupiter.api.*;

/** Starts the program on Equinox as ./start does, and runs ControllerJobs inside it. */
class WorkbenchTest {

	@TestFactory
	Stream<DynamicTest> jobs() throws Exception {
		new ProcessBuilder("sh", "start", "config").inheritIO().start().waitFor();
		String here = new File("").getAbsolutePath();
		Properties config = new Properties();
		try (FileReader in = new FileReader("target/run/config.ini")) {
			config.load(in);
		}
		config.put("osgi.bundles", config.get("osgi.bundles") + ",reference:file:" + here + "/target/test-classes");
		config.put("osgi.configuration.area", here + "/target/test-run");
		config.put("osgi.parentClassloader", "app");
		EclipseStarter.setInitialProperties((Map) config);
		Class<?> jobs = Arrays.stream(EclipseStarter.startup(new String[] { "-clean", "-clearPersistedState" }, null).getBundles())
				.filter(bundle -> "ics.eaat.abstractmodeller".equals(bundle.getSymbolicName())).findFirst().get()
				.loadClass("ics.eaat.abstractmodeller.ControllerJobs");
		// EclipseStarter.run blocks while the application runs, so it gets its own thread; the
		// loop then polls isStarted every 100 ms, up to 600 times (60 s).
		Executors.newSingleThreadExecutor().submit(() -> EclipseStarter.run(null));
		for (int i = 0; i < 600 && !(boolean) jobs.getMethod("isStarted").invoke(null); i++) {
			Thread.sleep(100);
		}
		return Stream.of("start", "saveAndOpen", "oldFormat", "exportToEcore", "templates",
				"modelOperations", "viewLifeCycle", "commandsAndEvents").map(job -> DynamicTest.dynamicTest(job, () -> {
					try {
						jobs.getMethod("run", String.class).invoke(null, job);
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						// Two levels are unwrapped, the outer from this reflective call and the
						// inner from run's own invoke, so the test reports the job's own assertion
						// error.
						throw cause instanceof InvocationTargetException ? cause.getCause() : cause;
					}
				}));
	}
}
