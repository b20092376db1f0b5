/*
 * Shows the closing page of the add-mode flow: a success message and a choice between finishing
 * and creating another mode, with finishing preselected. getFinishAction does the real work. It
 * marks the current mode complete, saves it, reapplies its media's validity and submits a usage
 * report. It then turns the radio choice into an action code and clears the published mode, plus
 * the published media and group when going home. One shared instance comes from getInstance and
 * registers with ModeUpdateManager when it is built.
 */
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
import onyx.printer.IMode;

/**
 * The success step of the edit media add mode wizard.
 */
public class EditMediaAddModeSuccessStep extends StandardSuccessStep {
	
	// returned from getFinishAction
	public static final int HOME_ACTION = 0;
	/**
	 * Returned when the create-another-mode button is selected; any other button state gives
	 * HOME_ACTION.
	 */
	public static final int NEW_MODE_ACTION = 1;
	
	protected JRadioButton finishButton;
	protected JRadioButton addModeButton;
	
	/**
	 * Only read and written inside the static synchronized getInstance.
	 */
	@GuardedBy("EditMediaAddModeSuccessStep.class")
	private static EditMediaAddModeSuccessStep instance = null;

	public static synchronized EditMediaAddModeSuccessStep getInstance(final IWizard wiz) {
		if (instance == null) {
			instance = new EditMediaAddModeSuccessStep(wiz);
			instance.initUI();
		}
		else {
			instance.wizard = wiz;
		}
		return instance;
	}
	
	private EditMediaAddModeSuccessStep(final IWizard wiz) {
		super(wiz,null);
		// Registration happens once, because the constructor runs only for the first getInstance
		// call.
		ModeUpdateManager.addListener(this);
	}
	
	@Override
	protected void initUI() {
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel(new StackedBorderLayout(5,5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20,15,20,15));
		
		JLabel theSuccessLabel = new JLabel(StepUtils.getString("mode_creation_success"));
		stepUI.add(theSuccessLabel,"North");
		
		ButtonGroup group = new ButtonGroup();
		finishButton = createRadioButton(StepUtils.getString("finish"),group);
		finishButton.setSelected(true); // default button until user explicitly selects the other one
		addModeButton = createRadioButton(StepUtils.getString("create_another_mode"),group);
		
		JPanel buttonPanel = new TransPanel(new StackedBorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPanel.add(finishButton,"North");
		buttonPanel.add(addModeButton,"North");
		stepUI.add(buttonPanel);
		focusableComponents.add(finishButton);
		focusableComponents.add(addModeButton);

		topics.add(new FinishTopic());
		topics.add(new CreateAnotherModeTopic());
		
		// The base initUI runs last, after this class has reset the topic and focus lists and
		// added its own controls.
		super.initUI();
	}
	
	@Override
	public String getHeadline() {
		return StepDefinition.MEDIA_ADD_MODE_SUCCESS_STEP.getDescription();
	}
	
	@Override
	public String getName() {
		return StepDefinition.MEDIA_ADD_MODE_SUCCESS_STEP.getName();
	}
	
	@Override
	public String getID() {
		return StepDefinition.MEDIA_ADD_MODE_SUCCESS_STEP.getID();
	}
	
	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		// Entries are built from the mode held by this step, as set through setMode.
		return StatusPanelCreator.createStatusPanels(mode);
	}

	private JRadioButton createRadioButton(String label, ButtonGroup group) {
		JRadioButton button = new JRadioButton(label);
		button.setOpaque(false);
		group.add(button);
		return button;
	}
	
	@Override
	public StepState getState() {
		// Completed as soon as the page has been visited; no input is required.
		return isVisited() ? StepState.COMPLETED : StepState.INCOMPLETE;
	}
	
	/**
	 * Set the IMode for this success step.
	 * @param mode IMode
	 */
	public void setMode(IMode mode) {
		this.mode = mode;
	}
	
	/**
	 * Get the finish action specified by the user.
	 * @return int return either {@link #HOME_ACTION} or {@link #NEW_MODE_ACTION}.
	 */
	public int getFinishAction() {
		// The -1 is never returned, because both branches below overwrite it.
		int action = -1;
		if (mode != null) {
			
			// The complete flag is set before save, so it is already set when the mode is saved.
			mode.setComplete(true);
			
			IMedia media = mode.getMedia();
			
			// save the mode
			mode.save();
			
			// re-apply the validity of the mode's media
			if (media != null) {
				media.setValid(media.isValid());
			}
			
			// Every call made while a mode is set repeats the complete, save and report steps.
			new UsageReport(mode).submit();
		}
		
		if (addModeButton.isSelected()) {
			action = NEW_MODE_ACTION;
		} else {
			action = HOME_ACTION;
		}
		
		// The published mode is cleared for both actions; media and group stay published for
		// NEW_MODE_ACTION and are cleared only for HOME_ACTION.
		ModeUpdateManager.setMode(this, null);
		
		if (action == HOME_ACTION) {
			
			// clear the selected media
			MediaUpdateManager.setMedia(this, null);
			
			// clear the selected media group
			MediaGroupUpdateManager.setMediaGroup(this, null);
		}
		
		return action;
	}
}
