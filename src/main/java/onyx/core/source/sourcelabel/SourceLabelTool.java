/*
 * Swing tool panel that shows and edits the text label settings of the selected sources as one
 * merged view. setSources, setSourcePages, sourceChanged and page-data messages all lead to
 * updateProxy, which merges the enabled labels and marks values that differ with an empty comment,
 * no location, a blank distance or DONT_CARE. User edits arrive in actionPerformed and
 * stateChanged, which ignore events while the updating flag is set. Otherwise they detach the tool
 * from the sources, write the new value into each label through setSourceLabel with a command
 * naming the change, reattach and refresh. Admin settings messages only switch the distance units
 * and precision.
 */
package onyx.core.source.sourcelabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.controls.dialogs.FontDialog;
import onyx.core.labels.ISourceLabel;
import onyx.core.labels.TextSourceLabel;
import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourceChangeListener;
import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.core.source.variabledata.TextAnnotationProperties;
import onyx.core.util.ITool;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

/**
 * Tool panel for configuring the text labels of the selected sources.
 */
@LanguageResourceKey("core/sourcetool/sourcelabel")
public class SourceLabelTool extends JPanel implements ActionListener, ChangeListener, ISourceAccepter, ISourcePageAccepter, SourceChangeListener, ITool, ISubscriber
{
	private static final long serialVersionUID = -19319819573253182L;
	private TristateCheckBox enableTextLabelsCB;
	private JPanel layoutPanel;
	private TitledBorder layoutBorder;
	private JButton fontConfigureButton;
	private JLabel locationLabel;
	private JComboBox<String> locationCombo;
	private JLabel distanceLabel;
	private InchEdit distanceEdit;
	private JPanel infoPanel;
	private TitledBorder infoBorder;
	private JLabel commentLabel;
	private JScrollPane commentScrollPane;
	private JButton editLabelButton;
	/**
	 * Package-visible because EditCommentDialog uses it as its owner component; it is read-only
	 * here and changes only through that dialog.
	 */
	JTextArea commentEdit;
	private TristateCheckBox dateTimeCB;
	private TristateCheckBox imageNameCB;
	private TristateCheckBox profilesCB;
	private TristateCheckBox widthHeightCB;
	private TristateCheckBox rowColCB;
	private TristateCheckBox copyCountCB;
	private TristateCheckBox printModeCB;
	
	/** Set to true while the UI is being updated with the data from the selected images. */
	private boolean updatingUI = false;
	
	/** Location combo box indices for the label text location. */
	private static final int SL_BOTTOM = 0;
	private static final int SL_TOP    = 1;
	private static final int SL_LEFT   = 2;
	private static final int SL_RIGHT  = 3;
	
	/**
	 * Border title colours for the enabled and disabled states, read from the look and feel when
	 * the panel is created.
	 */
	private Color fg  = UIManager.getDefaults().getColor("Label.foreground");
	private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
	
    //Set while the UI is refreshed from the sources, so listener events are ignored
    private AtomicBoolean updating = new AtomicBoolean(false);

	/** The source to act upon. */
	private Collection<ISource> sources = new ArrayList<ISource>();
	
	
	/**
	 * Default Constructor.
	 */
	public SourceLabelTool()
	{
		ToolPanelUI.setStackedBorderPanel(this);

		add(createEnablePanel(),BorderLayout.NORTH);
		add(createLayoutPanel(),BorderLayout.CENTER);
		add(createInfoPanel(),BorderLayout.SOUTH);

		// Must come after createLayoutPanel, because it configures distanceEdit, which that method
		// creates.
		setDisplayUnits();

        //Subscribe to receive messages
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
        // Page data changes trigger a full refresh, while admin settings changes only reset the
        // display units (see receiveMessage).
        Messenger.subscribe(this, SourcePageDataChangedMessage.MESSAGE_SOURCE_PAGE_DATA_CHANGED);
	}
	
	/**
	 * Creates the panel that holds the source labels enable checkbox.
	 * 
	 * @return The enable panel.
	 */
	private JPanel createEnablePanel()
	{
		enableTextLabelsCB = getCheckbox(getString("enable_text_labels"));
		return ToolPanelUI.getGluePanel(enableTextLabelsCB,null);
	}
	
	/**
	 * Creates the panel that holds the source label layout options.
	 * 
	 * @return The layout panel.
	 */
	private JPanel createLayoutPanel()
	{
		layoutBorder = ToolPanelUI.getTitledBorder(getString("label_layout"));
		layoutPanel = ToolPanelUI.getStackedBorderTitledPanel(layoutBorder);
		
		fontConfigureButton = ToolPanelUI.getButton(getString("font_configure"),null);
		fontConfigureButton.addActionListener(this);
		
		locationLabel = ToolPanelUI.getLabel(getString("location"));
		// Only bottom and top are added, so the user can pick only index 0 or 1; LEFT and RIGHT
		// can be shown but not chosen here.
		locationCombo = ToolPanelUI.getGenericComboBox();
		locationCombo.addItem(getString("bottom"));
		locationCombo.addItem(getString("top"));
		locationCombo.addActionListener(this);
		ToolPanelUI.sizeComboBox(locationCombo);
		
		distanceLabel = ToolPanelUI.getLabel(getString("label_distance"));
		distanceEdit = ToolPanelUI.getInchEdit(0.0,1.0,0.1);
		distanceEdit.addChangeListener(this);
		
		layoutPanel.add(ToolPanelUI.getGlueCenterPanel(fontConfigureButton),BorderLayout.NORTH);
		layoutPanel.add(ToolPanelUI.getGluePanel(locationLabel,locationCombo),BorderLayout.CENTER);
		layoutPanel.add(ToolPanelUI.getGluePanel(distanceLabel,distanceEdit),BorderLayout.SOUTH);
		
		return layoutPanel;
	}
	
	/**
	 * Creates the panel that holds the source label information options.
	 * 
	 * @return The info panel.
	 */
	private JPanel createInfoPanel()
	{
		infoBorder = ToolPanelUI.getTitledBorder(getString("label_info"));
		infoPanel = ToolPanelUI.getStackedBorderTitledPanel(infoBorder);
		
		commentLabel = ToolPanelUI.getLabel(getString("comment"));
		
		// Read-only display of the shared comment, edited through the edit comment button and
		// EditCommentDialog; the background of a fresh JPanel makes it blend with the panel.
		commentEdit = ToolPanelUI.getTextArea(3,0,100);
		commentEdit.setEditable(false);
		commentEdit.setBackground(new JPanel().getBackground());
		commentEdit.setOpaque(true);
		
		commentScrollPane = new JScrollPane(commentEdit,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		commentScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		commentScrollPane.getViewport().getView().setBackground(new JPanel().getBackground());
		
		editLabelButton = new JButton(getString("edit_comment"));
		editLabelButton.setFocusable(false);
		editLabelButton.addActionListener(this);
		JPanel tempPanel;
		(tempPanel = new JPanel()).setLayout(new BoxLayout(tempPanel,BoxLayout.X_AXIS));
		tempPanel.add(Box.createHorizontalGlue());
		tempPanel.add(editLabelButton);
		tempPanel.add(Box.createHorizontalGlue());
		
		dateTimeCB = getCheckbox(getString("date_time"));
		imageNameCB = getCheckbox(getString("image_name"));
		profilesCB = getCheckbox(getString("applied_profiles"));
		widthHeightCB = getCheckbox(getString("width_height"));
		rowColCB = getCheckbox(getString("row_col"));
		copyCountCB = getCheckbox(getString("copy_count"));
		printModeCB = getCheckbox(getString("printmode"));

		infoPanel.add(commentLabel,"NorthLeft");
		infoPanel.add(commentScrollPane,BorderLayout.NORTH);
		infoPanel.add(tempPanel,BorderLayout.NORTH);
		infoPanel.add(imageNameCB,"NorthLeft");
		infoPanel.add(dateTimeCB,"NorthLeft");
		infoPanel.add(widthHeightCB,"NorthLeft");
		infoPanel.add(rowColCB,"NorthLeft");
		infoPanel.add(copyCountCB,"NorthLeft");
		infoPanel.add(profilesCB,"NorthLeft");
		infoPanel.add(printModeCB,"NorthLeft");
	
		return infoPanel;
	}
	
	/**
	 * This creates our tristate check boxes.
	 * 
	 * @param str The text for the checkbox.
	 * @return The checkbox.
	 */
	private TristateCheckBox getCheckbox(String str)
	{
		TristateCheckBox	checkbox = new TristateCheckBox(str);
		checkbox.setOpaque(false);
		// Every checkbox reports to actionPerformed, which tells them apart by comparing the event
		// source.
		checkbox.addActionListener(this);
		return checkbox;
	}

	/*------------------------------------------------------------------------------------*/
	/* In line code                                                                       */
	/*------------------------------------------------------------------------------------*/
	/** Get a string from the resource bundle */
	final String getString(String key)
	{
		// Keys are resolved for this class through getClass(); EditCommentDialog also calls this
		// for its title.
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}


	/*------------------------------------------------------------------------------------*/
	/* ISourceAccepter, ISourcePageAccepter Methods                                       */
	/*------------------------------------------------------------------------------------*/
	/**
	 * Takes a collection of sources, makes the tool listen for changes to them and
	 * refreshes the UI.
	 * 
	 * @param sources Collection of ISource objects.
	 */
	@Override
	public void setSources(Collection<ISource> sources)
	{
	 	// Detach from the old sources first so that sources which are no longer selected stop
	 	// calling sourceChanged.
	 	if (this.sources != null && this.sources.size() > 0)
		{
			for (ISource source : this.sources)
				source.removeSourceChangeListener(this);
		}
	 	
	 	// The new collection is copied into a fresh ArrayList, and a null argument empties the
	 	// current list instead of storing null.
	 	if (sources != null)
	 		this.sources = new ArrayList<ISource>(sources);
	 	else if (this.sources != null)
	 		this.sources.clear();
	 	
		if (this.sources != null && this.sources.size() > 0)
		{
			for (ISource source : this.sources)
				source.addSourceChangeListener(this);
		}

	 	// The argument is ignored; updateProxy always rebuilds the view from the stored sources.
	 	updateProxy((ISource)null);
	}
	
	/**
	 * This method is called when the source page list changes.  It refreshes the UI.
	 * 
	 * @param pages Collection of ISourcePage objects.
	 */
	@Override
	public void setSourcePages(Collection<ISourcePage> pages)
	{
	 	// The pages are not stored; a page list change only refreshes the view from the current
	 	// sources.
	 	updateProxy((ISource)null);
	}

	/*------------------------------------------------------------------------------------*/
	/* ITool Methods                                                                      */
	/*------------------------------------------------------------------------------------*/
	/*
	 * Get the tool name.
	 * 
	 * @returns	The tool name.
	 */
	@Override
	public String getToolName()
	{
		return getString("source_tool_name");
	}
	
	/*
	 * Get the tool icon.
	 * 
	 * @returns	The tool icon.
	 */
	@Override
	public ImageIcon getToolIcon()
	{
		// The icon path is resolved relative to this class.
		return ImageUtil.createImageIcon(getClass(),"images/source_label_tool.png");
	}
	
	/*
	 * Get the tool menu.
	 * 
	 * @returns	The tools menu or null if the tool has no menu items.
	 */
	@Override
	public JMenu getToolMenu()
	{
		return null;
	}
	
	/*
	 * This returns the component view for this tool.
	 * 
	 * @returns	The tool component.
	 */
	@Override
	public JComponent getComponent()
	{
		return this;
	}
	
	/*------------------------------------------------------------------------------------*/
	/* Tool Methods                                                                       */
	/*------------------------------------------------------------------------------------*/
	/**
	 * This method updates the UI with the text label information of the sources.
	 * 
	 * @param obj Unused.
	 */	
	public void updateProxy(Object obj)
	{
        // Set for the whole refresh so that the setState, setSelectedIndex and value changes below
        // make actionPerformed and stateChanged return early instead of writing back to the
        // sources.
        updating.set(true);
     	//Get the number of images
     	int numImages = 0;
     	boolean toolEnable = false;
		Collection<TextSourceLabel> labels = new ArrayList<TextSourceLabel>();
     	
		// With no sources, the enable box is disabled and cleared, and toolEnable stays false, so
		// every editor below is disabled and reset.
		if (sources == null || sources.size() == 0)
		{
			enableTextLabelsCB.setEnabled(false);
			enableTextLabelsCB.setSelected(false);
		}
		else
		{
			//Cycle through the sources and collect the enabled labels
			if (sources.size() > 0)
			{
        		for (ISource source: sources)
        		{
        			TextSourceLabel label;
        			// A source counts only if it has a label with labels enabled; a source without
        			// a label counts as disabled.
        			if ((label = getTextSourceLabel(source)) != null && label.isEnableLabels())
        			{
        				labels.add(label);
        				toolEnable = true;
        				numImages++;
        			}
        		}
        		
        		enableTextLabelsCB.setEnabled(true);
        		// Example: with 3 sources and 2 enabled, numImages is 2, so the box shows
        		// DONT_CARE and toolEnable is set back to false, which disables the editors
        		// although some labels are on. Editing is possible only when all sources are
        		// enabled.
        		if (numImages == 0)
            		enableTextLabelsCB.setState(TristateCheckBox.NOT_SELECTED);
        		else if (numImages != sources.size())
        		{
            		enableTextLabelsCB.setState(TristateCheckBox.DONT_CARE);
            		toolEnable = false;
        		}
        		else
            		enableTextLabelsCB.setState(TristateCheckBox.SELECTED);
			}
		}

		updatingUI = true;
	
		// Every editor and both border titles follow toolEnable, which means the settings can be
		// edited only when the enable box shows SELECTED.
		layoutPanel.setEnabled(toolEnable);
		if (toolEnable)
		{
			layoutBorder.setTitleColor(fg);
			infoBorder.setTitleColor(fg);
		}
		else
		{
			layoutBorder.setTitleColor(fgd);
			infoBorder.setTitleColor(fgd);
		}
		fontConfigureButton.setEnabled(toolEnable);
		locationLabel.setEnabled(toolEnable);
		locationCombo.setEnabled(toolEnable);
		distanceLabel.setEnabled(toolEnable);
		distanceEdit.setEnabled(toolEnable);
		infoPanel.setEnabled(toolEnable);
		commentLabel.setEnabled(toolEnable);
		commentEdit.setEnabled(toolEnable);
		commentScrollPane.setEnabled(toolEnable);
		editLabelButton.setEnabled(toolEnable);
		dateTimeCB.setEnabled(toolEnable);
		imageNameCB.setEnabled(toolEnable);
		profilesCB.setEnabled(toolEnable);
		widthHeightCB.setEnabled(toolEnable);
		rowColCB.setEnabled(toolEnable);
		copyCountCB.setEnabled(toolEnable);
		printModeCB.setEnabled(toolEnable);

		String comment = "";
		ISourceLabel.Location location = null;
		// Both -1 and a null location mean that the values differ.
		int distance = -1;
		TristateCheckBox.State dateTime = TristateCheckBox.NOT_SELECTED;
		TristateCheckBox.State imageName = TristateCheckBox.NOT_SELECTED;
		TristateCheckBox.State profiles = TristateCheckBox.NOT_SELECTED;
		TristateCheckBox.State widthHeight = TristateCheckBox.NOT_SELECTED;
		TristateCheckBox.State rowCol = TristateCheckBox.NOT_SELECTED;
		TristateCheckBox.State copyCount = TristateCheckBox.NOT_SELECTED;
		TristateCheckBox.State printMode = TristateCheckBox.NOT_SELECTED;
		if (toolEnable)
		{
			//Cycle through the labels and give out the label information
			if (labels.size() > 0)
			{
				// The first label sets every value; each later label turns a differing value into
				// its marker. Example: comments "A" and "B" give "", and date/time on and off give
				// DONT_CARE.
				boolean first = true;
        		for (TextSourceLabel label: labels)
        		{
        			//Check if it is the first label
        			if (first)
        			{
        				first = false;
        				
            			comment = label.getComment();
            			location = label.getLabelLocation();
            			distance = label.getLabelDistance();
            			dateTime = label.displayDateTime()?TristateCheckBox.SELECTED:TristateCheckBox.NOT_SELECTED;
            			imageName = label.displayImageName()?TristateCheckBox.SELECTED:TristateCheckBox.NOT_SELECTED;
            			profiles = label.displayProfiles()?TristateCheckBox.SELECTED:TristateCheckBox.NOT_SELECTED;
            			widthHeight = label.displayWidthHeight()?TristateCheckBox.SELECTED:TristateCheckBox.NOT_SELECTED;
            			rowCol = label.displayRowCol()?TristateCheckBox.SELECTED:TristateCheckBox.NOT_SELECTED;
            			copyCount = label.displayCopyCount()?TristateCheckBox.SELECTED:TristateCheckBox.NOT_SELECTED;
            			printMode = label.displayPrintMode()?TristateCheckBox.SELECTED:TristateCheckBox.NOT_SELECTED;
        			}
        			else
        			{
        				//Check all the labels if they match
        				if (label.getComment().compareTo(comment) != 0)
        					comment = "";
        				if (label.getLabelLocation() != location)
        					location = null;
        				if (label.getLabelDistance() != distance)
        					distance = -1;
            			// A value that is already DONT_CARE stays that way: it never equals
            			// SELECTED, so a later true label sets DONT_CARE again and a later false
            			// label changes nothing.
            			if (label.displayDateTime() != (dateTime == TristateCheckBox.SELECTED))
            				dateTime = TristateCheckBox.DONT_CARE;
            			if (label.displayImageName() != (imageName == TristateCheckBox.SELECTED))
            				imageName = TristateCheckBox.DONT_CARE;
            			if (label.displayProfiles() != (profiles == TristateCheckBox.SELECTED))
            				profiles = TristateCheckBox.DONT_CARE;
            			if (label.displayWidthHeight() != (widthHeight == TristateCheckBox.SELECTED))
            				widthHeight = TristateCheckBox.DONT_CARE;
            			if (label.displayRowCol() != (rowCol == TristateCheckBox.SELECTED))
            				rowCol = TristateCheckBox.DONT_CARE;
            			if (label.displayCopyCount() != (copyCount == TristateCheckBox.SELECTED))
            				copyCount = TristateCheckBox.DONT_CARE;
            			if (label.displayPrintMode() != (printMode == TristateCheckBox.SELECTED))
            				printMode = TristateCheckBox.DONT_CARE;
        			}
        		}
        		
        		commentEdit.setText(comment);
        		if (location == null)
        			locationCombo.setSelectedIndex(-1);
        		else
        		{
        			// Only bottom and top are added to the combo, so LEFT and RIGHT leave the combo
        			// with no selection when indices 2 and 3 have no item.
        			switch (location)
        			{
        			case TOP:
            			locationCombo.setSelectedIndex(SL_TOP);
            			break;
        			case BOTTOM:
            			locationCombo.setSelectedIndex(SL_BOTTOM);
            			break;
        			case LEFT:
            			locationCombo.setSelectedIndex(SL_LEFT < locationCombo.getItemCount() ? SL_LEFT : -1);
            			break;
        			case RIGHT:
            			locationCombo.setSelectedIndex(SL_RIGHT < locationCombo.getItemCount() ? SL_RIGHT : -1);
            			break;
        			}
        		}
        		
        		// Differing distances show a blank field; otherwise the stored integer goes to
        		// setmmValue, the counterpart of the getmmValue cast in stateChanged.
        		if (distance == -1)
        			distanceEdit.setNullDisplay(true);
        		else
        		{
        			distanceEdit.setNullDisplay(false);
        			distanceEdit.setmmValue(distance);
        		}
        		dateTimeCB.setState(dateTime);
        		imageNameCB.setState(imageName);
        		profilesCB.setState(profiles);
        		widthHeightCB.setState(widthHeight);
        		rowColCB.setState(rowCol);
        		copyCountCB.setState(copyCount);
        		printModeCB.setState(printMode);
			}
		}
		else
		{
			//No enabled labels to show, clear the values
			locationCombo.setSelectedIndex(-1);
			// Disabled editors are reset to neutral values so that settings from a previous
			// selection do not remain on screen.
			distanceEdit.setValue(0.0);
			commentEdit.setText("");
			dateTimeCB.setSelected(false);
			imageNameCB.setSelected(false);
			profilesCB.setSelected(false);
			widthHeightCB.setSelected(false);
			rowColCB.setSelected(false);
			copyCountCB.setSelected(false);
			printModeCB.setSelected(false);
		}
		updatingUI = false;
		updating.set(false);
	}
	
	/**
	 * Used to get the text source label
	 * 
	 * @param source for which the label is desired
	 * @return The label for the source, otherwise null
	 */
	private TextSourceLabel getTextSourceLabel(ISource source)
	{
		// Casting null gives null, so callers test for null; a label of another type throws
		// ClassCastException.
		return (TextSourceLabel)source.getSourceLabel();
	}
	
	/**
	 * Used to update text source label
	 * 
	 * @param source  The source to update.
	 * @param label   The label to set on the source.
	 * @param command The kind of label change.
	 */
	private void updateTextLabel(ISource source,TextSourceLabel label,LabelCommandType command)
	{
        // The command tells the source which setting changed; the enable toggle passes null
        // instead.
        source.setSourceLabel(label,command);
	}
 	
	/*------------------------------------------------------------------------------------*/
	/* ActionListeners                                                                    */
	/*------------------------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Events raised while updateProxy sets the controls are ignored. Otherwise the tool
		// detaches from every source so that the writes below do not call sourceChanged and
		// refresh halfway; it then reattaches and refreshes once at the end.
		if (updating.get())
			return;
		
		//No longer listen
       	for (ISource source : sources)
    		source.removeSourceChangeListener(this);

		TextSourceLabel label;
		if (event.getSource() == fontConfigureButton)
		{		
			if (sources != null && sources.size() > 0)
			{
				// The first source's label properties are the reference. If any source differs,
				// the dialog starts from default properties rather than from a mix of fonts.
				TextAnnotationProperties properties = getTextSourceLabel(sources.iterator().next()).getProperties();
				boolean sameFont = true;
	    		for (ISource source : sources)
				{
	    			if (!getTextSourceLabel(source).getProperties().equals(properties))
	    			{
	    				sameFont = false;
	    				break;
	    			}
				}
				TextAnnotationProperties prop;
				if (sameFont)
					prop = new TextAnnotationProperties(properties);
				else
					prop = new TextAnnotationProperties();
				
				//Set up font dialog
				FontDialog dialog = new FontDialog(this,prop);
				// Restricts the dialog's paragraph fit choice to WrapX.
				dialog.setOnlyEnableItem(ParagraphAnnotation.Fit.WrapX);
				dialog.setVisible(true);
				if (dialog.okPressed())
				{
		    		for (ISource source : sources)
					{
		    			label = getTextSourceLabel(source);
						// A new TextAnnotationProperties is built from the dialog result for each
						// source, so the labels are not all given one instance.
						label.setProperties(new TextAnnotationProperties(dialog.getProperties()));
						updateTextLabel(source,label,LabelCommandType.FONT);
					}
				}
			}
		}
		else if (event.getSource() == locationCombo)
		{
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
    			if (label != null)
    			{
    				// Index -1 (no selection) matches no case, so the location stays as it is, but
    				// the label is still sent back with the LOCATION command.
    				switch(locationCombo.getSelectedIndex())
    				{
    				case SL_BOTTOM:
    	    			label.setLabelLocation(ISourceLabel.Location.BOTTOM);
    					break;
    				case SL_TOP:
    	    			label.setLabelLocation(ISourceLabel.Location.TOP);
    					break;
    				case SL_LEFT:
    	    			label.setLabelLocation(ISourceLabel.Location.LEFT);
    					break;
    				case SL_RIGHT:
    	    			label.setLabelLocation(ISourceLabel.Location.RIGHT);
    					break;
    				}
    				if (!updatingUI)
    					updateTextLabel(source,label,LabelCommandType.LOCATION);
    			}
			}
		}
		else if (event.getSource() == editLabelButton)
		{
			// Sources without a label are skipped. The result is the shared comment, or null when
			// comments differ or no label exists, and null opens the dialog empty.
			String comment = null;
			boolean sameComment = true;
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
    			if (label == null)
    				continue;
    			if (comment == null)
    				comment = label.getComment();
    			else if (comment.compareTo(label.getComment()) != 0)
				{
					sameComment = false;
					break;
				}
			}
			EditCommentDialog dialog = new EditCommentDialog(this,sameComment?comment:null);
			dialog.setVisible(true);
			// Only an accepted dialog writes anything; the same edited text goes to every source
			// that has a label.
			if (dialog.okPressed())
			{
	    		for (ISource source : sources)
				{
	    			label = getTextSourceLabel(source);
    				if (label != null)
    				{
    					label.setComment(dialog.getComment());
    					updateTextLabel(source,label,LabelCommandType.COMMENT);
    				}
				}
			}
		}
		else if (event.getSource() == dateTimeCB)
		{
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
				if (label != null)
				{
					// The value isSelected reports after the click is written to every label, so a
					// mixed setting becomes the same for all sources.
					label.setDisplayDateTime(dateTimeCB.isSelected());
					updateTextLabel(source,label,LabelCommandType.DATE_TIME);
				}
			}
		}
		else if (event.getSource() == imageNameCB)
		{
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
				if (label != null)
				{
					label.setDisplayImageName(imageNameCB.isSelected());
					// Each checkbox sends its own command type so the source can tell which
					// display field changed.
					updateTextLabel(source,label,LabelCommandType.IMAGE_NAME);
				}
			}
		}
		else if (event.getSource() == profilesCB)
		{
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
				if (label != null)
				{
					label.setDisplayProfiles(profilesCB.isSelected());
					// Same pattern as the other display checkboxes; sources without a label are
					// skipped.
					updateTextLabel(source,label,LabelCommandType.PROFILES);
				}
			}
		}
		else if (event.getSource() == widthHeightCB)
		{
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
				if (label != null)
				{
					label.setDisplayWidthHeight(widthHeightCB.isSelected());
					updateTextLabel(source,label,LabelCommandType.WIDTH_HEIGHT);
				}
			}
		}
		else if (event.getSource() == rowColCB)
		{
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
				if (label != null)
				{
					label.setDisplayRowCol(rowColCB.isSelected());
					// The row and column flag uses the ROW_COLUMN command, following the same
					// per-source pattern.
					updateTextLabel(source,label,LabelCommandType.ROW_COLUMN);
				}
			}
		}
		else if (event.getSource() == copyCountCB)
		{
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
				if (label != null)
				{
					label.setDisplayCopyCount(copyCountCB.isSelected());
					updateTextLabel(source,label,LabelCommandType.COPY_COUNT);
				}
			}
		}
		else if (event.getSource() == printModeCB)
		{
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
				if (label != null)
				{
					label.setDisplayPrintMode(printModeCB.isSelected());
					// Print mode is the last of the display flags handled this way.
					updateTextLabel(source,label,LabelCommandType.PRINT_MODE);
				}
			}
		}
		else if (event.getSource() == enableTextLabelsCB)
		{
			// Enabling gives each source without a label a new TextSourceLabel with labels
			// enabled. Disabling changes only sources that already have a label, because there is
			// nothing to turn off on the others.
			if (enableTextLabelsCB.isSelected())
			{
	    		for (ISource source : sources)
    			{
    				label = getTextSourceLabel(source);
    				if (label == null)
    				{
        				label = new TextSourceLabel();
       					label.setEnableLabels(true);
    					source.setSourceLabel(label,null);
    				}
    				else
    				{
    					label.setEnableLabels(true);
    					updateTextLabel(source,label,null);
    				}
    			}
			}
			else
			{
	    		for (ISource source : sources)
    			{
    				label = getTextSourceLabel(source);
    				if (label != null)
    				{
    					label.setEnableLabels(false);
						updateTextLabel(source,label,null);
    				}
    			}
			}
		}

		//Listen again
       	for (ISource source : sources)
    		source.addSourceChangeListener(this);
       	
		// The refresh shows the new values and recomputes the enable state; for example, after all
		// sources are enabled, toolEnable becomes true and the editors unlock.
		updateProxy((ISource)null);
	}
	
	/*------------------------------------------------------------------------------------*/
	/* ChangeListeners                                                                    */
	/*------------------------------------------------------------------------------------*/
	/**
	 * Applies a changed label distance to the labels of all sources.
	 * 
	 * @param event The change event.
	 */
	@Override
	public void stateChanged(ChangeEvent event)
	{
        // Uses the same guard and the same detach, write, reattach and refresh steps as
        // actionPerformed.
        if (updating.get())
            return;
        
		//No longer listen
       	for (ISource source : sources)
       		source.removeSourceChangeListener(this);

       	TextSourceLabel label;
		if (event.getSource() == distanceEdit)
		{
			//Wait until the value stops changing
			if (distanceEdit.isChanging())
				return;
			
    		for (ISource source : sources)
			{
    			label = getTextSourceLabel(source);
				if (label != null && label.getLabelDistance() != distanceEdit.getInchValue())
				{
    				// Storage is whole hundredths of a mm, so the fraction is cut off: 0.001 inch is
    				// 2.54 and is stored as 2.
    				label.setLabelDistance((int)distanceEdit.getmmValue());
					// Only labels whose value counts as changed are written, each with the
					// DISTANCE command.
					updateTextLabel(source,label,LabelCommandType.DISTANCE);
				}
			}
		}

		//Listen again
       	for (ISource source : sources)
       		source.addSourceChangeListener(this);
       	
	 	updateProxy((ISource)null);
	}
	
    /*------------------------------------------------------------------------------------*/
    /* ISubscriber Methods                                                                */
    /*------------------------------------------------------------------------------------*/
    /**
     * This method receives messages from the messenger service.
     * 
     * @param source  The source of the message.
     * @param message The message to be received.
     */
    public void receiveMessage(Object source, Message message)
    {
        // Admin settings affect only units and precision, so a full refresh is needed only for
        // page data changes.
        if (message instanceof AdminSettingsChangedMessage)
            setDisplayUnits();
        else if (message instanceof SourcePageDataChangedMessage)
            updateProxy((ISource)null);
    }
    
    /**
     * This method sets the metric, inch display values
     */
    private void setDisplayUnits()
    {
    	// A missing metric property parses as false, which selects inches.
    	if (Boolean.parseBoolean(OnyxApp.getProperty("metric")))
    		distanceEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
    	else
    		distanceEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);

		String str;
		int prec = 1;
		// A missing precision defaults to 1 and is stored so that later reads find it; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		if ((str = OnyxApp.getProperty("precision")) != null)
			prec = Integer.parseInt(str);
		else
			OnyxApp.setProperty("precision","1");
        distanceEdit.setPrecision(prec);
    }

	/**
	 * Any change to any watched source rebuilds the whole view from all sources; the source
	 * argument and both flags are ignored.
	 */
	@Override
	public void sourceChanged(ISource source,boolean waitState,boolean makeCurrent)
	{
		updateProxy((ISource)null);
	}
}
