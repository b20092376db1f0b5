package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.SPPrinter;
import onyx.core.source.colormanagement.NativeColorUtils;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.utils.ErrorLog;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.SpotChannelConfigDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.InkConfigTopic;
import onyx.mediamanager.helptopics.LabelColorTopic;
import onyx.mediamanager.helptopics.MediaOptionsTopic;
import onyx.mediamanager.helptopics.PageSizesTopic;
import onyx.mediamanager.helptopics.ProcessColorsTopic;
import onyx.mediamanager.helptopics.SpotColorSetupTopic;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;

/**
 * The 'Basic Settings' step of creating media in Media Manager, where
 * the ink configuration, process colors, spots and page size support
 * can be configured.
 */
public class BasicSettingsStep extends BasicStep implements
		IMediaUpdateListener, IModeUpdateListener, IPrinterUpdateListener {

	protected JComboBox<String> inkCfgsCombo;
	JButton configureInkCfgsButton;

	protected CheckBoxTable pagesTable;

	protected JComboBox<ColorInfo> colorsCombo;
	protected JComboBox<String> labelColorCombo;

	
	JButton configureColorsButton;

	protected MessagePanel colorsWarning;
	protected MessagePanel inkCfgWarning;
	protected MessagePanel spotCountInfo;

	protected IMedia media;
	protected IMode mode;

	JScrollPane scroll;
	JList<SpotDefinition> spotList;
	JButton spotsButton;
	JButton passInfoButton;
	DefaultListModel<SpotDefinition> listModel = new DefaultListModel<SpotDefinition>();
	private static Random rand = new Random();
	int insertedSpots;
	
	InkConfig savedInkConfig;
	ColorInfo savedColorInfo;
	boolean[] savedPageRows;

	boolean hasMixedCompatibleInkCfgs = false;

	final static Dimension SCROLL_SIZE = new Dimension(400, 100);
	boolean skipValidation = false;
	
	InkConfigStep			inkConfigStep;
	BasicSettingsStep$ProcessColorsStep		processColorsStep;
	PageSizesStep			pageSizesStep;
	PrinterMediaOptionsStep	printerMediaOptionsStep;
	SpotColorsStep			spotColorsStep;
	PrintLabelColorStep		printLabelColorStep;
	
	ArrayList<SpotDefinition> persistantSpotDefs = new ArrayList<SpotDefinition>();

	@GuardedBy("BasicSettingsStep.class")
	private static BasicSettingsStep instance;

	/**
	 * Only one instance exists; later calls reuse it and only swap in the new wizard, so the UI
	 * and listeners are built once. Listener registration happens in the constructor, so it is
	 * never repeated.
	 */
	public synchronized static BasicSettingsStep getInstance(IWizard iwizard) {
		if (null == instance) {
			instance = new BasicSettingsStep(iwizard);
			// initUI runs after construction rather than inside the constructor; it is also called
			// again on a printer change to rebuild the sub-steps.
			instance.initUI();
		} else {
			instance.wizard = iwizard;
		}
		return instance;
	}

	//	 String constants for detectColorSetup errors
	private final static String invalidColorSetup = getString("colors_invalid");
	private final static String separationOnlySetup = getString("colors_seps_only");
	private final static String inkCfgNoNewInkRes = getString("no_new_ink_restrictions_inkcfg");

	private BasicSettingsStep(IWizard wizard) {
		super(wizard, null);
		MediaUpdateManager.addListener(this);
		ModeUpdateManager.addListener(this);
		PrinterUpdateManager.addListener(this);
	}

	private void initUI() {
		// In case we change the printer.
		topics.clear();
		focusableComponents.clear();
		steps.clear();
		skipValidation = false;
		
		inkConfigStep			= new InkConfigStep(this);
		processColorsStep		= new BasicSettingsStep$ProcessColorsStep(this);
		printerMediaOptionsStep = new PrinterMediaOptionsStep(this);
		pageSizesStep			= new PageSizesStep(this);
		spotColorsStep			= new SpotColorsStep(this);
		printLabelColorStep		= new PrintLabelColorStep(this);
		
		// The order here is the order in which the sub-steps are stacked top to bottom in the
		// panel below, and it matches the order of the help topics.
		steps.add(inkConfigStep);
		steps.add(processColorsStep);
		steps.add(printerMediaOptionsStep);
		steps.add(spotColorsStep);
		steps.add(pageSizesStep);
		steps.add(printLabelColorStep);

		// These fields are added as they stand at this point; on the first call nothing here
		// assigns them, so entries may be null.
		focusableComponents.add(inkCfgsCombo);
		focusableComponents.add(configureInkCfgsButton);
		focusableComponents.add(colorsCombo);
		focusableComponents.add(configureColorsButton);
		focusableComponents.add(passInfoButton);
		focusableComponents.add(spotsButton);
		focusableComponents.add(pagesTable);
		focusableComponents.add(labelColorCombo);
		
		topics.add(new InkConfigTopic());
		topics.add(new ProcessColorsTopic());
		topics.add(new MediaOptionsTopic());
		topics.add(new SpotColorSetupTopic());
		topics.add(new PageSizesTopic());
		topics.add(new LabelColorTopic());
		
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

		for (IStep s : steps) {
			stepUI.add(s.getUI(), "North");
		}
	}

	@Override
	public String getHeadline() {
		return StepDefinition.MEDIA_SETTINGS_STEP.getDescription();
	}

	@Override
	public String getName() {
		return StepDefinition.MEDIA_SETTINGS_STEP.getName();
	}

	@Override
	public String getID() {
		return StepDefinition.MEDIA_SETTINGS_STEP.getID();
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(media);
	}

	@Override
	public StepState getState() {
		if (isVisited() && inkCfgsCombo.getSelectedItem() != null
				&& colorsCombo.getSelectedItem() != null)
			return StepState.COMPLETED;
		
		return StepState.INCOMPLETE;
	}

	private void setMedia(IMedia media) {
		this.media = media;		
		inkConfigStep			.setMedia(media);
		processColorsStep		.setMedia(media);
		pageSizesStep			.setMedia(media);
		spotColorsStep			.setMedia(media);
		printLabelColorStep		.setMedia(media);
	}

	@Override
	public boolean saveChanges() {

		if (null == media) return false;
		
		// no ink config
		if (inkCfgsCombo.getSelectedItem() == null) {
			final MessageDialog dialog = new MessageDialog(getString("no_ink_config"), "", MessageDialog.ERROR_MESSAGE, true, false);
			dialog.showDialog(true);
			return false;
		} else if (media.getInkConfig() == null) {
			media.setInkConfig(getInkConfig((String) inkCfgsCombo.getSelectedItem()));
		}

		// check if colorsCombo combo box was selected
		if (colorsCombo.getSelectedItem() == null) {
			final MessageDialog dialog = new MessageDialog(getString("no_color_setup"), "", MessageDialog.ERROR_MESSAGE, true, false);
			dialog.showDialog(true);
			return false;
		} else {
			if (media.getColorInfo() == null) {
				final ColorInfo colorInfo = (ColorInfo) colorsCombo.getSelectedItem();
				if (colorInfo != null)
					media.setColorInfo(colorInfo);
			}
			// The label color is stored as an index into the ink config's color order and is only
			// kept when it falls inside that range; otherwise the media keeps its earlier label
			// color.
			if (labelColorCombo.getSelectedIndex() >= 0 && labelColorCombo.getSelectedIndex() < media.getInkConfig().getColorOrder().size()) {
				media.setLabelColor(labelColorCombo.getSelectedIndex());
			}
		}
		//storing any spots chosen for an inkConfig with an multi-channel CSF
		if(spotList != null) {
			ArrayList<SpotDefinition> spotList1 = new ArrayList<SpotDefinition>();
			for (int i =0; i < spotList.getModel().getSize(); i++){
				spotList1.add( spotList.getModel().getElementAt(i));
			}
			// The spots shown in the list replace the ColorInfo's spot definitions in list order.
			// This relies on the media having a ColorInfo by this point.
			media.getColorInfo().setSpotDefinitions(spotList1);
		}
		if (!validateColorSetup()) {
			return false;
		}

		if (media.getMediaGroup() == null) {
			return false;
		}

		media.save();

		// Check if media set is valid. If media set is not valid then the inkConfig and 
		// color setup need to be reset to old values, and then media saved again.
		if (!skipValidation) {
			// Validation runs after the first save, since it checks the media set by its stored
			// name; if neither validation nor opening media options succeeds, the backed-up ink
			// config and color setup are restored and saved again.
			if(!SPPrinter.validateMediaSet(MediaManagerApp.getActivePrinter().getName(), media.getNameWithMediaGroup())) {
				if (!openMediaSettings(MediaManagerApp.getActivePrinter(), media)) {

					new MessageDialog(stepUI, StepUtils.getString("invalid_media_set"),
							"", MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);

					// A null backup leaves the current value in place, so on the first save after
					// a printer change the rejected settings stay on the media.
					if (savedInkConfig!=null) {
						media.setInkConfig(savedInkConfig);
					}
					if (savedColorInfo!=null) {
						media.setColorInfo(savedColorInfo);
					}
					media.save();

					return false;
				}
			}
		}

		// The backup is only refreshed after a successful save, so a later failed validation rolls
		// back to the last good settings rather than the rejected ones.
		backup();
		MediaUpdateManager.setMedia(this, media);

		return true;
	}

	/**
	 * Validates the color setup selected in the colors combo.
	 * 
	 * @return true if the color setup is valid
	 */
	final boolean validateColorSetup() 
	{
		return validateColorSetup((ColorInfo)colorsCombo.getSelectedItem());
	}
	
	/**
	 * Checks the given color setup against the media's ink config and
	 * shows or hides the related warnings.
	 * @param colorInfo - ColorInfo to check; null makes the setup invalid.
	 * @return true if the media has a color setup and <colorInfo> is
	 * 			compatible (or separations only) with the ink config.
	 */
	final boolean validateColorSetup(ColorInfo colorInfo) {

		if(null == media)
			return false;

		boolean isValid = true;

		final InkConfig inkConfig = media.getInkConfig();

		// A media without its own color setup is invalid even when colorInfo is compatible, but
		// the warning panels are still updated below.
		if (media.getColorInfo() == null)
			isValid = false;

		// Warn if the ink config does not support the new ink restrictions
		if (hasMixedCompatibleInkCfgs) {
			// Contone ink configs never get this warning.
			if (!InkRestrictionUtils.supportsNewInkRestrictions(inkConfig) && !inkConfig.isContone()) {
				inkCfgWarning.setText(inkCfgNoNewInkRes);
				inkCfgWarning.setVisible(true);
			} else {
				inkCfgWarning.setVisible(false);
			}
		}

		// Check if the colorsCombo combo box was selected
		if (colorInfo==null || inkConfig==null) {
			isValid = false;

		} else {
			final ColorInfo.Compatibility compatibility = colorInfo.checkCompatibility(inkConfig);

			switch (compatibility) {
			case COLOR_COMPATIBLE:
				colorsWarning.setVisible(false);
				break;
			case COLOR_SEPS_ONLY:
				colorsWarning.setText(separationOnlySetup);
				colorsWarning.setVisible(true);
				break;
			case COLOR_INCOMPATIBLE:
				isValid = false;
				colorsWarning.setText(invalidColorSetup);
				colorsWarning.setVisible(true);
				break;
			// Any compatibility value not handled above counts as invalid and leaves the warning
			// panel unchanged.
			default:
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	@Override
	public void prepareForDisplay() {
		inkConfigStep	.loadInkCfgs();
		processColorsStep.loadColors();
	}

	@Override
	public void processMediaChange(Object source, IMedia media) {

		// Changes this step published itself are ignored, so saving does not re-run setMedia and
		// backup on its own media.
		if (source == this)
			return;

		setMedia(media);

		backup();
	}

	@Override
	public void processModeChange(Object source, IMode mode) {

		// printer mode has changed in mode update manager
		if (this.mode != mode)
			this.mode = mode;

		if (media!=null) {
			boolean anyModes = !media.getAllModes().isEmpty();
			// The ink config can only be changed while the media has no modes.
			inkCfgsCombo.setEnabled(!anyModes);
		}
	}

	@Override
	public void processPrinterChange(Object source, IPrinter printer) {
		/*
		 * Clear everything to the clean state, which is going to 
		 * be a full reinitialization.
		 */
		savedColorInfo = null;
		savedInkConfig = null;
		initUI();
	}

	/**
	 * backup current settings
	 */
	private void backup() {
		if(null != media) { 
			savedInkConfig = media.getInkConfig();
			savedColorInfo = media.getColorInfo();
		} else {
			savedInkConfig = null;
			savedColorInfo = null;
		}
		savedPageRows = pageSizesStep.pageSizeChecked();
	}

	@Override
	public boolean needsSaving() {
		return true;
	}
	
	/**
	 * Return the InkConfig instance whose name is <inkCfgName> whether it
	 * is available through the media instance or available via enumeration
	 * @param inkCfgName
	 * @return InkConfig instance whose name is <inkCfgName> or null.
	 */
	final InkConfig getInkConfig(final String inkCfgName)
	{
		// The media's own ink config takes precedence over the printer's list when names match, so
		// edits held on that instance are kept.
		if (media!=null && media.getInkConfig()!=null)
		{
			// media has a inkCfg, check that
			if (media.getInkConfig().getName().equals(inkCfgName))
			{
				return media.getInkConfig();
			}
		}

		final IPrinter printer = MediaManagerApp.getActivePrinter();
		final Collection<InkConfig> inkCfgList;

		// Check for and return a matching InkConfig available via
		// enumeration of the available InkConfigurations
		if ((inkCfgList = printer.getAllInkConfigurations())!=null)
		{
			for (InkConfig candidateInkCfg:inkCfgList)
			{
				// The first name match wins; names are compared case-sensitively.
				if (candidateInkCfg.getName().equals(inkCfgName))
				{
					return candidateInkCfg;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the media's ColorInfo, creating and assigning one first if
	 * the media has none.
	 * @return the media's ColorInfo, or null if there is no media.
	 */
	final ColorInfo getColorInfo()
	{
		if (media == null) return null;
		
        ColorInfo colorInfo;
        
        // See if the media already has associated ColorInfo.
        if ((colorInfo = media.getColorInfo()) == null) {
        	
        	Object selectedColorInfo;
        	
        	// No previously associated Media CSF object, so instantiate one
        	// from the selected colorsCombo object.
        	if ((selectedColorInfo =colorsCombo.getSelectedItem()) != null) {
        		// A clone is taken so the media does not share the ColorInfo shown in the combo.
        		colorInfo =((ColorInfo)selectedColorInfo).clone();
        	
        
        	// Failing that, retrieve from the selected inkCfg and instantiate
        	// a new ColorInfo from that.
        	} else {
        		String selectedInkCfgName;
        		IPrinter activePrinter;
        		Collection<InkConfig> iInkCfgs;
        		
            	if ((selectedInkCfgName =(String)inkCfgsCombo.getSelectedItem()) != null) {
            		
            		// See if the media is already associated with the target inkConfig
            		if (media.getInkConfig() != null && 
            			media.getInkConfig().getName().equals(selectedInkCfgName)) {
            			InkConfig inkCfg = media.getInkConfig();
            			// A fresh ColorInfo is sized from the ink config's color count, spot
            			// count, HiFi mode and photometric settings.
            			colorInfo = new ColorInfo(inkCfg.getNumColors(), inkCfg.getNumSpotColors(),
            					inkCfg.getHiFiMode(), inkCfg.getPhotometric());
            			
            		// Get the inkCfg from the active printer and instantiate a media CSF object
            		} else if ((activePrinter = MediaManagerApp.getActivePrinter()) != null) {
            			
            			// See if the inkConfig is retrievable from the active printer
                		if ((iInkCfgs = activePrinter.getAllInkConfigurations()) != null) {
                    	
                        	for (InkConfig iInkCfg : iInkCfgs) {
                        		if (selectedInkCfgName.equals(iInkCfg.getName())) {
                        			colorInfo = new ColorInfo(iInkCfg.getNumColors(), iInkCfg.getNumSpotColors(),
                        					iInkCfg.getHiFiMode(), iInkCfg.getPhotometric());
                        			break;
                        		}
                        	}
                		}            			
            		}
            	}
        	}
        }
        // Associate the new ColorInfo object with the media
        if (media.getColorInfo() == null) {
        	media.setColorInfo(colorInfo);
        }
        return media.getColorInfo();
	}


	
	/**
	 * Rebuilds the spot list for the selected inkCfg, reusing the spots
	 * of the previous inkCfg where possible.
	 */
	public void updateSpots() {
		
		ColorInfo clrInfo;
		
		// Clear out the spot lists for manual ink channels, and persist
		// any existing spots for the new inkCfg.
        if ((clrInfo = getColorInfo()) != null) {
    		
    		ArrayList<SpotDefinition> spotDefs;
    		if ((spotDefs = clrInfo.getSpotDefinitions()) != null && spotDefs.size() > 0)
    		{
    			// Backup the spot definitions associated with the previous inkCfg
    			persistantSpotDefs.clear();
    			persistantSpotDefs.addAll(spotDefs);
    			
    			// Clear out the spot definition info out of the ColorInfo for
    			// the media to make room for the new inkCfg
    			for (SpotDefinition spotDef : spotDefs) {
    				clrInfo.removeSpotDefinition(spotDef, true);
    			}
    		}
            
            insertedSpots = 0;    // Number of inserted spot colours
            listModel.clear();
            spotColorsStep.updateSpotCount();
        }
        
        // Retrieve the selected inkCfg and build any spot placeholders for it.
        InkConfig inkCfg;
		if(inkCfgsCombo.getSelectedItem() != null  
				&& (inkCfg = getInkConfig((String)inkCfgsCombo.getSelectedItem())) != null
 					&& clrInfo != null) {

    		final int num = inkCfg.getNumColors();
    		int spotChannelCount= inkCfg.getNumSpotColors();
    		
    		ArrayList<MLInfo.Channel> channelsPresent = inkCfg.getMLInfo().getChannelsPresent();
    			
			for (int i = 0; i < spotChannelCount; i++) {
				// Spot channels are the last spotChannelCount entries of the present channels, so
				// index num-spotChannelCount+i picks spot i; e.g. 8 colors with 2 spots reads
				// channels 6 and 7. This assumes channelsPresent has at least num entries.
				MLInfo.Channel channelInfo = channelsPresent.get(num-spotChannelCount + i);
    				
    			// Try and get the a spot from the previous inkCfg at the
    			// same position as the placeholder in the new inkCfg.
    			SpotDefinition spotDef = null;
    			// Spots from the previous inkCfg are reused by position, so spot i of the old
    			// config fills placeholder i of the new one; extra old spots beyond
    			// spotChannelCount are left out, and missing ones get new placeholders.
    			if (i < persistantSpotDefs.size()) {
    				spotDef = persistantSpotDefs.get(i);
            	}
    			
    			// Add the new placeholder if necessary
    			if (spotDef==null) {
	    			spotDef = newSpot(clrInfo, channelInfo.getAlias(),
		    					channelInfo.getCIELab(),
		    					channelInfo.getRGB(),
		    					channelInfo.getOpacity());
    			}
    			
    			// Add the spot to the spotList and ColorInfo model objects.
    			clrInfo.addSpotDefinition(spotDef, true);
    			listModel.addElement(spotDef);
                insertedSpots++;
    		}
            spotColorsStep.updateSpotCount();
    	}
    }

	public void loadSpots() {
		insertedSpots = 0;    // Number of inserted spot colours
        listModel.clear();
        spotColorsStep.updateSpotCount();

		// cof is used without a null check inside the loop, so this relies on getColorInfo
		// returning a value whenever an inkCfg is selected.
		ColorInfo cof = getColorInfo();
		if(inkCfgsCombo.getSelectedItem() != null && getInkConfig((String)inkCfgsCombo.getSelectedItem())!=null){
    		// Spots are read by index up to the ColorInfo's spot count, so its spot definition
    		// list must hold at least that many entries.
    		for (int i = 0, numSpotColors= cof.getNumSpotColors(); i < numSpotColors; i++) {
    			SpotDefinition spot = (SpotDefinition) cof.getSpotDefinitions().get(i);
    			listModel.addElement(spot);
                insertedSpots++;
    		}
    	
            spotColorsStep.updateSpotCount();
		}
	}

	static String getString(String key) {
		return StepUtils.getString(key);
	}

	final void editSpot() {

		SpotDefinition spot = spotList.getSelectedValue();

		if (null != spot) {

			final Color c = spot.getRGB();
			final String[] labValues;

			Double[] labs = spot.getLabValues();

			// Stored Lab values are used when all three are set; otherwise Lab is derived from the
			// spot's RGB color.
			if (labs!=null && labs[0] != null && labs[1] != null && labs[2] != null) {
				labValues = new String[] { String.valueOf(labs[0]), String.valueOf(labs[1]), String.valueOf(labs[2]) };
			}
			else {
				double[] newLabs = NativeColorUtils.convertRGBToLab(c.getRed(), c.getGreen(), c.getBlue());
				labValues = new String[] { String.valueOf(newLabs[0]), String.valueOf(newLabs[1]), String.valueOf(newLabs[2]) };
			}

			String[] rgbValues = null;
			Integer[] rgb = spot.getOriginalRGBValues();
			if(rgb != null && rgb[0] != null && rgb[1] != null && rgb[2] !=null)
				rgbValues = new String[] { String.valueOf(rgb[0]), String.valueOf(rgb[1]), String.valueOf(rgb[2]) };
			
		    // The dialog is given a 1-based spot number taken from the list selection.
		    final SpotChannelConfigDialog dialog = new SpotChannelConfigDialog(stepUI, spot.getName(), labValues, rgbValues, spotList.getSelectedIndex()+1, false, true, spot.getOpacity()); 
	
		    // The names of all other spots are passed so the dialog can reject a duplicate name;
		    // the spot's own name stays allowed.
		    dialog.validateSpotName(getInvalidNameList(spot), false);
		    dialog.showDialog(true);
	
		    if (dialog.okPressed()) {
	
		        final String name = dialog.getName();
		        final String l = dialog.getLValue();
		        final String a = dialog.getAValue();
		        final String b = dialog.getBValue();
		        final String[] rgb2 = dialog.getRGBValues();
	
		        // The shown RGB is always recomputed from the entered Lab values, and
		        // Double.parseDouble throws if the dialog returns text that is not a number.
		        final int[] rgbValues2 = NativeColorUtils.convertLabTosRGB(Double.parseDouble(l), Double.parseDouble(a), Double.parseDouble(b));
		        spot.setName(name);
		        spot.setValues(rgbValues2);
		        spot.setOpacity(dialog.getOpacityValue());
		        Double [] tempVal = new Double[3];
		        tempVal[0] = Double.valueOf(l);
		        tempVal[1] = Double.valueOf(a);
		        tempVal[2] = Double.valueOf(b);
		        spot.setLabValues(tempVal);
		        
		        Integer [] tempRGBValues;
		        if(rgb2 != null && rgb2[0] != null && rgb2[1] != null && rgb2[2] != null)
		        {
		        	tempRGBValues = new Integer[3];
			        tempRGBValues[0] = Integer.valueOf(rgb2[0]);
			        tempRGBValues[1] = Integer.valueOf(rgb2[1]);
			        tempRGBValues[2] = Integer.valueOf(rgb2[2]);
		        }
		        else
		        {
		        	// Without a full set of original RGB values, an array of three nulls is
		        	// stored, and that array fails the null checks used when editing.
		        	tempRGBValues = new Integer[3];
		        }
		        
		        spot.setOriginalRGBValues(tempRGBValues);
		        spotList.updateUI();
		    } 
		}
	}

	final SpotDefinition newSpot(ColorInfo colorInfo, final String channel, final String[] labStringValues, String[] origValues, Double opacity) {
		Color c = null;
		Double[] labValues = null;
		
		if (labStringValues!=null 
			&& labStringValues.length>=3 
			&& labStringValues[0]!=null 
			&& labStringValues[1]!=null 
			&& labStringValues[2]!=null) 
		{
			try {
				int[] r = NativeColorUtils.convertLabTosRGB(Double.parseDouble(labStringValues[0]), Double.parseDouble(labStringValues[1]), Double.parseDouble(labStringValues[2]));
				c = new Color(r[0], r[1], r[2]);
				labValues = new Double[] {Double.parseDouble(labStringValues[0]), Double.parseDouble(labStringValues[1]), Double.parseDouble(labStringValues[2])};
			}
			catch (Error e)
			{
				// If the conversion fails, the spot falls back to black and labValues stays null,
				// so no Lab values are stored.
				if (c == null) {
					ErrorLog.getInstance().logError("NativeColorUtils.ConvertLabTosRGB failed");
				 	c = new Color(0, 0, 0);	// default if conversion fails.
				}
			}
		}
		else {
			// No Lab values, so just use a random color
			c = new Color(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
		}
		
		Integer[] origRGBTypeValues = null;
		if(origValues != null && origValues.length == 3 && 
				origValues[0] != null && 
				origValues[1] != null && 
				origValues[2] != null)
		{
			origRGBTypeValues = new Integer[3];
			origRGBTypeValues[0] = Integer.valueOf(origValues[0]); 
			origRGBTypeValues[1] = Integer.valueOf(origValues[1]); 
			origRGBTypeValues[2] = Integer.valueOf(origValues[2]); 
		}
		
		final String name;
		// Without a channel alias, the ColorInfo gives the next spot name.
		if (channel==null)
		{
			name = colorInfo.getNextSpotName();
		}
		else
		{
			// Use the value passed in as the name of the spot channel
			name = channel;
		}	
		
		final SpotDefinition def = new SpotDefinition(name);
		
		def.setValues(new int[] {c.getRed(), c.getGreen(), c.getBlue()});
		// Spot values are stored as three 8-bit samples, matching the RGB triple set above.
		def.setSamples(3);
		def.setBitsPerSample(8);
		if(labValues != null) def.setLabValues(labValues);
		if(origRGBTypeValues != null) def.setOriginalRGBValues(origRGBTypeValues);
		
		if (opacity!=null) 
			def.setOpacity(opacity);
		
		return def;
	}
	
	private String[] getInvalidNameList(SpotDefinition spot) {

	    final ArrayList<String> list = new ArrayList<String>();
	    final int size = listModel.getSize();

	    for (int i = 0; i < size; i++) {
	        SpotDefinition other = listModel.get(i);
	        if (other != spot) {
	            list.add(other.getName());
	        }
	    }
	    return list.toArray(new String[list.size()]);
	}
    
	final boolean openMediaSettings(final IPrinter printer, final IMedia media) {
		if (printer != null && media != null) {
			// build mediaset name
			String mediaSet;

			if(media.getMediaGroup() == null) {
				return false;
			}

			mediaSet = media.getNameWithMediaGroup();

  			// A NativeException counts as an invalid media set and is otherwise ignored.
  			try {
				SPPrinter.openMediaOptions(printer.getName(), mediaSet);
				return true;	// MediaSet OK
			} catch (final NativeException e) {
			}
		}
        return false;
	}

	/**
	 * The PrinterMediaOptionsStep class gives access to the printer's media options in the
	 * media manager wizard.
	 */
	static class PrinterMediaOptionsStep extends BasicStep
	{
	   /**
	    * Stays true unless the printer reports no media options; the click handler re-enables the
	    * button only when this is true.
	    */
	   JButton optionsButton;
	   boolean hasOptions = true;
	   final BasicSettingsStep settings;

	   /**
	    * Constructor for the PrinterMediaOptionsStep.
	    */
	   PrinterMediaOptionsStep(BasicSettingsStep settingsStep)
	   {
	      super(settingsStep.wizard, settingsStep);
	      settings = settingsStep;

	      StepProgressPanel panel =
	         new StepProgressPanel(3,
	                               BasicSettingsStep.getString("media_options_description")); // $NON-NLS-1$
	      optionsButton = new JButton(BasicSettingsStep.getString("media_options")); // $NON-NLS-1$
	      try {
	         // If the native query fails, the step assumes options exist so the button stays enabled
	         // and the user can still try the dialog.
	         hasOptions = SPPrinter.hasMediaOptions(MediaManagerApp.getActivePrinter().getName());
	      }
	      catch(NativeException nex) {
	         hasOptions = true;
	      }
	      optionsButton.setEnabled(hasOptions);
	      optionsButton.setOpaque(false);
	      focusableComponents.add(optionsButton);
	      optionsButton.addActionListener(new ActionListener()
	      {
	         public void actionPerformed(ActionEvent e)
	         {
	            // Disabling the button while the dialog is open stops a second dialog from being
	            // started by another click.
	            if (hasOptions) {
	               optionsButton.setEnabled(false);
	            }

	            new SwingWorker<Object, Object>() 
	            {
	               @Override
	               public Object doInBackground() {
	                  // Runs off the event dispatch thread so the wizard stays responsive while the
	                  // printer's dialog is open; done() restores the button on the event thread.
	                  MediaManagerApp.getActivePrinter().displayMediaOptionsDialog();
	                  return null;
	               }
	               @Override
	               public void done() {
	                  if (hasOptions) {
	                     optionsButton.setEnabled(true);
	                  }
	               }
	            }.execute();
	         }
	      });
	      panel.addTop(optionsButton);
	      panel.addTop(Box.createHorizontalStrut(20));
	      stepUI = panel;
	   }

	   @Override
	   public String getHeadline()
	   {
	      return BasicSettingsStep.getString("media_options"); // $NON-NLS-1$
	   }

	   @Override
	   public String getName()
	   {
	      return BasicSettingsStep.getString("media_options"); // $NON-NLS-1$
	   }

	   /**
	    * This step always reports COMPLETED, whatever the user chooses.
	    */
	   public StepState getState()
	   {
	      return StepState.COMPLETED;
	   }


	}

	/**
	 * Step with the button that opens the spot list dialog and a label that shows the media's spot
	 * count.
	 */
	static class SpotColorsStep extends BasicStep
	{
	   final BasicSettingsStep settingsStep;

	   /**
	    * Constructor for SpotColorsStep class.
	    * 
	    * @param settingsStep The basic settings step that this step is a part of.
	    */
	   SpotColorsStep(BasicSettingsStep settingsStep)
	   {
	      super(settingsStep.wizard, settingsStep);
	      this.settingsStep = settingsStep;

	      // Spot setup panel
	      JPanel panel = new TransPanel(new StackedBorderLayout(5, 5));
	      panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	      settingsStep.spotsButton = new JButton(BasicSettingsStep.getString("spot_color_setup")); // $NON-NLS-1$
	      settingsStep.spotsButton.setOpaque(false);
	      settingsStep.spotsButton.addActionListener(new ActionListener() {
	         public void actionPerformed(ActionEvent ae)
	         {
	            new BasicSettingsStep$SpotListDialog(SpotColorsStep.this.settingsStep).showDialog(true);
	         }
	      });
	      settingsStep.spotCountInfo = new MessagePanel("", 1); // $NON-NLS-1$
	      settingsStep.spotCountInfo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 24));
	      StepProgressPanel spotSetupPanel = new StepProgressPanel(0, StepUtils
	            .getString("spot_setup_desc")); //$NON-NLS-1$
	      // The spot setup is optional, so the wizard can proceed with no spots.
	      spotSetupPanel.setOptional(true, null);
	      spotSetupPanel.addTop(settingsStep.spotsButton);
	      spotSetupPanel.addTop(Box.createHorizontalStrut(20));
	      spotSetupPanel.add(settingsStep.spotCountInfo, "NorthRight"); // $NON-NLS-1$
	      panel.add(spotSetupPanel);
	      stepUI = panel;
	   }

	   public void setMedia(IMedia med)
	   {
	      // With null media the label keeps whatever it last showed.
	      if (med != null)
	      {
	         updateSpotCount();
	      }

	   }

	   public void updateSpotCount()
	   {
	      // If there is no current color info
	      ColorInfo colorInfo = settingsStep.getColorInfo();
	      if (colorInfo == null) {
	         settingsStep.spotCountInfo.setVisible(false);
	         return;
	      }

	      String inkCfgName = (String) settingsStep.inkCfgsCombo.getSelectedItem();
	      InkConfig cfg = settingsStep.getInkConfig(inkCfgName);
	      int inkConfigSpotCount = 0;
	      if (cfg != null) {
	         inkConfigSpotCount = cfg.getNumSpotColors();
	      }

	      // Set the visibility of the control based on existing spot counts
	      int mediaSpotCount = colorInfo.getNumSpotColors();
	      // The label is shown when either the media or the selected ink config has spots. For
	      // example, with 0 media spots and an ink config with 2, it is visible and reads 0.
	      settingsStep.spotCountInfo.setVisible(mediaSpotCount > 0 || inkConfigSpotCount > 0);

	      // update text
	      String spotCountStr = String.format(StepUtils.getString("spot_count_fmt"), colorInfo.getNumSpotColors());  //$NON-NLS-1$
	      settingsStep.spotCountInfo.setText(spotCountStr);
	   }

	}
}
