/*
 * Runs the ink-limit wizard step as one shared instance that holds a chooser substep and an adjust
 * substep and listens for mode changes. On a mode change it loads the mode's default ink-limit
 * entry, reading the limit from that entry's table or falling back to printer defaults or to a
 * type chosen from the ink configuration, and passes the channel count to the editors. saveChanges
 * builds a swatch when needed, writes the edited limit into the selected table and makes the entry
 * the mode default, while needsSaving compares against the entry and limit recorded at load or at
 * the last save. The static helpers lay out labelled spinners and derive auto black and chromatic
 * values from spinner values through piecewise-linear thresholds.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitReader;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitWriter;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.helptopics.PrintInkLimitsSwatchTopic;
import onyx.mediamanager.helptopics.SelectInkLimitTopic;
import onyx.mediamanager.helptopics.SettingInkLimitsTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

public class InkLimitsSwatchStep extends BasicStep implements IModeUpdateListener {
	static final CMSType stepType = CMSType.INKLIMIT;
	IMode mode;
    /**
     * Single shared step, created lazily by the synchronized getInstance.
     */
    @GuardedBy("InkLimitsSwatchStep.class")
    private static InkLimitsSwatchStep instance;
	ChooseInkLimitChooserStep chooseCalibrationStep;
	AdjustInkLimitsStep adjustInkLimitsStep;
	
	/**
	 * Entry and limit recorded at load or at the last successful save; needsSaving compares the
	 * current state against them.
	 */
	private IModeData originalModeData = null;
	private InkLimit originalInkLimit = null;

    private static final int DEFAULT_INKLIMIT = 400;
    /**
     * Percent bounds used when clamping printer defaults; the maximum is replaced by numColors ×
     * 100 in most cases.
     */
    private static final int MIN_INKLIMIT = 100;
    private static final int MAX_INKLIMIT = 700;
    private static final double DEFAULT_LEGACY_INKLIMIT = 1.0;
    private static final double MIN_LEGACY_INKLIMIT = 1.0;
    private static final double MAX_LEGACY_INKLIMIT = 7.0;

    /**
     * Threshold pairs for getBlackValue: A for single inks, B for two-ink and C for three-ink
     * values, in the limit's scale where 3.0 means 300%.
     */
    private static final double LOW_THRESHOLD_A = 1.9;
    private static final double HIGH_THRESHOLD_A = 3.0;
    private static final double LOW_THRESHOLD_B = 1.9;
    private static final double HIGH_THRESHOLD_B = 3.0;
    private static final double LOW_THRESHOLD_C = 2.5;
    private static final double HIGH_THRESHOLD_C = 3.2;
    
	/**
	 * The first call creates the step and builds its UI; later calls only swap the wizard, keeping
	 * UI, substeps and loaded state.
	 */
	public static synchronized InkLimitsSwatchStep getInstance(IWizard wizard) {
		if (instance == null) {
			instance = new InkLimitsSwatchStep(wizard);
			instance.initUI();
		}
		else
			instance.wizard = wizard;
		
		return instance;
	}
	
	private InkLimitsSwatchStep(IWizard wizard) {
		super(wizard, null);
		// Registers at construction, so processModeChange runs for the shared instance.
		ModeUpdateManager.addListener(this);
	}
	
	/**
	 * Lists are cleared first so a repeat call does not duplicate topics, substeps or focus
	 * targets; the substeps must exist before the loop that stacks their UIs.
	 */
	private void initUI() {
		topics.clear();
		focusableComponents.clear();

		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		
		chooseCalibrationStep = new ChooseInkLimitChooserStep(this);
		adjustInkLimitsStep = new AdjustInkLimitsStep(this);
		
		steps.clear();
		steps.add(chooseCalibrationStep);
		steps.add(adjustInkLimitsStep);
		
		for (IStep step : steps) {
			stepUI.add(step.getUI(), "North");
			focusableComponents.addAll(step.getFocusableComponents());
		}
		
		stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH + 5), "South");

		topics.add(new SelectInkLimitTopic());
		topics.add(new PrintInkLimitsSwatchTopic());
		topics.add(new SettingInkLimitsTopic());

	}
	
    
	@Override
    public String getHeadline() {
        return StepDefinition.INK_LIMITS_SWATCH_STEP.getDescription();
    }
	

	@Override
	public String getName() {
		return StepDefinition.INK_LIMITS_SWATCH_STEP.getName();
	}
	

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(mode);
	}
	

	@Override
	public void setVisited(boolean visited) {
		super.setVisited(visited);
		
		chooseCalibrationStep.setVisited(visited);
		adjustInkLimitsStep.setVisited(visited);
	}
	
	
	@Override
	public void processModeChange(Object eventSource, IMode mode) {
		// Same mode object: nothing reloads, so edits in progress stay.
		if (this.mode == mode)
			return;
		
		this.mode = mode;
    	
		setVisited(false);
		// Reset so that, for a mode without a default entry, any valid selection counts as needing
		// a save.
		originalModeData = null;
		
		if (mode != null) {
			Collection<IModeData> cms = mode.getModeData(stepType);
	    	
	    	for (IModeData data : cms) {
	    		if (data.isDefault()) {
	    			originalModeData = data;
	    			setModeData(originalModeData);
	    			break;
	    		}
	    	}
	    	
			InkConfig inkConfig = mode.getInkConfig();
	    	if (inkConfig != null) {
	    		int numColors = inkConfig.getNumColors();
	    		// The full color count, spot colors included, sets the editors' ranges.
	    		adjustInkLimitsStep.setChannels(numColors);
	    	}

		}
		else {
			// No mode: the substeps and UI are rebuilt, dropping the previous selection and
			// values.
			instance.initUI();
		}
		
		super.processModeChange(eventSource, mode);
	}

	
	/**
	 * Reads the limit stored in the entry's table; if there is none, falls back to the printer's
	 * defaults for this printer, media and mode, then to a type chosen from the ink configuration,
	 * and finally to a basic limit. The result is recorded as the original limit and pushed into
	 * the adjust step.
	 */
	final void setModeData(IModeData cms) {
		TableFile table = cms.getTable();
		table.isValid();
		FParseInkLimitReader reader = new FParseInkLimitReader();
		reader.parse(table);
		
		InkLimit limit = reader.getInkLimit();
		
		// If we don't find an ink limit in the table, check 
		// the printer's default ink limits.
		if (limit == null) {
			InkConfig inkConfig = cms.getMode().getInkConfig();

			if (inkConfig != null) {
				int[] inkLimits = SPPrinter.getDefaultInkLimits(
						MediaManagerApp.getActivePrinter().getName(), 
						cms.getMode().getMedia().getNameWithMediaGroup(), 
						cms.getMode().getName());
				
				// Default ink limits are available, so use them
				if (inkLimits != null) {
					// Clamps indices 1–7 in place before any are read; index 0 selects the limit
					// type below.
					this.ensureLimitsAreWithinRange(inkLimits, inkConfig.getNumColors());
					
					// Type 1 reads seven values, type 2 reads index 1 plus a flag at index 8, type
					// 3 reads index 1, and any other type builds a basic limit from indices 1, 4
					// and 7; every value except the flag is divided by 100, so 350 becomes 3.5.
					switch(inkLimits[0]) {
						case 1:
							limit = new AdvancedInkLimit(inkLimits[1]/100.0,
									inkLimits[2]/100.0, 
									inkLimits[3]/100.0, 
									inkLimits[4]/100.0, 
									inkLimits[5]/100.0,
									inkLimits[6]/100.0, 
									inkLimits[7]/100.0);
							break;
						case 2:
							limit = new LegacyInkLimit(inkLimits[1]/100.0, inkLimits[8] != 0);
							break;
						case 3:
							limit = new MultiChannelInkLimit(inkLimits[1]/100.0);
							break;
						default:
							limit = new BasicInkLimit(inkLimits[1]/100.0, inkLimits[4]/100.0, inkLimits[7]/100.0);
							break;
					}
				}
				// No default ink limits, so base
				// it off of the number of channels
				else {
					if (inkConfig != null) {
						int conventionalChannels = inkConfig.getNumColors() - inkConfig.getNumSpotColors();
						// Same choice as the chooser step's empty-selection case: a particular
						// process-options bit, fewer than 3 conventional channels, or exactly 3
						// with under 8 output bits selects multichannel.
						if (((inkConfig.getProcessOptions() & 0x08000000) != 0)) {
			    			limit = new MultiChannelInkLimit();
			    		}
			    		else if (conventionalChannels < 3) {
			    			limit = new MultiChannelInkLimit();
			    		}
			    		else if (conventionalChannels == 3 && inkConfig.getOutputBits() < 8) {
			    			limit = new MultiChannelInkLimit();
			    		}
			    		else {
			    			limit = new BasicInkLimit();
			    		}
					}
				}
			}
		}

		// no ink configuration or table, so assume a "basic" limit
		if (limit == null) {
			limit = new BasicInkLimit();
		}
			
		originalInkLimit = limit;
		adjustInkLimitsStep.setLimit(limit);
	}
	
	/**
	 * Saves pending changes before returning the chooser's selection, so every caller also runs
	 * saveChanges.
	 */
	final IModeData defaultModeData() {
		this.saveChanges();
		return chooseCalibrationStep.getDefault();
	}
	
	
	final String getString(String key) {
		return StepUtils.getString(key);
	}
	
	
	@Override
	public void enableComponents(boolean enable) {
		chooseCalibrationStep.enableComponents(enable);

		// Going through defaultModeData means enabling or disabling this step also runs
		// saveChanges. The adjust step needs a selection and the test image a valid table.
		IModeData data = defaultModeData();
		adjustInkLimitsStep.enableComponents(enable && data != null);
		boolean enableTestStep = data != null && data.getTable() != null && data.getTable().isValid();
		enableTestImageStep(enable && enableTestStep);
	}
	
	
	public void prepareForDisplay() {
		if (mode == null) {
			enableComponents(false);
		}
		else {
			chooseCalibrationStep.setMode(mode);
			// Hides the default-entry warning each time the step is shown with a mode.
			adjustInkLimitsStep.displayMessagePanel(false);
		}
		super.prepareForDisplay();
	}
	
	/**
	 * Returns false without a mode and true when nothing is selected. Otherwise it creates the
	 * swatch file if that is not valid, returning false if creation fails, then writes the current
	 * limit into the table. Only when the table or swatch is valid afterward does the entry become
	 * the mode default, the mode get saved and the originals update, and only then is true
	 * returned.
	 */
	@Override
	public boolean saveChanges() {
		if (mode != null) {
			IModeData cms = chooseCalibrationStep.getCMS();
			if (cms == null) {
				return true;
			}

			TableFile table = cms.getTable();
			SwatchFile swatch = cms.getSwatch();
			
			if (!swatch.isValid()) {
				Profile profile = null;
				try {
					profile = new Profile(cms, mode, false);
					profile.setCMM(CMMType.ONYX);
					Profiler.createSwatch(profile);
				} catch(ColorProcessException e) {
					ErrorLog.getInstance().logError("Unable to create swatchfile for Ink Limit: " + swatch.getFile());
					return false;
				} finally {
					if (profile != null) {
						profile.dispose();
					}
				}
			}

			FParseInkLimitWriter writer = new FParseInkLimitWriter();
			InkLimit limit = adjustInkLimitsStep.getLimit();
			writer.setInkLimit(limit);
			writer.write(table);

			boolean updated = false;
			if (((table != null && table.isValid()) || (swatch != null && swatch.isValid()))) {
				mode.setDefaultModeData(cms);
				mode.save();
				
				originalModeData = cms;
				originalInkLimit = limit;
				updated = true;
			}
			return updated;
		}
		else {
			return false;
		}
	}

	
	/**
	 * A save is needed for a valid selection unless it is already default and is the recorded
	 * entry and its limit equals the recorded one. Entries are compared by reference, limits with
	 * equals.
	 */
	@Override
	public boolean needsSaving() {
		boolean saveNeeded = false;
		
		IModeData cms = chooseCalibrationStep.getCMS();
		if (cms != null && cms.isValid()) {
			saveNeeded = true;
			
			InkLimit limit = adjustInkLimitsStep.getLimit();
			
			// If we didn't previously have a default,
			// or if we did have a default, but the CMS
			// doesn't match its CMS, certainly we need
			// to save -- we've changed the default
			if ((cms == null || (cms.isDefault() && cms == originalModeData)) 
					// OR if we did previously save an ink limit, check
					// that they're the same
					&& (limit == null || limit.equals(originalInkLimit))) {
				saveNeeded = false;
			}
		}
		
		return saveNeeded;
	}

	
	/**
	 * Example: chooser COMPLETED with adjust INVALID falls through every test and gives COMPLETED;
	 * INVALID results only when both are INVALID.
	 */
	@Override
	public StepState getState() {
		StepState chooseState = chooseCalibrationStep.getState();
		StepState adjustState = adjustInkLimitsStep.getState();
		
		if (chooseState == StepState.FAILED || adjustState == StepState.FAILED) {
			return StepState.FAILED;
		}
		else if (chooseState == StepState.INCOMPLETE || adjustState == StepState.INCOMPLETE) {
			return StepState.INCOMPLETE;
		}
		else if (chooseState == StepState.INVALID && adjustState == StepState.INVALID) {
			return StepState.INVALID;
		}
		else {
			return StepState.COMPLETED;
		}
	}

	
	//--------------------------------------- static functions ---------------------------------------//

    public static JComponent createPanel(final String topText, JComponent comp, Collection<Component> collection) {
        // Stacks strut, label, strut, component and strut with East placement; only the label goes
        // into collection so callers can toggle it with their own controls. A null topText leaves
        // just the component between struts.
        TransPanel textPanel = new TransPanel(new StackedBorderLayout(0, 0));
        textPanel.add(Box.createHorizontalStrut(5), "East");

        if (topText != null) {
        	JLabel label = new JLabel(topText);
        	collection.add(label);
        	
            textPanel.add(label, "East");
            textPanel.add(Box.createHorizontalStrut(15), "East");
        }
        
        textPanel.add(comp, "East");
        textPanel.add(Box.createHorizontalStrut(5), "East");
        
        return textPanel;
    }

    static void sizeSpinner(OnyxSpinner spinner) {
    	sizeSpinner(spinner, 50);
    }

    /**
     * Pins preferred, minimum and maximum to the same width so layouts cannot stretch or squeeze
     * the spinner; the height keeps its preferred value.
     */
    private static void sizeSpinner(OnyxSpinner spinner, int width) {
    	Dimension dim = spinner.getPreferredSize();
    	dim.width = width;
    	spinner.setPreferredSize(dim);
    	spinner.setMaximumSize(dim);
    	spinner.setMinimumSize(dim);
    }

    final Color getOptionalColor() {
       return this.chooseCalibrationStep.choosePanel.getOptionalColor();
    }

    /**
     * Takes the largest black value over all inputs, never below 1.0. Example: singles 4.0, 4.0
     * and 2.45 give max(1.0, 1.0, 1.0, 3.0) = 3.0 for that group.
     */
    static double getAutoBlackInk(double[] singleInks, double[] doubleInks, double[] plus3Inks) {
    	double black = 1.0;
    	for (int i = 0; i < singleInks.length; i++) {
    		black = Math.max(black, getBlackValue(singleInks[i], LOW_THRESHOLD_A, HIGH_THRESHOLD_A));
    	}
    	for (int i = 0; i < doubleInks.length; i++) {
    		black = Math.max(black, getBlackValue(doubleInks[i], LOW_THRESHOLD_B, HIGH_THRESHOLD_B));
    	}
    	for (int i = 0; i < plus3Inks.length; i++) {
    		black = Math.max(black, getBlackValue(plus3Inks[i], LOW_THRESHOLD_C, HIGH_THRESHOLD_C));
    	}
    	return black;
    }
    
    /**
     * Gives 5.0 at or below low, 1.0 at or above high, and a straight line between. Example: 2.45
     * with 1.9 and 3.0 gives diff 2.0 and returns 3.0.
     */
    private static double getBlackValue(double input, double low, double high) {
    	if (input <= low) {
    		return 5.0;
    	}
    	else if (input >= high) {
    		return 1.0;
    	}
    	else {
    		double diff = 4.0 * ((input - low) / (high - low)); 
    		return (4.0 - diff) + 1.0;
    	}
    }
    
    /**
     * Example: an auto black of 3.0 gives (3.0 − 1.0) × 0.25 + 1.0 = 1.5.
     */
    static double getAutoChromaticInk(double[] singleInks, double[] doubleInks, double[] plus3Inks) {
    	// Since chromatic is on a four-point range, and
    	// black is on a 1-5 range, we have to normalize
    	// the chromatic value down to 1.0 = 1.0 (same
    	// as black) but 5.0 = 2.0 (pure chromatic.)
    	return (getAutoBlackInk(singleInks, doubleInks, plus3Inks) - 1.0) * 0.25 + 1.0;
    }
    
	/**
	 * Clamps indices 1 to 7 in place to between 100 and a maximum, so the array needs at least
	 * eight entries. Type 3 always caps at numColors × 100; other types cap there only for 4 to 7
	 * colors and at 700 otherwise. Example: 6 colors turn 750 into 600 and 90 into 100.
	 */
	private void ensureLimitsAreWithinRange(int[] inkLimits, int numColors) {
		
		int maxLimit = MAX_INKLIMIT;
		switch(inkLimits[0]) {
		case 3:
			maxLimit = numColors * 100;
			break;
		default:
			if (numColors >= 4 && numColors <= 7) {
				maxLimit = numColors * 100;
			}
			break;
		}
		
		for (int i = 1; i < 8; i++) {
			if (inkLimits[i] < MIN_INKLIMIT) {
				inkLimits[i] = MIN_INKLIMIT;
			}
			else if (inkLimits[i] > maxLimit) {
				inkLimits[i] = maxLimit;
			}
		}
	}
}
