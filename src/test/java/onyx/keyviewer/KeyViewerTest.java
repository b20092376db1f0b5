package onyx.keyviewer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Base64;
import onyx.security.registration.UserInfoDialog;
import onyx.security.registration.UserInfoDialog$UserInfo;
import onyx.security.registration.UserInfoDialog$UserInfoDialogUI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The key viewer window under a display, with no key library and no key on this machine. The
 * test begins behind the licence library's check (Java-only mode), so the window opens and the
 * jobs run as far as the code takes them.
 */
class KeyViewerTest
{
	@TempDir
	static Path tmp;

	private static KeyViewerFrame frame;
	private static boolean licenceButtonsOffAfterLookup;

	@BeforeAll
	static void openWindow() throws Exception
	{
		OnyxApp.setRunJavaOnly(true);
		File settings = tmp.resolve("Settings").toFile();
		OnyxApp.getInstance().initializeAndConvert(new File(settings, "app.properties").getPath(), settings.getPath());
		OnyxApp.setProperty("settings_dir", settings.getPath());
		OnyxApp.setProperty("keyfile_browse_dir", tmp.toString());

		Constructor<KeyViewerApp> constructor = KeyViewerApp.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		KeyViewerApp app = constructor.newInstance();
		SwingUtilities.invokeAndWait(app::showframe);
		frame = (KeyViewerFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof KeyViewerFrame && f.isShowing()).findFirst().get();
		// the key lookup runs once the window has opened; it is over when the licence buttons are set
		AbstractButton update = button(frame, frame.getString("update_license"));
		for (int i = 0; i < 200 && update.isEnabled(); i++)
			Thread.sleep(50);
		licenceButtonsOffAfterLookup = !update.isEnabled();
	}

	@AfterAll
	static void closeWindow() throws Exception
	{
		// closing the window would end the whole program (and the test run with it)
		for (WindowListener l : frame.getWindowListeners())
			if (l instanceof FrameCloser)
				frame.removeWindowListener(l);
		SwingUtilities.invokeAndWait(frame::dispose);
		OnyxApp.setRunJavaOnly(false);
	}

	@AfterEach
	void noKeyShownAgain() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			frame.keyModelArray = new KeyModel[frame.maxKeyNum];
			frame.keyTreeArray = new KeyTree[frame.maxKeyNum];
			frame.updateTabs();
		});
	}

	private static AbstractButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container)
			{
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static void texts(Container c, StringBuilder out)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JLabel && ((JLabel) child).getText() != null)
				out.append(((JLabel) child).getText()).append('\n');
			else if (child instanceof JTextComponent)
				out.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof Container)
				texts((Container) child, out);
		}
	}

	private static <T extends Component> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Starts the action on its own thread and waits for the dialog it opens. */
	private static JDialog dialogOf(Runnable action) throws InterruptedException
	{
		Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		new Thread(action).start();
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !before.contains(w))
					return (JDialog) w;
			Thread.sleep(50);
		}
		fail("no dialog opened");
		return null;
	}

	/** The texts of the dialog the action opens; the dialog is closed afterwards. */
	private static String dialogText(Runnable action) throws Exception
	{
		JDialog dialog = dialogOf(action);
		Thread.sleep(200);
		StringBuilder out = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			texts(dialog.getContentPane(), out);
			dialog.dispose();
		});
		return out.toString();
	}

	/** Answers the key file chooser the action opens with the given file, or with the name it proposes. */
	private static void choose(Runnable action, File file) throws Exception
	{
		JDialog dialog = dialogOf(action);
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
			if (file != null)
				chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The read-out of a key as the viewer shows it: what a saved key file holds. */
	private static KeyItem readOut()
	{
		KeyItem root = new KeyItem("root", false);
		KeyItem key = new KeyItem("haspsrm_hardware", true);
		key.addKeyItem(new KeyItem(KeyViewerUtil.SERIAL_NUMBER, true, "0042-7"));
		KeyItem apps = new KeyItem("front_ends", true);
		apps.setTotalNumOfConcurrencies(2);
		apps.addKeyItem(new KeyItem("application_layout", true, Boolean.TRUE));
		apps.addKeyItem(new KeyItem("application_profiler", true, Boolean.FALSE));
		key.addKeyItem(apps);
		key.addKeyItem(new KeyItem("expiration_date", true, new KeyDate(0x07E50C1F)));
		key.addKeyItem(new KeyItem("num_rips", true, Integer.valueOf(3)));
		root.addKeyItem(key);
		return root;
	}

	private static KeyModel shownKey()
	{
		KeyModel model = new KeyModel();
		model.setKey(readOut());
		model.setValid(true);
		frame.keyModelArray[0] = model;
		return model;
	}

	private static String flat(KeyItem item)
	{
		StringBuilder sb = new StringBuilder(item.getResourceID() + "=" + item.getValue() + "(" + item.getTotalNumOfConcurrencies() + ")[");
		for (KeyItem child : item.getKeyItems())
			sb.append(flat(child)).append(',');
		return sb.append(']').toString();
	}

	@Test
	void listingTheKeysReachesTheKeyLibraryAndShowsNoKeyFound()
	{
		assertEquals(1, frame.tabbedPane.getTabCount());
		assertEquals(frame.getString("no_key_found"), frame.tabbedPane.getTitleAt(0));
		assertNull(frame.keyModelArray[0]);
		assertTrue(licenceButtonsOffAfterLookup);
		// the lookup goes on to the key library, which this machine does not have
		assertThrows(UnsatisfiedLinkError.class, () -> KeyModel.getAllAvailableKeys(frame.maxKeyNum));
	}

	@Test
	void updatingTheLicenceWithNoKeyIsRefused() throws Exception
	{
		assertTrue(dialogText(frame::updateLicenseSwingWorker).contains(frame.getString("no_key_data_message")));
	}

	@Test
	void makingAC2VFileWithNoKeyIsRefused() throws Exception
	{
		assertTrue(dialogText(frame::generateC2VFileSwingWorker).contains(frame.getString("cannot_generate_c2v_no_key")));
	}

	@Test
	void blinkingWithNoKeyIsRefused() throws Exception
	{
		assertTrue(dialogText(() -> SwingUtilities.invokeLater(frame::blinkCurrentKey)).contains(frame.getString("cannot_blink_key")));
	}

	@Test
	void savesTheShownKeyUnderItsSerialAndReadsItBack() throws Exception
	{
		KeyModel model = shownKey();
		// the name proposed is the key's serial 0042-7 without its dash
		File file = tmp.resolve("00427.keyfile").toFile();
		choose(() -> SwingUtilities.invokeLater(frame::saveKey), null);
		for (int i = 0; i < 100 && file.length() == 0; i++)
			Thread.sleep(50);
		assertTrue(file.length() > 0, "saved under the name made from the serial");

		String xml = new String(Base64.decodeFromFile(file.getPath()));
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><keys><group name=\"haspsrm_hardware\""), xml);
		KeyReader reader = new KeyReader();
		assertTrue(reader.parse(file));
		assertEquals(flat(model.getKeyRoot()), flat(reader.getKey()));
	}

	@Test
	void opensAKeyFileIntoItsOwnTab() throws Exception
	{
		File file = tmp.resolve("opened.keyfile").toFile();
		assertTrue(new KeyWriter(readOut()).write(file));
		choose(() -> SwingUtilities.invokeLater(frame::openKey), file);
		for (int i = 0; i < 100 && frame.keyModelArray[0] == null; i++)
			Thread.sleep(50);
		Thread.sleep(200);

		String name = frame.getString("haspsrm_hardware");
		assertEquals(name, frame.tabbedPane.getTitleAt(frame.tabbedPane.getSelectedIndex()));
		KeyItem key = frame.keyModelArray[0].getKeyRoot().getKeyItems().get(0);
		assertEquals(name + " : " + file.getAbsolutePath(), key.getName());
		assertEquals("0042-7", KeyViewerUtil.getSerialNumber(frame.keyModelArray[0].getKeyRoot()));
		// an opened file is not a key: saving it again is refused
		assertTrue(dialogText(() -> SwingUtilities.invokeLater(frame::saveKey)).contains(frame.getString("no_key_data_message")));
	}

	@Test
	void aKeyFileWithAnAmpersandInAValueReadsBack() throws Exception
	{
		KeyItem root = readOut();
		root.getKeyItems().get(0).addKeyItem(new KeyItem("customer", true, "Smith & Sons"));
		File file = tmp.resolve("ampersand.keyfile").toFile();
		assertTrue(new KeyWriter(root).write(file));
		KeyReader reader = new KeyReader();
		assertTrue(reader.parse(file));
		assertEquals(flat(root), flat(reader.getKey()));
	}

	@Test
	void aKeyFileThatBreaksTheSchemaIsRefused() throws Exception
	{
		File file = tmp.resolve("bad.keyfile").toFile();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(Base64.encodeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?><keys><group name=\"x\"/></keys>".getBytes()).getBytes());
		}
		assertFalse(new KeyReader().parse(file), "a group needs its concurrency");
		JDialog dialog = dialogOf(() -> SwingUtilities.invokeLater(frame::openKey));
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		assertTrue(dialogText(() -> { }).contains(frame.getString("invalid_key_file_message")));
		assertNull(frame.keyModelArray[0]);
	}

	@Test
	void printsTheShownKey() throws Exception
	{
		KeyModel model = shownKey();
		// this machine has no printer: the print dialog says so and nothing is printed
		assertFalse(dialogText(() -> SwingUtilities.invokeLater(frame::printKey)).isEmpty());

		// the same key page, printed into a PostScript file
		File ps = tmp.resolve("key.ps").toFile();
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript");
		try (FileOutputStream out = new FileOutputStream(ps))
		{
			StreamPrintService service = factories[0].getPrintService(out);
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			job.setPrintable(model);
			job.print();
		}
		List<String> lines = Files.readAllLines(ps.toPath());
		assertTrue(lines.get(0).startsWith("%!PS"));
		assertEquals(1, lines.stream().filter(l -> l.startsWith("%%Page:")).count(), "the key fits one page");
	}

	@Test
	void theRegistrationFormOpensWithAnOemSettingThatBuildsNoCheckboxes() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			UserInfoDialog dialog = new UserInfoDialog(frame) {
				public void getUserInfo() { }
				public void accept() { }
			};
			try {
				Field oem = UserInfoDialog.class.getDeclaredField("oemSafeHarbor");
				oem.setAccessible(true);
				oem.set(dialog, "Acme");
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			var form = new UserInfoDialog$UserInfoDialogUI(dialog, dialog, "", true) {
				void fill(UserInfoDialog$UserInfo info) { updateData(info); }
			};
			UserInfoDialog$UserInfo info = new UserInfoDialog$UserInfo();
			form.fill(info);
			assertFalse(info.shareInfoOem);
			dialog.dispose();
		});
	}

	@Test
	void aboutShowsTheVersions() throws Exception
	{
		AbstractButton about = (AbstractButton) frame.getJMenuBar().getMenu(2).getMenuComponent(0);
		String text = dialogText(() -> SwingUtilities.invokeLater(about::doClick));
		assertTrue(text.contains("Java VM: " + System.getProperty("java.version")), text);
	}
}
