package onyx.cutserver;

import static onyx.cutserver.CutServerFixture.all;
import static onyx.cutserver.CutServerFixture.onEdt;
import static onyx.cutserver.CutServerFixture.openModal;
import static onyx.cutserver.CutServerFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import onyx.comm.FilePort;
import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.core.admin.AdminDialog;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.svg.CutFileSVGUtils;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutProvider;
import onyx.cutter.ICutter;
import onyx.framework.messenger.Messenger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the cut server window, each once, on the program started by CutServerFixture: the
 * cut files (triangle.xml, square.svg) go to three cutter languages (HP-GL of the Roland CAMM-1 into
 * a file port, GPGL of the Graphtec and DMPL of the HP Latex cutter to TCP listeners on 127.0.0.1),
 * and the bytes that come out are read.
 */
class CutServerJobsTest
{
	static CutJob job;

	@BeforeAll
	static void start() throws Exception {
		job = CutServerFixture.start().getCutJob();
	}

	static File drop(String name, String device) throws Exception {
		return CutServerRulesTest.drop(name, device, null);
	}

	static CutterFileList list(ICutter cutter) {
		for (CutterFileList list : CutServerFixture.app.getCutterFileListManager().fileLists) {
			if (list.getCutter() == cutter) {
				return list;
			}
		}
		throw new AssertionError("no list for " + cutter.getDescription());
	}

	/** The job table of a cutter on the left of the window. */
	static CutterFileList$ListProxy rows(ICutter cutter) {
		return all(CutServerFixture.frame.mainPanel, CutterFileList$ListProxy.class).stream()
				.filter(p -> p.cutterFileList.cutter == cutter).findFirst().get();
	}

	static boolean shown(ICutter cutter, File file) {
		try {
			row(cutter, file);
			return true;
		} catch (AssertionError | IndexOutOfBoundsException e) {
			return false;
		}
	}

	/** The table row that shows a file. */
	static int row(ICutter cutter, File file) {
		CutterFileList$ListProxy rows = rows(cutter);
		for (int i = 0; i < rows.fileTable.getRowCount(); i++) {
			if (rows.cutterFileList.fileList.get(rows.fileTable.convertRowIndexToModel(i)).file.equals(file)) {
				return i;
			}
		}
		throw new AssertionError(file + " is not listed");
	}

	static boolean listed(ICutter cutter, File file) {
		return list(cutter).getActiveFiles().stream().anyMatch(info -> file.equals(info.file));
	}

	@Test
	void mainWindowShowsListsPreviewLayersAndToolbar() throws Exception {
		CutServerFrame frame = CutServerFixture.frame;
		assertTrue(frame.isShowing());
		// one job table per cutter on the left
		int cutters = CutProvider.getInstance().getCutterCount();
		assertEquals(cutters, CutServerFixture.app.getCutterFileListManager().fileLists.size());
		assertEquals(cutters, all((java.awt.Container) frame.leftSplitPane.getLeftComponent(), JTable.class).size());
		assertTrue(frame.rightSplitPane.getLeftComponent().isShowing());
		assertTrue(frame.rightSplitPane.getRightComponent().isShowing());
		assertTrue(all(frame.mainPanel, JButton.class).size() >= 8);
	}

	@Test
	void hotFolderListsAFileForItsCutterAndAClickOpensIt() throws Exception {
		File file = drop("listed.xml", "Graphtec Cutter");
		assertTrue(waitFor(() -> listed(CutServerFixture.graphtec, file)));
		assertFalse(listed(CutServerFixture.roland, file));
		assertTrue(waitFor(() -> shown(CutServerFixture.graphtec, file)));

		JTable table = rows(CutServerFixture.graphtec).fileTable;
		onEdt(() -> {
			int row = row(CutServerFixture.graphtec, file);
			Rectangle cell = table.getCellRect(row, 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(file.getName(), job.getCutDocuments().get(0).getFile().getName());
		assertEquals(1, job.getCutFile().getLayers().size());
		assertEquals(CutServerFixture.graphtec, job.getCutter());
	}

	@Test
	void autoCutSendsTheHotFolderFileAsHpglAndArchivesIt() throws Exception {
		File out = new File(CutServerFixture.home, "roland.plt");
		PortManager ports = CutServerFixture.roland.getPortManager();
		ports.setActivePortType(PortType.FILE);
		((FilePort) ports.getActivePort()).setPath(out.getAbsolutePath());
		File file = drop("autocut.xml", "Roland CAMM-1 Series");
		assertTrue(waitFor(() -> listed(CutServerFixture.roland, file)));
		ports.setAutoCutEnabled(true);
		try {
			assertTrue(waitFor(() -> new File(CutServerFixture.inputDir, "archive/autocut.xml").exists()),
					() -> ports.isAutoCutEnabled() ? "not cut yet" : "auto-cut was turned off by an error");
		} finally {
			ports.setAutoCutEnabled(false);
		}
		assertFalse(file.exists());
		// The triangle (10,10) (40,10) (25,35) mm moved to the cutter origin, axes swapped, in 1/40 mm.
		String hpgl = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(hpgl.startsWith("\u001bE\u001b%-12345X@PJL RESET\n@PJL ENTER LANGUAGE=CAMMGL3\nIN;"), hpgl);
		assertTrue(hpgl.contains("PU 200,200;PD 200,1400;PD 1200,800;PD 200,200;"), hpgl);
	}

	@Test
	void openingAnSvgFileConvertsItIntoTheInputFolder() throws Exception {
		File svg = CutServerFixture.copy("square.svg", CutServerFixture.home, "square.svg");
		JDialog dialog = openModal(() -> CutServerFixture.toolbar("file_open").doClick(), JDialog.class);
		JFileChooser chooser = all(dialog.getContentPane(), JFileChooser.class).get(0);
		onEdt(() -> {
			JComboBox<?> cutters = all(chooser, JComboBox.class).stream()
					.filter(c -> c.getItemCount() > 0 && c.getItemAt(0).getClass().getSimpleName().equals("CutterListEntry"))
					.findFirst().get();
			for (int i = 0; i < cutters.getItemCount(); i++) {
				if (cutters.getItemAt(i).toString().equals("Graphtec")) {
					cutters.setSelectedIndex(i);
				}
			}
			chooser.setSelectedFiles(new File[] { svg });
			chooser.approveSelection();
		});
		assertTrue(waitFor(() -> job.hasActiveJob() && job.getCutDocuments().get(0).getFile().getName().equals("square.xml")));
		File xml = new File(CutServerFixture.inputDir, "square.xml");
		assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("<cut-path"));
		ICutFile cutFile = job.getCutFile();
		assertEquals(1, cutFile.getLayers().size());
		assertEquals(CutServerFixture.graphtec, job.getCutter());
		// 20 mm square, 40 x 30 mm drawing, in hundredths of a millimetre
		assertEquals(new Rectangle(1000, 500, 2000, 2000), cutFile.calculateBoundingBox(true));
	}

	@Test
	void namesWithAnAmpersandAreWrittenOnceEscapedAndReadBack() throws Exception {
		File svg = CutServerFixture.copy("square.svg", CutServerFixture.home, "Tom & Jerry.svg");
		CutFile cutFile = CutFileSVGUtils.readSVG(svg.getAbsolutePath(), null);
		CutLayer layer = new CutLayer("Kiss & Cut");
		layer.addPath(cutFile.getLayers().iterator().next().getPaths().iterator().next());
		cutFile.addLayer(layer);
		File xml = new File(CutServerFixture.home, "Tom & Jerry.xml");
		assertTrue(CutFileXMLUtils.writeXML(cutFile, xml));
		CutFile read = CutFileXMLUtils.readXML(xml.getAbsolutePath(), null);
		assertTrue(read.getJobName().endsWith("Tom & Jerry"), read.getJobName());
		assertTrue(read.getLayers().stream().anyMatch(l -> l.getName().equals("Kiss & Cut")));
	}

	@Test
	void aQuadraticCurveIsWrittenAsTheSameSpline() throws Exception {
		// The cut paths the program builds hold no quadratic segment, so a path that gives one stands in.
		java.util.List<onyx.cutfile.IPathSegment> segments = Arrays.asList(
				new onyx.core.cutfile.MoveToSegment(new java.awt.Point(0, 0), new java.awt.Point(0, 0)),
				new onyx.core.cutfile.QuadToSegment(0, 0, 300, 600, 600, 0));
		onyx.cutfile.ICutPath path = (onyx.cutfile.ICutPath) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { onyx.cutfile.ICutPath.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getPathSegments" -> segments;
					case "createShape" -> new Rectangle(0, 0, 600, 300);
					case "isVisible" -> true;
					default -> null;
				});
		CutFile cutFile = new CutFile();
		CutLayer layer = new CutLayer("Curve");
		layer.addPath(path);
		cutFile.addLayer(layer);
		File xml = new File(CutServerFixture.home, "quad.xml");
		assertTrue(CutFileXMLUtils.writeXML(cutFile, xml));
		String written = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(written.contains("<spline x0=\"0\" y0=\"0\" x1=\"200\" y1=\"400\" x2=\"400\" y2=\"400\" x3=\"600\" y3=\"0\"/>"), written);
		onyx.comm.MemoryPort port = new onyx.comm.MemoryPort();
		assertTrue(onyx.cutters.languages.zcc.CutFileZCCUtils.writeZCC(cutFile, port, 1, 0, 1.0, 1.0));
		String zcc = new String(port.getWriteBufferBytes(), StandardCharsets.UTF_8);
		assertTrue(zcc.contains("<BezierTo X1=\"4\" Y1=\"2\" X2=\"4\" Y2=\"4\" X3=\"0\" Y3=\"6\"/>"), zcc);
		port = new onyx.comm.MemoryPort();
		assertTrue(onyx.cutters.languages.zcc.CutFileZCCUtils.writeProCutZCC(cutFile, port, true, 100));
		zcc = new String(port.getWriteBufferBytes(), StandardCharsets.UTF_8);
		assertTrue(zcc.contains("<BezierTo X1=\"4\" Y1=\"2\" X2=\"4\" Y2=\"4\" X3=\"0\" Y3=\"6\"/>"), zcc);
	}

	@Test
	void anSvgFileWithAnUpperCaseExtensionIsRead() throws Exception {
		File svg = CutServerFixture.copy("square.svg", CutServerFixture.home, "SQUARE.SVG");
		CutFile cutFile = CutFileSVGUtils.readSVG(svg.getAbsolutePath(), null);
		assertTrue(cutFile.getJobName().endsWith("SQUARE"), cutFile.getJobName());
		assertEquals(new Rectangle(1000, 500, 2000, 2000), cutFile.calculateBoundingBox(true));
	}

	@Test
	void anArcWithPackedFlagsIsReadAsDrawn() throws Exception {
		File svg = new File(CutServerFixture.home, "arc.svg");
		Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40mm\" height=\"30mm\" viewBox=\"0 0 40 30\">"
				+ "<path d=\"M10 15a10 10 0 0020 0z\"/></svg>").getBytes(StandardCharsets.UTF_8));
		// a half circle of 10 mm radius from (10, 15) to (30, 15), in hundredths of a millimetre
		Rectangle box = CutFileSVGUtils.readSVG(svg.getAbsolutePath(), null).calculateBoundingBox(true);
		assertEquals(2000, box.width);
		assertTrue(Math.abs(box.height - 1000) <= 10, box.toString());
	}

	@Test
	void scanOpensTheListedFileOfTheScannedName() throws Exception {
		File file = drop("4711.xml", "Graphtec Cutter");
		assertTrue(waitFor(() -> listed(CutServerFixture.graphtec, file)));
		ScanDialog dialog = openModal(() -> CutServerFixture.toolbar("scan").doClick(), ScanDialog.class);
		onEdt(() -> {
			all(dialog.getContentPane(), JTextField.class).get(0).setText("4711");
			dialog.accept();
		});
		assertTrue(waitFor(() -> job.hasActiveJob() && job.getCutDocuments().get(0).getFile().getName().equals("4711.xml")));
	}

	@Test
	void aRowArchivedFromItsPopupIsRestoredFromTheRecycleBin() throws Exception {
		File file = drop("recycled.xml", "Graphtec Cutter");
		assertTrue(waitFor(() -> listed(CutServerFixture.graphtec, file)));
		assertTrue(waitFor(() -> shown(CutServerFixture.graphtec, file)));
		// the row's popup: Archive
		CutterFileList$ListProxy rows = rows(CutServerFixture.graphtec);
		onEdt(() -> {
			int row = row(CutServerFixture.graphtec, file);
			rows.fileTable.setRowSelectionInterval(row, row);
			rows.archiveMenuItem.doClick();
		});
		File archived = new File(CutServerFixture.inputDir, "archive/recycled.xml");
		assertTrue(archived.exists());

		RecycleDialog dialog = openModal(() -> CutServerFixture.toolbar("recycle").doClick(), RecycleDialog.class);
		JTree tree = all(dialog.getContentPane(), JTree.class).get(0);
		onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				Object node = path.getLastPathComponent();
				if (node instanceof CutFileInfo && ((CutFileInfo) node).file.getName().equals("recycled.xml")) {
					tree.setSelectionPath(path);
				}
			}
			// restore, the first of the two buttons below the tree
			all(SwingUtilities.getAncestorOfClass(JScrollPane.class, tree).getParent(), JButton.class).stream()
					.filter(b -> Arrays.asList(b.getActionListeners()).contains(dialog)).findFirst().get().doClick();
			dialog.dispose();
		});
		assertTrue(waitFor(() -> file.exists() && !archived.exists()));
	}

	@Test
	void archivingAnotherRowKeepsTheJobsOpenDocument() throws Exception {
		File open = drop("kept-open.xml", "Graphtec Cutter");
		File file = drop("archived-other.xml", "Graphtec Cutter");
		assertTrue(waitFor(() -> shown(CutServerFixture.graphtec, open) && shown(CutServerFixture.graphtec, file)));
		CutterFileList$ListProxy rows = rows(CutServerFixture.graphtec);
		onEdt(() -> {
			job.setCutDocument(new CutDocument(open, CutServerFixture.graphtec));
			int row = row(CutServerFixture.graphtec, file);
			rows.fileTable.setRowSelectionInterval(row, row);
			rows.archiveMenuItem.doClick();
		});
		assertTrue(new File(CutServerFixture.inputDir, "archive/archived-other.xml").exists());
		assertEquals(open, job.getCutDocuments().get(0).getFile());
	}

	@Test
	void saveWritesTheJobOptionsAndDeleteRemovesTheFile() throws Exception {
		File file = drop("saved.xml", "Graphtec Cutter");
		onEdt(() -> {
			job.setCutDocument(new CutDocument(file, CutServerFixture.graphtec));
			job.setMirrorCut(true);
			CutServerFixture.toolbar("file_save").doClick();
		});
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("mirror=\"true\"") && xml.contains("settingssaved=\"true\""), xml);

		onEdt(() -> CutServerFixture.toolbar("delete").doClick());
		assertFalse(file.exists());
		assertFalse(job.hasActiveJob());
	}

	@Test
	void theShortcutModKOpensThePreferences() throws Exception {
		javax.swing.JComponent panel = CutServerFixture.frame.mainPanel;
		javax.swing.KeyStroke key = javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_K, onyx.framework.utils.SystemUtils.getShortcutKeyMask());
		Object name = null;
		for (int condition : new int[] { javax.swing.JComponent.WHEN_FOCUSED, javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
				javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW }) {
			if (name == null) {
				name = panel.getInputMap(condition).get(key);
			}
		}
		javax.swing.Action action = panel.getActionMap().get(name);
		AdminDialog dialog = openModal(() -> action.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "appSettings")), AdminDialog.class);
		onEdt(() -> dialog.dispose());
		assertTrue(dialog.isModal());
	}

	@Test
	void manageCuttersAddsACutter() throws Exception {
		int before = CutProvider.getInstance().getCutterCount();
		CutterManagerDialog manager = openModal(() -> CutServerFixture.toolbar("manage_cutters").doClick(), CutterManagerDialog.class);
		JButton add = CutServerFixture.buttons(manager.getContentPane()).get(0);
		JDialog adder = (JDialog) CutServerFixture.openWindow(() -> add.doClick(), w -> w.getClass().getSimpleName().equals("AddCutterDialog"));
		onEdt(() -> {
			all(adder.getContentPane(), JTextField.class).get(0).setText("Second Roland");
			CutServerFixture.buttons(adder.getContentPane()).get(0).doClick();
			manager.dispose();
		});
		assertTrue(waitFor(() -> CutProvider.getInstance().getCutterCount() == before + 1));
	}

	@Test
	void aCutFileConfiguredToATcpCutterArrivesAsGpgl() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			CutServerFixture.configureTcp(CutServerFixture.graphtec, server.getLocalPort());
			CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
				try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
					return in.readAllBytes();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			File file = CutServerFixture.copy("triangle.xml", CutServerFixture.home, "gpgl-triangle.xml");
			CutDocument doc = new CutDocument(file, CutServerFixture.graphtec);
			assertTrue(doc.load());
			assertTrue(doc.cut());
			String gpgl = new String(received.get(10, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
			// The triangle (10,10) (40,10) (25,35) mm, axes swapped, in 1/40 mm
			assertTrue(gpgl.contains("M400,400,D400,1600,D1400,1000,D400,400,"), gpgl);
		}
	}

	@Test
	void aCutThatCannotReachItsCutterIsNotCountedAsDone() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		CutServerFixture.configureTcp(CutServerFixture.graphtec, port);
		File file = CutServerFixture.copy("triangle.xml", CutServerFixture.home, "unreached-triangle.xml");
		CutDocument doc = new CutDocument(file, CutServerFixture.graphtec);
		assertTrue(doc.load());
		assertFalse(doc.cut());
	}

	@Test
	void layersToolAddsALayerAndMovesItUp() throws Exception {
		File file = drop("layers.xml", "Graphtec Cutter");
		onEdt(() -> job.setCutDocument(new CutDocument(file, CutServerFixture.graphtec)));
		CutLayersTool tool = all(CutServerFixture.frame.mainPanel, CutLayersTool.class).get(0);
		JButton newButton = button(tool, tool.getString("new_layer_tooltip"));
		LayerNameDialog dialog = openModal(() -> newButton.doClick(), LayerNameDialog.class);
		onEdt(() -> {
			all(dialog.getContentPane(), JTextField.class).get(0).setText("Kiss cut");
			dialog.accept();
		});
		assertTrue(waitFor(() -> job.getCutFile().getLayers().size() == 2));
		onEdt(() -> {
			// a click on the new layer's row selects it, then "move up"
			LayerUI row = all(tool, LayerUI.class).stream().filter(l -> l.layer.getName().equals("Kiss cut")).findFirst().get();
			row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			button(tool, tool.getString("move_layer_up")).doClick();
		});
		assertEquals("Kiss cut", job.getCutFile().getLayers().iterator().next().getName());
		assertTrue(job.getCutDocuments().get(0).isDirty());
		onEdt(() -> job.getCutDocuments().get(0).setDirtyFlag(false));
	}

	@Test
	void aDragOnThePreviewSelectsThePathAndDeleteRemovesIt() throws Exception {
		File file = drop("preview.xml", "Graphtec Cutter");
		onEdt(() -> job.setCutDocument(new CutDocument(file, CutServerFixture.graphtec)));
		CutJobPreviewUI preview = all(CutServerFixture.frame.mainPanel, CutJobPreviewUI.class).get(0);
		onEdt(() -> {
			preview.resetShapesOnScreen();
			preview.updateShapesOnScreen();
			int w = preview.getWidth(), h = preview.getHeight();
			long t = System.currentTimeMillis();
			preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_PRESSED, t, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
			preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, w - 1, h - 1, 1, false, MouseEvent.BUTTON1));
			preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_RELEASED, t, 0, w - 1, h - 1, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(1, preview.getSelectedShapes().size());
		onEdt(() -> preview.dispatchEvent(new java.awt.event.KeyEvent(preview, java.awt.event.KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
		assertEquals(0, job.getCutFile().getLayers().iterator().next().getPaths().size());
		assertTrue(job.getCutDocuments().get(0).isDirty());
		onEdt(() -> job.getCutDocuments().get(0).setDirtyFlag(false));
	}

	@Test
	void theSizingToolShowsTheJobSizeAndATypedWidthScalesTheCut() throws Exception {
		// a 60 x 40 mm job for the Roland, selected in its table
		File part = new File(CutServerFixture.home, "sized.xml.part"), file = new File(CutServerFixture.inputDir, "sized.xml");
		Files.write(part.toPath(), new String(getClass().getResourceAsStream("triangle.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("Graphtec Cutter", "Roland CAMM-1 Series").replace("width=\"5000\"", "width=\"6000\"").getBytes(StandardCharsets.UTF_8));
		Files.move(part.toPath(), file.toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
		assertTrue(waitFor(() -> shown(CutServerFixture.roland, file)));
		JTable table = rows(CutServerFixture.roland).fileTable;
		onEdt(() -> {
			Rectangle cell = table.getCellRect(row(CutServerFixture.roland, file), 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		SizingTool sizing = all(CutServerFixture.frame.mainPanel, SizingTool.class).get(0);
		onEdt(() -> sizing.unitsCombo.setSelectedItem(onyx.framework.controls.comboboxes.UnitsComboBox.Units.MILLIMETERS));
		assertEquals("60.0 mm", sizing.widthSpinner.getTextField().getText());
		assertEquals("40.0 mm", sizing.heightSpinner.getTextField().getText());

		File out = new File(CutServerFixture.home, "sized.plt");
		PortManager ports = CutServerFixture.roland.getPortManager();
		ports.setActivePortType(PortType.FILE);
		((FilePort) ports.getActivePort()).setPath(out.getAbsolutePath());
		assertTrue(job.getCutDocuments().get(0).cut());
		String before = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		onEdt(() -> {
			sizing.widthSpinner.getTextField().setText("120 mm");
			try {
				sizing.widthSpinner.getTextField().commitEdit();
			} catch (java.text.ParseException e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(2.0, job.getCutFile().getXScale(), 1e-9);
		assertTrue(job.getCutDocuments().get(0).cut());
		String after = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		// the job's x is the second HP-GL coordinate: the triangle's 30 mm side in 1/40 mm, then twice that
		assertTrue(before.contains("PU 200,200;PD 200,1400;"), before);
		assertTrue(after.contains("PU 200,200;PD 200,2600;"), after);
		onEdt(() -> job.getCutDocuments().get(0).setDirtyFlag(false));
	}

	static JButton button(java.awt.Container root, String tip) {
		return CutServerFixture.buttons(root).stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().get();
	}

	@Test
	void scanningAnUnknownNameIsRefusedWithAMessage() throws Exception {
		ScanDialog dialog = openModal(() -> job.showScanDialog(), ScanDialog.class);
		JDialog message = (JDialog) CutServerFixture.openWindow(() -> {
			all(dialog.getContentPane(), JTextField.class).get(0).setText("no-such-job");
			dialog.accept();
		}, w -> w != dialog && w instanceof JDialog && w.getOwner() != CutServerFixture.frame.getOwner() && w.getClass().getSimpleName().equals("MessageDialog"));
		onEdt(() -> message.dispose());
		assertFalse(dialog.acceptPressed());
		onEdt(() -> dialog.cancel());
	}

	@Test
	void rollServerCutsTheJobOfTheScannedBarcodeAsDmpl() throws Exception {
		ICutter hp = CutServerFixture.type("HP_LATEX_CUTTER").createCutterInstance("Latex");
		onEdt(() -> Messenger.publish(this, new onyx.cutter.CutListChangedMessage()));
		try (ServerSocket server = new ServerSocket(0, 2, java.net.InetAddress.getLoopbackAddress())) {
			// the cutter's list header: its configure (gear) button
			assertTrue(waitFor(() -> all(CutServerFixture.frame.mainPanel, javax.swing.JLabel.class).stream().anyMatch(l -> "Latex".equals(l.getText()))));
			javax.swing.JLabel header = all(CutServerFixture.frame.mainPanel, javax.swing.JLabel.class).stream()
					.filter(l -> "Latex".equals(l.getText())).findFirst().get();
			JButton gear = CutServerFixture.buttons(header.getParent()).get(0);
			CutServerFixture.configureTcp(() -> gear.doClick(), server.getLocalPort());

			CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
				try {
					// the roll server asks, the cutter answers with the barcode it scanned (rotation 0)
					try (Socket s = server.accept()) {
						s.getOutputStream().write("<BC>0JOB0000042</BC>".getBytes(StandardCharsets.UTF_16BE));
						s.getInputStream().readAllBytes();
					}
					// then the job of that barcode is sent
					try (Socket s = server.accept()) {
						InputStream in = s.getInputStream();
						java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						s.setSoTimeout(300);
						while (true) {
							try {
								if ((n = in.read(buffer)) < 0) {
									break;
								}
								data.write(buffer, 0, n);
							} catch (java.net.SocketTimeoutException e) {
								if (data.size() > 0) {
									s.getOutputStream().write("READY\r\n".getBytes(StandardCharsets.US_ASCII));
								}
							}
						}
						return data.toByteArray();
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			File file = drop("JOB0000042.xml", "HP Latex Cutter");
			assertTrue(waitFor(() -> listed(hp, file)));
			hp.getPortManager().setRollServerEnabled(true);
			try {
				String dmpl = new String(received.get(30, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
				// the triangle, its sides 30 mm and 25 mm in 1/40 mm, between the command interpreter's start and end
				assertTrue(dmpl.contains("U456,456 D1656,456 D1056,1456 D456,456"), dmpl);
			} finally {
				hp.getPortManager().setRollServerEnabled(false);
			}
		}
	}
}
