package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;

/**
 * Wizard step for the black generation (GCR) profile. Its sub-steps are choosing a profile and
 * building its table, with a test image step below them.
 */
public class BlackGenerationStep extends BasicStep implements IModeUpdateListener {
    static final CMSType stepType = CMSType.GCR;

    IMode mode;

    @GuardedBy("BlackGenerationStep.class")
    private static BlackGenerationStep instance = null;

    private BlackGenerationStep$ChooseProfileChooserStep chooseProfileStep;
    BlackGenerationStep$BuildTableStep buildTableStep;
    private IModeData originalModeData = null;

    /**
     * Only one instance is ever created. Later calls just swap in the new wizard, so the UI is
     * built once and the listener is registered once.
     */
    public synchronized static BlackGenerationStep getInstance(IWizard wizard) {
        if (instance == null) {
            instance = new BlackGenerationStep(wizard);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }

        return instance;
    }

    private BlackGenerationStep(IWizard wizard) {
        super(wizard, null);
        ModeUpdateManager.addListener(this);
    }

    private void initUI() {
        topics.clear();
        focusableComponents.clear();
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
        chooseProfileStep = new BlackGenerationStep$ChooseProfileChooserStep(this);
        buildTableStep = new BlackGenerationStep$BuildTableStep(this);
        buildTableStep.enableComponents(false);
        steps.clear();
        steps.add(chooseProfileStep);
        steps.add(buildTableStep);

        for (IStep step : steps) {
            stepUI.add(step.getUI(), BorderLayout.NORTH);
            focusableComponents.addAll(step.getFocusableComponents());
        }

        // The test image step sits at the bottom, below the two sub-steps.
        stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH + 5), BorderLayout.SOUTH);
    }

    @Override
    public String getHeadline() {
        return StepDefinition.BLACK_GENERATION_STEP.getDescription();
    }

    @Override
    public String getName() {
        return StepDefinition.BLACK_GENERATION_STEP.getName();
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
    }

    @Override
    public void processModeChange(Object selectedModeKey, IMode curMode) {
        // See if the mode is different
        if (mode == curMode) {
            return;
        }
        mode = curMode;
        // This holds the GCR mode data flagged as default at the time the mode was set. It stays
        // null if there is none; needsSaving compares against it.
        originalModeData = null;

        if (mode != null) {
            List<IModeData> curModeDataList = new ArrayList<IModeData>(mode.getModeData(stepType));
            for (IModeData curStepModeData : curModeDataList) {
                if (curStepModeData.isDefault()) {
                    originalModeData = curStepModeData;
                    break;
                }
            }
        }

        super.processModeChange(selectedModeKey, curMode);
    }

    @Override
    public void enableComponents(boolean enabled) {
        chooseProfileStep.enableComponents(enabled);
        buildTableStep.enableComponents(enabled);
        final IModeData modeData = defaultModeData();
        boolean hasTable = false;
        TableFile tableFile;
        // The test image is offered only when the selected data has a table that is valid.
        if (modeData != null && ((tableFile = modeData.getTable()) != null) && tableFile.isValid()) {
            hasTable = true;
        }
        enableTestImageStep(enabled && hasTable);
    }

    /**
     * This is the chooser's current selection, not the default stored in the mode.
     */
    final IModeData defaultModeData() {
        return chooseProfileStep.getDefault();
    }

    final String getString(String text) {
        return StepUtils.getString(text);
    }

    @Override
    public void prepareForDisplay() {
        if (mode == null) {
            enableComponents(false);
        } else {
            enableComponents(true);
            chooseProfileStep.setMode(mode);
        }

        super.prepareForDisplay();
    }

    @Override
    public boolean saveChanges() {
        if (mode != null) {
            final IModeData cms = chooseProfileStep.getCMS();
            // Having no profile is still reported as a successful save.
            if (cms == null) {
                ErrorLog.getInstance().logInfo("Black Generation Profile not specified, but not needed to complete the workflow.");
                return true;
            }
            TableFile newBGTable = null;
            // && binds tighter than ||, so this saves when either the table or the swatch is
            // valid.
            if ((newBGTable = cms.getTable()) != null && newBGTable.isValid() || (cms.getSwatch() != null && cms.getSwatch().isValid())) {
                // NOTE: preserve TableFile with ModeData by putting it in
                // mode
                mode.setDefaultModeData(cms);
                mode.save();
                originalModeData = cms;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean needsSaving() {
        final IModeData cms = chooseProfileStep.getCMS();
        if (cms == null)
            return false;
        // Saving is needed only if the selection is valid and is either not a default or differs
        // from the data captured on the mode change.
        if (!cms.isDefault() || cms != originalModeData) {
            if (cms.isValid()) {
                return true;
            }
        }
        return false;
    }
}
