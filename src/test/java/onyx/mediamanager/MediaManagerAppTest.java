package onyx.mediamanager;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs.VFS;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.admin.AdminDialog;
import onyx.framework.controls.dialogs.InputDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitReader;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitWriter;
import onyx.mediamanager.controls.ToolBar;
import onyx.mediamanager.controls.NavigationButtonPanel;
import onyx.mediamanager.detailsui.DetailsUtils;
import onyx.mediamanager.detailsui.MediaLibraryDetailsDialog;
import onyx.mediamanager.editor.AddEditWorkflowStep;
import onyx.mediamanager.editor.WorkflowTypeStep;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.steps.NewMediaGroupDialog;
import onyx.mediamanager.steps.StepUtils;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.MediaManagerWizardManager;
import onyx.mediamanager.workflow.StopSessionDialog;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.mediamanager.workflow.WorkflowUtils;
import onyx.printer.CMSType;
import onyx.printer.TableFile;

/**
 * The media manager's jobs, tried once each behind the licence check: the test switches java-only
 * mode on itself, then MediaManagerApp.initApp and the main window run as the program runs them, on
 * a copy of the shipped working folder (install/Settings, install/db) in a temporary home. One
 * window serves every test, so the tests run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MediaManagerAppTest
{
	@TempDir
	static Path home;

	static Path db;
	static MediaManagerFrame frame;
	private static String userDir;

	@BeforeAll
	static void start() throws Exception
	{
		Path bin = Files.createDirectories(home.resolve("bin"));
		db = home.resolve("db");
		Ui.copy(Path.of("install/db"), db);
		Path settings = Files.createDirectories(home.resolve("Settings/MediaManagerAppData"));
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(Path.of("install/Settings/MediaManagerAppData/app.properties")))
		{
			p.loadFromXML(in);
		}
		// the shipped settings name folders relative to install/bin; the temporary home gets them
		// resolved against its own bin folder
		for (String key : new String[] { "repository_dir", "print_method_path", "temp_dir" })
			p.setProperty(key, bin.resolve(p.getProperty(key)).normalize().toString());
		try (OutputStream out = Files.newOutputStream(settings.resolve("app.properties")))
		{
			p.storeToXML(out, null);
		}

		// the program finds its settings at ${user.dir}/../Settings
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
		// written now, while the temporary home still exists
		OnyxApp.commitProperties();
		if (userDir != null)
			System.setProperty("user.dir", userDir);
		// the single-instance lock of the program, made in the folder the JVM started in, and the
		// refresh request a rename writes for the RIP under a Windows path name (on Linux one file
		// named "..\Input\<printer>\PrinterRefresh.Rqx" in that folder)
		new File(".lock").delete();
		new File("..\\Input\\Proof Printer\\PrinterRefresh.Rqx").delete();
	}

	/** Job 1: the main window shows the tool bar of the main steps and opens the media library. */
	@Test
	@Order(1)
	void mainWindowOpensTheMediaLibrary() throws Exception
	{
		ToolBar bar = Ui.onEdt(() -> Ui.find(frame, ToolBar.class, b -> true));
		assertNotNull(bar);
		String library = resource(StepUtils.class, "view_media_library");
		Ui.press(bar, library);
		JTree tree = waitForTree();
		assertTrue(Ui.onEdt(() -> treeShows(tree, "Plain Paper")));
	}

	/**
	 * Job 2: the settings (the Ctrl+K action) keep the units chosen on the appearance tab: the
	 * other one of metric and inches than the program's default for the locale.
	 */
	@Test
	@Order(2)
	void adminSettingsKeepTheUnits() throws Exception
	{
		boolean metric = Boolean.parseBoolean(OnyxApp.getProperty("metric"));
		String other = resource(onyx.mediamanager.admin.AppearanceTab.class, metric ? "english_in" : "metric");
		frame.showAdminSettings();
		AdminDialog dialog = Ui.waitWindow(AdminDialog.class, d -> true);
		JRadioButton units = Ui.onEdt(() -> Ui.find(dialog, JRadioButton.class, r -> r.isShowing() && r.getText().equals(other)));
		assertNotNull(units);
		Ui.onEdt(() -> units.setSelected(true));
		Ui.press(dialog, resource(AdminDialog.class, "close"));
		Ui.waitFor("settings closed", () -> !dialog.isShowing());
		assertEquals(Boolean.toString(!metric), OnyxApp.getProperty("metric"));
	}

	/**
	 * Job 22: the media library copies a media (a name that is taken is refused first), renames the
	 * copy and deletes it; each change lands in the repository on disk.
	 */
	@Test
	@Order(3)
	void mediaLibraryCopiesRenamesAndDeletesAMedia() throws Exception
	{
		JTree tree = waitForTree();
		select(tree, "Plain Paper");
		Ui.press(frame, resource(StepUtils.class, "make_copy"));
		InputDialog name = Ui.waitWindow(InputDialog.class, d -> true);
		Ui.onEdt(() -> name.getTextField().setText("plain paper"));
		Ui.press(name, resource(BasicDialog.class, "ok"));
		// the program's message: the name is taken (names compare without case)
		MessageDialog taken = Ui.waitWindow(MessageDialog.class, d -> true);
		assertTrue(Ui.hasText(taken, resource(StepUtils.class, "media_name_exists")));
		Ui.press(taken, resource(BasicDialog.class, "ok"));
		Ui.waitFor("message closed", () -> !taken.isShowing());
		assertTrue(name.isShowing());
		Ui.onEdt(() -> name.getTextField().setText("Glossy Paper"));
		Ui.press(name, resource(BasicDialog.class, "ok"));
		Ui.waitFor("copy on disk", () -> exists("Medias/Paper/Glossy Paper/.Settings.xml"));
		Ui.waitFor("copy in the tree", () -> treeShows(tree, "Glossy Paper"));
		assertTrue(exists("Medias/Paper/Plain Paper/.Settings.xml"));

		select(tree, "Glossy Paper");
		Ui.press(frame, resource(StepUtils.class, "rename"));
		InputDialog rename = Ui.waitWindow(InputDialog.class, d -> true);
		Ui.onEdt(() -> rename.getTextField().setText("Matte Paper"));
		Ui.press(rename, resource(BasicDialog.class, "ok"));
		Ui.waitFor("renamed on disk", () -> exists("Medias/Paper/Matte Paper/.Settings.xml") && !exists("Medias/Paper/Glossy Paper"));
		Ui.waitFor("renamed in the tree", () -> treeShows(tree, "Matte Paper"));

		select(tree, "Matte Paper");
		Ui.press(frame, resource(StepUtils.class, "delete"));
		confirm(JOptionPane.OK_OPTION);
		Ui.waitFor("deleted on disk", () -> !exists("Medias/Paper/Matte Paper"));
		Ui.waitFor("deleted from the tree", () -> !treeShows(tree, "Matte Paper"));
		assertTrue(exists("Medias/Paper/Plain Paper/.Settings.xml"));
	}

	/** Answers the program's confirmation (a JOptionPane) with the given option. */
	static void confirm(int option) throws Exception
	{
		JDialog d = Ui.waitWindow(JDialog.class, w -> Ui.find(w, JOptionPane.class, p -> true) != null);
		Ui.onEdt(() -> Ui.find(d, JOptionPane.class, p -> true).setValue(option));
	}

	/**
	 * Job 5: Create > new media runs the create-media workflow of the printer's Workflow.xml; an
	 * empty name is refused with the program's message, a new name makes the media on disk, and
	 * the media settings step gives it the printer's ink configuration.
	 */
	@Test
	@Order(4)
	void newMediaWizardMakesTheMedia() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "create_profiles"));
		openMenuEntry(resource(StepUtils.class, "create_new_media"));
		MediaManagerWizardManager wizard = Ui.waitWindow(MediaManagerWizardManager.class, w -> true);
		String next = resource(NavigationButtonPanel.class, "next");
		Ui.waitFor("first step", () -> Ui.find(wizard, JTextField.class, f -> f.isShowing()) != null);
		Ui.pressTip(wizard, next);
		MessageDialog noName = Ui.waitWindow(MessageDialog.class, d -> true);
		assertTrue(Ui.hasText(noName, resource(StepUtils.class, "no_name")));
		Ui.press(noName, resource(BasicDialog.class, "ok"));
		Ui.waitFor("message closed", () -> !noName.isShowing());
		assertFalse(exists("Medias/Paper/Canvas"));
		Ui.onEdt(() -> Ui.find(wizard, JTextField.class, f -> f.isShowing()).setText("Canvas"));
		Ui.pressTip(wizard, next);
		Ui.waitFor("media on disk", () -> exists("Medias/Paper/Canvas/.Settings.xml"));
		Ui.waitFor("settings step", () -> Ui.find(wizard, JComboBox.class, c -> c.isShowing() && "CMYK".equals(String.valueOf(c.getSelectedItem()))) != null);
		stopWizard(wizard);
		assertTrue(exists("Medias/Paper/Canvas/.Settings.xml"));
	}

	/**
	 * Job 23: Import > ICC profile copies a profile file into a mode and shows it under the mode;
	 * importing it a second time asks before replacing it (the test declines).
	 */
	@Test
	@Order(5)
	void mediaLibraryImportsAnIccProfile() throws Exception
	{
		Path icc = Files.createDirectories(home.resolve("icc")).resolve("Proof sRGB.icc");
		Files.write(icc, ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData());
		Ui.press(frame, resource(StepUtils.class, "view_media_library"));
		JTree tree = waitForTree();
		select(tree, "Plain Paper/Standard");
		Ui.menu(frame, resource(StepUtils.class, "import"), resource(StepUtils.class, "import_icc"));
		Ui.choose(icc.toFile());
		String copied = "Medias/Paper/Plain Paper/Modes/Standard/Proof sRGB.icc";
		Ui.waitFor("profile in the mode", () -> exists(copied));
		assertArrayEquals(Files.readAllBytes(icc), Files.readAllBytes(db.resolve("Printers/Proof Printer").resolve(copied)));

		select(tree, "Plain Paper/Standard");
		Ui.menu(frame, resource(StepUtils.class, "import"), resource(StepUtils.class, "import_icc"));
		Ui.choose(icc.toFile());
		MessageDialog replace = Ui.waitWindow(MessageDialog.class, d -> true);
		assertTrue(Ui.hasText(replace, resource(StepUtils.class, "icc_file_exists_replace")));
		Ui.press(replace, resource(BasicDialog.class, "cancel"));
		Ui.waitFor("question closed", () -> !replace.isShowing());

		Ui.waitFor("profile in the tree", () -> treeShows(tree, "Plain Paper/Standard/Proof sRGB"));
		assertTrue(Files.readString(db.resolve("Printers/Proof Printer/Medias/Paper/Plain Paper/Modes/Standard/.Settings.xml")).contains("Proof sRGB"));
	}

	/**
	 * Job 18: Edit > edit media walks the media's settings; a page size unticked in its page sizes
	 * step is left out of the media's page sizes on disk.
	 */
	@Test
	@Order(6)
	void editMediaWizardStoresThePageSizes() throws Exception
	{
		Path settings = db.resolve("Printers/Proof Printer/Medias/Paper/Plain Paper/.Settings.xml");
		assertTrue(Files.readString(settings).contains("Roll 24in"));
		Ui.press(frame, resource(StepUtils.class, "edit_profiles"));
		openMenuEntry(resource(StepUtils.class, "edit_media"));
		MediaManagerWizardManager wizard = Ui.waitWindow(MediaManagerWizardManager.class, w -> true);
		String next = resource(NavigationButtonPanel.class, "next");
		pick(wizard, "Plain Paper");
		Ui.pressTip(wizard, next);
		Ui.waitFor("page sizes", () -> Ui.find(wizard, JTable.class, t -> t.isShowing() && t.getRowCount() == 2) != null);
		Ui.onEdt(() -> {
			JTable sizes = Ui.find(wizard, JTable.class, t -> t.isShowing() && t.getRowCount() == 2);
			for (int row = 0; row < 2; row++)
				if (String.valueOf(sizes.getValueAt(row, 1)).equals("Roll 24in"))
					sizes.setValueAt(Boolean.FALSE, row, 0);
		});
		Ui.pressTip(wizard, next);
		Ui.waitFor("page sizes on disk", () -> !Files.readString(settings).contains("Roll 24in"));
		assertTrue(Files.readString(settings).contains("\"A4\""));
		stopWizard(wizard);
	}

	/** Selects the item shown as the given text in a showing combo box of the window. */
	static void pick(java.awt.Window w, String item) throws Exception
	{
		Ui.waitFor(item, () -> Ui.find(w, JComboBox.class, c -> c.isShowing() && index(c, item) >= 0) != null);
		Ui.onEdt(() -> {
			JComboBox<?> c = Ui.find(w, JComboBox.class, x -> x.isShowing() && index(x, item) >= 0);
			c.setSelectedIndex(index(c, item));
		});
	}

	static int index(JComboBox<?> c, String item)
	{
		for (int i = 0; i < c.getItemCount(); i++)
			if (item.equals(String.valueOf(c.getItemAt(i))))
				return i;
		return -1;
	}

	/** Stops the wizard without saving the step shown. */
	static void stopWizard(MediaManagerWizardManager wizard) throws Exception
	{
		Ui.pressTip(wizard, resource(NavigationButtonPanel.class, "cancel_description"));
		StopSessionDialog stop = Ui.waitWindow(StopSessionDialog.class, d -> true);
		Ui.press(stop, resource(WorkflowUtils.class, "no"));
		Ui.waitFor("wizard closed", () -> !wizard.isShowing());
	}

	/**
	 * Job 19: Edit > edit mode opens the chosen mode. Its dot pattern's resolutions come from the
	 * native printer driver; without it the program says no valid resolution is left, and the
	 * mode's stored settings are not touched.
	 */
	@Test
	@Order(7)
	void editModeWizardReportsNoValidResolution() throws Exception
	{
		Path settings = db.resolve("Printers/Proof Printer/Medias/Paper/Plain Paper/Modes/Standard/.Settings.xml");
		String before = Files.readString(settings);
		Ui.press(frame, resource(StepUtils.class, "edit_profiles"));
		openMenuEntry(resource(StepUtils.class, "edit_mode"));
		MediaManagerWizardManager wizard = Ui.waitWindow(MediaManagerWizardManager.class, w -> true);
		pick(wizard, "Plain Paper");
		pick(wizard, "Standard");
		Ui.pressTip(wizard, resource(NavigationButtonPanel.class, "next"));
		MessageDialog noRes = Ui.waitWindow(MessageDialog.class, d -> true);
		assertTrue(Ui.hasText(noRes, resource(StepUtils.class, "no_valid_res")));
		Ui.press(noRes, resource(BasicDialog.class, "ok"));
		Ui.waitFor("message closed", () -> !noRes.isShowing());
		stopWizard(wizard);
		assertEquals(before, Files.readString(settings));
	}

	/**
	 * Job 33: Reports > workflow editor adds a workflow to the printer's Workflow.xml; an empty name
	 * and the name of an existing workflow are refused with the program's messages first.
	 */
	@Test
	@Order(8)
	void workflowEditorAddsAWorkflow() throws Exception
	{
		Path file = db.resolve("Printers/Proof Printer/Workflow.xml");
		assertFalse(Files.readString(file).contains("Quick"));
		Ui.press(frame, resource(StepUtils.class, "reports_and_tools"));
		openMenuEntry(resource(StepUtils.class, "workflow_editor"));
		MediaManagerWizardManager wizard = Ui.waitWindow(MediaManagerWizardManager.class, w -> true);
		String next = resource(NavigationButtonPanel.class, "next");
		Ui.waitFor("workflow list", () -> Ui.hasText(wizard, resource(AddEditWorkflowStep.class, "existing_workflows")));
		Ui.press(wizard, resource(AddEditWorkflowStep.class, "add"));
		Ui.waitFor("type step", () -> Ui.find(wizard, JTextField.class, f -> f.isShowing()) != null);
		JTextField name = Ui.onEdt(() -> Ui.find(wizard, JTextField.class, f -> f.isShowing()));
		for (String[] mistake : new String[][] { { "", "no_name" }, { "Standard", "duplicate_name" } })
		{
			Ui.onEdt(() -> name.setText(mistake[0]));
			Ui.pressTip(wizard, next);
			MessageDialog refused = Ui.waitWindow(MessageDialog.class, d -> true);
			assertTrue(Ui.hasText(refused, resource(WorkflowTypeStep.class, mistake[1])));
			Ui.press(refused, resource(BasicDialog.class, "ok"));
			Ui.waitFor("message closed", () -> !refused.isShowing());
		}
		Ui.onEdt(() -> name.setText("Quick"));
		Ui.pressTip(wizard, next);
		Ui.pressTip(wizard, resource(NavigationButtonPanel.class, "finish"));
		Ui.waitFor("workflow on disk", () -> Files.readString(file).contains("name=\"Quick\""));
		assertTrue(Files.readString(file).contains("name=\"Standard\""));
		// the editor goes back to its list; stopping it asks for confirmation
		Ui.waitFor("workflow list", () -> Ui.hasText(wizard, resource(AddEditWorkflowStep.class, "existing_workflows")));
		Ui.pressTip(wizard, resource(NavigationButtonPanel.class, "cancel_description"));
		confirm(JOptionPane.YES_OPTION);
		Ui.waitFor("editor closed", () -> !wizard.isShowing());
	}

	/**
	 * Job 22: New > media group makes a group folder in the repository; the name of an existing
	 * group (compared without case) is refused with the program's message first.
	 */
	@Test
	@Order(9)
	void mediaLibraryMakesAMediaGroup() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "view_media_library"));
		JTree tree = waitForTree();
		Ui.menu(frame, resource(StepUtils.class, "new"), resource(StepUtils.class, "media_group"));
		NewMediaGroupDialog dialog = Ui.waitWindow(NewMediaGroupDialog.class, d -> true);
		type(dialog, "paper");
		Ui.press(dialog, resource(BasicDialog.class, "ok"));
		MessageDialog taken = Ui.waitWindow(MessageDialog.class, d -> true);
		assertTrue(Ui.hasText(taken, resource(StepUtils.class, "media_group_name_error")));
		Ui.press(taken, resource(BasicDialog.class, "ok"));
		Ui.waitFor("message closed", () -> !taken.isShowing());
		// the program closes the name dialog after its message; the group is asked for again
		Ui.waitFor("name dialog closed", () -> !dialog.isShowing());
		assertFalse(exists("Medias/paper"));
		Ui.menu(frame, resource(StepUtils.class, "new"), resource(StepUtils.class, "media_group"));
		NewMediaGroupDialog again = Ui.waitWindow(NewMediaGroupDialog.class, d -> true);
		type(again, "Film");
		Ui.press(again, resource(BasicDialog.class, "ok"));
		Ui.waitFor("group on disk", () -> exists("Medias/Film"));
		Ui.waitFor("group in the tree", () -> treeShows(tree, "Film"));
		assertTrue(exists("Medias/Paper/Plain Paper/.Settings.xml"));
	}

	/**
	 * Job 28: Configure > colour devices lists the installed instruments and opens the device
	 * manager on Manage; both are the native colour engine's, so without it the list stays empty
	 * and no active device is set.
	 */
	@Test
	@Order(10)
	void colourDevicesStayEmptyWithoutTheColourEngine() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "configure_devices"));
		openMenuEntry(resource(StepUtils.class, "configure_color_sampling_devices"));
		Ui.press(frame, resource(StepUtils.class, "manage"));
		Ui.waitFor("devices step", () -> Ui.find(frame, AbstractButton.class, b -> b.isShowing() && b.isEnabled() && resource(StepUtils.class, "manage").equals(b.getText())) != null);
		assertNull(Ui.onEdt(() -> Ui.find(frame, JRadioButton.class, b -> b.isShowing())));
		String active = OnyxApp.getProperty("ActiveColorDevice");
		assertTrue(active == null || active.isEmpty(), active);
	}

	/**
	 * Job 25: the media library's pop-up menu shows a mode's details in the details dialog: the
	 * mode of a shipped media that no other test changes, with its media, process colours, dot
	 * pattern and resolution.
	 */
	@Test
	@Order(11)
	void mediaLibraryShowsTheModeDetails() throws Exception
	{
		MediaLibraryDetailsDialog dialog = displayDetailsOf("Photo Paper/Standard");
		for (String shown : new String[] { "Proof Printer", "Photo Paper", "CMYK", "Stochastic", "100x100" })
			assertTrue(Ui.labelContains(dialog, shown), shown);
		Ui.press(dialog, resource(DetailsUtils.class, "close"));
		Ui.waitFor("details closed", () -> !dialog.isShowing());
	}

	/** Job 25: the pop-up menu's display details of a media group shows the group and its printer. */
	@Test
	@Order(11)
	void mediaLibraryShowsTheMediaGroupDetails() throws Exception
	{
		MediaLibraryDetailsDialog dialog = displayDetailsOf("Paper");
		assertEquals(resource(StepUtils.class, "media_group_details"), dialog.getTitle());
		assertTrue(Ui.labelContains(dialog, "Proof Printer"));
		Ui.press(dialog, resource(DetailsUtils.class, "close"));
		Ui.waitFor("details closed", () -> !dialog.isShowing());
	}

	/**
	 * Job 25: the pop-up menu of a media offers Make copy again after the pop-up of the imported
	 * profile (where copy is off) was shown.
	 */
	@Test
	@Order(13)
	void mediaLibraryPopupEnablesCopyAgainAfterAProfile() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "view_media_library"));
		JTree tree = waitForTree();
		String copy = resource(StepUtils.class, "make_copy");
		for (String row : new String[] { "Plain Paper/Standard/Proof sRGB", "Photo Paper" })
		{
			Ui.onEdt(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
			Ui.waitFor("no pop-up", () -> popupItem(copy) == null);
			select(tree, row);
			Ui.later(() -> {
				java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
				tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						r.x + 5, r.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
			});
			Ui.waitFor("pop-up menu", () -> popupItem(copy) != null);
			assertEquals(row.equals("Photo Paper"), Ui.onEdt(() -> popupItem(copy).isEnabled()), row);
		}
		Ui.onEdt(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
	}

	static javax.swing.JMenuItem popupItem(String text)
	{
		for (java.awt.Window w : java.awt.Window.getWindows())
		{
			javax.swing.JMenuItem item = Ui.find(w, javax.swing.JMenuItem.class, i -> i.isShowing() && text.equals(i.getText()));
			if (item != null)
				return item;
		}
		return null;
	}

	/**
	 * Job 20: Recalibrate (tool bar) opens the recalibration workflow on a mode; a mode without a
	 * calibration swatch and linearisation table cannot be recalibrated, so the program shows its
	 * note and keeps Next disabled.
	 */
	@Test
	@Order(12)
	void recalibrationNeedsACalibratedMode() throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "recalibrate_mode"));
		MediaManagerWizardManager wizard = Ui.waitWindow(MediaManagerWizardManager.class, w -> true);
		pick(wizard, "Plain Paper");
		pick(wizard, "Standard");
		Ui.waitFor("note", () -> Ui.find(wizard, JLabel.class, l -> l.isShowing() && resource(StepUtils.class, "recalibrate_mode_error").equals(l.getText())) != null);
		String next = resource(NavigationButtonPanel.class, "next");
		assertNull(Ui.onEdt(() -> Ui.find(wizard, AbstractButton.class, b -> b.isShowing() && b.isEnabled() && next.equals(b.getToolTipText()))));
		stopWizard(wizard);
	}

	/**
	 * Job 33: once the workflow editor has deleted every workflow, the saved Workflow.xml holds
	 * none; loading a workflow then finds none instead of looping.
	 */
	@Test
	@Order(13)
	void noWorkflowLeftLoadsNone() throws Exception
	{
		Path file = db.resolve("Printers/Proof Printer/Workflow.xml");
		String before = Files.readString(file);
		try
		{
			Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workflows version=\"3\"/>\n");
			WorkflowLoader.invalidate();
			assertNull(WorkflowLoader.load((WorkflowPrinter) MediaManagerApp.getActivePrinter(), CustomWorkflow.WorkflowType.EDIT_MEDIA));
		}
		finally
		{
			Files.writeString(file, before);
			WorkflowLoader.invalidate();
		}
	}

	/** Job 11: an ink limit written under a locale with a decimal comma reads back from its table. */
	@Test
	@Order(14)
	void inkLimitReadsBackUnderADecimalComma() throws Exception
	{
		Locale locale = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.GERMANY);
			TableFile table = new TableFile(CMSType.INKLIMIT, VFS.getManager().resolveFile(home.resolve("limit.InkLmt").toUri().toString()));
			MultiChannelInkLimit limit = new MultiChannelInkLimit(2.5);
			FParseInkLimitWriter writer = new FParseInkLimitWriter();
			writer.setInkLimit(limit);
			assertTrue(writer.write(table));
			FParseInkLimitReader reader = new FParseInkLimitReader();
			reader.parse(table);
			assertEquals(limit, reader.getInkLimit());
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	/** Types the text into the dialog's text field the way the keyboard does (the field checks it on key release). */
	static void type(java.awt.Container dialog, String text) throws Exception
	{
		Ui.onEdt(() -> {
			JTextField f = Ui.find(dialog, JTextField.class, x -> true);
			f.setText(text);
			KeyEvent released = new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1));
			for (KeyListener l : f.getKeyListeners())
				l.keyReleased(released);
		});
	}

	/** Clicks the entry of the main-menu panel shown in the main window. */
	static void openMenuEntry(String label) throws Exception
	{
		Ui.waitFor(label, () -> Ui.find(frame, JLabel.class, l -> l.isShowing() && label.equals(l.getText())) != null);
		Ui.click(Ui.onEdt(() -> Ui.find(frame, JLabel.class, l -> l.isShowing() && label.equals(l.getText())).getParent()));
	}

	/**
	 * Selects the node shown as the given name, once the library's background task (which clears
	 * the selection when it ends) is over.
	 */
	static void select(JTree tree, String name) throws Exception
	{
		Ui.waitFor("library task", () -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w.getClass().getName().endsWith("IndeterminateProgressDisplay$Display"))
					return false;
			return true;
		});
		Ui.waitFor(name + " in the media tree", () -> treeShows(tree, name));
		Ui.onEdt(() -> {
			TreePath p = path(tree, name);
			tree.makeVisible(p);
			tree.setSelectionPath(p);
		});
	}

	/** Opens the media library and chooses display details from the pop-up menu of the node at the path. */
	static MediaLibraryDetailsDialog displayDetailsOf(String path) throws Exception
	{
		Ui.press(frame, resource(StepUtils.class, "view_media_library"));
		JTree tree = waitForTree();
		select(tree, path);
		Ui.later(() -> {
			java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
			tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					r.x + 5, r.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
		});
		String details = resource(StepUtils.class, "display_details");
		Ui.waitFor("pop-up menu", () -> popupItem(details) != null);
		Ui.later(() -> popupItem(details).doClick());
		MediaLibraryDetailsDialog dialog = Ui.waitWindow(MediaLibraryDetailsDialog.class, d -> true);
		return dialog;
	}

	static String resource(Class<?> c, String key)
	{
		return onyx.framework.localization.ResourceProvider.Factory.getInstance().getString(c, key);
	}

	static JTree waitForTree() throws Exception
	{
		Ui.waitFor("media tree", () -> Ui.find(frame, JTree.class, t -> t.isShowing()) != null);
		return Ui.onEdt(() -> Ui.find(frame, JTree.class, t -> t.isShowing()));
	}

	/** True when the media tree's model holds a node shown as the given name. */
	static boolean treeShows(JTree tree, String name)
	{
		return path(tree, name) != null;
	}

	/** The tree path of the node shown as name; "Media/Mode" names a node below another. */
	static TreePath path(JTree tree, String name)
	{
		TreeModel model = tree.getModel();
		TreePath p = new TreePath(model.getRoot());
		for (String part : name.split("/"))
			if ((p = path(model, p, part)) == null)
				return null;
		return p;
	}

	private static TreePath path(TreeModel model, TreePath parent, String name)
	{
		Object node = parent.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++)
		{
			Object child = model.getChild(node, i);
			if (child == null)
				continue;
			TreePath p = parent.pathByAddingChild(child);
			if (String.valueOf(child).equals(name))
				return p;
			TreePath found = path(model, p, name);
			if (found != null)
				return found;
		}
		return null;
	}

	static boolean exists(String relative)
	{
		return Files.exists(db.resolve("Printers/Proof Printer").resolve(relative));
	}

	static JDialog anyDialog() throws Exception
	{
		return Ui.waitWindow(JDialog.class, d -> d.isModal());
	}

	static AbstractButton button(java.awt.Container c, String text) throws Exception
	{
		return Ui.onEdt(() -> Ui.find(c, AbstractButton.class, b -> b.isShowing() && text.equals(b.getText())));
	}
}
