package onyx.preflight;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.preflight.printer.StubPrinterFactory;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * Starts the preflight program once per test JVM behind the licence check: the test switches
 * java-only mode on itself, then takes the steps PreflightApp.main takes (settings, system
 * properties, the licence provider and its check, the printer repository, the application and its
 * main window) on a copy of the shipped working folder (install/Settings and install/db) in a
 * temporary home. main itself is not called: it reads ../Settings of the working folder, takes the
 * single-instance lock and waits for the usage report.
 */
final class PreflightFixture
{
	static File home;
	static PreflightApp app;

	private PreflightFixture() {
	}

	static synchronized PreflightApp start(Path tempDir) throws Exception {
		if (app != null) {
			return app;
		}
		copyInstall(tempDir.toFile());
		return start(tempDir.toFile());
	}

	/** Copies the shipped settings and repository into a home folder, with the cutter plug-in. */
	static void copyInstall(File dir) throws IOException {
		copy(new File("install/db").toPath(), new File(dir, "db").toPath());
		copy(new File("install/Settings/PreflightAppData").toPath(), new File(dir, "Settings/PreflightAppData").toPath());
		// the cutter plug-in jar the build makes from src/main/plugins/cutters
		File jar = new File(dir, "lib/cutters/cutters.jar");
		jar.getParentFile().mkdirs();
		try (java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar))) {
			out.putNextEntry(new java.util.jar.JarEntry("plugin.xml"));
			out.write(Files.readAllBytes(new File("src/main/plugins/cutters/plugin.xml").toPath()));
			out.closeEntry();
		}
	}

	static synchronized PreflightApp start(File dir) throws Exception {
		home = dir;
		File settings = new File(home, "Settings/PreflightAppData");

		OnyxApp.setRunJavaOnly(true);
		OnyxApp.getInstance().initializeAndConvert(new File(settings, "app.properties").getAbsolutePath(), settings.getAbsolutePath());
		OnyxApp.setProperty("onyx_home_dir", home.getAbsolutePath());
		Method props = PreflightApp.class.getDeclaredMethod("setSystemProperties");
		props.setAccessible(true);
		props.invoke(null);

		OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.LAYOUT);
		IProvider p = OnyxSecurityManager.getProvider();
		p.setParentAppHandle(Definitions.Application.APPLICATION_LAYOUT);
		if (!p.isApplicationSupported(Definitions.Application.APPLICATION_LAYOUT) || p.getLicenses(Definitions.Application.APPLICATION_LAYOUT, 1) <= 0) {
			throw new IllegalStateException("licence check");
		}

		SystemRepository.initialize(new File(OnyxApp.getProperty("repository_dir")));
		SystemRepository.getInstance().setPrinterFactory(new StubPrinterFactory());

		Constructor<PreflightApp> c = PreflightApp.class.getDeclaredConstructor();
		c.setAccessible(true);
		app = c.newInstance();
		PreflightApp.appInstance = app;
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			app.showframe();
		}});
		return app;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path f : (Iterable<Path>) s::iterator) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else {
					Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
