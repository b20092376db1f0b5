package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ColorManagementPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;
import onyx.mediamanager.clone.InputFile;

/**
 * This panel selects the test image and its size, rotation and colour settings, and writes them
 * into step.testFile.
 */
class ImageSelectionPanel extends JPanel implements ActionListener, ChangeListener
{
	private static final long serialVersionUID = 3763658671022228136L;

	// Dropdown box controls
	private JComboBox<FileChoice> fileCombo;
	private JButton otherButton;
	private String lastPath = null;

	// Accessed by the parent class:
    ColorManagementPanel colorManagementPanel;

	// Controls for resizing and rotating
	private JSlider sizeSlider;
	private PercentEdit sizeSpinner;
	private JCheckBox rotateCheckBox;

	// Labels
	private JLabel colorManLabel;

    final CloneExistingStep step;

    /**
     * Creates the panel.
     *
     * @param parent The step using this object.
     */
	public ImageSelectionPanel(CloneExistingStep parent)
	{
        super();
        this.step = parent;

		// Pull from the preferances all the images that were recently opened.
		fileCombo = new JComboBox<FileChoice>();
		// Recent files are stored as one property, separated by semicolons; entries whose files no
		// longer exist are left out of the list.
		String s = OnyxApp.getProperty("inputfile_filechoices", "");
		StringTokenizer st = new StringTokenizer(s, ";");
		while(st.hasMoreTokens()) {
			File file = new File(st.nextToken());
			if (file.exists()) {
				fileCombo.addItem(new FileChoice(this, file));
			}
		}

		// Load in the list of files in the default directory, if it exists
		File file = new File("../samples");
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (FileType.isSupported(files[i].getAbsolutePath())) {
						fileCombo.addItem(new FileChoice(this, files[i]));
					}
				}
			}
		}
		fileCombo.addActionListener(this);

        // check to see there were any items on the list we were created with
        // if so then use the first item.
        step.testFile = new InputFile();
        // With no files to choose from, testFile has no file, so the preview is not built until
        // the user picks one.
        if (fileCombo.getItemAt(0) == null) {
		    step.testFile.setFile(null);
        }
        else
        {
		    step.testFile.setFile( fileCombo.getItemAt(0).file );
        }

        // Create the other button UI
		otherButton = new JButton(step.getString("image_selection_manage"));
        otherButton.setOpaque(false);
		otherButton.addActionListener(this);

		// Place the file combo along with the other button
        JPanel tp = new JPanel();
        tp.setLayout(new BoxLayout(tp, BoxLayout.X_AXIS));
        tp.add(fileCombo);
        tp.add(Box.createHorizontalStrut(5));
        tp.add(otherButton);

        //Create Color Management Panel Parent (colorPanel):

        colorManagementPanel = new ColorManagementPanel(new ColorManagementPanel.IColorManagementListener() {

                public void selectedProfileChanged(CCXData ccx) {
                    // The callback can run before the field is assigned, so colorManagementPanel
                    // is checked for null.
                    if(colorManagementPanel != null)
                    {
                        step.testFile.setProfileData( colorManagementPanel.getSelectedProfile() );
                    }
                    step.sourcePreviewImage = null;
                    step.updateTestImage();
                }

                public void useColorTableChanged() {
                    if(colorManagementPanel != null)
                    {
                        step.testFile.setUseColorTable( colorManagementPanel.getUseColorTable() );
                    }
                    step.sourcePreviewImage = null;
                    step.updateTestImage();
                }
            }
        );

        colorManLabel = new JLabel(step.getString("image_selection_input_profiles"));

        JPanel colorPanel = new JPanel();
        colorPanel.setOpaque(false);
        colorPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        colorPanel.setLayout( new StackedBorderLayout( 5, 5 ) );
        colorPanel.add( colorManLabel, "WestTop" );
        colorPanel.add( colorManagementPanel );

		// Size
        int initialValue = 100;
		// The slider runs from 10 to 200 percent, matching the spinner's 0.1 to 2.0.
		sizeSlider = new JSlider(JSlider.HORIZONTAL, 10, 200, initialValue);
		sizeSlider.setFocusable(false);

		// Slider labels
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(Integer.valueOf(10), new JLabel(step.getString("image_selection_small")));
		labelTable.put(Integer.valueOf(100), new JLabel(step.getString("image_selection_original")));
		labelTable.put(Integer.valueOf(200), new JLabel(step.getString("image_selection_large")));
		sizeSlider.setLabelTable(labelTable);
		sizeSlider.setPaintLabels(true);
		sizeSlider.addChangeListener(this);

		// Size spinner
		sizeSpinner = new PercentEdit();
        sizeSpinner.setColumns(10);
        sizeSpinner.setMinimum( 0.1 );
        sizeSpinner.setMaximum( 2.0 );
		sizeSpinner.setValue((double)initialValue/100);
        sizeSpinner.setPrecision(0);
        sizeSpinner.addChangeListener(this);

        // Size constraints
		Dimension size = sizeSpinner.getPreferredSize();
		// The spinner is held at a fixed size of at least 75 pixels wide, so the layout cannot
		// stretch it.
		size.width = Math.max(size.width, 75);
		size.height += 2;
        sizeSpinner.setSize(size);
        sizeSpinner.setMinimumSize(size);
        sizeSpinner.setMaximumSize(size);

        // Create the panel for size and size panel
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout( new BoxLayout(sizePanel, BoxLayout.X_AXIS) );
		sizePanel.add(sizeSlider);
		sizePanel.add(Box.createHorizontalStrut(5));
        sizePanel.add(sizeSpinner);

        // Create the rotate panel
		rotateCheckBox = new JCheckBox(step.getString("image_selection_rotate"));
		rotateCheckBox.addActionListener(this);

        JPanel rotatePanel = new JPanel();
		rotatePanel.setLayout( new BoxLayout(rotatePanel, BoxLayout.X_AXIS) );
		rotatePanel.add(rotateCheckBox);
        rotatePanel.add(Box.createHorizontalGlue());

		// Create this panel
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(tp);
		this.add(Box.createVerticalStrut(5));
		this.add(colorPanel);
		this.add(Box.createVerticalStrut(5));
		this.add(sizePanel);
		this.add(Box.createVerticalStrut(5));
		this.add(rotatePanel);

		//Update/ init the InputFile object:
        FileChoice selected;
		// testFile was created above, so this test only fails when no file is selected.
		if ((step.testFile != null) && 
                ((selected = (FileChoice) fileCombo.getSelectedItem()) != null) )
		{
	    	step.testFile.setAllSettings(selected.file, 
					step.testFile.getProfileData(), 
					step.testFile.getUseColorTable(), 
					((double) sizeSlider.getValue()/100), 
					rotateCheckBox.isSelected());
		}
	}
	
	public void stateChanged(ChangeEvent e)
	{
		// change size spinner to match size slider
		if (e.getSource() == sizeSlider)
		{
			// The other control's listener is taken off while it is synced, so the two controls do
			// not trigger each other in a loop.
			sizeSpinner.removeChangeListener(this);
			double value = (double)sizeSlider.getValue()/100;
			sizeSpinner.setValue(value);
			// Nothing is rebuilt while the slider is being dragged; the preview updates only when
			// it is let go.
			if (!sizeSlider.getValueIsAdjusting())
			{
				step.testFile.setSizePercentage(value);
				step.sourcePreviewImage = null;
				step.updateTestImage();
			}
			sizeSpinner.addChangeListener(this);
		}
		// change size slider to match size spinner
		else if (e.getSource() == sizeSpinner)
		{
			sizeSlider.removeChangeListener(this);
			double value = sizeSpinner.getPercentValue();
			// Example: a spinner value of 0.755 sets the slider to 75, because the cast drops the
			// fraction.
			sizeSlider.setValue( (int) (value * 100));
			if (!sizeSpinner.isChanging())
			{
				step.testFile.setSizePercentage(value);
				step.sourcePreviewImage = null;
                step.updateTestImage();
			}
			sizeSlider.addChangeListener(this);
		}
	}
	
    /**
     * This function will get the String for the given key using the
     * ImageFileChooser resources.
     * @param key
     * @return The associated string value for that key
     */
    private String getDialogString(String key)
    {
		return ResourceProvider.Factory.getInstance().getString(
			ImageFileChooser.class, 
			key);
    }
    
	/**
	 * Handles the user action of making a new selection of the input file to use
	 * @param ae The ActionEvent that triggered this change.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// Click the file selector
		if (ae.getSource() == fileCombo) {
            FileChoice selected;
			if ((selected = (FileChoice) fileCombo.getSelectedItem() ) != null) {
				// Reset options and component states if a different file is selected
				sizeSpinner.removeChangeListener(this);
				sizeSlider.removeChangeListener(this);
				// Choosing a different file resets the size to 100 percent and clears rotation,
				// but keeps the colour profile settings.
				sizeSpinner.setValue(1.0);
				sizeSlider.setValue(100);
				rotateCheckBox.setSelected(false);
				step.testFile.setAllSettings(selected.file, step.testFile.getProfileData(), step.testFile.getUseColorTable(), 1.0, false);
				sizeSlider.addChangeListener(this);
				sizeSpinner.addChangeListener(this);

				// Reset the output image.
				step.sourcePreviewImage = null;
                step.updateTestImage();
			}

		// Click "Other..."
        } else if (ae.getSource() == otherButton) {
			// Translate text
			UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
			UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
			UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
			UIManager.put("FileChooser.openButtonText", getDialogString("open"));
			UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
			UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

			// Create Swing's file chooser
            ImageFileChooser dlg = new ImageFileChooser((lastPath == null) ? "../samples" : lastPath);
			if (dlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// Select file
				File f = dlg.getSelectedFile();
				lastPath = f.getPath();
				step.testFile.setFile(f);
				FileChoice o = new FileChoice(this, step.testFile.getFile());

				// Add file to combo and set it as the selected item
                String s;
				// The check is a substring test on the whole property, so a path that is part of a
				// longer stored path counts as already present and the new file is not added.
				if (!(s = OnyxApp.getProperty("inputfile_filechoices", "")).contains(f.getAbsolutePath())) {
					OnyxApp.setProperty("inputfile_filechoices", s + ";" + f.getAbsolutePath());
					fileCombo.addItem(o);
				}
				// The model's setSelectedItem is used, so no action event is fired and the combo's
				// reset of the settings does not run.
				fileCombo.getModel().setSelectedItem(o);
			
				// Reset the status UI and resolution
				step.sourcePreviewImage = null;
                step.updateTestImage();
			}

		// Click the rotate90
		} else if (ae.getSource() == rotateCheckBox) {
            step.testFile.setRotate90( rotateCheckBox.isSelected() );
            
            // Update the image displayed to the user.
            step.sourcePreviewImage = null;
            step.updateTestImage();
        }
	}


    /**
     * Enables or disables the components in this panel
     * @param en The components are enabled if this is true.  Else they are
     *      disabled.
     */
	public void enableComponents( boolean en)
	{
		fileCombo.setEnabled(en);
		otherButton.setEnabled(en);
		sizeSlider.setEnabled(en);
		sizeSpinner.setEnabled(en);
		this.rotateCheckBox.setEnabled(en);
		colorManLabel.setEnabled(en);
        colorManagementPanel.setEnabled(en);
	}
}
