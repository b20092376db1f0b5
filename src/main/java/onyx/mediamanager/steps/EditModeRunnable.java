/*
 * Opens a printer's edit-mode workflow for a mode. It locks the UI, loads the EDIT_MODE workflow
 * by the mode's last used workflow name when it is a WorkflowMode that has one, gives it the mode
 * and displays it with no preset step. If no workflow was loaded, an error dialog is shown
 * instead. Either way the UI is unlocked, re-enabled and the mode's branch reloaded.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.workflow.CustomEditModeWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

class EditModeRunnable
    implements IWorkMessage
{
    final IPrinter printer;
    final IMode mode;
    final ViewMediaLibraryStep step;

    public void performWork(Worker worker)
    {
        Object workflow = null;
        MediaManagerApp.setUILocked(true);
        step.enableUI(false);
        // A printer that is null or not a WorkflowPrinter leaves workflow null, which leads to the
        // error dialog below.
        if(printer != null && (printer instanceof WorkflowPrinter))
        {
            String workflowName = null;
            if(mode instanceof WorkflowMode)
                workflowName = ((WorkflowMode)mode).getLastWorkflowName();
            if(workflowName != null)
                workflow = WorkflowLoader.load((WorkflowPrinter)printer, CustomWorkflow.WorkflowType.EDIT_MODE, workflowName);
            else
                workflow = WorkflowLoader.load((WorkflowPrinter)printer, CustomWorkflow.WorkflowType.EDIT_MODE);
        }
        if(workflow != null)
        {
            // A workflow of another type is still displayed, just without the mode being set on
            // it.
            if(workflow instanceof CustomEditModeWorkflow)
                ((CustomEditModeWorkflow)workflow).setMode(mode);
            ((CustomWorkflow) (workflow)).displayUI(null, StepUtils.getString("edit_mode"));
        } else
        {
            (new MessageDialog(StepUtils.getString("workflow_load_failed"), "", MessageDialog.ERROR_MESSAGE, true, false)).showDialog(true);
        }
        MediaManagerApp.setUILocked(false);
        step.enableUI(true);
        // Only a WorkflowMode can be passed to reload, so other modes skip the refresh.
        if(mode instanceof WorkflowMode)
            step.mediaTreeModel.reload((WorkflowMode)mode);
    }

    EditModeRunnable(ViewMediaLibraryStep libraryStep, IPrinter iprinter, IMode imode)
    {
        super();
        step = libraryStep;
        printer = iprinter;
        mode = imode;
    }
}
