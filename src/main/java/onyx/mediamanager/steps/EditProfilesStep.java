/*
 * Builds a main-menu step offering four sub-steps: recalibration, media editing, edit mode and
 * resumed profiling. Each sub-step is shown as a button. The class is a per-class singleton. Its
 * one-time initUI fetches each sub-step's singleton with this step as parent, and builds a
 * MainMenuPanel whose buttons carry action commands back to actionPerformed. actionPerformed
 * forwards the matching sub-step to the wizard. When a sub-step reports COMPLETED or
 * COMPLETED_HOME through setSubstepState, this step is made current again through the wizard
 * manager, but only if the wizard is an AbstractWizard. Any other state is ignored.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuButtonInfo;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;

/*---------------------------------------------------------------------------*/

public class EditProfilesStep extends BasicStep implements ActionListener
{
    /**
     * These action commands are given to the buttons and compared in actionPerformed, so each
     * constant must stay identical in both places.
     */
    private static final String RECALIBRATE = "RECALIBRATE";
    private static final String EDIT_MEDIA = "EDIT_MEDIA";
    private static final String EDIT_MODE = "EDIT_MODE";
    private static final String RESUME_PROFILING = "RESUME_PROFILING";

    private MainMenuButtonInfo  recalibrateButton;
    private MainMenuButtonInfo  editMediaButton;
    private MainMenuButtonInfo  editModeButton;
    private MainMenuButtonInfo  resumeProfilingButton;

    /**
     * Each field holds a sub-step singleton, fetched once in initUI.
     */
    private IStep recalibrateStep;
    private IStep editMediaStep;
    private IStep editModeStep;
    private IStep resumeProfilingStep;

    /**
     * The list keeps the same order as the buttons. It is filled once and returned by getSteps.
     */
    private ArrayList<IStep>  substeps;

    @GuardedBy("EditProfilesStep.class")
    private static EditProfilesStep instance = null;

/*---------------------------------------------------------------------------*/

    public synchronized static EditProfilesStep getInstance(IWizard wizard)
    {
        // Only the first call constructs the step, with no parent. Later calls replace just the
        // wizard.
        if(instance == null)
        {
            instance = new EditProfilesStep(wizard, null);

            // initUI runs after the constructor returns, so sub-steps receive a fully built step
            // as their parent.
            instance.initUI();
        }
        else
            instance.wizard = wizard;

        return instance;
    }

/*---------------------------------------------------------------------------*/

    private EditProfilesStep(IWizard wizard, IStep parentStep)
    {
        super(wizard, parentStep);
    }

/*---------------------------------------------------------------------------*/

    private void initUI()
    {
        topics.clear();

        // This step is passed as parent. For EditModeStep, a parent takes effect only if this call
        // is the one that first creates it.
        recalibrateStep = RecalibrateModeStep.getInstance(wizard, this);
        editMediaStep = EditMediaStep.getInstance(wizard, this);
        editModeStep = EditModeStep.getInstance(wizard, this);
        resumeProfilingStep = ResumeProfilingStep.getInstance(wizard, this);

        substeps = new ArrayList<IStep>();
    
        substeps.add(recalibrateStep);
        substeps.add(editMediaStep);
        substeps.add(editModeStep);
        substeps.add(resumeProfilingStep);

        ArrayList<MainMenuButtonInfo> buttons = new ArrayList<MainMenuButtonInfo>();

        // Each button takes its icon and label from its sub-step, so the menu text follows the
        // sub-step's own name.
        recalibrateButton = new MainMenuButtonInfo(recalibrateStep.getLargeIcon(), recalibrateStep.getName(), RECALIBRATE);
        editMediaButton = new MainMenuButtonInfo(editMediaStep.getLargeIcon(), editMediaStep.getName(), EDIT_MEDIA);
        editModeButton = new MainMenuButtonInfo(editModeStep.getLargeIcon(), editModeStep.getName(), EDIT_MODE);
        resumeProfilingButton = new MainMenuButtonInfo(resumeProfilingStep.getLargeIcon(), resumeProfilingStep.getName(), RESUME_PROFILING);

        buttons.add(recalibrateButton);
        buttons.add(editMediaButton);
        buttons.add(editModeButton);
        buttons.add(resumeProfilingButton);
        
        // Passing this as the listener routes button clicks to actionPerformed.
        stepUI = new MainMenuPanel(buttons, getName(), getHeadline(), getLargeIcon(), this);
    }

/*---------------------------------------------------------------------------*/

    public String getName()
    {
        return StepUtils.getString("edit_profiles");
    }
    
/*---------------------------------------------------------------------------*/

    public String getShortName()
    {
        return StepUtils.getString("edit_profiles_short");
    }

/*---------------------------------------------------------------------------*/

    public String getHeadline()
    {
        return StepUtils.getString("edit_profiles_headline");
    }

/*---------------------------------------------------------------------------*/

    public ArrayList<IStep> getSteps()
    {
        // Returns the field itself, so callers see and can change the same list.
        return substeps;
    }

/*---------------------------------------------------------------------------*/

    public Icon getLargeIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/edit_profiles.png");
    }

/*---------------------------------------------------------------------------*/

    public void setSubstepState(IStep step, StepState state)
    {
        // if a sub-step is complete...
        if(state == StepState.COMPLETED)
        {
            // ...make this step the current step again
            if(wizard != null && wizard instanceof AbstractWizard)
                ((AbstractWizard)wizard).getWizardManager().setCurrentStep(this, true);
        }
        else if(state == StepState.COMPLETED_HOME)
        {
            // same as above
            if (wizard != null && wizard instanceof AbstractWizard)
                ((AbstractWizard)wizard).getWizardManager().setCurrentStep(this, true);
        }
    }

/*---------------------------------------------------------------------------*/

    public void actionPerformed(ActionEvent e) 
    {
        // Commands are matched exactly. A command that matches none of the four does nothing.
        if(e.getActionCommand().equals(RECALIBRATE))
        {
            ((RecalibrateModeStep)recalibrateStep).setReturnStep(true);
            // The return flag is set before the click, so it is in place when the wizard moves to
            // the step. The cast holds because the field was assigned from
            // RecalibrateModeStep.getInstance.
            wizard.stepClicked(recalibrateStep);
        }
        else if(e.getActionCommand().equals(EDIT_MEDIA))
        {
            wizard.stepClicked(editMediaStep);
        }
        else if(e.getActionCommand().equals(EDIT_MODE))
        {
            wizard.stepClicked(editModeStep);
        }
        else if(e.getActionCommand().equals(RESUME_PROFILING))
        {
            wizard.stepClicked(resumeProfilingStep);
        }
    }
}

/*---------------------------------------------------------------------------*/
