package onyx.mediamanager.clone;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.helptopics.CloneSuccessAnotherTopic;
import onyx.mediamanager.helptopics.CloneSuccessFinishTopic;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

/**
 * This is the step in the clone wizard where the selections for cloning are
 * used to clone the media and present the cloned media to the user.
 */
@LanguageResourceKey("mediamanager/clone")
public class CloneSuccessStep extends BasicStep {

	/** Used in the return value from getFinishAction. Sets home action. */
	public static final int HOME_ACTION = 0;
	/** Used in the return value from getFinishAction. Starts a new clone. */
	public static final int NEW_CLONE_ACTION = 1;

	/** The radio button used for returning to the main window */
	protected JRadioButton finishButton;
	/** The radio button used for cloning again */
	protected JRadioButton newCloneButton;

	/** Mode being cloned */
	private IMode mode = null;
	/** Should we clone all of the modes in the old media? */
	private boolean doAllModes = false;
	/** The new media group of the new media */
	private IMediaGroup group = null;
	/** The new name of the new media */
	private String name = null;

	/** The media that was generated */
	private IMedia generatedMedia = null;

	/**
	 * Constructor
	 * 
	 * @param wizard The IWizard for this step
	 */
	public CloneSuccessStep(IWizard wizard) {
		super(wizard, null);

		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(30, 40, 40, 40));
		stepUI.add(new JLabel(getString("success_message")), BorderLayout.NORTH);

		ButtonGroup group = new ButtonGroup();
		finishButton = createRadioButton(getString("success_finish"), group);
		finishButton.setSelected(true);
		newCloneButton = createRadioButton(getString("success_another"), group);

		JPanel panel = new TransPanel(new StackedBorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(finishButton, BorderLayout.NORTH);
		panel.add(newCloneButton, BorderLayout.NORTH);

		stepUI.add(panel);

		topics.add(new CloneSuccessFinishTopic());
		topics.add(new CloneSuccessAnotherTopic());
	}

	private JRadioButton createRadioButton(String text, ButtonGroup group) {
		JRadioButton retVal = new JRadioButton(text);
		retVal.setFocusPainted(false);
		group.add(retVal);
		return retVal;
	}

	private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
     }

	/**
	 * Returns the UI's headline which will appear near the upper right corner
	 * of the wizard UI
	 * 
	 * @return the UI's headline
	 */
	@Override
	public String getHeadline() {
		return getString("success_step_headline");
	}

	/**
	 * Returns the UI's step name which will appear in the list in the upper
	 * left corner of the wizard UI
	 * 
	 * @return the UI's step name
	 */
	@Override
	public String getName() {
		return getString("success_step_title");
	}

	/**
	 * Returns the step's state based on the status of the input forms
	 * 
	 * @return COMPLETED if the input forms appear to be complete and valid,
	 *         INCOMPLETE otherwise
	 */
	@Override
	public StepState getState() {
		// The step counts as COMPLETED only after generateMedia has made a media.
		return (generatedMedia != null) ? StepState.COMPLETED : StepState.INCOMPLETE;
	}

	/**
	 * Returns the finish action for this step
	 * 
	 * @return one of HOME_ACTION or NEW_CLONE_ACTION
	 */
	public int getFinishAction() {
		return (newCloneButton.isSelected()) ? NEW_CLONE_ACTION : HOME_ACTION;
	}

	/**
	 * Generates the new media to this point. This will do its best to compare
	 * the current settings with the last generated settings in order to
	 * minimize work and memory load.
	 * 
	 * @param mode The mode to clone
	 * @param doAllModes If true, clone all of the modes in the old media
	 * @param group The new media group
	 * @param name The new media name
	 */
	public void generateMedia(IMode mode, boolean doAllModes, IMediaGroup group, String name) {
		// If the generatedMedia is current, we don't have to work hard
		boolean needToGenerate = false;

		// Modes are compared by name and groups by process name, not by reference. Only the new
		// values are kept, and any change forces a rebuild.
		if (this.mode == null || !mode.getName().equals(this.mode.getName())) {
			this.mode = mode;
			needToGenerate = true;
		}

		if (doAllModes != this.doAllModes) {
			this.doAllModes = doAllModes;
			needToGenerate = true;
		}

		if (this.group == null || !group.getProcessName().equals(this.group.getProcessName())) {
			this.group = group;
			needToGenerate = true;
		}
		
		// If name is null while a name is already cached, name.equals throws; the same happens
		// with a null mode or group when one is cached.
		if (this.name == null || !name.equals(this.name)) {
			this.name = name;
			needToGenerate = true;
		}

		// Don't have to do anything
		if (!needToGenerate)
			return;

		// Setting the state here marks the step INCOMPLETE while the old media is removed and the
		// new one is built, because generatedMedia is cleared next.
		setState(getState());
		
		// Otherwise, start with the annoying part
		if (generatedMedia != null)
			generatedMedia.remove();
		generatedMedia = null;
		
		IMedia oldMedia = this.mode.getMedia();
		IMedia media = null;

		// same group: copy under the new name, otherwise copy into the new group and rename
		if (this.group == oldMedia.getMediaGroup()) {
			media = oldMedia.copy(this.name);
		} else {
			media = oldMedia.copy(this.group);
			if (media != null)
				media.rename(this.name);
		}

		// If the copy fails, generatedMedia stays null and the step stays INCOMPLETE. The cached
		// inputs already match, so a call with the same arguments will not try again.
		if (media == null)
			return;

		// Check for and delete any existing modes
		for (IMode existingMode : media.getAllModes()) {
			existingMode.remove();
		}

		// Now, if we aren't copying all modes, just copy the selected mode
		if (this.doAllModes) {
			for (IMode currentMode : oldMedia.getAllModes()) {
				currentMode.copy(media);
			}
		} else {
			this.mode.copy(media);
		}
		
		// The media is marked valid only after its modes are in place.
		media.setValid(true);
		
		generatedMedia = media;

		// Listeners are told about the new media only after it is complete.
		MediaUpdateManager.setMedia(this, media);

		setState(getState());
	}

}
