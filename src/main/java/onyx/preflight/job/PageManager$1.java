/*
 * Sets the Swing file chooser's labels to dialog strings from the page manager, then opens an
 * image file chooser over the application's owning frame. When the user approves, the chosen files
 * go to the manager to become new sources.
 */
package onyx.preflight.job;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.framework.ui.OnyxApp;

class PageManager$1 implements Runnable {
    final PageManager pageManager;
    
    PageManager$1(final PageManager manager) {
        this.pageManager = manager;
    }
    
    @Override
    public void run() {
        // UIManager keys are global defaults, so they must be set before the chooser below is
        // built, and they stay in effect for any chooser created later.
        UIManager.put("FileChooser.lookInLabelText",
                pageManager.getDialogString("look_in"));
        UIManager.put("FileChooser.fileNameLabelText",
                pageManager.getDialogString("file_name"));
        UIManager.put("FileChooser.filesOfTypeLabelText",
                pageManager.getDialogString("file_type"));
        UIManager.put("FileChooser.openButtonText",
                pageManager.getDialogString("open"));
        UIManager.put("FileChooser.cancelButtonText",
                pageManager.getDialogString("cancel"));
        UIManager.put("FileChooser.openDialogTitleText",
                pageManager.getDialogString("open"));
        ImageFileChooser chooser;
        // Only APPROVE_OPTION passes files on; cancel or error closes with no change, and the
        // whole selected-files array goes to the manager.
        if ((chooser = new ImageFileChooser()).showOpenDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
            pageManager.createNewSources(chooser.getSelectedFiles());
        }
    }
}
