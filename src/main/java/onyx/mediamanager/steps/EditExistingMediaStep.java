/*
 * Lets the user pick a media group of the active printer, pick one of that group's editable medias
 * and type a new name, then renames or re-saves that media. One shared instance is built once by
 * getInstance. prepareForDisplay reloads the group list. setMedias refills the media list and the
 * name field whenever the group changes, and a media selection copies its name into the text
 * field. Both selections are published through MediaGroupUpdateManager and MediaUpdateManager.
 * Combo listeners are detached while the combos are refilled, so building the lists does not
 * re-enter actionPerformed.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.MediaNameNewTopic;
import onyx.mediamanager.helptopics.SelectMediaGroupTopic;
import onyx.mediamanager.helptopics.SelectMediaTopic;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

/**
 * Edit existing media step: select a media group and an editable media, and enter a new name for it.
 */
public class EditExistingMediaStep extends BasicStep implements ActionListener {

	private JComboBox<IMediaGroup> groupCombo;
	private JComboBox<IMedia> mediaCombo;
	/**
	 * Trimmed before use in saveChanges and getState, so a name of only spaces counts as empty.
	 */
	FileNameTextField nameField; // nameField.getText() is the new editable media name
	/**
	 * Set by setMedia and overwritten with the current selection by saveChanges; setMedias uses it
	 * to reselect the same media after the list is refilled.
	 */
	private IMedia media; // the original media
	
	/**
	 * Only read and written inside the static synchronized getInstance, which holds the class
	 * lock.
	 */
	@GuardedBy("EditExistingMediaStep.class")
	private static EditExistingMediaStep instance = null;

	/**
	 * Get an instance of EditExistingMediaStep.
	 * @param wiz
	 * @return an EditExistingMediaStep instance
	 */
	public static synchronized EditExistingMediaStep getInstance(final IWizard wiz) {
		// The first call builds the step and its controls; later calls reuse them and only rebind
		// the wizard, so selections and typed text persist between uses.
		if (instance == null) {
			instance = new EditExistingMediaStep(wiz);
			instance.initUI();
		}
		else {
			instance.wizard = wiz;
		}
		return instance;
	}
	
	private EditExistingMediaStep(final IWizard wiz) {
		super(wiz, null);
	}
	
	private void initUI() {
		topics.clear();
		focusableComponents.clear();
		
		stepUI = new TransPanel();
		stepUI.setLayout(new StackedBorderLayout(5,5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		// Only groups with at least one editable media are offered; with no active printer the
		// group combo starts empty and stays so until prepareForDisplay finds a printer.
		IPrinter printer = MediaManagerApp.getActivePrinter();
        if (printer != null) {
        	Collection<IMediaGroup> mediaGroups = printer.getMediaGroups();
        	Vector<IMediaGroup> groupVector = new Vector<IMediaGroup>();
        	if(null != mediaGroups){
        		Iterator<IMediaGroup> iterator = mediaGroups.iterator();
        		while (iterator.hasNext()) {
        			IMediaGroup mediaGroup = (IMediaGroup)iterator.next();
        			Collection<IMedia> editableMedias = mediaGroup.getEditableMedias(false);
            		if(null != editableMedias && editableMedias.size()>0){
            			groupVector.add(mediaGroup);
            		}
        		}
        	}
        	groupCombo = new JComboBox<IMediaGroup>(groupVector);
        } else {
        	groupCombo = new JComboBox<IMediaGroup>();
        }
		groupCombo.setOpaque(false);
		groupCombo.addActionListener(this);
		// Width gets a 300 pixel minimum while wider natural widths are kept, e.g. 240 becomes 300
		// but 350 stays 350.
		Dimension dimension = groupCombo.getPreferredSize();
		if(dimension.width < 300){
			dimension.width = 300;
		}
		groupCombo.setPreferredSize(dimension);
		StepProgressPanel groupPanel = new StepProgressPanel(1,StepUtils.getString("media_group_colon"));
		groupPanel.addTop(groupCombo);
		
		mediaCombo = new JComboBox<>();
		mediaCombo.setOpaque(false);
		mediaCombo.addActionListener(this);
		StepProgressPanel mediaPanel = new StepProgressPanel(2,StepUtils.getString("media_name"));
		mediaPanel.addTop(mediaCombo);
		
		nameField = new FileNameTextField(57);
		nameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Re-evaluates completion on every key release so the wizard sees the name become
				// blank or filled at once.
				setState(getState());
			}
		});
		nameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selects the whole existing name on focus so typing replaces it instead of
				// appending.
				if (nameField.getText() != null && nameField.getText().length() > 0) {
					nameField.select(0, nameField.getText().length());
				}
			}
		});
		dimension = nameField.getPreferredSize();
		// Width is forced to exactly 300 here, unlike the combos, which only get a 300 minimum.
		dimension.width = 300;
		nameField.setPreferredSize(dimension);
		StepProgressPanel namePanel = new StepProgressPanel(3,StepUtils.getString("new_media_name"));
		namePanel.addTop(nameField);
		
		stepUI.add(groupPanel, "North");
		stepUI.add(mediaPanel, "North");
		stepUI.add(namePanel, "North");
		
		focusableComponents.add(groupCombo);
		focusableComponents.add(mediaCombo);
		focusableComponents.add(nameField);
		
		topics.add(new SelectMediaGroupTopic());
		topics.add(new SelectMediaTopic());
		topics.add(new MediaNameNewTopic());
	}
	
	private void setMedias(){
		// Does nothing until initUI has created both combos.
		if(groupCombo == null || mediaCombo == null){
			return;
		}
		// Detached while refilling: removeAllItems and addItem change the selection and would
		// otherwise fire actionPerformed for each change.
		mediaCombo.removeActionListener(this);
		// Scratch combo with the same items, used only to measure a natural width, because
		// mediaCombo's own preferred size is pinned after the first call and would just return
		// that pinned value.
		JComboBox<IMedia> combo = new JComboBox<>();
		IMediaGroup mediaGroup = (IMediaGroup)groupCombo.getSelectedItem();
		if(mediaGroup != null){
			// The list is cleared only when a group is selected; if that group's editable list is
			// empty, the media list ends empty and nothing is published.
			mediaCombo.removeAllItems();
			Collection<IMedia> editableMedias = mediaGroup.getEditableMedias(false);
			if (editableMedias != null && editableMedias.size() > 0) {
				Iterator<IMedia> iterator = editableMedias.iterator();
				while (iterator.hasNext()) {
					IMedia theMedia = (IMedia) iterator.next();
					mediaCombo.addItem(theMedia);
					combo.addItem(theMedia);
				}
				// Reselects the stored original media if it belongs to this group; otherwise the
				// first entry is used.
				if(media != null){
					mediaCombo.setSelectedItem(media);
				}
				if(mediaCombo.getSelectedItem() == null){
					if(mediaCombo.getItemCount()>0){
						mediaCombo.setSelectedIndex(0);
					}
				}
				// Blanked first so the field stays empty if no media ends up selected.
				nameField.setText("");
				IMedia aMedia = (IMedia)mediaCombo.getSelectedItem();
				if(aMedia != null){
				    nameField.setText(aMedia.toString());				
				}
				MediaGroupUpdateManager.setMediaGroup(this, mediaGroup);
				MediaUpdateManager.setMedia(this, aMedia);
			}
		}else{
			// With no group selected, both published selections are cleared so listeners do not
			// keep a stale group or media.
			MediaGroupUpdateManager.setMediaGroup(this, null);
			MediaUpdateManager.setMedia(this, null);
		}
		Dimension dim = combo.getPreferredSize();
		if(dim.width < 300){
			dim.width = 300;
		}
		mediaCombo.setPreferredSize(dim);
		mediaCombo.addActionListener(this);
	}
	
	/**
	 * Get the IMedia that is selected or just saved. Note this is not necessarily
	 * the same instance that was passed in the setMedia method.
	 * @return IMedia
	 */
	public IMedia getMedia() {
		// Reads the combo rather than the media field, so it reflects the current choice even
		// before saveChanges runs.
		return (IMedia)mediaCombo.getSelectedItem();
	}
	
	/**
	 * Save the edit and return true if successful. False, otherwise.
	 * @return boolean
	 */
	@Override
	public boolean saveChanges() {
		// The selection replaces the stored original, so a later setMedias reselects the media
		// just saved.
		media = (IMedia)mediaCombo.getSelectedItem();
		String newName = nameField.getText() == null ? "" : nameField.getText().trim();
		// A blank or all-space name fails without showing any message.
		if (newName.length() == 0) {
			return false;
		}
		IMediaGroup mediaGroup = (IMediaGroup)groupCombo.getSelectedItem();
		// Duplicate check compares exactly, letter case included, against every other editable
		// media in the group: renaming to "Gloss" fails when another media is named "Gloss" but
		// not when it is named "gloss".
		if(null != mediaGroup){
			Iterator<IMedia> iterator = mediaGroup.getEditableMedias(false).iterator();
			while (iterator.hasNext()) {
				IMedia nextMedia = iterator.next();
				if (!nextMedia.equals(media) && newName.equals(nextMedia.getName())) {
					new MessageDialog(StepUtils.getString("bad_media_name"), null, MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
					return false;
				}
			}
		}
		// Renames only when the name differs ignoring case; an unchanged name or a case-only
		// change such as "Gloss" to "gloss" takes the save branch.
		if (!newName.equalsIgnoreCase(media.getName())) {
			media.rename(newName);
		} else {
			media.save();
		}
		MediaUpdateManager.setMedia(this, media);
		return true;
	}
	
	@Override
	public String getHeadline() {
		return StepDefinition.EDIT_MEDIA_STEP.getDescription();
	}
	
	@Override
	public String getName() {
		return StepDefinition.EDIT_MEDIA_STEP.getName();
	}
	
	@Override
	public String getID() {
		return StepDefinition.EDIT_MEDIA_STEP.getID();
	}
	
	@Override
	public StepState getState() {
		// COMPLETED needs the step to have been visited plus a group, a media and a non-blank
		// name; any missing piece gives INCOMPLETE.
		boolean okay = groupCombo.getSelectedItem() != null && mediaCombo.getSelectedItem() != null &&
						nameField.getText().trim().length() > 0;
		return	isVisited() && okay ? StepState.COMPLETED : StepState.INCOMPLETE;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// A group change rebuilds the media list; the return keeps the media branch from running
		// for the same event.
		if (e.getSource() == groupCombo) {
			setMedias();
			return;
		}
		if (e.getSource() == mediaCombo) {
			// A null selection, as after the list is cleared, blanks the name field and publishes
			// a null media.
			IMedia selMedia = (IMedia)mediaCombo.getSelectedItem();
			if(nameField != null && selMedia != null){
				nameField.setText(selMedia.toString());			
			}else if(nameField != null){
				nameField.setText("");			
			}
			MediaUpdateManager.setMedia(this, selMedia);
		}	
	}

	@Override
	public void prepareForDisplay() {
		// Without an active printer both lists are left as they were.
		IPrinter printer = MediaManagerApp.getActivePrinter();
        if(null == printer){
        	return;
        }
        // Detached so that rebuilding the list does not call setMedias once per item; setMedias
        // runs once at the end instead.
        groupCombo.removeActionListener(this);
        JComboBox<IMediaGroup> combo = new JComboBox<>();
        // The selection is remembered before the list is cleared so the same group can be
        // reselected afterwards.
        IMediaGroup selMediaGroup = (IMediaGroup)groupCombo.getSelectedItem();
    	Collection<IMediaGroup> mediaGroups = printer.getMediaGroups();
    	groupCombo.removeAllItems();
    	Iterator<IMediaGroup> iterator = mediaGroups.iterator();
		while (iterator.hasNext()) {
		    IMediaGroup mediaGroup = iterator.next();
		    Collection<IMedia> editableMedias = mediaGroup.getEditableMedias(false);
    		if(null != editableMedias && editableMedias.size()>0){
    			groupCombo.addItem(mediaGroup);
    			combo.addItem(mediaGroup);
        		if(selMediaGroup != null && mediaGroup.equals(selMediaGroup)){
        			groupCombo.getModel().setSelectedItem(mediaGroup);
        		}
    		}		    
		}
		// Falls back to the first group only when nothing was selected before.
		if(selMediaGroup == null){
			if(groupCombo.getItemCount()>0){
				groupCombo.setSelectedIndex(0);
			}
		}    	
		// Measured on a scratch combo for the same reason as in setMedias: groupCombo's own
		// preferred size is pinned.
		Dimension dim = combo.getPreferredSize();
		if(dim.width < 300){
			dim.width = 300;
		}
		groupCombo.setPreferredSize(dim);
        groupCombo.addActionListener(this);
        // Refills the media list for the group now selected; needed because the listener was
        // detached during the rebuild.
        setMedias();
	}
	
	/**
	 * Set the media that this edit step is associated with. The original media
	 * is not modified. Call saveChanges to modify the original.
	 * @param media IMedia the media
	 */
	public void setMedia(IMedia media) {
		// The media's own group is selected first so setMedias fills the list from that group and
		// can then reselect this media in it.
		this.media = media;
		IMediaGroup mediaGroup = null;
		if(media != null && (mediaGroup = media.getMediaGroup()) != null){
			groupCombo.setSelectedItem(mediaGroup);
		}
		setMedias();
	}
	
}
