/*
 * Wizard page where the user edits the current mode's per-level ink restrictions and transitions,
 * prints a test swatch with them, and saves them back to the mode. getInstance provides one shared
 * instance, made of two sub-steps (image choice and restrictions) above a status area used while
 * printing. Its package-visible fields are the working state those sub-steps and the print
 * runnable share. setMode reloads that state from the mode, needsSaving compares edited against
 * original, and saveChanges makes the edits the new originals and saves the mode.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.jcip.annotations.GuardedBy;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.repository.NamedNode;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.ChooseRestrictionsValueAdvancedTopic;
import onyx.mediamanager.helptopics.LevelsTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintRestrictionsSwatchTopic;
import onyx.mediamanager.helptopics.ResetAllValuesTopic;
import onyx.mediamanager.helptopics.SetAllTo100Topic;
import onyx.mediamanager.helptopics.SetLightsTopic;
import onyx.mediamanager.helptopics.UseDarksOnlyTopic;
import onyx.mediamanager.helptopics.UseDefaultSwatchTopic;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.PageSize;
import onyx.printer.Transition;

public class AdvancedInkRestrictionsStep extends AbstractInkRestrictionsStep {
    ChooseImageStep chooseImageStep;
    AdvancedInkRestrictionsStep$ChooseRestrictionsStep chooseRestrictionsStep;
    /**
     * Set by changeMode so that the next prepareForDisplay reloads the mode once more.
     */
    private boolean reset = false;

    /**
     * A single worker thread, so print jobs run one at a time, in the order prepareImages submits
     * them, off the caller's thread.
     */
    final ExecutorService executor = Executors
		    .newSingleThreadExecutor();

    /**
     * Guarded by the class lock that the static synchronized getInstance takes.
     */
    @GuardedBy("AdvancedInkRestrictionsStep.class") private static AdvancedInkRestrictionsStep instance;

    InkRestrictionsWrapperStep wrapper;

    /**
     * Starts true, matching the checkbox's initial selection; handleUseDefaultSwatchClick keeps
     * the two in step.
     */
    boolean useDefaultSwatch = true;
    /**
     * Set by loadStepStatus and cleared by prepareForDisplay. While it is set, setMode leaves the
     * sub-step states as they were loaded.
     */
    private boolean loadedFromDisk;
    JPanel statusArea;
    StatusDisplayPanel statusPanel;
    /**
     * Set by a successful swatch copy and stored as an attribute by ChooseImageStep's
     * saveStepStatus.
     */
    boolean swatchPrinted = false;

    /**
     * Last preview the print runnable fetched; getImage returns it when a file image is in use.
     */
    ISourceImage sourcePreviewImage;
    AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable advancedInkRestrictionsRunnable;
    ImageProducer imageProducer;
    PrintOptions printOptions;
    File file;

    Vector<Transition> originalTransitions;
    Vector<Transition> newTransitions;

    /**
     * Per-channel transition lists. updateGraphData builds the original map once, on its first
     * call with a mode, and saveChanges rebuilds it; the new map is replaced on every
     * updateGraphData.
     */
    HashMap<MLInfo.Channel, Vector<Transition>> originalChannelTransitionList;
    HashMap<MLInfo.Channel, Vector<Transition>> newChannelTransitionList;

    /**
     * Creates and lays out the page on first use. Later calls keep the existing instance and only
     * repoint it at the given wizard, so wrapperStep is used only on the first call.
     */
    public static synchronized AdvancedInkRestrictionsStep getInstance(
		    IWizard parentWizard, InkRestrictionsWrapperStep wrapperStep) {
	if (instance == null) {
	    instance = new AdvancedInkRestrictionsStep(parentWizard,
			    wrapperStep);
	    instance.initUI();
	} else {
	    instance.wizard = parentWizard;
	}

	return instance;
    }

    private AdvancedInkRestrictionsStep(IWizard parentWizard,
		    InkRestrictionsWrapperStep wrapperStep) {
	super(parentWizard);
	this.wrapper = wrapperStep;
    }

    /**
     * Clears the inherited lists, then creates both sub-steps and gathers their panels and focus
     * components in step order, with the status area last.
     */
    private void initUI() {
	focusableComponents.clear();
	originalRestrictions.clear();
	topics.clear();

	stepUI = new TransPanel(new StackedBorderLayout(5, 5));
	stepUI.setBorder(null);

	chooseImageStep = new ChooseImageStep(this);
	chooseRestrictionsStep = new AdvancedInkRestrictionsStep$ChooseRestrictionsStep(this);
	chooseRestrictionsStep.enableComponents(true);

	steps.clear();
	steps.add(chooseImageStep);
	steps.add(chooseRestrictionsStep);

	for (IStep step : steps) {
	    stepUI.add(step.getUI(), BorderLayout.NORTH);
	    focusableComponents.addAll(step.getFocusableComponents());
	}

	statusArea = new JPanel(new StackedBorderLayout());
	stepUI.add(statusArea, BorderLayout.NORTH);

	topics.add(new UseDefaultSwatchTopic());
	topics.add(new ChooseRestrictionsValueAdvancedTopic());
	topics.add(new LevelsTopic());
	topics.add(new ResetAllValuesTopic());
	topics.add(new UseDarksOnlyTopic());
	topics.add(new SetLightsTopic());
	topics.add(new SetAllTo100Topic());
	topics.add(new PrintRestrictionsSwatchTopic());
	topics.add(new MeasurementToolTopic());
    }

    @Override
    public Dimension getPreferredSize() {
	return new Dimension(620, 500);
    }

    @Override
    public String getHeadline() {
	return getString("restrictions_step_headline");
    }

    @Override
    public String getName() {
	return getString("restrictions_step_title");
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
	return StatusPanelCreator.createStatusPanels(mode);
    }

    /**
     * Unless the page was just loaded from disk, both sub-steps go back to INCOMPLETE and are
     * enabled. With a mode, the originals come from the mode, and updateGraphData(null, null) then
     * rebuilds both edited sets from them along with the tabs. Without a mode, only the
     * restriction maps are cleared, and the tabs stay as they were.
     */
    private void setMode() {
	if (!loadedFromDisk) {
	    chooseImageStep.setState(StepState.INCOMPLETE);
	    chooseImageStep.enableComponents(true);

	    chooseRestrictionsStep.setState(StepState.INCOMPLETE);
	    chooseRestrictionsStep.enableComponents(true);
	}

	if (mode != null) {
	    originalRestrictions = getModeRestrictions();
	    newRestrictions = cloneRestrictions(originalRestrictions);
	    originalTransitions = mode.getTransitions();
	    newTransitions = new Vector<Transition>(originalTransitions);
	} else {
	    originalRestrictions.clear();
	    newRestrictions.clear();
	}

	chooseRestrictionsStep.updateGraphData(null, null);
	statusArea.removeAll();
    }

    /**
     * Replaces the edited restrictions and rebuilds the tabs from them, keeping the current
     * transitions.
     */
    public void updateInkRestrictions(LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> inkRestrictions) {
	setNewRestrictions(inkRestrictions);
	chooseRestrictionsStep.updateGraphData(inkRestrictions,
			newTransitions);
    }

    /**
     * Refuses to save while the image sub-step is unfinished, and shows an error when there are
     * neither edited nor original restrictions. An empty edited set falls back to the originals
     * and counts the restrictions step as completed.
     */
    @Override
    public boolean saveChanges() {
	if (chooseImageStep.needsSaving()) {
	    new MessageDialog(getString("complete_all_steps"), "",
			    MessageDialog.ERROR_MESSAGE, true, false)
			    .showDialog(true);
	    return false;
	}

	if (newRestrictions.isEmpty()) {
	    if (originalRestrictions.isEmpty()) {
		new MessageDialog(getString("restrictions_needed"), "",
				MessageDialog.ERROR_MESSAGE, true,
				false).showDialog(true);
		return false;
	    }

	    newRestrictions = cloneRestrictions(originalRestrictions);
	    chooseRestrictionsStep.setState(StepState.COMPLETED);
	    setState(getState());
	}

	// Appends each channel's edited transitions not already present to newTransitions before the
	// snapshot below is taken, so the saved mode gets them.
	for (Vector<Transition> transitionList : newChannelTransitionList
			.values()) {
	    for (Transition transition : transitionList) {
		if (!newTransitions.contains(transition)) {
		    newTransitions.add(transition);
		}
	    }
	}

	// From here the edits become the originals: restrictions, transitions and every per-channel
	// list. originalChannelTransitionList must already exist, which needs an earlier
	// updateGraphData with a mode.
	originalRestrictions = cloneRestrictions(newRestrictions);
	originalTransitions = cloneTransitions(newTransitions);
	originalChannelTransitionList.clear();

	for (Map.Entry<MLInfo.Channel, Vector<Transition>> entry : newChannelTransitionList
			.entrySet()) {
	    originalChannelTransitionList.put(entry.getKey(),
			    cloneTransitions(entry.getValue()));
	}

	// Rebuilds the tabs from the new originals before restrictions and transitions are written to
	// the mode; mode must be non-null here.
	chooseRestrictionsStep.updateGraphData(originalRestrictions,
			originalTransitions);

	saveInkRestrictions(newRestrictions);

	mode.setTransitions(newTransitions);
	mode.save();

	setState(StepState.COMPLETED);
	// Cleared after a save, so needsSaving only reports later edits.
	needsSaving = false;

	return true;
    }

    /**
     * Returns true when the flag is set or when either the restrictions or the per-channel
     * transitions differ from the originals. saveChanges clears the flag and copies the edits into
     * the originals.
     */
    @Override
    public boolean needsSaving() {
	return needsSaving
			|| !equalRestrictions(newRestrictions, originalRestrictions)
			|| !equalTransitions(newChannelTransitionList,
					originalChannelTransitionList);
    }

    /**
     * A pending mode change reloads the mode. Re-applying the checkbox then reloads the selected
     * file image when the default swatch is off. loadedFromDisk is cleared last, so later setMode
     * calls reset the sub-steps again.
     */
    @Override
    public void prepareForDisplay() {
	if (reset) {
	    setMode();
	    reset = false;
	}

	chooseImageStep.handleUseDefaultSwatchClick();

	super.prepareForDisplay();
	loadedFromDisk = false;
    }

    /**
     * setMode runs now and again at the next prepareForDisplay, which clears the flag.
     */
    @Override
    public void changeMode() {
	reset = true;
	setMode();
    }

    @Override
    public void changePageSize() {
    }

    /**
     * The flag is set before the superclass load and kept until prepareForDisplay, so a setMode in
     * between keeps the restored sub-step states. The status area from any earlier job is also
     * emptied.
     */
    @Override
    public boolean loadStepStatus(NamedNode parent) {
	loadedFromDisk = true;
	boolean ret = super.loadStepStatus(parent);

	statusArea.removeAll();

	return ret;
    }

    @Override
    public boolean isEnabled() {
	return super.isEnabled();
    }


    /**
     * First sub-step: choose between the generated default swatch and an image file picked from
     * the combo or the Other dialog. Loading a file gives the owner a new ImageProducer and
     * PrintOptions for it and marks both sub-steps completed.
     */
    static class ChooseImageStep extends BasicStep implements ActionListener {
        private JCheckBox useDefaultSwatchCB;
        private JComboBox<FileComboItem> fileCombo;
        private JButton otherButton;
        protected StepProgressPanel chooseImagePanel;
        /**
         * True while loadFileCombo refills the list, so selection events from the refill don't
         * load an image.
         */
        private boolean updating;
        /**
         * Path of the last chosen file, used as the chooser's start. It begins as ../samples,
         * relative to the working directory.
         */
        private String lastPath = null;
        final AdvancedInkRestrictionsStep owner;

        ChooseImageStep(AdvancedInkRestrictionsStep owner) {
    	super(owner.wizard, owner);
    	this.owner = owner;

    	updating = false;

    	String title = owner.getString("choose_image");
    	String done = owner.getString("choose_image_complete");
    	String notDone = owner.getString("choose_image_failure");

    	chooseImagePanel = new StepProgressPanel(1, title, done,
    			notDone);

    	useDefaultSwatchCB = new JCheckBox(
    			owner.getString("use_default_swatch"));
    	focusableComponents.add(useDefaultSwatchCB);
    	useDefaultSwatchCB.addActionListener(new ActionListener() {
    	    @Override
    	    public void actionPerformed(ActionEvent e) {
    		handleUseDefaultSwatchClick();
    	    }
    	});

    	useDefaultSwatchCB.setSelected(owner.useDefaultSwatch);

    	useDefaultSwatchCB.setOpaque(false);

    	fileCombo = new JComboBox<FileComboItem>();
    	fileCombo.setSize(80, 30);
    	fileCombo.setOpaque(false);
    	focusableComponents.add(fileCombo);
    	fileCombo.addActionListener(this);

    	otherButton = new JButton(owner.getString("other_elipses"));
    	otherButton.addActionListener(this);
    	otherButton.setOpaque(false);
    	focusableComponents.add(otherButton);

    	loadFileCombo(null);

    	TransPanel fileAndOther = new TransPanel();
    	fileAndOther.setLayout(new StackedBorderLayout(10, 10));
    	fileAndOther.add(fileCombo, BorderLayout.WEST);
    	fileAndOther.add(otherButton, BorderLayout.WEST);

    	chooseImagePanel.add(useDefaultSwatchCB, "NorthRight");

    	chooseImagePanel.addTop(fileAndOther);

    	stepUI = chooseImagePanel;
        }

        /**
         * Lists supported image files from the Samples/InkRestrictionSwatches folder under
         * onyx_home_dir, or from samples_dir/Profiling when that folder is missing. A given
         * defaultFile is matched by canonical path and appended when it is not in the folder;
         * without one, the first entry is chosen. updating is cleared before the final selection
         * is made; an empty list only re-enables the controls.
         */
        public void loadFileCombo(File defaultFile) {
    	updating = true;
    	fileCombo.removeAllItems();
    	FileComboItem defaultItem = null;

    	String location = OnyxApp.getProperty("onyx_home_dir")
    			+ File.separator + "Samples" + File.separator
    			+ "InkRestrictionSwatches";
    	File dir = new File(location);

    	if (!dir.exists() || !dir.isDirectory()) {
    	    dir = null;
    	}

    	if (dir == null) {
    	    dir = new File(OnyxApp.getProperty("samples_dir"),
    			    "Profiling");
    	}

    	File[] files = null;

    	// listFiles returns null on an I/O error, which leaves the list empty.
    	if (dir.exists() && dir.isDirectory() && (files = dir.listFiles()) != null) {
    	    for (int i = 0; i < files.length; ++i) {
    		if (FileType.isSupported(files[i].getAbsolutePath())) {
    		    fileCombo.addItem(new FileComboItem(files[i]));
    		}
    	    }
    	}

    	if (defaultFile != null) {
    	    int size = fileCombo.getItemCount();

    	    for (int i = 0; i < size; i++) {
    		if (fileCombo.getItemAt(i) instanceof FileComboItem) {
    		    try {
    			if (fileCombo
    					.getItemAt(i).file.getCanonicalPath()
    					.compareTo(defaultFile.getCanonicalPath()) == 0) {
    			    defaultItem = fileCombo.getItemAt(i);
    			    break;
    			}
    		    } catch (IOException e) {
    		    }
    		}
    	    }
    	}

    	if (defaultItem == null && defaultFile != null) {
    	    defaultItem = new FileComboItem(defaultFile);
    	    fileCombo.addItem(defaultItem);
    	}

    	if (defaultItem == null) {
    	    defaultItem = fileCombo.getItemAt(0);
    	}

    	updating = false;

    	if (fileCombo.getItemCount() != 0) {
    	    fileCombo.setSelectedItem(defaultItem);
    	} else {
    	    enableComponents(true);
    	}
        }

        /**
         * Copies the checkbox into owner.useDefaultSwatch. Turning it off enables the file
         * controls and loads the selected file straight away, and either choice completes this
         * sub-step.
         */
        final void handleUseDefaultSwatchClick() {
    	owner.useDefaultSwatch = useDefaultSwatchCB.isSelected();

    	if (owner.useDefaultSwatch) {
    	    fileCombo.setEnabled(false);
    	    otherButton.setEnabled(false);
    	} else {
    	    fileCombo.setEnabled(true);
    	    otherButton.setEnabled(true);
    	    loadPrintImage();
    	}

    	setState(StepState.COMPLETED);
        }

        /**
         * The file controls stay disabled while the default swatch is chosen, whatever enable is.
         */
        @Override
        public void enableComponents(boolean enable) {
    	fileCombo.setEnabled(enable && !owner.useDefaultSwatch);
    	otherButton.setEnabled(enable && !owner.useDefaultSwatch);
    	useDefaultSwatchCB.setEnabled(enable);

        }

        @Override
        public String getHeadline() {
    	return owner
    			.getString("choose_image_title");
        }

        @Override
        public String getName() {
    	return owner
    			.getString("choose_image_title");
        }

        @Override
        public ArrayList<ITopic> getTopics() {
    	return new ArrayList<ITopic>(topics);
        }

        @Override
        public void setState(StepState stepState) {
    	super.setState(stepState);

    	if (stepState == StepState.COMPLETED) {
    	    chooseImagePanel.setState(StepProgressPanel.State.COMPLETE);
    	} else if (stepState == StepState.FAILED) {
    	    chooseImagePanel.setState(StepProgressPanel.State.FAILURE);
    	} else {
    	    chooseImagePanel.setState(StepProgressPanel.State.INCOMPLETE);
    	}

    	if (parentStep != null) {
    	    parentStep.setSubstepState(this, stepState);
    	}
        }

        private String getDialogString(final String key) {
    	return ResourceProvider.Factory.getInstance().getString(
    			ImageFileChooser.class, key);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
    	// Other sets the file chooser labels through UIManager, whose defaults apply
    	// application-wide. It then refills the combo with the picked file as its default.
    	if (e.getSource() == otherButton) {
    	    // Set default labels for buttons and dialog texts.
    	    UIManager.put("FileChooser.lookInLabelText",
    			    getDialogString("look_in"));
    	    UIManager.put("FileChooser.fileNameLabelText",
    			    getDialogString("file_name"));
    	    UIManager.put("FileChooser.filesOfTypeLabelText",
    			    getDialogString("file_type"));
    	    UIManager.put("FileChooser.openButtonText",
    			    getDialogString("open"));
    	    UIManager.put("FileChooser.cancelButtonText",
    			    getDialogString("cancel"));
    	    UIManager.put("FileChooser.openDialogTitleText",
    			    getDialogString("open"));

    	    if (lastPath == null) {
    		lastPath = "../samples";
    	    }

    	    ImageFileChooser fc = new ImageFileChooser(lastPath);

    	    if (fc.showOpenDialog(stepUI) == JFileChooser.APPROVE_OPTION) {
    		File file = fc.getSelectedFile();
    		lastPath = file.getPath();
    		loadFileCombo(file);
    	    }
    	} else if (e.getSource() == fileCombo) {
    	    // Ignores selection events fired while loadFileCombo is refilling the list.
    	    if (!updating && fileCombo.getSelectedItem() != null) {
    		loadPrintImage();
    	    }
    	}
        }

        /**
         * Needs a listed file and a mode. The owner's PrintOptions are replaced by fresh ones with
         * linearization disabled, which prepareImages then keeps. A new ImageProducer is made for
         * the file with fixed basic print settings and handed to the print button.
         */
        private void loadPrintImage() {
    	if (fileCombo.getItemCount() != 0 && owner.mode != null) {
    	    owner.file = ((FileComboItem) fileCombo.getSelectedItem()).getFile();
    	    owner.printOptions = new PrintOptions(owner.mode);
    	    owner.printOptions.disableAllLinearization();

    	    BasicPrintSettings settings = new BasicPrintSettings(new PageSize(), false, false, false, 1.0, CCXData.default_AllICCsOff, true, null, null);

    	    owner.imageProducer = new ImageProducer(owner.file);
    	    owner.imageProducer.setPrintOptions(owner.printOptions, settings);
    	    owner.chooseRestrictionsStep.setImageProducer(owner.imageProducer);

    	    owner.chooseRestrictionsStep.setState(StepState.COMPLETED);
    	    setState(StepState.COMPLETED);
    	}
        }

        /**
         * Unfinished until the progress panel shows COMPLETE; saveChanges refuses to save while
         * this returns true.
         */
        @Override
        public boolean needsSaving() {
    	if (chooseImagePanel.getState() != StepProgressPanel.State.COMPLETE) {
    	    return true;
    	} else {
    	    return false;
    	}
        }

        /**
         * Reads swatchPrinted from this step's child node. A missing or empty attribute keeps the
         * current value, and parseBoolean turns anything other than true, in any letter case, into
         * false.
         */
        @Override
        public boolean loadStepStatus(NamedNode parent) {
    	if (parent != null) {
    	    NamedNode step = parent.getChild(getShortName());

    	    if (step != null) {
    		String attr = step.getAttribute("swatchPrinted");

    		if (attr != null && attr.length() > 0) {
    		    owner.swatchPrinted = Boolean.parseBoolean(attr);
    		}
    	    }
    	}

    	return super.loadStepStatus(parent);
        }

        @Override
        public NamedNode saveStepStatus(NamedNode parent) {
    	NamedNode step = super.saveStepStatus(parent);

    	if (step != null) {
    	    step.setAttribute("swatchPrinted",
    			    String.valueOf(owner.swatchPrinted));
    	}

    	return step;
        }

        /**
         * Forwards to handleUseDefaultSwatchClick, the same action as the checkbox listener set up
         * in the constructor.
         */
        static class UseDefaultSwatchListener
          implements ActionListener
        {
          final AdvancedInkRestrictionsStep outerStep;
          final ChooseImageStep imageStep;

          UseDefaultSwatchListener(ChooseImageStep imageStep, AdvancedInkRestrictionsStep outerStep)
          {
            this.imageStep = imageStep;
            this.outerStep = outerStep;
          }

          public void actionPerformed(ActionEvent e)
          {
            imageStep.handleUseDefaultSwatchClick();
          }
        }
    }

    /**
     * Combo entry for an image file, labelled by its file name. The file is stored in canonical
     * form, or as an absolute path when that fails, so loadFileCombo's canonical-path comparison
     * can match it.
     */
    static class FileComboItem {
        File file;

        public FileComboItem(File file) {
    	try {
    	    this.file = file.getCanonicalFile();
    	} catch (IOException ignore) {
    	    this.file = file.getAbsoluteFile();
    	}
        }

        @Override
        public String toString() {
    	return file.getName();
        }

        public File getFile() {
    	return file;
        }
    }
}
