/*
 * A wizard step that serves as a menu for three profile-creation substeps. On the first request it
 * builds the substeps, wraps each one's icon and name in a menu button tagged with an action
 * command, and gives those buttons to a menu panel that reports clicks back to this object.
 * actionPerformed maps each command to its substep and asks the wizard to open it. When a substep
 * reports completion, this step makes itself the current step again. A single shared instance is
 * kept, and later requests only swap in the new wizard.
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

public class CreateProfilesStep extends BasicStep implements ActionListener
{
    /**
     * These command strings link each button to its substep in actionPerformed, so they must stay
     * distinct from one another.
     */
    private static final String CREATE_NEW_MEDIA = "CREATE_NEW_MEDIA";
    private static final String CREATE_NEW_MODE = "CREATE_NEW_MODE";
    private static final String CLONE_EXISTING = "CLONE_EXISTING";

    private MainMenuButtonInfo createNewMediaButton;
    private MainMenuButtonInfo createnewModeButton;
    private MainMenuButtonInfo cloneExistingButton;

    private IStep createNewMediaStep;
    private IStep createNewModeStep;
    private IStep cloneExistingStep;

    /**
     * The order is media, mode, clone, which matches the button order; getSteps returns this list.
     */
    private ArrayList<IStep> substeps;
    
    /**
     * The shared instance is read and written only inside the synchronized getInstance.
     */
    @GuardedBy("CreateProfileStep.class") private static CreateProfilesStep instance;

    /**
     * The first call builds the step with no parent and runs initUI once. Later calls keep the
     * substeps, buttons and panel from that first call and only replace this step's wizard field.
     */
    public static synchronized CreateProfilesStep getInstance(IWizard wizard) {
    	if(instance == null) {
    		instance = new CreateProfilesStep(wizard, null);
    		instance.initUI();
    	}
    	else {
    		instance.wizard = wizard;
    	}
    	return instance;
    }
    private CreateProfilesStep(final IWizard wizard, final IStep parent) {
    	super(wizard, parent);
    }

    private void initUI() {
        this.topics.clear();

        // create the substeps
        this.createNewMediaStep = CreateNewMediaStep.getInstance(wizard, this);
        this.createNewModeStep = CreateNewModeStep.getInstance(wizard, this);
        this.cloneExistingStep = CloneExistingStep.getInstance(wizard, this);
        // Each substep was obtained with this step as its parent.
        this.substeps = new ArrayList<IStep>();
        substeps.add(this.createNewMediaStep);
        substeps.add(this.createNewModeStep);
        substeps.add(this.cloneExistingStep);

        // create the menu buttons
        ArrayList<MainMenuButtonInfo> buttonList = new ArrayList<MainMenuButtonInfo>();
        // Each button shows the substep's own large icon and name. The third argument is the
        // command string that actionPerformed compares against.
        this.createNewMediaButton = 
            new MainMenuButtonInfo(this.createNewMediaStep.getLargeIcon(), this.createNewMediaStep.getName(), CreateProfilesStep.CREATE_NEW_MEDIA);
        this.createnewModeButton = 
            new MainMenuButtonInfo(this.createNewModeStep.getLargeIcon(), this.createNewModeStep.getName(), CreateProfilesStep.CREATE_NEW_MODE);
        this.cloneExistingButton = 
            new MainMenuButtonInfo(this.cloneExistingStep.getLargeIcon(), this.cloneExistingStep.getName(), CreateProfilesStep.CLONE_EXISTING);
        buttonList.add(this.createNewMediaButton);
        buttonList.add(this.createnewModeButton);
        buttonList.add(this.cloneExistingButton);

        // finally create the panel
        this.stepUI = 
            new MainMenuPanel(buttonList, this.getName(), this.getHeadline(), this.getLargeIcon(), this);
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getName()
     */
    @Override
    public String getName() {
        return StepUtils.getString("create_profiles");
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getShortName()
     */
    @Override
    public String getShortName() {
        return StepUtils.getString("create_profiles_short");
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getHeadline()
     */
    @Override
    public String getHeadline() {
        return StepUtils.getString("create_profiles_headline");
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getSteps()
     */
    @Override
    public ArrayList<IStep> getSteps() {
        // Returns the stored list itself, not a copy, so changes by a caller affect this step.
        return this.substeps;
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IStep#getLargeIcon()
     */
    @Override
    public Icon getLargeIcon() {
        // Loads the image from a path relative to this class and builds a new icon on every call.
        return ImageUtil.createImageIcon(getClass(), "images/create_profiles.png");
    }

    /* SUBSTEP HANDLING ======================================================== */
    /* ========================================================================= */
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.BasicStep#setSubstepState(onyx.mediamanager.wizard.IStep, onyx.mediamanager.wizard.StepState)
     */
    @Override
    public void setSubstepState(IStep step, StepState state) {
        // COMPLETED and COMPLETED_HOME are handled the same way: the wizard manager is set back to
        // this menu step with the flag true. Any other state is ignored. Nothing happens either
        // when the wizard is null or is not an AbstractWizard.
        if ( state == StepState.COMPLETED ) {
            if ( this.wizard != null && this.wizard instanceof AbstractWizard ) {
                ((AbstractWizard)this.wizard).getWizardManager().setCurrentStep(this, true);
            }
        }
        else if ( state == StepState.COMPLETED_HOME ) {
            if ( this.wizard != null && this.wizard instanceof AbstractWizard ) {
                ((AbstractWizard)this.wizard).getWizardManager().setCurrentStep(this, true);               
            }
        }
    }


    /* ACTION HANDLING ==================================================== */
    /* ==================================================================== */

    @Override
    public void actionPerformed(ActionEvent event) {
        // A command that matches none of the three constants is ignored.
        if (event.getActionCommand().equals(CreateProfilesStep.CREATE_NEW_MEDIA)) {
            this.wizard.stepClicked(this.createNewMediaStep);
        }
        else if (event.getActionCommand().equals(CreateProfilesStep.CREATE_NEW_MODE)) {
            this.wizard.stepClicked(this.createNewModeStep);
        }
        else if (event.getActionCommand().equals(CreateProfilesStep.CLONE_EXISTING)) {
            this.wizard.stepClicked(this.cloneExistingStep);
        }
    }
}
