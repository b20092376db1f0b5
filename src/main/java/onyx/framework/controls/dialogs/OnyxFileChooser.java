package onyx.framework.controls.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.SystemUtils;

/**
 * Implementation of a file chooser.  On Mac the heavyweight AWT file
 * dialog is used, elsewhere the Swing JFileChooser.  This object lets you
 * use the dialogs the same way and hides the differences between them.
 *
 */
@LanguageResourceKey("framework/controls/dialogs")
public class OnyxFileChooser {

    /**
     * Indicates if the dialog is the heavyweight AWT
     * component.
     */
    private boolean heavyweight;


    /**
     * The parent component for this file
     * dialog and it is owned by the component.
     */
    private Component parent;


    /**
     * The dialog that is used by this component.
     */
    private Container dialog;


    /**
     * The mode of the file chooser.  Either, open or save
     * dialogs are shown.
     */
    private int mode;


    /**
     * Causes the dialog to show when a user is allowed to open a file.
     */
    public final static int OPEN = 0;


    /**
     * Causes the dialog to show when a user is allowed to save
     * a file.
     */
    public final static int SAVE = 1;


    /**
     * Causes the user to only select files.
     */
    public final static int FILES_ONLY = 0;


    /**
     * Indicates that directories only can be selected
     */
    public final static int DIRECTORIES_ONLY = 1;


    /**
     * Indicates that files and directories can be selected
     */
    public final static int FILES_AND_DIRECTORIES = 2;


    /**
     * The selected files when the dialog box is closed in
     * open mode.
     */
    private File[] selectedFiles;


    /**
     * Indicates the file selection mode
     */
    private int fileSelectionMode = FILES_ONLY;


    /**
     * This is created with default values.
     */
    public OnyxFileChooser() {
        // A null parent is later replaced by the application's owning frame.
        this((Component) null, null, OPEN);
    }


    /**
     * Creates a new file chooser.  It will open in
     * the directory that has been specified.  No dialog box will appear
     * until showOpenDialog or showSaveDialog have been called.
     */
    public OnyxFileChooser(String directory) {
        this((Component) OnyxApp.getOwningFrame(), directory, OPEN);
    }


    /**
     * Creates a new file chooser with specified parent.  It will open in
     * the directory that has been specified.  No dialog box will appear
     * until showOpenDialog or showSaveDialog have been called.
     */
    public OnyxFileChooser(Frame parent, String directory) {
        this((Component) parent, directory, OPEN);
    }


    /**
     * Creates a new file chooser with specified parent.  It will open in
     * the directory that has been specified.  No dialog box will appear
     * until showOpenDialog or showSaveDialog have been called.
     */
    public OnyxFileChooser(Dialog parent, String directory) {
        this((Component) parent, directory, OPEN);
    }


    /**
     * Creates a new file chooser with specified parent.  It will open in
     * the directory that has been specified.  No dialog box will appear
     * until showOpenDialog or showSaveDialog have been called.
     */
    public OnyxFileChooser(Component parent, String directory) {
        this(parent, directory, OPEN);
    }


    /**
     * Creates a new file chooser with a specified mode.  It will open in
     * the directory that has been specified.  No dialog box will appear
     * until showOpenDialog or showSaveDialog have been called.
     */
    public OnyxFileChooser(Frame parent, String directory, int mode) {
        this((Component) parent, directory, mode);
    }


    /**
     * Creates a new file chooser with a specified mode.  It will open in
     * the directory that has been specified.  No dialog box will appear
     * until showOpenDialog or showSaveDialog have been called.
     */
    public OnyxFileChooser(Dialog parent, String directory, int mode) {
        this((Component) parent, directory, mode);
    }


    /**
     * Creates a new file chooser with a specified mode.  It will open in
     * the directory that has been specified.  No dialog box will appear
     * until showOpenDialog or showSaveDialog have been called.
     */
    public OnyxFileChooser(Component parent, String directory, int mode) {

        // Falls back to the owning frame, so a dialog built without a parent still has an owner.
        if (parent == null) {
            parent = OnyxApp.getOwningFrame();
        }

        this.parent = parent;
        this.mode = mode;

        // On Mac the AWT FileDialog is used; every other platform uses JFileChooser. Each method
        // below branches on this flag.
        if (SystemUtils.isMac()) {
            heavyweight = true;
        }

        // Create either a swing or awt version of the file dialog.
        if (heavyweight) {

            // Create the heavy weight component
            if (parent != null) {

                // Initiate with the correct parent
                if (parent instanceof Dialog) {
                    // FileDialog needs a Dialog or Frame owner, so other components fall back to
                    // the owning frame.
                    dialog = new FileDialog((Dialog) parent);
                }
                else if (parent instanceof Frame) {
                    dialog = new FileDialog((Frame) parent);
                }
                else { // Just find the top frame.
                    dialog = new FileDialog(OnyxApp.getOwningFrame());
                }
            }
            else {
                dialog = new FileDialog((Frame) null);
            }

            // Set the directory and mode.
            FileDialog dlg = (FileDialog) dialog;
            dlg.setDirectory(directory);
            // Any mode other than SAVE opens as a load dialog.
            dlg.setMode(mode == SAVE ? FileDialog.SAVE : FileDialog.LOAD);
        }

        else {
            // Retrieve Java resources for all strings.
            UIManager.put("FileChooser.saveInLabelText", getDialogString("save_in"));
            // These UIManager entries are global. They are set before the JFileChooser is
            // constructed so that it picks up the localized texts.
            UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
            UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
            UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
            UIManager.put("FileChooser.saveButtonText", getDialogString("save"));
            UIManager.put("FileChooser.openButtonText", getDialogString("open"));
            UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
            UIManager.put("FileChooser.saveDialogTitleText", getDialogString("save"));
            UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

            // Now construct the Swing version of the dialog
            dialog = new JFileChooser(directory);
        }
    }


    /**
     * Looks up the given key in the language resources and returns the value.  This value is
     * then used to replace the UIManager variables used on the JFileChooser.
     */
    private String getDialogString(String key) {
        return ResourceProvider.Factory.getInstance().getString(OnyxFileChooser.class, key);
    }


    /**
     * Sets the dialog box title
     */
    public void setTitle(String title) {

        // The dialog field holds a FileDialog or a JFileChooser depending on heavyweight, so each
        // cast must match this flag.
        if (heavyweight) {
            ((FileDialog) dialog).setTitle(title);
        }
        else {
            ((JFileChooser) dialog).setDialogTitle(title);
        }
    }


    /**
     * Shows the file chooser dialog.
     */
    private boolean show() {

        boolean result = false;

        // Show the file chooser in the correct mode
        if (heavyweight) {

            FileDialog dlg = (FileDialog) dialog;
            // Blocks until the user closes the dialog.
            dlg.setVisible(true);

            // Heavyweight dialog allows only single selection; no file means it was cancelled
            if (dlg.getFile() != null) {
                // Directory and file name are joined as plain strings. For example "/Users/x/" +
                // "a.txt" gives "/Users/x/a.txt".
                String path = dlg.getDirectory() + dlg.getFile();
                result = true;
                selectedFiles = new File[1];
                selectedFiles[0] = new File(path);
            }
        }
        else {
            // On this path, open or save is chosen from the current mode, which
            // showOpenDialog() and showSaveDialog() set before showing.
            JFileChooser dlg = (JFileChooser) dialog;
            int returnType;

            if (mode == SAVE) {
                returnType = dlg.showSaveDialog(parent);
            } else {
                returnType = dlg.showOpenDialog(parent);
            }

            // If the dialog is cancelled, selectedFiles keeps its value from any earlier show.
            if (returnType == JFileChooser.APPROVE_OPTION) {

                result = true;

                // With single selection the result is still a one-element array, so
                // getSelectedFiles() has the same shape on both paths.
                if (dlg.isMultiSelectionEnabled()) {
                    selectedFiles = dlg.getSelectedFiles();
                }
                else {
                    // Make a single selection
                    selectedFiles = new File[1];
                    selectedFiles[0] = dlg.getSelectedFile();
                }
            }
        }

        return result;
    }


    /**
     * Sets the selected file.
     */
    public void setSelectedFile(File file) {

        // FileDialog takes a path string; null clears the file name.
        if (heavyweight) {
            ((FileDialog) dialog).setFile(file == null ? null : file.getAbsolutePath());
        }
        else {
            ((JFileChooser) dialog).setSelectedFile(file);
        }
    }


    /**
     * Returns the selected file after the dialog has completed
     */
    public File getSelectedFile() {

        File dest = null;

        // Returns null before any approved selection.
        if (selectedFiles != null && selectedFiles.length > 0) {
            dest = selectedFiles[0];
        }

        return dest;
    }


    /**
     * Returns the selected list of files after the dialog has completed
     */
    public File[] getSelectedFiles() {
        // Null until a selection has been approved. The array is returned as held, not copied.
        return selectedFiles;
    }


    /**
     * Sets the filters that are allowed
     */
    public void setFilter(final FileFilter filter) {

        // Only one filename filter exists on the AWT dialog. setFileSelectionMode wraps the filter
        // current at its call, so call it after setting filters.
        if (heavyweight) {
            ((FileDialog) dialog).setFilenameFilter(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return filter.accept(new File(dir, name));
                }
            });
        }
        else {
            ((JFileChooser) dialog).setFileFilter(filter);
        }
    }


    /**
     * Adds one of the filters used to filter files via the file chooser
     */
    public void addFilter(final FileFilter filter) {

        // On the AWT dialog this replaces any earlier filter instead of adding one, the same as
        // setFilter.
        if (heavyweight) {
            ((FileDialog) dialog).setFilenameFilter(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return filter.accept(new File(dir, name));
                }
            });
        }
        else {
            ((JFileChooser) dialog).addChoosableFileFilter(filter);
        }
    }


    /**
     * Causes the file chooser to support multiple file selection.
     * Ignored when dialogs cannot be multi-choice.
     */
    public void setMultiSelectionEnabled(boolean mode) {

        // The AWT dialog supports only single selection, so this setting is ignored there.
        if (!heavyweight) {
            ((JFileChooser) dialog).setMultiSelectionEnabled(mode);
        }
    }


    /**
     * Indicates if the swing version of the dialog allows
     * all files.
     */
    public void setAcceptAllFileFilterUsed(boolean mode) {

        if (!heavyweight) {
            ((JFileChooser) dialog).setAcceptAllFileFilterUsed(mode);
        }
    }


    /**
     * Sets the file selection mode of the dialog.
     */
    public void setFileSelectionMode(int mode) {

        // Stored for validForSelectionMode, which reads it at filter time on the AWT path.
        fileSelectionMode = mode;

        if (heavyweight) {

            // Keep a copy of any current filters
            final FileDialog dlg = (FileDialog) dialog;
            // Captured now; a filter set later replaces this whole wrapper and drops the
            // selection-mode check.
            final FilenameFilter filenameFilter = dlg.getFilenameFilter();

            dlg.setFilenameFilter(new FilenameFilter() {
                public boolean accept(File dir, String name) {

                    // Check if the file is of the correct type
                    boolean result = filenameFilter == null || filenameFilter.accept(dir, name);

                    if (result) {
                        result = validForSelectionMode(new File(dir, name));
                    }

                    return result;
                }
            });
        }
        else {
            ((JFileChooser) dialog).setFileSelectionMode(mode);
        }
    }


    /**
     * Performs inner validation to check if the file is valid.  For heavyweight
     * components, this validation is done in the new FileFilter that has
     * been created.
     */
    final boolean validForSelectionMode(File file) {

        // The check applies only on the AWT path; JFileChooser enforces the mode itself. A mode
        // value outside the three constants accepts everything.
        boolean valid = true;

        if (heavyweight) {
            switch(fileSelectionMode) {

                case FILES_ONLY: {
                    if (file.isDirectory()) {
                        valid = false;
                    }
                    break;
                }

                case DIRECTORIES_ONLY: {
                    if (!file.isDirectory()) {
                        valid = false;
                    }
                    break;
                }

                case FILES_AND_DIRECTORIES: {
                    valid = true;
                    break;
                }
            }
        }

        return valid;
    }


    /**
     * Indicates that the dialog shall have a minimum size.
     */
    public void setMinimumSize(int width, int height) {

        // Applies to either dialog type, since both are AWT Containers.
        dialog.setMinimumSize(new Dimension(width, height));
    }


    /**
     * Shows the open file dialog.
     * @return true if the user clicked the open button and false otherwise.
     */
    public boolean showOpenDialog() {

        // Sets the AWT dialog to load mode each time, so one chooser can be reused for open and
        // save.
        mode = OPEN;
        if (heavyweight) {
            ((FileDialog) dialog).setMode(FileDialog.LOAD);
        }

        return show();
    }


    /**
     * Shows the save dialog.
     * @return true if the user clicked the save button and false otherwise.
     */
    public boolean showSaveDialog() {

        mode = SAVE;
        if (heavyweight) {
            ((FileDialog) dialog).setMode(FileDialog.SAVE);
        }

        return show();
    }
}
