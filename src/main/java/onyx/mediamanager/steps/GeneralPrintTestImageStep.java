/*
 * Wizard step that lets the user pick a test image from a combo box and print it with the current
 * mode and page size. loadFileCombo fills the combo from a samples directory, then the user's
 * stored test files, then a trailing entry that opens a file chooser. Choosing an entry calls
 * previewImage, which builds print options and an ImageProducer for the file and passes the
 * producer to the print button. Pressing print reaches startPrint, which shows the status dialog
 * and hands a TestImageRunnable to a single-thread executor. That runnable reports back through
 * setPrintStatus, printResult and finishPrint, while mode and page size arrive through
 * update-manager listeners.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.media.jai.JAI;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.SeparatorComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.StatusDisplayDialog;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.LoadImageTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintImageTopic;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintImageManagerListener;
import onyx.mediamanager.process.PrintImageState;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;
import onyx.printer.PageSize;

/**
 * Serves as its own combo listener, as the print button's image source, and as a receiver of mode
 * and page size broadcasts.
 */
public class GeneralPrintTestImageStep extends BasicStep implements ActionListener, PrintImageUser, PrintImageManagerListener, IModeUpdateListener, PageSizeUpdateListener {
    /**
     * When true, each PrintOptions built in loadImage has all linearization turned off.
     */
    private boolean disableLinearization;
    private IMode mode;
    PageSize pageSize;
    StatusDisplayDialog statusPanel;
    PrintOptions printOptions;
    ImageProducer imageProducer;
    ISourceImage sourcePreviewImage;
    /**
     * Last file taken from a FileComboItem selection; a non-file selection leaves it unchanged, so
     * loadImage may reuse the earlier file.
     */
    private File file;
    /**
     * Read once at construction; while false the combo stays disabled whatever enableComponents is
     * passed.
     */
    private boolean printingEnabled = MediaManagerApp.isPrintingEnabled();
    /**
     * Single worker thread, so jobs queued by startPrint run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private TestImageRunnable testImageRunnable;
    protected StepProgressPanel printImagePanel;
    /**
     * Raised while loadFileCombo rebuilds the combo, so actionPerformed ignores the events fired
     * by removing and adding items.
     */
    private boolean updating = false;
    /**
     * Files picked through the chooser, read from the MediaManagerTestImages property and written
     * back by storeFile.
     */
    private ArrayList<File> userTestFiles;
    PrintImageDropdownButton printButton;
    BasicStep ownerStep;
    private LabelComboItem loadLabel;
    /**
     * Path of the last chosen file, used as the chooser's start; null until the user approves a
     * file.
     */
    private String lastPath = null;
    private SeparatorComboBox<FileComboEntry> fileCombo;

    /**
     * Delegates with no extra gap after the print button.
     */
    public GeneralPrintTestImageStep(IWizard wizard, BasicStep ownerStep, boolean disableLinearization, boolean disableProfileActivation) {
        this(wizard, ownerStep, disableLinearization, disableProfileActivation, 0);
    }

    /**
     * Builds the combo and print button row, fills the combo, registers help topics and subscribes
     * to updates. The first loadFileCombo runs before the combo's action listener is attached, so
     * building the list starts no preview.
     */
    public GeneralPrintTestImageStep(IWizard wizard, BasicStep ownerStep, boolean disableLinearization, boolean disableProfileActivation, int additionalGapSize) {
        super(wizard, null);
        this.disableLinearization = disableLinearization;
        this.ownerStep = ownerStep;
        // Must come before loadFileCombo, which iterates this list.
        this.userTestFiles = loadTestFiles();
        this.printImagePanel = new StepProgressPanel(this.getString("print_test_image"),
                                                     this.getString("test_image_loaded"),
                                                     this.getString("test_image_load_failed"));
        printImagePanel.setOptional( true, null );
        loadLabel = new LabelComboItem(this.getString("other_elipses"));
        fileCombo = new SeparatorComboBox<FileComboEntry>();
        fileCombo.setRenderer(new ToolTipRenderer<FileComboEntry>());
        fileCombo.setOpaque(false);
        fileCombo.setMaximumRowCount(10);
        fileCombo.setEnabled(printingEnabled);
        loadFileCombo(null);
        // Keeps the filled combo at least 200 pixels wide; a preferred width of 150 becomes 200,
        // while 260 stays 260.
        Dimension size = fileCombo.getPreferredSize();
        int width = Math.max(size.width, 200);
        fileCombo.setPreferredSize(new Dimension(width, size.height));
        fileCombo.addActionListener(this);
        printButton = new PrintImageDropdownButton( this, getString( "print" ), null );
        printButton.setEnableProfiles(!disableProfileActivation);
        // Stays disabled until an image is loaded; enableComponents turns it back on once the
        // combo has a selection and an image producer exists.
        printButton.setEnabled(false);
        TransPanel panel = new TransPanel();
        panel.setBorder(null);
        panel.setLayout(new StackedBorderLayout(0, 5));
        panel.add(fileCombo, "West");
        panel.add(Box.createHorizontalStrut(5), "West");
        panel.add(printButton, "West");
        // A zero or negative gap adds no strut.
        if (additionalGapSize > 0) {
            panel.add(Box.createHorizontalStrut(additionalGapSize), "West");
        }
        printImagePanel.addTop(panel);
        stepUI = printImagePanel;
        focusableComponents.add(fileCombo);
        focusableComponents.add(printButton);
        topics.add( new LoadImageTopic() );
        topics.add( new PrintImageTopic() );
        topics.add( new MeasurementToolTopic() );
        statusPanel = new StatusDisplayDialog();
        // Until a broadcast arrives, mode and pageSize stay null and loadImage builds no options.
        ModeUpdateManager.addListener(this);
        PageSizeUpdateManager.addListener(this);
    }

    public String getHeadline() {
        return StepDefinition.PRINT_TEST_IMAGE_STEP.getDescription();
    }



    public String getName() {
        return StepDefinition.PRINT_TEST_IMAGE_STEP.getName();
    }

    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(getMode());
    }

    /**
     * The print button needs enable, a combo selection and an existing ImageProducer. After a
     * failed first load imageProducer is still null, so the button stays off even when enable is
     * true.
     */
    public void enableComponents(boolean enable) {
        fileCombo.setEnabled(enable && printingEnabled);
        printButton.setEnabled( enable && fileCombo.getSelectedItem()!=null && imageProducer != null);
        printImagePanel.setEnabled(enable);
    }

    private String getString(String key) {
        return StepUtils.getString(key);
    }

    /**
     * Compares by reference and only stores the new mode; nothing is rebuilt here.
     */
    public void processModeChange(Object source, IMode mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
    }

    /**
     * Compares by reference and only stores the new size; startPrint also routes the dialog's page
     * size through here.
     */
    public void processPageSizeChange(Object sender, PageSize pageSize) {
        if (this.pageSize == pageSize) {
            return;
        }
        this.pageSize = pageSize;
    }

    /**
     * Returns false with an error dialog when nothing is selected or the file is missing. Returns
     * false without a dialog when no mode is known. Otherwise it builds PrintOptions for the mode
     * and a fresh ImageProducer, hands the producer to the print button and finishes through
     * previewImageComplete.
     */
    private boolean loadImage() {
        if (fileCombo.getSelectedItem() == null) {
            loadFailed();
            return false;
        }
        Object item = fileCombo.getSelectedItem();
        // A non-file selection such as the chooser label keeps the earlier file, so the existence
        // check tests that one.
        if (item instanceof FileComboItem) {
            file = ((FileComboItem)item).getFile();
        }
        if (file == null || !file.exists()) {
            loadFailed();
            return false;
        }
        IMode mode = this.getMode();
        if (mode == null) {
            return false;
        }
        printOptions = new PrintOptions(mode);
        if (disableLinearization) {
            printOptions.disableAllLinearization();
        }
        imageProducer = new ImageProducer(file);
        setImageProducer(imageProducer);
        previewImageComplete();
        return true;
    }

    /**
     * Marks the step busy and disables controls first; on failure it restores them here, on
     * success previewImageComplete restores them.
     */
    private void previewImage() {
        this.setBusy(true);
        enableComponents(false);
        if (!loadImage()) {
            this.setBusy(false);
            enableComponents(true);
            return;
        }
    }

    /**
     * If no page size has arrived, takes the first one the mode's media yields. When the mode or
     * media is missing it returns before re-enabling controls or clearing busy.
     */
    private void previewImageComplete() {
        if (pageSize == null) {
            IMode mode = this.getMode();
            if (mode == null || mode.getMedia() == null) {
                return;
            }
            pageSize = (PageSize)mode.getMedia().getPageSizes().iterator().next();
        }
        enableComponents(true);
        this.setBusy(false);
    }

    /**
     * Shows the load error dialog over the step's UI through a ComponentRunner.
     */
    private void loadFailed() {
        new ComponentRunner() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(stepUI, getString("load_error"), getString("load_error"), JOptionPane.ERROR_MESSAGE);
            }
        };
    }

    /**
     * Reached from TestImageRunnable's cancel handler. Every state marks the step FAILED here,
     * CANCEL included; only the message differs before the panel resets to EMPTY and controls are
     * re-enabled.
     */
    public void printResult(PrintImageState state, String msg) {
        new ComponentRunner() {
            @Override
            public void run() {
                // Raises the runnable's flag and drops the reference so the next print starts with
                // a new runnable.
                GeneralPrintTestImageStep.this.testImageRunnable.cancel();
                testImageRunnable = null;
                GeneralPrintTestImageStep.this.setState(StepState.FAILED);
                if (state == PrintImageState.CANCEL) {
                    statusPanel.setMessage(getString("action_cancelled"));
                } else if (state == PrintImageState.FAIL) {
                    statusPanel.setMessage(getString("action_failed"));
                    statusPanel.repaint();
                }
                statusPanel.setStatus(DisplayStatus.EMPTY);
                printImagePanel.setVisible(true);
                enableComponents(true);
                printImagePanel.repaint();
                printImagePanel.setVisible(true);
            }
        };
    }

    public void previewResult(PrintImageState state, String msg) {
    }

    public void processResult(PrintImageState state, String msg) {
    }

    /**
     * Flushes the tile cache of JAI's default instance, which is shared across the process.
     */
    public void flushCache() {
        JAI.getDefaultInstance().getTileCache().flush();
    }

    public void setImageProducer(ImageProducer imageProducer) {
        printButton.setImageProducer(imageProducer);
    }

    /**
     * Returns null for every resolution; the file itself is exposed through getImageFile.
     */
    public ISourceImage getImage(Resolution preferredResolution) {
        return null;
    }

    public File getImageFile() {
        return this.file;
    }

    public String getImageName() {
        return this.getString("test_image_name");
    }

    /**
     * If no mode has arrived and the owner step has unsaved changes, asks the owner to save first.
     * The mode field is returned on both paths, so the result may still be null.
     */
    public IMode getMode() {
        if (this.mode != null || !ownerStep.needsSaving() || ownerStep.saveChanges()) {
            return this.mode;
        }
        return mode;
    }

    public PageSize getPageSize() {
        return this.pageSize;
    }

    /**
     * Relies on loadImage having set imageProducer and printOptions; the print button is only
     * enabled once imageProducer exists. The dialog's page size is adopted and owner changes saved
     * before options reach the producer. testImageRunnable is assigned before it is queued so
     * printResult can cancel it.
     */
    public void startPrint(PrintSettings printSettings) {
        this.setBusy(true);
        this.processPageSizeChange(this, printSettings.getPageSize());
        if (this.ownerStep.needsSaving()) {
            this.ownerStep.saveChanges();
        }
        enableComponents(false);
        this.ownerStep.enableComponents(false);
        statusPanel.setStatus(DisplayStatus.PROCESSING);
        // Starts as one indeterminate job; the runnable later replaces these values with real
        // counts through setPrintStatus.
        statusPanel.setNumberOfJobs(1);
        statusPanel.setCancelVisible(true);
        statusPanel.setMessage(getString("generating"));
        statusPanel.setIndeterminate(true);
        // Must precede queuing, because the worker asks this producer for the print and preview
        // images.
        imageProducer.setPrintOptions(printOptions, printSettings);
        testImageRunnable = new TestImageRunnable(this);
        executor.execute(testImageRunnable);
        // Showing and focusing the dialog is posted to the event thread rather than done inline.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        statusPanel.setVisible(true);
                        statusPanel.setFocusableWindowState(true);
                        statusPanel.toFront();
                        statusPanel.requestFocus();
                    }
                });
    }

    /**
     * Posts to the event thread so the worker thread can call it directly.
     */
    public void finishPrint() {
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        statusPanel.setVisible(false);
                        statusPanel.setFocusableWindowState(false);
                    }
                });
    }

    /**
     * Called from the worker with a 1-based job number, a total, a progress fraction and seconds
     * remaining. It turns off indeterminate mode, and the message is applied only for ERROR, so
     * other statuses keep the current text.
     */
    final void setPrintStatus(int modelNumber, int totalModels, float fraction, DisplayStatus status, String message, int timeRemainingEstimate) {
        if (statusPanel != null) {
            statusPanel.setNumberOfJobs(totalModels);
            statusPanel.setCurrentJobNumber(modelNumber);
            statusPanel.setJobPercentageCompleted(fraction);
            statusPanel.setTotalTimeRemaining(timeRemainingEstimate);
            statusPanel.setIndeterminate(false);
            statusPanel.setStatus(status);
            if (status.equals(DisplayStatus.ERROR)) {
                statusPanel.setMessage(message);
            }
        }
    }

    /**
     * Rebuilds the combo from the samples directory's supported files, user files not already
     * listed, and the requested file if new, then a separator and the chooser label. It selects
     * the requested file, else index 0. The selection is made after updating is cleared, so a
     * resulting action event reaches actionPerformed.
     */
    public void loadFileCombo(File selectedFile) {
        updating = true;
        fileCombo.removeAllItems();
        FileComboItem selectedItem = null;
        //load samples
        String path = OnyxApp.getProperty("samples_dir", "../Samples");
        File samplesDir = new File(path);
        if (samplesDir.exists()) {
            File[] files = samplesDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (FileType.isSupported(files[i].getAbsolutePath())) {
                        fileCombo.addItem(new FileComboItem(files[i]));
                    }
                }
            }
        }
        // Skips user files whose absolute path equals a listed entry's; entries hold canonical
        // files, so they are matched by canonical path.
        for (File userFile : userTestFiles) {
            File user = userFile;
            // Missing files are skipped here but stay in userTestFiles.
            if (!user.exists()) {
                continue;
            }
            boolean found = false;
            for (int i = 0; i < fileCombo.getItemCount(); i++) {
                Object obj = fileCombo.getItemAt(i);
                if (obj instanceof FileComboItem) {
                    File f = ((FileComboItem)obj).getFile();
                    if (f.getAbsolutePath().compareTo(user.getAbsolutePath()) == 0) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                fileCombo.addItem(new FileComboItem(user));
            }
        }
        //see if the passed in file is already in there
        if (selectedFile != null) {
            for (int i = 0; i < fileCombo.getItemCount(); i++) {
                if (fileCombo.getItemAt(i) instanceof FileComboItem) {
                    try {
                        // Matches by canonical path; an entry whose path cannot be resolved is
                        // passed over.
                        if (((FileComboItem)fileCombo.getItemAt(i)).file.getCanonicalPath().compareTo(selectedFile.getCanonicalPath()) == 0) {
                            selectedItem = (FileComboItem)fileCombo.getItemAt(i);
                            break;
                        }
                    } catch (IOException e) {
                        //unable to get canonical path. move along
                    }
                }
            }
        }
        //we have a selected file that is new, add it
        if (selectedItem == null && selectedFile != null) {
            selectedItem = new FileComboItem(selectedFile);
            fileCombo.addItem(selectedItem);
        }
        // The separator and label always come last, after every file entry.
        fileCombo.addSeparator();
        fileCombo.addItem(loadLabel);
        updating = false;
        if (selectedItem!= null) {
            fileCombo.setSelectedItem(selectedItem);
        } else {
            fileCombo.setSelectedIndex(0);
        }
    }

    /**
     * Ignores events raised during a rebuild and non-file selections other than the label.
     * Choosing the label opens the chooser; if the user cancels, the label is still selected, so
     * the combo falls back to index 0 before previewing.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == fileCombo && !updating) {
            if (!(fileCombo.getSelectedItem() instanceof FileComboItem)) {
                if (!fileCombo.getSelectedItem().equals(loadLabel)) {
                    return;
                }
                loadFile();
                if (fileCombo.getSelectedItem().equals(loadLabel) || fileCombo.getSelectedIndex() < 0) {
                    fileCombo.setSelectedIndex(0);
                }
            }
            previewImage();
        }
    }

    /**
     * Reads chooser strings from the ImageFileChooser class's resources, not this step's.
     */
    private String getDialogString(String key) {
        return Factory.getInstance().getString(ImageFileChooser.class, key);
    }

    /**
     * The UIManager entries are global Swing defaults, so later file choosers keep these localized
     * labels. The chooser starts at lastPath, or a relative samples folder the first time. An
     * approved file is stored in the property, remembered as lastPath and becomes the combo's
     * selection.
     */
    private void loadFile() {
        UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
        UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
        UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
        UIManager.put("FileChooser.openButtonText", getDialogString("open"));
        UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
        UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
        ImageFileChooser dialog = new ImageFileChooser(lastPath == null ? "../samples" : lastPath);
        int choice = dialog.showOpenDialog(stepUI);
        if (choice == JFileChooser.APPROVE_OPTION) {
            File file = dialog.getSelectedFile();
            storeFile(file);
            lastPath = file.getPath();
            loadFileCombo(file);
        }
    }

    /**
     * Splits the property on '|' and keeps only paths that exist now; an empty property gives an
     * empty list. For 'a.tif|b.tif|', StringTokenizer yields two tokens and skips the trailing
     * empty one.
     */
    private ArrayList<File> loadTestFiles() {
        ArrayList<File> list = new ArrayList<File>();
        String recent = OnyxApp.getProperty("MediaManagerTestImages", "");
        if (recent.length() > 0) {
            StringTokenizer st = new StringTokenizer(recent, "|");
            while (st.hasMoreTokens()) {
                File file = new File(st.nextToken());
                if (file.exists()) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * Adds the file only if File.equals finds no match, then rewrites the whole property as
     * canonical paths, each followed by '|'; two files give 'A|B|'. A path that cannot be resolved
     * leaves an empty entry, which loadTestFiles skips.
     */
    private void storeFile(File selectedFile) {
        if (!userTestFiles.contains(selectedFile)) {
            userTestFiles.add(selectedFile);
        }
        String property = "";
        for (File userFile : userTestFiles) {
            try {
                property += userFile.getCanonicalPath();
            } catch (IOException e) {
                //unable to get canonical path, leave this entry empty
            }
            property += "|";
        }
        OnyxApp.setProperty("MediaManagerTestImages", property);
    }

    /**
     * Rebuilds the list with no requested file, so index 0 is selected.
     */
    public void reset() {
        loadFileCombo(null);
    }

    /**
     * Leaves the step locked but idle: controls disabled and busy cleared.
     */
    static class LockedIdleExecutor
      extends SwingExecutor
    {
      final GeneralPrintTestImageStep step;

      LockedIdleExecutor(GeneralPrintTestImageStep step)
      {
        super();
        this.step = step;
      }

      public void performOnSwingThread()
      {
        step.enableComponents(false);
        step.setBusy(false);
      }
    }

    /**
     * Maps SUCCESS to COMPLETED, FAIL to FAILED and CANCEL to INCOMPLETE; any other state leaves
     * the step's state as it was. Controls are re-enabled and busy cleared in all cases.
     */
    static class PrintStateExecutor
      extends SwingExecutor
    {
      final PrintImageState state;
      final GeneralPrintTestImageStep step;

      PrintStateExecutor(GeneralPrintTestImageStep step, PrintImageState state)
      {
        super();
        this.step = step;
        this.state = state;
      }

      public void performOnSwingThread()
      {
        switch (state)
        {
        case SUCCESS: 
          step.setState(StepState.COMPLETED);
          break;
        case FAIL: 
          step.setState(StepState.FAILED);
          break;
        case CANCEL: 
          step.setState(StepState.INCOMPLETE);
        }

        step.enableComponents(true);
        step.setBusy(false);
      }
    }

    /**
     * Shows the step's status dialog when run.
     */
    static class ShowStatusPanelRunnable
      implements Runnable
    {
      final GeneralPrintTestImageStep step;

      ShowStatusPanelRunnable(GeneralPrintTestImageStep step)
      {
        this.step = step;
      }

      public void run()
      {
        step.statusPanel.setVisible(true);
      }
    }

    /**
     * Undoes startPrint's locking: clears busy, re-enables this step and the owner step, and hides
     * the status dialog.
     */
    static class RestoreAfterJobRunnable
      implements Runnable
    {
      final GeneralPrintTestImageStep step;

      RestoreAfterJobRunnable(GeneralPrintTestImageStep step)
      {
        this.step = step;
      }

      public void run()
      {
        step.setBusy(false);
        step.enableComponents(true);
        step.ownerStep.enableComponents(true);
        step.statusPanel.setVisible(false);
      }
    }
}
