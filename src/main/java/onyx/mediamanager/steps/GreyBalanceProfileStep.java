/*
 * Runs one wizard page where the user picks or creates a grey balance profile for the current
 * mode, prints its swatch, reads the swatch into a table, and previews the result on a test image.
 * Three inner substeps are stacked in that order, and each calls back into the shared outer step
 * to enable or disable the whole page and to report its state to the parent. Mode changes arrive
 * through the update listener, which records which profile was the mode's default so that
 * needsSaving can spot a new choice. Print and read results come in through the IProfileStep
 * callbacks, and each one is handed to the Swing thread before any UI is touched.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BorderFactory;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.PrintSwatchDropdownButton;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.PrintGreyBalanceSwatchTopic;
import onyx.mediamanager.helptopics.ReadSwatchTopic;
import onyx.mediamanager.helptopics.SelectGreyBalanceProfileTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;
import onyx.repository.ModeRepository;

/**
 * The wizard step for choosing and renaming a grey balance profile, printing its swatch,
 * reading its table and previewing it on a test image.
 */
public class GreyBalanceProfileStep extends BasicStep implements IModeUpdateListener {
    /**
     * The profile kind this page handles; it is used when scanning the mode's data for its current
     * default.
     */
    private static final CMSType stepType = CMSType.GBPROFILE;
    
    /**
     * The mode being edited, set only by processModeChange; null means nothing is selected and the
     * page stays disabled.
     */
    IMode                      mode;
    
    /**
     * Created lazily by getInstance and then reused, so the UI is built once and the listener is
     * registered once.
     */
    private static GreyBalanceProfileStep instance;
    private ChooseProfileChooserStep      chooseProfileStep;
    PrintSwatchStep                       printSwatchStep;
    BuildTableStep                        buildTableStep;
    /**
     * The mode's default profile as last seen or saved; needsSaving compares the current choice
     * against it by reference.
     */
    @GuardedBy("GreyBalanceProfileStep.class")
    private IModeData               originalModeData = null;

    /**
     * The first call builds the step and its UI; later calls only rebind the wizard, so existing
     * substeps keep the wizard they were built with.
     */
    public synchronized static GreyBalanceProfileStep getInstance(IWizard wizard) {
        if (instance == null) {
            instance = new GreyBalanceProfileStep(wizard);
            instance.initUI();
        }
        else {
            instance.wizard = wizard;
        }
        return instance;
    }

    private GreyBalanceProfileStep(IWizard wizard) {
        super(wizard, null);
        
        // Registration happens once per instance, and because there is only one instance the step
        // gets one notification per mode change.
        ModeUpdateManager.addListener(this);
    }

    /**
     * Rebuilds the whole page from scratch: topics, focus list and substeps are cleared first, so
     * a repeat call does not leave duplicates.
     */
    private void initUI() {
        topics.clear();
        focusableComponents.clear();
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        chooseProfileStep = new ChooseProfileChooserStep(this);
        printSwatchStep = new PrintSwatchStep(this);
        // The print and read substeps start disabled and are enabled only once CMSSelected
        // receives a non-null profile.
        printSwatchStep.enableComponents(false);
        buildTableStep = new BuildTableStep(this);
        buildTableStep.enableComponents(false);
        
        // The list order sets both the stacking order of the North panels and the focus order
        // built in the loop below.
        steps.clear();
        steps.add(chooseProfileStep);
        steps.add(printSwatchStep);
        steps.add(buildTableStep);
        
        for (IStep substep : steps) {
            stepUI.add(substep.getUI(), "North");
            focusableComponents.addAll(substep.getFocusableComponents());
        }

        // The test image preview sits below the three substeps; it stays disabled until the chosen
        // profile has a valid table.
        stepUI.add(
            createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH+5),
            "South");
    }
    
    public String getHeadline() {
        return StepDefinition.GREY_BALANCE_PROFILE_STEP.getDescription();
    }
    
    public String getName() {
        return StepDefinition.GREY_BALANCE_PROFILE_STEP.getName();
    }
    
    /**
     * Status entries are built from the current mode, which may be null before any mode is chosen.
     */
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
    }
    
    public void processModeChange (Object source, IMode newMode) {
        // A repeat notification for the same mode returns here, so the remembered original default
        // is not reset.
        if (mode == newMode)
            return;

        mode = newMode;
        // Cleared first so that a mode with no default profile, or a null mode, leaves no stale
        // reference.
        originalModeData = null;
        
        if (mode != null) {
            /* remember the current default grey balance profile of the mode .. */
            Iterator <IModeData> it = mode.getModeData(stepType).iterator();
            // Stops at the first data item marked default; if none is marked, originalModeData
            // stays null.
            while (it.hasNext()) {
                IModeData modeData = it.next();
                if (modeData.isDefault()) {
                    originalModeData = modeData;
                    break;
                }
            }
        }
        else {
            // With no mode the page is rebuilt, which drops any substep state left from the
            // previous mode.
            instance.initUI();
        }
        
        // The base class is notified only after mode and originalModeData are updated.
        super.processModeChange(source, newMode);
    }
    
    /**
     * Enables or disables all three substeps together, then decides the test image step on its
     * own.
     */
    public void enableComponents(boolean enable) {
        chooseProfileStep.enableComponents(enable);
        printSwatchStep.enableComponents(enable);
        buildTableStep.enableComponents(enable);

        // The preview also needs a valid table; for example, enable true with only a valid swatch
        // still leaves it disabled.
        boolean enableTestImageStep = false;
        IModeData modeData = defaultModeData();
        if (modeData != null) {
            TableFile table = modeData.getTable();
            if (table != null && table.isValid()) {
                enableTestImageStep = true;
            }
        }
        enableTestImageStep(enable && enableTestImageStep);
    }

    /**
     * Returns the profile currently selected in the chooser, which may be null.
     */
    final IModeData defaultModeData() {
        return chooseProfileStep.getDefault();
    }

    final String getString(String key) {
        return StepUtils.getString(key);
    }

    /**
     * Components are enabled before the chooser receives the mode, so its panel is filled while
     * live.
     */
    public void prepareForDisplay() {
        if (mode == null) {
            enableComponents(false);
        }
        else {
            enableComponents(true);
            chooseProfileStep.setMode(mode);
        }
        
        super.prepareForDisplay();
    }
    
    /**
     * Returns true when no profile is chosen, since the profile is optional, and false when there
     * is no mode or the chosen profile has neither a valid table nor a valid swatch.
     */
    public boolean saveChanges() {
        if (mode != null) {
            IModeData data = chooseProfileStep.getCMS();
            if (data == null) {
                /* a grey balance profile is optional, so no choice still counts as saved */
                ErrorLog.getInstance().logInfo("Grey Balance Profile not specified, but not needed to complete the workflow.");
                return true;
            }
            
            TableFile table = data.getTable();

            // Either a valid table or a valid swatch is enough; a new profile with only a printed
            // swatch can still be saved as the default.
            if ((table != null && table.isValid()) || (data.getSwatch() != null && data.getSwatch().isValid())) {
                mode.setDefaultModeData(data);
                mode.save();
                // Moving the baseline to the saved profile makes needsSaving return false until
                // the choice changes again.
                originalModeData = data;
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns true for a valid chosen profile that is either not the mode's default or a different
     * object from the remembered original; for example, picking profile B while A was default
     * gives true, and picking A again gives false.
     */
    public boolean needsSaving() {
        IModeData data = chooseProfileStep.getCMS();
        if (data != null &&
                (!data.isDefault() || data != originalModeData) /* something changed, or was added */
                && data.isValid()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the printed swatch to build the profile table; its callbacks lock the page while a
     * read runs and unlock it afterwards.
     */
    class BuildTableStep extends BasicStep implements IProfileStep {
        protected StepProgressPanel readSwatchPanel;
        private ReadSwatchDropdownButton readButton;
        final GreyBalanceProfileStep owner;
        
        BuildTableStep(GreyBalanceProfileStep owner) {
            super(owner.wizard,owner);           

            this.owner = owner;

            String instructions = owner.getString("greybalanceprofile_read_instructions");
            String successMessage = owner.getString("greybalanceprofile_read_success");
            String failureMessage = owner.getString("greybalanceprofile_read_failure");
            
            // The first argument is the step number shown on the panel: 3 here, after choose (1)
            // and print (2).
            readSwatchPanel = new StepProgressPanel(3, instructions, successMessage, failureMessage);
            
            readButton = new ReadSwatchDropdownButton(this);

            readSwatchPanel.addTop(readButton);
            // The strut matches the chooser's button width so the button column lines up across
            // the stacked panels.
            readSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
            
            stepUI = readSwatchPanel;
            focusableComponents.add(readButton);
            
            topics.add(new ReadSwatchTopic());
         }
        
        public void enableComponents(boolean enable) {
            readButton.setEnabled(enable);
            readSwatchPanel.setEnabled(enable);
        }
        
        public String getHeadline() {
            return owner.getString("read_swatch");
        }

        public String getName() {
            return owner.getString("read_swatch");
        }
        
        /**
         * A copy is returned, so callers cannot change this step's topic list.
         */
        public ArrayList<ITopic> getTopics() {
            return new ArrayList<ITopic>(topics);
        }

        /**
         * The panel shows COMPLETE only for COMPLETED; FAILED and every other state show
         * INCOMPLETE, so failure callbacks must set FAILURE after this call.
         */
        public void setState(StepState state) {
            super.setState(state);
            if (state == StepState.COMPLETED)
                readSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
            else
                readSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
            // Passes the state up so the outer step can track the progress of its substeps.
            if (parentStep != null)
                parentStep.setSubstepState(this, state);
        }

        public void profileFailed(String message) {
            new SwingExecutor() {
                public void performOnSwingThread() {
                   setState(StepState.FAILED);
                   // Runs after setState, which has just set INCOMPLETE on the panel, so that
                   // FAILURE is what remains visible.
                   readSwatchPanel.setState(StepProgressPanel.State.FAILURE);

                    owner.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        public void profileSucceeded() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    // The read counts as a success only if the mode can then be saved; otherwise
                    // the step is marked FAILED.
                    if (saveTableInfo()) {
                        setState(StepState.COMPLETED);
                    } else {
                        setState(StepState.FAILED);
                        readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
                    }
                    
                    owner.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        /**
         * The whole page, not only this substep, is disabled while a read runs; every other
         * callback turns it back on.
         */
        public void profileStarted() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                        setBusy(true);
                        owner.enableComponents(false);
                }
            };
        }
        
        public void profileCanceled() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                        setBusy(false);
                        owner.enableComponents(true);
                }
            };
        }

        /**
         * Print and read both act on the profile selected in the chooser.
         */
        public IModeData getModeData() {
            return owner.defaultModeData();
        }
        
        /**
         * Reloads the mode from the repository and saves it; the result of save decides whether
         * the read is shown as complete.
         */
        final boolean saveTableInfo() {
            ModeRepository.reloadMode(owner.mode);
            return owner.mode.save();
        }
    }
    
    /**
     * Hosts the profile chooser panel and, on each selection, drives the state and enabling of the
     * print and read substeps.
     */
    class ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep {
        private StepProgressPanel choosePanel;
        private AddSelectModeDataPanel CMSPanel;
        final GreyBalanceProfileStep owner;

        ChooseProfileChooserStep(GreyBalanceProfileStep owner) {
            super(owner.wizard,owner);

            this.owner = owner;

            String headline = owner.getString("select_rename_greybalanceprofile");
            // The same headline serves as instructions, success and failure text, so the text does
            // not change with the state.
            choosePanel = new StepProgressPanel(1, headline, headline, headline);
            
            CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.GBPROFILE,
                                           owner.getString("greybalanceprofile_create"),
                                           owner.getString("greybalanceprofile_name_exists"));
            choosePanel.addTop(CMSPanel);
            
            stepUI = choosePanel;
            focusableComponents.addAll(CMSPanel.getFocusableComponents());
            
            topics.add(new SelectGreyBalanceProfileTopic());
            
            /* by default there is no grey balance profile chosen for selection .. */
            choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
            // The step starts incomplete, so the wizard does not treat a profile as chosen before
            // any selection is made.
            setState(StepState.INCOMPLETE);
        }

        /**
         * getDefault and getCMS both return the chooser's current selection.
         */
        public IModeData getDefault() {
            return getCMS();
        }

        public String getName() {
            return owner.getString("choose_greybalanceprofile");
        }
        
        public void enableComponents(boolean enable) {
            CMSPanel.enableComponents(enable);
            choosePanel.setEnabled(enable);
        }

        public void setMode(IMode mode) {
            CMSPanel.setMode(mode);
        }

        public IModeData getCMS() {
            return CMSPanel.getCMS();
        }

        /**
         * A null selection resets both later substeps to INCOMPLETE and disables them, so nothing
         * can be printed or read without a profile.
         */
        public void CMSSelected(IModeData data) { 
            if (data == null) {
                setState(StepState.INCOMPLETE);
                choosePanel.setState(StepProgressPanel.State.INCOMPLETE);

                owner.printSwatchStep.setState(StepState.INCOMPLETE);
                owner.buildTableStep.setState(StepState.INCOMPLETE);

                owner.printSwatchStep.enableComponents(false);
                owner.buildTableStep.enableComponents(false);
                
                return;
            }
            
            // Everything is enabled first and then narrowed: for example, a profile with a valid
            // swatch but no table ends with print COMPLETED, read INCOMPLETE but enabled, and the
            // preview disabled.
            setState(StepState.COMPLETED);
            choosePanel.setState(StepProgressPanel.State.COMPLETE);
            owner.printSwatchStep.enableComponents(true);
            owner.buildTableStep.enableComponents(true);
            owner.enableTestImageStep(true);
            if (data.getSwatch() != null && data.getSwatch().isValid()) {
                owner.printSwatchStep.setState(StepState.COMPLETED);
            } else {
                owner.printSwatchStep.setState(StepState.INCOMPLETE);
                // Reading makes no sense without a valid printed swatch, so the read substep is
                // disabled again here.
                owner.buildTableStep.enableComponents(false);
                owner.enableTestImageStep(false);
            }
            // A valid table marks the read complete even if the swatch check above failed, but the
            // read button stays disabled in that case.
            if (data.getTable() != null && data.getTable().isValid()) {
                owner.buildTableStep.setState(StepState.COMPLETED);
            } else {
                owner.buildTableStep.setState(StepState.INCOMPLETE);
                owner.enableTestImageStep(false);
            }
        }
    }
    
    /**
     * Prints the grey balance swatch for the selected profile and restores its earlier state if a
     * print is canceled.
     */
    class PrintSwatchStep extends BasicStep implements IProfileStep {
        protected StepProgressPanel printSwatchPanel;
        private PrintSwatchDropdownButton printButton;
        /**
         * Hold the step and panel states saved when a print starts, so profileCanceled can put
         * them back.
         */
        StepState tempState1;
        StepProgressPanel.State tempState2;
        final GreyBalanceProfileStep owner;
        
        PrintSwatchStep(GreyBalanceProfileStep owner) {
            super(owner.wizard,owner);            

            this.owner = owner;

            String instructions = owner.getString("greybalanceprofile_print_instructions");
            String successMessage = owner.getString("greybalanceprofile_print_success");
            String failureMessage = owner.getString("greybalanceprofile_print_failure");
            
            // Step number 2 on the panel, between choose (1) and read (3).
            printSwatchPanel = new StepProgressPanel(2, instructions, successMessage, failureMessage);
            
            printButton = new PrintSwatchDropdownButton(this);

            printSwatchPanel.addTop(printButton);
            printSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
            
            stepUI = printSwatchPanel;
            focusableComponents.add(printButton);

            topics.add(new PrintGreyBalanceSwatchTopic());
        }
        
        public void enableComponents(boolean enable) {
            printButton.setEnabled(enable);
            printSwatchPanel.setEnabled(enable);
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

        public void setState(StepState state) {
            super.setState(state);
            // Unlike the read step, the panel is given the step state as is, not mapped to
            // COMPLETE or INCOMPLETE.
            printSwatchPanel.setState(state);
            if (parentStep != null)
                parentStep.setSubstepState(this, state);
        }
        
        // IProfileStep methods

        public void profileFailed(String message) {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(StepState.FAILED);
                    printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
                    setBusy(false);
                    owner.enableComponents(true);
                }
            };
        }
        
        public void profileSucceeded() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(StepState.COMPLETED);
                    printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
                    setBusy(false);
                    owner.enableComponents(true);
                }
            };
        }
        
        public void profileStarted() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    // Saved before being reset to INCOMPLETE; for example, reprinting an already
                    // completed swatch and then canceling returns it to COMPLETED.
                    tempState1 = getState();
                    tempState2 = printSwatchPanel.getState();
                    setState(StepState.INCOMPLETE);
                    printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
                    owner.enableComponents(false);
                    setBusy(true);
                }
            };
        }
        
        /**
         * Puts back the states saved by profileStarted instead of assuming INCOMPLETE.
         */
        public void profileCanceled() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(tempState1);
                    printSwatchPanel.setState(tempState2);
                    owner.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        /**
         * Same source as the read step, so both act on the profile selected in the chooser.
         */
        public IModeData getModeData() {
            return owner.defaultModeData();
        }
    }
}
