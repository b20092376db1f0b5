package onyx.mediamanager;

import static onyx.mediamanager.MediaManagerAppTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.clone.MediaTable;
import onyx.mediamanager.controls.NavigationButtonPanel;
import onyx.mediamanager.controls.ProfileInfoLoaderDialog;
import onyx.mediamanager.steps.CloneExistingStep;
import onyx.mediamanager.steps.StepUtils;
import onyx.mediamanager.workflow.MediaManagerWizardManager;

/**
 * The media manager's jobs that lean on the native printer driver, colour engine or outside
 * programs, tried once each behind the licence check on a copy of the shipped working folder: each
 * test reaches the job the way a user does and checks how the program handles the missing part.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MediaManagerNativeJobsTest
{
	@TempDir
	static Path home;

	private static String userDir;

	@BeforeAll
	static void start() throws Exception
	{
		Path bin = Files.createDirectories(home.resolve("bin"));
		db = home.resolve("db");
		Ui.copy(Path.of("install/db"), db);
		// an incomplete mode (the repository's ".invalid" marker) for resume profiling
		Path modes = db.resolve("Printers/Proof Printer/Medias/Paper/Photo Paper/Modes");
		Ui.copy(modes.resolve("Standard"), modes.resolve("Draft"));
		Files.createFile(modes.resolve("Draft/.invalid"));
		Path settings = Files.createDirectories(home.resolve("Settings/MediaManagerAppData"));
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(Path.of("install/Settings/MediaManagerAppData/app.properties")))
		{
			p.loadFromXML(in);
		}
		for (String key : new String[] { "repository_dir", "print_method_path", "temp_dir" })
			p.setProperty(key, bin.resolve(p.getProperty(key)).normalize().toString());
		try (OutputStream out = Files.newOutputStream(settings.resolve("app.properties")))
		{
			p.storeToXML(out, null);
		}
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", bin.toString());
		OnyxApp.setRunJavaOnly(true);
		MediaManagerApp.initApp(new String[0]);
		Ui.onEdt(() -> MediaManagerApp.getInstance().showframe());
		frame = Ui.onEdt(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof MediaManagerFrame && f.isShowing())
					return (MediaManagerFrame) f;
			return null;
		});
		assertNotNull(frame, "main window");
	}

	@AfterAll
	static void stop() throws Exception
	{
		if (frame != null)
			Ui.onEdt(() -> frame.setVisible(false));
		OnyxApp.commitProperties();
		if (userDir != null)
			System.setProperty("user.dir", userDir);
		new java.io.File(".lock").delete();
	}

	/**
	 * Job 29: the measurement tool (tool bar) runs the colour engine's device manager; without the
	 * engine it returns at once, the main window is unlocked again and no device is set active.
	 */
	@Test
	@Order(1)
	void measurementToolReturnsWithoutTheColourEngine() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "measurement_tool"));
		// the tool bar takes clicks again once the tool has returned
		Ui.press(frame, resource(StepUtils.class, "view_media_library"));
		waitForTree();
		String active = OnyxApp.getProperty("ActiveColorDevice");
		assertTrue(active == null || active.isEmpty(), active);
	}

	/**
	 * Job 32: Reports > media analyser shows the program's wait note while it starts the outside
	 * tool; the tool is not there, so the note closes on its own timer and nothing else opens.
	 */
	@Test
	@Order(2)
	void mediaAnalyzerShowsItsWaitNoteThenCloses() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "reports_and_tools"));
		openMenuEntry(resource(StepUtils.class, "media_analyzer"));
		String wait = resource(StepUtils.class, "wait_for_analyzer");
		BasicDialog note = Ui.waitWindow(BasicDialog.class, d -> Ui.find(d, JLabel.class, l -> wait.equals(l.getText())) != null);
		Ui.waitFor("wait note closed", () -> !note.isShowing());
		assertNull(Ui.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof MessageDialog)
					return w;
			return null;
		}));
	}

	/**
	 * Job 21: Edit > resume profiling lists the incomplete mode (the repository's marker) and not
	 * the complete ones; deleting it from the list removes the mode from the repository on disk.
	 */
	@Test
	@Order(3)
	void resumeProfilingListsAndDeletesTheIncompleteMode() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "edit_profiles"));
		openMenuEntry(resource(StepUtils.class, "resume_profiling_session"));
		Ui.waitFor("resume list", () -> Ui.find(frame, JTree.class, t -> t.isShowing() && treeShows(t, "Draft")) != null);
		JTree tree = Ui.onEdt(() -> Ui.find(frame, JTree.class, t -> t.isShowing() && treeShows(t, "Draft")));
		assertFalse(Ui.onEdt(() -> treeShows(tree, "Standard")));
		Ui.onEdt(() -> {
			javax.swing.tree.TreePath p = path(tree, "Draft");
			tree.makeVisible(p);
			tree.setSelectionPath(p);
		});
		Ui.press(frame, resource(StepUtils.class, "delete"));
		confirm(JOptionPane.OK_OPTION);
		Ui.waitFor("mode deleted on disk", () -> !exists("Medias/Paper/Photo Paper/Modes/Draft"));
		assertTrue(exists("Medias/Paper/Photo Paper/Modes/Standard/.Settings.xml"));
	}

	/**
	 * Job 7: Create > clone existing prints the chosen test image once for each ticked mode: the
	 * preview enables Print, each print is ripped by the JAI ripper and written as a TIFF into the
	 * print folder, and the clone wizard then makes a new media from the mode picked.
	 */
	@Test
	@Order(4)
	void cloneExistingPrintsTheTestImageAndClonesTheMedia() throws Exception
	{
		Path png = Files.createDirectories(home.resolve("images")).resolve("chart.png");
		BufferedImage chart = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = chart.createGraphics();
		g.setColor(java.awt.Color.CYAN);
		g.fillRect(0, 0, 100, 120);
		g.setColor(java.awt.Color.YELLOW);
		g.fillRect(100, 0, 100, 120);
		g.dispose();
		ImageIO.write(chart, "png", png.toFile());

		Ui.press(frame, resource(StepUtils.class, "create_profiles"));
		openMenuEntry(resource(StepUtils.class, "clone_existing"));
		String print = resource(CloneExistingStep.class, "print");
		Ui.waitFor("clone step", () -> Ui.find(frame, MediaTable.class, t -> t.isShowing() && t.getRowCount() == 2) != null);
		Ui.onEdt(() -> {
			MediaTable modes = Ui.find(frame, MediaTable.class, t -> t.isShowing());
			for (int row = 0; row < 2; row++)
				modes.setValueAt(Boolean.TRUE, row, 0);
		});
		Ui.press(frame, resource(CloneExistingStep.class, "image_selection_manage"));
		Ui.choose(png.toFile());
		Ui.waitFor("preview", () -> button(frame, print).isEnabled());
		Ui.press(frame, print);

		// the print job writes one TIFF per mode (the image-writer print method), then opens the
		// clone wizard
		MediaManagerWizardManager wizard = Ui.waitWindow(MediaManagerWizardManager.class, w -> true);
		Path printed = home.resolve("Print");
		for (String name : new String[] { "Clone Tool Job.tif", "Clone Tool Job_1.tif" })
		{
			BufferedImage tif = ImageIO.read(printed.resolve(name).toFile());
			assertNotNull(tif, name);
			// the test image (cyan, then yellow) at the top left of the page
			assertEquals(0x00ffff, tif.getRGB(0, 0) & 0xffffff, name);
			int x = 0;
			while (x < tif.getWidth() && (tif.getRGB(x, 0) & 0xffffff) == 0x00ffff)
				x++;
			assertEquals(0xffff00, tif.getRGB(x, 0) & 0xffffff, name);
			// the PNG has no resolution (300 dpi): 200 x 120 px come out 67 x 40 px at the mode's
			// 100 dpi, on a white page with the black labels below the image
			int w = 0, h = 0, dark = 0;
			while (w < tif.getWidth() && (tif.getRGB(w, 0) & 0xff00) == 0xff00 && (tif.getRGB(w, 0) & 0xffffff) != 0xffffff)
				w++;
			while (h < tif.getHeight() && (tif.getRGB(0, h) & 0xffffff) == 0x00ffff)
				h++;
			assertEquals(67, w, 3, name);
			assertEquals(40, h, 3, name);
			assertEquals(0xffffff, tif.getRGB(tif.getWidth() - 1, 0) & 0xffffff, name);
			for (int y = h; y < tif.getHeight(); y++)
				for (int i = 0; i < tif.getWidth(); i++)
					dark += (tif.getRGB(i, y) & 0xc0c0c0) == 0 ? 1 : 0;
			assertTrue(dark > 0, name);
		}

		// pick the first printed mode, name the new media; the last step makes it
		Ui.onEdt(() -> Ui.find(wizard, javax.swing.JList.class, l -> l.isShowing()).setSelectedIndex(0));
		String next = resource(NavigationButtonPanel.class, "next");
		Ui.pressTip(wizard, next);
		Ui.waitFor("name step", () -> Ui.find(wizard, javax.swing.JTextField.class, f -> f.isShowing()) != null);
		type(wizard, "Cloned Paper");
		Ui.waitFor("next enabled", () -> Ui.find(wizard, AbstractButton.class, b -> b.isShowing() && b.isEnabled() && next.equals(b.getToolTipText())) != null);
		Ui.pressTip(wizard, next);
		Ui.waitFor("media cloned on disk", () -> exists("Medias/Paper/Cloned Paper/Modes/Standard/.Settings.xml"));
		Ui.pressTip(wizard, resource(NavigationButtonPanel.class, "finish"));
		Ui.waitFor("wizard closed", () -> !wizard.isShowing());
		assertTrue(exists("Medias/Paper/Cloned Paper/.Settings.xml"));
	}

	/**
	 * Job 24: Export on a media of the library builds the export dialog from the exporter's media
	 * list; the list comes from the native printer driver and is null here, so the dialog fails on
	 * the event thread (NullPointerException) before it shows, and no .OML file is written.
	 */
	@Test
	@Order(5)
	void exportFailsBeforeItsDialogWithoutTheDriver() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "view_media_library"));
		JTree tree = waitForTree();
		select(tree, "Plain Paper");
		Ui.press(frame, resource(StepUtils.class, "export"));
		// the click has been handled once an event queued after it runs
		Ui.onEdt(() -> null);
		assertNull(Ui.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof onyx.mediamanager.import_export.ExportDialog)
					return w;
			return null;
		}));
		try (java.util.stream.Stream<Path> s = Files.walk(home))
		{
			assertEquals(List.of(), s.filter(f -> f.toString().toLowerCase().endsWith(".oml")).toList());
		}
		assertTrue(exists("Medias/Paper/Plain Paper/.Settings.xml"));
	}

	/**
	 * Jobs 6 and 8-17: Create > new mode. The mode step lists the resolutions the native printer
	 * driver allows; without the driver the list is empty, Next fails on the event thread
	 * (IllegalArgumentException from the empty resolution list) and the wizard stays on the media
	 * step, so no mode is made and the profiling steps after it are not reached.
	 */
	@Test
	@Order(6)
	void newModeWizardStopsWithoutTheDriversResolutions() throws Exception
	{
		Path modes = db.resolve("Printers/Proof Printer/Medias/Paper/Plain Paper/Modes");
		List<Path> before;
		try (java.util.stream.Stream<Path> s = Files.list(modes))
		{
			before = s.sorted().toList();
		}
		Ui.press(frame, resource(StepUtils.class, "create_profiles"));
		openMenuEntry(resource(StepUtils.class, "create_new_mode"));
		MediaManagerWizardManager wizard = Ui.waitWindow(MediaManagerWizardManager.class, w -> true);
		pick(wizard, "Plain Paper");
		Ui.pressTip(wizard, resource(NavigationButtonPanel.class, "next"));
		// the click has been handled once an event queued after it runs
		Ui.onEdt(() -> null);
		assertTrue(wizard.isShowing());
		assertTrue(Ui.labelContains(wizard, resource(StepUtils.class, "media_for_mode_headline")));
		try (java.util.stream.Stream<Path> s = Files.list(modes))
		{
			assertEquals(before, s.sorted().toList());
		}
		// the wizard's own stop question is not reached from this state: the test closes it
		Ui.onEdt(() -> wizard.dispose());
	}

	/**
	 * Job 30: Reports > gamut report > run report opens the program's progress dialog, which waits
	 * for the native profile reader and offers Cancel.
	 */
	@Test
	@Order(7)
	void gamutReportOpensItsProgressDialog() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "reports_and_tools"));
		openMenuEntry(resource(StepUtils.class, "gamut_report"));
		Ui.press(frame, resource(StepUtils.class, "run_report"));
		ProfileInfoLoaderDialog d = Ui.waitWindow(ProfileInfoLoaderDialog.class, x -> true);
		assertTrue(Ui.labelContains(d, resource(ProfileInfoLoaderDialog.class, "wait_while_generating")));
		assertNotNull(button(d, resource(ProfileInfoLoaderDialog.class, "cancel")));
		Ui.press(d, resource(ProfileInfoLoaderDialog.class, "cancel"));
		Ui.onEdt(() -> null);
		Ui.onEdt(() -> d.dispose());
	}
}
