package onyx.preflight;

import static onyx.preflight.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.page.IPageTile;
import onyx.core.source.template.XMLFileTemplateProvider;
import onyx.core.template.IImageTemplate;
import onyx.core.template.ImageTemplate;
import onyx.framework.ui.OnyxApp;
import onyx.preflight.job.JobManager;
import onyx.preflight.job.PageManager;
import onyx.preflight.job.PreflightSystemTray;
import onyx.preflight.job.PrintCutStatus;

/**
 * One test per job of the preflight program, each begun behind the
 * licence check (PreflightFixture switches java-only mode on) and driven through the program's own
 * classes on one shared main window.
 */
class PreflightJobsTest
{
	@TempDir
	static Path home;

	static PreflightApp app;
	static File png;
	static File tif;

	@BeforeAll
	static void start() throws Exception {
		app = PreflightFixture.start(home);
		png = TestImages.png(home, "red.png");
		tif = TestImages.tif(home, "green.tif");
		// the confirmations of removing images are answered once in their own test
		OnyxApp.setProperty("display_remove_all_warning", "false");
		OnyxApp.setProperty("display_remove_warning", "false");
	}

	@BeforeEach
	void clearJob() throws Exception {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof javax.swing.JDialog && w.isShowing()) {
				onEdt(() -> w.dispose());
			}
		}
		PageManager pm = pm();
		pm.deleteAllSources();
		waitFor(() -> pm.getTileCount() == 0, "an empty job");
	}

	static PageManager pm() {
		return app.jobManager.getActivePageManager();
	}

	static PreflightFrame frame() {
		return (PreflightFrame) OnyxApp.getOwningFrame();
	}

	/** Adds the PNG and the TIFF the way the hot folder and the command line do. */
	static PageManager addTwoImages() throws Exception {
		PageManager pm = pm();
		pm.createNewSources(new File[] { png, tif }, false);
		waitFor(() -> pm.getTileCount() == 2, "two tiles");
		waitLayout(pm);
		return pm;
	}

	static AbstractButton toolbarButton(String field) throws Exception {
		Object toolbar = null;
		for (JComponent c : find(frame().getContentPane(), JComponent.class)) {
			if (c.getClass().getSimpleName().equals("ToolbarUI")) {
				toolbar = c;
			}
		}
		assertNotNull(toolbar, "tool bar");
		java.lang.reflect.Field f = toolbar.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (AbstractButton) f.get(toolbar);
	}

	static void waitIdle(PageManager pm, File folder) throws Exception {
		waitFor(() -> {
			PrintCutStatus.State st = pm.getPrintCutStatus().state;
			if (st.name().endsWith("ERROR")) {
				fail("print/cut ended with " + pm.getPrintCutStatus());
			}
			return st == PrintCutStatus.State.IDLE && folder.list() != null && folder.list().length > 0;
		}, "the printed page");
	}

	/** Waits for the layout to settle: every tile on page 0, their places unchanged for half a second. */
	static void waitLayout(PageManager pm) throws Exception {
		List<String> seen = new ArrayList<String>();
		waitFor(() -> {
			StringBuilder now = new StringBuilder();
			for (IPageTile t : pm.getAllPageTiles(0)) {
				now.append(new Rectangle(t.getPlacement().getLocation(), t.getSize()));
			}
			if (!seen.isEmpty() && !seen.get(0).equals(now.toString())) {
				seen.clear();
			}
			seen.add(now.toString());
			return pm.getJobList().getMaxPage() == 0 && seen.size() > 10;
		}, "a settled layout");
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return "";
		}
	}

	static boolean near(int rgb, Color c) {
		Color p = new Color(rgb);
		return Math.abs(p.getRed() - c.getRed()) < 40 && Math.abs(p.getGreen() - c.getGreen()) < 40 && Math.abs(p.getBlue() - c.getBlue()) < 40;
	}

	/**
	 * The printed page is white paper at the mode's resolution: the tiles of page 0 sit where their
	 * share of the print frame puts them in the TIFF, the paper around them is white, no image
	 * stands on black and every cutter mark holds black.
	 */
	static void assertWhitePage(PageManager pm, File page) throws Exception {
		BufferedImage img = ImageIO.read(page);
		Rectangle frame = pm.getPrintBoundingBox(0);
		// the page is written at the mode's resolution (100 dpi), not the rip's
		Dimension size = pm.getPrinterSettings().getMode().getResolution().mm2Pixels(frame.getSize());
		assertEquals(size.width, img.getWidth(), 1, page.getName());
		assertEquals(size.height, img.getHeight(), 1, page.getName());
		double sx = img.getWidth() / (double) frame.width, sy = img.getHeight() / (double) frame.height;
		java.awt.geom.Area tiles = new java.awt.geom.Area();
		for (IPageTile t : pm.getAllPageTiles(0)) {
			Rectangle r = new Rectangle((int) ((t.getPlacement().getX() - pm.getPageSize().getLeftInkBoundary()) * sx), (int) ((t.getPlacement().getY() - pm.getPageSize().getTopInkBoundary()) * sy), (int) (t.getSize().width * sx), (int) (t.getSize().height * sy));
			Rectangle in = r.intersection(new Rectangle(img.getWidth(), img.getHeight()));
			int black = 0;
			for (int y = in.y; y < in.y + in.height; y++) {
				for (int x = in.x; x < in.x + in.width; x++) {
					black += near(img.getRGB(x, y), Color.BLACK) ? 1 : 0;
				}
			}
			if (t instanceof onyx.core.source.ISourceTile) {
				assertTrue(black < in.width * in.height / 4, "an image on black paper " + t + " at " + r);
			} else {
				assertTrue(black > 0, "the cutter mark " + t + " at " + r);
			}
			// a mark may spill a little past its tile (HP Latex: 3.4 mm images on 3 mm tiles)
			r.grow((int) (50 * sx) + 2, (int) (50 * sy) + 2);
			tiles.add(new java.awt.geom.Area(r));
		}
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				assertTrue(tiles.contains(x, y) || near(img.getRGB(x, y), Color.WHITE), "white paper at " + x + "," + y + " of " + page.getName());
			}
		}
	}

	// Main window with tool bar, tools, preview, presets and the output bar
	@Test
	void mainWindow() throws Exception {
		PreflightFrame f = frame();
		assertTrue(f.isShowing());
		assertTrue(toolbarButton("addSourceButton").isShowing());
		List<JTabbedPane> tabs = find(f.getContentPane(), JTabbedPane.class);
		assertFalse(tabs.isEmpty(), "tool tabs");
		// the output bar lists the printer of the repository
		boolean printerShown = false;
		for (JComboBox<?> box : find(f.getContentPane(), JComboBox.class)) {
			for (int i = 0; i < box.getItemCount(); i++) {
				printerShown |= String.valueOf(box.getItemAt(i)).equals("Proof Printer");
			}
		}
		assertTrue(printerShown, "printer in the output bar");
	}

	// System tray menu: the same items as the tool bar, plus Exit
	@Test
	void trayMenu() throws Exception {
		addTwoImages();
		PreflightSystemTray tray = new PreflightSystemTray(app, app.jobManager);
		JPopupMenu menu = onEdt(() -> tray.getAppMenu());
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		for (java.awt.Component c : menu.getComponents()) {
			if (c instanceof JMenuItem) {
				items.add((JMenuItem) c);
			}
		}
		assertTrue(items.size() >= 9, "tray items: " + items.size());
		// item 5 is "clear all"
		onEdt(() -> items.get(5).doClick());
		waitFor(() -> pm().getTileCount() == 0, "the job cleared from the tray");
	}

	// Help: without a theme naming a help page, the help button opens nothing
	@Test
	void help() throws Exception {
		int windows = java.awt.Window.getWindows().length;
		onEdt(() -> {
			try {
				toolbarButton("helpButton").doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(windows, java.awt.Window.getWindows().length);
	}

	// Open and save a job
	@Test
	void saveAndOpenJob() throws Exception {
		addTwoImages();
		File job = new File(home.toFile(), "two images.xml");
		onEdt(() -> {
			javax.swing.SwingUtilities.invokeLater(() -> app.jobManager.saveDocument());
		});
		choose(job);
		waitFor(() -> read(job).trim().endsWith("</PageManager>"), "the saved job");
		String xml = read(job);
		assertTrue(xml.contains(png.getName()) && xml.contains(tif.getName()), xml.substring(0, Math.min(400, xml.length())));

		pm().deleteAllSources();
		waitFor(() -> pm().getTileCount() == 0, "an empty job");
		javax.swing.SwingUtilities.invokeLater(() -> app.jobManager.openDocument());
		choose(job);
		waitFor(() -> pm().getTileCount() == 2, "the two images of the opened job");

		// a file that holds no job opens as a new empty job named after the file
		File notAJob = new File(home.toFile(), "broken.xml");
		Files.write(notAJob.toPath(), "not a job".getBytes(StandardCharsets.UTF_8));
		PageManager before = pm();
		javax.swing.SwingUtilities.invokeLater(() -> app.jobManager.openDocument());
		choose(notAJob);
		waitFor(() -> pm() != before, "the new job");
		assertEquals("broken", pm().getName());
		assertEquals(0, pm().getTileCount());
	}

	// Add images through the tool bar's file chooser (PNG and TIFF), and a file that is no image
	@Test
	void addImages() throws Exception {
		OnyxApp.setProperty("show_maximum_image_dialog", "false");
		onEdt(() -> {
			try {
				toolbarButton("addSourceButton").doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		choose(png, tif);
		waitFor(() -> pm().getTileCount() == 2, "two tiles");
		// a file that is no image fails to rip: its source is marked failed and left out of printing
		addNotAnImage();
	}

	static void addNotAnImage() throws Exception {
		File notAnImage = new File(home.toFile(), "notes.png");
		Files.write(notAnImage.toPath(), "no image here".getBytes(StandardCharsets.UTF_8));
		pm().createNewSources(new File[] { notAnImage }, false);
		waitFor(() -> {
			for (onyx.core.source.ISource s : pm().getJobList().getSources()) {
				if (s.getInputFile().getName().equals("notes.png")) {
					return s.getSourceState() == onyx.core.source.SourceState.INTERPRETING_FAILED;
				}
			}
			return false;
		}, "the failed source");
	}

	// Delete the selected image, z-order
	@Test
	void deleteAndArrange() throws Exception {
		PageManager pm = addTwoImages();
		List<IPageTile> tiles = new ArrayList<IPageTile>(pm.getAllPageTiles());
		onyx.core.source.ISourceTile first = (onyx.core.source.ISourceTile) tiles.get(0);
		onyx.core.source.ISourceTile second = (onyx.core.source.ISourceTile) tiles.get(1);
		pm.moveSourceToBack(second);
		assertTrue(pm.getSourceZOrder(second) < pm.getSourceZOrder(first), "sent to the back");
		pm.moveSourceToFront(second);
		assertTrue(pm.getSourceZOrder(second) > pm.getSourceZOrder(first), "brought to the front");
		pm.selectTile(tiles.get(0));
		waitFor(() -> pm.getActiveTiles().size() == 1, "one selected tile");
		pm.deleteActiveSources();
		waitFor(() -> pm.getTileCount() == 1, "one tile left");
		assertFalse(pm.getAllPageTiles().contains(tiles.get(0)));
	}

	// Preview and zoom
	@Test
	void previewAndZoom() throws Exception {
		PageManager pm = addTwoImages();
		double zoom = pm.getZoom();
		pm.setZoom(Math.min(zoom * 2, pm.getMaximumZoom()));
		assertEquals(Math.min(zoom * 2, pm.getMaximumZoom()), pm.getZoom(), 1e-6);
		pm.setPreviewMode(onyx.core.page.PreviewMode.WIREFRAME_PREVIEW);
		assertEquals(onyx.core.page.PreviewMode.WIREFRAME_PREVIEW, pm.getPreviewMode());
		pm.setPreviewMode(onyx.core.page.PreviewMode.CUT_IMAGE_PREVIEW);
		pm.setZoom(zoom);
	}

	// Grid: snapping to minor lines that do not divide a major spacing in whole units still meets the major lines
	@Test
	void minorGridSnapMeetsMajorLines() throws Exception {
		onyx.core.placement.Grid grid = new onyx.core.placement.Grid();
		try {
			// one inch with three subdivisions, a point on the tenth major line
			grid.setGridSpacing(2540, 3);
			assertEquals(new java.awt.Point(25400, 25400), grid.snapToGrid(new java.awt.Point(25400, 25400)));
		} finally {
			onyx.core.placement.Grid.reloadOptions();
		}
	}

	// Best fit nesting with rotation: the rotation pass of each sort/policy combination may turn every tile again
	@Test
	void bestFitRotationFindsTheLowestNesting() {
		class Tile implements onyx.core.placement.bestfit.IBestFitPlaceable {
			int w, h, bw, bh;
			java.awt.Point loc = new java.awt.Point(), bloc;
			boolean rotatable = true;
			Tile(int w, int h) { this.w = w; this.h = h; }
			public int width() { return w; }
			public int height() { return h; }
			public int area() { return w * h; }
			public int rotatedWidth() { return h; }
			public boolean isRotatable() { return rotatable; }
			public void dontAllowRotate() { rotatable = false; }
			public boolean tryRotate(int maxWidth) { if (!rotatable || h > maxWidth) return false; int t = w; w = h; h = t; return true; }
			public Dimension dimensions() { return new Dimension(w, h); }
			public int getPlacementHeight() { return loc.y + h; }
			public java.awt.Point getLocation() { return loc; }
			public void setLocation(java.awt.Point location) { loc = location; }
			public void setBestPlacement() { bw = w; bh = h; bloc = loc; }
			public void useBestPlacement() { w = bw; h = bh; loc = bloc; }
		}
		// 7 x 3 beside 3 x 4 fills a board 10 wide to a height of 4
		onyx.core.placement.bestfit.BestFit bestFit = new onyx.core.placement.bestfit.BestFit(new Dimension(10, 1000), true);
		bestFit.load(new ArrayList<onyx.core.placement.bestfit.IBestFitPlaceable>(List.of(new Tile(3, 7), new Tile(4, 3))));
		assertEquals(4, onyx.core.placement.bestfit.BestFit.getHeight(bestFit.start()));
	}

	// The preview of overlapping images makes the white of an RGB image transparent, and only the white
	@Test
	void previewMakesWhiteTransparent() throws Exception {
		BufferedImage b = new BufferedImage(3, 1, BufferedImage.TYPE_3BYTE_BGR);
		b.setRGB(0, 0, 0xffffff);
		b.setRGB(1, 0, 0xff0000);
		b.setRGB(2, 0, 0x00ffff);
		java.awt.image.Raster shown = onyx.framework.utils.JAICreator.addTransparency(javax.media.jai.PlanarImage.wrapRenderedImage(b), null).getData();
		assertEquals(0, shown.getSample(0, 0, 3), "white");
		assertEquals(255, shown.getSample(1, 0, 3), "red");
		assertEquals(255, shown.getSample(2, 0, 3), "cyan");
	}

	// Exit: closing the main window commits the settings, removes the lock and ends the program with 0
	@Test
	void exitClosesProgram() throws Exception {
		File bin = installCopy("exit");
		File dir = bin.getParentFile();
		Process p = launch(bin, PreflightExitProbe.class, dir.getAbsolutePath());
		assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), "the program ended");
		assertEquals(0, p.exitValue(), read(new File(bin, "PreflightExitProbe.log")));
		assertFalse(new File(bin, ".lock").exists(), "lock removed");
		assertTrue(read(new File(dir, "Settings/PreflightAppData/app.properties")).contains("exit_probe"), "settings committed");
	}

	// The command line: image files given to the first start are imported into its job
	@Test
	void startImportsFiles() throws Exception {
		File bin = installCopy("start");
		Process p = launch(bin, Start.class, png.getAbsolutePath(), tif.getAbsolutePath());
		try {
			awaitTiles(bin, "2");
		} finally {
			p.destroyForcibly().waitFor();
		}
	}

	// A second start hands its file to the running program through the hot folder and exits with 0
	@Test
	void secondStartHandsFileOver() throws Exception {
		File bin = installCopy("second");
		Process first = launch(bin, Start.class);
		try {
			awaitTiles(bin, "0");
			Process second = launch(bin, Start.class, png.getAbsolutePath());
			assertTrue(second.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), "the second start ended");
			assertEquals(0, second.exitValue(), read(new File(bin, "Start.log")));
			awaitTiles(bin, "1");
		} finally {
			first.destroyForcibly().waitFor();
		}
	}

	/** A copy of the shipped working folder; returns its bin folder, where the program starts. */
	static File installCopy(String name) throws Exception {
		File dir = new File(home.toFile(), name);
		PreflightFixture.copyInstall(dir);
		File bin = new File(dir, "bin");
		bin.mkdirs();
		new File(bin, "disablereporting.dat").createNewFile();
		return bin;
	}

	/** Runs a class of this package in its own JVM in the folder given, started as the README starts the program. */
	static Process launch(File bin, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.desktop/java.awt=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).directory(bin).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(bin, main.getSimpleName() + ".log"))).start();
	}

	/** Waits up to two minutes for the program started by Start to count the tiles given in its job. */
	static void awaitTiles(File bin, String count) throws Exception {
		File tiles = new File(bin, "tiles");
		for (int i = 0; i < 240 && !read(tiles).equals(count); i++) {
			Thread.sleep(500);
		}
		assertEquals(count, read(tiles), read(new File(bin, "Start.log")));
	}

	/** Run by the start tests in its own JVM: the program's main behind the licence check, then the tile count of its job into the file "tiles". */
	public static final class Start {
		public static void main(String[] args) throws Exception {
			OnyxApp.setRunJavaOnly(true);
			PreflightApp.main(args);
			while (true) {
				Files.write(new File("tiles").toPath(), String.valueOf(PreflightApp.appInstance.jobManager.getActivePageManager().getTileCount()).getBytes(StandardCharsets.UTF_8));
				Thread.sleep(500);
			}
		}
	}

	// RIP progress: the job progress dialog shows the rip status of the job
	@Test
	void ripProgress() throws Exception {
		addTwoImages();
		java.lang.reflect.Field f = PageManager.class.getDeclaredField("UI_RIPSTATUS");
		f.setAccessible(true);
		onyx.framework.ui.UIProperty prop = (onyx.framework.ui.UIProperty) f.get(null);
		javax.swing.SwingUtilities.invokeLater(() -> new onyx.preflight.job.JobProgressDialog(frame(),
				pm().createProxy(prop, onyx.framework.ui.UIType.UI_NORMAL)).showDialog(true));
		onyx.preflight.job.JobProgressDialog d = waitForWindow(onyx.preflight.job.JobProgressDialog.class);
		assertFalse(find(d, JComponent.class).isEmpty());
		onEdt(() -> d.dispose());
	}

	// A preview rip that ends while it is still being submitted is not lost: its completion finds its tracker
	@Test
	void previewRipEndingBeforeItsTrackerIsStored() throws Exception {
		PageManager pm = addTwoImages();
		onyx.core.process.IRipable ripable = pm.getJobList().getSources().iterator().next().getAllRipables().iterator().next();
		onyx.preflight.job.PreviewRipManager manager = new onyx.preflight.job.PreviewRipManager(pm);
		java.lang.reflect.Constructor<?> listener = Class.forName("onyx.preflight.job.PreviewRipListener").getDeclaredConstructors()[0];
		java.lang.reflect.Constructor<?> tracker = Class.forName("onyx.preflight.job.PreviewRipTracker").getDeclaredConstructors()[0];
		java.lang.reflect.Field map = manager.getClass().getDeclaredField("ripTrackerMap");
		listener.setAccessible(true);
		tracker.setAccessible(true);
		map.setAccessible(true);
		@SuppressWarnings("unchecked")
		java.util.Map<Object, Object> trackers = (java.util.Map<Object, Object>) map.get(manager);
		// what startPreviewRip does: the rip ends before its tracker is put in the map
		synchronized (manager) {
			((onyx.core.process.RipStatus.Listener) listener.newInstance(manager, ripable, pm.getPrinterSettings())).ripComplete();
			Thread.sleep(500);
			trackers.put(ripable, tracker.newInstance(manager,
					java.util.concurrent.CompletableFuture.failedFuture(new Exception("no images")), ripable, new int[] { 0 }, onyx.core.process.RipRequest.Type.PREVIEW));
		}
		waitFor(() -> trackers.isEmpty(), "the completion to take its tracker");
	}

	// Image Tools tab: the size/crop tool sets the copies of the selected image
	@Test
	void imageToolsCopies() throws Exception {
		PageManager pm = addTwoImages();
		onyx.core.source.sizecrop.SizeCropTool tool = null;
		for (onyx.core.util.ITool t : pm.getSourceTools()) {
			if (t instanceof onyx.core.source.sizecrop.SizeCropTool) {
				tool = (onyx.core.source.sizecrop.SizeCropTool) t;
			}
		}
		assertNotNull(tool, "size/crop tool");
		IPageTile first = pm.getAllPageTiles().iterator().next();
		pm.selectTile(first);
		waitFor(() -> pm.getActiveTiles().size() == 1, "the selected image");
		java.lang.reflect.Field f = tool.getClass().getDeclaredField("copiesSpinner");
		f.setAccessible(true);
		onyx.framework.controls.spinners.IntegerEdit copies = (onyx.framework.controls.spinners.IntegerEdit) f.get(tool);
		java.lang.reflect.Field pages = tool.getClass().getDeclaredField("activeSourcePages");
		pages.setAccessible(true);
		onyx.core.source.sizecrop.SizeCropTool sizeCrop = tool;
		waitFor(() -> {
			try {
				java.util.Collection<?> active = (java.util.Collection<?>) pages.get(sizeCrop);
				return copies.isEnabled() && active != null && active.size() == 1;
			} catch (IllegalAccessException e) {
				return false;
			}
		}, "the tool showing the selected image");
		// The tool ignores a change made while it refreshes itself from the selection, so the count
		// is given again every two seconds until the copies are laid out.
		long[] lastSet = { 0 };
		waitFor(() -> {
			if (pm.getTileCount() == 4) return true;
			if (System.currentTimeMillis() - lastSet[0] > 2000) {
				lastSet[0] = System.currentTimeMillis();
				SwingUtilities.invokeLater(() -> { copies.setIntValue(1); copies.setIntValue(3); });
			}
			return false;
		}, "three copies of one image and the other image");
	}

	// Page Tools tab: spacing between tiles moves the second tile
	@Test
	void pageToolsSpacing() throws Exception {
		PageManager pm = addTwoImages();
		onyx.preflight.nest.LayoutSettings settings = new onyx.preflight.nest.LayoutSettings(pm.getLayoutSettings());
		int right = maxX(pm);
		settings.setTileSpacingX(pm.getLayoutSettings().getTileSpacingX() + 1000);
		pm.setLayoutSettings(settings);
		waitFor(() -> maxX(pm) == right + 1000, "the second tile 10 mm further right");
		assertTrue(pm.getNestTools().size() >= 3, "page tools");
	}

	static int maxX(PageManager pm) {
		int x = 0;
		for (IPageTile t : pm.getAllPageTiles()) {
			x = Math.max(x, t.getPlacement().getX());
		}
		return x;
	}

	// Images tab: the job list shows the images and selects a tile
	@Test
	void imagesList() throws Exception {
		PageManager pm = addTwoImages();
		JComponent list = pm.getJobList().createProxy(onyx.preflight.job.JobList.UI_JOBLIST, onyx.framework.ui.UIType.UI_NORMAL);
		javax.swing.JList<?> jl = find(list, javax.swing.JList.class).get(0);
		waitFor(() -> jl.getModel().getSize() == 2, "two images in the list");
		pm.deselectAllTiles();
		onEdt(() -> jl.setSelectedIndex(1));
		waitFor(() -> pm.getActiveTiles().size() == 1, "the tile of the chosen image selected");
	}

	// Presets: a preset saved to presets.xml and applied to an image
	@Test
	void presets() throws Exception {
		PageManager pm = addTwoImages();
		onyx.preflight.job.presets.PresetManager presets = onyx.preflight.job.presets.PresetManager.getInstance();
		onyx.preflight.job.presets.PresetOptions options = new onyx.preflight.job.presets.PresetOptions();
		options.setCopies(2);
		onyx.preflight.job.presets.Preset preset = new onyx.preflight.job.presets.Preset("Two copies", "two of each", options);
		presets.addPreset(preset, presets.getRootContainer());
		presets.savePresets();
		File xml = new File(OnyxApp.getProperty("app_home_dir"), "presets/presets.xml");
		assertTrue(read(xml).contains("Two copies"));
		List<onyx.core.source.ISourcePage> pages = new ArrayList<onyx.core.source.ISourcePage>();
		for (onyx.core.source.ISource source : pm.getJobList().getSources()) {
			pages.addAll(source.getSourcePageList());
		}
		options.applyToSourcePages(pages);
		waitFor(() -> pm.getTileCount() == 4, "two copies of each image");
		presets.removePreset(preset, presets.getRootContainer(), false);
	}

	// A presets.xml cut off in the middle is logged and leaves the presets as they were
	@Test
	void cutOffPresetsFileLoads() throws Exception {
		onyx.preflight.job.presets.PresetManager presets = onyx.preflight.job.presets.PresetManager.getInstance();
		presets.savePresets();
		File xml = new File(OnyxApp.getProperty("app_home_dir"), "presets/presets.xml");
		String whole = read(xml);
		Files.write(xml.toPath(), whole.substring(0, whole.length() / 2).getBytes(StandardCharsets.UTF_8));
		try {
			presets.loadPresets();
			assertNotNull(presets.getRootContainer());
		} finally {
			Files.write(xml.toPath(), whole.getBytes(StandardCharsets.UTF_8));
		}
	}

	// Editing a custom sheet page size keeps it a sheet
	@Test
	void customSheetPageSizeKeepsType() throws Exception {
		onyx.printer.PageSize sheet = new onyx.printer.PageSize("Custom Sheet", 30000, 40000, 40000,
				onyx.printer.PageType.SHEET, onyx.printer.PageSize.PageAccess.CUSTOM, 0, 0, 0, 0, 0);
		assertEquals(onyx.printer.PageType.SHEET, onEdt(() -> new onyx.preflight.job.CustomPageSizeDialog(frame().getRootPane(), sheet).getPageSize().getType()));
	}

	// Choosing media, mode and page size in the output bar (the cutter: printAndCut)
	@Test
	void choosePageSize() throws Exception {
		JComponent panel = null;
		for (JComponent c : find(frame().getContentPane(), JComponent.class)) {
			if (c.getClass().getSimpleName().equals("NestConfigurationPanel")) {
				panel = c;
			}
		}
		assertNotNull(panel);
		java.lang.reflect.Field f = panel.getClass().getDeclaredField("pageSizeCombo");
		f.setAccessible(true);
		JComboBox<?> sizes = (JComboBox<?>) f.get(panel);
		java.lang.reflect.Field m = panel.getClass().getDeclaredField("modeCombo");
		m.setAccessible(true);
		assertEquals("Standard", String.valueOf(((JComboBox<?>) m.get(panel)).getSelectedItem()));
		int roll = -1;
		for (int i = 0; i < sizes.getItemCount(); i++) {
			if (String.valueOf(sizes.getItemAt(i)).contains("Roll")) {
				roll = i;
			}
		}
		assertTrue(roll >= 0, "the roll page size of the repository");
		int index = roll;
		onEdt(() -> sizes.setSelectedIndex(index));
		waitFor(() -> pm().getPageSizeName().contains("Roll"), "the roll page size chosen");
		int a4 = roll == 0 ? 1 : 0;
		onEdt(() -> sizes.setSelectedIndex(a4));
		waitFor(() -> pm().getPageSizeName().equals("A4"), "A4 chosen again");
		// the other media of the paper group, then back
		java.lang.reflect.Field md = panel.getClass().getDeclaredField("mediaCombo");
		md.setAccessible(true);
		JComboBox<?> media = (JComboBox<?>) md.get(panel);
		assertEquals(2, media.getItemCount());
		int other = String.valueOf(media.getItemAt(0)).equals("Photo Paper") ? 0 : 1;
		onEdt(() -> media.setSelectedIndex(other));
		waitFor(() -> pm().getPrinterSettings().getMediaName().equals("Photo Paper"), "Photo Paper chosen");
		assertEquals("Standard", pm().getModeName());
		onEdt(() -> media.setSelectedIndex(1 - other));
		waitFor(() -> pm().getPrinterSettings().getMediaName().equals("Plain Paper"), "Plain Paper chosen again");
	}

	// Print & Cut with a cutter added in the Cutters preferences: the page image and the cut job
	@Test
	void printAndCut() throws Exception {
		onyx.cutter.ICutter cutter = cutter();
		File out = new File(home.toFile(), "PrintCut");
		out.mkdirs();
		OnyxApp.setProperty("print_method_path", out.getAbsolutePath());
		PageManager pm = addTwoImages();
		pm.setDeviceConstraints(cutter);
		assertTrue(pm.hasCutter());
		for (onyx.core.source.ISource source : pm.getJobList().getSources()) {
			source.setCutImageBorder(true);
			source.setSourceMarks(java.util.Collections.singletonList(new onyx.core.marks.CropSourceMarkFactory()), null);
		}
		waitLayout(pm);
		pm.setPrintName("proof sheet");
		pm.startPrintCut(true, true);
		String message = closeDialog();
		assertNotNull(message);
		waitIdle(pm, out);
		assertWhitePage(pm, new File(out, "proof sheet.tif"));
		File cutDir = new File(home.toFile(), "cutter/" + cutter.getCutterType().getPShopID());
		File[] cuts = cutDir.listFiles();
		assertNotNull(cuts, "cut folder");
		assertEquals(1, cuts.length);
		String xml = read(cuts[0]);
		assertTrue(xml.contains("proof sheet"), xml);
		pm.setDeviceConstraints((onyx.cutter.ICutter) null);
	}

	static onyx.cutter.ICutter cutter() throws Exception {
		for (onyx.cutter.ICutter c : onyx.cutter.CutProvider.getInstance().getAllCutters()) {
			return c;
		}
		addCutterInPreferences();
		return onyx.cutter.CutProvider.getInstance().getAllCutters().iterator().next();
	}

	// Cutters tab: add a cutter with the add-cutter dialog of the cutter management
	static void addCutterInPreferences() throws Exception {
		javax.swing.SwingUtilities.invokeLater(() -> onyx.cutter.CutProvider.getInstance().addCutter(frame()));
		javax.swing.JTextField name = waitForDialogWith(javax.swing.JTextField.class);
		java.awt.Window dialog = javax.swing.SwingUtilities.getWindowAncestor(name);
		JComboBox<?> types = find((java.awt.Container) dialog, JComboBox.class).get(0);
		assertTrue(types.getItemCount() > 0, "cutter types of the plug-in");
		// the last type in the list whose constraints build (a type whose registration mark images are
		// missing cannot build them)
		int usable = -1;
		for (int i = types.getItemCount() - 1; i >= 0 && usable < 0; i--) {
			Object entry = types.getItemAt(i);
			java.lang.reflect.Field field = entry.getClass().getField("cutterType");
			field.setAccessible(true);
			onyx.cutter.ICutterType type = (onyx.cutter.ICutterType) field.get(entry);
			try {
				type.createCutterConstraints("probe");
				usable = i;
			} catch (Throwable e) {
				// try the next type
			}
		}
		assertTrue(usable >= 0, "a cutter type");
		int index = usable;
		onEdt(() -> {
			name.setText("Test cutter");
			types.setSelectedIndex(index);
		});
		java.lang.reflect.Method accept = null;
		for (Class<?> c = dialog.getClass(); accept == null && c != null; c = c.getSuperclass()) {
			try {
				accept = c.getDeclaredMethod("accept");
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		java.lang.reflect.Method ok = accept;
		ok.setAccessible(true);
		onEdt(() -> {
			try {
				ok.invoke(dialog);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitFor(() -> onyx.cutter.CutProvider.getInstance().getAllCutters().size() > 0, "the new cutter");
	}

	// Recalibrate mode: a mode without linearisation data cannot be recalibrated, so the button is off
	@Test
	void recalibrateMode() throws Exception {
		assertFalse(onyx.preflight.job.RecalibrateModeDialog.canRecalibrate(pm().getPrinterSettings().getMode()));
		assertFalse(toolbarButton("recalibrateModeButton").isEnabled());
	}

	// 17-19. Preferences: the tabs of the preferences dialog; the appearance tab saves the units
	@Test
	void preferences() throws Exception {
		onEdt(() -> {
			try {
				toolbarButton("adminButton").doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		onyx.core.admin.AdminDialog d = waitForWindow(onyx.core.admin.AdminDialog.class);
		// appearance, quality, image options, cutters, shortcuts, about
		int tabs = 0;
		for (JComponent c : find(d, JComponent.class)) {
			if (c.getClass().getSimpleName().equals("MenuLabel")) {
				tabs++;
			}
		}
		assertEquals(6, tabs, "preference tabs");
		List<javax.swing.JRadioButton> radios = find(d, javax.swing.JRadioButton.class);
		assertTrue(radios.size() >= 2, "units");
		String metric = OnyxApp.getProperty("metric");
		onEdt(() -> {
			for (javax.swing.JRadioButton r : radios) {
				if (!r.isSelected()) {
					r.setSelected(true);
					break;
				}
			}
			d.accept();
		});
		waitFor(() -> !metric.equals(OnyxApp.getProperty("metric")), "the units saved");
		onEdt(() -> d.dispose());
		OnyxApp.setProperty("metric", metric);
	}

	// Cut alone: the cut job goes to the cut server folder, no page is printed
	@Test
	void cutOnly() throws Exception {
		onyx.cutter.ICutter cutter = cutter();
		File out = new File(home.toFile(), "CutOnly");
		out.mkdirs();
		OnyxApp.setProperty("print_method_path", out.getAbsolutePath());
		PageManager pm = addTwoImages();
		pm.setDeviceConstraints(cutter);
		for (onyx.core.source.ISource source : pm.getJobList().getSources()) {
			source.setCutImageBorder(true);
		}
		waitLayout(pm);
		pm.setPrintName("cut only");
		File cutDir = new File(home.toFile(), "cutter/" + cutter.getCutterType().getPShopID());
		int before = cutDir.list() == null ? 0 : cutDir.list().length;
		pm.startPrintCut(false, true);
		closeDialog();
		waitFor(() -> cutDir.list() != null && cutDir.list().length == before + 1, "the cut job");
		waitFor(() -> pm.getPrintCutStatus().state == PrintCutStatus.State.IDLE, "the end of the cut");
		assertEquals(0, out.list().length, "nothing printed");
		pm.setDeviceConstraints((onyx.cutter.ICutter) null);
	}

	// Cut path: a generation without dialogs whose paths are all too small to keep still tells its caller it has ended
	@Test
	void headlessCutPathWithoutShapesResponds() throws Exception {
		PageManager pm = pm();
		pm.createNewSources(new File[] { png }, false);
		waitFor(() -> pm.getTileCount() == 1, "one tile");
		onyx.core.source.ISourcePage page = pm.getJobList().getSources().iterator().next().getSourcePageList().get(0);
		waitFor(() -> page.hasPreviewImage(), "the preview image");
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		new onyx.core.source.cutting.CutPathGenerator(page).generateCutFile(false, Integer.MAX_VALUE, 15, () -> done.countDown());
		assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS), "the response");
	}

	// ---- rules the jobs rest on ----

	// Print with neither print nor cut asked for (or cut asked without a cutter) does nothing
	@Test
	void nothingToDoLeavesNoOutput() throws Exception {
		File out = new File(home.toFile(), "Nothing");
		out.mkdirs();
		OnyxApp.setProperty("print_method_path", out.getAbsolutePath());
		PageManager pm = addTwoImages();
		assertFalse(pm.hasCutter());
		pm.startPrintCut(false, true);
		assertEquals(PrintCutStatus.State.IDLE, pm.getPrintCutStatus().state);
		Thread.sleep(500);
		assertEquals(0, out.list().length);
	}

	// The image writer never overwrites a page: the same job printed twice gives a second file
	@Test
	void secondPrintKeepsFirstPage() throws Exception {
		File out = new File(home.toFile(), "Twice");
		out.mkdirs();
		OnyxApp.setProperty("print_method_path", out.getAbsolutePath());
		PageManager pm = addTwoImages();
		pm.setPrintName("twice");
		pm.startPrintCut(true, false);
		waitIdle(pm, out);
		pm.startPrintCut(true, false);
		waitFor(() -> out.list().length == 2 && pm.getPrintCutStatus().state == PrintCutStatus.State.IDLE, "the second page");
		assertTrue(new File(out, "twice.tif").isFile() && new File(out, "twice_1.tif").isFile());
		assertWhitePage(pm, new File(out, "twice_1.tif"));
	}

	// An image wider than the page is tiled automatically into pieces that fit the page
	@Test
	void wideImageIsTiledToPage() throws Exception {
		BufferedImage wide = new BufferedImage(3000, 300, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = wide.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 3000, 300);
		g.dispose();
		File f = new File(home.toFile(), "wide.png");
		ImageIO.write(wide, "png", f);
		PageManager pm = pm();
		pm.createNewSources(new File[] { f }, false);
		waitFor(() -> pm.getTileCount() >= 1, "the wide image");
		Thread.sleep(500);
		int pageWidth = pm.getPageSize().getPaperSize().width;
		for (IPageTile t : pm.getAllPageTiles()) {
			assertTrue(t.getSize().width <= pageWidth, "tile " + t.getSize().width + " on a page of " + pageWidth);
		}
		assertTrue(pm.getTileCount() >= 2, "tiles: " + pm.getTileCount());
	}

	// Removing the selected image asks first when the warning is on; closing the question keeps it
	@Test
	void removeWarningKeepsImagesUnlessConfirmed() throws Exception {
		PageManager pm = addTwoImages();
		pm.selectTile(pm.getAllPageTiles().iterator().next());
		waitFor(() -> pm.getActiveTiles().size() == 1, "a selected tile");
		OnyxApp.setProperty("display_remove_warning", "true");
		try {
			javax.swing.SwingUtilities.invokeLater(() -> pm.deleteActiveSources());
			closeDialog();
			Thread.sleep(300);
			assertEquals(2, pm.getTileCount());
		} finally {
			OnyxApp.setProperty("display_remove_warning", "false");
		}
	}

	// A rip that reports back for an image already removed from the job gives it no tile again
	@Test
	void removedImageGetsNoTileFromALateRip() throws Exception {
		PageManager pm = addTwoImages();
		onyx.core.source.ISource source = pm.getJobList().getSources().iterator().next();
		pm.deleteAllSources();
		pm.sourceChanged(source, true, false);
		assertEquals(0, pm.getTileCount());
	}

	// A job holding a file that is no image prints its good images; the failed one is left out
	@Test
	void printLeavesOutFailedSource() throws Exception {
		File out = new File(home.toFile(), "PrintFailed");
		out.mkdirs();
		OnyxApp.setProperty("print_method_path", out.getAbsolutePath());
		PageManager pm = addTwoImages();
		addNotAnImage();
		pm.startPrintCut(true, false);
		waitIdle(pm, out);
		BufferedImage img = ImageIO.read(out.listFiles()[0]);
		boolean red = false, green = false;
		for (int y = 0; y < img.getHeight(); y += 4) {
			for (int x = 0; x < img.getWidth(); x += 4) {
				red |= near(img.getRGB(x, y), Color.RED);
				green |= near(img.getRGB(x, y), Color.GREEN);
			}
		}
		assertTrue(red && green, "the red and the green image on the page");
		assertWhitePage(pm, out.listFiles()[0]);
	}

	// Print: the image-writer print method writes the ripped page into the print folder
	@Test
	void printWritesPageImage() throws Exception {
		File out = new File(home.toFile(), "Print");
		out.mkdirs();
		OnyxApp.setProperty("print_method_path", out.getAbsolutePath());
		PageManager pm = addTwoImages();
		List<IPageTile> tiles = new ArrayList<IPageTile>(pm.getAllPageTiles(0));
		pm.startPrintCut(true, false);
		waitIdle(pm, out);
		File[] pages = out.listFiles();
		assertEquals(1, pages.length);
		BufferedImage img = ImageIO.read(pages[0]);
		// the page holds the tiles: their placements (hundredths of a millimetre) scale to its pixels
		Rectangle all = null;
		for (IPageTile t : tiles) {
			Rectangle r = new Rectangle(t.getPlacement().getLocation(), t.getSize());
			all = all == null ? r : all.union(r);
		}
		double sx = img.getWidth() / (double) all.width;
		double sy = img.getHeight() / (double) all.height;
		Rectangle red = null, green = null;
		for (IPageTile t : tiles) {
			Rectangle r = new Rectangle((int) ((t.getPlacement().getX() - all.x) * sx), (int) ((t.getPlacement().getY() - all.y) * sy), (int) (t.getSize().width * sx), (int) (t.getSize().height * sy));
			if (t.getSize().width > t.getSize().height) {
				red = r;
			} else {
				green = r;
			}
		}
		assertNotNull(red);
		assertNotNull(green);
		assertTrue(near(img.getRGB(red.x + 2, red.y + 2), Color.RED), "red corner");
		assertTrue(near(img.getRGB(red.x + red.width / 2, red.y + red.height / 2), Color.BLUE), "blue middle");
		assertTrue(near(img.getRGB(green.x + green.width / 2, green.y + green.height / 2), Color.GREEN), "green tile");
		assertWhitePage(pm, pages[0]);
	}

	// Fit and crop on a page turned by 90 degrees: undo gives back the scale it had, axis for axis
	@Test
	void fitAndCropUndoOnTurnedPage() throws Exception {
		PageManager pm = addTwoImages();
		onyx.core.source.ISourcePage page = pm.getJobList().getSources().iterator().next().getSourcePageList().get(0);
		page.rotatePage90Degrees();
		page.setMagnification(2, 3);
		page.setFitNCrop(new onyx.framework.utils.DoubleRect(), 1, 1);
		onyx.framework.undomanager.UndoManager.getInstance().undoCommand(page);
		assertEquals(2.0, page.getMagnification().getX(), 1e-9);
		assertEquals(3.0, page.getMagnification().getY(), 1e-9);
	}

	// Adding images: a maximum image size in one dimension only (the other 0) leaves an image that fits at scale 1
	@Test
	void oneSidedSizeLimitKeepsScale() throws Exception {
		onyx.framework.utils.ImageDimension size = new onyx.framework.utils.ImageDimension(
				new onyx.framework.utils.Resolution(100, 100), new Dimension(400, 100));
		for (Dimension limit : new Dimension[] { new Dimension(0, 5080), new Dimension(20320, 0) }) {
			onyx.core.source.Source source = new onyx.core.source.Source(png, pm(), size, limit);
			assertEquals(1.0, source.getSourcePageList().get(0).getMagnification().getX(), "scale under " + limit);
		}
	}

	// Variable data: an image annotation asked for without a resolution, once its print image is loaded, is still made
	@Test
	void imageAnnotationWithoutResolution() throws Throwable {
		onyx.core.source.variabledata.ImageAnnotationRipable rip = new onyx.core.source.variabledata.ImageAnnotationRipable(png.getPath());
		rip.loadRipImages(new onyx.core.sourceimage.ISourceImage[] { new onyx.core.sourceimage.JAISourceImage(png) }, new int[] { 0 }, onyx.core.process.RipRequest.Type.PRINT);
		assertNotNull(new onyx.core.source.variabledata.ImageAnnotationProperties(new Rectangle(0, 0, 10, 10), null).getAnnotation(rip, null));
	}

	// Color correction: removing a correction (as a moved adjustment slider does) takes its effect away again
	@Test
	void removedColorCorrectionIsUndone() throws Exception {
		onyx.core.source.colormanagement.ColorCorrectionChain chain = new onyx.core.source.colormanagement.ColorCorrectionChain();
		float[] before = new float[5], after = new float[5];
		chain.correct(new float[] { 100, 100, 100 }, before);
		chain.add(1, onyx.core.source.colormanagement.ColorCorrectionChain.RED_CORRECTION, 20);
		chain.removeCommand(1, onyx.core.source.colormanagement.ColorCorrectionChain.RED_CORRECTION);
		chain.correct(new float[] { 100, 100, 100 }, after);
		assertArrayEquals(before, after);
	}

	// Template tool: closing the manager window with an unsaved edit and cancelling the save prompt keeps the window open
	@Test
	void templateManagerCloseCancelKeepsWindow() throws Exception {
		XMLFileTemplateProvider provider = new XMLFileTemplateProvider(Files.createDirectories(home.resolve("templates-close")).toFile());
		SwingUtilities.invokeLater(() -> new onyx.core.source.template.TemplateManagerDialog(null, provider).showDialog(true));
		onyx.core.source.template.TemplateManagerDialog dialog = waitForWindow(onyx.core.source.template.TemplateManagerDialog.class);
		onEdt(() -> find(dialog, javax.swing.JCheckBox.class).get(0).doClick());
		SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		onyx.core.source.template.TemplateUnsavedDialog prompt = waitForWindow(onyx.core.source.template.TemplateUnsavedDialog.class);
		Thread.sleep(300);
		onEdt(() -> prompt.help());
		waitFor(() -> !prompt.isShowing(), "the save prompt closed");
		Thread.sleep(300);
		assertTrue(onEdt(() -> dialog.isShowing()), "the template manager");
		onEdt(() -> dialog.dispose());
	}

	// Colour replacement: the table shows a picked source pixel in its own colour
	@Test
	void replacementTableShowsPickedPixelColour() throws Exception {
		float grey = 128 / 255f;
		Color shown = onEdt(() -> {
			onyx.core.source.colormanagement.ColorReplacementPanel panel = new onyx.core.source.colormanagement.ColorReplacementPanel(null);
			panel.setReplacements(java.util.Collections.singletonList(new onyx.core.source.colormanagement.ColorReplacement(new onyx.framework.color.spotcolor.ColorReplace(
					java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_sRGB), new float[] { grey, grey, grey }, null))));
			javax.swing.JTable table = find(panel, javax.swing.JTable.class).get(0);
			java.awt.Component cell = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
			return find((java.awt.Container) cell, javax.swing.JPanel.class).get(1).getBackground();
		});
		assertTrue(near(shown.getRGB(), new Color(128, 128, 128)), shown.toString());
	}

	// Colour replacement: the table uses the font size chosen in the preferences
	@Test
	void replacementTableUsesConfiguredFontSize() throws Exception {
		OnyxApp.setProperty("use_default_font_size", "false");
		OnyxApp.setProperty("font_size", "14");
		try {
			int size = onEdt(() -> find(new onyx.core.source.colormanagement.ColorReplacementPanel(null), javax.swing.JTable.class).get(0).getFont().getSize());
			assertEquals(14, size);
		} finally {
			OnyxApp.setProperty("use_default_font_size", "true");
		}
	}

	// Colour management: a profile browsed for the RGB vector slot is still chosen when its dialog opens again
	@Test
	void browsedProfileStaysChosen() throws Exception {
		File icc = Files.write(home.resolve("browsed.icc"), new byte[] { 0 }).toFile();
		onyx.core.source.colormanagement.CCXData ccx = new onyx.core.source.colormanagement.CCXData(onyx.core.source.colormanagement.CCXData.default_AllICCsOn);
		for (int pass = 0; pass < 2; pass++) {
			SwingUtilities.invokeLater(() -> new onyx.core.source.colormanagement.EditProfileDialog(null, ccx));
			onyx.core.source.colormanagement.EditProfileDialog d = waitForWindow(onyx.core.source.colormanagement.EditProfileDialog.class);
			JComboBox<?> rgbVector = find(d, JComboBox.class).get(3);
			if (pass == 0) {
				SwingUtilities.invokeLater(() -> rgbVector.setSelectedIndex(rgbVector.getItemCount() - 1));
				choose(icc);
			}
			waitFor(() -> String.valueOf(rgbVector.getSelectedItem()).equals("browsed.icc"), "the browsed profile chosen");
			onEdt(() -> find(d, onyx.framework.controls.ButtonPanel.class).get(0).getOkButton().doClick());
			waitFor(() -> !d.isShowing(), "the dialog accepted");
		}
		assertEquals(icc.getAbsolutePath(), ccx.getProfile(3).getPath());
	}

	// Colour management: hues edited in the profile dialog are given back when its window is closed instead of accepted
	@Test
	void closedProfileDialogRestoresHues() throws Exception {
		onyx.core.source.colormanagement.CCXData ccx = new onyx.core.source.colormanagement.CCXData(onyx.core.source.colormanagement.CCXData.default_AllICCsOn);
		boolean red = ccx.getProfile(0).getHues().red;
		SwingUtilities.invokeLater(() -> new onyx.core.source.colormanagement.EditProfileDialog(null, ccx));
		onyx.core.source.colormanagement.EditProfileDialog d = waitForWindow(onyx.core.source.colormanagement.EditProfileDialog.class);
		onEdt(() -> {
			// the hues dialog writes its result into the selected profile in place
			onyx.core.source.colormanagement.PureHues edited = ccx.getProfile(0).getHues().copy();
			edited.red = !red;
			ccx.getProfile(0).setHues(edited);
			d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
		});
		waitFor(() -> !d.isShowing(), "the dialog closed");
		assertEquals(red, ccx.getProfile(0).getHues().red);
	}

	// Template tool: copying a stored template leaves the source template and its file as they were
	@Test
	void copyTemplateKeepsSource() throws Exception {
		File dir = Files.createDirectories(home.resolve("templates")).toFile();
		XMLFileTemplateProvider provider = new XMLFileTemplateProvider(dir);
		String id = provider.saveTemplate(new ImageTemplate("card", new Dimension(50, 50)));
		IImageTemplate source = provider.loadTemplate(id);
		String copy = provider.copyTemplate(source);
		provider.saveTemplate(source);
		assertTrue(new File(dir, id + ".xml").isFile(), "source template file");
		assertTrue(new File(dir, copy + ".xml").isFile(), "copied template file");
	}
}
