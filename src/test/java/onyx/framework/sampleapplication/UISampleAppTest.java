package onyx.framework.sampleapplication;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableModel;

import com.incors.plaf.alloy.AlloyFontTheme;

import onyx.framework.color.colorspace.CMYColorSpace;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.KColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.color.colorspace.RGBWColorSpace;
import onyx.framework.componentdecorator.DecoratorUtils;
import onyx.framework.controls.tabbedpane.BoldTabbedPane;
import onyx.framework.controls.table.FileTable;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.controls.trees.FileTreeModel;
import onyx.framework.controls.trees.FileTreeNode;
import onyx.framework.ui.ImageRenderingCanvas;
import onyx.framework.ui.ScaledFontTheme;
import onyx.framework.ui.WeakReferenceTileCache;
import onyx.framework.zeroconf.IZeroConf;
import onyx.framework.zeroconf.ZeroConfProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.FileSystemDO;
import onyx.framework.persistence.XMLDataTreeStrategy;

/**
 * The UI sample as its main method starts it, under a display.
 */
class UISampleAppTest
{
	private static LookAndFeel before;
	private static UISampleApp app;

	@BeforeAll
	static void start() throws Exception
	{
		before = UIManager.getLookAndFeel();
		SwingUtilities.invokeAndWait(() -> UISampleApp.main(new String[0]));
		app = (UISampleApp) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof UISampleApp && f.isShowing()).findFirst().get();
	}

	@AfterAll
	static void stop() throws Exception
	{
		SwingUtilities.invokeAndWait(app::dispose);
		UIManager.setLookAndFeel(before);
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks the button later on the event thread and waits for the dialog it opens. */
	private static JDialog dialogOf(AbstractButton button) throws InterruptedException
	{
		Set<Window> open = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		SwingUtilities.invokeLater(button::doClick);
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !open.contains(w))
					return (JDialog) w;
			Thread.sleep(50);
		}
		fail("no dialog opened by " + button.getText());
		return null;
	}

	@Test
	void everyTabOpens() throws Exception
	{
		JTabbedPane tabs = find(app.getContentPane(), JTabbedPane.class, null);
		assertEquals(9, tabs.getTabCount());
		for (int i = 0; i < tabs.getTabCount(); i++)
		{
			final int tab = i;
			SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tab));
			SwingUtilities.invokeAndWait(() -> { });
			Component shown = tabs.getComponentAt(i);
			assertTrue(shown.isShowing() && shown.getWidth() > 0 && ((Container) shown).getComponentCount() > 0, tabs.getTitleAt(i));
		}
	}

	@Test
	void aBoldTabbedPaneBoldsOnlyTheSelectedTabAfterRemovals() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			BoldTabbedPane tabs = new BoldTabbedPane();
			for (String title : new String[] { "A", "B", "C", "D" })
				tabs.addTab(title, new JPanel());
			tabs.setSelectedIndex(2);
			tabs.remove(1);
			tabs.remove(2);
			tabs.setSelectedIndex(0);
			assertEquals("<html><b>A</b>", tabs.getTitleAt(0));
			assertEquals("C", tabs.getTitleAt(1));
		});
	}

	@Test
	void theDialogsTabOpensItsDialogs() throws Exception
	{
		JTabbedPane tabs = find(app.getContentPane(), JTabbedPane.class, null);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Dialogs")));
		for (String name : new String[] { "File Chooser", "Message - Warning", "Message - Error", "Message - Plain", "Message - Information", "Color Chooser" })
		{
			JDialog dialog = dialogOf(find(app.getContentPane(), AbstractButton.class, name));
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	@Test
	void theLookAndFeelMenuSavesTheChoiceForTheNextStart() throws Exception
	{
		JMenu menu = app.getJMenuBar().getMenu(0);
		SwingUtilities.invokeAndWait(() -> menu.setPopupMenuVisible(true));
		assertTrue(menu.getPopupMenu().isShowing());
		SwingUtilities.invokeAndWait(() -> menu.setPopupMenuVisible(false));

		// the choice is kept in the working folder, where the next start reads it
		File saved = new File(".", "lookandfeel.lnf");
		byte[] kept = saved.exists() ? Files.readAllBytes(saved.toPath()) : null;
		try
		{
			AbstractButton metal = find(menu.getPopupMenu(), AbstractButton.class, "Metal Look and Feel");
			JDialog restart = dialogOf(metal);
			SwingUtilities.invokeAndWait(restart::dispose);
			String xml = "";
			for (int i = 0; i < 100 && !xml.contains("</"); i++)
			{
				Thread.sleep(50);
				xml = saved.exists() ? new String(Files.readAllBytes(saved.toPath())) : "";
			}
			assertTrue(xml.contains("<node name=\"LNF\" value=\"1\"/>"), xml);
		}
		finally
		{
			if (kept != null)
				Files.write(saved.toPath(), kept);
			else
				saved.delete();
		}
	}

	@Test
	void aPulsorPaintsOverItsShownComponentAndStopsWithItsWindowAndStartsAgainWithIt() throws Exception
	{
		AtomicInteger repaints = new AtomicInteger();
		AtomicInteger paints = new AtomicInteger();
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			JLabel label = new JLabel("pulse");
			frame.add(label);
			frame.pack();
			new DecoratorUtils.Pulsor(label, Color.RED, 10, DecoratorUtils.FOREGROUND) {
				public void repaint() { repaints.incrementAndGet(); }
				public void paint(Graphics g) { paints.incrementAndGet(); super.paint(g); } };
			frame.setVisible(true);
		});
		Thread.sleep(300);
		assertTrue(paints.get() > 0);
		SwingUtilities.invokeAndWait(frame::dispose);
		Thread.sleep(100);
		int stopped = repaints.get();
		Thread.sleep(200);
		assertEquals(stopped, repaints.get());
		SwingUtilities.invokeAndWait(frame::pack);
		Thread.sleep(200);
		assertTrue(repaints.get() > stopped);
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void theOnyxColourSpacesGiveBackTheColourTheyWereGiven()
	{
		// fromRGB takes sRGB 0..1 and gives this space's 0..255 components, which toRGB turns back
		float[] rgb = { 0.2f, 0.4f, 0.6f };
		float[] grey = { 0.4f, 0.4f, 0.4f };
		for (OnxColorSpace cs : new OnxColorSpace[] { new RGBColorSpace(), new RGBWColorSpace(), new CMYColorSpace(), new CMYKColorSpace() })
			assertArrayEquals(rgb, cs.toRGB(cs.fromRGB(rgb)), 0.001f, cs.getClass().getSimpleName());
		KColorSpace k = new KColorSpace();
		assertArrayEquals(grey, k.toRGB(k.fromRGB(grey)), 0.001f);
	}

	@Test
	void theKColourSpaceGivesBackItsBlackThroughHSV()
	{
		KColorSpace k = new KColorSpace();
		for (float black : new float[] { 0f, 102f, 255f })
			assertArrayEquals(new float[] { black }, k.fromHSV(k.toHSV(new float[] { black })), 1f);
	}

	@Test
	void aSortedFileTableShowsEveryFileItIsGivenLater(@TempDir Path dir) throws Exception
	{
		List<File> files = Arrays.asList(dir.resolve("a.tif").toFile(), dir.resolve("b.tif").toFile(), dir.resolve("c.tif").toFile());
		for (File file : files)
			file.createNewFile();
		SwingUtilities.invokeAndWait(() -> {
			FileTable table = new FileTable(files.subList(0, 1));
			table.getRowSorter().toggleSortOrder(0);
			table.setFiles(files);
			assertEquals(3, table.getRowCount());
		});
	}

	@Test
	void anOnyxTableListensOnceToItsModelAndLeavesTheOneItReplaced() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			DefaultTableModel first = new DefaultTableModel(1, 1);
			OnyxTable table = new OnyxTable(first);
			assertEquals(1, Arrays.stream(first.getTableModelListeners()).filter(l -> l == table).count());
			table.setModel(new DefaultTableModel(2, 1));
			assertFalse(Arrays.asList(first.getTableModelListeners()).contains(table));
		});
	}

	@Test
	void aDirectoriesOnlyFileTreeModelListsOnlyDirectories(@TempDir Path dir) throws Exception
	{
		Files.createDirectory(dir.resolve("sub"));
		Files.createFile(dir.resolve("a.txt"));
		FileTreeModel model = new FileTreeModel(dir.toFile(), true, false);
		assertEquals(1, model.getChildCount(model.getRoot()));
		assertEquals("sub", ((FileTreeNode) model.getChild(model.getRoot(), 0)).getFile().getName());
	}

	@Test
	void aTreeOverAFileTreeModelShowsANewFileUnderTheModelsRoot(@TempDir Path dir) throws Exception
	{
		Files.createFile(dir.resolve("a.txt"));
		FileTreeModel model = new FileTreeModel(dir.toRealPath().toFile(), false, false);
		JTree tree = new JTree(model);
		SwingUtilities.invokeAndWait(() -> tree.expandRow(0));
		assertEquals(2, tree.getRowCount());
		Files.createFile(dir.resolve("b.txt"));
		SwingUtilities.invokeAndWait(model::update);
		assertEquals(3, tree.getRowCount());
	}

	@Test
	void canvasesSharingATileCacheDrawTheirOwnPages() throws Exception
	{
		WeakReferenceTileCache cache = new WeakReferenceTileCache(8);
		assertEquals(Color.RED.getRGB(), paintedPixel(new ImageRenderingCanvas(cache, null), Color.RED));
		assertEquals(Color.BLUE.getRGB(), paintedPixel(new ImageRenderingCanvas(cache, null), Color.BLUE));
	}

	/** Shows a 4 by 4 page of one colour on the canvas and paints it until its tile is drawn. */
	private static int paintedPixel(ImageRenderingCanvas canvas, Color colour) throws Exception
	{
		BufferedImage page = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 4, 4);
		g.dispose();
		SwingUtilities.invokeAndWait(() -> {
			canvas.setImage(PlanarImage.wrapRenderedImage(page));
			canvas.setBounds(0, 0, 4, 4);
		});
		BufferedImage shown = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 40 && shown.getRGB(1, 1) != colour.getRGB(); i++)
		{
			Graphics2D sg = shown.createGraphics();
			sg.setClip(0, 0, 4, 4);
			SwingUtilities.invokeAndWait(() -> canvas.paint(sg));
			sg.dispose();
			Thread.sleep(50);
		}
		return shown.getRGB(1, 1);
	}

	@Test
	void aScaledFontThemeScalesByAFloatFactor()
	{
		final FontUIResource twelve = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);
		AlloyFontTheme theme = new AlloyFontTheme()
		{
			public FontUIResource getControlTextFont() { return twelve; }
			public FontUIResource getSystemTextFont() { return twelve; }
			public FontUIResource getUserTextFont() { return twelve; }
			public FontUIResource getMenuTextFont() { return twelve; }
			public FontUIResource getWindowTitleFont() { return twelve; }
			public FontUIResource getSubTextFont() { return twelve; }
		};
		assertEquals(18f, new ScaledFontTheme(theme, 1.5f).getControlTextFont().getSize2D());
	}

	/** Registers on the loopback interface only. */
	@Test
	void registeringAZeroConfServiceTellsItsListener()
	{
		String before = System.setProperty("net.mdns.interface", "127.0.0.1");
		try
		{
			IZeroConf zeroConf = ZeroConfProvider.getZeroConfStrategy();
			String[] registered = new String[1];
			zeroConf.register("Sample", "_onyxtest._tcp", null, null, 1268, new Hashtable<String, String>(), (name, type, domain) -> registered[0] = name + " " + type + " " + domain);
			assertEquals("Sample _onyxtest._tcp. local.", registered[0]);
		}
		finally
		{
			if (before == null)
				System.clearProperty("net.mdns.interface");
			else
				System.setProperty("net.mdns.interface", before);
		}
	}

	/** The settings tree the sample saves its choice in, merged from another tree, saved and read back. */
	@Test
	void aMergedSettingsTreeReadsBackWhole(@TempDir Path dir) throws Exception
	{
		DataTree settings = new DataTree("settings");
		settings.addAttribute("version", "2");
		settings.createBranch("window").createBranch("size").addNode("width", "800");
		DataTree merged = new DataTree("settings");
		merged.addTree(settings);

		File saved = dir.resolve("settings.xml").toFile();
		merged.storeDataTree(new FileSystemDO(saved), new XMLDataTreeStrategy());
		DataTree loaded = new DataTree(new FileSystemDO(saved), new XMLDataTreeStrategy());
		assertEquals("2", loaded.getAttributeValue("version"));
		assertNull(loaded.findBranch("size"));
		assertEquals("800", loaded.findBranch("window").findBranch("size").getNodeValue("width"));
	}
}
