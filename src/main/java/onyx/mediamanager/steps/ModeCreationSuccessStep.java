package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.jcip.annotations.GuardedBy;

import onyx.core.util.UsageReport;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.helptopics.CreateAnotherMediaTopic;
import onyx.mediamanager.helptopics.CreateAnotherModeTopic;
import onyx.mediamanager.helptopics.FinishTopic;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;

/**
 * This step is displayed at the end of the addModeWizard after a mode has been successfully added
 * to the media library. It allows the user to add another mode, add another meda type, or exit
 * the wizard.
 */
public class ModeCreationSuccessStep extends StandardSuccessStep {

    /**
     * Return codes of getFinishAction. Callers compare against these values, so they must stay
     * distinct.
     */
    public static final int HOME_ACTION = 0;
    public static final int NEW_MODE_ACTION = 1;
    public static final int NEW_MEDIA_ACTION = 2;

    protected JRadioButton finishButton;
    protected JRadioButton newModeButton;
    protected JRadioButton newMediaButton;
    
    @GuardedBy("ModeCreationSuccessStep.class")
    private static ModeCreationSuccessStep instance;
    
    /**
     * Get an instance of ModeCreationSuccessStep. Since this class is a singleton, using this method is the preferred
     * way of obtaining a reference to it. If the class has not yet been initialized it will be done so here automatically.
     * @param wizard The wizard containing this step.
     * @return The ModeCreationSuccessStep singleton.
     */
    public static synchronized ModeCreationSuccessStep getInstance(IWizard wizard)
    {
    	if (instance == null)
    	{
    		instance = new ModeCreationSuccessStep(wizard);
    		instance.initUI();
    	}
    	else
    	{
    		// A reused instance keeps its radio selection and components; only the owning wizard
    		// is replaced.
    		instance.wizard = wizard;
    	}
    	
    	return instance;
    }
    
    /**
     * Class Constructor<br>
     * 
     * @param wizard The wizard containing this step.
     */
    private ModeCreationSuccessStep(IWizard wizard)
    {
    	super(wizard, null);
        // Registered once, because the private constructor runs only once for the singleton.
        ModeUpdateManager.addListener(this);
    }

    protected void initUI() {
        topics.clear();
        focusableComponents.clear();

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
        stepUI.add(new JLabel(StepUtils.getString("mode_creation_success")),
                "North");

        ButtonGroup modeDoneGroup = new ButtonGroup();
        finishButton = createRadioButton(StepUtils.getString("finish"), modeDoneGroup);
        // Finish is preselected and the buttons share one group, so exactly one option is always
        // chosen.
        finishButton.setSelected(true);
        newModeButton = createRadioButton(StepUtils.getString("create_another_mode"),
                modeDoneGroup);
        newMediaButton = createRadioButton(StepUtils.getString("create_another_media"),
                modeDoneGroup);
        JPanel doneOptionsPanel = new TransPanel(new StackedBorderLayout());
        doneOptionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        doneOptionsPanel.add(finishButton, "North");
        doneOptionsPanel.add(newModeButton, "North");
        doneOptionsPanel.add(newMediaButton, "North");
        stepUI.add(doneOptionsPanel);

        focusableComponents.add(finishButton);
        focusableComponents.add(newModeButton);
        focusableComponents.add(newMediaButton);

        topics.add(new FinishTopic());
        topics.add(new CreateAnotherModeTopic());
        topics.add(new CreateAnotherMediaTopic());

        // Runs after this step's panel, topics and focusable components have been filled in.
        super.initUI();
    }

    public String getHeadline() {
        return StepDefinition.MODE_CREATED_FINISHED_STEP.getDescription();
    }

    public String getName() {
        return StepDefinition.MODE_CREATED_FINISHED_STEP.getName();
    }

    public String getID() {
        return StepDefinition.MODE_CREATED_FINISHED_STEP.getID();
    }

    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
    }

    private JRadioButton createRadioButton(String label, ButtonGroup group) {
        JRadioButton radioButton = new JRadioButton(label);
        radioButton.setOpaque(false);
        group.add(radioButton);
        return radioButton;
    }

    /**
     * The step is complete once it has been visited.
     * 
     * @return COMPLETED if the step was visited, INCOMPLETE otherwise.
     */
    public StepState getState() {
        if (isVisited()) {
            return StepState.COMPLETED;
        }
        return StepState.INCOMPLETE;
    }

    /**
     * The Finish step is the last step of the mode creation wizard. This method is
     * called to do whatever cleanup or other tasks are necessary to complete the
     * wizard.
     * 
     * @return Which action the user selected. This will be one of HOME_ACTION,
     *         NEW_MODE_ACTION, or NEW_MEDIA_ACTION.
     * @see #HOME_ACTION
     * @see #NEW_MODE_ACTION
     * @see #NEW_MEDIA_ACTION
     */
    public int getFinishAction() {
        // The mode is marked complete, saved and reported before the choice is read, whatever the
        // user picked.
        if (mode != null) {
            mode.setComplete(true);
            mode.save();
            IMedia media = mode.getMedia();
            if (media != null) {
                media.setValid(media.isValid());
            }
            UsageReport um = new UsageReport(mode);
            um.submit();
        }

        int action;
        if (newModeButton.isSelected()) {
            action = NEW_MODE_ACTION;
        }
        else if (newMediaButton.isSelected()) {
            action = NEW_MEDIA_ACTION;
            // Creating another media clears the media but keeps the media group, so the next media
            // starts in the same group.
            MediaUpdateManager.setMedia(this, null);
        }
        else {
            action = HOME_ACTION;
        }
        // The mode is cleared for every choice. Choosing another mode therefore keeps both the
        // media and the group for the next mode.
        ModeUpdateManager.setMode(this, null);
        if (action == HOME_ACTION) {
            // Going home clears media and group as well, so the next wizard starts with nothing
            // selected.
            MediaUpdateManager.setMedia(this, null);
            MediaGroupUpdateManager.setMediaGroup(this, null);
        }
        return action;
    }
}
