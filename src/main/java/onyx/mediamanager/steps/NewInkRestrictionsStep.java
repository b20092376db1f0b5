package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.SPPrinter;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.NameValuePair;
import onyx.framework.utils.SwingExecutor;
import onyx.framework.utils.XMLUtil;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.mediamanager.controls.InkRestrictionsEditor;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.NewInkRestrictionsPrintTopic;
import onyx.mediamanager.helptopics.NewInkRestrictionsReadTopic;
import onyx.mediamanager.helptopics.NewInkRestrictionsValuesTopic;
import onyx.mediamanager.helptopics.PrintWhiteInkSwatchTopic;
import onyx.mediamanager.helptopics.ReadSwatchTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.repository.ModeRepository;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the ink restrictions step. It contains three sub-steps:
 * <p>
 * <code>PrintSpotSwatchStep, PrintSwatchStep, ReadSwatchStep</code>.
 * Once the swatch has been read, the measurements are kept in the swatch
 * options under <code>Swatch/Data/Readings</code>.
 */
public class NewInkRestrictionsStep extends BasicStep implements IModeUpdateListener {
	/** Singleton instance of this step. */
	@GuardedBy("NewInkRestrictionsStep.class")
	private static NewInkRestrictionsStep instance;
	/** The current mode. */
	IMode mode;
	/** Sub-step for printing the white channel swatch. */
	private PrintSpotSwatchStep printSpotSwatchStep;
	/** Sub-step for printing the ink restrictions swatch. */
	PrintSwatchStep printSwatchStep;
	/**Sub-step for reading the ink restrictions swatch. */
	ReadSwatchStep readSwatchStep;
	/**Progress panel for the ink editor section. */
	StepProgressPanel editorPanel;
	/**The ink restrictions editor. */
	InkRestrictionsEditor editor;

	///////////////////////////////////////////////////////////////////////////
	// Private Data
	///////////////////////////////////////////////////////////////////////////
	/** An instance of a Profile. */
	private Profile profile = null;
	/**An instance of a Profile. */
	private Profile spotProfile = null;
	/** Boolean indicating whether the swatch has been changed since last saving..*/
	private boolean swatchChanged = false;
	/** When true, the <CODE>step</CODE> and subsequent steps
	 *	need initializing.
	 * <P>
	 * Initialized to <TT>false</TT>
	 */
	private boolean modeChanged = false;

	/**
	 * Returns the singleton instance of this Step implementation for the given 
	 * MediaManagerWizard, creating it and initializing its UI if need be.
	 * 
	 * @param wizard The MediaManagerWizard to which this instance belongs.
	 * @return The singleton instance.
	 */
	public static synchronized NewInkRestrictionsStep getInstance(IWizard wizard) {
		if (instance == null) {
			instance = new NewInkRestrictionsStep(wizard);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}

		return instance;
	}

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs a NewInkRestrictionsStep.
	 * @param wizard The MediaManagerWizard to which this instance belongs.
	 */
	private NewInkRestrictionsStep(IWizard wizard) {
		super(wizard, null);
		ModeUpdateManager.addListener(this);
	}

	/**
	 *  Initializes the UI for this controller.
	 */
	private void initUI() {
		topics.clear();
		focusableComponents.clear();

		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

		printSpotSwatchStep = new PrintSpotSwatchStep(this);
		printSwatchStep = new PrintSwatchStep(this);
		readSwatchStep = new ReadSwatchStep(this);

		String str = OnyxApp.getProperty("inkr_collapse_advanced", "true");
		boolean collapsed = Boolean.parseBoolean(str);

		editor = new InkRestrictionsEditor(this);
		editorPanel = new StepProgressPanel(-1, getString("ink_restrictions_editor_desc"));
		editorPanel.setOptional(true, WizardUtils.OptionalSymbol.BLACK_DIAMOND);

		JComponent gamutButton = editor.getGamutButton();
		if (gamutButton != null) {
			editorPanel.addTop(gamutButton);
		}
		editorPanel.add(editor, "Center");
		editorPanel.setCollapsible(true, collapsed);
		editorPanel.addCollapseListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				OnyxApp.setProperty("inkr_collapse_advanced", Boolean.toString(editorPanel.isCollapsed()));

				if (editorPanel.isCollapsed()) {
					stepUI.add(editorPanel, "North");
				} else {
					stepUI.add(editorPanel, "Center");
				}

				stepUI.validate();
				stepUI.repaint();
			}
		});

		steps.clear();
		steps.add(printSpotSwatchStep);
		steps.add(printSwatchStep);
		steps.add(readSwatchStep);

		for (IStep s : steps) {
			focusableComponents.addAll(s.getFocusableComponents());
		}

		focusableComponents.addAll(editor.getFocusableComponents());

		stepUI.add(printSpotSwatchStep.getUI(), "North");
		stepUI.add(printSwatchStep.getUI(), "North");
		stepUI.add(readSwatchStep.getUI(), "North");

		if (editorPanel.isCollapsed()) {
			stepUI.add(editorPanel, "North");
		} else {
			stepUI.add(editorPanel, "Center");
		}

		stepUI.add(createTestImageStep(true, true), "South");
		topics.add(new NewInkRestrictionsPrintTopic());
		topics.add(new NewInkRestrictionsReadTopic());
		topics.add(new NewInkRestrictionsValuesTopic());
	}

	/**
	 * Returns the headline for this Step.
	 *
	 * @return The headline.
	 */
	public String getHeadline() {
		return getString("restrictions_step_headline");
	}

	/**
	 * Returns the name for this Step.
	 * 
	 * @return The name for this Step.
	 */
	public String getName() {
		return getString("restrictions_step_title");
	}

	/**
	 * Returns the StatusPanelEntries related to this Step.
	 * 
	 * @return The StatusPanelEntries related to this Step.
	 */
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(mode);
	}

	public void processModeChange(Object source, IMode mode) {
		// If processing did not actually result in selecting a different mode
		// there is no need to do anything.
		if (this.mode == mode) {
			return;
		}

		this.mode = mode;
		// Deferred work: prepareForDisplay rebuilds sub-step states only while this flag is set,
		// then clears it.
		modeChanged = true;
		// A new mode discards the unsaved-change flag, so needsSaving reports false until options
		// are written again.
		swatchChanged = false;

		topics.clear();

		if (mode != null) {
			InkConfig inkConfig = mode.getInkConfig();
			int spotInksCount = inkConfig.getNumSpotColors();
			int processInksCount = inkConfig.getNumColors() - spotInksCount;

			// The white ink sub-step is shown only when the mode has both spot and process inks; a
			// spot-only or process-only configuration hides it.
			printSpotSwatchStep.getUI().setVisible(spotInksCount > 0 && processInksCount > 0);

			if (spotInksCount > 0 && processInksCount > 0) {
				topics.add(new PrintWhiteInkSwatchTopic());
			}
		}

		topics.add(new NewInkRestrictionsPrintTopic());
		topics.add(new NewInkRestrictionsReadTopic());
		topics.add(new NewInkRestrictionsValuesTopic());

		super.processModeChange(source, mode);
	}

	/**
	 * Overridden to refresh the state of the sub-steps when the mode has changed.
	 */
	@Override
	public void prepareForDisplay() {
		super.prepareForDisplay();

		if (modeChanged) {
			// Cached profiles belong to the previous mode and are disposed before anything reads
			// the new mode's data.
			cleanup();

			if (mode != null) {
				// May rewrite and save the mode's ink configuration before the editor reads it.
				sanitizeInkConfiguration(mode);

				// Apply changes to the editor and tell it to update its UI.
				editor.updateMode();
				// Reset after updateMode, since updating the editor may have written swatch
				// options and set the flag.
				swatchChanged = false;

			}

			// Lastly, retrieve the Swatch Options, to determine the internal PrintWhiteInk value.
			String swatchOptions = getSwatchOptions();
			int printSpotInk = 0;

			try {
				NodeList nodes = null;
				String val = null;

				nodes = XMLUtil.getNodes(XMLUtil.loadXML(swatchOptions), "Swatch/Data/PrintWhiteInk");
				if (nodes != null && nodes.getLength() > 0) {
					val = XMLUtil.getAttributeValue(nodes.item(0), "@value");
					if (val != null) {
						// Any value other than 1 counts as 0; a non-numeric value throws
						// NumberFormatException, which is not caught here.
						printSpotInk = Integer.parseInt(val) == 1 ? 1 : 0;
					}

				}

			} catch (XMLUtil.XMLParsingException e) {
				// no Swatch data -- handled like empty string
			}

			// Get the Default Mode Data for the IR swatch related
			// to the current mode.
			IModeData modeData = defaultModeData();

			// If there is a valid ModeData object, and PrintWhiteInk==1, then
			// set the state to complete!
			if (modeData != null && printSpotInk == 1) {
				// With PrintWhiteInk set to 1, the white ink swatch counts as done and the main
				// swatch and read steps below stay incomplete.
				printSpotSwatchStep.setState(StepState.COMPLETED);

			} else {
				printSpotSwatchStep.setState(StepState.INCOMPLETE);
			}

			// The print and read steps count as complete only for a valid swatch that was not the
			// white ink print.
			if (modeData != null && modeData.getSwatch() != null && modeData.getSwatch().isValid() && printSpotInk == 0) {
				printSwatchStep.setState(StepState.COMPLETED);
				readSwatchStep.enableComponents(true);

				// Based on the table, determine the complete state for the Read step.
				// If there is a print and read, enable the editor.
			
				if (modeData.getTable() != null && modeData.getTable().isValid()) {
					// A valid table alone is not enough; the editor is enabled only when Curve0 of
					// the read separations has content.
					boolean validSwatch = isSwatchValid();
					if (validSwatch) {
						readSwatchStep.setState(StepState.COMPLETED);
					} else {
						readSwatchStep.setState(StepState.INCOMPLETE);
					}
					editor.setEnabled(validSwatch);
					editorPanel.setEnabled(validSwatch);

				} else {
					readSwatchStep.setState(StepState.INCOMPLETE);
					editor.setEnabled(false);
					editorPanel.setEnabled(false);
				}
				
			} else {
				printSwatchStep.setState(StepState.INCOMPLETE);
				readSwatchStep.setState(StepState.INCOMPLETE);
				readSwatchStep.enableComponents(false);
				editor.setEnabled(false);
				editorPanel.setEnabled(false);
				
			}
			//make sure to enable the print swatch button.
			printSwatchStep.enableComponents(true);
			modeChanged = false;
		}
	}

	/**
	 * Determines if the swatch that has been read is valid.
	 */
	final boolean isSwatchValid() {
		boolean valid = false;
		// Special info type 0 is requested; null or unparsable XML counts as not valid.
		String swatchSpecialInfo = getSwatchSpecialInfo(0);
		try {
			NodeList nodes;
			nodes = XMLUtil.getNodes(XMLUtil.loadXML(swatchSpecialInfo), "SwatchSpecialInfo/ChannelSeparations/Curve0");
			if (nodes != null && nodes.getLength() > 0) {
				Node node = nodes.item(0);
				if (node.getChildNodes().getLength() > 0) {
					valid = true;
				}
			}
		} catch (XMLUtil.XMLParsingException e) {
			valid = false;
		}

		return valid;
	}

	/**
	 * Overridden to dispose of the cached profiles.
	 */
	@Override
	public void cleanup() {
		if (profile != null) {
			profile.dispose();
			profile = null;
		}

		if (spotProfile != null) {
			spotProfile.dispose();
			spotProfile = null;
		}
	}

	/**
	 * Gets the Profile to be used for saving/profiling Ink Restriction data for this mode.
	 */
	final Profile getProfile() {
		// Built lazily from the current mode and kept until cleanup; a mode change must go through
		// cleanup or the old profile is reused.
		if (profile == null) {
			IModeData modeData = defaultModeData();
			profile = new Profile(modeData, mode, false);
			try {
				profile.loadSwatch();
			} catch (ColorProcessException e) {
				e.printStackTrace();
			}
		}

		return profile;
	}

	/**
	 * Returns the current mode data for the InkRestrictions swatch to display in this Step.
	 *
	 * @return The mode data to display.
	 */
	final IModeData defaultModeData() {
		if (mode == null) {
			return null;
		}

		Collection<IModeData> modeDataCollection = mode.getModeData(CMSType.INKRESTRICTION);
		if (modeDataCollection == null || modeDataCollection.size() <= 0) {
			return null;
		}

		// Only the first INKRESTRICTION entry is used; an empty or null collection gives null.
		return modeDataCollection.iterator().next();
	}

	final String getString(String key) {
		return StepUtils.getString(key);
	}

	public boolean needsSaving() {
		return swatchChanged;
	}

	/**
	 * Overridden to enable or disable the Test Image step based on whether or not there
	 * is valid InkRestrictions data.
	 */
	@Override
	public void enableComponents(boolean enable) {
		super.enableComponents(enable);
		IModeData modeData = defaultModeData();
		// The test image step also requires valid mode data, so enabling components alone does not
		// enable it.
		enableTestImageStep(enable && modeData != null && modeData.isValid());
	}

	public boolean saveChanges() {
		try {
			// Save the swatch and rebuild the table from it.
			Profile profile = getProfile();
			if (profile != null) {
				profile.saveSwatch();
				// The table is rebuilt from the swatch just saved, so saving must come first.
				Profiler.constructTable(profile);

				// also rebuild the virtual pixel lookup table
				try {
					SPPrinter.buildVirtualPixelLut(MediaManagerApp.getActivePrinter().getName(),
							mode.getMedia().getNameWithMediaGroup(), mode.getName());

				} catch (NativeException ne) {
					// A failure to rebuild the lookup table is ignored.
				}

				editor.setDirty(false);
			}

		} catch (ColorProcessException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return false;
		}

		// Returns false when saving the swatch or building the table fails.
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	// Package Utility Methods
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the SwatchOptions for this profile.
	 * 
	 * @return The SwatchOptions.
	 */
	public String getSwatchOptions() {
		if (defaultModeData() != null) {
			try {
				return getProfile().getSwatchOptions();

			} catch (ColorProcessException e) {
				ErrorLog.getInstance().logError("Could not load the Ink Restriction options (" + e.getMessage() + ")");
			}
		}

		return null;
	}

	/**
	 * Writes the specified swatch options into this profile.
	 * 
	 * @param options The swatch options to write.
	 */
	public void setSwatchOptions(String options) {
		if (defaultModeData() != null) {
			try {
				// Set before writing, so the step reports unsaved changes even if the write
				// throws. Without mode data nothing is written and the flag stays unchanged.
				swatchChanged = true;
				getProfile().setSwatchOptions(options);

			} catch (ColorProcessException e) {
				ErrorLog.getInstance().logError("Could not load the Ink Restriction options (" + e.getMessage() + ")");
			}

		}
	}

	/**
	 * Gets the SwatchSpecial info for this profile.
	 * 
	 * @param specialInfoType The native constant specifying which info to retrieve.
	 * @return The SwatchSpecial info for this profile, or <CODE>null</CODE> if
	 * it is not available.
	 */
	public String getSwatchSpecialInfo(int specialInfoType) {
		if (defaultModeData() != null) {
			try {
				return getProfile().getSwatchSpecialInfo(specialInfoType);

			} catch (ColorProcessException e) {
				ErrorLog.getInstance().logError("Could not load the Ink Restriction options (" + e.getMessage() + ")");
			}
		}

		return null;
	}

	/**
	 * Sets the Gamut setting for this restrictions step.
	 * @param setting The Gamut value to set.
	 */
	public void setGamutSetting(String setting) {
		StringBuilder sb = new StringBuilder();
		// Only the listed Data elements are supplied; the options passed to setSwatchOptions are
		// partial documents.
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Swatch>\n");
		sb.append(" <Data>\n");
		sb.append("  <InitialGamut value=\"" + setting + "\"/>\n");
		sb.append("  <UseTargetDensity value=\"1\"/>\n");
		sb.append(" </Data>\n");
		sb.append("</Swatch>");
		setSwatchOptions(sb.toString());

		// Once the new swatch options are saved, update the editor
		// and turn the target densities off again.
		editor.update();
		useTargetDensities(false);
	}

	final void useTargetDensities(boolean useTarget) {
		String str = useTarget ? "1" : "0";
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Swatch>\n");
		sb.append(" <Data>\n");
		sb.append("  <UseTargetDensity value=\"" + str + "\"/>\n");
		sb.append(" </Data>\n");
		sb.append("</Swatch>");
		setSwatchOptions(sb.toString());
	}

	final void setInitialSetup(boolean initialSetup) {
		String str = initialSetup ? "1" : "0";
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Swatch>\n");
		sb.append(" <Data>\n");
		sb.append("  <InitialSetup value=\"" + str + "\"/>\n");
		sb.append(" </Data>\n");
		sb.append("</Swatch>");
		setSwatchOptions(sb.toString());
	}

	///////////////////////////////////////////////////////////////////////////
	// Private Utility Methods
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Converts the ink configuration of the specified mode to the new ink restrictions
	 * layout, if supported. When the configuration changes, the mode is saved.
	 *   
	 * @param mode The mode whose ink configuration is checked.
	 */
	void sanitizeInkConfiguration(IMode mode) {
		InkConfig config = mode.getInkConfig();
		// Configurations that do not support the new layout are left untouched and unsaved.
		if (!InkRestrictionUtils.supportsNewInkRestrictions(config)) {
			return;
		}

		// A non-null result means the configuration was converted in place; only then is the mode
		// saved and its modified time updated.
		boolean didChange = InkRestrictionUtils.convertToNewInkRestrictions(config) != null;
		if (didChange) {
			mode.setInkConfig(config);
			mode.save();
			ModeRepository.updateModifiedTime(mode);
		}
	}

	public ColorSpace getColorSpace() {
		ColorSpace space = null;

		if (mode != null) {
			ColorInfo info = mode.getMedia().getColorInfo();

			if (info != null) {
				// Now use this to determine the ColorSpace Object.
				space = info.getCompatibleColorSpace();

			} else {
				space = mode.getInkConfig().getCompatibleColorSpace();
			}

		} else {
			// Used only when no mode is selected.
			space = OnxColorSpace.getInstance(3000);
		}

		return space;
	}

	public ArrayList<ChannelItem> getChannelItems() {
		// Returns null rather than an empty list when no mode is selected.
		if (mode == null) {
			return null;
		}

		ArrayList<ChannelItem> retval = new ArrayList<ChannelItem>();
		ColorSpace processSpace = getColorSpace();
		HashSet<String> processInks = new HashSet<String>();
		HashMap<String, String> spotInks = new HashMap<String, String>();
		ColorInfo info = mode.getMedia().getColorInfo();
		// Without a ColorInfo, getColorSpace uses the ink config, which defines no spots, so only
		// its process inks are listed.
		if (info == null)
			info = new ColorInfo(mode.getInkConfig().getNumColors() - mode.getInkConfig().getNumSpotColors(), 0, 0, 0);
		ArrayList<SpotDefinition> spotDefinitions = info.getSpotDefinitions();
		// Ink counts come from the media's ColorInfo here.
		int numInks = info.getNumColors();
		int processChannels = info.getNumColors() - info.getNumSpotColors();
		int spotNum = 0;
		for (int inkNum = 0; inkNum < numInks; inkNum++) {
			if (inkNum < processChannels) {
				if (processSpace instanceof OnxColorSpace) {
					processInks.add(((OnxColorSpace) processSpace).getLongName(inkNum));
				} else {
					processInks.add(processSpace.getName(inkNum));
				}
			} else {
				// Spot inks follow process inks in channel order; spotNum counts them from zero,
				// while keys start at Spot1.
				String inkName = spotDefinitions.get(spotNum).getName();
				String key = "Spot" + (spotNum + 1);
				spotNum++;
				spotInks.put(key, inkName);
				// The spot key, not the ink name, is added to the set so MLInfo channels named
				// SpotN count as present inks.
				processInks.add(key);
			}
		}

		MLInfo mlInfo = mode.getInkConfig().getMLInfo();
		Vector<Color> processColors = new Vector<Color>(OnxColorSpace.getColors(processSpace));
		int chanNum = 0;
		// Sized to the number of present channels, the upper bound on how many can be excluded;
		// only the first numExcludes entries are meaningful.
		int[] excludeColors = new int[mlInfo.getChannelsPresent().size()];
		int numExcludes = 0;

		for (MLInfo.Channel channel : mlInfo.getChannelsPresent()) {
			if (!processInks.contains(channel.getName()))
				excludeColors[numExcludes++] = mlInfo.getChannelsPresent().indexOf(channel);
		}

		for (MLInfo.Channel channel : mlInfo.getChannelsPresent()) {
			if (!processInks.contains(channel.getName()))
				continue;

			ChannelItem chanItem;
			String id = "Channel" + chanNum++;
			int channelIndex = mlInfo.getChannelsPresent().indexOf(channel);
			// The color list holds entries only for process channels, so each excluded channel
			// with a lower index shifts this one down by one. Example: channels [C, W, M] with W
			// excluded; M has channelIndex 2 and colorIndex 1.
			int colorIndex = channelIndex;

			// Skip the colors of channels that are not process inks.
			for (int x = 0; x < numExcludes; x++) {
				if (channelIndex > excludeColors[x])
					colorIndex--;
			}

			Color color = processColors.get(colorIndex);
			chanItem = new ChannelItem(editor, this, channel.getLocalizedName(), spotInks.get(channel.getName()), color,
					id, "0", "0");

			retval.add(chanItem);

			ArrayList<NameValuePair> levels = mlInfo.getChannelData(channel);
			// Level ids count down, so with three levels the first is Level2 and the last is
			// Level0.
			int numLevels = levels.size(), levelNum = numLevels - 1;
			for (NameValuePair level : levels) {
				String label = level.getName();
				String levelId = "Level" + levelNum--;
				ChannelSeparation channelSep;

				// The four boolean flags differ by position: a single level, the first, the last
				// and a middle level each get their own combination.
				if (numLevels == 1)
					channelSep = new ChannelSeparation(editor, this, label, id, levelId, false, true, false,
							false);
				else if (levels.indexOf(level) == 0) {
					channelSep = new ChannelSeparation(editor, this, label, id, levelId, false, true,
							true, true);
				} else if (levels.indexOf(level) == numLevels - 1) {
					channelSep = new ChannelSeparation(editor, this, label, id, levelId, true, true,
							false, false);
				} else {
					channelSep = new ChannelSeparation(editor, this, label, id, levelId, true, true,
							true, true);
				}

				chanItem.addChannelSep(channelSep);
			}
		}

		return retval;
	}

	/**
	 * Step for printing the white ink swatch.
	 */
	class PrintSpotSwatchStep extends BasicStep implements IProfileStep {

		protected StepProgressPanel printSwatchPanel; // The main ink
														// restrictions UI

		private PrintSpotSwatchDropdownButton printButton; // Prints the swatch
		final NewInkRestrictionsStep owner;

		/**
		 * Constructs the sub-step for the given owning step.
		 * <P>
		 * @param owner The owning ink restrictions step.
		 */
		PrintSpotSwatchStep(NewInkRestrictionsStep owner) {
			super(owner.wizard, owner);
			this.owner = owner;

			// Initialize the title + progress panel.
			String title = owner.getString("print_white_ink_swatch_ink_restrictions");
			String completeText = owner.getString("print_swatch_complete");
			String failureText = owner.getString("print_swatch_failure");
			printSwatchPanel = new StepProgressPanel(1, title, completeText,
					failureText);
			printSwatchPanel.setOptional(true, WizardUtils.OptionalSymbol.NONE);

			// Add the buttons to print or import the swatch.
			printButton = new PrintSpotSwatchDropdownButton(owner, this);
			printSwatchPanel.addTop(printButton);

			stepUI = printSwatchPanel;
			focusableComponents.add(printButton);
		}

		// Override the ability to manually enable/disable components.
		public void enableComponents(boolean enable) {
			printButton.setEnabled(enable);
				}

		public String getHeadline() {
			return owner.getString("print_swatch");
		}

		public String getName() {
			return owner.getString("print_swatch");
		}

		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}

		public void setState(StepState newState) {
			super.setState(newState);
			printSwatchPanel.setState(newState);

			if (parentStep != null) {
				parentStep.setSubstepState(this, newState);
			}
		}

		public void profileFailed(String errorMessage) {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					owner.cleanup();
					// Failure disposes the cached profiles so the next attempt builds a fresh one.
					setState(StepState.FAILED);
					owner.enableComponents(true);
					setBusy(false);
				}
			};
		}

		public void profileSucceeded() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					// The mode is reloaded because printing changed its stored data; the main
					// swatch steps then reset, since a white ink print invalidates them.
					ModeRepository.reloadMode(owner.mode);
					setState(StepState.COMPLETED);
					owner.printSwatchStep.setState(StepState.INCOMPLETE);
					owner.readSwatchStep.setState(StepState.INCOMPLETE);
					owner.readSwatchStep.enableComponents(false);
					owner.editor.setEnabled(false);
					owner.editorPanel.setEnabled(false);
					owner.editor.update();
					setBusy(false);
				}
			};
		}

		public void profileStarted() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					setBusy(true);
					owner.enableComponents(false);
				}
			};
		}

		public void profileCanceled() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					setBusy(false);
					owner.enableComponents(true);
				}
			};
		}

		/**
		 * Returns the ModeData for the current mode.
		 * 
		 * @return The ModeData for this step.
		 */
		public IModeData getModeData() {
			return owner.defaultModeData();
		}
	}

	/**
	 * A substep to display the print button and print the swatch.
	 */
	class PrintSwatchStep extends BasicStep implements IProfileStep {
		protected StepProgressPanel printSwatchPanel; // The main restrictions UI

		private PrintIRSwatchDropdownButton printButton; // Prints the swatch
		final NewInkRestrictionsStep owner;

		PrintSwatchStep(NewInkRestrictionsStep owner) {
			super(owner.wizard, owner);
			this.owner = owner;

			// Initialize the title + progress panel.
			String title = owner.getString("print_swatch_ink_restrictions");
			String completeText = owner.getString("print_swatch_complete");
			String failureText = owner.getString("print_swatch_failure");
			printSwatchPanel = new StepProgressPanel(1, title, completeText, failureText);

			// Add the buttons to print or import the swatch.
			printButton = new PrintIRSwatchDropdownButton(owner, this);
			printSwatchPanel.addTop(printButton);

			stepUI = printSwatchPanel;
			focusableComponents.add(printButton);
		}

		// Override the ability to manually enable/disable components.
		public void enableComponents(boolean enable) {
			printButton.setEnabled(enable);
		}

		public String getHeadline() {
			return owner.getString("print_swatch");
		}

		public String getName() {
			return owner.getString("print_swatch");
		}

		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}

		public void setState(StepState newState) {
			super.setState(newState);
			printSwatchPanel.setState(newState);

			if (parentStep != null) {
				parentStep.setSubstepState(this, newState);
			}
		}

		public void profileFailed(String errorMessage) {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					owner.cleanup();
					setState(StepState.FAILED);
					printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					owner.readSwatchStep.setState(StepState.INCOMPLETE);
					owner.enableComponents(true);
					owner.readSwatchStep.enableComponents(false);
					owner.editor.setEnabled(false);
					owner.editorPanel.setEnabled(false);
					owner.editor.update();
					setBusy(false);
				}
			};
		}

		public void profileSucceeded() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					ModeRepository.reloadMode(owner.mode);
					setState(StepState.COMPLETED);
					owner.enableComponents(true);
					owner.readSwatchStep.setState(StepState.INCOMPLETE);
					owner.readSwatchStep.enableComponents(true);
					owner.editor.setEnabled(false);
					owner.editorPanel.setEnabled(false);
					owner.editor.update();
					setBusy(false);
				}
			};
		}

		public void profileStarted() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					setBusy(true);
					owner.enableComponents(false);
				}
			};
		}

		public void profileCanceled() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					setBusy(false);
					owner.enableComponents(true);
				}
			};
		}

		/**
		 * Returns the ModeData for the current mode.
		 * 
		 * @return The ModeData for this step.
		 */
		public IModeData getModeData() {
			return owner.defaultModeData();
		}
	}

	/**
	 * A drop-down button to print the white ink.
	 */
	public class PrintSpotSwatchDropdownButton extends JButton implements ActionListener {
		private static final long serialVersionUID = 4210346723969647498L;
		/** Whether the swatch should be printed without reviewing first. */
		private boolean printImmediatly;
		/** Menu Item for the "Print After Reviewing" menu item. */
		private JCheckBoxMenuItem optionsMenuItem;
		/** Menu Item for the "Print Immediately" menu item. */
		private JCheckBoxMenuItem immediateMenuItem;
		final IProfileStep step;
		final NewInkRestrictionsStep owner;

		/**
		 * @param owner The owning ink restrictions step.
		 * @param step The sub-step that is notified of the printing progress.
		 */
		public PrintSpotSwatchDropdownButton(NewInkRestrictionsStep owner, final IProfileStep step) {
			super(StepUtils.getString("print_white_swatch"), null);
			this.owner = owner;

			// Create the popup menu.
			JPopupMenu popupMenu = new JPopupMenu();
			optionsMenuItem = new JCheckBoxMenuItem(owner.getString("print_after_reviewing"));
			optionsMenuItem.setSelected(true); // Initially selected
			optionsMenuItem.addActionListener(this);
			popupMenu.add(optionsMenuItem);
			immediateMenuItem = new JCheckBoxMenuItem(owner.getString("print_immediately"));
			immediateMenuItem.addActionListener(this);
			popupMenu.add(immediateMenuItem);

			// Group these so that they act mutually exclusive.
			ButtonGroup group = new ButtonGroup();
			group.add(optionsMenuItem);
			group.add(immediateMenuItem);

			this.step = step;

			addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {

					// If this step has a modeData already
					// then we dont have to save a default.
					IModeData modeData = step.getModeData();
					if (modeData == null) {
						// Creates the ink restriction mode data and swatch on first use; a swatch
						// creation failure is only logged and printing still proceeds.
						modeData = owner.mode.createModeData(CMSType.INKRESTRICTION, "Ink Restrictions");
						// Now, send it to the engine!
						try {
							Profiler.createSwatch(owner.getProfile());
						} catch (ColorProcessException e) {
							ErrorLog.getInstance().logError(
									"Unable to create ink restrictions swatch (" + e.getMessage() + ")");
						}
					}
					modeData.setDefault(true);
					// Mode data is fetched again rather than reusing the local variable.
					processSwatch(step.getModeData());
				}

			});
		}

		public boolean isPrintImmediatly() {
			return printImmediatly;
		}

		public void processSwatch(final IModeData data) {
			new Worker(new IWorkMessage() {
				public void performWork(Worker worker) {

					step.profileStarted();

					// Runs on a worker thread and replaces the owner's current mode with the
					// data's mode before the profile is fetched.
					owner.mode = data.getMode();

					try {
						Profile profile = owner.getProfile();
						
						profile.setCMM(CMMType.ONYX);
						// True selects the white ink swatch; the main swatch button passes false.
						Profiler.printIRSwatch(profile, true);
						step.profileSucceeded();

					} catch (ColorProcessException e) {
						// Cancellation is reported separately from failure so the UI is re-enabled
						// without a failed state.
						if (e.getType().equals(CMSStatus.CANCEL)) {
							step.profileCanceled();

						} else {
							step.profileFailed(e.getMessage());
						}
					}
				}
			}, new IResponse() {
				public void respond() {
				}
			});
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event. ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(immediateMenuItem)) {
				printImmediatly = true;

			} else if (e.getSource().equals(optionsMenuItem)) {
				printImmediatly = false;
			}
		}

		//
		// Force basic button functionality to be disabled if printing
		// is also disabled.
		//
		public void setEnabled(boolean enabled) {
			// Enabling always also requires printing to be enabled application-wide.
			super.setEnabled(enabled && MediaManagerApp.isPrintingEnabled());
		}

		public boolean isEnabled() {
			if (super.isEnabled() && MediaManagerApp.isPrintingEnabled()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * A drop-down button to print the ink restrictions swatch.
	 */
	public class PrintIRSwatchDropdownButton extends JButton implements ActionListener {
		private static final long serialVersionUID = -39330354697906592L;
		/** Whether the swatch should be printed without reviewing first. */
		private boolean printImmediatly;
		/** Menu Item for the "Print After Reviewing" menu item. */
		private JCheckBoxMenuItem optionsMenuItem;
		/** Menu Item for the "Print Immediately" menu item. */
		private JCheckBoxMenuItem immediateMenuItem;
		final IProfileStep step;
		final NewInkRestrictionsStep owner;

		/**
		 * @param owner The owning ink restrictions step.
		 * @param step The sub-step that is notified of the printing progress.
		 */
		public PrintIRSwatchDropdownButton(NewInkRestrictionsStep owner, final IProfileStep step) {
			super(StepUtils.getString("print_swatch"), null);
			this.owner = owner;

			// Create the popup menu.
			JPopupMenu popupMenu = new JPopupMenu();
			optionsMenuItem = new JCheckBoxMenuItem(owner.getString("print_after_reviewing"));
			optionsMenuItem.setSelected(true); // Initially selected
			optionsMenuItem.addActionListener(this);
			popupMenu.add(optionsMenuItem);
			immediateMenuItem = new JCheckBoxMenuItem(owner.getString("print_immediately"));
			immediateMenuItem.addActionListener(this);
			popupMenu.add(immediateMenuItem);

			// Group these so that they act mutually exclusive.
			ButtonGroup group = new ButtonGroup();
			group.add(optionsMenuItem);
			group.add(immediateMenuItem);

			this.step = step;

			addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {

					// If this step has a modeData already
					// then we dont have to save a default.
					IModeData modeData = step.getModeData();
					if (modeData == null) {
						modeData = owner.mode.createModeData(CMSType.INKRESTRICTION, "Ink Restrictions");
						// Now, send it to the engine!
						try {
							Profiler.createSwatch(owner.getProfile());
						} catch (ColorProcessException e) {
							ErrorLog.getInstance().logError(
									"Unable to create ink restrictions swatch (" + e.getMessage() + ")");
						}
					}
					modeData.setDefault(true);
					processSwatch(step.getModeData());
				}

			});
		}

		public boolean isPrintImmediatly() {
			return printImmediatly;
		}

		public void processSwatch(final IModeData data) {
			new Worker(new IWorkMessage() {
				public void performWork(Worker worker) {

					step.profileStarted();

					owner.mode = data.getMode();

					try {
						Profile profile = owner.getProfile();
						
						profile.setCMM(CMMType.ONYX);
						// False selects the main ink restriction swatch rather than the white ink
						// one.
						Profiler.printIRSwatch(profile, false);
						step.profileSucceeded();

					} catch (ColorProcessException e) {
						if (e.getType().equals(CMSStatus.CANCEL)) {
							step.profileCanceled();

						} else {
							step.profileFailed(e.getMessage());
						}
					}
				}
			}, new IResponse() {
				public void respond() {
				}
			});
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event. ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(immediateMenuItem)) {
				printImmediatly = true;

			} else if (e.getSource().equals(optionsMenuItem)) {
				printImmediatly = false;
			}
		}

		//
		// Force basic button functionality to be disabled if printing
		// is also disabled.
		//
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled && MediaManagerApp.isPrintingEnabled());
		}

		public boolean isEnabled() {
			if (super.isEnabled() && MediaManagerApp.isPrintingEnabled()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * A substep to display the read button and read the swatch.
	 */
	class ReadSwatchStep extends BasicStep implements IProfileStep {
		protected StepProgressPanel readSwatchPanel; // The main restrictions UI

		private ReadIRSwatchDropdownButton readButton; // Reads the swatch
		/**
		 * Captured when profiling starts so a cancel can restore the state held before.
		 */
		StepState tempState; // Used as a temp state holder to return to
								// previous state after cancelling
		final NewInkRestrictionsStep owner;

		ReadSwatchStep(NewInkRestrictionsStep owner) {
			super(owner.wizard, owner);
			this.owner = owner;

			// Initialize the title + progress panel.
			String title = owner.getString("read_swatch_ink_restrictions");
			String completeText = owner.getString("read_swatch_complete");
			String failureText = owner.getString("read_swatch_failure");
			readSwatchPanel = new StepProgressPanel(2, title, completeText,
					failureText);
			readButton = new ReadIRSwatchDropdownButton(owner, this);
			readButton.setOpaque(false);

			// Add the buttons to print or import the swatch.
			readSwatchPanel.addTop(readButton);

			stepUI = readSwatchPanel;
			focusableComponents.add(readButton);
			topics.add(new ReadSwatchTopic());
		}

		// Override the ability to manually enable/disable components.
		public void enableComponents(boolean enable) {
			readSwatchPanel.setEnabled(enable);
			readButton.setEnabled(enable);
		}

		public String getHeadline() {
			return owner.getString("read_swatch");
		}

		public String getName() {
			return owner.getString("read_swatch");
		}

		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}

		public void setState(StepState newState) {
			super.setState(newState);
			readSwatchPanel.setState(newState);

			if (parentStep != null) {
				parentStep.setSubstepState(this, newState);
			}
		}

		public void profileFailed(String errorMessage) {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					owner.cleanup();
					setState(StepState.FAILED);
					readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					owner.enableComponents(true);
					owner.editor.setEnabled(owner.isSwatchValid());
					owner.editorPanel.setEnabled(owner.isSwatchValid());
					owner.editor.update();
					setBusy(false);
				}
			};
		}

		public void profileSucceeded() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					setState(StepState.COMPLETED);
					readSwatchPanel.setState(StepProgressPanel.State.COMPLETE);

					// Once we processed a table, future enhancements will be
					// simply to the "values" not the "current swatch options".
					owner.useTargetDensities(false);
					owner.setInitialSetup(false);

					owner.enableComponents(true);
					boolean swatchValid = owner.isSwatchValid();
					owner.editor.setEnabled(swatchValid);
					owner.editorPanel.setEnabled(swatchValid);
					owner.editor.update();

					setBusy(false);
				}
			};
		}

		public void profileStarted() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					tempState = getState();
					setBusy(true);
					owner.enableComponents(false);
					owner.editor.setEnabled(false);
					owner.editorPanel.setEnabled(false);
				}
			};
		}

		public void profileCanceled() {
			new SwingExecutor() {
				@Override
				public void performOnSwingThread() {
					setState(tempState);
					setBusy(false);
					owner.enableComponents(true);
					owner.editor.setEnabled(owner.isSwatchValid());
					owner.editorPanel.setEnabled(owner.isSwatchValid());
				}
			};
		}

		/**
		 * Returns the ModeData for the current mode.
		 * 
		 * @return The ModeData for this step.
		 */
		public IModeData getModeData() {
			return owner.defaultModeData();
		}
	}

	/**
	 * The drop down button control that reads the swatch, or imports the
	 * readings from a file chosen by the user.
	 */
	public class ReadIRSwatchDropdownButton extends DropDownButtonMenu implements ActionListener {
		private static final long serialVersionUID = -1811311679331774311L;
		IProfileStep step;

		/** Embedded "Import Readings" menu item button. */
		private JMenuItem importReadingsMenuItem;
		/** Embedded "View Measurements" menu item button. */
		private JMenuItem viewMeasurementsMenuItem;
		final NewInkRestrictionsStep owner;

		/**
		 * Constructor for the dropdown button.
		 */
		public ReadIRSwatchDropdownButton(NewInkRestrictionsStep owner, final IProfileStep step) {
			super(StepUtils.getString("read_swatch"), null);
			this.owner = owner;

			// Create the popup menu.
			JPopupMenu popupMenu = new JPopupMenu();
			importReadingsMenuItem = new JMenuItem(owner.getString("import_readings"));
			importReadingsMenuItem.addActionListener(this);
			popupMenu.add(importReadingsMenuItem);

			ImageIcon diamondIcon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class,
					"images/black_diamond.png", new Dimension(16, 16));
			viewMeasurementsMenuItem = new JMenuItem(owner.getString("view_measurements"), diamondIcon);
			viewMeasurementsMenuItem.addActionListener(this);
			popupMenu.add(viewMeasurementsMenuItem);

			setMenu(popupMenu);
			setOpaque(false);
			addActionListener(this);
			this.step = step;
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
			try {
				// Measurements can be viewed only when the owner step is not failed or invalid and
				// the options hold readings.
				if (owner.getState().equals(StepState.FAILED) || owner.getState().equals(StepState.INVALID)) {
					viewMeasurementsMenuItem.setEnabled(false);

				} else {
					String options = owner.getProfile().getSwatchOptions();
					if (options != null && options.length() > 0) {
						NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/Readings");
						viewMeasurementsMenuItem.setEnabled(nodes != null && nodes.getLength() > 0);

					} else {
						viewMeasurementsMenuItem.setEnabled(false);
					}
				}

			} catch (ColorProcessException e) {
				viewMeasurementsMenuItem.setEnabled(false);

			} catch (XMLUtil.XMLParsingException e) {
				viewMeasurementsMenuItem.setEnabled(false);
			}
		}

		private void processTable(final IModeData data, final String filename) {
			new Worker(new IWorkMessage() {
				public void performWork(Worker worker) {

					step.profileStarted();

					// profileStarted has already run, so with null data the step is ended as
					// canceled, which re-enables the components.
					if (data == null) {
						step.profileCanceled();
						return;
					}

					owner.mode = data.getMode();

					try {
						Profile profile = owner.getProfile();
						profile.setCMM(CMMType.ONYX);
						// A file name means importing readings from that file; null means reading
						// the swatch with the instrument.
						if (filename != null) {
							Profiler.importMeasure(profile, filename);

						} else {
							Profiler.createTable(profile);
						}

						// At this point we successfully read in the table,
						// so we need to write out the new swatch options
						// to the profile.
						String swatchOptions = owner.editor.getCurrentSwatchOptions();
						// The editor's current options are written back after a successful read,
						// which marks the step as changed.
						owner.setSwatchOptions(swatchOptions);

						//mark the new dropdown selection as the initial selection.
						owner.editor.setInitial();
						owner.editor.update();
						step.profileSucceeded();

					} catch (ColorProcessException e) {
						if (e.getType().equals(CMSStatus.CANCEL)) {
							step.profileCanceled();

						} else {
							step.profileFailed(e.getMessage());
						}
					}
				}
			}, new IResponse() {
				public void respond() {
				}
			});
		}

		private void viewMeasurements(final IModeData data) {
			new Worker(new IWorkMessage() {
				public void performWork(Worker worker) {

					if (data == null) {
						return;
					}

					owner.mode = data.getMode();

					try {
						Profile profile = owner.getProfile();
						profile.setCMM(CMMType.ONYX);
						Profiler.viewMeasurements(profile);

					} catch (ColorProcessException e) {
						ErrorLog.getInstance().logError(
								"Unable to view measurements (" + e.getMessage() + ")");
					}
				}
			}, new IResponse() {
				public void respond() {
				}
			});
		}

		private String getDialogString(String key) {
			return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, key);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(viewMeasurementsMenuItem)) {
				viewMeasurements(step.getModeData());

			} else if (e.getSource().equals(importReadingsMenuItem)) {
				try {
					String options = owner.getSwatchOptions();
					// Without swatch options, importing does nothing and no dialog is shown.
					if (options != null && options.length() > 0) {
						NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/DataType");
						// Stays -1 when the options have no DataType value.
						int readerType = -1;

						if (nodes != null && nodes.getLength() > 0) {
							String data = XMLUtil.getAttributeValue(nodes.item(0), "@value");

							if (data != null) {
								readerType = Integer.parseInt(data);
							}
						}

						// Sets global UIManager labels, so they apply to every file chooser
						// created afterwards.
						UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
						UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
						UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
						UIManager.put("FileChooser.openButtonText", getDialogString("open"));
						UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
						UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

						ImportReadingsDialog dialog = new ImportReadingsDialog(readerType);
						int success = dialog.showOpenDialog(owner.stepUI);
						if (success == JFileChooser.APPROVE_OPTION) {
							File file = dialog.getSelectedFile();
							if (file != null) {
								String filePath = file.getAbsolutePath();
								processTable(step.getModeData(), filePath);
							}
						}
					}

				} catch (XMLUtil.XMLParsingException e1) {
					ErrorLog.getInstance().logError(
							"Could not parse the Ink Restriction options (" + e1.getMessage() + ")");
				}

			} else {
				// Reading goes ahead by default; only an existing set of readings with the warning
				// enabled asks for confirmation, and errors reading the options do not block it.
				boolean importReadings = true;
				try {
					String options = owner.getProfile().getSwatchOptions();
					boolean isEmpty = options == null || options.length() <= 0;
					if (!isEmpty) {
						NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/Readings");

						isEmpty = nodes == null || nodes.getLength() <= 0;

						if (!isEmpty) {
							boolean shouldShow = Boolean.parseBoolean(OnyxApp.getProperty(
									"show_read_swatch_warning", "true"));
							// Display a Warning dialog. user may cancel from
							// modifying ink restrictions.
							if (shouldShow) {
								ConfirmDialog dialog = new ConfirmDialog(true, owner.getString("read_swatch"),
										owner.getString("read_swatch_warning"), true, JOptionPane.OK_CANCEL_OPTION);
								dialog.setVisible(true);

								// Remember whether the warning should be shown next time.
								OnyxApp.setProperty("show_read_swatch_warning", dialog.dontShowSelected() ? "false"
										: "true");
								importReadings = dialog.yesPressed();
							}
						}
					}

				} catch (ColorProcessException e1) {
					ErrorLog.getInstance().logError(
							"Unable to get the profile for the current mode (" + e1.getMessage() + ")");

				} catch (XMLUtil.XMLParsingException e1) {
					ErrorLog.getInstance().logError(
							"Unable to parse the profile's swatch options (" + e1.getMessage() + ")");
				}

				if (importReadings) {
					processTable(step.getModeData(), null);
				}
			}
		}
	}
}
