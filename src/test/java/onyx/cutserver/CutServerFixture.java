package onyx.cutserver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import onyx.core.util.UsageReport;
import onyx.cutserver.cutter.StubCutterFactory;
import onyx.cutter.CutProvider;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterType;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * Starts the cut server once per test JVM the way CutServerApp.main joins it, behind the licence
 * check: the test switches java-only mode on itself. The home is a temporary copy of the shipped
 * working folder (install/Settings/CutServerAppData and the cutter plug-in of install/lib/cutters),
 * with an input hot folder and two cutters, a Roland CAMM-1 (HP-GL) and a Graphtec CE5000 (GPGL).
 */
final class CutServerFixture
{
	static File home;
	static File inputDir;
	static CutServerApp app;
	static CutServerFrame frame;
	static ICutter roland;
	static ICutter graphtec;

	private CutServerFixture() {
	}

	static synchronized CutServerApp start() throws Exception {
		if (app != null) {
			return app;
		}
		home = Files.createTempDirectory("cutserver").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(home)));
		File settings = new File(home, "Settings/CutServerAppData");
		settings.mkdirs();
		Files.copy(new File("install/Settings/CutServerAppData/app.properties").toPath(), new File(settings, "app.properties").toPath());
		File cutters = new File(home, "lib/cutters");
		cutters.mkdirs();
		Files.copy(new File("install/lib/cutters/cutters.jar").toPath(), new File(cutters, "cutters.jar").toPath());
		inputDir = new File(home, "CutFiles");
		inputDir.mkdirs();

		OnyxApp.setRunJavaOnly(true);
		OnyxApp.getInstance().initializeAndConvert(new File(settings, "app.properties").getAbsolutePath(), settings.getAbsolutePath());
		// every folder the program keeps in its settings is the temporary home's
		OnyxApp.setProperty("onyx_home_dir", home.getAbsolutePath());
		OnyxApp.setProperty("app_home_dir", home.getAbsolutePath());
		OnyxApp.setProperty("shared_lib_dir", new File(home, "lib").getAbsolutePath());
		OnyxApp.setProperty("settings_dir", new File(home, "Settings").getAbsolutePath());
		OnyxApp.setProperty("repository_dir", new File(home, "db").getAbsolutePath());
		OnyxApp.setProperty("temp_dir", new File(home, "temp").getAbsolutePath());
		OnyxApp.setProperty("cutter_dir", new File(home, "Cutter").getAbsolutePath());
		OnyxApp.setProperty("input_dir", inputDir.getAbsolutePath());
		OnyxApp.setProperty("hotfolder_update_delay", "100");
		OnyxApp.setProperty("autocut_delay", "100");
		OnyxApp.setProperty("rollserver_delay", "100");
		OnyxApp.setProperty("display_delete_warning", "false");
		OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.CUTSERVER);
		Method props = CutServerApp.class.getDeclaredMethod("setSystemProperties");
		props.setAccessible(true);
		props.invoke(null);
		SystemRepository.initialize(new File(OnyxApp.getProperty("repository_dir")));
		SystemRepository.getInstance().setCutterFactory(new StubCutterFactory());

		// The program's own switch (a disablereporting.dat beside it): no usage report leaves the machine.
		Field reporting = UsageReport.class.getDeclaredField("enabled");
		reporting.setAccessible(true);
		reporting.setBoolean(null, false);

		roland = type("ROLAND_CAMM1").createCutterInstance("Roland");
		graphtec = type("GRAPHTEC_CE5000").createCutterInstance("Graphtec");

		app = CutServerApp.getInstance();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app.showframe();
			}
		});
		frame = (CutServerFrame) OnyxApp.getOwningFrame();
		return app;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	static ICutterType type(String modelID) {
		return CutProvider.getInstance().getCutterType(modelID);
	}

	/** Copies a test cut file into a folder. */
	static File copy(String resource, File dir, String name) throws IOException {
		File target = new File(dir, name);
		try (InputStream in = CutServerFixture.class.getResourceAsStream(resource)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return target;
	}

	/**
	 * Points a cutter at a TCP listener on this machine the way a user does: the cutter's
	 * configuration dialog, port type TCP/IP, host and port typed into the port panel, Close.
	 */
	static void configureTcp(ICutter cutter, int port) throws Exception {
		configureTcp(() -> CutProvider.getInstance().configureCutter(cutter, frame), port);
	}

	static void configureTcp(Runnable opener, int port) throws Exception {
		javax.swing.JDialog dialog = openModal(opener, javax.swing.JDialog.class);
		onEdt(() -> {
			for (javax.swing.JComboBox<?> box : all(dialog.getContentPane(), javax.swing.JComboBox.class)) {
				if (box.getItemCount() > 0 && box.getItemAt(0) instanceof onyx.comm.PortType) {
					box.setSelectedItem(onyx.comm.PortType.TCPIP);
				}
			}
		});
		List<javax.swing.JTextField> fields = new ArrayList<javax.swing.JTextField>();
		waitFor(() -> {
			fields.clear();
			fields.addAll(all(dialog.getContentPane(), onyx.framework.controls.textfields.IntegerTextField.class));
			return !fields.isEmpty();
		});
		onEdt(() -> {
			javax.swing.JTextField portField = fields.get(0);
			javax.swing.JTextField hostField = null;
			for (javax.swing.JTextField f : all(portField.getParent().getParent(), javax.swing.JTextField.class)) {
				if (f != portField) {
					hostField = f;
				}
			}
			hostField.setText("127.0.0.1");
			portField.setText(Integer.toString(port));
			for (javax.swing.JTextField f : new javax.swing.JTextField[] { hostField, portField }) {
				for (java.awt.event.FocusListener l : f.getFocusListeners()) {
					l.focusLost(new java.awt.event.FocusEvent(f, java.awt.event.FocusEvent.FOCUS_LOST));
				}
			}
			dialog.dispose();
		});
	}

	/** Runs on the Swing thread and waits for it. */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits for a showing window of the given class, opened by a modal call run later on the Swing thread. */
	static <T extends Window> T openModal(Runnable opener, Class<T> type) throws Exception {
		return type.cast(openWindow(opener, w -> type.isInstance(w)));
	}

	/** Waits for a showing window that matches, opened by a call run later on the Swing thread. */
	static Window openWindow(Runnable opener, java.util.function.Predicate<Window> match) throws Exception {
		SwingUtilities.invokeLater(opener);
		List<Window> found = new ArrayList<Window>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (match.test(w) && w.isShowing()) {
					found.add(w);
					return true;
				}
			}
			return false;
		});
		if (found.isEmpty()) {
			throw new AssertionError("no window shown");
		}
		return found.get(0);
	}

	/** The components of a type below a container, in tree order. */
	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				list.add(type.cast(c));
			}
			if (c instanceof Container) {
				list.addAll(all((Container) c, type));
			}
		}
		return list;
	}

	/** The toolbar button of the given label key (the label as the toolbar looks it up). */
	static javax.swing.JButton toolbar(String key) {
		String label = onyx.framework.localization.ResourceProvider.Factory.getInstance().getString(CutToolbarUI.class, key);
		CutToolbarUI bar = all(frame.mainPanel, CutToolbarUI.class).get(0);
		return buttons(bar).stream().filter(b -> label.equals(b.getText())).findFirst().get();
	}

	/** The buttons below a container a user presses (not the arrows of combo boxes and scroll bars), in tree order. */
	static List<javax.swing.JButton> buttons(Container root) {
		List<javax.swing.JButton> list = new ArrayList<javax.swing.JButton>();
		for (javax.swing.JButton b : all(root, javax.swing.JButton.class)) {
			if (SwingUtilities.getAncestorOfClass(javax.swing.JComboBox.class, b) == null && !(b.getParent() instanceof javax.swing.JScrollBar)) {
				list.add(b);
			}
		}
		return list;
	}

	/** Waits up to ten seconds for a condition. */
	static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
