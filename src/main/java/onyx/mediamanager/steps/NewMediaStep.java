package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.ExpandingComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.MediaGroupTopic;
import onyx.mediamanager.helptopics.MediaNameTopic;
import onyx.mediamanager.helptopics.NewMediaGroupTopic;
import onyx.mediamanager.printer.WorkflowMedia;
import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.mediamanager.updates.IMediaGroupUpdateListener;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.utils.RichDataList;
import onyx.mediamanager.utils.RichDataList.RichDataItem;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;

/**
 * This step creates a new media or edits it's name.
 */
public class NewMediaStep extends BasicStep implements ActionListener, IMediaGroupUpdateListener, IMediaUpdateListener, IPrinterUpdateListener
{
	/** media name field */
	protected FileNameTextField nameField;
	
	/** combo with groups */
	protected JComboBox<IMediaGroup> groupCombo;
	
	/** add a new media group */
	protected JButton newGroupBtn;
	
	/** current media */
	protected IMedia media;
	
	/** group combo's current selection ... avoids loop */
	private IMediaGroup selectedGroup;
	
	/** media type combo */
	protected ExpandingComboBox mediaTypeCombo;
	
	/** refresh the media type list */
	protected JButton refreshButton;
	
	/** panel around the media name text field */
	StepProgressPanel namePanel = null;
	
	/** panel around the media type combo */
	StepProgressPanel mediaTypePanel = null;

	/** media type list */
	RichDataList mediaList = null;

	/** saves auto default name till panel can be displayed */
	String strAutoDefaultName;
	
	/** see processMediaChange() */
	boolean shouldReloadForMediaChange = false;
	
	/** singleton instance */
	@GuardedBy("NewMediaStep.class")
	private static NewMediaStep instance;

	/**
	 * Gets the only instance of the step, creating it if necessary.
	 * @return the only instance
	 */
	public static synchronized NewMediaStep getInstance(IWizard wizard)
	{
		// Lazily created once under the class lock; later calls only swap the wizard, so the UI
		// and listener registrations survive across wizard runs.
		if (NewMediaStep.instance == null)
		{
			instance = new NewMediaStep(wizard);
			instance.initUI();
		}
		else
		{
			// update the wizard reference to the current wizard
			instance.wizard = wizard;
		}
		
		return instance;
	}
	
	/**
	 * Creates an instance with the given navigation controller.
	 * @param wizard the navigation controller
	 */
	private NewMediaStep(IWizard wizard)
	{
		// Listeners are registered only here, so the single instance is registered exactly once
		// with each update manager.
		super(wizard, null);
		
		// register for updates
		MediaGroupUpdateManager.addListener(this);
		MediaUpdateManager.addListener(this);
		PrinterUpdateManager.addListener(this);
	}
	
	/**
	 * Loads the ui components with data.
	 */
	private void initUI()
	{
		/** STEPS:
		 * 1. select media group
		 * 2. select media type (if a media type list is available)
		 * 3. name for new media
		 */
		topics.clear();
		focusableComponents.clear();
		media = null;
		
		// layout the step panel in a vertical stack
		stepUI = new TransPanel();
		stepUI.setLayout(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		// add the select media group widget
		StepProgressPanel panel = new StepProgressPanel(1, StepUtils.getString("select_media_group"));
		
		// load the combo with groups
		groupCombo = new JComboBox<IMediaGroup>();
		groupCombo.setOpaque(false);
		resetGroupsCombo(null);
		
		// add the group button
		newGroupBtn = new JButton(ImageUtil.createImageIcon(getClass(), "images/add.png"));
		newGroupBtn.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/addPressed.png"));
		newGroupBtn.setContentAreaFilled(false);
		newGroupBtn.setBorderPainted(false);
		newGroupBtn.setFocusPainted(false);
		newGroupBtn.setBorder(BorderFactory.createEmptyBorder());
		newGroupBtn.setOpaque(false);
		newGroupBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				NewMediaGroupDialog groupDialog = new NewMediaGroupDialog();
				groupDialog.showDialog(stepUI, true);
			}
		});
		
		// make sure end elements don't obscure buttons
		Dimension measure = groupCombo.getPreferredSize();
		// A width of at least 300 pixels keeps the button next to the combo from being pushed out
		// of view.
		if (measure.width < 300)
		{
			measure.width = 300;
		}
		
		groupCombo.setPreferredSize(measure);
		
		// add widgets to panel
		TransPanel shim = new TransPanel();
		shim.setLayout(new StackedBorderLayout(5, 5));
		shim.add(groupCombo, BorderLayout.WEST);
		shim.add(newGroupBtn, BorderLayout.WEST);
		panel.addTop(shim);
		
		// name field
		nameField = new FileNameTextField(57);
		nameField.addKeyListener(new KeyAdapter(){public void keyReleased(KeyEvent e)
		{ 
			// update the step's state, as a side effect this will turn on\off the Next button
			setState(getState());
			
			// NOTE: no need to set the media's name to this yet ... that is done at save time
		}});
		
		// make sure end elements don't obscure buttons
		measure = nameField.getPreferredSize();
		if (measure.width < 300)
		{
			measure.width = 300;
		}
		
		nameField.setPreferredSize(measure);
		nameField.requestFocusInWindow();

		// name text field with label
		namePanel = new StepProgressPanel(2, StepUtils.getString("media_name_create"));
		namePanel.addTop(nameField);
		
		// refresh button to reload media list for printer
		refreshButton = new JButton(ImageUtil.createImageIcon(getClass(), "images/refresh.png"));
		refreshButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/refreshPressed.png"));
		refreshButton.setContentAreaFilled(false);
		refreshButton.setBorderPainted(false);
		refreshButton.setFocusPainted(false);
		refreshButton.setBorder(BorderFactory.createEmptyBorder());
		refreshButton.setToolTipText(StepUtils.getString("refresh"));
		refreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// get the current printer
				IPrinter printer = MediaManagerApp.getActivePrinter();
				if (mediaList == null || printer == null)
					return;
				
				// get the current media
				String strMedia = "";
				if (media != null)
				{
					strMedia = media.getName();
				}

				// get a busy cursor from the root panel of this step
				Cursor originalCursor =stepUI.getCursor();
				// The busy cursor goes on the grandparent container, which may be null. The step
				// panel's own cursor is what gets restored.
				Component waitComponent = stepUI.getParent().getParent();
				if (waitComponent != null)
				{
					waitComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}

				// update the media type list
				mediaList = RichDataList.updateList(SPPrinter.getMediaTypeList(printer.getName(), strMedia), mediaList);
				resetMediaTypeCombo(printer);

				// switch back to run cursor
				if (waitComponent != null)
				{
					waitComponent.setCursor(originalCursor);
				}
			}
		});
		
		// media type with panel label
		mediaTypePanel = new StepProgressPanel(2, StepUtils.getString("select_media_type"));
		mediaTypeCombo = new ExpandingComboBox();
		// The type combo reuses the name field's size, which is at least 300 pixels wide.
		mediaTypeCombo.setPreferredSize(measure);
		mediaTypeCombo.setMaximumRowCount(28);
		mediaTypePanel.addTop(mediaTypeCombo);
		mediaTypePanel.addTop(refreshButton);
		
		// load the media type list
		IPrinter printer = MediaManagerApp.getActivePrinter();
		if (printer != null)
		{
			String strMedia = "";
			if (media != null)
			{
				strMedia = media.getName();
			}
			
			// create the media list
			if (mediaList == null)
			{
				mediaList = RichDataList.createFromXML(SPPrinter.getMediaTypeList(printer.getName(), strMedia));
			}
			else
			{
				mediaList = RichDataList.updateList(SPPrinter.getMediaTypeList(printer.getName(), strMedia), mediaList);
			}

			// check if media list is null
			if (mediaList != null)
			{
				// With a type list, the panels are numbered group 1, type 2 and name 3.
				namePanel.setStepNumber(3);
				
				// reset the media type combo
				resetMediaTypeCombo(null);
			}
			else
			{
				mediaTypePanel.setVisible(false);
			}
		}

		// push the panels onto the layout
		stepUI.add(panel, BorderLayout.NORTH);
		stepUI.add(mediaTypePanel, BorderLayout.NORTH);
		// The order of these calls sets the top-to-bottom order of the stacked panels.
		stepUI.add(namePanel, BorderLayout.NORTH);
		
		// add focusable components
		focusableComponents.add(this.groupCombo);
		focusableComponents.add(this.newGroupBtn);
		focusableComponents.add(this.nameField);
		
		// add help topics
		this.topics.add(new MediaGroupTopic());
		this.topics.add(new NewMediaGroupTopic());
		this.topics.add(new MediaNameTopic());
	}
	
	@Override
	public void prepareForDisplay()
	{
		super.setFocusedComponent(this.nameField);
		
		// Applies a name that autoFillName saved before the field could show it, selects it so
		// typing replaces it, then clears it so it is used only once.
		if (mediaList != null && strAutoDefaultName.isEmpty() == false)
		{
			// update the name field with the default name
			nameField.setText(strAutoDefaultName);
			nameField.setSelectionStart(0);
			nameField.setSelectionEnd(strAutoDefaultName.length());
			strAutoDefaultName = "";
		}
		else if (media != null && mediaList != null)
		{
			// get the current printer
			resetMediaTypeCombo(MediaManagerApp.getActivePrinter());
		}

		super.prepareForDisplay();
	}
		
	/**
	 * Resets the printers combobox.
	 * @param selectedGroup the group that should be selected
	 */
	protected void resetGroupsCombo(IMediaGroup selectedGroup)
	{
		// The listener is detached while the combo is rebuilt so that removing, inserting and
		// selecting items do not reach actionPerformed and broadcast group changes one by one. It
		// is reattached at the end.
		this.groupCombo.removeActionListener(this);
		
		this.groupCombo.removeAllItems();
		if (MediaManagerApp.getActivePrinter() != null)
		{
			for (IMediaGroup group : MediaManagerApp.getActivePrinter().getMediaGroups())
			{
				this.groupCombo.insertItemAt(group, this.groupCombo.getItemCount());
			}
		}
	
		if (selectedGroup != null)
		{
			this.groupCombo.getModel().setSelectedItem(selectedGroup);
		}
		else
		{
			this.groupCombo.setSelectedIndex(-1);
		}
		
		// When the requested group is not in the list or none was given, the first group is chosen
		// so a non-empty combo never stays unselected.
		if (this.groupCombo.getSelectedItem() == null && this.groupCombo.getItemCount() > 0)
		{
			this.groupCombo.setSelectedIndex(0);
		}
		
		// Announces the group that actually ended up selected, which may be null when the printer
		// has no groups.
		this.selectedGroup = (IMediaGroup) this.groupCombo.getSelectedItem();
		MediaGroupUpdateManager.setMediaGroup(this, this.selectedGroup);
		
		this.groupCombo.addActionListener(this);
	}

	/**
	 * Reset media type combo
	 * @param printer current active printer
	 * @return true if a media type list is available, else false
	 */
	protected boolean resetMediaTypeCombo(IPrinter printer)
	{
		// reset default auto fill name
		strAutoDefaultName = "";
		
		// check if printer is not null
		if (printer != null)
		{
			String mediaName = "";
			if (media != null)
			{
				mediaName = media.getNameWithMediaGroup();
			}
			
			if (this.mediaList == null)
			{
				this.mediaList = RichDataList.createFromXML(SPPrinter.getMediaTypeList(printer.getName(), mediaName));
			}
			else
			{
				this.mediaList = RichDataList.updateList(SPPrinter.getMediaTypeList(printer.getName(), mediaName), this.mediaList);
			}
			
			// check if list is null
			if (this.mediaList == null)
			{
				// No type list for this printer: the type panel is hidden and the name step
				// becomes step 2 instead of 3.
				this.mediaTypePanel.setVisible(false);
				namePanel.setStepNumber(2);
				stepUI.validate();
				
				return false;
			}
		}
		
		// check if mediaList is null
		if (this.mediaList == null)
		{
			this.mediaTypePanel.setVisible(false);
			namePanel.setStepNumber(2);
			stepUI.validate();
			
			return false;
		}
		
		// Shows the panel again when a printer that has a list follows one that had none.
		if (this.mediaTypePanel.isVisible() == false)
		{
			this.mediaTypePanel.setVisible(true);
			namePanel.setStepNumber(3);
			stepUI.validate();
		}
		
		this.mediaTypeCombo.removeAllItems();
		this.mediaTypeCombo.removeActionListener(this);
		
		// add list items
		int defaultIndex = this.mediaList.getDefaultIndex();
		for (RichDataItem item : this.mediaList.getDataItems())
		{
			this.mediaTypeCombo.addItem(item.displayName);
		}
		
		this.mediaTypeCombo.resizePopup();
		this.mediaTypeCombo.setEnabled(true);
		this.refreshButton.setEnabled(true);
		// The listener is still detached here, so selecting the default item does not run
		// autoFillName with error popups. The call below fills the name quietly instead.
		this.mediaTypeCombo.setSelectedIndex(defaultIndex);
		
		// A new media gets a name from the default type. An existing media keeps its type, so the
		// combo and the refresh button are locked.
		if (defaultIndex >= 0)
		{
			// check if media is null
			if (this.media == null)
			{
				// auto fill name
				this.autoFillName(this.mediaList.getName(defaultIndex), false);
			}
			else
			{
				// disable media combo
				this.mediaTypeCombo.setEnabled(false);
				this.refreshButton.setEnabled(false);
			}
		}
		
		this.mediaTypeCombo.addActionListener(this);
		return true;
	}
	
	@Override
	public Component getDefaultFocusedComponent()
	{
		return this.nameField;
	}
	
	@Override
	public String getHeadline()
	{
		return StepDefinition.NEW_MEDIA_STEP.getDescription();
	}
	
	@Override
	public String getName()
	{
		return StepDefinition.NEW_MEDIA_STEP.getName();
	}
	
	@Override
	public StepState getState()
	{
		// The step counts as done only when it has been visited, the trimmed name is non-empty and
		// a group is selected. This state drives the Next button.
		boolean isFinished = false;
		String name = this.nameField.getText();
		if (name != null && name.trim().length() > 0 && this.groupCombo.getSelectedItem() != null)
		{
			isFinished = true;
		}
		
		if (this.isVisited() == true && isFinished == true)
			return StepState.COMPLETED;
		
		return StepState.INCOMPLETE;
	}
	
	/**
	 * Determines if a media name is unique and valid for a group.
	 * @param group the group to which the media will be added
	 * @param name the name that is to be validated
	 * @param displayErrors will tell us if we should show pop-up errors
	 * @return true if it is unique
	 */
	private boolean nameIsValid(IMediaGroup group, String name, boolean displayErrors)
	{
		/**
		 * 0. the current media may keep its own name
		 * 1. for a rename\new filename, the only disallowed character is '.'
		 * at the end
		 */
		if (name != null)
			name = name.trim();
		
		// The empty-name and trailing-period messages are shown whatever displayErrors says. Only
		// the clash message honours that flag.
		if (name == null || name.length() == 0)
		{
			// alert the user that they have to name the media
			MessageDialog md = null;
			md = new MessageDialog(StepUtils.getString("no_name"), null, MessageDialog.ERROR_MESSAGE, true, false);
			md.showDialog(true);
			
			return false;
		}
		else if (name.endsWith("."))
		{
			// display an alert popup
			MessageDialog md = null;
			md = new MessageDialog(StepUtils.getString("no_end_period"), null, MessageDialog.ERROR_MESSAGE, true, false);
			md.showDialog(true);
			
			return false;
		}
		
		// A media cannot be placed without a group, so with no group the name is rejected without
		// a message.
		if (group == null)
			return false;
		
		// make sure the name is unique (media names are case insensitive)
		Collection<IMedia> medias = group.getEditableMedias(true);
		// Names are compared without regard to case. The media being edited is matched by
		// identity, so it may keep its own name.
		for (IMedia media : medias)
		{
			if (media.getName().equalsIgnoreCase(name))
			{
				// null means we are making a new media; otherwise only another media clashes
				if (this.media == null || this.media != media)
				{
					if (displayErrors == true)
					{
						// display an alert popup
						MessageDialog md = null;
						md = new MessageDialog(StepUtils.getString("bad_media_name"), null, MessageDialog.ERROR_MESSAGE, true, false);
						md.showDialog(true);
					}
	
					return false;
				}
			}
		}

		return true;
	}
	
	public boolean saveChanges()
	{
		// reset should reload for media change flag
		this.shouldReloadForMediaChange = false;
		
		// get the current media group
		IMediaGroup group = (IMediaGroup) groupCombo.getSelectedItem();
		// With no group selected, a group named "Default" is created, attached to the printer and
		// saved before the media is added to it.
		if (group == null)
		{
			// get the media group from the current printer (which should exist)
			IPrinter printer = MediaManagerApp.getActivePrinter();
			if (printer == null)
				return false;
			
			// create a default media group if necessary
			group = new WorkflowMediaGroup("Default", printer);
			printer.addMediaGroup(group);
			group.save();
			
			MediaGroupUpdateManager.setMediaGroup(this, group);
		}
		
		// get the current name
		String name = this.nameField.getText();
		if (name != null)
			name = name.trim();
		
		// check name is valid
		boolean displayErrors = true;
		if (nameIsValid(group, name, displayErrors) == false)
		{
			// exit now (error notification happens there)
			return false;
		}
		
		// create new or edit the current media
		if (this.media == null)
		{
			// This index selects the entry in mediaList whose custom fields and id configure the
			// new media. It is read before anything else changes the combo.
			int index = this.mediaTypeCombo.getSelectedIndex();
			
			WorkflowMedia workflowMedia = new WorkflowMedia(name, group);
			group.addMedia(workflowMedia);
			
			if (this.mediaList != null)
			{
				// check if custom 1 is set
				String strInkConfig = this.mediaList.getCustom1(index);
				// Colour info is looked up only when an ink configuration name is present. A name
				// that matches nothing sets null.
				if (strInkConfig != null)
				{
					InkConfig inkConfig = findInkConfig(strInkConfig);
					workflowMedia.setInkConfig(inkConfig);
					
					// check colour info
					String strColourInfo = this.mediaList.getCustom2(index);
					if (strColourInfo != null)
					{
						ColorInfo colourInfo = findColorInfo(strColourInfo);
						workflowMedia.setColorInfo(colourInfo);
					}
				}
			}

			this.media = workflowMedia;
			// The media is saved before autoMediaOptions is called, because that call refers to it
			// by its group-qualified name.
			this.media.save();
			
			if (this.mediaList != null)
			{
				// update to the media
				String id = this.mediaList.getId(index);
				
				if (id != null)
				{
					SPPrinter.autoMediaOptions(MediaManagerApp.getActivePrinter().getName(), workflowMedia.getNameWithMediaGroup(), id);
				}
			}
		}
		else // current media
		{
			if (name == null)
			{
				return false;
			}
			
			// update the name if anything changed
			if (name.equalsIgnoreCase(this.media.getName()) == false)
			{
				this.media.rename(name);
			}
		}
		 
		// send out media change notification 
		MediaUpdateManager.setMedia(this, this.media);

		return true;
	}

	/**
	 * Find ink configuration matching the given ink config name
	 * @param strInkConfig we need to find ink configuration matching this name
	 * @return InkConfig ink configuration
	 */
	private InkConfig findInkConfig(String strInkConfig)
	{
		// Both lookups below assume an active printer. saveChanges checks for one only on the path
		// that creates the default group.
		Collection<InkConfig> inkConfigurations = MediaManagerApp.getActivePrinter().getAllInkConfigurations();
		
		// loop through collection of ink configurations and find configuration with matching name
		if (inkConfigurations != null)
		{
			for (InkConfig inkConfig : inkConfigurations)
			{
				if (inkConfig.getName().equals(strInkConfig))
				{
					return inkConfig;
				}
			}
		}
		
		return null;
	}

	/**
	 * Find colour info matching colour setup name
	 * @param strColorInfo we need to find colour info matching this name
	 * @return ColorInfo object matching colour setup name
	 */
	private ColorInfo findColorInfo(String strColorInfo)
	{
		Collection<ColorInfo> colorInfoArray = MediaManagerApp.getActivePrinter().getAllColorSetups();
		
		if (colorInfoArray == null)
		{
			return null;
		}
		
		// loop through colour info and find matching colour info
		for (ColorInfo colorInfo : colorInfoArray)
		{
			if (colorInfo.getName().equals(strColorInfo))
			{
				return colorInfo;
			}
		}
		
		return null;
	}

	/**
	 * We receive a message to set the selected group in the combo box.
	 * @param group the group to be selected
	 */
	public void setMediaGroup(IMediaGroup group)
	{
		resetGroupsCombo(group);
	}
	
	public void processPrinterChange(Object source, IPrinter printer)
	{
		resetGroupsCombo(null);

		// reload the media type list for the new printer
		resetMediaTypeCombo(printer);
		// After a printer change the type list is already fresh, so the next change to no media
		// does not reload it again.
		shouldReloadForMediaChange = false;
	}

	public void processMediaGroupChange(Object source, IMediaGroup group)
	{
		// ignore own notifications and the group that is already selected
		if (source == this || group == this.selectedGroup)
			return;
		
		// if the selected item doesn't match the target group then the selection state is wrong
		if (this.groupCombo != null)
		{
			IMediaGroup uiGroup = (IMediaGroup) this.groupCombo.getSelectedItem();
			// When another component selects a different group, the media being edited no longer
			// belongs to the selection, so it is dropped.
			if (uiGroup != null && (uiGroup.equals(group) == false))
			{
				// the current media belongs to another group
				this.media = null;
			}
		}
		resetGroupsCombo(group);
	}
	
	public void processMediaChange(Object source, IMedia media)
	{
		// if sent from oneself do-not update UI
		if (source == this)
			return;
		
		this.media = media;
		if (media == null)
		{
			this.nameField.setText("");
			
			// check if media list is set and we need to update media type combo
			if (mediaList != null && shouldReloadForMediaChange == true)
			{
				resetMediaTypeCombo(MediaManagerApp.getActivePrinter());
			}
		}
		else
		{
			this.nameField.setText(media.getName());			
			this.groupCombo.setSelectedItem(media.getMediaGroup());
		}
		
		// reset should reload for media change flag
		shouldReloadForMediaChange = true;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// check the source of the action performed
		if (e.getSource() == this.groupCombo)
		{
			IMediaGroup group = (IMediaGroup) this.groupCombo.getSelectedItem();
			// Notifies only on a real change of selection, so repeated action events for the same
			// group do not flood listeners.
			if (group != this.selectedGroup)
			{
				// notify listeners
				this.selectedGroup = group;
				MediaGroupUpdateManager.setMediaGroup(this, group);
			}

			return;
		}
		else if (e.getSource() == this.mediaTypeCombo)
		{
			int index = this.mediaTypeCombo.getSelectedIndex();
			// A type picked by the user fills the name and may show a clash popup.
			autoFillName(this.mediaList.getName(index), true);
		}
	}

	/**
	 * Fill given name in media name text field
	 * @param name that will fill to media name text field
	 * @param displayErrors will tell us if we should show pop-up errors
	 */
	private void autoFillName(String name, boolean displayErrors)
	{
		// check if string is null
		if (name == null)
		{
			return;
		}
		
		// trim name
		name = name.trim();
		
		// set first default name
		String tempName = name;

		// get the current media group
		IMediaGroup group = (IMediaGroup) groupCombo.getSelectedItem();
		
		if (group != null)
		{
			// check for unique name
			int index = 2;
			// Tries the plain name first, then "name - 2", "name - 3" and so on until the group
			// has no clash. For example, if "Gloss" and "Gloss - 2" exist, the result is "Gloss -
			// 3".
			while(nameIsValid(group, tempName, displayErrors) == false)
			{
				// only the first attempt may display errors
				displayErrors = false;
				tempName = String.format("%s - %d", name, index++);
			}
		}
		
		// Before the field has been laid out, the name is kept in strAutoDefaultName and applied
		// later by prepareForDisplay.
		if (this.nameField.isValid() == false)
		{
			// save auto fill name for later
			strAutoDefaultName = tempName;
		}
		else
		{
			// set media name
			this.nameField.setText(tempName);
		}
		
		// request focus in field
		this.nameField.requestFocusInWindow();
	}
}
