/*
 * Shows the closing page of the edit-mode flow: a success message and a choice to finish or to add
 * or edit another mode, with finishing preselected. getFinishAction marks the current mode
 * complete, saves it, reapplies its media's validity and submits a usage report. It then maps the
 * radio choice to HOME_ACTION or ADD_EDIT_ACTION. The published mode is always cleared, and going
 * home also clears the published media and group. A single instance comes from getInstance and
 * registers with ModeUpdateManager when built.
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
import onyx.mediamanager.helptopics.AddEditAnotherModeTopic;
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
 * The success step of the edit media edit mode wizard.
 */
public class EditMediaEditModeSuccessStep extends StandardSuccessStep {
	
	// returned from getFinishAction
	public static final int HOME_ACTION = 0;
	/**
	 * Returned when the add-or-edit-another-mode button is selected; otherwise HOME_ACTION is
	 * returned.
	 */
	public static final int ADD_EDIT_ACTION = 1;
	
	protected JRadioButton finishButton;
	protected JRadioButton addEditModeButton;
	
	/**
	 * Only read and written inside the static synchronized getInstance.
	 */
	@GuardedBy("EditMediaEditModeSuccessStep.class")
	private static EditMediaEditModeSuccessStep instance = null;

	public static synchronized EditMediaEditModeSuccessStep getInstance(final IWizard wiz) {
		if (instance == null) {
			instance = new EditMediaEditModeSuccessStep(wiz);
			instance.initUI();
		}
		else {
			instance.wizard = wiz;
		}
		return instance;
	}
	
	private EditMediaEditModeSuccessStep(final IWizard wiz) {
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
		
		JLabel theSuccessLabel = new JLabel(StepUtils.getString("mode_edited_success"));
		stepUI.add(theSuccessLabel,"North");
		
		ButtonGroup group = new ButtonGroup();
		finishButton = createRadioButton(StepUtils.getString("finish"),group);
		finishButton.setSelected(true); // default button until user explicitly selects the other one
		addEditModeButton = createRadioButton(StepUtils.getString("add_edit_another_mode"),group);
		
		JPanel buttonPanel = new TransPanel(new StackedBorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPanel.add(finishButton,"North");
		buttonPanel.add(addEditModeButton,"North");
		stepUI.add(buttonPanel);
		focusableComponents.add(finishButton);
		focusableComponents.add(addEditModeButton);

		topics.add(new FinishTopic());
		topics.add(new AddEditAnotherModeTopic());
		
		// The base initUI runs last, after this class has reset the topic and focus lists and
		// added its own controls.
		super.initUI();
	}
	
	@Override
	public String getHeadline() {
		return StepDefinition.MEDIA_EDIT_MODE_SUCCESS_STEP.getDescription();
	}
	
	@Override
	public String getName() {
		return StepDefinition.MEDIA_EDIT_MODE_SUCCESS_STEP.getName();
	}
	
	@Override
	public String getID() {
		return StepDefinition.MEDIA_EDIT_MODE_SUCCESS_STEP.getID();
	}
	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		// Entries are built from the mode currently held by this step.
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
	 * Get the finish action specified by the user.
	 * @return int return either {@link #HOME_ACTION} or {@link #ADD_EDIT_ACTION}.
	 */
	public int getFinishAction() {
		// The -1 is never returned, because both branches below overwrite it.
		int action = -1;
		if (mode != null) {
			// The complete flag is set before save, so it is already set when the mode is saved.
			mode.setComplete(true);
			
			// save the mode
			mode.save();
			
			// re-apply the validity of the mode's media
			IMedia media = mode.getMedia();
			if (media != null) {
				media.setValid(media.isValid());
			}
			
			// Every call made while a mode is set repeats the save and the report.
			new UsageReport(mode).submit();
		}
		
		if (addEditModeButton.isSelected()) {
			action = ADD_EDIT_ACTION;
		} else {
			action = HOME_ACTION;
		}
		
		// The published mode is cleared for both actions; media and group stay published for
		// ADD_EDIT_ACTION and are cleared only for HOME_ACTION.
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
