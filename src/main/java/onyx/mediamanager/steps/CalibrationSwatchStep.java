/*
 * Runs a single shared wizard step that calibrates the current printer mode: it prints a
 * calibration swatch, reads or imports its measurements, can run the printer's internal
 * calibration, and offers an advanced linearization pass. Two inner substeps, print and read,
 * report progress through IProfileStep callbacks. Each callback moves onto the Swing thread,
 * updates StepStates and calls the outer enableComponents, so each button follows the
 * print-then-read order. Slow color-processing calls run on Worker threads started from the two
 * dropdown buttons. On each mode change the step caches the mode's default calibration,
 * media-model and linearization data; needsSaving compares against that cache, and saveChanges
 * derives any missing tables before saving the mode.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.SPPrinter;
import onyx.core.util.UsageReport;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SwingExecutor;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.AdvancedCalibrationTopic;
import onyx.mediamanager.helptopics.InternalCalibrationTopic;
import onyx.mediamanager.helptopics.PrintCalibrationSwatchTopic;
import onyx.mediamanager.helptopics.ReadCalibrationSwatchTopic;
import onyx.mediamanager.helptopics.ReadRecalibrationSwatchTopic;
import onyx.mediamanager.helptopics.RecalibrateExistingTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils.OptionalSymbol;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.repository.ModeRepository;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This step allows the user to print the calibration swatch
 */
public class CalibrationSwatchStep extends BasicStep implements ActionListener, IModeUpdateListener {
   
    /**
     * CMS type used to find the cached default calibration data in processModeChange. The
     * defaultModeData helper names CMSType.LNCALB directly instead of reading this field.
     */
    private final static CMSType stepType = CMSType.LNCALB;
    
    /**
     * Assigned in processModeChange, and also overwritten by doMeasure and viewMeasurements with
     * the mode of the data they process. A null value means no mode is selected, and
     * prepareForDisplay then disables every component.
     */
    IMode mode; // the currently selected mode

    // instance -- only one allowed per process
    @GuardedBy("CalibrationSwatchStep.class")
    private static CalibrationSwatchStep instance = null;

    /**
     * Both substeps are created in initUI and rebuilt whenever initUI runs again.
     */
    private PrintSwatchStep printSwatchStep;
    ReadSwatchStep readSwatchStep;
  
    private JButton calibrateButton;
    JButton advancedButton;
    
    private StepProgressPanel internalCalibrationStep;
    StepProgressPanel advancedButtonPanel;
 
    // for saving
    private IModeData originalCalibrationModeData = null, originalMediaModelModeData = null,
            originalLinearizationModeData = null;

    /**
     * When true, enableComponents manages only the print and read substeps, and reading also needs
     * recalibrateSwatchPrinted. The value is passed into every Profile this class builds.
     */
    boolean recalibrate = false;
    /**
     * Selects the headline, the name and the help topics, and keeps the recalibration checkbox
     * hidden. setRecalibrationWorkflow also copies it into recalibrate.
     */
    boolean recalibrateWorkflow = false;
    /**
     * Set to true by PrintSwatchStep.profileSucceeded when a swatch prints while recalibrate is
     * on. In recalibrate mode, the read button stays disabled until this is true.
     */
    boolean recalibrateSwatchPrinted = false;
   
    /**
     * Get the current instance or create one if it does not exist
     */
    public synchronized static CalibrationSwatchStep getInstance(IWizard wizard) {
        // The first call builds the singleton and its UI. Later calls only rebind it to the given
        // wizard, so the panels, substep states and cached mode data carry over between wizards.
        // The static synchronized method locks the class object named in the GuardedBy annotation.
        if (instance == null) {
            instance = new CalibrationSwatchStep(wizard);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }

        return instance;
    }
    
    /**
     * Make this step a recalibration or not
     * @param recalibrate boolean: true if recalibration, false if not
     */
    public void setRecalibration(boolean recalibrate) {
        // The advanced panel is shown only outside recalibration, because the advanced pass is not
        // offered when recalibrating.
        this.recalibrate = recalibrate;
        // hide the advanced button panel if we are recalibrating
        advancedButtonPanel.setVisible(!this.recalibrate);
    }
    
    /**
     * Add the topics for a recalibration or calibration
     */
    public void setRecalibrationWorkflow(boolean workflow) {
        // The workflow flag also sets recalibrate to the same value. The topics chosen here are
        // replaced on the next mode change, which rebuilds them from the printer's recalibration
        // capability.
        recalibrateWorkflow = workflow;
        setRecalibration(recalibrateWorkflow);
        
        topics.clear();
        if (recalibrateWorkflow) {
            topics.add(new PrintCalibrationSwatchTopic());
            topics.add(new ReadRecalibrationSwatchTopic());
        } else {
            topics.add(new PrintCalibrationSwatchTopic());
            topics.add(new RecalibrateExistingTopic());
            topics.add(new ReadCalibrationSwatchTopic());
            topics.add(new AdvancedCalibrationTopic());
        }
    }

    /**
     * Create the class
     * 
     * @param wizard the wizard running this step
     */
    private CalibrationSwatchStep(IWizard wizard) {
        // There is no parent step, because this is the top-level step. Registering in the
        // constructor means the one instance receives every mode change.
        super(wizard, null);

        // automatically listen for mode changes
        ModeUpdateManager.addListener(this);
    }

    /**
     * Set up the UI
     */
    private void initUI() {
        // Both lists are cleared first because initUI runs again from processModeChange when the
        // mode becomes null.
        topics.clear();
        focusableComponents.clear();

        // StackedBorderLayout lets several components share NORTH; they stack in the order they
        // are added below: internal calibration, print, read, then advanced.
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        // print swatch substep
        printSwatchStep = new PrintSwatchStep();

        // read swatch substep
        readSwatchStep = new ReadSwatchStep();

        // internal recalibration substep
        calibrateButton = new JButton(getString("calibrate"));
        // This button is always enabled; processModeChange decides whether its panel is visible.
        calibrateButton.setEnabled(true);
        calibrateButton.addActionListener(this);
        calibrateButton.setOpaque(false);
        internalCalibrationStep = new StepProgressPanel(-1, getString("internal_calibration"));
        internalCalibrationStep.setOptional(true, OptionalSymbol.NONE);
        internalCalibrationStep.addTop(calibrateButton);
        internalCalibrationStep.setOpaque(false);

        // advanced swatch substep
        advancedButton = new JButton(getString("advanced_ellipses"));
        // Starts disabled. enableComponents and ReadSwatchStep.setState turn it on only after
        // reading completes, and enableComponents also requires printing to be complete.
        advancedButton.setEnabled(false);
        advancedButton.addActionListener(this);
        advancedButton.setOpaque(false);
        advancedButtonPanel = new StepProgressPanel(-1, getString("calb_advanced_desc"));
        advancedButtonPanel.setOptional(true, OptionalSymbol.BLACK_DIAMOND);
        advancedButtonPanel.addTop(advancedButton);
        advancedButtonPanel.setOpaque(false);

        // add all the focusable components
        steps.clear();
        // Only the print and read substeps are registered as substeps, so only their focusable
        // components are collected below. The calibrate and advanced buttons are left out.
        steps.add(printSwatchStep);
        steps.add(readSwatchStep);

        for (IStep step : steps) {
            focusableComponents.addAll(step.getFocusableComponents());
        }

        // build UI
        stepUI.add(internalCalibrationStep, BorderLayout.NORTH);
        stepUI.add(printSwatchStep.getUI(), BorderLayout.NORTH);
        stepUI.add(readSwatchStep.getUI(), BorderLayout.NORTH);
        stepUI.add(advancedButtonPanel, BorderLayout.NORTH);
        // The test image step sits at SOUTH and starts disabled; enableComponents turns it on only
        // once a valid linearization exists.
        stepUI.add(createTestImageStep(false, true), BorderLayout.SOUTH);

        enableTestImageStep(false);

        // create the help topics for this step
        topics.add(new PrintCalibrationSwatchTopic());
        topics.add(new RecalibrateExistingTopic());
        topics.add(new ReadCalibrationSwatchTopic());
        topics.add(new AdvancedCalibrationTopic());
    }

    /**
     * The workflow flag chooses between the recalibration and calibration descriptions; getName
     * below makes the same choice.
     */
    public String getHeadline() {
        if (recalibrateWorkflow)
            return StepDefinition.RECALIBRATION_SWATCH_STEP.getDescription();
        else
            return StepDefinition.CALIBRATION_SWATCH_STEP.getDescription();
    }

    public String getName() {
        if (recalibrateWorkflow)
            return StepDefinition.RECALIBRATION_SWATCH_STEP.getName();
        else
            return StepDefinition.CALIBRATION_SWATCH_STEP.getName();
    }

    /**
     * Builds the status entries from the current mode, which can be null.
     */
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
    }

    /**
     * Glue on both sides centers the button horizontally. A null button gives an empty transparent
     * panel.
     */
    final JPanel createButtonPanel(JButton button) {
        JPanel panel = new TransPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        if (button != null) {
            panel.add(Box.createHorizontalGlue());
            panel.add(button);
            panel.add(Box.createHorizontalGlue());
        }

        return panel;
    }

    /**
     * Rebuilds the visible panels and help topics from the printer's capability for the new mode,
     * then caches that mode's default data for needsSaving.
     */
    public void processModeChange(Object source, IMode newMode) {
        // Defaults to 0, so a null mode gets the print-and-read layout.
        int ri = 0;

        // The check compares object identity, so passing the same mode object again changes
        // nothing, including the topics.
        if (mode == newMode)
            return;

        mode = newMode;

        // Topics are rebuilt below. If ri is not 0, 1 or 2, no topics are added and panel
        // visibility keeps its previous state.
        topics.clear();

        // The capability is asked for using the active printer's name, the media name with its
        // group, and the mode name.
        if (mode != null) {
            // check what sort of profiling we can be doing on this printer
            ri = SPPrinter.canPrinterRecalibrate(MediaManagerApp.getActivePrinter().getName(), mode
                    .getMedia().getNameWithMediaGroup(), mode.getName());
         }
        
        // select appropriate UI elements based on printer's recal capabilities
        internalCalibrationStep.setState(StepState.INCOMPLETE);
        
        // ri 0 shows only the swatch substeps. ri 1 shows only internal calibration. ri 2 shows
        // both. Among these cases, the advanced topic is added only for ri 2 outside the
        // recalibration workflow.
        if (ri == 0) {
            printSwatchStep.getUI().setVisible(true);
            readSwatchStep.getUI().setVisible(true);
            internalCalibrationStep.setVisible(false);
            
            // create the topics for the current workflow
            if (recalibrateWorkflow) {
                topics.add(new PrintCalibrationSwatchTopic());
                topics.add(new ReadRecalibrationSwatchTopic());
            } else {
                topics.add(new PrintCalibrationSwatchTopic());
                topics.add(new RecalibrateExistingTopic());
                topics.add(new ReadCalibrationSwatchTopic());
            }
        } else if (ri == 1) {
            // only the internal calibration is shown
            printSwatchStep.getUI().setVisible(false);
            readSwatchStep.getUI().setVisible(false);
            internalCalibrationStep.setVisible(true);
            
            // create the topic(s)
            topics.add(new InternalCalibrationTopic());
        } else if (ri == 2) {
            // internal calibration and swatch steps are shown
            printSwatchStep.getUI().setVisible(true);
            readSwatchStep.getUI().setVisible(true);
            internalCalibrationStep.setVisible(true);

            // create the topics for the current workflow
            if (recalibrateWorkflow) {
                topics.add(new InternalCalibrationTopic());
                topics.add(new PrintCalibrationSwatchTopic());
                topics.add(new ReadRecalibrationSwatchTopic());
            } else {
                topics.add(new InternalCalibrationTopic());
                topics.add(new PrintCalibrationSwatchTopic());
                topics.add(new RecalibrateExistingTopic());
                topics.add(new ReadCalibrationSwatchTopic());
                topics.add(new AdvancedCalibrationTopic());
            }
        }
         
        // The cache is cleared first so a new mode is never compared against the previous mode's
        // data.
        originalCalibrationModeData = null;
        originalMediaModelModeData = null;
        originalLinearizationModeData = null;

        if (mode != null) {
            // Keeps the first default entry of each type. If no entry is marked default, the
            // cached value stays null.
            for (IModeData data : mode.getModeData(stepType)) {
                if (data.isDefault()) {
                    originalCalibrationModeData = data;
                    break;
                }
            }

            // Same search for the media-model (density) data.
            for (IModeData data : mode.getModeData(CMSType.LNMODEL)) {
                if (data.isDefault()) {
                    originalMediaModelModeData = data;
                    break;
                }
            }

            // Same search for the linearization data.
            for (IModeData data : mode.getModeData(CMSType.LINEAR)) {
                if (data.isDefault()) {
                    originalLinearizationModeData = data;
                    break;
                }
            }
        } else {
            // re-initialize the step
            instance.initUI();
        }

        // The superclass is called last, after the topics and cached data already reflect the new
        // mode.
        super.processModeChange(source, mode);
    }

    /**
     * Fetching the three defaults can create missing mode data as a side effect; see
     * defaultModeData.
     */
    public void enableComponents(boolean enabled) {
        IModeData data = defaultModeData();
        IModeData densities = defaultDensitiesModeData();
        IModeData linearization = defaultLinearizationModeData();

        // While recalibrating, the substep states are left as they are. Reading additionally needs
        // a completed print from this session. For example, print COMPLETED but
        // recalibrateSwatchPrinted false still disables reading.
        if (recalibrate) {
            printSwatchStep.enableComponents(enabled);
            readSwatchStep.enableComponents(enabled
                    && printSwatchStep.getState().equals(StepState.COMPLETED)
                    && recalibrateSwatchPrinted);
        } else {
            // initialize substep states
            if (data != null && data.getSwatch() != null && data.getSwatch().isValid()) {
                // A valid swatch on the calibration data counts as printed. Reading counts as done
                // when either the densities table or the linearization table is valid.
                printSwatchStep.setState(StepState.COMPLETED);
                readSwatchStep.enableComponents(true);
                if ((densities != null && densities.getTable() != null && densities.getTable()
                        .isValid())
                        || (linearization != null && linearization.getTable() != null && linearization
                                .getTable().isValid()))
                    readSwatchStep.setState(StepState.COMPLETED);
                else
                    readSwatchStep.setState(StepState.INCOMPLETE);
            } else {
                // With no valid swatch, both substeps go back to incomplete, so the read and
                // advanced controls end up disabled below.
                printSwatchStep.setState(StepState.INCOMPLETE);
                readSwatchStep.setState(StepState.INCOMPLETE);
            }

            // set the buttons enabled (or disabled) appropriately
            printSwatchStep.enableComponents(enabled);
            // Reading is possible only after printing is complete.
            readSwatchStep.enableComponents(enabled
                    && printSwatchStep.getState().equals(StepState.COMPLETED));
            // Advanced needs both substeps complete. The panel below uses the same condition, so
            // button and panel stay in step.
            advancedButton.setEnabled(enabled
                    && printSwatchStep.getState().equals(StepState.COMPLETED)
                    && readSwatchStep.getState().equals(StepState.COMPLETED));
            advancedButtonPanel.setEnabled(enabled
                    && printSwatchStep.getState().equals(StepState.COMPLETED)
                    && readSwatchStep.getState().equals(StepState.COMPLETED));
        }  

        // This check applies in both branches. The test image step depends only on a valid
        // linearization.
        enableTestImageStep(enabled && linearization != null && linearization.isValid());
    }

    /**
     * Returns the default LNCALB entry, or else the first entry in collection order. If the mode
     * has none, it creates one named "Calibration" and makes it the default. It returns null only
     * when mode is null. Calls from enableComponents, needsSaving and others can therefore add
     * data to the mode.
     */
    final IModeData defaultModeData() {
        if (mode == null)
            return null;

        Collection<IModeData> list = mode.getModeData(CMSType.LNCALB);

        if (list == null || list.size() == 0) {
            // create a new modedata for this mode and return it
            IModeData data = mode.createModeData(CMSType.LNCALB, "Calibration"); //$NON-NLS-1$
            mode.setDefaultModeData(data);
            return data;
        } else {

            for (IModeData data : list) {
                if (data.isDefault())
                    return data;
            }

            return list.iterator().next();
        }
    }

    /**
     * Same pattern as defaultModeData, for the LNMODEL (media model) data; a missing entry is
     * created as "MediaModel".
     */
    final IModeData defaultDensitiesModeData() {
        if (mode == null)
            return null;

        Collection<IModeData> list = mode.getModeData(CMSType.LNMODEL);

        if (list == null || list.size() == 0) {
            IModeData data = mode.createModeData(CMSType.LNMODEL, "MediaModel"); //$NON-NLS-1$
            mode.setDefaultModeData(data);
            return data;
        } else {
            for (IModeData data : list) {
                if (data.isDefault())
                    return data;
            }

            return list.iterator().next();
        }
    }

    /**
     * Same pattern, for the LINEAR data; a missing entry is created as "Linearization".
     */
    final IModeData defaultLinearizationModeData() {
        if (mode == null)
            return null;

        Collection<IModeData> list = mode.getModeData(CMSType.LINEAR);

        if (list == null || list.size() == 0) {
            IModeData data = mode.createModeData(CMSType.LINEAR, "Linearization"); //$NON-NLS-1$
            mode.setDefaultModeData(data);
            return data;
        } else {
            for (IModeData data : list) {
                if (data.isDefault())
                    return data;
            }

            return list.iterator().next();
        }
    }

    /**
     * Looks strings up through StepUtils, so both the inner classes and this step use the same
     * resources.
     */
    final String getString(String key) {
        return StepUtils.getString(key);
    }

    /**
     * Components are enabled only when a mode is selected.
     */
    public void prepareForDisplay() {
        if (mode == null)
            enableComponents(false);
        else
            enableComponents(true);

        super.prepareForDisplay();
    }

    /**
     * Derives any missing media-model and linearization tables from valid calibration data, marks
     * all three entries default and saves the mode. Returns false when there is no mode, when the
     * calibration has neither valid data nor a valid swatch, or when color processing fails.
     */
    public boolean saveChanges() {
        if (mode != null) {
            IModeData data = defaultModeData();
            IModeData densities = defaultDensitiesModeData();
            IModeData linearization = defaultLinearizationModeData();

            if (data == null) {
                return false;
            }

            // Proceeds if the data is valid or its swatch is valid. For example, invalid data with
            // a valid swatch still continues, but then neither table is derived below, because
            // both derivations need data.isValid().
            if (!data.isValid() && (data.getSwatch() == null || !data.getSwatch().isValid())) {
                return false;
            }

            // All three profiles are disposed in the finally block, whatever the outcome.
            Profile gamma = new Profile(linearization, mode, this.recalibrate);

            Profile calibration = new Profile(data, mode, this.recalibrate);
            Profile mediamodel = new Profile(densities, mode, this.recalibrate);

            // if they haven't already edited the linearization or densities table, go ahead and
            // make them

            originalCalibrationModeData = data;

            // Recording the current entries as the originals means that, once setDefaultModeData
            // runs below, needsSaving sees each entry as default and identical to its original and
            // returns false until something changes.
            originalMediaModelModeData = densities;

            originalLinearizationModeData = linearization;

            try {
                // A densities table that is already valid is kept. Media-model processing runs
                // only when densities are invalid and the calibration data is valid.
                if (!densities.isValid() && data.isValid()) {
                    Profiler.processMediaModel(mediamodel, calibration, true);
                }
               
                // This needs valid densities, which the step above may have just produced. For
                // example, fresh readings with invalid densities and linearization derive both
                // tables, one after the other.
                if (!linearization.isValid() && data.isValid() && densities.isValid()) {
                    Profiler.createLinearization(gamma, mediamodel, calibration);
                }
            } catch (ColorProcessException cpe) {
                // On failure the mode is not saved, though the originals above have already been
                // updated.
                ErrorLog.getInstance().logError("Unable to save changes for calibration");
                return false;
            } finally {
                // Disposal runs on both success and failure.
                mediamodel.dispose();
                calibration.dispose();
                gamma.dispose();
            }

            // All three entries are marked default before saving, so the searches in
            // processModeChange and the default helpers find them. The result is whatever
            // mode.save returns.
            mode.setDefaultModeData(data);
            mode.setDefaultModeData(densities);
            mode.setDefaultModeData(linearization);

            return mode.save();
        }

        // No mode means nothing to save.
        return false;
    }
   
    /**
     * Check to see if there's data that needs to be saved or not
     * 
     * @return boolean
     */
    public boolean needsSaving() {
        // Each helper may create missing data, so asking whether saving is needed can itself add
        // entries to the mode.
        IModeData 
        data = defaultModeData(),
        densities = defaultDensitiesModeData(),
        linearization = defaultLinearizationModeData();

        // Calibration counts as changed when it is valid and either not marked default or not the
        // cached object. If no default existed at the mode change, the cache is null, so any valid
        // entry differs from it.
        boolean calibrationChanged = data != null
                && (!data.isDefault() || data != originalCalibrationModeData) && data.isValid();

        // Unlike calibration, a null cached original counts as changed on its own, as long as the
        // densities are valid.
        boolean densitiesChanged = densities != null
                && (!densities.isDefault() || originalMediaModelModeData == null || densities != originalMediaModelModeData)
                && densities.isValid();

        // Same rule as for densities: valid data with a null original, a non-default entry or a
        // different object means a change.
        boolean linearizationChanged = linearization != null
                && (!linearization.isDefault() || originalLinearizationModeData == null || linearization != originalLinearizationModeData)
                && linearization.isValid();

        // Any one changed entry is enough to ask for a save.
        return calibrationChanged || densitiesChanged || linearizationChanged;
    }

    /**
     * Dispatches on the event source: the advanced button starts the advanced pass on a worker,
     * and the calibrate button runs internal calibration directly in this handler.
     */
    public void actionPerformed(ActionEvent event) {
        // do the advanced calibration
        if (event.getSource().equals(advancedButton)) {
            // The advanced pass runs on a Worker. Its response does nothing, so all follow-up
            // happens inside performWork.
            new Worker(new IWorkMessage() {
                public void performWork(Worker worker) {
                    // The button is disabled while the pass runs; the finally block turns it back
                    // on in every case, including cancel.
                    advancedButton.setEnabled(false);

                    final IModeData data = defaultModeData();
                    final IModeData densities = defaultDensitiesModeData();
                    final IModeData linearization = defaultLinearizationModeData();

                    Profile calibration = new Profile(data, mode, recalibrate);
                    Profile mediamodel = new Profile(densities, mode, recalibrate, false);
                    Profile gamma = new Profile(linearization, mode, recalibrate, false);

                    try {
                        // Runs only when both calibration and densities are valid. Otherwise
                        // nothing happens except disposal and re-enabling the button.
                        if (data.isValid() && densities.isValid()) {                                     
                            Profiler.processLinearization(gamma, mediamodel, calibration);
                            // The mode is reloaded from the repository after processing so its
                            // in-memory data is refreshed.
                            ModeRepository.reloadMode(mode);
                        }
                        
                    } catch (ColorProcessException cpe) {
                        // did the user cancel?
                        if (cpe.getType().equals(CMSStatus.CANCEL)) {
                            // Cancellation also reloads the mode. The return still runs the
                            // finally block first, so the profiles are disposed and the button is
                            // re-enabled.
                            ModeRepository.reloadMode(mode);
                            return;
                        }

                        // Any other processing error is only logged; no step state changes.
                        ErrorLog.getInstance().logError("Unable to process advanced settings calibration");
                    } finally {
                        gamma.dispose();
                        mediamodel.dispose();
                        calibration.dispose();

                        advancedButton.setEnabled(true);
                    }
                }
            }, new IResponse() {
                public void respond() {
                }
            });
        } else if (event.getSource().equals(calibrateButton)) {
            // do internal recalibration
            if (SPPrinter.doInternalCalibration(MediaManagerApp.getActivePrinter().getName(), mode
                    .getMedia().getNameWithMediaGroup(), mode.getName())) {
                // set the internal recalibration step to completed
                internalCalibrationStep.setState(StepState.COMPLETED);
                // Internal calibration is requested for the active printer, media and mode, which
                // assumes mode is non-null. Success marks the panel COMPLETED, and repaint redraws
                // it at once.
                internalCalibrationStep.repaint();
            } else {
                // A false result marks the panel FAILED and logs the failure.
                internalCalibrationStep.setState(StepState.FAILED);
                internalCalibrationStep.repaint();
                ErrorLog.getInstance().logError("The printer failed to do an internal recalibration");
            }
        }
    }

    /**
     * This inner class takes care of all members and functions related to printing the swatch.
     */
    class PrintSwatchStep extends BasicStep implements IProfileStep {
        // for printing the swatch
        protected StepProgressPanel printSwatchPanel;
        /**
         * Its clicks start the print work that reports back through this step's callbacks.
         */
        private CalibrationPrintSwatchDropdownButton printButton;
        /**
         * Holds the read substep's state while a print runs, so profileCanceled can restore it.
         */
        StepState tempState;
        /**
         * Lets the user switch recalibrate on or off from the print panel outside the
         * recalibration workflow.
         */
        protected JCheckBox useRecalibrate;

        PrintSwatchStep() {
            // The outer step is passed as parent, so setState below can report to it through
            // setSubstepState.
            super(CalibrationSwatchStep.this.wizard, CalibrationSwatchStep.this);

            String 
            instructions = CalibrationSwatchStep.this.getString("calibration_swatch_print_instructions"),
            completed = CalibrationSwatchStep.this.getString("calibration_swatch_printed"),
            failure = CalibrationSwatchStep.this.getString("calibration_swatch_failure");

            // The 1 is passed to StepProgressPanel along with the instruction, completed and
            // failure texts.
            printSwatchPanel = new StepProgressPanel(1, instructions, completed, failure);
            printSwatchPanel.setOpaque(false);

            printButton = new CalibrationPrintSwatchDropdownButton(this);
            printButton.setOpaque(false);

            useRecalibrate = new JCheckBox(CalibrationSwatchStep.this.getString("calibration_do_recalibration"));
            // Hidden until enableComponents finds an earlier valid densities or linearization
            // table.
            useRecalibrate.setVisible(false);
            useRecalibrate.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Changes only recalibrate and the advanced panel's visibility, not the
                    // workflow or its topics.
                    setRecalibration(useRecalibrate.isSelected());
                }
            });
            useRecalibrate.setOpaque(false);

            // add the print swatch button to the step
            printSwatchPanel.addTop(createButtonPanel(printButton));
            printSwatchPanel.add(useRecalibrate, "NorthRight");
            focusableComponents.add(printButton);
            focusableComponents.add(useRecalibrate);
            stepUI = printSwatchPanel;

            // isVisited below also always returns true.
            setVisited(true);
        }

        /**
         * Fetching the two defaults can create missing mode data.
         */
        public void enableComponents(boolean enabled) {
            IModeData 
            densities = defaultDensitiesModeData(),
            gamma = defaultLinearizationModeData();

            printButton.setEnabled(enabled);
            printSwatchPanel.setEnabled(enabled);

            // check to see if calibration was done previously to show recalibration checkbox or not
            if (!recalibrateWorkflow) {
                // The recalibration checkbox appears only outside the workflow, and only when a
                // valid densities or linearization table already exists.
                if ((densities != null && densities.getTable() != null && densities.getTable().isValid())
                        || (gamma != null && gamma.getTable() != null && gamma.getTable().isValid()))
                    useRecalibrate.setVisible(true);
                else
                    useRecalibrate.setVisible(false);
            } else {
                useRecalibrate.setVisible(false);
            }
        }

        public String getHeadline() {
            return CalibrationSwatchStep.this.getString("print_swatch");
        }

        public String getName() {
            return CalibrationSwatchStep.this.getString("print_swatch");
        }

        /**
         * The state is kept in three places: this step, its progress panel and the parent step.
         */
        public void setState(StepState state) {
            super.setState(state);

            // set the state in the StepProgressPanel
            printSwatchPanel.setState(state);

            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

        public boolean isVisited() {
            return true;
        }

        /**
         * Each callback is invoked from a Worker thread, and SwingExecutor moves the UI updates
         * onto the Swing thread. This one also sets the panel to FAILURE and re-enables the outer
         * components.
         */
        public void profileFailed(String error) {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(StepState.FAILED);
                    printSwatchPanel.setState(StepProgressPanel.State.FAILURE);

                    CalibrationSwatchStep.this.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        /**
         * A successful print while recalibrating sets the flag that the read button needs in
         * recalibrate mode.
         */
        public void profileSucceeded() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(StepState.COMPLETED);

                    if (recalibrate)
                        recalibrateSwatchPrinted = true;

                    CalibrationSwatchStep.this.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        /**
         * The read state is saved and then reset, so a new print requires a new read unless the
         * print is canceled. All components stay disabled while busy.
         */
        public void profileStarted() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    tempState = readSwatchStep.getState();

                    // reset the read state
                    readSwatchStep.setState(StepState.INCOMPLETE);

                    CalibrationSwatchStep.this.enableComponents(false);
                    setBusy(true);
                }
            };
        }

        /**
         * Canceling puts back the read state saved in profileStarted and re-enables the
         * components.
         */
        public void profileCanceled() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    readSwatchStep.setState(tempState);

                    CalibrationSwatchStep.this.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        /**
         * Both substeps print and read against the outer step's default calibration data.
         */
        public IModeData getModeData() {
            return defaultModeData();
        }
    }

    /**
     * This inner class encapsulates all classes and functions related to reading the swatch.
     */
    class ReadSwatchStep extends BasicStep implements IProfileStep {

        // for reading the swatch
        protected StepProgressPanel readSwatchPanel;
        /**
         * Handles measuring, importing readings and viewing measurements for this substep.
         */
        private CalibrationReadSwatchDropdownButton readButton;
        /**
         * Holds this substep's own state while a read runs, so profileCanceled can restore it.
         */
        StepState tempState;

        ReadSwatchStep() {
            super(CalibrationSwatchStep.this.wizard, CalibrationSwatchStep.this);

            String 
            instructions = CalibrationSwatchStep.this.getString("calibration_swatch_read_instructions"),
            completed = CalibrationSwatchStep.this.getString("calibration_swatch_read"),
            failure = CalibrationSwatchStep.this.getString("calibration_swatch_read_failure");

            // Panel number 2 follows the print panel's 1.
            readSwatchPanel = new StepProgressPanel(2, instructions, completed, failure);
            readSwatchPanel.setOpaque(false);

            readButton = new CalibrationReadSwatchDropdownButton(this);
            readButton.setOpaque(false);

            readSwatchPanel.addTop(createButtonPanel(readButton));

            focusableComponents.add(readButton);

            stepUI = readSwatchPanel;
            setVisited(true);
        }

        /**
         * Only the button and the panel are toggled; the outer enableComponents decides the
         * condition.
         */
        public void enableComponents(boolean enabled) {
            readButton.setEnabled(enabled);
            readSwatchPanel.setEnabled(enabled);
        }

        public String getHeadline() {
            return CalibrationSwatchStep.this.getString("read_swatch");
        }

        public String getName() {
            return CalibrationSwatchStep.this.getString("read_swatch");
        }

        /**
         * Besides the usual three-way update, the state here also drives the advanced button.
         */
        public void setState(StepState state) {
            super.setState(state);

            // set the state in the StepProgressPanel
            readSwatchPanel.setState(state);

            // Any state other than COMPLETED disables the advanced button and its panel, whatever
            // the print state is.
            advancedButton.setEnabled(state == StepState.COMPLETED);
            advancedButtonPanel.setEnabled(state == StepState.COMPLETED);
            
            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

        public boolean isVisited() {
            return true;
        }

        /**
         * Runs on the Swing thread. It marks the step FAILED and the panel FAILURE, then
         * re-enables the outer components.
         */
        public void profileFailed(String error) {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(StepState.FAILED);
                    readSwatchPanel.setState(StepProgressPanel.State.FAILURE);

                    CalibrationSwatchStep.this.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        /**
         * A read counts as complete only when reloading and saving the mode also succeeds;
         * otherwise it is marked failed.
         */
        public void profileSucceeded() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    if (saveTableInfo()) {
                        setState(StepState.COMPLETED);
                        readSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
                    } else {
                        setState(StepState.FAILED);
                        readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
                    }

                    CalibrationSwatchStep.this.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        /**
         * Remembers this substep's state before it is disabled for the measurement.
         */
        public void profileStarted() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    tempState = getState();

                    setBusy(true);
                    CalibrationSwatchStep.this.enableComponents(false);
                }
            };
        }

        /**
         * Restores the remembered state, which also sets the advanced button again through
         * setState.
         */
        public void profileCanceled() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(tempState);
                    setBusy(false);
                    CalibrationSwatchStep.this.enableComponents(true);
                }
            };
        }

        /**
         * Returns the outer step's default calibration data, which can be created if missing.
         */
        public IModeData getModeData() {
            return defaultModeData();
        }
        
        /**
         * Save the table information from the profile of the current mode
         * 
         * @return boolean: true for success, false for error
         */
        final boolean saveTableInfo() {
            // force an update of the modes
            ModeRepository.reloadMode(CalibrationSwatchStep.this.mode);

            // Saving after the reload turns the new readings into derived tables and persists
            // them.
            return CalibrationSwatchStep.this.saveChanges();
        }
    }

    /**
     * This button does the printing of the swatch and handles setting the step state accordingly.
     */
    @LanguageResourceKey("mediamanager/controls")
    public class CalibrationPrintSwatchDropdownButton extends JButton implements ActionListener {
     
        /**
         * Serialization id for this Swing component.
         */
        private static final long serialVersionUID = 5751105653470483699L;
        
        /**
         * Set from the data's mode in processSwatch; this is separate from the outer step's mode
         * field.
         */
        IMode mode;
        /**
         * Receives the start, success, failure and cancel callbacks for each print.
         */
        final IProfileStep step; //NOSONAR

        /**
         * Constructor.
         */
        public CalibrationPrintSwatchDropdownButton(final IProfileStep swatchStep) {
            // Labeled with the print_swatch string and shown without an icon.
            super(CalibrationSwatchStep.this.getString("print_swatch"), null);

            this.step = swatchStep;
            
            this.setOpaque(false);

            // Clicks are handled by this anonymous listener, not by the class's own empty
            // actionPerformed.
            this.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The mode data is fetched at click time, so the print follows whatever mode
                    // is current then.
                    processSwatch(swatchStep.getModeData());
                }
            });
        }
        
        /**
         * Process the swatch for printing
         */
        public void processSwatch(final IModeData data) {
            // Prints on a Worker thread. Every path that creates the profile disposes it in the
            // finally block.
            new Worker(new IWorkMessage() {
                public void performWork(Worker worker) {
                    // profileStarted is reported before the null check, so null data still gives a
                    // matched started-then-failed pair.
                    step.profileStarted();

                    // for printing the swatch and doing recalibration
                    if (data == null) {
                        step.profileFailed("Invalid mode data");
                        return;
                    }

                    mode = data.getMode();

                    // recalibrate is read when the work runs, not when the button is clicked.
                    Profile profile = new Profile(data, mode, recalibrate);

                    try {
                        // Reports success only when printSwatch returns without throwing.
                        Profiler.printSwatch(profile);

                        step.profileSucceeded();
                    } catch (ColorProcessException cpe) {
                        // did the user cancel?
                        if (cpe.getType().equals(CMSStatus.CANCEL)) {
                            // A cancel status is reported as canceled rather than failed, so the
                            // read state is restored.
                            step.profileCanceled();
                            return;
                        }

                        // Other errors pass their message to profileFailed.
                        step.profileFailed(cpe.getMessage());
                    } finally {
                        // Disposal happens on success, cancel and failure alike.
                        profile.dispose();
                    }
                }
            }, new IResponse() {
                public void respond() {
                    // no need to do anything here
                }
            });
        }

        /**
         * Printing is started by the listener added in the constructor.
         *
         * @param e
         */
        public void actionPerformed(ActionEvent e) { 
        }
        
        /**
         * Override setEnabled to get printing enabled stuff
         * @param enabled boolean: true to enabled, false to disable
         */
        public void setEnabled(boolean enabled) {
            // Enabling also requires printing to be enabled in the application at the time of the
            // call.
            super.setEnabled(enabled && MediaManagerApp.isPrintingEnabled());
        }
        
        /**
         * Check the enabled printing stuff in this backer method
         */
        public boolean isEnabled() {
            // Rechecks printing at query time, so turning printing off takes effect even if
            // setEnabled is not called again.
            if (super.isEnabled() && MediaManagerApp.isPrintingEnabled())
                return true;
            else
                return false;
        }
    }

    /**
     * This button is for the reading of the swatch and has two menu options: import readings or view measurements.
     */
    public class CalibrationReadSwatchDropdownButton extends DropDownButtonMenu implements ActionListener {

        /**
         * Serialization id for this Swing component.
         */
        private static final long serialVersionUID = 4638403712455826815L;
        
        /**
         * Receives the start, success, failure and cancel callbacks for reads and imports.
         */
        IProfileStep step; //NOSONAR
        /**
         * The menu items are compared against the event source in actionPerformed.
         */
        private JMenuItem importReadingsMenuItem;
        private JMenuItem viewMeasurementsMenuItem;
        
        /**
         * Default constructor.
         */
        public CalibrationReadSwatchDropdownButton(IProfileStep swatchStep) { 
            super(CalibrationSwatchStep.this.getString("read_swatch"), null);
            
            // create the components of the read swatch button
            JPopupMenu popup = new JPopupMenu();
            importReadingsMenuItem = new JMenuItem(CalibrationSwatchStep.this.getString("import_readings"));
            importReadingsMenuItem.addActionListener(this);
            popup.add(importReadingsMenuItem);
            
            // The icon is loaded relative to NewInkRestrictionsStep's class and sized to 16 by 16.
            ImageIcon icon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16, 16));
            viewMeasurementsMenuItem = new JMenuItem(CalibrationSwatchStep.this.getString("view_measurements"), icon);
            viewMeasurementsMenuItem.addActionListener(this);
            popup.add(viewMeasurementsMenuItem);
            
            // set the menu for the dropdownbuttonmenu button
            setMenu(popup);
            
            this.setOpaque(false);
            
            // The button listens to its own clicks as well as to the menu items; actionPerformed
            // treats any source other than the two items as the main read click.
            addActionListener(this);
            
            // The step is assigned at the end of the constructor; actionPerformed uses it only
            // after a click.
            step = swatchStep;
            
        }
        
        /**
         * Make sure that the components of this popup button are properly enabled
         * @param e javax.swing.event.PopupMenuEvent that comes in
         */
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // some very simple logic for determining if the measurements are there and the view button should be enabled
            if ((CalibrationSwatchStep.this.getState().equals(StepState.FAILED) || CalibrationSwatchStep.this.getState().equals(StepState.INVALID))) {
                // When the outer step is FAILED or INVALID, viewing is never offered. Otherwise it
                // follows whether the default calibration data is valid.
                viewMeasurementsMenuItem.setEnabled(false);
            } else {
                IModeData data = defaultModeData();          
                
                if (data.isValid()) {
                    viewMeasurementsMenuItem.setEnabled(true);
                } else {
                    viewMeasurementsMenuItem.setEnabled(false);
                }
            }
        }
        
        
        /**
         * Get the resources of the ImportReadingsDialog
         * @param key String: the key name to the localized string
         * @return String: the translated String
         */
        private String getDialogString(String key) {
            // Dialog strings come from ImportReadingsDialog's resources, not from this step's.
            return ResourceProvider.Factory.getInstance().getString(
                    ImportReadingsDialog.class, key);
        }
        
        public void actionPerformed(ActionEvent e) {  
            // Stays -1 when the swatch options carry no DataType value, and is passed to
            // ImportReadingsDialog like any other type.
            int dataType = -1;
            
            if (e.getSource().equals(viewMeasurementsMenuItem)) {
                // The viewing itself runs on a worker in viewMeasurements.
                viewMeasurements(step.getModeData());
            } else if (e.getSource().equals(importReadingsMenuItem)) {
                
                // get the DataType attribute for the importing readings file filtering
                Profile profile = new Profile(defaultModeData(), CalibrationSwatchStep.this.mode, recalibrate);
                // The swatch is loaded first so its options XML is available.
                try {
                    profile.loadSwatch();  
                    
                    String options = profile.getSwatchOptions();
                    // The import dialog is shown only when the swatch has options; with none, the
                    // click does nothing beyond loading and disposal.
                    if (options != null && options.length() > 0) {
                        Document doc = XMLUtil.loadXML(options);
                        
                        // Only the first DataType node is used, and its value attribute is parsed
                        // as an integer.
                        NodeList nl = XMLUtil.getNodes(doc, "Swatch/Data/DataType");
                        
                        if (nl != null && nl.getLength() > 0) {
                            String type = XMLUtil.getAttributeValue(nl.item(0), "@value");
                            
                            if (type != null) {
                                dataType = Integer.parseInt(type);
                            }
                        }
                        
                        // do the import dialog
                        UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
                        // UIManager.put sets these chooser labels globally, so any file chooser
                        // created later also gets these texts.
                        UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
                        UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
                        UIManager.put("FileChooser.openButtonText", getDialogString("open"));
                        UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
                        UIManager.put("FileChooser.openDialogTitleText", getDialogString("open")); 
                        
                        // pass in the type that determines what measurements are valid or not
                        ImportReadingsDialog fc = new ImportReadingsDialog(dataType);
                        
                        // show the dialog
                        int returnVal = fc.showOpenDialog(CalibrationSwatchStep.this.stepUI);
        
                        // determine what the user clicked on
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            // Only an approved choice with a selected file starts the import.
                            File file = fc.getSelectedFile();
        
                            if (file != null) {
                                String path = file.getAbsolutePath();
                               // The chosen path is passed to doMeasure, which imports from it
                               // instead of measuring live.
                               doMeasure(step.getModeData(), path);
                            }
                        }
                    }    
                } catch (XMLParsingException e1) {
                    // If the options cannot be parsed, the error is logged and nothing is
                    // imported.
                    ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
                    e1.printStackTrace();
                } catch (ColorProcessException e1) {
                    // Color processing errors here are printed without any state change.
                    e1.printStackTrace();
                } finally {
                    // Disposal runs whether or not the dialog was shown.
                    profile.dispose();
                }
            } else {
                // This branch handles the main button click and defaults to reading.
                boolean doReadSwatch = true;
                
                Profile profile = new Profile(defaultModeData(), CalibrationSwatchStep.this.mode, recalibrate);
                try {
                    profile.loadSwatch();
                    String options = profile.getSwatchOptions();
                    
                    if (options != null && options.length() > 0) {
                        Document doc = XMLUtil.loadXML(options);
                        // Existing Readings nodes in the swatch options mean a measurement was
                        // already taken, which triggers the warning.
                        NodeList nodes = XMLUtil.getNodes(doc, "Swatch/Data/Readings");
                        
                        // check for existing measurements
                        if (nodes != null  && nodes.getLength() > 0) {
                            
                            // When the property is missing, the warning is shown.
                            boolean show = Boolean.parseBoolean(OnyxApp.getProperty("show_read_swatch_warning", "true"));
                            
                            if (show) {                                      
                                ConfirmDialog dialog = new ConfirmDialog(true, CalibrationSwatchStep.this.getString("read_swatch"), CalibrationSwatchStep.this.getString("read_swatch_warning"), true, 2);
                                dialog.setVisible(true);
                                
                                // Stores "false" when the user ticks don't show, so later reads
                                // skip the dialog.
                                OnyxApp.setProperty("show_read_swatch_warning", dialog.dontShowSelected() ? "false" : "true");
                                
                                // Only a yes answer goes on to measure; any other answer cancels
                                // the read.
                                doReadSwatch = dialog.yesPressed() ? true : false;
                            }
                        } 
                        
            
                    }
                } catch (ColorProcessException e1) {
                    // On error, doReadSwatch stays true, so measuring still goes ahead.
                    ErrorLog.getInstance().logError("Unable to get the profile for the current mode (" + e1.getMessage() + ")");    
                } catch (XMLParsingException e1) {
                    ErrorLog.getInstance().logError("Unable to parse the profile's swatch options (" + e1.getMessage() + ")");  
                } finally {
                    profile.dispose();
                }

                // read the swatch if we should
                if (doReadSwatch) {
                    // A null path means a live measurement.
                    doMeasure(step.getModeData(), null);
                }
            } 
        }
        
        /**
         * Measures live when normalsFile is null and imports from that file otherwise. It then
         * derives tables and reports the result through the step callbacks.
         */
        private void doMeasure(final IModeData data, final String normalsFile) {
            new Worker(new IWorkMessage() {
                public void performWork(Worker worker) {
                    // Reported before the null check, so null data gives a started-then-failed
                    // pair.
                    step.profileStarted();

                    if (data == null) {
                        step.profileFailed("Invalid mode data");
                        return;
                    }

                    // The outer step's mode is replaced with the data's mode before the defaults
                    // are fetched.
                    CalibrationSwatchStep.this.mode = data.getMode();

                    // These may create missing densities or linearization data.
                    IModeData densities = defaultDensitiesModeData();
                    IModeData gamma = defaultLinearizationModeData();

                    Profile 
                    calibration = new Profile(data, CalibrationSwatchStep.this.mode, recalibrate),
                    mediamodel = new Profile(densities, CalibrationSwatchStep.this.mode, recalibrate),
                    linearization = new Profile(gamma, CalibrationSwatchStep.this.mode, recalibrate);

                    try {
                        // read the swatch
                        if (normalsFile != null) {
                            Profiler.importMeasure(calibration, normalsFile);
                        } else {
                            Profiler.doMeasure(calibration);
                        }

                        // are we recalibrating or not?
                        if (recalibrate) {
                            // When recalibrating, relinearization runs only when densities and
                            // calibration are both valid. A usage report follows only after it
                            // succeeds.
                            if (densities.isValid() && data.isValid()) {
                                Profiler.processRelinearization(linearization, mediamodel, calibration);
                                
                                // we processed everything correctly, get the printer's name and write out a usage report
                                Map<String, String> values = new HashMap<String, String>();
                                // With no active printer, no report is sent.
                                IPrinter activePrinter = MediaManagerApp.getActivePrinter();
                                if (activePrinter != null) {
                                    // use the printer name if there is no device name
                                    values.put("recalbPrinter", activePrinter.getDeviceName() == null ? activePrinter.getName()
                                            : activePrinter.getDeviceName());
                                    // The report carries the device name, or the printer name when
                                    // there is no device name.
                                    new UsageReport(values).submit();
                                }
                                
                            }
                           
                         } else {
                            // if we haven't already edited the linearization or densities table, go
                            // ahead and make them
                            if (data.isValid()) {
                                // Unlike saveChanges, these steps run even when the tables are
                                // already valid. For example, a second read rebuilds both tables
                                // from the new measurements.
                                Profiler.processMediaModel(mediamodel, calibration, true);
                            }

                            // Checked after the step above, so densities it just produced count.
                            if (densities.isValid()) {
                                Profiler.createLinearization(linearization, mediamodel, calibration);
                            }
                        }

                        // ReadSwatchStep.profileSucceeded then reloads the mode and saves it
                        // through saveTableInfo.
                        step.profileSucceeded();
                    } catch (ColorProcessException cpe) {
                        // did the user cancel?
                        if (cpe.getType().equals(CMSStatus.CANCEL)) {
                            // Cancel is reported separately, so the read substep gets its earlier
                            // state back.
                            step.profileCanceled();
                            return;
                        }

                        step.profileFailed(cpe.getMessage());
                    } finally {
                        // All three profiles are disposed on success, cancel and failure.
                        mediamodel.dispose();
                        calibration.dispose();
                        linearization.dispose();
                    }
                }
            }, new IResponse() {
                public void respond() {
                    // no need to do anything here
                }
            });
        }
        
        /**
         * Create the method for calling the CMM to create a view measurements chart 
         */
        private void viewMeasurements(final IModeData data) {
            // Unlike doMeasure, this sends no step callbacks. Null data just returns, and errors
            // are only logged.
            new Worker(new IWorkMessage() {
                public void performWork(Worker worker) {
                    if (data == null) {
                        return;
                    }

                    CalibrationSwatchStep.this.mode = data.getMode();
                    
                    // setup this profile
                    Profile profile = new Profile(data, CalibrationSwatchStep.this.mode, recalibrate);
                    // The ONYX CMM is set on the profile before the measurements are viewed.
                    try {
                        // use the ONYX CMM
                        profile.setCMM(CMMType.ONYX);
                        
                        // view the native measured data
                        Profiler.viewMeasurements(profile);
                        
                    } catch (ColorProcessException colorExc) {
                        // A failure to view is logged with the processing error's message.
                        ErrorLog.getInstance().logError("Unable to view measurements (" + colorExc.getMessage() + ")");
                    } finally {
                        profile.dispose();
                    }
                }
            }, new IResponse() {
                public void respond() {
                    // no need to do anything here
                }
            });
        }

    }

}
