package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.BorderFactory;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.updates.IModeDataUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCModeData;

import org.apache.commons.vfs.FileObject;

/**
 * The step to create a profile from a swatch.
 */
public class ICCSwatchStep extends BasicStep implements IModeDataUpdateListener, IModeUpdateListener {
    private static final CMSType stepType = CMSType.ICC;
    IMode mode;
    CMMType cmmType = CMMType.ONYX;

    @GuardedBy("ICCSwatchStep.class")
    private static ICCSwatchStep instance = null;
    ICCSwatchStep$ChooseICCChooserStep chooseICCStep;
    PrintSwatchStep printSwatchStep;
    ICCSwatchStep$ReadSwatchStep readSwatchStep;
    ICCSwatchStep$BuildOptionsStep buildOptionsStep;
    BuildICCStep buildICCStep;
    ICCSwatchStep$CreateSCTableStep createSCTableStep;
    Profile profile;
    private IModeData originalIcc;
    private IModeData originalSct;
    boolean hasPrinterPresets = false;
    private String printerIccOptionPath = null;


    /**
     * @param wizard The wizard
     * @return The instance of this class
     */
    public static synchronized ICCSwatchStep getInstance(IWizard wizard) {
        // The first call creates the step and builds its UI once; later calls only rebind the
        // wizard, so every wizard shares one instance and its sub-steps.
        if (instance == null) {
            instance = new ICCSwatchStep(wizard);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }

        return instance;
    }

    /**
     * Registers for mode and mode-data updates for the life of the singleton; the step is disabled
     * when neither the ONX build ICC nor the build color profiler feature is licensed.
     */
    private ICCSwatchStep(IWizard wizard) {
        super(wizard, null);

        ModeUpdateManager.addListener(this);
        ModeDataUpdateManager.addListener(this);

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
        // The path is worked out once and cached; an empty string is cached too, so later calls
        // never retry while the field is non-null.
        if (printerIccOptionPath == null) {
            IPrinter activePrinter;

            if ((activePrinter = MediaManagerApp.getActivePrinter()) != null) {
                FileObject options;

                options = activePrinter.getRepository().getDefaultFile(null, "iccoptions");
                hasPrinterPresets = options != null;
                if (hasPrinterPresets) {
                    printerIccOptionPath = options.getName().getPath();
                    // Adds a trailing separator so callers can append a file name directly, e.g.
                    // "/repo/iccoptions" becomes "/repo/iccoptions/".
                    if ((!printerIccOptionPath.endsWith("/")) && (!printerIccOptionPath.endsWith("\\"))) {
                        printerIccOptionPath += "/";
                    }
                }
            }

            // Covers both no active printer and a repository without an iccoptions file.
            if (printerIccOptionPath == null) {
                hasPrinterPresets = false;
                printerIccOptionPath = "";
            }
        }
        return printerIccOptionPath;
    }

    private void initUI() {
        final int horizontalPad = 15;
        final int vertGap = 5;
        stepUI = new TransPanel(new StackedBorderLayout(vertGap, vertGap));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, horizontalPad, 0, horizontalPad));
        // Clears the inherited lists first because this method also runs again when the mode
        // becomes null, and would otherwise append a second set of sub-steps.
        steps.clear();
        topics.clear();
        focusableComponents.clear();

        chooseICCStep = new ICCSwatchStep$ChooseICCChooserStep(this);
        printSwatchStep = new PrintSwatchStep(this);
        readSwatchStep = new ICCSwatchStep$ReadSwatchStep(this);
        buildOptionsStep = new ICCSwatchStep$BuildOptionsStep(this);
        buildICCStep = new BuildICCStep(this);
        createSCTableStep = new ICCSwatchStep$CreateSCTableStep(this);

        // The order of the steps list follows the wizard sequence: choose, print, read, options,
        // build, then the SC table.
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
        stepUI.add(createTestImageStep(false, false, AddSelectModeDataPanel.BUTTON_WIDTH + 5), "South");
    }

    /**
     * Removes every SCET mode data from the mode and marks the SC table step incomplete, since a
     * table made for an older ICC no longer applies.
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
        // Any ICC change other than re-selecting the saved default, including a null one, drops
        // the SC tables that depend on it.
        if ((type == CMSType.ICC) && ((modeData == null) || !modeData.equals(originalIcc))) {
            clearSct();
        }
    }

    @Override
    public void processModeChange(Object evt, IMode mode) {
        // Repeated notifications for the same mode are ignored so the saved originals and step
        // states are kept.
        if (this.mode == mode) {
            return;
        }

        this.mode = mode;
        originalIcc = null;
        originalSct = null;
        if (mode != null) {
            // Records the default ICC and SCET as the saved baseline that needsSaving compares
            // against; an existing default SCET marks the SC table step completed.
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
            // With no mode the UI is rebuilt, which also replaces createSCTableStep before setMode
            // is called on it below.
            instance.initUI();
        }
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

    final Profile getProfile() {
        // The profile is created lazily from the current default mode data and kept until cleanup
        // disposes it; a failed swatch load is only printed, and the profile is still returned.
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
        // The test image step is enabled only when the default mode data is valid as well.
        enableTestImageStep(enabled && defaultModeData().isValid());
    }

    @Override
    public void prepareForDisplay() {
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

            // Saving needs either a valid table or a valid swatch on the selected CMS; otherwise a
            // message is shown and false returned.
            if ((cms = chooseICCStep.getCMS()) == null) {
                return false;
            }

            TableFile table;
            if (((table = cms.getTable()) != null && table.isValid()) || (cms.getSwatch() != null && cms.getSwatch().isValid())) {
                mode.setDefaultModeData(cms);
                mode.save();
                // The new baseline makes needsSaving report clean until the next change.
                originalIcc = cms;
                originalSct = createSCTableStep.getSCT();
                return true;
            }
            new MessageDialog(getString("invalid_table_file"), "", 0, true, false).showDialog(true);
        }
        return false;
    }

    @Override
    public boolean needsSaving() {
        ICCModeData cms;

        boolean iccDirty = false;
        if ((cms = (ICCModeData)chooseICCStep.getCMS()) != null) {
            // An ICC counts as changed only if it has readings and is either not the default or
            // not the one saved as the baseline.
            if ((!cms.isDefault() || cms != originalIcc) && cms.hasReadings()) {
                iccDirty = true;
            }
        }

        boolean sctDirty = false;
        IModeData sct;
        if ((sct = createSCTableStep.getSCT()) != null) {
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
        // Spot colors are excluded, e.g. 6 colors with 4 spots leaves 2, which disables the step.
        if (mode != null && (colorInfo = mode.getMedia().getColorInfo()).getNumColors() - colorInfo.getNumSpotColors() < 3) {
            enabled = false;
        }
        return enabled;
    }
}
