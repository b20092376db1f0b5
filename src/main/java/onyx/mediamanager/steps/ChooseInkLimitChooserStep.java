/*
 * Lets the user pick or create the ink-limit mode data for the current mode through an
 * AddSelectModeDataPanel and reacts to each selection. Selecting nothing resets both substeps to
 * incomplete, loads a default limit whose type depends on the ink configuration, and disables
 * editing and the test image. Selecting an entry enables editing, enables the test image only for
 * a valid entry, and loads the entry's limit through the parent's setModeData.
 */
package onyx.mediamanager.steps;

import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;

class ChooseInkLimitChooserStep extends BasicStep implements ICMSChooserStep {
	StepProgressPanel choosePanel;
	private AddSelectModeDataPanel CMSPanel;

	final InkLimitsSwatchStep swatchStep;
	
	ChooseInkLimitChooserStep(InkLimitsSwatchStep parent) {
		super(parent.wizard, parent);
		
		swatchStep = parent;
    	
    	String text = parent.getString("select_rename_inklimit");
        choosePanel = new StepProgressPanel(1, text, text, text);
        choosePanel.setOpaque(false);
        CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.INKLIMIT, 
        		parent.getString("inklimit_create"), parent.getString("inklimit_name_exists"));
        choosePanel.addTop(CMSPanel);
        
        stepUI = choosePanel;
        focusableComponents.addAll(CMSPanel.getFocusableComponents());
        
        choosePanel.setState(State.INCOMPLETE);
        setState(StepState.INCOMPLETE);
	}
	
	@Override
	public void enableComponents(boolean enabled) {
		CMSPanel.enableComponents(enabled);
		choosePanel.setEnabled(enabled);
	}

	public IModeData getDefault() {
		return this.getCMS();
	}
	
	@Override
	public String getName() {
		return swatchStep.getString("choose_inklimit");
	}
	
	public void setMode(IMode mode) {
		CMSPanel.setMode(mode);
	}
	
	public IModeData getCMS() {
		return CMSPanel.getCMS();
	}
	
	public void CMSSelected(IModeData data) {
		// If there's no CMS
		if (data == null) {
			setState(StepState.INCOMPLETE);
			swatchStep.chooseCalibrationStep.setState(StepState.INCOMPLETE);
			swatchStep.adjustInkLimitsStep.setState(StepState.INCOMPLETE);
			boolean multiChannel = false;
			
			// Multichannel is chosen when a particular process-options bit is set, when fewer than
			// 3 conventional channels exist, or when exactly 3 exist with under 8 output bits;
			// otherwise basic. Example: 4 colors, 1 spot and 8 bits, with that bit clear, gives 3
			// conventional channels and a basic limit.
			if (swatchStep.mode != null) {
				IMedia media = swatchStep.mode.getMedia();
				if (media != null) {
					InkConfig inkConfig = media.getInkConfig();
					if (inkConfig != null) {
			    		int conventionalChannels = inkConfig.getNumColors() - inkConfig.getNumSpotColors();
			    		if (((inkConfig.getProcessOptions() & 0x08000000) != 0)) {
			    			multiChannel = true;
			    		}
			    		else if (conventionalChannels < 3) {
			    			multiChannel = true;
			    		}
			    		else if (conventionalChannels == 3 && inkConfig.getOutputBits() < 8) {
			    			multiChannel = true;
						}
					}
				}
			}
			if (multiChannel) {
				swatchStep.adjustInkLimitsStep.setLimit(new MultiChannelInkLimit());
			} else {
				swatchStep.adjustInkLimitsStep.setLimit(new BasicInkLimit());
			}
			swatchStep.adjustInkLimitsStep.enableComponents(false);
			swatchStep.enableTestImageStep(false);
		}
		else {
			// The parent holds this object as chooseCalibrationStep, so this COMPLETED is replaced
			// just below by the validity check.
			swatchStep.chooseCalibrationStep.setState(StepState.COMPLETED);
			choosePanel.setState(State.COMPLETE);
			if (data.isValid()) {					
				setState(StepState.COMPLETED);
				swatchStep.adjustInkLimitsStep.setState(StepState.COMPLETED);
			}
			else {
				setState(StepState.INCOMPLETE);
				swatchStep.adjustInkLimitsStep.setState(StepState.INCOMPLETE);
			}
			swatchStep.adjustInkLimitsStep.enableComponents(true);
			swatchStep.enableTestImageStep(data.isValid());
			// Loads the entry's stored limit, or a fallback, into the adjust step.
			swatchStep.setModeData(data);
		}
	}
	
	@Override
	public StepState getState() {
		// This step reports the state set from the current selection.
		return super.getState();
	}
}
