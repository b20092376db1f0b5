/*
 * Builds the settings panel for a page's job. It has a job-name field, a choice of the name used
 * when printing to a RIP queue (job name, image name or a custom text), and a watermark switch
 * with its text. Every control reports to this class through its action and focus listeners, and
 * each change is written straight to the PageManager. updateProxy copies the manager's name and
 * print-name state back into the controls. The updating flag is set during construction and
 * refresh, and actionPerformed ignores events while it is set.
 */
package onyx.preflight.nest.tools.settings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import onyx.core.source.Watermark;
import onyx.core.util.ITool;
import onyx.framework.controls.textfields.NoSpecialCharTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.PageManager;
import onyx.preflight.job.PrintName.PrintNameType;

@LanguageResourceKey("preflight/settings")
public class SettingsTool extends JPanel implements ActionListener, FocusListener,ITool
{
	private static final long serialVersionUID = 716800250666981614L;

	private PageManager pageManager;
	private NoSpecialCharTextField renameField;
	
		
	private JRadioButton rqNest;
	private JRadioButton rqImage;
	private JRadioButton rqCustom;
	
	private NoSpecialCharTextField rqCustomName;
	
	
	private JCheckBox watermarkCheckBox;
	private JTextField watermarkTextField;
	
	
	/**
	 * Set while the code itself fills the controls, so actionPerformed does not write those values
	 * back as user edits; focusLost does not check it.
	 */
	private AtomicBoolean updating=new AtomicBoolean(false);
	
	public SettingsTool(PageManager pageManager)
	{
		this.pageManager = pageManager;
		initializeUI();
	}

	private void initializeUI()
	{
		updating.set(true);
		
		ToolPanelUI.setStackedBorderPanel(this);
		
		// The name panel is always built, even when it is not shown, because updateProxy and the
		// listeners use renameField and would fail on a null field.
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)==true )
		{
			this.add(createNamePanel(),BorderLayout.NORTH);
		}else
		{
			createNamePanel();
		}
		
		// The same applies here: the radio buttons and the custom field must exist for
		// updateRipQueName and actionPerformed.
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE)==true )
		{
			this.add(createRipQueNamePanel(), BorderLayout.NORTH);
		}else
		{
			createRipQueNamePanel();
		}
		
			
		add(createWatermarkPanel(), BorderLayout.NORTH);
		updating.set(false);
	}
	
	@Override
	public String getToolName()
	{
		return getString("settings_tool_name");
	}

	@Override
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/settings.png");
	}
	
	@Override
	public JMenu getToolMenu() { return null; }
	@Override
	public JComponent getComponent() { return this; }
	
	@Override
	public void updateProxy(Object object)
	{
		updating.set(true);
		renameField.setText(pageManager.getName());
		
		updateRipQueName();
		
		updating.set(false);
	}
	
	private void updateRipQueName()
	{
		// Try to select the previously declared name
		PrintNameType pnt = pageManager.getPrintNameType();
		// A null or unknown type changes no selection, but the custom text is always refreshed
		// from the manager.
		if (pnt == PrintNameType.NAME){
			rqNest.setSelected(true);
			rqCustomName.setEnabled(false);
		}else if (pnt == PrintNameType.IMAGE){
			rqImage.setSelected(true);
			rqCustomName.setEnabled(false);
		}else if (pnt == PrintNameType.CUSTOM){
			rqCustom.setSelected(true);
			rqCustomName.setEnabled(true);
		}
		
		rqCustomName.setText(pageManager.getPrintNameCustom());
	}

	protected static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(SettingsTool.class, key);
	}
	
	private JPanel createNamePanel()
	{
		JPanel namePanel;
		JLabel nameJobLabel= ToolPanelUI.getLabel(getString("name_job_colon"));
		renameField=new NoSpecialCharTextField(pageManager.getName());
		renameField.addActionListener(this);
		renameField.addFocusListener(this);
		
		namePanel=ToolPanelUI.getStackedBorderTitledPanel(getString("name_panel"));
		
		namePanel.add(ToolPanelUI.getGlueLeftPanel( nameJobLabel ,renameField),BorderLayout.NORTH);
		
		return namePanel;
	}
	
	private JPanel createRipQueNamePanel()
	{
	

		rqNest=ToolPanelUI.getRadioButton(getString("name_job"));
		rqNest.addActionListener(this);
		
		rqImage=ToolPanelUI.getRadioButton(getString("image_name_ripqueue"));
		rqImage.addActionListener(this);
		
		// The button has no text; the custom-name field placed beside it acts as its label.
		rqCustom=ToolPanelUI.getRadioButton("");
		rqCustom.addActionListener(this);
				
		rqCustomName=new NoSpecialCharTextField();
		rqCustomName.addActionListener(this);
		rqCustomName.addFocusListener(this);
		rqCustomName.setHorizontalAlignment(JTextField.LEFT);
		rqCustomName.selectAll();
		
		ButtonGroup rqGroup = new ButtonGroup();
		rqGroup.add (rqNest);
		rqGroup.add (rqImage);
		rqGroup.add (rqCustom);
		
		// Activating the custom name only if selected
		rqCustomName.setEnabled(false);
		// Setting saved custom name (this was saved even if the option is not selected):
		rqCustomName.setText(pageManager.getPrintNameCustom());
		
		
		
		// Try to select the previously declared name
		PrintNameType pnt = pageManager.getPrintNameType();
		
		// A null print-name type would throw NullPointerException here, since a switch on an enum
		// dereferences it.
		switch(pnt)
		{
			case NAME:
				if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)==true )
				{
					rqNest.setSelected(true);
				}else
				{
					// Without multiple nests the job-name button is never added to the panel, so a
					// stored NAME is shown as the image name instead.
					rqImage.setSelected(true);
				}
				
			break;
			
			case IMAGE:
				rqImage.setSelected(true);
			break;
			
			case CUSTOM:
				rqCustom.setSelected(true);
				rqCustomName.setEnabled(true);
			break;	
		}
		
		// Writes the resolved choice back, so the manager's type matches the visible selection;
		// for example, NAME without multiple nests is stored as IMAGE. No selection falls back to
		// NAME.
		if(rqImage.isSelected()){ 
			pageManager.setPrintName(PrintNameType.IMAGE);
		}else if(rqCustom.isSelected()){
			pageManager.setPrintName(PrintNameType.CUSTOM);
		}else{
			pageManager.setPrintName(PrintNameType.NAME);//default;
			
		}
		
		JPanel rqNamePanel=ToolPanelUI.getStackedBorderTitledPanel(getString("rip_queue")+" "+getString("print_name"));
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)==true )
		{
			rqNamePanel.add(rqNest,BorderLayout.NORTH);
		}
			rqNamePanel.add(rqImage,BorderLayout.NORTH);
			rqNamePanel.add(ToolPanelUI.getGlueLeftPanel(rqCustom, rqCustomName,0),BorderLayout.NORTH);
	
	return rqNamePanel;
	}
	
	
	
	private JPanel createWatermarkPanel()
	{
		JPanel watermarkPanel = ToolPanelUI.getStackedBorderTitledPanel( getString("watermark"));
	
		watermarkCheckBox = ToolPanelUI.getCheckBox(getString("watermark_use"));
		watermarkCheckBox.addActionListener(this);
	
		watermarkTextField = new JTextField();
		watermarkTextField.addActionListener(this);
		watermarkTextField.addFocusListener(this);
		
		//Check if custom watermark has been setup
		String watermarkText=pageManager.getWatermarkText();
		//If not fit default watermark text and fit as initial value for text label of watermark entry in the UI
		if(OnyxApp.getInstance().isWatermarkEnabled())
		{
			// With the application-wide watermark on, the localized demo text always replaces any
			// stored text.
			watermarkText=getString("demo");
		}
		else if(watermarkText== null)
		{
			// A null stored text is replaced by a localized default string.
			if(OnyxApp.getInstance().isWatermarkEnabled())
			{
				watermarkText=getString("demo");
			}
			else
			{
				watermarkText=getString("proof");
			}
		}
		watermarkTextField.setText(watermarkText);
		
		
		//Fill the checkbox form with the existing watermark settings
		if(pageManager.isWatermarkEnabled())
		{
			// A page setting only ticks the box here; nothing is written to the manager until the
			// user acts.
			watermarkCheckBox.setSelected(true);
		}
		
		// The application watermark locks both controls and pushes the watermark to the manager at
		// once, during construction.
		if(OnyxApp.getInstance().isWatermarkEnabled())
		{
			watermarkCheckBox.setSelected(true);
			watermarkCheckBox.setEnabled(false);
			watermarkTextField.setEnabled(false);
			enableWatermarks();
		}
		
		watermarkPanel.add(watermarkCheckBox,BorderLayout.NORTH);
		watermarkPanel.add(ToolPanelUI.getGlueLeftPanel(new JLabel(getString("text")), watermarkTextField),BorderLayout.NORTH);
		
		return watermarkPanel;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if(updating.get())return;
		if(event.getSource().equals(renameField))
		{
			// Names are trimmed before they reach the manager, so " A " is stored as "A".
			pageManager.rename(renameField.getText().trim());
		}
		else if(event.getSource ().equals (rqNest))
		{
			rqCustomName.setEnabled(false);
			pageManager.setPrintName(PrintNameType.NAME);
			// Besides the page setting, the choice is saved as the application property
			// default_print_name.
			OnyxApp.setProperty("default_print_name","nestname");
		}
		else if(event.getSource ().equals (rqImage))
		{
			rqCustomName.setEnabled(false);
			pageManager.setPrintName(PrintNameType.IMAGE);
			OnyxApp.setProperty("default_print_name","imagename");
		}
		else if(event.getSource ().equals (rqCustom))
		{
			rqCustomName.setEnabled(true);
			pageManager.setPrintName(PrintNameType.CUSTOM);
			OnyxApp.setProperty("default_print_name","customname");
			
		}
		else if(event.getSource().equals(rqCustomName))
		{
			// The custom text is committed on Enter here, and in focusLost when the field loses
			// focus.
			pageManager.setPrintName(rqCustomName.getText().trim());
		}	
		else if(event.getSource()==watermarkCheckBox)
		{
			// The checkbox and the text field both rebuild the whole Watermark from the current
			// state of both controls.
			enableWatermarks();
		}
		else if(event.getSource()==watermarkTextField)
		{
			enableWatermarks();
		}
	}
	
	@Override
	public void focusGained(FocusEvent event){ }

	@Override
	public void focusLost(FocusEvent event)
	{
		// Committing on focus loss saves edits that were left without pressing Enter.
		if(event.getSource()==watermarkTextField)
		{
			enableWatermarks();
		}
		else if(event.getSource()==renameField)
		{
			pageManager.rename(renameField.getText().trim());
		}
		else if(event.getSource()==rqCustomName)
		{ 
			pageManager.setPrintName (rqCustomName.getText ().trim ());
		}

	}
	
	private void enableWatermarks()
	{
		// A new Watermark is created on every call, with the untrimmed field text.
		pageManager.setWatermark(new Watermark(watermarkCheckBox.isSelected(),watermarkTextField.getText()));
	}
}
