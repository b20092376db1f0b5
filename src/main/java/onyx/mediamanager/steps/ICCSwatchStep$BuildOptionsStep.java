package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICCOptionsManager;
import onyx.mediamanager.controls.LogoICCOptionsDlg;
import onyx.mediamanager.controls.OnyxICCOptionsDlg;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.LogoICCOptions;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.printer.ColorInfo;

/**
 * The build options step of the ICC swatch wizard. 
 */
class ICCSwatchStep$BuildOptionsStep extends BasicStep implements ActionListener {
	
    private GenericComboBox<ICCOptions> iccOptionsCombo = new GenericComboBox<ICCOptions>();
    private DropDownButtonMenu editBtn;
    private JMenuItem manageItem;
    StepProgressPanel iccOptionsPanel;
	final ICCSwatchStep owner;
	
    ICCSwatchStep$BuildOptionsStep(ICCSwatchStep owner) {
    	super(owner.wizard, owner);
    	this.owner = owner;
        iccOptionsCombo.addActionListener(this);
        Dimension d =iccOptionsCombo.getPreferredSize();
        iccOptionsCombo.setPreferredSize(new Dimension(200, d.height));
        manageItem = new JMenuItem(owner.getString("manage_elipses"));
        manageItem.addActionListener(this);
        JPopupMenu m = new JPopupMenu();
        m.add(manageItem);
		editBtn = new DropDownButtonMenu(owner.getString("edit"), m);
        editBtn.addActionListener(this);		
		boolean collapsable = Boolean.parseBoolean(OnyxApp.getProperty("icc_collapse_advanced", "true"));
		iccOptionsPanel = new StepProgressPanel(-1, owner.getString("icc_build_advanced_options"));
		iccOptionsPanel.setOptional(true, WizardUtils.OptionalSymbol.BLACK_DIAMOND);
		iccOptionsPanel.setCollapsible(true, collapsable);
		iccOptionsPanel.setOpaque(false);
		iccOptionsPanel.addTop(iccOptionsCombo);
		iccOptionsPanel.addTop(editBtn);
		iccOptionsPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		iccOptionsPanel.addCollapseListener(new CollapseAdvancedListener(this, owner));
        stepUI = iccOptionsPanel;
        focusableComponents.add(iccOptionsCombo);
        focusableComponents.add(editBtn);
	}
	public String getHeadline() {
		return owner.getString("build_icc_profile");
	}
	public String getName() {
		return owner.getString("build_icc_profile");
	}	
	public ArrayList<ITopic> getTopics() {
		return new ArrayList<ITopic>(topics);
	}
	public void setState(StepState newState) {
		super.setState(newState);
		iccOptionsPanel.setState(newState);
        // pass this sub-step's state on to the parent step
        if(parentStep != null) {
        	parentStep.setSubstepState(this, newState);
        }
	}
	@Override
	public void enableComponents(boolean state) {
		iccOptionsCombo.setEnabled(state);
		editBtn.setEnabled(state);
		iccOptionsPanel.setEnabled(state);
	}
	
	/**
	 * Load the combo box with the available options on the profile.
	 */
	public void loadIccOptionsCombo() {
		// The listener is detached while the combo is rebuilt so that removeAllItems, addItem and
		// setSelectedItem do not fire actionPerformed and write half-loaded options back to the
		// profile; it is re-added at the end.
		iccOptionsCombo.removeActionListener(this);
		iccOptionsCombo.removeAllItems();
		// The wait cursor is restored at the end, but a runtime exception before then would leave
		// it set, since there is no finally block.
		Cursor old = stepUI.getCursor();
		stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		OnyxICCOptions onyxCustomOptions = null;
		LogoICCOptions logoCustomOptions = null;
		Profile cmmProfile = owner.getProfile();
		ArrayList<File> optionFileDirs = new ArrayList<File>();
		// color settings of the custom options, copied onto the loaded option files
		int numColors = 0;
		int numSelected = 0;
		boolean multicolor = false;
		int numSpots = 0;
		int numSpotsSelected = 0;
		
		// load up whatever we have on the profile
		try {
			String profileOptions = cmmProfile.getSwatchOptions();
			if(profileOptions != null && !profileOptions.isEmpty()) {
				// Options XML containing "ONYX" is parsed as ONYX options; any other non-empty
				// text is taken as LOGO options. Empty or null options leave both custom objects
				// null.
				if(profileOptions.indexOf("ONYX") != -1) {
					onyxCustomOptions = OnyxICCOptions.createFromXML(profileOptions);
					onyxCustomOptions.name = owner.getString("custom");
					onyxCustomOptions.id = "custom";
					// used to sync changes from a previous selection
					numColors = onyxCustomOptions.colors;
					numSelected = onyxCustomOptions.selectedColors;
					multicolor = onyxCustomOptions.multiColor;
					numSpots = onyxCustomOptions.spotColors;
					numSpotsSelected = onyxCustomOptions.selectedSpotColors;
				}
				else {
					logoCustomOptions = LogoICCOptions.createFromXML(profileOptions);
					logoCustomOptions.name = owner.getString("custom");
					logoCustomOptions.id = "custom";
				}
			}
		} catch (ColorProcessException e1) {
			ErrorLog.getInstance().logError("Couldn't get the ICC Swatch options: " + e1.getMessage());
			e1.printStackTrace();
		}

		// add the printer preset (if there is one)
		boolean hasPreset = true;
		String printerPresetPath;
		// The printer preset folder is searched only for ONYX options, and before the general
		// options folder, so its entries come first in the combo.
		if(onyxCustomOptions != null && (printerPresetPath = owner.getPrinterIccPresetPath()) != null && !printerPresetPath.isEmpty()) {
			optionFileDirs.add(new File(printerPresetPath));
		}
		// add the file system options
		optionFileDirs.add(new File(ICCOptions.path).getAbsoluteFile());

		// now load up the options (pre-selecting whatever we need to select)
		for(File f : optionFileDirs) {
			// Missing folders and unreadable ones, where listFiles returns null, are skipped
			// rather than treated as errors.
			if(!f.exists()) continue;
			File[] optionFiles = f.listFiles();
			if(optionFiles == null) continue;

			for(int i = 0; i < optionFiles.length; i++) {
				if(optionFiles[i].getName().endsWith(".xml")) {
					// When the profile holds neither kind of custom options, neither branch adds
					// anything, so the combo ends up empty.
					if(logoCustomOptions != null) {
						LogoICCOptions opt = LogoICCOptions.createFromFile(optionFiles[i]);
						if(opt != null) {
							iccOptionsCombo.addItem(opt);
							if(hasPreset && logoCustomOptions.equals(opt)) {
								hasPreset = false;
								iccOptionsCombo.setSelectedItem(opt);
							}
						}
					} else {
						OnyxICCOptions opt;
						// if custom data is resolved above, just update the options (only when loaded from the file system)
						if(onyxCustomOptions != null && (opt = OnyxICCOptions.createFromFile(optionFiles[i])) != null) {
							opt.colors = numColors;
							opt.selectedColors = numSelected;
							opt.selectedSpotColors = numSpotsSelected;
							opt.spotColors = numSpots;
							opt.multiColor = multicolor;
							iccOptionsCombo.addItem(opt);
							if(hasPreset && onyxCustomOptions.equals(opt)) {
								hasPreset = false;
								iccOptionsCombo.setSelectedItem(opt);
							}
						}
					}
				}
			}
		}

		if(logoCustomOptions != null && hasPreset) {
			iccOptionsCombo.addItem(logoCustomOptions);
			iccOptionsCombo.setSelectedItem(logoCustomOptions);
		} else if(onyxCustomOptions != null && hasPreset) {
			iccOptionsCombo.addItem(onyxCustomOptions);
			iccOptionsCombo.setSelectedItem(onyxCustomOptions);
		}

		iccOptionsCombo.addActionListener(this);
		stepUI.setCursor(old);
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(editBtn)) {
			ColorInfo ci = owner.mode.getMedia().getColorInfo();
			int numColors = ci.getNumColors();
			ICCOptions options = (ICCOptions) iccOptionsCombo.getSelectedItem();
			// Nothing is selected when the combo is empty, and there is nothing to edit.
			if(options == null) return;
			options.colors = numColors;
			Profile cmmProfile = owner.getProfile();
			try {
				// The CMM is set and the swatch loaded before the dialog opens, so the dialog
				// edits the current swatch data.
				cmmProfile.setCMM(owner.cmmType);
				cmmProfile.loadSwatch();
				if(options instanceof OnyxICCOptions) {
					// CMYK editing is allowed only when there are more than four process colors;
					// for example 6 colors with 1 spot gives 5, which is more than 4.
					boolean editCMYK = (ci.getNumColors() - ci.getNumSpotColors()) > 4 ? true : false;
					OnyxICCOptionsDlg oas = new OnyxICCOptionsDlg(owner.getUI(), cmmProfile, (OnyxICCOptions)options, false, editCMYK);
					oas.setVisible(true);
					if(oas.okPressed()) {
						cmmProfile.saveSwatch();
						// The rebuild runs with the listener detached, so the reselection does not
						// write the options again.
						loadIccOptionsCombo(); // update the options to show the modifications
					}
				}
				else if(options instanceof LogoICCOptions) {
					LogoICCOptionsDlg oas = new LogoICCOptionsDlg(owner.getUI(), cmmProfile, (LogoICCOptions)options, false);
					oas.setVisible(true);
					if(oas.okPressed()) {
						cmmProfile.saveSwatch();
						loadIccOptionsCombo(); // update the options to show the modifications
					}
				}
			} catch (ColorProcessException e1) {
				e1.printStackTrace();
			}
			return;
		}
		if(e.getSource().equals(iccOptionsCombo))
		{
			ICCOptions option = (ICCOptions) iccOptionsCombo.getSelectedItem();
			Profile cmmProfile = owner.getProfile();
			try {
				// handle changes in total ink limit for the Onyx Swatch
				if(option instanceof OnyxICCOptions) {
					int numColors = owner.mode.getMedia().getColorInfo().getNumColors();
					// check for a change in the number of colors
					option.colors = numColors;
					((OnyxICCOptions)option).totalInkLimit = 100 * numColors;
				}
				// Every selection change writes the chosen options into the profile and saves the
				// swatch straight away.
				cmmProfile.setSwatchOptions(option.createXMLString());
				cmmProfile.saveSwatch();
			} catch (ColorProcessException ex) {
				ex.printStackTrace();
			}
		}
		else if (e.getSource().equals(manageItem))
		{
			// A separate profile is opened for the manager dialog and always disposed in the
			// finally block; the step's own profile is left untouched.
			Profile cmmProfile = new Profile(owner.defaultModeData(), owner.mode, false);
			try {
				cmmProfile.setCMM(owner.cmmType);
				cmmProfile.loadSwatch();
				Vector<ICCOptions> v = null;
				int numItems = iccOptionsCombo.getItemCount();
				if(iccOptionsCombo != null && numItems > 0) 
				{
					v = new Vector<ICCOptions>();
					for(int i = 0; i< numItems; i++)
					{
						v.add(iccOptionsCombo.getItemAt(i));
					}
				}
				ICCOptionsManager iom = new ICCOptionsManager(editBtn,owner.cmmType, cmmProfile, v);
				iom.setVisible(true);
			} catch (ColorProcessException e1) {
				e1.printStackTrace();
			} finally {
				cmmProfile.dispose();
			}
			// Runs even if the manager failed, so the combo always shows the options currently on
			// disk.
			loadIccOptionsCombo();
		}
	}
}
