package onyx.mediamanager.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.DensityTable;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.printer.MediaManagerPrinterFactory;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;
import onyx.mediamanager.utils.RichDataList;
import onyx.mediamanager.wizard.WorkflowType;
import onyx.printer.CMSType;
import onyx.printer.Curve;
import onyx.printer.DropAdjust;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.LevelCurve;
import onyx.printer.MLInfo;
import onyx.printer.ResScaleAdjust;
import onyx.printer.ScreenSetup;
import onyx.printer.TableFile;
import onyx.printer.Transition;
import onyx.printer.VarDotFile;
import onyx.repository.ModeRepository;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * Jobs of the media manager's steps on a copy of the shipped repository (install/db): Configure ▸
 * Printer capabilities ▸ Page sizes, and the media library's Make copy and Delete of a mode.
 */
class MediaManagerStepsTest
{
	@TempDir
	static Path home;
	static ViewMediaLibraryStep library;

	@BeforeAll
	static void repository() throws Exception
	{
		copy(new File("install/db").toPath(), home.resolve("db"));
		File settings = home.resolve("Settings/MediaManagerAppData").toFile();
		copy(new File("install/Settings/MediaManagerAppData").toPath(), settings.toPath());
		OnyxApp.setRunJavaOnly(true);
		OnyxApp.getInstance().initializeAndConvert(new File(settings, "app.properties").getAbsolutePath(), settings.getAbsolutePath());
		OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.MEDIAMANAGER);
		SystemRepository.initialize(home.resolve("db").toFile(), new URI("repo", "localhost", null, null), null);
		SystemRepository.getInstance().setPrinterFactory(new MediaManagerPrinterFactory());
		SystemRepository.getInstance().enableFileMonitor(false);
		PrinterRepository printer = SystemRepository.getInstance().getPrinters().iterator().next();
		MediaManagerApp.setActivePrinter(printer.createPrinter());
		AtomicReference<ViewMediaLibraryStep> s = new AtomicReference<ViewMediaLibraryStep>();
		SwingUtilities.invokeAndWait(() -> s.set(ViewMediaLibraryStep.getInstance(null)));
		library = s.get();
	}

	/** The page sizes tab lists every page size of the printer with its physical size. */

	@Test
	void pageSizesTabListsThePrintersPageSizesInInches() throws Exception
	{
		OnyxApp.setProperty("metric", "false");
		TableModel sizes = sizesModel();

		assertEquals(2, sizes.getRowCount());
		assertEquals("A4", sizes.getValueAt(0, 0).toString());
		assertEquals(String.format("%.01f \"", 8.3), sizes.getValueAt(0, 1));
		assertEquals(String.format("%.01f \"", 11.7), sizes.getValueAt(0, 2));
		assertEquals("Roll 24in", sizes.getValueAt(1, 0).toString());
		assertEquals(String.format("%.01f \"", 24.0), sizes.getValueAt(1, 1));
	}

	@Test
	void printerReadsAProcessOptionMaskWithTheTopBitSet() throws Exception
	{
		Path file = home.resolve("db/Printers/Proof Printer/.Settings.xml");
		String before = Files.readString(file);
		try
		{
			Files.writeString(file, before.replace("\"ProcOptMask\" value=\"0x0\"", "\"ProcOptMask\" value=\"0x80000000\""));
			IPrinter printer = SystemRepository.getInstance().getPrinters().iterator().next().createPrinter();
			assertEquals(0x80000000, printer.getAllResData().iterator().next().getProcessOptionsMask());
		}
		finally
		{
			Files.writeString(file, before);
		}
	}

	@Test
	void tableFileWithoutAFileDoesNotUpdate() throws Exception
	{
		assertFalse(new TableFile(CMSType.ICC, null).update());
	}

	@Test
	void copyThenDeleteAModeInTheMediaLibrary() throws Exception
	{
		IMedia media = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia("Plain Paper");
		File modes = home.resolve("db/Printers/Proof Printer/Medias/Paper/Plain Paper/Modes").toFile();

		assertTrue(new CopyModeRunnable(library, "copying", media.getMode("Standard"), "Standard 2").get());
		IMode copy = media.getMode("Standard 2");
		assertNotNull(copy);
		assertTrue(new File(modes, "Standard 2").isDirectory());

		ArrayList<IMode> delete = new ArrayList<IMode>();
		delete.add(copy);
		assertTrue(new DeleteModeRunnable(library, "deleting", delete).get());
		assertNull(media.getMode("Standard 2"));
		assertFalse(new File(modes, "Standard 2").exists());
		assertNotNull(media.getMode("Standard"));
	}

	@Test
	void savedModeReadsBackItsInkRestrictionsDropAdjustsAndTransitions() throws Exception
	{
		IMedia media = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia("Photo Paper");
		IMode mode = media.getMode("Standard");
		Vector<InkRestriction> restrictions = new Vector<InkRestriction>();
		restrictions.add(new InkRestriction("Cyan", 80));
		restrictions.add(new InkRestriction("Black", 90));
		Vector<DropAdjust> drops = new Vector<DropAdjust>();
		drops.add(new DropAdjust("Cyan", 2));
		Vector<Transition> transitions = new Vector<Transition>();
		transitions.add(new Transition("Cyan", 50));
		mode.setInkRestrictions(restrictions);
		mode.setDropAdjusts(drops);
		mode.setTransitions(transitions);
		assertTrue(ModeRepository.saveMode(mode));

		// the saved positions put each entry back in its place, with nothing after it
		IMode read = ModeRepository.getRepository(mode, false).createMode(media);
		assertEquals(restrictions, read.getInkRestrictions());
		assertEquals(drops, read.getDropAdjusts());
		assertEquals(transitions, read.getTransitions());
	}

	@Test
	void inkRestrictionsDelegateToAdvancedInTheAdvancedWorkflow() throws Exception
	{
		AtomicReference<InkRestrictionsWrapperStep> s = new AtomicReference<InkRestrictionsWrapperStep>();
		SwingUtilities.invokeAndWait(() -> s.set(InkRestrictionsWrapperStep.getInstance(null)));
		s.get().setCurrentWorkflowType(WorkflowType.ADVANCED);
		assertTrue(s.get().useAdvanced);
		s.get().setCurrentWorkflowType(WorkflowType.BASIC);
		assertFalse(s.get().useAdvanced);
	}

	@Test
	void inkRestrictionsListTheInkConfigsChannelsForAMediaWithoutColorInfo() throws Exception
	{
		Path file = home.resolve("db/Printers/Proof Printer/Medias/Paper/Plain Paper/.Settings.xml");
		String before = Files.readString(file);
		try
		{
			Files.writeString(file, before.replaceAll("(?s)<node name=\"ColorInfo\">.*?</node>", ""));
			IPrinter printer = SystemRepository.getInstance().getPrinters().iterator().next().createPrinter();
			IMode mode = printer.getMediaGroup("Paper").getMedia("Plain Paper").getMode("Standard");
			assertNull(mode.getMedia().getColorInfo());
			MLInfo levels = mode.getInkConfig().getMLInfo();
			levels.setChannelData(levels.BLACK, new ArrayList<NameValuePair>(java.util.List.of(new NameValuePair("Black", Integer.valueOf(0)))));
			AtomicReference<NewInkRestrictionsStep> s = new AtomicReference<NewInkRestrictionsStep>();
			SwingUtilities.invokeAndWait(() -> s.set(NewInkRestrictionsStep.getInstance(null)));
			s.get().mode = mode;
			assertEquals(1, s.get().getChannelItems().size());
		}
		finally
		{
			Files.writeString(file, before);
		}
	}

	@Test
	void transitionsStepKeepsTheStoredDropAdjustWhenNothingChanged() throws Exception
	{
		IMode mode = transitionsMode("Plain Paper");
		Vector<DropAdjust> drops = new Vector<DropAdjust>();
		drops.add(new DropAdjust("", 0));
		mode.setDropAdjusts(drops);
		SwingUtilities.invokeAndWait(() -> {
			ManualTransitionsStep step = ManualTransitionsStep.getInstance(null);
			step.processModeChange(this, mode);
			step.prepareForDisplay();
			// the user ticks the first substep's box and leaves the step, which saves it
			step.printSwatchStep.allowSelectionCB.doClick();
			assertTrue(step.needsSaving());
			assertTrue(step.saveChanges());
		});
		assertEquals(drops, mode.getDropAdjusts());
	}

	@Test
	void transitionsStepSavesASecondChangeOfItsValues() throws Exception
	{
		IMode mode = transitionsMode("Photo Paper");
		mode.setDropAdjusts(new Vector<DropAdjust>());
		SwingUtilities.invokeAndWait(() -> {
			ManualTransitionsStep step = ManualTransitionsStep.getInstance(null);
			step.processModeChange(this, mode);
			step.prepareForDisplay();
			step.setValuesStep.spinnerList.get(0).spinner.setValue(3);
			assertTrue(step.saveChanges());
			step.setValuesStep.spinnerList.get(0).spinner.setValue(5);
			assertTrue(step.saveChanges());
		});
		IMode read = ModeRepository.getRepository(mode, false).createMode(mode.getMedia());
		assertEquals(java.util.List.of(new DropAdjust("Black", 50)), read.getDropAdjusts());
	}

	@Test
	void savedModeReadsBackEveryCurveOfALevel() throws Exception
	{
		IMedia media = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia("Photo Paper");
		IMode mode = media.getMode("Standard");
		LevelCurve level = new LevelCurve("Cyan");
		level.addCurve(0, new Curve(new Point2D.Double[] { new Point2D.Double(0, 0), new Point2D.Double(1, 0.5) }));
		level.addCurve(1, new Curve(new Point2D.Double[] { new Point2D.Double(0, 0), new Point2D.Double(1, 1) }));
		mode.addLevelCurve(level);
		assertTrue(ModeRepository.saveMode(mode));

		IMode read = ModeRepository.getRepository(mode, false).createMode(media);
		assertEquals(level.getCurves(), read.getLevelCurves().iterator().next().getCurves());
	}

	@Test
	void savedModeReadsBackTheCurveAfterAnEmptySlot() throws Exception
	{
		IMedia media = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia("Plain Paper");
		IMode mode = media.getMode("Standard");
		LevelCurve level = new LevelCurve("Magenta");
		level.addCurve(0, new Curve(new Point2D.Double[] { new Point2D.Double(0, 0), new Point2D.Double(1, 0.5) }));
		level.addCurve(2, new Curve(new Point2D.Double[] { new Point2D.Double(0, 0), new Point2D.Double(1, 1) }));
		mode.addLevelCurve(level);
		assertTrue(ModeRepository.saveMode(mode));

		// the empty second slot keeps the third curve in its place
		IMode read = ModeRepository.getRepository(mode, false).createMode(media);
		assertEquals(level.getCurves(), read.getLevelCurves().iterator().next().getCurves());
	}

	@Test
	void scaleAdjustTestPrintLeavesOnlyTheRestoredAdjust() throws Exception
	{
		IMedia media = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia("Photo Paper");
		IMode mode = media.getMode("Standard");
		String name = mode.getResolution().getEngineResName();
		ResScaleAdjust stored = new ResScaleAdjust(name, 1.02, 0.98, 210.0, 297.0, "A4", true, true);
		mode.addResScaleAdjust(stored);

		// as the scale adjust dialog's test print: a neutral adjust for the print, then the stored one back
		mode.addResScaleAdjust(new ResScaleAdjust(name, 1.0, 1.0));
		assertEquals(1.0, mode.getResScaleAdjusts().iterator().next().getScaleX());
		mode.addResScaleAdjust(stored.clone());
		assertTrue(ModeRepository.saveMode(mode));

		IMode read = ModeRepository.getRepository(mode, false).createMode(media);
		assertEquals(java.util.List.of(stored), new ArrayList<ResScaleAdjust>(read.getResScaleAdjusts()));
	}

	@Test
	void densityTableLeavesAChannelWithoutPointsBlank() throws Exception
	{
		ArrayList<ArrayList<DensityPoint>> points = new ArrayList<ArrayList<DensityPoint>>();
		points.add(new ArrayList<DensityPoint>());
		points.add(new ArrayList<DensityPoint>(java.util.List.of(new DensityPoint(1, 80, 1.2, -1))));
		AtomicReference<DensityTable> t = new AtomicReference<DensityTable>();
		SwingUtilities.invokeAndWait(() -> {
			ChannelItem ink = new ChannelItem(null, null, "Cyan", "Cyan", Color.CYAN, "0", "0", "0");
			ink.addChannelSep(new ChannelSeparation(null, null, "Light", "0", "0", false, true, false, false));
			ink.addChannelSep(new ChannelSeparation(null, null, "Dark", "0", "1", false, true, false, false));
			t.set(new DensityTable());
			t.get().updateData(ink, points, false);
		});

		// the channel without points keeps its row, with no values of the next channel
		assertEquals("", t.get().getValueAt(0, 1));
		assertEquals("Dark", t.get().getValueAt(1, 0));
		assertEquals(String.format("%.1f", 1.2), t.get().getValueAt(1, 2));
	}

	@Test
	void readSwatchButtonOffersItsMenu() throws Exception
	{
		AtomicReference<ReadSwatchDropdownButton> b = new AtomicReference<ReadSwatchDropdownButton>();
		SwingUtilities.invokeAndWait(() -> b.set(new ReadSwatchDropdownButton(null)));
		// the drop arrow opens view measurements and color device setup
		assertEquals(2, b.get().getMenu().getComponentCount());
	}

	@Test
	void metricSizesKeepTheMillimetreFraction() throws Exception
	{
		OnyxApp.setProperty("metric", "true");
		TableModel sizes = sizesModel();

		// 297 mm is 29700 hundredths of a millimetre, 29.7 cm.
		assertEquals(String.format("%.01f cm", 21.0), sizes.getValueAt(0, 1));
		assertEquals(String.format("%.01f cm", 29.7), sizes.getValueAt(0, 2));
	}

	@Test
	void dotPatternsTabKeepsAnUncheckedScreenSetup() throws Exception
	{
		ScreenSetup setup = new ScreenSetup("Fine Screen", null);
		setup.setAvailable(true);
		MediaManagerApp.getActivePrinter().addScreenSetup(setup);
		AtomicReference<TableModel> reopened = new AtomicReference<TableModel>();
		SwingUtilities.invokeAndWait(() -> {
			TableModel patterns = new ConfigurePrinterCapabilitiesPanel(ConfigurePrinterCapabilitiesPanel.TAB.DOTPATTERNS).patternsTable.getModel();
			patterns.setValueAt(false, patterns.getRowCount() - 1, 0);
			reopened.set(new ConfigurePrinterCapabilitiesPanel(ConfigurePrinterCapabilitiesPanel.TAB.DOTPATTERNS).patternsTable.getModel());
		});

		// the setup stays listed, unchecked, so it can be made available again
		int last = reopened.get().getRowCount() - 1;
		assertEquals(setup, reopened.get().getValueAt(last, 1));
		assertEquals(false, reopened.get().getValueAt(last, 0));
	}

	@Test
	void addEditModeListEmptiesWhenTheMediaIsCleared() throws Exception
	{
		IMedia media = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia("Plain Paper");
		AtomicReference<AddEditModeStep> s = new AtomicReference<AddEditModeStep>();
		SwingUtilities.invokeAndWait(() -> {
			s.set(AddEditModeStep.getInstance(null));
			s.get().processMediaChange(this, media);
			s.get().processMediaChange(this, null);
		});

		// Next would otherwise edit the first mode of the media shown before.
		assertEquals(0, s.get().modeList.getModel().getSize());
		assertEquals(-1, s.get().modeList.getSelectedIndex());
	}

	@Test
	void vardotStepBuildsForAModeWithoutAMedia() throws Exception
	{
		Field files = MediaManagerApp.class.getDeclaredField("vardotFiles");
		files.setAccessible(true);
		Object shipped = files.get(MediaManagerApp.getInstance());
		files.set(MediaManagerApp.getInstance(), new ArrayList<VarDotFile>(java.util.List.of(new VarDotFile((File) null), new VarDotFile((File) null))));
		IMode mode = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia("Plain Paper").getMode("Standard");
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				DefineBasicModeSettingsStep step = DefineBasicModeSettingsStep.getInstance(null);
				step.processModeChange(this, mode);
				step.processMediaChange(this, null);
				// built again with the mode kept: no media, so no vardot file to select
				assertEquals(0, DefineBasicModeSettingsStep.getInstance(null).varDotCombo.getItemCount());
			});
		}
		finally
		{
			files.set(MediaManagerApp.getInstance(), shipped);
		}
	}

	@Test
	void modeOptionsThatFailTurnTheModeSetValidationBackOn() throws Exception
	{
		IMode mode = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia("Plain Paper").getMode("Standard");
		int options = mode.getInkConfig().getProcessOptions();
		// a vardot mode whose default vardot file the printer does not name: the options work throws
		mode.getInkConfig().setProcessOptions(options | InkConfig.SP_PROC_OPT_VARDOT);
		DefineBasicModeSettingsStep step = DefineBasicModeSettingsStep.getInstance(null);
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				step.processModeChange(this, mode);
				step.prepareForDisplay();
				step.printerModeOptionsStep.optionsButton.doClick();
			});
			for (int i = 0; i < 200 && !step.printerModeOptionsStep.optionsButton.isEnabled(); i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof MessageDialog)
						w.dispose();
			});
		}
		finally
		{
			mode.getInkConfig().setProcessOptions(options);
		}
		assertTrue(step.printerModeOptionsStep.optionsButton.isEnabled());
		assertFalse(step.skipValidation);
	}

	@Test
	void printModeListOrdersItsItemsByIndex() throws Exception
	{
		RichDataList list = RichDataList.createFromXML("<data_list><li name=\"Draft\"/><li name=\"Normal\"/><li name=\"Best\"/></data_list>");
		assertEquals("Draft", list.getName(0));
		assertEquals("Normal", list.getName(1));
		assertEquals("Best", list.getName(2));
		// indexes given out of order put each item in its place
		list = RichDataList.createFromXML("<data_list><li index=\"2\" name=\"Best\"/><li index=\"0\" name=\"Draft\"/><li index=\"1\" name=\"Normal\"/></data_list>");
		assertEquals("Draft", list.getName(0));
		assertEquals("Best", list.getName(2));
	}

	/** The media's mode with one level for black, which gives the transitions step one spinner. */
	private static IMode transitionsMode(String media)
	{
		IMode mode = MediaManagerApp.getActivePrinter().getMediaGroup("Paper").getMedia(media).getMode("Standard");
		MLInfo info = mode.getInkConfig().getMLInfo();
		ArrayList<NameValuePair> levels = new ArrayList<NameValuePair>();
		levels.add(new NameValuePair("Black", Integer.valueOf(0)));
		info.setChannelData(info.BLACK, levels);
		return mode;
	}

	private static TableModel sizesModel() throws Exception
	{
		AtomicReference<TableModel> model = new AtomicReference<TableModel>();
		SwingUtilities.invokeAndWait(() -> {
			ConfigurePrinterCapabilitiesPanel panel = new ConfigurePrinterCapabilitiesPanel(ConfigurePrinterCapabilitiesPanel.TAB.SIZES);
			model.set(panel.sizesTable.getModel());
		});
		return model.get();
	}

	private static void copy(Path from, Path to) throws IOException
	{
		try (Stream<Path> s = Files.walk(from))
		{
			for (Path f : (Iterable<Path>) s::iterator)
			{
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(t);
				else
					Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
