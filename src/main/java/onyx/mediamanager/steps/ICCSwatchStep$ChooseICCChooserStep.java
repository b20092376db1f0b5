package onyx.mediamanager.steps;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectICCTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCModeData;

/**
 * The ICC chooser of the ICC swatch wizard step.
 * This navigation sub-step does not show up on the wizard but it manages the UI choices
 * in the step. 
 */
class ICCSwatchStep$ChooseICCChooserStep extends BasicStep implements ICMSChooserStep {
	
    private StepProgressPanel choosePanel;
    private AddSelectModeDataPanel CMSPanel;
	final ICCSwatchStep owner;
	
	ICCSwatchStep$ChooseICCChooserStep(ICCSwatchStep owner) {
		super(owner.wizard, owner);
		this.owner = owner;
        String label = owner.getString("select_rename_icc");
        choosePanel = new StepProgressPanel(1, label, label, label);
        choosePanel.setOpaque(false);
        CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.ICC, owner.getString("icc_create"), owner.getString("icc_name_exists"));
        choosePanel.addTop(CMSPanel);
        stepUI = choosePanel;
        focusableComponents.addAll(CMSPanel.getFocusableComponents());
        choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
        setState(StepState.INCOMPLETE);
		topics.add(new SelectICCTopic());
        
	}
	public IModeData getDefault() {
		return getCMS();
	}
	public IModeData getCMS() {
		return CMSPanel.getCMS();
	}	
	public void CMSSelected(IModeData icc) {
		if(icc != null) { // there is an ICC mode data that is selected, set the states up
			// The cast assumes the panel was built for CMSType.ICC, so only ICC mode data arrive
			// here.
			ICCModeData i = (ICCModeData)icc;
			choosePanel.setState(StepProgressPanel.State.COMPLETE);
			owner.chooseICCStep.setState(StepState.COMPLETED);
			owner.createSCTableStep.setVisited(true);
			owner.createSCTableStep.createTablePanel.setState(owner.createSCTableStep.getState());
			// The previous profile is disposed before it is replaced, so only one profile is open
			// at a time.
			if(owner.profile != null) {
				owner.profile.dispose();
			}
			IModeData mod = owner.defaultModeData();
			owner.profile = new Profile(mod, owner.mode, false);
			boolean enableSC = false;
			IMedia med;
			if((med = owner.mode.getMedia()) != null) {
				// The SC table step is enabled only when the media has color info.
				if(med.getColorInfo() != null) { // need it for enabling the step states
					enableSC = owner.createSCTableStep.isEnabled();
				}
			}
			CMMType cmm = i.getCMM();
			if(cmm == CMMType.ONYX || cmm == CMMType.LOGO || cmm == CMMType.UNKNOWN) {
				// UNKNOWN means a plain ICC; the wizard's current CMM type is used in its place.
				if(cmm.equals(CMMType.UNKNOWN)) { // just icc's
					cmm = owner.cmmType;
				} 
				boolean swatchAvailable = false;
				if(i.getSwatch() != null && i.getSwatch().isValid()) {
					swatchAvailable = true;
					try {
						owner.profile.setCMM(cmm);
						owner.profile.loadSwatch();
						String options;
						// The kind of stored options decides the CMM, using the same "ONYX" test
						// as the options loader, and the print step is kept in step with it.
						if((options = owner.profile.getSwatchOptions()) != null) {
							if(options.indexOf("ONYX") != -1) {
								owner.cmmType = CMMType.ONYX;
							} else {
								owner.cmmType = CMMType.LOGO;
							}
							owner.printSwatchStep.setCMM(owner.cmmType);
						}
					} catch (ColorProcessException e) {
						ErrorLog.getInstance().logError("Couldn't get the ICC Swatch options: " + e.getMessage());
					}
					owner.printSwatchStep.setState(StepState.COMPLETED);
					owner.printSwatchStep.enableComponents(true);
					owner.readSwatchStep.enableComponents(true);
				} else { // no swatch yet, only printing is possible
					owner.printSwatchStep.setState(StepState.INCOMPLETE);
					owner.printSwatchStep.enableComponents(true);
					owner.readSwatchStep.enableComponents(false);
				}
				boolean readings = false;
				if(i.hasReadings()) { // check for readings, set states and enable build
					readings = true;
					owner.readSwatchStep.setState(StepState.COMPLETED);
					owner.buildOptionsStep.enableComponents(true);
					owner.buildICCStep.enableComponents(true);
				} else {
					owner.readSwatchStep.setState(StepState.INCOMPLETE);
					owner.buildOptionsStep.enableComponents(false);
					owner.buildICCStep.enableComponents(false);
				}
				boolean table = false;
				if(icc.getTable() != null && icc.getTable().isValid()) {
					table = true;
				}
        		// A table, readings and a swatch together mean the whole chain is done. A table
        		// with neither readings nor a swatch means the table came from elsewhere, so the
        		// swatch steps are locked while the test image stays available.
        		if(table && readings && swatchAvailable) {
    				owner.printSwatchStep.setState(StepState.COMPLETED);
    				owner.readSwatchStep.setState(StepState.COMPLETED);
    				owner.buildOptionsStep.setState(StepState.COMPLETED);
    				owner.buildICCStep.setState(StepState.COMPLETED);
    				owner.printSwatchStep.enableComponents(true);
    				owner.readSwatchStep.enableComponents(true);
    				owner.buildOptionsStep.enableComponents(true);
    				owner.buildICCStep.enableComponents(true);
    				owner.createSCTableStep.enableComponents(enableSC);
    				owner.enableTestImageStep(true);
        		} else if (table && !readings && !swatchAvailable) {
        			owner.printSwatchStep.setState(StepState.INCOMPLETE);
    				owner.readSwatchStep.setState(StepState.INCOMPLETE);
    				owner.buildOptionsStep.setState(StepState.INCOMPLETE);
    				owner.buildICCStep.setState(StepState.INCOMPLETE);
    				owner.printSwatchStep.enableComponents(false);
    				owner.readSwatchStep.enableComponents(false);
    				owner.buildOptionsStep.enableComponents(false);
    				owner.buildICCStep.enableComponents(false);
    				owner.createSCTableStep.enableComponents(enableSC);
    				owner.enableTestImageStep(true);
        		} else {
    				owner.buildOptionsStep.setState(StepState.INCOMPLETE);
    				owner.buildICCStep.setState(StepState.INCOMPLETE);
    				owner.createSCTableStep.enableComponents(false);
    				owner.enableTestImageStep(false);
        		}
        		// The options combo is filled only when readings or a table exist to build from.
        		if(readings || table) {
        			owner.buildOptionsStep.loadIccOptionsCombo();
        		}
			} else { // other CMMs: no swatch, readings or build options needed
				owner.printSwatchStep.setState(StepState.COMPLETED);
				owner.readSwatchStep.setState(StepState.COMPLETED);
				owner.createSCTableStep.setState(enableSC ? StepState.COMPLETED : StepState.INCOMPLETE);
				owner.printSwatchStep.enableComponents(false);
				owner.readSwatchStep.enableComponents(false);
				owner.buildOptionsStep.enableComponents(false);
				owner.buildICCStep.enableComponents(false);
				TableFile defaultTable = mod.getTable();
				owner.enableTestImageStep(defaultTable != null && defaultTable.isValid());
			}
		} else {
			choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
			owner.chooseICCStep.setState(StepState.INCOMPLETE);
			owner.printSwatchStep.setState(StepState.INCOMPLETE);
			owner.readSwatchStep.setState(StepState.INCOMPLETE);
			owner.buildOptionsStep.setState(StepState.INCOMPLETE);
			owner.buildICCStep.setState(StepState.INCOMPLETE);
			owner.createSCTableStep.setState(StepState.INCOMPLETE);
			owner.printSwatchStep.enableComponents(false);
			owner.readSwatchStep.enableComponents(false);
			owner.buildOptionsStep.enableComponents(false);
			owner.buildICCStep.enableComponents(false);
			// Components are disabled and then enabled again, so the SC table step ends up enabled
			// even when no ICC is selected.
			owner.createSCTableStep.enableComponents(false);
			owner.createSCTableStep.enableComponents(true);
			owner.createSCTableStep.setState((owner.createSCTableStep.getSCT() == null) ? StepState.INCOMPLETE : StepState.COMPLETED);
		}
	}
	public String getName() {
		return owner.getString("choose_icc");
	}
	public void enableComponents(boolean state) {
		CMSPanel.enableComponents(state);
		choosePanel.setEnabled(state);
	}
	public void setMode(IMode m) {
		CMSPanel.setMode(m);
	}
}
