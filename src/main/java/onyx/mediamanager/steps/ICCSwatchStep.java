/*
 * Provides the wizard step that takes a mode from choosing an ICC mode data entry, through
 * printing and reading a swatch and choosing build options, to building the ICC table and an
 * optional spot color extension (SCET) table. A single instance from getInstance owns six
 * sub-steps whose panels are stacked in one UI, plus a test image step. The sub-steps reach back
 * through their owner field to shared state such as mode, profile and cmmType.
 * ChooseICCChooserStep.CMSSelected recomputes the sub-step states and enabled flags from the
 * selected entry's swatch, readings and table. Mode and mode-data notifications reset the
 * remembered default ICC and SCET, which needsSaving and saveChanges compare against.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.OEMNamedColorManager;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.StringUtils;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICCOptionsManager;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.LogoICCOptionsDlg;
import onyx.mediamanager.controls.OnyxICCOptionsDlg;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectICCTopic;
import onyx.mediamanager.updates.IModeDataUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.LogoICCOptions;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCModeData;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

/**
 * The step to create a profile from a swatch.
 */
public class ICCSwatchStep extends BasicStep implements IModeDataUpdateListener, IModeUpdateListener {
    /**
     * processModeChange looks for this mode data type when it finds the default ICC entry.
     */
    private static final CMSType stepType = CMSType.ICC;
    /**
     * The current mode is set by processModeChange and also by BuildICCStep before a build. It is
     * null until a mode arrives.
     */
    IMode mode;
    /**
     * This CMM is used for ICC entries whose own CMM is UNKNOWN. CMSSelected rewrites it from the
     * swatch options, and BuildOptionsStep passes it to setCMM.
     */
    CMMType cmmType = CMMType.ONYX;

    /**
     * The singleton is reached through the synchronized getInstance. processModeChange also calls
     * initUI on it when the mode becomes null.
     */
    @GuardedBy("ICCSwatchStep.class")
    private static ICCSwatchStep instance = null;
    ChooseICCChooserStep chooseICCStep;
    PrintSwatchStep printSwatchStep;
    ICCSwatchStep$ReadSwatchStep readSwatchStep;
    BuildOptionsStep buildOptionsStep;
    BuildICCStep buildICCStep;
    CreateSCTableStep createSCTableStep;
    /**
     * getProfile creates this profile lazily and CMSSelected replaces it after disposing the
     * previous one; cleanup disposes it and sets it back to null.
     */
    Profile profile;
    /**
     * These hold the default ICC and SCET as last loaded from the mode or saved. needsSaving
     * compares the current choices with them by identity.
     */
    private IModeData originalIcc;
    private IModeData originalSct;
    boolean hasPrinterPresets = false;
    /**
     * This path is cached by getPrinterIccPresetPath. Null means not computed yet, and an empty
     * string means there is no printer preset folder.
     */
    private String printerIccOptionPath = null;


    /**
     * @param wizard The wizard
     * @return The instance of this class
     */
    public static synchronized ICCSwatchStep getInstance(IWizard wizard) {
        // The UI is built only once. Later calls reuse the instance and its sub-steps and only
        // swap the wizard reference.
        if (instance == null) {
            instance = new ICCSwatchStep(wizard);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }

        return instance;
    }

    private ICCSwatchStep(IWizard wizard) {
        super(wizard, null);

        // Registering here makes every later mode or mode data change reach processModeChange or
        // processModeDataChange for the life of the singleton.
        ModeUpdateManager.addListener(this);
        ModeDataUpdateManager.addListener(this);

        // The whole step is disabled only when neither ONXBUILDICC nor BUILDCOLOR is supported;
        // either feature on its own keeps it enabled.
        if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(
                Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC) &&
            !OnyxSecurityManager.getProvider().isProfilerFeatureSupported(
                Definitions.ProfilerFeature.PROFILERFEATURE_BUILDCOLOR)) {
            setEnabled(false);
        }
    }

    /**
     * Gets the printer icc options folder path
     *
     *
     * @return The printer icc options file of the active printer, or a zero length string if there is no active printer - or
     *         its repository does not have an icc options folder.
     */
    final String getPrinterIccPresetPath() {
        // The first result computed is kept for the life of the instance, so later calls skip the
        // repository lookup.
        if (printerIccOptionPath == null) {
            IPrinter activePrinter;

            if ((activePrinter = MediaManagerApp.getActivePrinter()) != null) {
                FileObject options;

                options = activePrinter.getRepository().getDefaultFile(null, "iccoptions");
                // hasPrinterPresets is set here as a side effect and holds its initial false value
                // until this method has run.
                hasPrinterPresets = options != null;
                if (hasPrinterPresets) {
                    printerIccOptionPath = options.getName().getPath();
                    // A separator is appended so the path can serve as a folder prefix. For
                    // example, a path ending in "opts" becomes "opts/", and a path already ending
                    // in / or \ is kept as it is.
                    if ((!printerIccOptionPath.endsWith("/")) && (!printerIccOptionPath.endsWith("\\"))) {
                        printerIccOptionPath += "/";
                    }
                }
            }

            if (printerIccOptionPath == null) {
                hasPrinterPresets = false;
                printerIccOptionPath = "";
            }
        }
        return printerIccOptionPath;
    }

    /**
     * The inherited step, topic and focus lists are cleared before rebuilding, so a second call
     * replaces the sub-steps instead of appending a second set.
     */
    private void initUI() {
        final int horizontalPad = 15;
        final int vertGap = 5;
        stepUI = new TransPanel(new StackedBorderLayout(vertGap, vertGap));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, horizontalPad, 0, horizontalPad));
        steps.clear();
        topics.clear();
        focusableComponents.clear();

        chooseICCStep = new ChooseICCChooserStep(this);
        printSwatchStep = new PrintSwatchStep(this);
        readSwatchStep = new ICCSwatchStep$ReadSwatchStep(this);
        buildOptionsStep = new BuildOptionsStep(this);
        buildICCStep = new BuildICCStep(this);
        createSCTableStep = new CreateSCTableStep(this);

        // The steps are listed in the same order as their panels are stacked below.
        steps.add(chooseICCStep);
        steps.add(printSwatchStep);
        steps.add(readSwatchStep);
        steps.add(buildOptionsStep);
        steps.add(buildICCStep);
        steps.add(createSCTableStep);

        stepUI.add(chooseICCStep.getUI(), "North");
        stepUI.add(printSwatchStep.getUI(), "North");
        stepUI.add(readSwatchStep.getUI(), "North");
        stepUI.add(buildOptionsStep.getUI(), "North");
        stepUI.add(buildICCStep.getUI(), "North");
        stepUI.add(createSCTableStep.getUI(), "North");
        // The test image step sits in the South region, and its width argument is five more than
        // BUTTON_WIDTH.
        stepUI.add(createTestImageStep(false, false, AddSelectModeDataPanel.BUTTON_WIDTH + 5), "South");
    }

    /**
     * Every SCET mode data entry of the mode is removed and the SCET sub-step and its panel are
     * reset to INCOMPLETE. mode must be non-null.
     */
    final void clearSct() {
        for (IModeData modeData : mode.getModeData(CMSType.SCET)) {
            modeData.remove();
        }
        originalSct = null;
        createSCTableStep.setState(StepState.INCOMPLETE);
        createSCTableStep.createTablePanel.setState(StepState.INCOMPLETE);
    }

    @Override
    public String getHeadline() {
        return StepDefinition.ICC_SWATCH_STEP.getDescription();
    }

    @Override
    public String getName() {
        return StepDefinition.ICC_SWATCH_STEP.getName();
    }

    @Override
    public boolean needsModeEvaluator() {
        return true;
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
    }

    @Override
    public void processModeDataChange(Object evt, CMSType type, IModeData modeData) {
        // Only ICC changes matter here. A null entry, or one that is not the remembered original,
        // clears the SCET, while a change to the original itself leaves the SCET in place.
        if ((type == CMSType.ICC) && ((modeData == null) || !modeData.equals(originalIcc))) {
            clearSct();
        }
    }

    @Override
    public void processModeChange(Object evt, IMode mode) {
        // The same mode object arriving again is ignored, so a repeated notification does not
        // reset the remembered originals.
        if (this.mode == mode) {
            return;
        }

        this.mode = mode;
        originalIcc = null;
        originalSct = null;
        // Only the first default entry of each type is remembered. A default SCET also becomes the
        // sub-step's table and marks that sub-step COMPLETED.
        if (mode != null) {
            for (IModeData modeData : mode.getModeData(stepType)) {
                if (modeData.isDefault()) {
                    originalIcc = modeData;
                    break;
                }
            }

            for (IModeData modeData : mode.getModeData(CMSType.SCET)) {
                if (modeData.isDefault()) {
                    originalSct = modeData;
                    createSCTableStep.scet = originalSct;
                    createSCTableStep.setState(StepState.COMPLETED);
                    createSCTableStep.createTablePanel.setState(StepState.COMPLETED);
                    break;
                }
            }
        } else {
            // With no mode the UI is rebuilt from scratch, which resets every sub-step to its
            // initial state.
            instance.initUI();
        }
        // This runs after a possible rebuild, so the new SCET sub-step receives the mode. Its
        // setMode does nothing for null.
        createSCTableStep.setMode(mode);
        super.processModeChange(evt, mode);
    }

    final String getString(String key) {
        return StepUtils.getString(key);
    }

    @Override
    public void cleanup() {
        if (profile != null) {
            profile.dispose();
            profile = null;
        }
    }

    /**
     * The profile is created on first use from the default mode data and the current mode. A
     * swatch load error is only printed, so the profile returned may have no swatch loaded.
     */
    final Profile getProfile() {
        if (profile == null) {
            profile = new Profile(defaultModeData(), mode, false);
            try {
                profile.loadSwatch();
            } catch (ColorProcessException e) {
                e.printStackTrace();
            }
        }
        return profile;
    }

    /**
     * This delegates to the chooser, so the "default" is whatever the chooser panel has selected,
     * and it can be null.
     */
    final IModeData defaultModeData() {
        return chooseICCStep.getDefault();
    }

    @Override
    public void enableComponents(boolean enabled) {
        chooseICCStep.enableComponents(enabled);
        printSwatchStep.enableComponents(enabled);
        readSwatchStep.enableComponents(enabled);
        buildOptionsStep.enableComponents(enabled);
        buildICCStep.enableComponents(enabled);
        createSCTableStep.enableComponents(enabled);
        // The test image step is enabled only when enabling is requested and the chosen entry is
        // valid. A chosen entry must exist at this point.
        enableTestImageStep(enabled && defaultModeData().isValid());
    }

    @Override
    public void prepareForDisplay() {
        // With no mode every sub-step is disabled; otherwise the chooser receives the mode before
        // the base preparation runs.
        if (mode == null) {
            enableComponents(false);
        } else {
            chooseICCStep.setMode(mode);
        }
        super.prepareForDisplay();
    }

    @Override
    public boolean saveChanges() {
        if (mode != null) {
            IModeData cms;

            // When nothing is selected there is nothing to save, so the method returns false.
            if ((cms = chooseICCStep.getCMS()) == null) {
                return false;
            }

            TableFile table;
            // A save needs either a valid table or a valid swatch. An entry with neither shows an
            // error dialog and the method returns false.
            if (((table = cms.getTable()) != null && table.isValid()) || (cms.getSwatch() != null && cms.getSwatch().isValid())) {
                mode.setDefaultModeData(cms);
                mode.save();
                // The originals are updated after the save, so needsSaving reports nothing to save
                // until the choice changes again.
                originalIcc = cms;
                originalSct = createSCTableStep.getSCT();
                return true;
            }
            new MessageDialog(getString("invalid_table_file"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
        }
        return false;
    }

    @Override
    public boolean needsSaving() {
        ICCModeData cms;

        boolean iccDirty = false;
        if ((cms = (ICCModeData)chooseICCStep.getCMS()) != null) {
            // The ICC counts as changed only when it has readings and is either not the default or
            // not the same object as the remembered original. An entry without readings never
            // counts.
            if ((!cms.isDefault() || cms != originalIcc) && cms.hasReadings()) {
                iccDirty = true;
            }
        }

        boolean sctDirty = false;
        IModeData sct;
        if ((sct = createSCTableStep.getSCT()) != null) {
            // A SCET that is not the default, or not the remembered object, counts as unsaved.
            if ((!sct.isDefault() || sct != originalSct)) {
                sctDirty = true;
            }
        }

        if (iccDirty || sctDirty) {
            return true;
        }
        return false;
    }

    /**
     * The build ICC step is enabled unless a mode is set whose media has fewer than three non-spot colors.
     */
    @Override
    public boolean isEnabled() {
        boolean enabled = true;
        ColorInfo colorInfo;
        // For example, a media with 6 colors of which 4 are spots has 2 non-spot colors, fewer
        // than 3, so the step is disabled. A mode that is set must have media.
        if (mode != null && (colorInfo = mode.getMedia().getColorInfo()).getNumColors() - colorInfo.getNumSpotColors() < 3) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * The ICC chooser of the ICC swatch wizard step.
     * This navigation sub-step does not show up on the wizard but it manages the UI choices
     * in the step. 
     */
    static class ChooseICCChooserStep extends BasicStep implements ICMSChooserStep {

        private StepProgressPanel choosePanel;
        private AddSelectModeDataPanel CMSPanel;
    	final ICCSwatchStep owner;

    	ChooseICCChooserStep(ICCSwatchStep owner) {
    		super(owner.wizard, owner);
    		this.owner = owner;
            String label = owner.getString("select_rename_icc");
            choosePanel = new StepProgressPanel(1, label, label, label);
            choosePanel.setOpaque(false);
            // The add/select panel is bound to ICC mode data and receives this chooser as its
            // ICMSChooserStep.
            CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.ICC, owner.getString("icc_create"), owner.getString("icc_name_exists"));
            choosePanel.addTop(CMSPanel);
            stepUI = choosePanel;
            focusableComponents.addAll(CMSPanel.getFocusableComponents());
            choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
            setState(StepState.INCOMPLETE);
    		topics.add(new SelectICCTopic());

    	}
    	/**
    	 * This is the same as getCMS: the panel's current selection is treated as the default.
    	 */
    	public IModeData getDefault() {
    		return getCMS();
    	}
    	public IModeData getCMS() {
    		return CMSPanel.getCMS();
    	}	
    	/**
    	 * Recomputes the states and enabled flags of all sibling sub-steps from the selection.
    	 * Non-null data must be an ICCModeData because it is cast. owner.mode must be non-null in
    	 * that case, and owner.profile is disposed and recreated.
    	 */
    	public void CMSSelected(IModeData icc) {
    		if(icc != null) { // there is an ICC mode data that is selected, set the states up
    			ICCModeData i = (ICCModeData)icc;
    			choosePanel.setState(StepProgressPanel.State.COMPLETE);
    			owner.chooseICCStep.setState(StepState.COMPLETED);
    			// The SCET sub-step is marked visited, and its panel takes that sub-step's current
    			// state.
    			owner.createSCTableStep.setVisited(true);
    			owner.createSCTableStep.createTablePanel.setState(owner.createSCTableStep.getState());
    			if(owner.profile != null) {
    				owner.profile.dispose();
    			}
    			IModeData mod = owner.defaultModeData();
    			// The new profile is built from owner.defaultModeData(), the chooser's current
    			// selection, so later getProfile calls return it.
    			owner.profile = new Profile(mod, owner.mode, false);
    			boolean enableSC = false;
    			IMedia med;
    			// enableSC stays false when the media or its color info is missing. Otherwise it
    			// takes the SCET sub-step's isEnabled, which is true while there is a selection.
    			if((med = owner.mode.getMedia()) != null) {
    				if(med.getColorInfo() != null) { // need it for enabling the step states
    					enableSC = owner.createSCTableStep.isEnabled();
    				}
    			}
    			CMMType cmm = i.getCMM();
    			// ONYX, LOGO and UNKNOWN CMMs go through the swatch workflow. Every other CMM
    			// takes the else branch, where no swatch, readings or build options are used.
    			if(cmm == CMMType.ONYX || cmm == CMMType.LOGO || cmm == CMMType.UNKNOWN) {
    				// An UNKNOWN CMM falls back to the step's last cmmType.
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
    						// Swatch options that contain "ONYX" switch the step to the ONYX CMM,
    						// and any other non-null options switch it to LOGO; the print step
    						// follows. Null options leave cmmType unchanged.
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
    					// A valid swatch marks printing complete and allows reading, even when
    					// loading its options failed above.
    					owner.printSwatchStep.setState(StepState.COMPLETED);
    					owner.printSwatchStep.enableComponents(true);
    					owner.readSwatchStep.enableComponents(true);
    				} else { // no swatch yet, only printing is possible
    					owner.printSwatchStep.setState(StepState.INCOMPLETE);
    					owner.printSwatchStep.enableComponents(true);
    					owner.readSwatchStep.enableComponents(false);
    				}
    				boolean readings = false;
    				// Readings gate building: without them, the build options and build ICC steps
    				// are both disabled.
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
            		// There are three cases. With table, readings and swatch all present, every
            		// step is complete and the SCET and test image steps are enabled. A table
            		// without readings or swatch locks the build steps but still allows SCET and
            		// test image. Any other mix leaves the build steps incomplete and disables
            		// SCET and the test image.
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
            		// The options combo is reloaded whenever readings or a table exist.
            		if(readings || table) {
            			owner.buildOptionsStep.loadIccOptionsCombo();
            		}
    			} else { // other CMMs: no swatch, readings or build options needed
    				// Other CMMs skip the swatch steps entirely. The SCET step is complete only
    				// when enableSC holds, and the test image step depends on the default entry's
    				// table being valid.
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
    			// With no selection every sub-step is reset to INCOMPLETE. The SCET step ends
    			// enabled, and its state follows whether a SCET is already held.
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

    /**
     * The build options step of the ICC swatch wizard. 
     */
    static class BuildOptionsStep extends BasicStep implements ActionListener {

        /**
         * The combo lists option presets. Its action listener is removed during reloads, so
         * filling the combo does not write options back to the profile.
         */
        private GenericComboBox<ICCOptions> iccOptionsCombo = new GenericComboBox<ICCOptions>();
        private DropDownButtonMenu editBtn;
        private JMenuItem manageItem;
        StepProgressPanel iccOptionsPanel;
    	final ICCSwatchStep owner;

        BuildOptionsStep(ICCSwatchStep owner) {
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
    		// CollapseAdvancedListener writes this value from isCollapsed. It is read back here,
    		// with "true" as the default when the property is unset.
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
    	/**
    	 * The panel and the parent's record of this sub-step follow each state change.
    	 */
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
    		// Removing the listener first stops removeAllItems, addItem and setSelectedItem from
    		// running actionPerformed, which would save options to the swatch. The listener is
    		// added again at the end.
    		iccOptionsCombo.removeActionListener(this);
    		iccOptionsCombo.removeAllItems();
    		Cursor old = stepUI.getCursor();
    		stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    		OnyxICCOptions onyxCustomOptions = null;
    		LogoICCOptions logoCustomOptions = null;
    		// The shared profile is used here, so the custom entry reflects the swatch options
    		// already stored on it.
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
    				// Options whose text contains "ONYX" go through the ONYX parser, and any other
    				// non-empty text is parsed as LOGO options. Either way the result becomes the
    				// entry with id "custom".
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
    		// The printer folder is searched first, and only when ONYX custom options exist. The
    		// folder from ICCOptions.path is always searched after it.
    		if(onyxCustomOptions != null && (printerPresetPath = owner.getPrinterIccPresetPath()) != null && !printerPresetPath.isEmpty()) {
    			optionFileDirs.add(new File(printerPresetPath));
    		}
    		// add the file system options
    		optionFileDirs.add(new File(ICCOptions.path).getAbsoluteFile());

    		// now load up the options (pre-selecting whatever we need to select)
    		for(File f : optionFileDirs) {
    			// Missing folders and failed listings are skipped, and only files ending in .xml
    			// are parsed.
    			if(!f.exists()) continue;
    			File[] optionFiles = f.listFiles();
    			if(optionFiles == null) continue;

    			for(int i = 0; i < optionFiles.length; i++) {
    				if(optionFiles[i].getName().endsWith(".xml")) {
    					// With LOGO custom options each file is parsed as LOGO options. Otherwise
    					// a file is used only when ONYX custom options exist, so a profile without
    					// options gets an empty list.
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
    							// Each preset takes over the color counts and the multicolor flag
    							// read from the custom options before it is compared with them.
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

    		// The custom entry itself is added and selected only when no file matched it.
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
    			// The edit action needs owner.mode with media. The selected option's color count
    			// is refreshed from the media before a dialog opens, and nothing happens when no
    			// option is selected.
    			ColorInfo ci = owner.mode.getMedia().getColorInfo();
    			int numColors = ci.getNumColors();
    			ICCOptions options = (ICCOptions) iccOptionsCombo.getSelectedItem();
    			if(options == null) return;
    			options.colors = numColors;
    			Profile cmmProfile = owner.getProfile();
    			try {
    				cmmProfile.setCMM(owner.cmmType);
    				cmmProfile.loadSwatch();
    				if(options instanceof OnyxICCOptions) {
    					// CMYK editing is offered only with more than four non-spot colors. For
    					// example, 7 colors with 2 spots gives 5, which enables it.
    					boolean editCMYK = (ci.getNumColors() - ci.getNumSpotColors()) > 4 ? true : false;
    					OnyxICCOptionsDlg oas = new OnyxICCOptionsDlg(owner.getUI(), cmmProfile, (OnyxICCOptions)options, false, editCMYK);
    					oas.setVisible(true);
    					if(oas.okPressed()) {
    						// The swatch is saved only on OK, and the reload then rebuilds the
    						// list from the newly saved options.
    						cmmProfile.saveSwatch();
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
    		// A selection in the combo writes that option straight into the profile's swatch
    		// options and saves the swatch.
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
    				cmmProfile.setSwatchOptions(option.createXMLString());
    				cmmProfile.saveSwatch();
    			} catch (ColorProcessException ex) {
    				ex.printStackTrace();
    			}
    		}
    		else if (e.getSource().equals(manageItem))
    		{
    			// The manager works on a separate profile that is disposed in finally, so the
    			// shared profile is left as it is. The combo is reloaded afterwards to show the
    			// presets that exist after the manager closes.
    			Profile cmmProfile = new Profile(owner.defaultModeData(), owner.mode, false);
    			try {
    				cmmProfile.setCMM(owner.cmmType);
    				cmmProfile.loadSwatch();
    				// v stays null when the combo is empty. Otherwise it holds every listed option
    				// in combo order.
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
    			loadIccOptionsCombo();
    		}
    	}
    }

    /**
     * Optional step that builds the spot color extension table (SCET).
     */
    static class CreateSCTableStep extends BasicStep {

        StepProgressPanel createTablePanel;
        GenericComboBox<String> engineCombo;
        private JButton buildButton;
        OEMNamedColorManager namedColorManager;
        /**
         * This fixed table name appears as the same literal text in BuildTableListener, both for
         * the output file and for the SCET mode data name.
         */
        private static final String SCET_NAME = "HP Professional PANTONE Emulation";
        private static final String SCET_EXT = ".NmClr";
        /**
         * processModeChange sets this from the mode's default SCET, and a successful build sets it
         * to the created entry. getSCT reports it.
         */
        IModeData scet;
    	final ICCSwatchStep owner;

    	public CreateSCTableStep(ICCSwatchStep owner) {
        	super(owner.wizard, owner);
        	this.owner = owner;
            String label = owner.getString("create_sc_table");
            createTablePanel = new StepProgressPanel(-1, label, label, label);
    		createTablePanel.setOptional(true, null);
            createTablePanel.setOpaque(false);
            engineCombo = new GenericComboBox<String>();
            focusableComponents.add(engineCombo);
            buildButton = new JButton(owner.getString("build_table"));
            buildButton.addActionListener(new BuildTableListener(this, owner));
            createTablePanel.addTop(engineCombo);
            createTablePanel.addTop(buildButton);
            createTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
            stepUI = createTablePanel;
    	}

        /**
         * This will get the scet if it exists. It only exists if it has already been created.
         * @return the NamedColorTable ModeData component. 
         */
        public IModeData getSCT() {
        	return scet;
        }

        public String getHeadline() {
    		return owner.getString("sc_extension_table");
    	}
    	public String getName() {
    		return owner.getString("sc_extension_table");
    	}
    	public ArrayList<ITopic> getTopics() {
    		return new ArrayList<ITopic>(topics);
    	}

    	/**
    	 * The step is enabled exactly while the chooser has a selection.
    	 */
    	public boolean isEnabled() {
            if(owner.chooseICCStep.getCMS() != null) {
            	return true;
            }
            return false;
    	}
    	public void enableComponents(boolean state) {
    		engineCombo.setEnabled(state);
    		buildButton.setEnabled(state);
    		createTablePanel.setEnabled(state);
    	}

    	/**
    	 * This sets the mode that will be used to create the scet.
    	 * @param m represents the selected mode.
    	 */
    	public void setMode(IMode m) {
    		// Builds a named color manager for the mode's printer and refills the engine list. The
    		// whole panel is hidden when the printer has no named color engines, and a null mode
    		// leaves everything unchanged.
    		IPrinter p;
    		if(m != null) {
    			p = m.getMedia().getMediaGroup().getPrinter();
    				namedColorManager = new OEMNamedColorManager(p);
    				engineCombo.removeAllItems();
    				if(namedColorManager.hasNamedColorEngines()) {
    					for(String engine: namedColorManager.getNamedColorEngines()) {
    						 engineCombo.addItem(engine);
    					}
    					getUI().setVisible(true);
    				} else {
    					getUI().setVisible(false);
    				}
    		}
    	}

        static class BuildTableListener implements ActionListener {
        	final ICCSwatchStep swatchStep;
        	final CreateSCTableStep createStep;

        	BuildTableListener(CreateSCTableStep createStep, ICCSwatchStep swatchStep) {
        		this.createStep=createStep;
        		this.swatchStep=swatchStep;
        	}

        	/**
        	 * A chosen ICC entry is required, and nothing happens when it has no table or its URL
        	 * is null. The table file is written into the mode's repository root. Success creates
        	 * the SCET mode data and makes it the default, a false result or a null entry marks
        	 * the step FAILED, and a FileSystemException is only printed.
        	 */
        	public void actionPerformed(ActionEvent ae) {
        		// create and update the step description
        		TableFile tf;
        		if((tf = createStep.owner.chooseICCStep.getCMS().getTable()) != null) {
        			try {
        				URL iccurl = tf.getFile().getURL();
        				URL profdir = createStep.owner.mode.getRepository().getRoot().getURL();
        				if(iccurl != null) {
        					if(createStep.namedColorManager.makeNamedColorTable((String) createStep.engineCombo.getSelectedItem(),
        							StringUtils.decodeURL(profdir.getPath()) + "/HP Professional PANTONE Emulation.NmClr",
        							StringUtils.decodeURL(iccurl.getPath()))) {
        						createStep.scet = createStep.owner.mode.createModeData(CMSType.SCET, "HP Professional PANTONE Emulation");
        						if(createStep.scet != null) {
        							createStep.owner.mode.setDefaultModeData(createStep.scet);
        							createStep.setState(StepState.COMPLETED);
        						} else {
        							createStep.setState(StepState.FAILED);
        						}
        					} else {
        						createStep.setState(StepState.FAILED);
        					}
        					// The panel is brought in line with whatever state the step ended in.
        					createStep.createTablePanel.setState(createStep.getState());
        				}
        			} catch (FileSystemException e) {
        				e.printStackTrace();
        			}
        		}
        	}
        }
    }
}
