/*
 * Runs on a Worker to edit a media through a printer workflow. It locks the application UI and
 * disables the library step, loads the printer's EDIT_MEDIA workflow, hands it the media when the
 * workflow accepts one, and displays it. Afterwards the UI is unlocked and re-enabled and the
 * media's tree branch reloaded.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowMedia;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.workflow.CustomEditMediaWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;

class EditMediaRunnable
    implements IWorkMessage
{
    final IPrinter printer;
    final IMedia media;
    final ViewMediaLibraryStep step;

    public void performWork(Worker worker)
    {
        Object workflow = null;
        MediaManagerApp.setUILocked(true);
        step.enableUI(false);
        // The instanceof test also rejects null, so for any other printer no workflow is shown,
        // yet the UI is still unlocked below.
        if(printer != null && (printer instanceof WorkflowPrinter))
            workflow = WorkflowLoader.load((WorkflowPrinter)printer, CustomWorkflow.WorkflowType.EDIT_MEDIA);
        if(workflow != null)
        {
            if(workflow instanceof CustomEditMediaWorkflow)
                ((CustomEditMediaWorkflow)workflow).setMedia(media);
            ((CustomWorkflow) (workflow)).displayUI(null, StepUtils.getString("edit_media"));
        }
        // These restore steps run whether or not a workflow was displayed, as long as displayUI
        // returns normally.
        MediaManagerApp.setUILocked(false);
        step.enableUI(true);
        step.mediaTreeModel.reload((WorkflowMedia)media);
    }

    EditMediaRunnable(ViewMediaLibraryStep libraryStep, IPrinter iprinter, IMedia imedia)
    {
        super();
        step = libraryStep;
        printer = iprinter;
        media = imedia;
    }
}
