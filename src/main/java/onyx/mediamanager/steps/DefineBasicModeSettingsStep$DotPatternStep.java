package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IDotPattern;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.ResData;

/**
 * Wizard step for choosing the dot pattern; it owns the pattern combo and keeps the OEM
 * configuration button and virtual-resolution warning in step with the selection.
 */
class DefineBasicModeSettingsStep$DotPatternStep extends BasicStep implements ActionListener {
    private boolean oemDotPatternInList = false;
    private StepProgressPanel stepPanel;
    final DefineBasicModeSettingsStep owner;

    /**
     * sets up the dot pattern components
     *
     * @param owner$ parent step owning this step
     */
    DefineBasicModeSettingsStep$DotPatternStep(DefineBasicModeSettingsStep owner$) {
        super(owner$.wizard, owner$);
        this.owner = owner$;

        owner.patternCFGButton = new JButton(StepUtils.getString("configure"));
        owner.patternCFGButton.setOpaque(false);
        owner.patternCFGButton.setEnabled(false);
        owner.patternCFGButton.addActionListener(new DefineBasicModeSettingsStep$DotPatternStep$1(this, owner$));

        owner.warningLabel = new MessagePanel(DefineBasicModeSettingsStep.getString("dot_pattern_warning"), 2);
        owner.warningLabel.setVisible(false);

        owner.patternCombo = new GenericComboBox();
        owner.patternCombo.setOpaque(false);
        stepPanel = new StepProgressPanel(3, StepUtils.getString("dot_pattern_select"));
        // Filled before this step is registered as listener, so the initial population fires no
        // selection handling.
        updatePatterns();
        owner.patternCombo.addActionListener(this);
        owner.patternCombo.addHierarchyListener(new DefineBasicModeSettingsStep$DotPatternStep$2(this, owner$));
        focusableComponents.add(owner.patternCombo);

        final JButton configureButton = new JButton(ImageUtil.createImageIcon(super.getClass(), "images/setup.png"));
        configureButton.setPressedIcon(ImageUtil.createImageIcon(super.getClass(), "images/setupPressed.png"));
        configureButton.setContentAreaFilled(false);
        configureButton.setBorderPainted(false);
        configureButton.setFocusPainted(false);
        configureButton.setBorder(BorderFactory.createEmptyBorder());
        configureButton.setToolTipText(StepUtils.getString("configure_dot_patterns"));
        configureButton.addActionListener(new DefineBasicModeSettingsStep$DotPatternStep$3(this, owner$, configureButton));
        focusableComponents.add(configureButton);

        stepPanel.addTop(owner.patternCombo);
        stepPanel.addTop(configureButton);
        stepPanel.add(owner.warningLabel, "NorthRight");
        this.stepUI = stepPanel;

        // configuration is only enabled for OEM patterns without auto ink restriction seps support
        Object lDotPattern = owner.patternCombo.getSelectedItem();
        if (owner.media != null) {
            ColorInfo tmpColInfo = owner.media.getColorInfo();
            // Enabled only for an OEM pattern that cannot build ink restriction separations
            // automatically; such patterns need a manual configuration file.
            owner.patternCFGButton.setEnabled(lDotPattern instanceof OEMDotPattern
                    && !((OEMDotPattern) lDotPattern).supportsDpAutoInkRstrSeps(tmpColInfo.getNumColors(), tmpColInfo.getNumSpotColors(),
                    tmpColInfo.getHiFiMode()));
        } else {
            owner.patternCFGButton.setEnabled(false);
        }
        focusableComponents.add(owner.patternCFGButton);
    }

    /**
     * Rebuilds the combo from the enabled patterns plus available screens, filtered by the
     * contone/halftone kinds of the current ink name, and tries to keep the previous selection.
     * With no media, printer, ink config or ink config list the combo stays empty.
     */
    final void updatePatterns() {
        IDotPattern lOldDotPattern = (IDotPattern) owner.patternCombo.getSelectedItem();
        owner.patternCombo.removeAllItems();
        oemDotPatternInList = false;
        IPrinter lPrinter = MediaManagerApp.getActivePrinter();
        if (owner.media == null || lPrinter == null) {
            return;
        }
        // get the list of enabled dot patterns
        ArrayList<IDotPattern> dpList = lPrinter.getEnabledDotPatterns();
        if (null == dpList) {
            dpList = new ArrayList<>();
        }

        // Determine what inks are available for the selected configuration.
        // We only want to add the dot patterns that are valid for the
        // inkConfig selected.

        final Collection<IDotPattern> screens = lPrinter.getScreens();
        final InkConfig inkConfig = owner.media.getInkConfig();
        if (inkConfig == null) {
            return;
        }
        final String inkName = inkConfig.getName();
        boolean hasContoneInk = false;
        boolean hasHalftoneInk = false;

        Collection<InkConfig> inkConfigList = lPrinter.getAllInkConfigurations();
        if (inkConfigList == null) {
            return;
        }

        // Add in the ink for the inkConfig that is currently selected
        if (inkConfig.isContone()) {
            hasContoneInk = true;
        } else {
            hasHalftoneInk = true;
        }

        // Determine if other inks of the same name have both Halftone and Contone
        // inks.
        if (!(hasContoneInk && hasHalftoneInk)) {
            for (final InkConfig tempConfig : inkConfigList) {
                // Configurations sharing the ink name count together, so a halftone config also
                // admits the "Contone" pattern when a contone variant of the same ink exists.
                if (!tempConfig.getName().equals(inkName)) {
                    continue;
                }

                if (tempConfig.isContone()) {
                    hasContoneInk = true;
                } else {
                    hasHalftoneInk = true;
                }

                // If both Contone and Halftone have been found break out of the loop early.
                if (hasContoneInk && hasHalftoneInk) {
                    break;
                }
            }
        }

        if (screens != null) {
            for (final IDotPattern dp : screens) {
                if (dp.isAvailable()) {
                    dpList.add(dp);
                }
            }
        }

        final ArrayList<IDotPattern> includedDotPatterns = new ArrayList<>();
        for (final IDotPattern pattern : dpList) {
            // Only the pattern named exactly "Contone" needs contone ink; every other pattern
            // needs halftone ink.
            if ("Contone".equals(pattern.getName())) {
                if (hasContoneInk) {
                    includedDotPatterns.add(pattern);
                }
            } else {
                if (hasHalftoneInk) {
                    includedDotPatterns.add(pattern);
                }
            }
        }

        JComboBox<IDotPattern> sizeCombo = new JComboBox<>();
        // Detached during filling because addItem selects the first item and would fire this
        // step's handler.
        owner.patternCombo.removeActionListener(owner.dotPatternStep);

        for (final IDotPattern pattern : includedDotPatterns) {
            if (pattern.isAvailable()) {
                owner.patternCombo.addItem(pattern);
                // A plain combo holding the same items gives a preferred height without this
                // combo's current size.
                sizeCombo.addItem(pattern);

                if (pattern instanceof OEMDotPattern) {
                    oemDotPatternInList = true;
                }
            }
        }
        owner.patternCombo.addActionListener(owner.dotPatternStep);

        Dimension sizeDimension = sizeCombo.getPreferredSize();
        // set deterministic dimension
        sizeDimension.width = 300;
        owner.patternCombo.setPreferredSize(sizeDimension);

        if (oemDotPatternInList) {
            // enable OEM dot pattern configuration button only if current selection is OEM dot pattern
            Object oeDpSelected = owner.patternCombo.getSelectedItem();
            if (oeDpSelected != null) {
                // configuration is only enabled for OEM patterns without auto ink restriction seps support
                ColorInfo tmpColInfo = owner.media.getColorInfo();
                owner.patternCFGButton.setEnabled(oeDpSelected instanceof OEMDotPattern
                        && !((OEMDotPattern) oeDpSelected).supportsDpAutoInkRstrSeps(tmpColInfo.getNumColors(),
                        tmpColInfo.getNumSpotColors(), tmpColInfo.getHiFiMode()));
                owner.patternCFGButton.setVisible(true);
            }
            // Added to the panel only once; later rebuilds just toggle visibility.
            if (owner.patternCFGButton.getParent() == null) {
                stepPanel.add(owner.patternCFGButton, "East");
                stepPanel.add(Box.createHorizontalStrut(DefineBasicModeSettingsStep.BUTTON_WIDTH), "East");
            }
        } else {
            // hide OEM dot pattern configuration button
            owner.patternCFGButton.setVisible(false);
        }

        // If the old pattern is no longer listed, the selection stays on the first added item.
        if (lOldDotPattern != null) {
            owner.patternCombo.setSelectedItem(lOldDotPattern);
        }
    }

    @Override
    public String getName() {
        return StepUtils.getString("dot_pattern");
    }

    /**
     * @return COMPLETED if the step is completed, INCOMPLETE otherwise
     */
    @Override
    public StepState getState() {
        return isCompleted() ? StepState.COMPLETED : StepState.INCOMPLETE;
    }

    /**
     * @return true if the step is completed
     */
    public boolean isCompleted() {
        boolean lResult = false;
        // check if dot pattern is selected
        if (owner.patternCombo.getSelectedItem() != null) {
            // check OEM dot pattern configuration
            if (owner.patternCombo.getSelectedItem() instanceof OEMDotPattern) {
                boolean lInkRestrictionsEnabled = false;
                if (owner.mode != null && owner.resolutionCombo.getSelectedItem() != null) {
                    IPrinter lPrinter = null;
                    try {
                        lPrinter = MediaManagerApp.getActivePrinter();
                        // A native failure leaves restrictions disabled, so the configuration file
                        // check decides.
                        lInkRestrictionsEnabled = SPPrinter.enableInkRestrictions(lPrinter.getName(), owner.media.getNameWithMediaGroup(), owner.mode.getName());
                    } catch (NativeException lEx) {
                    }
                    if (!lInkRestrictionsEnabled) {
                        // check .cfg file for custom OEM dot pattern existance
                        // return true if .cfg file already exists
                        final OEMDotPattern lOemDp = (OEMDotPattern) owner.patternCombo.getSelectedItem();
                        if (lOemDp.needConfig(lPrinter, owner.mode)) {
                            lResult = lOemDp.hasConfigurationFile(owner.mode, (ResData) owner.resolutionCombo.getSelectedItem());
                            // Virtual resolutions are not valid with separation control patterns
                            if (((ResData) owner.resolutionCombo.getSelectedItem()).getResolution().isVirtualRes()) {
                                if (lOemDp.getName().contains("SepCtrl")) {
                                    lResult = false;
                                }
                            }
                        } else {
                            lResult = true;
                        }
                    } else {
                        // ink restrictions are enabled on the device, mark complete
                        lResult = true;
                    }
                }
            } else {
                // other dot pattern is selected
                lResult = true;
            }
        } else {
            // dot pattern is not selected
            if (owner.patternCombo.getItemCount() > 0) {
                // With no selection but items present, the first is selected and checked again;
                // the recursion ends because the selection is now non-null. Selecting here also
                // fires the combo listeners.
                owner.patternCombo.setSelectedIndex(0);
                return isCompleted();
            }
        }
        return lResult;
    }

    /**
     * For an OEM pattern without automatic separation support, makes sure a usable configuration
     * exists, creating a default when the file is missing or the naming convention differs from
     * the mode's previous OEM pattern. With workflowInProgress false it only disables
     * configuration.
     */
    private void oemPatternSelected(boolean workflowInProgress, OEMDotPattern selectedOemPattern) {
        boolean OemDPSupportsSeps = false;
        // specific logic for OEM dot patterns
        if (workflowInProgress) {
            ResData resDataFromWindow = (ResData) owner.resolutionCombo.getSelectedItem();

            boolean needConfig = false;
            boolean isConfigFileOK = false;
            boolean nameChangeRequest = false;

            // Check if inkConfi supports auto/semi-auto seperations on OEM dot patterns
            ColorInfo lColInfo = owner.media.getColorInfo();
            // enable/disable custom auto seps button depending on OEM dot pattern support
            OemDPSupportsSeps = selectedOemPattern.supportsDpAutoInkRstrSeps(lColInfo.getNumColors(), lColInfo.getNumSpotColors(),
                    lColInfo.getHiFiMode());

            if (!OemDPSupportsSeps && owner.mode != null) {
                // checks to validate the given configuration file
                // check .cfg file for custom OEM dot pattern existance
                // return true if .cfg file already exists
                if (owner.mode.getDotPattern() instanceof OEMDotPattern) {
                    // Find previously selected OEM Dot Pattern, and check for current OEM Dot Pattern config against it.
                    OEMDotPattern lPreviousOemDp = (OEMDotPattern) owner.mode.getDotPattern();
                    if (!selectedOemPattern.hasConfigurationFile(owner.mode, resDataFromWindow)) {
                        if (lPreviousOemDp.needConfig(MediaManagerApp.getActivePrinter(), owner.mode)) {
                            needConfig = true;
                        }
                    } else {
                        // hasConfigurationFile return true, next test to check that the naming convention matches the previous selected
                        // OEM Dot Pattern
                        if (!selectedOemPattern.getRipQueueNamingConvention().equalsIgnoreCase(lPreviousOemDp.getRipQueueNamingConvention())) {
                            // Different naming convention existing config & current DP in pack, don't check for config.
                            needConfig = true;
                            nameChangeRequest = true;
                        } else {
                            isConfigFileOK = true;
                        }

                    }
                } else {
                    // It was an non OEM dot pattern selected, i.e Continuous etc... - proceed as before
                    isConfigFileOK = true;
                }

                // A failed default creation leaves isConfigFileOK false and is logged below.
                if (needConfig) {
                    // create the default configuration
                    isConfigFileOK = selectedOemPattern.defaultConfig(MediaManagerApp.getActivePrinter(), owner.mode, resDataFromWindow, nameChangeRequest);
                }

                // generate message for bad config
                if (!isConfigFileOK) {
                    final String errorMessage = new StringBuilder("OEM dot pattern, ").append(selectedOemPattern.getName())
                            .append(", error: NO DEFAULT CONFIG FILE CREATED - " + "CFG.DPCfg").toString();
                    ErrorLog.getInstance().logError(errorMessage);

                    setState(getState());
                    owner.setState(owner.getState());
                }
            }
        }

        boolean enable = workflowInProgress && !OemDPSupportsSeps;
        owner.patternCFGButton.setEnabled(enable);
        // The test image step also stays available when spot colours exist, even without OEM
        // configuration.
        owner.enableTestImageStep(enable || owner.hasSpots());
        // populate varnish dot patterns in case user will use varnish
        if (owner.varDotStep != null) {
            owner.varDotStep.populateVarDotCombo();
        }
    }

    /**
     * launches OEM DotPatter Configuration dialog to create an the configuration cfg file.
     */
    final void launchCFGDialog(OEMDotPattern oemDp) {
        // if mode is not definet yet then save mode
        if (owner.mode == null) {
            owner.skipValidation = true;
            boolean lSaved = owner.saveChanges();
            owner.skipValidation = false;
            if (!lSaved) {
                return;
            }
        }

        OEMDotPattern.DPStat lDpStat = oemDp.configureDlg(MediaManagerApp.getActivePrinter(), owner.media, owner.mode, (ResData) owner.resolutionCombo.getSelectedItem());
        // validate configuration file
        if (lDpStat != OEMDotPattern.DPStat.OK) {
            // show error if the configuration file is invalid
            if (lDpStat == OEMDotPattern.DPStat.INVALID_CONFIG) {
                JOptionPane.showMessageDialog(null, StepUtils.getString("oemdp_invalid_config"), StepUtils.getString("oemdp_invalid_config_title"), JOptionPane.ERROR_MESSAGE);
            }
            final String errorMessage = new StringBuilder("OEM dot pattern, ").append(oemDp.getName()).append(", error: CUSTOM CONFIG FILE NOT CREATED - " +
                    "CFG.DPCfg").toString();
            ErrorLog.getInstance().logError(errorMessage);
            // Any status other than OK fails the step; only INVALID_CONFIG also shows a dialog.
            setState(StepState.FAILED);
            owner.setState(owner.getState());
        }
    }

    /**
     * Validate dot pattern along with resolution selection
     */
    final void validateResDotPattern() {
        // check resolution
        ResData lResData = (ResData) owner.resolutionCombo.getSelectedItem();
        if (lResData != null) {
            boolean lVirtRes = lResData.getResolution().isVirtualRes();
            boolean lSepCtrl = false;

            IDotPattern lDotPattern = (IDotPattern) owner.patternCombo.getSelectedItem();
            if (lDotPattern != null) {
                if (lDotPattern instanceof OEMDotPattern) {
                    lSepCtrl = lDotPattern.getName().contains("SepCtrl");
                }
            }

            if (owner.media != null) {
                InkConfig lInkConfig = owner.getTrueInkConfig(lResData);
                if ((lDotPattern != null && lDotPattern instanceof OEMDotPattern) || (lInkConfig != null && lInkConfig.isContone())) {
                    owner.inkRestrictionLabel.setVisible(false);
                    owner.useLegacyInkRestrictions.setVisible(false);
                } else {
                    if (InkRestrictionUtils.supportsNewInkRestrictions(lInkConfig) && InkRestrictionUtils.supportsNewInkRestrictions(lResData.getResolution())) {
                        owner.inkRestrictionLabel.setVisible(false);
                        // Legacy choice stays editable only for a new mode or one just created by
                        // this save; for an existing mode it shows the stored setting read-only.
                        if (owner.mode == null || owner.modeCreatedBySave) {
                            owner.useLegacyInkRestrictions.setVisible(true);
                            owner.useLegacyInkRestrictions.setEnabled(true);
                        } else {
                            InkConfig lModeInkConfig = owner.mode.getInkConfig();

                            owner.useLegacyInkRestrictions.setVisible(true);
                            owner.useLegacyInkRestrictions.setEnabled(false);
                            owner.useLegacyInkRestrictions.setSelected(!InkRestrictionUtils.isNewInkRestrictions(lModeInkConfig));
                            if (owner.mode instanceof WorkflowMode) {
                                // A workflow mode's own flag overrides the value from its ink
                                // config.
                                owner.useLegacyInkRestrictions.setSelected(((WorkflowMode) owner.mode).useLegacyInkRestrictions());
                            }
                        }

                    } else {
                        owner.inkRestrictionLabel.setVisible(true);
                        owner.useLegacyInkRestrictions.setVisible(false);
                    }
                }
            }

            if (lVirtRes && lSepCtrl) {
                owner.warningLabel.setVisible(true);
                owner.patternCFGButton.setEnabled(false);
                setState(StepState.INCOMPLETE);
                owner.setState(owner.getState());
            } else {
                owner.warningLabel.setVisible(false);
                // Without media the configuration button stays disabled.
                ColorInfo tmpColInfo = owner.media != null ? owner.media.getColorInfo() : null;
                owner.patternCFGButton.setEnabled(tmpColInfo != null && lDotPattern instanceof OEMDotPattern
                        && !((OEMDotPattern) lDotPattern).supportsDpAutoInkRstrSeps(tmpColInfo.getNumColors(),
                        tmpColInfo.getNumSpotColors(), tmpColInfo.getHiFiMode()));
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent pEvent) {
        // dot pattern combo box action listener
        // Call the specific logic for this OEM Dot Pattern
        if (owner.patternCombo.getSelectedItem() instanceof OEMDotPattern) {
            oemPatternSelected(true, ((OEMDotPattern) owner.patternCombo.getSelectedItem()));
        } else {
            oemPatternSelected(false, null);
        }

        // refresh resolutions and keep the current selection
        final ResData lSelRes = (ResData) owner.resolutionCombo.getSelectedItem();
        owner.updateResolutions();
        if (lSelRes != null) {
            owner.resolutionCombo.setSelectedItem(lSelRes);
        }

        // Validate this Step and OEM dot pattern selected above.
        setState(getState());

        owner.setState(owner.getState());

        // validate the selected resolution against the selected dot pattern
        validateResDotPattern();
    }

}
