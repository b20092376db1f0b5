/*
 * Opens a printer's edit-mode workflow at the step that matches one CMS type of a mode's data. It
 * maps the type to a step class, locks the UI, loads the EDIT_MODE workflow by the mode's last
 * used workflow name when there is one, passes it the mode, finds the step of that class and
 * displays the workflow from there. The UI is then unlocked and the mode's tree branch reloaded. A
 * null mode is only logged.
 */
package onyx.mediamanager.steps;

import java.util.Iterator;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.workflow.CustomEditModeWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

class EditModeDataRunnable
    implements IWorkMessage
{
    final IMode mode;
    final CMSType type;
    final IPrinter printer;
    final ViewMediaLibraryStep step;

    public void performWork(Worker worker)
    {
        // This check comes before the UI is locked, so the early return leaves the UI state
        // untouched.
        if(mode == null)
        {
            ErrorLog.getInstance().logError("Unable to get mode");
            return;
        }
        // Step of the edit workflow to open for this CMS type
        Class stepClass = null;
        // Several types share a step: LINEAR, LNMODEL and LNCALB all map to the calibration swatch
        // step, and ICC and SCET both map to the ICC swatch step; unlisted types leave stepClass
        // null.
        switch(type)
        {
        case LINEAR:
            stepClass = CalibrationSwatchStep.class;
            break;
        case INKLIMIT:
            stepClass = InkLimitsSwatchStep.class;
            break;
        case GREYBAL:
            stepClass = GreyBalanceTableStep.class;
            break;
        case LNMODEL:
            stepClass = CalibrationSwatchStep.class;
            break;
        case ICC:
        case SCET:
            stepClass = ICCSwatchStep.class;
            break;
        case GCR:
            stepClass = BlackGenerationStep.class;
            break;
        case GBPROFILE:
            stepClass = GreyBalanceProfileStep.class;
            break;
        case LNCALB:
            stepClass = CalibrationSwatchStep.class;
            break;
        case INKRESTRICTION:
            stepClass = InkRestrictionsWrapperStep.class;
            break;
        case ICC2STEP:
            stepClass = ICCRevisedSwatchStep.class;
            break;
        case G7:
            stepClass = G7CalibrationSwatchStep.class;
            break;
        case G7_UPDATE:
            stepClass = G7ValidationStep.class;
            break;
        default:
            break;
        }
        Object workflow = null;
        MediaManagerApp.setUILocked(true);
        step.enableUI(false);
        if(printer != null && (printer instanceof WorkflowPrinter))
        {
            String workflowName = null;
            // Only a WorkflowMode supplies a last workflow name; for other modes, or when the name
            // is null, the printer's default edit-mode workflow is loaded.
            if(mode instanceof WorkflowMode)
                workflowName = ((WorkflowMode)mode).getLastWorkflowName();
            if(workflowName != null)
                workflow = WorkflowLoader.load((WorkflowPrinter)printer, CustomWorkflow.WorkflowType.EDIT_MODE, workflowName);
            else
                workflow = WorkflowLoader.load((WorkflowPrinter)printer, CustomWorkflow.WorkflowType.EDIT_MODE);
        }
        // A loaded workflow that is not a CustomEditModeWorkflow is not displayed at all here.
        if(workflow != null && (workflow instanceof CustomEditModeWorkflow))
        {
            ((CustomEditModeWorkflow)workflow).setMode(mode);
            IStep istep = null;
            if(stepClass != null)
            {
                IStep candidate;
                for(Iterator iterator = ((CustomWorkflow) (workflow)).getSteps().iterator(); iterator.hasNext();)
                {
                    candidate = (IStep)iterator.next();
                    // Matching uses exact class equality, so a subclass of the wanted step is not
                    // chosen; the first match wins.
                    if(candidate.getClass().equals(stepClass))
                    {
                        istep = candidate;
                        break;
                    }
                }

            }
            ((CustomWorkflow) (workflow)).displayUI(istep, StepUtils.getString("edit_mode"));
        }
        MediaManagerApp.setUILocked(false);
        step.enableUI(true);
        // Only a WorkflowMode can be passed to reload, so other modes leave the tree as it is.
        if(mode instanceof WorkflowMode)
            step.mediaTreeModel.reload((WorkflowMode)mode);
    }

    EditModeDataRunnable(ViewMediaLibraryStep libraryStep, IMode imode, CMSType cmstype, IPrinter iprinter)
    {
        super();
        step = libraryStep;
        mode = imode;
        type = cmstype;
        printer = iprinter;
    }
}
