package onyx.mediamanager.flexinkconfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.FlexInkSetupTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;

/**
 * This allows the user to select the name of the ink configuration, the process color space,
 * the number of spot colors, and the number of levels per channel.
 */
@SuppressWarnings("serial")
@LanguageResourceKey("mediamanager/flexinkconfig")
public class FlexInkConfigSetupStep extends BasicStep implements ActionListener
{
	private JTextField nameField;
	private GenericComboBox<ColorInfo> processCB; // List of process color spaces available on current printer
	private JSpinner spotSpinner;
	private GenericComboBox<Integer> levelsCB;
	private StepProgressPanel levelsPanel;
	private String origName;
	private int origColorSpace;
	private int origSpots;
	private int origLevels;
	private FlexInkConfigWizard flexWizard;

	/**
	 * Guarded by the class monitor, since getInstance is a static synchronized method; one step is
	 * shared by every wizard that asks for it.
	 */
	@GuardedBy("FlexInkConfigSetupStep")
	private static FlexInkConfigSetupStep instance = null;

	/**
	 * The UI is built once, on first call; later calls only rebind the wizard, so the fields keep
	 * state until setInkConfigs resets them. The wizard must be a FlexInkConfigWizard or the cast
	 * throws.
	 */
	public synchronized static FlexInkConfigSetupStep getInstance(IWizard wizard)
	{
		if(instance == null)
		{
			instance = new FlexInkConfigSetupStep(wizard);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}
		instance.flexWizard = (FlexInkConfigWizard)wizard;
		return instance;
	}

	private FlexInkConfigSetupStep(IWizard wizard)
	{
		super(wizard, null);
	}

	private void initUI()
	{
		topics.clear();
		topics.add(new FlexInkSetupTopic());
		focusableComponents.clear();

		stepUI = new TransPanel();
		stepUI.setLayout(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

		StepProgressPanel panel;
		
		nameField = new JTextField(20);
		processCB = new GenericComboBox<ColorInfo>();
		processCB.setOpaque(false);
		processCB.addActionListener(this);
		// Starts at 0 spots, range 0 to 12; setSpotSpinnerValues later lowers the maximum to 12
		// minus the process colors.
		spotSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 12, 1));
		levelsCB = new GenericComboBox<Integer>();

		// give the input fields a common width of at least 150
		Dimension dims = processCB.getPreferredSize();
		// Level and process combos share this size object, so both get the same width, at least
		// 150.
		dims.width = dims.width < 150 ? 150 : dims.width;
		processCB.setPreferredSize(dims);
		levelsCB.setPreferredSize(dims);
		dims = nameField.getPreferredSize();
		dims.width = 150;
		nameField.setPreferredSize(dims);
		dims = spotSpinner.getPreferredSize();
		dims.width = 150;
		spotSpinner.setPreferredSize(dims);

		panel = new StepProgressPanel(1, getString("ink_config_name_colon"));
		panel.addTop(nameField);
		stepUI.add(panel, BorderLayout.NORTH);

		panel = new StepProgressPanel(2, getString("process_color_space_colon"));
		panel.addTop(processCB);
		stepUI.add(panel, BorderLayout.NORTH);

		panel = new StepProgressPanel(3, getString("spot_colors_colon"));
		panel.addTop(spotSpinner);
		stepUI.add(panel, BorderLayout.NORTH);
		
		levelsPanel = new StepProgressPanel(4, getString("max_levels_colon"));
		levelsPanel.addTop(levelsCB);
		stepUI.add(levelsPanel, BorderLayout.NORTH);
		
		JPanel warningPanel = new JPanel();
		warningPanel.setLayout(new StackedBorderLayout(5, 5));
		JLabel temp = new JLabel();
		JTextArea text = new JTextArea(getString("setup_warning"));
		text.setFocusable(false);
		text.setAlignmentY(JLabel.TOP_ALIGNMENT);
		text.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		text.setFont(temp.getFont().deriveFont(temp.getFont().getSize()));
		text.setOpaque(false);
		text.setEnabled(true);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		warningPanel.add(new JLabel(ImageUtil.createImageIcon(getClass(), "images/red_warning_small.png")), BorderLayout.WEST);
		warningPanel.add(text, BorderLayout.CENTER);

		stepUI.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		stepUI.add(warningPanel, BorderLayout.NORTH);

		focusableComponents.add(nameField);
		focusableComponents.add(processCB);
		focusableComponents.add(spotSpinner);
		focusableComponents.add(levelsCB);
	}

	public boolean saveChanges()
	{
		// always saved
		return true;
	}

	/**
	 * Clears every field first, so an empty list leaves the step blank and the orig* values
	 * unchanged from the last call. Only the first config in the list is read.
	 */
	public void setInkConfigs(ArrayList<InkConfig> inkConfigs)
	{
		// if they are editing an existing config:
		// update all the levels to match that of the existing config,
		// allows them to edit the name and add spot colors to an existing process color space
		ColorInfo base = null;
		boolean found = false;
		InkConfig config;
		ArrayList<?> channels;

		levelsCB.removeAllItems();
		processCB.removeAllItems();
		spotSpinner.setValue(0);
		nameField.setText("");
		if(inkConfigs.size() > 0)
		{
			config = inkConfigs.get(0);
			if(flexWizard.isEditing())
			{
				origName = config.getName();
			}
			else
			{
				// copying an existing config so initialize the name field to be that of the existing
				// plus some sort of indicator if they don't change the name that this was a copy
				// and not two config sets with the same name
				origName = config.getName() + " " + getString("copy_parens");
			}
			nameField.setText(origName);
			int bits = config.getOutputBits();
			final int processBits = config.getProcessBits();
			
			MLInfo ml = config.getMLInfo(); 
			
			// initialize the max number of levels field
			if(bits >= 8)
			{
				levelsCB.addItem(1);
				levelsCB.setSelectedIndex(0);
				levelsPanel.setVisible(false);
			}
			else
			{
				levelsPanel.setVisible(true);
				levelsCB.addItem(1);
				levelsCB.addItem(2);
				levelsCB.addItem(3);
				levelsCB.addItem(4);
				if(flexWizard.isEditing())
				{
					// only try to select the number of ink levels if editing
					if((processBits == 1 && bits == 1) ||
						(processBits == 2 && bits == 2) ||
						(processBits == 4 && bits == 4))
					{
						levelsCB.setSelectedIndex(0);
					}
					else if((processBits == 2 && bits == 1)||
								(processBits == 4 && bits == 2) ||
								(processBits == 8 && bits == 4))
					{
						levelsCB.setSelectedIndex(1);
					}
					else if((processBits == 4 && bits == 1) ||
								(processBits == 8 && bits == 2))
					{
						// Three or four levels both come from a 4:1 or 8:2 bit ratio, so the
						// largest channel list in the ML info decides: 3 entries select three
						// levels, anything else selects four.
						int m = 0;
						for(onyx.printer.MLInfo.Channel ch: ml.getChannelsPresent())
						{
							channels = ml.getChannelData(ch);
							m = Math.max(m, channels.size());
						}
						levelsCB.setSelectedIndex(m == 3 ? 2 : 3);
					}
				}
				else
				{
					// default to this as initial selection
					levelsCB.setSelectedIndex(0);
				}
			}
			// Stored as indices so nextClickHandled can detect a change by index.
			origLevels = levelsCB.getSelectedIndex();
			
			// set up the number of colors
			IPrinter printer = MediaManagerApp.getActivePrinter();
			int hiFi = config.getHiFiMode();
			int photo = config.getPhotometric();
			int colors = config.getNumColors();
			int spots = config.getNumSpotColors();
			// The spots are removed so the count compares with a process-only color setup, e.g. 6
			// colors with 2 spots match a 4-color setup.
			colors -= spots;
			ArrayList<ColorInfo> ci = new ArrayList<>(printer.getAllColorSetups()); // copy of ArrayList
			for(ColorInfo i : ci)
			{
				processCB.addItem(i);
				// Remembered as the fallback when no setup matches; if several match, the last one
				// wins.
				if(i.getName().equals("CMYK"))
				{
					base = i;
				}
				// select the color setup matching the process colors of the existing config
				if(i.getHiFiMode() == hiFi
					&& i.getPhotometric() == photo
					&& i.getNumColors() == colors)
				{
					processCB.setSelectedItem(i);
					found = true;
				}
			}
			// default to CMYK
			if(!found)
			{
				if(base != null)
				{
					processCB.setSelectedItem(base);
				}
				else
				{
					// Throws if the printer reports no color setups, since index 0 would not
					// exist.
					processCB.setSelectedIndex(0);
				}
			}
			origColorSpace = processCB.getSelectedIndex();

			// Resets to 0 before the maximum is lowered, so the clamp in setSpotSpinnerValues
			// cannot leave a stale value.
			spotSpinner.setValue(0);
			// need to set the number of spots based on the process color space
			setSpotSpinnerValues();
			int cur = (Integer)((SpinnerNumberModel)spotSpinner.getModel()).getMaximum();
			// A spot count above the new maximum is dropped, and the spinner stays at 0.
			if(config.getNumSpotColors() <= cur)
			{
				spotSpinner.setValue(config.getNumSpotColors());
			}

			origSpots = (Integer)spotSpinner.getValue();
		}
	}

	// We don't want them adding more colors then are allowed and this prevents this from occurring
	private void setSpotSpinnerValues()
	{
		ColorInfo info = (ColorInfo)processCB.getSelectedItem();
		if(info == null)
		{
			return;
		}
		SpinnerNumberModel model = (SpinnerNumberModel)spotSpinner.getModel();
		int cur = (int)model.getValue();
		// Process and spot colors together never exceed 12 channels, e.g. CMYK leaves up to 8
		// spots.
		int max = 12 - info.getNumColors();
		// Lowering the maximum does not clamp the current value, hence the explicit check below.
		model.setMaximum(max);
		if(cur > max)
		{
			model.setValue(max);
		}
	}

	public String getInkConfigName()
	{
		return (nameField.getText());
	}

	public ColorInfo getColorInfo()
	{
		return ((ColorInfo)processCB.getSelectedItem());
	}

	public int getNumSpots()
	{
		return ((int)spotSpinner.getValue());
	}

	public int getNumInkLevels()
	{
		Integer val;
		val = (Integer)levelsCB.getSelectedItem();
		if(val != null)
		{
			return (val);
		}
		return (0);
	}

	@Override
	public String getHeadline()
	{
		return (getString("setup_step_headline"));
	}

	@Override
	public String getName()
	{
		return (getString("setup_step_name"));
	}

	@Override
	public StepState getState()
	{
		return (StepState.COMPLETED);
	}

	@Override
	public void prepareForDisplay()
	{
	}

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Returning true keeps the wizard on this step; the dialogs below leave the user here to
	 * correct the name.
	 */
	@Override
	public boolean nextClickHandled()
	{
		// Ensure they don't try to use same name as another
		String name = nameField.getText().trim();
		if(name.isEmpty() || name.length() == 0)
		{
			new MessageDialog(getString("name_empty_error"), getString("name_error"), MessageDialog.INFORMATION_MESSAGE).showDialog(getUI(), true);
			return (true);
		}
		else
		{
			// whenever the name changes, we need to ensure it isn't already used
			if(!flexWizard.isEditing() || origName.compareToIgnoreCase(name) != 0)
			{
				for(InkConfig i : MediaManagerApp.getActivePrinter().getAllInkConfigurations())
				{
					if(i.getName().compareToIgnoreCase(name) == 0)
					{
						new MessageDialog(getString("name_already_used"), getString("name_error"), MessageDialog.INFORMATION_MESSAGE).showDialog(this.getUI(), true);
						return (true);
					}
				}
			}
			// if the data has changed, the rest of the wizard is no longer valid
			if(origColorSpace != processCB.getSelectedIndex() || origSpots != (Integer)(spotSpinner.getValue()) || origLevels != levelsCB.getSelectedIndex())
			{
				flexWizard.updateOutputStep(false);
			}
			else
			{
				// if the name only changed, then the rest of the fields are still valid
				if(name.compareToIgnoreCase(origName) != 0)
				{
					flexWizard.updateOutputStep(true);
				}
			}
			// The baseline moves to the accepted values, so returning via Back and then Next again
			// does not reset later steps a second time.
			origName = name;
			origColorSpace = processCB.getSelectedIndex();
			origSpots = (Integer)spotSpinner.getValue();
			origLevels = levelsCB.getSelectedIndex();
			return (super.nextClickHandled());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Any change of process color space must re-cap the spot count.
		if(e.getSource().equals(processCB))
		{
			setSpotSpinnerValues();
		}
	}
}
