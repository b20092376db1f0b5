package onyx.mediamanager.clone;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.MediaGroupTopic;
import onyx.mediamanager.helptopics.MediaNameTopic;
import onyx.mediamanager.helptopics.NewMediaGroupTopic;
import onyx.mediamanager.steps.NewMediaGroupDialog;
import onyx.mediamanager.updates.IMediaGroupUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;

/**
 * This is the step during clone wizard where you add the new name and select a
 * destination media group.
 */
@LanguageResourceKey("mediamanager/clone")
public class CloneNewMediaStep extends BasicStep implements IMediaGroupUpdateListener {

	/** The text field in which the new media name is typed */
	protected JTextField nameField;
	/** The combo box for selecting the media group */
	protected JComboBox<IMediaGroup> groupCombo;
	/** The button for creating a new media group */
	protected JButton newGroupBtn;
	
	/** The media to update (if one is already created) */
	protected IMedia media;

	/**
	 * Constructor
	 * 
	 * @param wizard The IWizard for this step
	 */
	public CloneNewMediaStep(IWizard wizard) {
		// The step UI is built in the constructor; the parent is given null for its second
		// argument.
		super(wizard, null);

		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(30, 40, 40, 40));
		stepUI.add(new JLabel(getString("media_group_colon")), BorderLayout.NORTH);

		groupCombo = new JComboBox<IMediaGroup>();
		// The combo box must exist before resetGroupsCombo runs, because that method reads and
		// clears its current selection.
		resetGroupsCombo(null);

		newGroupBtn = new JButton(getString("new"));
		newGroupBtn.setOpaque(false);
		newGroupBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new group is not added here. It reaches the combo box through
				// processMediaGroupChange, after MediaGroupUpdateManager tells its listeners.
				new NewMediaGroupDialog().showDialog(stepUI, true);
			}
		});

		JPanel groupPane = new JPanel();
		groupPane.setLayout(new BoxLayout(groupPane, BoxLayout.X_AXIS));
		groupPane.add(groupCombo);
		groupPane.add(Box.createHorizontalStrut(10));
		groupPane.add(newGroupBtn);

		stepUI.add(groupPane, BorderLayout.NORTH);
		stepUI.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		stepUI.add(new JLabel(getString("media_name_colon")), BorderLayout.NORTH);

		nameField = new JTextField();
		// The wizard state is checked again after every key release, so the Next button follows
		// the name field as the user types.
		nameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setState(getState());
			}
		});

		stepUI.add(nameField, BorderLayout.NORTH);

		topics.add(new MediaGroupTopic());
		topics.add(new NewMediaGroupTopic());
		topics.add(new MediaNameTopic());
		
		// This registers for group updates and is never unregistered here, so the manager keeps a
		// reference to this step.
		MediaGroupUpdateManager.addListener(this);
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
		return getString("new_media_step_headline");
	}

	/**
	 * Returns the UI's step name which will appear in the list in the upper
	 * left corner of the wizard UI
	 * 
	 * @return the UI's step name
	 */
	@Override
	public String getName() {
		return getString("new_media_step_title");
	}

	/**
	 * Returns the step's state based on the status of the input forms
	 * 
	 * @return COMPLETED if the input forms appear to be complete and valid,
	 *         INCOMPLETE otherwise
	 */
	@Override
	public StepState getState() {
		String n = nameField.getText();
		// A name made only of whitespace counts as missing.
		boolean hasName = (n != null && n.trim().length() > 0);
		boolean hasGroup = (groupCombo.getSelectedItem() != null);

		return (hasName && hasGroup) ? StepState.COMPLETED : StepState.INCOMPLETE;
	}

	/**
	 * Checks for any error conditions. If they all succeed, returns 'true'.
	 * Otherwise, pops up an error dialog and returns 'false'.
	 * 
	 * @return success
	 */
	@Override
	public boolean saveChanges() {
		String name = getMediaName();
		// getMediaName trims the text, so a name that is only spaces is rejected here as an empty
		// string.
		if (name == null || name.length() == 0) {
			new MessageDialog(getString("media_name_missing"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
			return false;
		}

		IMediaGroup group = getMediaGroup();
		if (group == null) {
			new MessageDialog(getString("media_group_invalid"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
			return false;
		}

		for (IMedia media : group.getAllMedias()) {
			// A clash with the media this step already created does not count, because that media
			// is the one being renamed. Any other media in the group with the same name blocks
			// saving.
			if (media.getName().equals(name) && (this.media == null || this.media != media)) {
				new MessageDialog(getString("media_name_invalid"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the newly chosen media group
	 * 
	 * @return the chosen media group
	 */
	public IMediaGroup getMediaGroup() {
		return (IMediaGroup) groupCombo.getSelectedItem();
	}

	/**
	 * Returns the newly entered media name.
	 * 
	 * @return the new media name
	 */
	public String getMediaName() {
		String name = nameField.getText();
		if (name != null)
			name = name.trim();
		return name;
	}

	/**
	 * Repopulates the contents of the groups combo box and conditionally
	 * selects a new (in the case of an update) group.
	 * 
	 * @param updatedGroup a new group that, if passed in, will be set as
	 *            selected.
	 */
	protected void resetGroupsCombo(IMediaGroup updatedGroup) {
		// The old selection is saved before the combo box is cleared, so it can be put back
		// afterwards.
		Object selectedItem = groupCombo.getSelectedItem();
		groupCombo.removeAllItems();

		if (MediaManagerApp.getActivePrinter() != null) {
			for (IMediaGroup group : MediaManagerApp.getActivePrinter().getMediaGroups()) {
				// Each group is appended at the end, which keeps the printer's group order. With
				// no active printer the list stays empty.
				groupCombo.insertItemAt(group, groupCombo.getItemCount());
			}
		}

		if (updatedGroup != null) {
			// The selection is set through the model. If the item is not in the list, the selected
			// item may still be a group that is not listed.
			groupCombo.getModel().setSelectedItem(updatedGroup);
		} else if (selectedItem != null) {
			groupCombo.getModel().setSelectedItem(selectedItem);
		}

		// If nothing is selected, the first group is picked; with an empty list the selection
		// stays null and the step is INCOMPLETE.
		if (groupCombo.getSelectedItem() == null && groupCombo.getItemCount() > 0) {
			groupCombo.setSelectedIndex(0);
		}
	}

	/**
	 * Selects the given media group in the groups combo box
	 * 
	 * @param group The IMediaGroup to select
	 */
	public void setMediaGroup(IMediaGroup group) {
		resetGroupsCombo(group);
	}

	/**
	 * Reset the groups combo box
	 * 
	 * @param source The object that generated this update
	 * @param group The group that changed
	 */
	@Override
	public void processMediaGroupChange(Object source, IMediaGroup group) {
		resetGroupsCombo(group);
	}
}
