package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.core.source.colormanagement.CCXData;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.repository.NamedNode;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.PageSize;

/**
 * First substep: choose between the built-in swatch and an image file for the swatch print.
 */
class AdvancedInkRestrictionsStep$ChooseImageStep extends BasicStep implements ActionListener {
    private JCheckBox useDefaultSwatchCB;
    private JComboBox<AdvancedInkRestrictionsStep$FileComboItem> fileCombo;
    private JButton otherButton;
    protected StepProgressPanel chooseImagePanel;
    /**
     * True while the combo is being refilled, so that the selection events this fires do not load
     * an image.
     */
    private boolean updating;
    private String lastPath = null;
    final AdvancedInkRestrictionsStep owner;

    AdvancedInkRestrictionsStep$ChooseImageStep(AdvancedInkRestrictionsStep owner) {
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

	fileCombo = new JComboBox<AdvancedInkRestrictionsStep$FileComboItem>();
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
     * Lists supported files from the swatch folder under the home directory, or from
     * samples/Profiling if that folder is missing. Then it selects defaultFile, adding it to the
     * list if it is not there, or else the first entry.
     */
    public void loadFileCombo(File defaultFile) {
	updating = true;
	fileCombo.removeAllItems();
	AdvancedInkRestrictionsStep$FileComboItem defaultItem = null;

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

	// listFiles can return null even for an existing directory, for example on an I/O error. The
	// list is then left empty.
	if (dir.exists() && dir.isDirectory() && (files = dir.listFiles()) != null) {
	    for (int i = 0; i < files.length; ++i) {
		if (FileType.isSupported(files[i].getAbsolutePath())) {
		    fileCombo.addItem(new AdvancedInkRestrictionsStep$FileComboItem(files[i]));
		}
	    }
	}

	if (defaultFile != null) {
	    int size = fileCombo.getItemCount();

	    for (int i = 0; i < size; i++) {
		if (fileCombo.getItemAt(i) instanceof AdvancedInkRestrictionsStep$FileComboItem) {
		    try {
			// Compares canonical paths so that different spellings of the same file match. A file
			// whose path cannot be resolved is skipped.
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
	    defaultItem = new AdvancedInkRestrictionsStep$FileComboItem(defaultFile);
	    fileCombo.addItem(defaultItem);
	}

	// Stays null when the list is empty; in that case the selection below is skipped.
	if (defaultItem == null) {
	    defaultItem = fileCombo.getItemAt(0);
	}

	// Reset before the selection so that setSelectedItem fires a real load of the chosen image.
	updating = false;

	if (fileCombo.getItemCount() != 0) {
	    fileCombo.setSelectedItem(defaultItem);
	} else {
	    enableComponents(true);
	}
    }

    /**
     * Called on checkbox clicks and on every prepareForDisplay. When the default swatch is
     * unchecked it also rebuilds the image producer. The step is marked complete either way.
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

    @Override
    public void enableComponents(boolean enable) {
	// The file controls stay disabled while the default swatch is in use, even when enable is
	// true.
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

	    // Relative to the working directory; it applies only to the first dialog of the session.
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
	    if (!updating && fileCombo.getSelectedItem() != null) {
		loadPrintImage();
	    }
	}
    }

    /**
     * Does nothing without a mode or without any files. Linearization is turned off so that the
     * swatch prints with the raw restrictions.
     */
    private void loadPrintImage() {
	if (fileCombo.getItemCount() != 0 && owner.mode != null) {
	    owner.file = ((AdvancedInkRestrictionsStep$FileComboItem) fileCombo.getSelectedItem()).getFile();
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
     * Complete only when the progress panel shows COMPLETE; a failed or incomplete state counts as
     * unsaved.
     */
    @Override
    public boolean needsSaving() {
	if (chooseImagePanel.getState() != StepProgressPanel.State.COMPLETE) {
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    public boolean loadStepStatus(NamedNode parent) {
	if (parent != null) {
	    NamedNode step = parent.getChild(getShortName());

	    if (step != null) {
		// Missing or empty attributes keep the current swatchPrinted value.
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
}
