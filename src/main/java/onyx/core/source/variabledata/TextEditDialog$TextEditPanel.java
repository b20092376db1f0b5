package onyx.core.source.variabledata;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.controls.dialogs.FitButton;
import onyx.core.controls.dialogs.JustifyButton;
import onyx.framework.color.colorchooser.BorderlessColorChooserButton;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Justification;

/**
 * The actual edit panel
 */
class TextEditDialog$TextEditPanel extends JPanel implements ActionListener,
		ItemListener, ChangeListener {
	/** Version UID */
	private static final long serialVersionUID = -1173903853143493031L;

	/** My properties, which will be filled */
	TextAnnotationProperties myProperties;

	/** Background color, to use in case that the annotation has one */
	private Color backgroundColor;

	/** For checking if we need to show all of the fonts */
	private JCheckBoxMenuItem useAllFontsItem;

	/** Whether the font list choice is read from and stored in the app settings */
	private boolean useAppSettings;

	/** For selecting the type */
	private JComboBox<JLabel> typeCombo;

	/** Checkbox to make the font bold */
	private JCheckBox boldCB;

	/** Checkbox to make the font italics */
	private JCheckBox italicCB;

	/** For selecting the font size */
	private IntegerEdit sizeSpinner;
	
	/** For selecting the foreground color */
	private BorderlessColorChooserButton foregroundButton;

	/** For selecting the background color */
	private BorderlessColorChooserButton backgroundButton;

	/** For setting the fit of the string to the contents */
	private FitButton fitButton;

	/** For setting the justification of the string in the contents */
	private JustifyButton justifyButton;
	
	/** ScrollPane for the preview panel */
	private JScrollPane previewSPane;
	
	/** The actual preview panel */
	private TextEditDialog$TextEditPanel$PreviewPanel previewPanel;

	/** The preview string */
	String previewString;
	
	/** Flag to avoid going wild in updating the form */
	private boolean updating;

	/**
	 * Creates an top align panel with the given properties and a sample text to
	 * use as preview.
	 * 
	 * @param textProperties The properties to currently use
	 * @param sampleText The sample text to use or null for the default
	 */
	public TextEditDialog$TextEditPanel(TextAnnotationProperties textProperties,
			String sampleText) {
		// Get my copy
		myProperties = new TextAnnotationProperties(textProperties);
		
		// A null sample text falls back to the localized default string.
		if (sampleText == null) {
			previewString = getString("text_sample");
		} else {
			previewString = sampleText; 
		}
		
		previewPanel = new TextEditDialog$TextEditPanel$PreviewPanel(this);
		previewSPane = new JScrollPane(previewPanel, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Building the controls fires listener events; the flag keeps those from editing the
		// properties or rendering a preview early.
		updating = true;
		setLayout(new StackedBorderLayout(5, 5));
		add(createMenuBar(), "North");
		add(createToolsPanel(), "North");
		add(previewSPane, "Center");
		updating = false;
		
		// The first update after construction; every listener was muted until now.
		updatePreviewPanel();
	}
	
	/**
	 * Get the properties resulting from the edit session
	 * @return Returns the properties built
	 */
	public TextAnnotationProperties getProperties() {
		return myProperties;
	}

	/**
	 * Get a string from the languages files. Just a wrapper for easy access
	 * @param id The id of the string to get
	 * @return Returns the desired string
	 */
	private String getString(String id) {
		return VariableDataTool.getString(id);
	}
	
	/**
	 * Create the Menu Bar and return it
	 * @return The JMenuBar
	 */
	private JMenuBar createMenuBar() {
		JMenuBar mb = new JMenuBar();

		JMenu toolsMenu = new JMenu(getString("text_options"));
		
		toolsMenu.getAccessibleContext().setAccessibleDescription(
				"The menu to set dialog options");

		mb.add(toolsMenu);
		
		//Create regular item and add to menu
		useAllFontsItem = new JCheckBoxMenuItem(
				getString("text_all_fonts"));

		boolean selectItem = false;

		// useAppSettings is never set in this class, so it stays false and the stored app setting
		// is neither read nor written here.
		if (useAppSettings) {
			String appValue = OnyxApp.getProperty(
					"show_all_fonts", "false");
			if (appValue.equalsIgnoreCase("true")) {
				selectItem = true;
			}
		}
		// The all-fonts item is on if the app setting asks for it or the properties already use an
		// extended font.
		useAllFontsItem.setSelected(selectItem | myProperties.extendedFont);
		
		useAllFontsItem.addItemListener(this);
		toolsMenu.add(useAllFontsItem);

		return mb;
	}
	
	/**
	 * Creates the list for properties. Sets all, but loads them later
	 * 
	 * @return Returns the created properties panel
	 */
	private JPanel createToolsPanel() {
		// Get the new panel and set it up
		JPanel propPanel = new JPanel();
		propPanel.setBorder(createEtchedBorder());
		propPanel.setLayout(new StackedBorderLayout());

		// Create the combo boxes, must be done in the same sequence always
		createTypeCombo();
		createSizeSpinner();
		createStyleBoxes();
		createColorButton();
		createAlignmentButtons();

		// Assemble the panels
		propPanel.add(createTopPanel(), "North");
		propPanel.add(createCenterPanel(), "North");

		return propPanel;
	}

	/**
	 * Create a compound etched empty one, since empty is very nice, too
	 * @return Returns the etched border
	 */
	private Border createEtchedBorder() {
		return BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(), BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
	}
	
	/**
	 * Creates the top panel containing the combo boxes
	 * 
	 * @return The created panel
	 */
	private JPanel createTopPanel() {
		// Create the panel and set the layout
		JPanel panel = new JPanel();
		panel.setAlignmentX(LEFT_ALIGNMENT);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setOpaque(false);

		// Add the buttons from the left to the right
		panel.add(typeCombo);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalGlue());
		panel.add(sizeSpinner);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalGlue());
		panel.add(fitButton);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalGlue());
		panel.add(justifyButton);

		return panel;
	}

	/**
	 * Create the center panel with two color chooser buttons in the left and
	 * the style checkboxes right to them.
	 * 
	 * @return Returns the center panel
	 */
	private JPanel createCenterPanel() {
		JPanel panel = new JPanel();
		panel.setAlignmentX(LEFT_ALIGNMENT);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		// Layout the buttons
		panel.add(foregroundButton);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalGlue());
		panel.add(backgroundButton);
	
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalGlue());
		panel.add(boldCB);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(italicCB);

		return panel;	
	}
	
	/**
	 * Create a combo box for the text type
	 */
	private void createTypeCombo() {
		typeCombo = ToolPanelUI.getGenericComboBox();
		typeCombo.setAlignmentX(LEFT_ALIGNMENT);
		typeCombo.setRenderer(new TextEditDialog$TextEditPanel$Renderer(this));
		loadTypeCombo();
		typeCombo.addActionListener(this);
	}

	/**
	 * Create a spin button for the font size from 6-5000
	 */
	private void createSizeSpinner() {
		sizeSpinner = ToolPanelUI.getIntegerEdit();
		sizeSpinner.setAlignmentX(LEFT_ALIGNMENT);
		sizeSpinner.addChangeListener(this);
		// Set before the limits of 6 to 5000 are applied; the change event it fires is ignored
		// while the updating flag is on.
		sizeSpinner.setValue(myProperties.fontSize);
		sizeSpinner.setMinimum(6);
		sizeSpinner.setMaximum(5000);
		ToolPanelUI.sizeSpinner(sizeSpinner, 60);
	}

	/**
	 * Create style checkboxes for the text
	 */
	private void createStyleBoxes() {
		// Create the bold checkbox
		boldCB = new JCheckBox(getString("bold"));
		boldCB.addActionListener(this);
		// Any weight other than regular counts as bold, and any posture other than regular as
		// italic.
		boldCB.setSelected(myProperties.fontWeight != TextAttribute.WEIGHT_REGULAR
				.floatValue());

		// Create the italic style checkbox
		italicCB = new JCheckBox(getString("italics"));
		italicCB.addActionListener(this);
		italicCB.setSelected(myProperties.fontPosture != TextAttribute.POSTURE_REGULAR
				.floatValue());
	}

	/**
	 * Create the two color chooser buttons
	 */
	private void createColorButton() {
		// Foreground Color
		foregroundButton = new BorderlessColorChooserButton(getString("font_color"),
				myProperties.foregroundColor, true);
		foregroundButton.addActionListener(this);

		// Background Color
		backgroundColor = myProperties.backgroundColor; 
		// No background colour is shown on the button as fully transparent white; the field keeps
		// null.
		Color bgc = myProperties.backgroundColor == null ? new Color(255, 255,
				255, 0) : myProperties.backgroundColor;

		backgroundButton = new BorderlessColorChooserButton(getString("background_color"), bgc,
				true);
		backgroundButton.addActionListener(this);
	}

	/**
	 * Create the alignment and fit buttons
	 */
	private void createAlignmentButtons() {
		// A zero or negative placement size limits the fit and justification choices the buttons
		// offer.
		boolean hasWidth = myProperties.placement.getWidth() > 0;
		boolean hasHeight = myProperties.placement.getHeight() > 0;

		// Fit Button
		fitButton = new FitButton(hasWidth, hasHeight,
				myProperties.placeFit);
		fitButton.addActionListener(this);
		fitButton.setNotifyOnSelectionChange(true);
		fitButton.setCloseOnSelectionChange(true);

		// Justify button
		justifyButton = new JustifyButton(hasWidth, hasHeight,
				myProperties.justification);
		justifyButton.addActionListener(this);
		justifyButton.setNotifyOnSelectionChange(true);
		justifyButton.setCloseOnSelectionChange(true);
	}
	
	/**
	 * Load the Font - type select with font list
	 */
	private void loadTypeCombo() {
		typeCombo.removeAllItems();

		// font size whose text height matches the default label font
		float fontsize;

		double height;

		LineBreakMeasurer measurer;
		AttributedString astring;

		// get all available fonts
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		Font fonts[];

		// extended font list configured?
		if (useAllFontsItem.isSelected()) {
			// ask the graphics environment for all fonts
			fonts = ge.getAllFonts();
		} else {
			// get a simple list
			String fontNames[] = ge.getAvailableFontFamilyNames();
			fonts = new Font[fontNames.length];
			for (int i = 0; i < fontNames.length; i++) {
				Font dummyFont = new Font(fontNames[i], Font.PLAIN, 10);
				fonts[i] = dummyFont;
			}
		}

		// Create this just to get a graphics object from it.
		BufferedImage dummyImage = new BufferedImage(10, 10,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D gg = (Graphics2D) dummyImage.getGraphics();
		
		// Create a dummy label to get its default font
		JLabel dummy = new JLabel();
		astring = new AttributedString("ABC");
		astring.addAttribute(TextAttribute.FONT, dummy.getFont());
		measurer = new LineBreakMeasurer(astring.getIterator(),
				gg.getFontRenderContext());
		// Reference height: the height of "ABC" in the default label font, which every entry in
		// the list is matched to.
		height = measurer.nextLayout(Integer.MAX_VALUE).getBounds()
				.getHeight();

		JLabel item;
		boolean encodingDone;

		// create for each font a menu item to select
		for (Font font : fonts) {
			
			// grow the font size, starting with size 10, until the text is as
			// high as with the default label font
			fontsize = 10.0f;
			Font altFont = font.deriveFont(10.0f);

			// character unknown to font ?
			encodingDone = font
					.canDisplayUpTo("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") == -1;
			
			// Create the attributed string to check on the size
			HashMap<TextAttribute, Object> astrMap = new HashMap<TextAttribute, Object>();
			astrMap.put(TextAttribute.SIZE, 10.0f);
			astrMap.put(TextAttribute.FAMILY, altFont.getFamily());
			boolean found = true;
			while (found) {
				astring = new AttributedString("ABC", astrMap);

				measurer = new LineBreakMeasurer(
						astring.getIterator(), gg.getFontRenderContext());
				Rectangle2D bounds = measurer.nextLayout(Integer.MAX_VALUE).getBounds();

				// label height reached yet or possible max size reached ?
				if (fontsize <= 144.0f
						&& bounds.getHeight() < height) {
					fontsize++;
					astrMap.put(TextAttribute.SIZE, fontsize);
				} else {
					found = false;
				}

			}

			Font targetFont = font.deriveFont(fontsize);
			item = new JLabel(font.getName());
			
			// Only show the name in the font itself if it can display the alphabet
			if (encodingDone) {
				item.setFont(targetFont);
			}

			typeCombo.addItem(item);
			// Matched on getName, the same name as the label text stored on the properties.
			if (font.getName().equals(myProperties.fontName)) {
				typeCombo.setSelectedItem(item);
			}
			
			// Give all items the same size, the largest preferred size
			Dimension dim = new Dimension(0, 0);

			for (int i = 0; i < (typeCombo.getItemCount()); i++) {
				JLabel splitObj = typeCombo.getItemAt(i);

				// Create dimension
				dim.width = Math.max(dim.width, splitObj.getPreferredSize().width);
				dim.height = Math.max(dim.height, splitObj.getPreferredSize().height);
			}

			for (int i = 0; i < (typeCombo.getItemCount()); i++) {
				JLabel splitObj = typeCombo.getItemAt(i);

				// Set all of its sizes to the common dimension
				splitObj.setPreferredSize(dim);
				splitObj.setSize(dim);
				splitObj.setMaximumSize(dim);
				splitObj.setMinimumSize(dim);
			}
		}

		// Stores whatever font ended up selected, so the properties name a font that exists in the
		// list.
		JLabel selLabel = (JLabel) typeCombo.getSelectedItem();

		if (selLabel != null) {
			myProperties.fontName = selLabel.getText();
		}

		validate();
		repaint();
	}

	/**
	 * Set the fitButton to have only the desired item enabled, usually the one
	 * that cuts the string
	 * 
	 * @param item The item to leave enabled
	 */
	final void setOnlyEnabledItem(ParagraphAnnotation.Fit item) {
		if (item != null) {
			fitButton.setOnlyEnabledItem(item);
		}
	}

	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Avoid bogus updates
		if (updating) {
			return;
		}
		
		if (e.getSource() == useAllFontsItem) {
			if (useAppSettings) {
				OnyxApp.setProperty("show_all_fonts",
						Boolean.toString(useAllFontsItem.isSelected()));
			}
			
			// Reloading the list fires combo events; the flag stops each one from starting a
			// preview update.
			updating = true;
			loadTypeCombo();
			updating = false;
			
			myProperties.extendedFont = useAllFontsItem.isSelected();
		}
		
		updatePreviewPanel();
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Avoid bogus updates
		if (updating) {
			return;
		}
		
		if (e.getSource() == typeCombo) {
			JLabel selLabel = (JLabel) typeCombo.getSelectedItem();
			if (selLabel != null) {
				myProperties.fontName = selLabel.getText();
			}
		} else if (e.getSource() == boldCB) {
			if (boldCB.isSelected()) {
				myProperties.fontWeight = TextAttribute.WEIGHT_BOLD;
			} else {
				myProperties.fontWeight = TextAttribute.WEIGHT_REGULAR;
			}
		} else if (e.getSource() == italicCB) {
			if (italicCB.isSelected()) {
				myProperties.fontPosture = TextAttribute.POSTURE_OBLIQUE;
			} else {
				myProperties.fontPosture = TextAttribute.POSTURE_REGULAR;
			}
		} else if (e.getSource() == foregroundButton) {
			myProperties.foregroundColor = foregroundButton.getColor();
		} else if (e.getSource() == backgroundButton) {
			myProperties.backgroundColor = backgroundButton.getColor();
			backgroundColor = backgroundButton.getColor();
		} else if (e.getSource() == fitButton) {
			ParagraphAnnotation.Fit fitObj = (ParagraphAnnotation.Fit) fitButton.getSelectedIdentifier();
			if (fitObj != null) {
				myProperties.placeFit = fitObj;
			}
		} else if (e.getSource() == justifyButton) {
			Justification justifyObj = (Justification) justifyButton
					.getSelectedIdentifier();
			if (justifyObj != null) {
				myProperties.justification = justifyObj;
			}
		}
		
		updatePreviewPanel();
	}

	/**
	 * Selection State of the spinner has changed
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Avoid bogus updates
		if (updating) {
			return;
		}
		
		if (e.getSource().equals(sizeSpinner)) {
			// No update while the spinner value is still changing; only the final value is stored.
			if (sizeSpinner.isChanging()) {
				return;
			}
			
			myProperties.fontSize = sizeSpinner.getValue();
		}
		
		updatePreviewPanel();
	}
	
	/**
	 * Update the preview panel after something has changed
	 */
	private void updatePreviewPanel() {
		// Avoid bogus updates
		if (updating) {
			return;
		}
		
		previewPanel.updatePreview();
	}
}
