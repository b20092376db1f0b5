package onyx.mediadownloader.media.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.HTTPProxy;
import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;
import onyx.web.media.data.PrinterInfo;
import onyx.web.media.servlet.MediaServerRunner;

/**
 * The media downloader's jobs (browse, download into a folder, printer install package, key
 * check, proxy settings), each through the downloader's own code talking to the project's media
 * servlet served on 127.0.0.1 from the catalogue in install/MediaServer. Needs a display (Xvfb).
 */
class MediaDownloaderTest {

	@TempDir
	static Path settings;

	private static Server server;
	private static int port;
	private static String address;

	private final List<java.awt.Window> frames = new ArrayList<>();

	@BeforeAll
	static void startServer() throws Exception {
		OnyxApp.getInstance().initialize(settings.resolve("user.properties").toString(),
				settings.resolve("app.properties").toString());
		server = MediaServerRunner.start(0);
		port = MediaServerRunner.port(server);
		address = "http://127.0.0.1:" + port + "/Media";
		// Every request to another host (the logo and advert links the code names) goes through
		// this machine's server as a proxy, so nothing leaves the machine; set before the first
		// DownloaderFrame loads BrandingInfo, which fetches its image at once.
		new HTTPProxy("127.0.0.1", port, true);
		OnyxApp.setProperty("proxyServer", "127.0.0.1");
		OnyxApp.setProperty("proxyPort", String.valueOf(port));
		OnyxApp.setProperty("proxyEnabled", "true");
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	@AfterEach
	void closeFrames() throws Exception {
		SwingUtilities.invokeAndWait(() -> frames.forEach(java.awt.Window::dispose));
	}

	/** D1: versions, manufacturers, printers and medias come from the server; the search filters. */
	@Test
	void browsesTheCatalogue() throws Exception {
		MediaDownloader downloader = new MediaDownloader("127.0.0.1:" + port);
		SwingUtilities.invokeAndWait(downloader::showDownloader);
		DownloaderFrame frame = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof DownloaderFrame && f.isVisible())
				frame = (DownloaderFrame) f;
		assertNotNull(frame);
		frames.add(frame);
		DownloaderFrame f = frame;

		onEdt(() -> {
			assertEquals(address, f.address);
			assertEquals("1.0", f.currentVersion.getVersionNum());
			assertEquals("Proof Printer", f.printer.getName());
			assertEquals("Proof Maker", f.oemCombo.getSelectedItem().toString());
			assertEquals(2, f.printer.getConfigs().get(0).getMedias().size());
			assertTrue(f.basicTable.getRowCount() > 0);
			f.brandField.setText("gloss");
			f.filter();
			assertEquals(1, f.advancedTable.getRowCount());

			// the maker's second printer brings its own media from the server
			JComboBox<?> printers = printerCombo(f);
			assertEquals(2, printers.getItemCount());
			printers.setSelectedIndex(1);
			assertEquals("Proof Printer XL", f.printer.getName());
			assertEquals("Clear Film", f.printer.getConfigs().get(0).getMedias().get(0).getName());
		});
	}

	/** D1: a search that hides a configuration's first media still shows the media that match. */
	@Test
	void searchShowsAMatchAfterAHiddenFirstMedia() throws Exception {
		DownloaderFrame f = openFrame(address);
		onEdt(() -> {
			f.brandField.setText("matte");
			f.filter();
			assertEquals(1, f.advancedTable.getRowCount());
			Object row = f.advancedTable.getValueAt(0, 0);
			assertEquals("Matte Proof", ((MediaDownloadTable.MediaDownloadCellData) row).media.getName());
			// the row carries the expand button and the configuration's box
			Container cell = (Container) f.advancedTable.getCellComponent(true, f.advancedTable, row, 0, 0);
			assertEquals(1, find(cell, JButton.class).size());
		});
	}

	/** D1: a search that leaves fewer rows drops the selection of a row that is gone. */
	@Test
	void searchDropsTheSelectionOfARowThatIsGone() throws Exception {
		DownloaderFrame f = openFrame(address);
		onEdt(() -> {
			MediaDownloadTable table = f.advancedTable;
			for (MediaDownloadTable.MediaDownloadCellData cell : ((MediaDownloadTable.MediaDownloadTableModel) table.getModel()).getData())
				cell.collapsed = false;
			table.setRowSelectionInterval(1, 1);
			table.setBrandFilter("gloss");
			table.filter();
			assertEquals(1, table.getRowCount());
			assertEquals(-1, table.getSelectedRow());
		});
	}

	/** D2 (b): the chosen media is downloaded into another folder, below printer/Medias/config. */
	@Test
	void downloadsIntoAFolder(@TempDir Path dir) throws Exception {
		DownloaderFrame f = openFrame(address);
		onEdt(() -> {
			select(f, "Gloss Photo");
			DownloaderFrame.DownloadPromptDialog prompt = f.new DownloadPromptDialog(f);
			prompt.otherButton.setSelected(true);
			prompt.locationField.setText(dir.toString());
			prompt.accept();
			assertFalse(f.buildPrnInst);
			assertFalse(f.onyxInstall);
			frames.add(f.new DownloadProgressDialog(f));
		});

		File zip = dir.resolve("Proof Printer/Medias/Paper/Gloss Photo.zip").toFile();
		waitFor(() -> zip.length() >= 472);
		try (ZipFile z = new ZipFile(zip)) {
			assertNotNull(z.getEntry("Modes/Standard/.Settings.xml"));
		}
		assertTrue(f.failedMedias.isEmpty());
		assertFalse(dir.resolve("Proof Printer/Medias/Paper/Matte Proof.zip").toFile().exists());
	}

	/** D2 (b): Browse in the download prompt asks for the folder in a save dialog, as the prompt calls it. */
	@Test
	void browsesForTheFolderInASaveDialog(@TempDir Path dir) throws Exception {
		DownloaderFrame f = openFrame(address);
		AtomicReference<DownloaderFrame.DownloadPromptDialog> prompt = new AtomicReference<>();
		onEdt(() -> {
			prompt.set(f.new DownloadPromptDialog(f));
			prompt.get().otherButton.doClick();
			prompt.get().locationField.setText(dir.toString());
		});
		frames.add(prompt.get());
		SwingUtilities.invokeLater(prompt.get().browseButton::doClick);
		Window dialog = visibleWindow(w -> !find(w, JFileChooser.class).isEmpty());
		JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
		onEdt(() -> {
			assertEquals(JFileChooser.SAVE_DIALOG, chooser.getDialogType());
			chooser.cancelSelection();
		});
	}

	/** D2 (c): a printer install package is built from the media-less package plus the media. */
	@Test
	void buildsAPrinterInstallPackage(@TempDir Path dir) throws Exception {
		DownloaderFrame f = openFrame(address);
		onEdt(() -> {
			select(f, "Matte Proof");
			DownloaderFrame.DownloadPromptDialog prompt = f.new DownloadPromptDialog(f);
			assertTrue(prompt.prninstButton.isSelected());
			prompt.locationField.setText(dir.toString());
			prompt.accept();
			assertTrue(f.buildPrnInst);
			frames.add(f.new DownloadProgressDialog(f));
		});

		File prnInst = dir.resolve("Proof Printer.PrnInst").toFile();
		List<String> names = new ArrayList<>();
		waitFor(() -> {
			names.clear();
			if (!prnInst.isFile() || dir.resolve("Proof Printer").toFile().exists())
				return false;
			try (ZipFile z = new ZipFile(prnInst)) {
				z.stream().forEach(e -> names.add(e.getName()));
			} catch (Exception e) {
				return false;
			}
			return names.contains("db/Medias/Paper/Matte Proof/.Settings.xml");
		});
		assertTrue(names.contains("db/Printers/Proof Printer/.Settings.xml"), names.toString());
		assertFalse(dir.resolve("Proof Printer.NoMedia").toFile().exists());
	}

	/**
	 * D2 (a): a downloaded media zip is unpacked into the install's media folder; an entry that
	 * escapes that folder ("../") stops the unpacking and nothing is written outside it.
	 */
	@Test
	void refusesAZipEntryOutsideItsFolder(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(".Settings.xml"));
			zip.write("<node name=\"Media\"/>".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("../Escaped.xml"));
			zip.write("<node name=\"Media\"/>".getBytes("UTF-8"));
		}
		// the bytes arrive through the filter as the servlet connection writes them
		FileDownloadFilter filter = new FileDownloadFilter(dir.resolve("Bad.zip").toFile(), null, 0);
		filter.write(bytes.toByteArray(), bytes.size());
		filter.close();

		Path paper = dir.resolve("db/Printers/Proof Printer/Medias/Paper");
		paper.toFile().mkdirs();
		IOException refused = assertThrows(IOException.class,
				() -> filter.installMedia(null, paper.resolve("Bad").toFile()));
		assertTrue(refused.getMessage().contains("../Escaped.xml"), refused.getMessage());
		assertTrue(paper.resolve("Bad/.Settings.xml").toFile().isFile());
		assertFalse(paper.resolve("Escaped.xml").toFile().exists());
	}

	/** D3: a key is accepted only when the server validates it; this server validates none. */
	@Test
	void refusesKeysItCannotValidate() throws Exception {
		assertFalse(KeyValidator.isValidSerial("1A2B3C4D", address));
		assertFalse(KeyValidator.isValidSerial("00000000", address));
		assertFalse(KeyValidator.isValidSerial("12G45678", address));
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertFalse(KeyValidator.isValidSerial("5E6F7A8B", "http://127.0.0.1:" + closed + "/Media"));
	}

	/** D4: with the proxy settings on, a server known only to the proxy is reached through it. */
	@Test
	void usesTheProxySettings() throws Exception {
		DownloaderFrame f = openFrame("http://media-server.test/Media");
		onEdt(() -> {
			assertTrue(f.proxy.isUsingProxy());
			assertEquals(port, f.proxy.getPort());
			assertEquals("1.0", f.currentVersion.getVersionNum());
			assertEquals("Proof Printer", f.printer.getName());
		});
	}

	/** D4: Settings > Proxy settings stays open after its message on an empty server, and saves good settings. */
	@Test
	void keepsTheProxyDialogOpenAfterItsMessage() throws Exception {
		DownloaderFrame f = openFrame(address);
		SwingUtilities.invokeLater(() -> f.getJMenuBar().getMenu(0).getItem(0).doClick());
		Window dialog = visibleWindow(w -> w instanceof BasicDialog && HTTPProxy.getString("proxy_settings").equals(((BasicDialog) w).getTitle()));
		List<JTextField> fields = find(dialog, JTextField.class);
		JButton ok = find(dialog, JButton.class).get(0);
		onEdt(() -> fields.get(0).setText(""));
		SwingUtilities.invokeLater(ok::doClick);
		Window message = visibleWindow(w -> w instanceof MessageDialog);
		onEdt(message::dispose);
		onEdt(() -> {
			assertTrue(dialog.isVisible());
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText(String.valueOf(port));
			ok.doClick();
		});
		onEdt(() -> {
			assertFalse(dialog.isVisible());
			assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
			assertEquals(String.valueOf(port), OnyxApp.getProperty("proxyPort"));
		});
	}

	/**
	 * D5: Help and the logo link hand their address to the browser; with no browser on the
	 * machine the code logs that it has none, and the address is not reached.
	 */
	@Test
	void logsHelpAndLinksWithoutABrowser() throws Exception {
		assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE),
				"a browser would open the addresses the code names");
		List<String> logged = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("onyx").addHandler(handler);
		try {
			DownloaderFrame f = openFrame(address);
			onEdt(() -> {
				JMenuBar bar = f.getJMenuBar();
				bar.getMenu(1).getItem(0).doClick();
				JLabel logo = (JLabel) bar.getComponent(bar.getComponentCount() - 1);
				for (MouseListener l : logo.getMouseListeners())
					l.mouseClicked(new MouseEvent(logo, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			});
		} finally {
			Logger.getLogger("onyx").removeHandler(handler);
		}
		assertTrue(logged.stream().anyMatch(m -> m.endsWith("No web browser available to show http://www.media-vendor.example")), logged.toString());
		assertTrue(logged.stream().anyMatch(m -> m.endsWith("No web browser available to show http://www.vendor.example")), logged.toString());
	}

	private static JComboBox<?> printerCombo(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox && ((JComboBox<?>) child).getItemCount() > 0
					&& ((JComboBox<?>) child).getItemAt(0) instanceof PrinterInfo)
				return (JComboBox<?>) child;
			if (child instanceof Container) {
				JComboBox<?> found = printerCombo((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	private static Window visibleWindow(Predicate<Window> kind) throws InterruptedException {
		AtomicReference<Window> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isVisible() && kind.test(w))
					found.set(w);
			return found.get() != null;
		});
		return found.get();
	}

	private DownloaderFrame openFrame(String servletAddress) throws Exception {
		AtomicReference<DownloaderFrame> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> ref.set(new DownloaderFrame(servletAddress)));
		frames.add(ref.get());
		return ref.get();
	}

	private static void select(DownloaderFrame f, String mediaName) {
		for (MediaConfigInfo config : f.printer.getConfigs())
			for (MediaInfo media : config.getMedias())
				media.setSelected(media.getName().equals(mediaName));
		f.updateDownloadUI(f.basicTable);
		assertEquals(1, f.selectedMedias.size());
	}

	private interface EdtCheck {
		void run() throws Exception;
	}

	private static void onEdt(EdtCheck check) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				check.run();
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		if (failure.get() instanceof Exception)
			throw (Exception) failure.get();
		if (failure.get() != null)
			throw (Error) failure.get();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}
}
