package onyx.cutserver;

import static onyx.cutserver.CutServerFixture.openWindow;
import static onyx.cutserver.CutServerFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilderFactory;

import onyx.comm.FilePort;
import onyx.comm.FolderPort;
import onyx.comm.MemoryPort;
import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.comm.TCPIPPort;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutter;
import onyx.cutfile.RollJobInfo;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.cutters.graphtec.GraphtecCutterDriver;
import onyx.cutters.languages.zcc.CutFileZCCUtils;
import onyx.cutters.mutohscpro.ValueCutCutJobSetting;
import onyx.cutters.mutohscpro.ValueCutCutLayerSetting;
import onyx.cutters.mutohscpro.ValueCutCutterDriver;
import onyx.cutters.roland.camm1.CAMM1CutterDriver;
import onyx.cutters.summa.HPLatexCutterDriver;
import onyx.cutters.summa.SummaCutterDriver;
import onyx.cutters.summa.summa_f.SummaFCutJobSetting;
import onyx.cutters.summa.summa_f.SummaFCutLayerSetting;
import onyx.cutters.summa.summa_f.SummaFCutterDriver;
import onyx.cutters.summa.summa_f.SummaFCutterSetting;
import onyx.cutters.xml.XMLCutterDriver;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.controls.PageScrollRuler;
import onyx.framework.controls.comboboxes.LanguageComboBox;
import onyx.framework.ui.OnyxApp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules and error paths the cut server's jobs rest on.
 */
class CutServerRulesTest
{
	@BeforeAll
	static void start() throws Exception {
		CutServerFixture.start();
	}

	static File drop(String name, String device, String body) throws Exception {
		String xml = new String(CutServerRulesTest.class.getResourceAsStream("triangle.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("Graphtec Cutter", device);
		if (body != null) {
			xml = xml.substring(0, xml.indexOf("\t<cut-path")) + body;
		}
		File file = new File(CutServerFixture.inputDir, name);
		// Written beside the hot folder and moved in whole: a file the hot folder finds half
		// written is not read, and its name is not reported again.
		File part = new File(CutServerFixture.home, name + ".part");
		Files.write(part.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		return file;
	}

	@Test
	void theCutterTypesAreTheOnesTheShippedPlugInNames() {
		java.util.Set<String> ids = new java.util.TreeSet<String>();
		for (onyx.cutter.ICutterType type : onyx.cutter.CutProvider.getInstance().getAllCutterTypes()) {
			ids.add(type.getModelID());
		}
		assertEquals("[GRAPHTEC_CE5000, HP_LATEX_CUTTER, ROLAND_CAMM1]", ids.toString());
	}

	@Test
	void aCutterAndItsSettingsAreReadAgainFromTheSettingsFolder() {
		// what the next start does: a new cutter type reads the instances kept under Settings/cutters
		onyx.cutter.ICutterType type = new onyx.cutters.roland.camm1.CAMM1CutterType();
		type.useSettings(new File(OnyxApp.getProperty("settings_dir"), "cutters"));
		ICutter again = type.getCutterInstances().stream().filter(c -> c.getDescription().equals("Roland")).findFirst().get();
		assertEquals(CutServerFixture.roland.getCutLayerSettings().size(), again.getCutLayerSettings().size());
		assertEquals(CutServerFixture.roland.getDefaultCutLayerSetting().getName(), again.getDefaultCutLayerSetting().getName());
	}

	@Test
	void aChosenDefaultLayerSettingIsReadAgain() throws Exception {
		ICutter roland = CutServerFixture.type("ROLAND_CAMM1").createCutterInstance("Two layers");
		try {
			onyx.cutter.CutLayerSettingManager manager = roland.getCutLayerSettingManager();
			onyx.cutter.ICutLayerSetting second = roland.createCutLayerSetting();
			second.setName("Second");
			assertTrue(waitFor(() -> "Second".equals(second.getName())));
			java.lang.reflect.Method add = manager.getClass().getDeclaredMethod("addCutLayerSetting", onyx.cutter.ICutLayerSetting.class);
			add.setAccessible(true);
			add.invoke(manager, second);
			manager.setDefaultSetting(second);
			onyx.cutter.ICutterType type = new onyx.cutters.roland.camm1.CAMM1CutterType();
			type.useSettings(new File(OnyxApp.getProperty("settings_dir"), "cutters"));
			ICutter again = type.getCutterInstances().stream().filter(c -> c.getDescription().equals("Two layers")).findFirst().get();
			assertEquals("Second", again.getDefaultCutLayerSetting().getName());
		} finally {
			roland.getCutterType().deleteCutterInstance(roland);
		}
	}

	@Test
	void aLayerSettingWhoseClassIsGoneIsSkippedAndTheNextIsRead() throws Exception {
		ICutter roland = CutServerFixture.type("ROLAND_CAMM1").createCutterInstance("Gone layer");
		try {
			onyx.cutter.ICutLayerSetting second = roland.createCutLayerSetting();
			second.setName("Second");
			assertTrue(waitFor(() -> "Second".equals(second.getName())));
			java.lang.reflect.Method add = roland.getCutLayerSettingManager().getClass().getDeclaredMethod("addCutLayerSetting", onyx.cutter.ICutLayerSetting.class);
			add.setAccessible(true);
			add.invoke(roland.getCutLayerSettingManager(), second);
			String setting = second.getClass().getName();
			File file = new File(roland.getCutLayerSettingsRoot(), "Cut Layer Setting Manager.xml");
			// the first stored setting names a class that is no longer there
			Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
					.replaceFirst("<" + setting, "<" + setting + "Gone").replaceFirst("</" + setting + ">", "</" + setting + "Gone>").getBytes(StandardCharsets.UTF_8));
			onyx.cutter.ICutterType type = new onyx.cutters.roland.camm1.CAMM1CutterType();
			type.useSettings(new File(OnyxApp.getProperty("settings_dir"), "cutters"));
			ICutter again = type.getCutterInstances().stream().filter(c -> c.getDescription().equals("Gone layer")).findFirst().get();
			assertTrue(again.getCutLayerSetting("Second") != null);
		} finally {
			roland.getCutterType().deleteCutterInstance(roland);
		}
	}

	@Test
	void theSettingsOfAGerberCutterTakeANewName() throws Exception {
		onyx.cutter.ICutterType type = new onyx.cutters.gerber.OdysseyCutterType();
		type.useSettings(new File(CutServerFixture.home, "gerber"));
		ICutter odyssey = type.createCutterInstance("Odyssey");
		onyx.cutter.ICutterSetting cutter = odyssey.createCutterSetting();
		onyx.cutter.ICutterSetting job = odyssey.createCutJobSetting();
		onyx.cutter.ICutterSetting layer = odyssey.createCutLayerSetting();
		cutter.setName("Shop");
		job.setName("Fast");
		layer.setName("Kiss cut");
		assertTrue(waitFor(() -> "Shop".equals(cutter.getName()) && "Fast".equals(job.getName()) && "Kiss cut".equals(layer.getName())));
	}

	@Test
	void aJobForACutterWithNoInstanceStillLoads() throws Exception {
		File file = drop("nocutter.xml", "No Such Cutter", null);
		CutDocument doc = new CutDocument(file);
		assertTrue(doc.load());
		file.delete();
	}

	@Test
	void loadMovesTheRegistrationMarksOfAnFc5100Inward() throws Exception {
		File file = CutServerFixture.copy("marks.xml", CutServerFixture.home, "fc5100.xml");
		CutDocument doc = new CutDocument(file, CutServerFixture.graphtec);
		assertTrue(doc.load());
		// 0.015 inch, in hundredths of a millimetre
		ICutFile cutFile = doc.getCutFile();
		assertEquals(new Point(538, 538), CutFileUtils.getTopLeftMark(cutFile).getPoint());
		assertEquals(new Point(6462, 538), CutFileUtils.getTopRightMark(cutFile).getPoint());
		assertEquals(new Point(538, 5462), CutFileUtils.getBottomLeftMark(cutFile).getPoint());
		assertEquals(new Point(6462, 5462), CutFileUtils.getBottomRightMark(cutFile).getPoint());
	}

	@Test
	void aFourPointTransformMapsTheSourceCornersOntoTheDestinationCorners() {
		java.awt.geom.AffineTransform t = onyx.core.cutfile.TransformBuilder.fourPoint(
				new Point(0, 0), new Point(100, 0), new Point(0, 50), new Point(100, 50),
				new Point(10, 20), new Point(210, 20), new Point(10, 120), new Point(210, 120));
		assertEquals(new Point(10, 20), t.transform(new Point(0, 0), null));
		assertEquals(new Point(210, 120), t.transform(new Point(100, 50), null));
	}

	@Test
	void anOpenLineCroppedAcrossTheBoxEdgeStaysOpen() {
		GeneralPath line = new GeneralPath();
		line.moveTo(10, 10);
		line.lineTo(50, 10);
		line.lineTo(50, 200);
		ICutPath cropped = CutPath.createPath(line).cropToBox(new Rectangle(0, 0, 100, 100));
		assertFalse(cropped.isClosed());
		assertEquals(Arrays.asList(new Point(10, 10), new Point(50, 10), new Point(50, 200)), new ArrayList<Point>(cropped.getPoints()));
	}

	@Test
	void aGraphtecFindsFourMarksAtTheDistancesOfTheFile() throws Exception {
		ICutFile cutFile = onyx.core.cutfile.xml.CutFileXMLUtils.readXML(
				CutServerFixture.copy("marks.xml", CutServerFixture.home, "gpgl-marks.xml").getAbsolutePath(), null);
		ICutter g = CutServerFixture.graphtec;
		MemoryPort port = new MemoryPort();
		GraphtecCutterDriver driver = new GraphtecCutterDriver(port, g.getCutterSetting(), g.getDefaultCutJobSetting(), g.getCutLayerSettings());
		driver.open(cutFile);
		driver.cut(cutFile);
		driver.close();
		String gpgl = new String(port.getWriteBufferBytes(), StandardCharsets.ISO_8859_1);
		// 60 mm across and 50 mm down between the corner marks, in 1/40 mm, y first
		assertTrue(gpgl.contains("TB99,") && gpgl.contains("TB24,2000,2400,"), gpgl);
	}

	@Test
	void aP2cDriverSetsUpTheMarksOfItsJobSettingForAnAlignedFile() throws Exception {
		ICutFile cutFile = onyx.core.cutfile.xml.CutFileXMLUtils.readXML(
				CutServerFixture.copy("marks.xml", CutServerFixture.home, "p2c-marks.xml").getAbsolutePath(), null);
		onyx.cutter.ICutterType type = new onyx.cutters.summa.gerber.P2C600CutterType();
		type.useSettings(new File(CutServerFixture.home, "p2c"));
		ICutter p2c = type.createCutterInstance("P2C");
		MemoryPort port = new MemoryPort();
		onyx.cutters.summa.P2CCutterDriver driver = new onyx.cutters.summa.P2CCutterDriver(port, p2c.getCutterSetting(), p2c.getDefaultCutJobSetting(), p2c.getCutLayerSettings(), false);
		driver.open(cutFile);
		driver.cut(cutFile);
		driver.close();
		String dmpl = new String(port.getWriteBufferBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(dmpl.contains("SET OPOS_MODE=OPOS.") && dmpl.contains("LOAD_MARKERS."), dmpl);
	}

	@Test
	void aZccJobDeclaresTheMethodOfEveryLayerAndIsWellFormed() throws Exception {
		CutFile cutFile = new CutFile();
		cutFile.setMediaName("Vinyl");
		for (String name : new String[] { "Crease", "Kiss-cut", "Register" }) {
			CutLayer layer = new CutLayer(name);
			layer.addPath(new Rectangle(1000, 1000, 2000, 2000));
			cutFile.addLayer(layer);
		}
		MemoryPort port = new MemoryPort();
		assertTrue(CutFileZCCUtils.writeZCC(cutFile, port, 1, 0, 1.0, 1.0));
		String zcc = new String(port.getWriteBufferBytes(), StandardCharsets.UTF_8);
		String methods = zcc.substring(zcc.indexOf("<Methods>"));
		assertTrue(methods.contains("Type=\"Crease\"") && methods.contains("Type=\"Kiss-cut\""), methods);
		port = new MemoryPort();
		assertTrue(CutFileZCCUtils.writeProCutZCC(cutFile, port, true, 100));
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(port.getWriteBufferBytes()));
	}

	@Test
	void anAlignedHpglFileIsCutFromItsTopLeftMark() throws Exception {
		ICutFile cutFile = onyx.core.cutfile.xml.CutFileXMLUtils.readXML(
				CutServerFixture.copy("marks.xml", CutServerFixture.home, "hpgl-marks.xml").getAbsolutePath(), null);
		ICutter r = CutServerFixture.roland;
		MemoryPort port = new MemoryPort();
		CAMM1CutterDriver driver = new CAMM1CutterDriver(port, r.getCutterSetting(), r.getDefaultCutJobSetting(), r.getCutLayerSettings(), 0);
		driver.open(cutFile);
		driver.cut(cutFile);
		driver.close();
		String hpgl = new String(port.getWriteBufferBytes(), StandardCharsets.ISO_8859_1);
		// the triangle from the top-left mark (5,5) mm, moved by the crop offset (-5,+5) mm, axes swapped, in 1/40 mm
		assertTrue(hpgl.contains("PU 400,0;PD 400,1200;PD 1400,600;PD 400,0;"), hpgl);
	}

	@Test
	void aValueCutDriverCutsAnAlignedFileWithinItsFrame() throws Exception {
		ICutFile cutFile = onyx.core.cutfile.xml.CutFileXMLUtils.readXML(
				CutServerFixture.copy("marks.xml", CutServerFixture.home, "valuecut-marks.xml").getAbsolutePath(), null);
		MemoryPort port = new MemoryPort();
		ValueCutCutterDriver driver = new ValueCutCutterDriver(port, null, new ValueCutCutJobSetting(false, false, 10, 10, 1.0),
				new ArrayList<onyx.cutter.ICutLayerSetting>(Arrays.asList(new ValueCutCutLayerSetting(false, false, 10, 10, 1.0, 0.25))), false);
		driver.open(cutFile);
		driver.close();
		String mhgl = new String(port.getWriteBufferBytes(), StandardCharsets.ISO_8859_1);
		// the triangle from the top-left mark (5,5) mm, in 1/40 mm, inside the 60 by 50 mm frame
		assertTrue(mhgl.contains("AL5,1,0,1,0,0,2400,2000;") && mhgl.contains("PU200,200;\r\nPD1400,200;\r\nPD800,1200;\r\nPD200,200;"), mhgl);
	}

	@Test
	void anHpglStatusByteIsReadBitByBit() {
		// pen up, initialized and ready for data: bits 3 and 4
		onyx.cutters.languages.hpgl2.OSResponse status = new onyx.cutters.languages.hpgl2.OSResponse((byte) 0x18);
		assertFalse(status.isPenDown() || status.isP1OrP2NewlyEstablished() || status.isDigitizedPointEntered() || status.isError());
		assertTrue(status.isInitialized() && status.isReadyForData());
	}

	@Test
	void scanAcceptsANameWithATrailingCheckLetter() throws Exception {
		ScanDialog dialog = new ScanDialog(new ArrayList<String>(Arrays.asList("4711", "4712")));
		CutServerFixture.onEdt(() -> {
			CutServerFixture.all(dialog.getContentPane(), javax.swing.JTextField.class).get(0).setText("4712T");
			dialog.accept();
		});
		assertTrue(dialog.acceptPressed());
		assertEquals("4712", dialog.getAcceptedText());
	}

	@Test
	void scanPrefersTheExactNameToOneWithoutItsCheckLetter() throws Exception {
		ScanDialog dialog = new ScanDialog(new ArrayList<String>(Arrays.asList("4712", "4712T")));
		CutServerFixture.onEdt(() -> {
			CutServerFixture.all(dialog.getContentPane(), javax.swing.JTextField.class).get(0).setText("4712T");
			dialog.accept();
		});
		assertEquals("4712T", dialog.getAcceptedText());
	}

	@Test
	void autoCutDeletesTheJobWhenRecycleIsTwo() throws Exception {
		PortManager ports = CutServerFixture.roland.getPortManager();
		ports.setActivePortType(PortType.FILE);
		((FilePort) ports.getActivePort()).setPath(new File(CutServerFixture.home, "recycle2.plt").getAbsolutePath());
		OnyxApp.setProperty("recycle", "2");
		File file = drop("recycle2.xml", "Roland CAMM-1 Series", null);
		ports.setAutoCutEnabled(true);
		try {
			assertTrue(waitFor(() -> !file.exists()));
		} finally {
			ports.setAutoCutEnabled(false);
			OnyxApp.setProperty("recycle", "0");
		}
		assertFalse(new File(CutServerFixture.inputDir, "archive/recycle2.xml").exists());
		assertTrue(new File(CutServerFixture.home, "recycle2.plt").length() > 0);
	}

	@Test
	void anUnreadableJobStopsAutoCutWithAMessage() throws Exception {
		PortManager ports = CutServerFixture.roland.getPortManager();
		File file = drop("broken.xml", "Roland CAMM-1 Series", "\t<cut-path layer=\"x\"><point x=\"1\" y=\"1\"/>\n");
		assertTrue(waitFor(() -> CutServerJobsTest.listed(CutServerFixture.roland, file)));
		JDialog message = (JDialog) openWindow(() -> ports.setAutoCutEnabled(true),
				w -> w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& CutServerFixture.all(((JDialog) w).getContentPane(), javax.swing.JOptionPane.class).size() == 1);
		CutServerFixture.onEdt(() -> message.dispose());
		assertFalse(ports.isAutoCutEnabled());
		assertTrue(file.exists());
		file.delete();
	}

	@Test
	void theRollServerReadsTheBarcodeAndAHalfTurnFromTheCutter() throws Exception {
		ICutter hp = CutServerFixture.type("HP_LATEX_CUTTER").createCutterInstance("Latex reader");
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture.runAsync(() -> {
				try (Socket s = server.accept()) {
					s.getOutputStream().write("<BC>9JOB0000043</BC>".getBytes(StandardCharsets.UTF_16BE));
					s.getInputStream().readAllBytes();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			HPLatexCutterDriver driver = new HPLatexCutterDriver(new TCPIPPort("127.0.0.1", server.getLocalPort()),
					hp.getCutterSetting(), hp.getDefaultCutJobSetting(), hp.getCutLayerSettings(), false);
			assertTrue(driver.enableRollServer());
			RollJobInfo info = driver.readRollServer();
			assertEquals("JOB0000043", info.barcode);
			assertEquals(CutRotation.ROTATE_180, info.rotate);
		} finally {
			hp.getCutterType().deleteCutterInstance(hp);
		}
	}

	@Test
	void aSummaRollServerTurnsOnlyAFrontBarcodeAHalfTurn() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture.runAsync(() -> {
				try (Socket s = server.accept()) {
					// the rear barcode (6) of a job whose number holds a 9
					s.getOutputStream().write("<BC>61209300125</BC>".getBytes(StandardCharsets.UTF_16BE));
					s.getInputStream().readAllBytes();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			SummaCutterDriver driver = new SummaCutterDriver(new TCPIPPort("127.0.0.1", server.getLocalPort()));
			assertTrue(driver.enableRollServer());
			RollJobInfo info = driver.readRollServer();
			assertEquals("1209300125", info.barcode);
			assertEquals(CutRotation.ROTATE_0, info.rotate);
		}
	}

	@Test
	void theServiceQueueRunsOnAfterAFailingAction() throws Exception {
		// the cut service queues its work on such a delegate: one failing job must not stop the rest
		ActiveObjectDelegate queue = new ActiveObjectDelegate("failing action");
		CountDownLatch done = new CountDownLatch(1);
		queue.performAction(() -> { throw new IllegalStateException("cutter gone"); });
		queue.performAction(() -> { }, done::countDown);
		queue.performAction(new ActiveObjectDelegate.TerminateLoop());
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	void aRulerTurnedOffInTheSettingsStaysOffInTheJobView() throws Exception {
		String kept = OnyxApp.getProperty("rulervisible", "false");
		OnyxApp.setProperty("rulervisible", "false");
		try {
			CutServerFixture.onEdt(() -> {
				// as the job view builds its scroll pane
				PageScrollRuler ruler = new PageScrollRuler();
				ruler.setRulerEnabled(Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false")));
				assertFalse(ruler.isRulerEnabled());
				assertNull(ruler.getColumnHeader().getView());
			});
		} finally {
			OnyxApp.setProperty("rulervisible", kept);
		}
	}

	@Test
	void aSummaFFolderJobWithAShortNameAfterItsUnderscoreOpens() throws Exception {
		ICutFile cutFile = onyx.core.cutfile.xml.CutFileXMLUtils.readXML(
				CutServerFixture.copy("marks.xml", CutServerFixture.home, "summaf-marks.xml").getAbsolutePath(), null);
		cutFile.setFileName("sheet_61234");
		File folder = new File(CutServerFixture.home, "summaf");
		FolderPort port = new FolderPort(false, true, folder.getAbsolutePath());
		SummaFCutterDriver driver = new SummaFCutterDriver(port, new SummaFCutterSetting(), new SummaFCutJobSetting(),
				new ArrayList<onyx.cutter.ICutLayerSetting>(Arrays.asList(new SummaFCutLayerSetting())), false);
		driver.open(cutFile);
		driver.close();
		assertTrue(new File(folder, "1234.OXF").length() > 0);
	}

	@Test
	void theXmlCutterKeepsAJobNameWithASlashInItsFolder() throws Exception {
		ICutFile cutFile = onyx.core.cutfile.xml.CutFileXMLUtils.readXML(
				CutServerFixture.copy("marks.xml", CutServerFixture.home, "xml-marks.xml").getAbsolutePath(), null);
		cutFile.setJobName("Poster 1/2");
		cutFile.setBarcode("42");
		File folder = new File(CutServerFixture.home, "xmlcutter");
		new XMLCutterDriver(folder).open(cutFile);
		assertEquals("[42 - Poster 1_2.xml]", Arrays.toString(folder.list()));
	}

	@Test
	void theLanguageBoxPaintsAStoredLanguageItDoesNotList() throws Exception {
		CutServerFixture.onEdt(() -> {
			LanguageComboBox box = new LanguageComboBox("catalan");
			box.setSize(box.getPreferredSize());
			BufferedImage image = new BufferedImage(box.getWidth(), box.getHeight(), BufferedImage.TYPE_INT_RGB);
			box.paint(image.createGraphics());
		});
	}
}
