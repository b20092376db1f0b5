package onyx.core.source.variabledata;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.SampleModel;
import java.text.AttributedString;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jcip.annotations.GuardedBy;

import onyx.core.controls.dialogs.FitButton;
import onyx.core.controls.dialogs.JustifyButton;
import onyx.framework.color.colorchooser.BorderlessColorChooserButton;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Dialog to edit the text properties of a text annotation.
 */
public class TextEditDialog extends BasicDialog implements BasicDialog.DialogListener {
	/** Properties to extract data from */
	private TextAnnotationProperties parentProperties;
	
	/** The actual gui panel */
	private TextEditPanel mainPanel;

	/** Flag if the user pressed ok or not */
	private boolean acceptPressed;

	/**
	 * Constructor. Takes the info from the parent and creates a template, sets
	 * the given string as sample text
	 * 
	 * @param textProperties The properties from the parent
	 * @param title The title of the dialog
	 * @param sampleText The sample text to display
	 */
	public TextEditDialog(TextAnnotationProperties textProperties,
			String title, String sampleText) {
		super(true);
		parentProperties = textProperties;
		
		// The panel edits its own copy of the properties, so the parent is untouched until accept
		// copies the result back.
		mainPanel = new TextEditPanel(parentProperties, sampleText);
		setView(mainPanel);

		if (title != null) {
			setTitle(title);
		}
		
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		
		setButtonPanelColor(Customizer.getInstance().getColor(
				"desktop_color"));
		
		setListener(this);
		pack();
	}

	/**
	 * Get the created properties
	 * 
	 * @return Returns the new properties
	 */
	public TextAnnotationProperties getProperties() {
		return mainPanel.getProperties();
	}

	/**
	 * Set the fit button to have only the given option enabled, ie: disable
	 * all other options
	 * 
	 * @param fit The only one that should be enabled
	 */
	public void setOnlyEnableItem(ParagraphAnnotation.Fit fit) {
		mainPanel.setOnlyEnabledItem(fit);
	}
	
	/**
	 * True only after accept ran; stays false if the dialog was cancelled or closed any other way.
	 */
	public boolean acceptPressed() {
		return acceptPressed;
	}

	@Override
	public void accept() {
		// Copy the edited values into the caller's object before dropping the reference; after
		// this the dialog no longer holds the parent.
		parentProperties.setProperties(mainPanel.getProperties());
		parentProperties = null;
		
		acceptPressed = true;
		dispose();
	}

	@Override
	public void cancel() {
		// Cancel drops the parent reference without copying anything, so the caller's properties
		// keep their original values.
		parentProperties = null;
		
		acceptPressed = false;
		dispose();		
	}

	@Override
	public void help() {
	}
	
	/**
	 * Main test method
	 * 
	 * @param args Not used
	 */
	public static void main(String[] args) {
		TextAnnotationProperties prop = new TextAnnotationProperties();
		prop.placement = new Rectangle(new Dimension(6000, 2000));
		prop.placeFit = ParagraphAnnotation.Fit.WrapX;
		TextEditDialog d = new TextEditDialog(prop, "TestDialog", "Test text");
		d.setPosition(BasicDialog.WindowPosition.CENTER);
		d.showDialog(true);
	}

	/**
	 * The actual edit panel
	 */
	static class TextEditPanel extends JPanel implements ActionListener,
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
		private PreviewPanel previewPanel;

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
		public TextEditPanel(TextAnnotationProperties textProperties,
				String sampleText) {
			// Get my copy
			myProperties = new TextAnnotationProperties(textProperties);

			// A null sample text falls back to the localized default string.
			if (sampleText == null) {
				previewString = getString("text_sample");
			} else {
				previewString = sampleText; 
			}

			previewPanel = new PreviewPanel(this);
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
			typeCombo.setRenderer(new Renderer(this));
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

		/**
		 * Panel that paints a sample string in the font and color selected
		 */
		static class PreviewPanel extends JPanel {
			/** Serial Version UID */
			private static final long serialVersionUID = 6497552804074735584L;

			/** Default maximum width and height of this panel */
			private static final int MAX_PREVIEW_WIDTH = 300;
			private static final int MAX_PREVIEW_HEIGHT = 200;

			/**
			 * Lock to handle all the changes made in the dialog. We don't just modify
			 * the image in case that the dialog paints while we are creating a new
			 * image, but we create the new image and put it in place once it finishes.
			 */
			private final Object updateLock = new Object();

			/** The resolution for this preview panel */
			private final Resolution previewRes;

			/** The current preview image to paint */
			@GuardedBy("updateLock")
			private BufferedImage previewImage;

			/** The edit panel holding the properties and the preview string */
			final TextEditPanel editPanel;

			/**
			 * Constructor, create the panel
			 * 
			 * @param panel The edit panel holding the properties to preview
			 */
			public PreviewPanel(TextEditPanel panel) {
				super();
				editPanel = panel;

				// Define my resolution based on the aspect ratio of the annotation.
				if (panel.myProperties.placement.getWidth() > 0
						&& panel.myProperties.placement.getHeight() > 0) {
					// Get the width of a potential preview and see if its height is not
					// exceeding 200 pixels.
					double scaleF = Math.min(
							MAX_PREVIEW_WIDTH
									/ UnitConvert.mm2inches(panel.myProperties.placement.width),
							MAX_PREVIEW_HEIGHT
									/ UnitConvert.mm2inches(panel.myProperties.placement.height));
					// Pixels per inch chosen so the placement fits both 300 wide and 200 high; e.g. a 60 x
					// 20 mm box is about 2.36 x 0.79 in, giving min(127, 254) = 127.
					previewRes = new Resolution(scaleF, scaleF);
				} else if (panel.myProperties.placement.getWidth() > 0) {
					double scaleF = MAX_PREVIEW_WIDTH
							/ UnitConvert.mm2inches(panel.myProperties.placement.width);
					previewRes = new Resolution(scaleF, scaleF);
				} else if (panel.myProperties.placement.getHeight() > 0) {
					double scaleF = MAX_PREVIEW_HEIGHT
							/ UnitConvert.mm2inches(panel.myProperties.placement.height);
					previewRes = new Resolution(scaleF, scaleF);
				} else {
					// Otherwise, show a point with the desired font size.
					previewRes = TextAnnotationProperties.pointResolution;
				}

				updatePreviewImage();
			}

			/**
			 * Update the internal image with a preview of the currently selected string.
			 * Does it in respect of the current resolution factor
			 */
			public void updatePreview() {
				updatePreviewImage();
				validate();
				repaint();
			}

			/**
			 * Update the internal image
			 */
			private void updatePreviewImage() {
				Collection<Annotation> annotations = new LinkedList<Annotation>();

				// Calculate the starting point of the original rectangle in this
				// resolution
				Rectangle origin = previewRes.mm2Pixels(editPanel.myProperties.placement);

				// Make sure the rectangle has no negative size
				if (origin.width < 0) {
					origin.width = 0;
				}
				if (origin.height < 0) {
					origin.height = 0;
				}

				// We place our string with the maximum placement, even though it is a
				// fixed one.
				Annotation strAnn = editPanel.myProperties.getAnnotation(editPanel.previewString,
						previewRes);
				Rectangle strRect = strAnn.getPlacement();

				// A placement with no area would give an empty crop, so the string's own placement is used
				// as the visible area instead.
				if (origin.width == 0 || origin.height == 0) {
					origin.x = strRect.x;
					origin.y = strRect.y;
					origin.width = strRect.width;
					origin.height = strRect.height;
				}

				annotations.add(strAnn);

				// Fix the image layout so the annotator can use it.
				ImageLayout iLayout = new ImageLayout();
				ColorModel cm = ColorModel.getRGBdefault();
				iLayout.setColorModel(cm);
				SampleModel sm = cm.createCompatibleSampleModel(64, 64);
				iLayout.setSampleModel(sm);
				RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, iLayout);

				// Choose the background color.
				Number[] bColor = new Number[1];
				// Single-band fill value for the area around the annotation.
				bColor[0] = 0xff;
				rh.add(CacheManager.getCacheHint("DEFAULT_CACHE"));

				ParameterBlockJAI pbjai = new ParameterBlockJAI("Annotator");
				// Put the annotation into a collection.
				pbjai.setParameter("annotations", annotations);
				pbjai.setParameter("fillColor", bColor);
				// The output must reach from 0,0 to the far corner of the visible area so the crop below
				// lies inside the image.
				pbjai.setParameter(
						"size",
						new Dimension(origin.x + origin.width, origin.y + origin.height));

				// do the annotation
				RenderedOp op = JAI.create("Annotator", pbjai, rh);

				// Get the resulting image size
				Rectangle res = op.getBounds();
				// Extends the crop by any offset of the result bounds from the origin, so a string larger
				// than the placement still shows in full.
				Dimension targetSize = new Dimension(res.width
						+ (res.x - origin.x), res.height + (res.y - origin.y));

				// Now crop by using the original rectangle calculated out of the
				// annotation, and put it at 0,0 to show everything
				previewImage = ImageUtil.planarToBufferedImage(JAICreator.moveOriginTo(
						JAICreator.createCropOp(op, new Rectangle(origin.getLocation(), targetSize), null),
						0, 0, null));
			}

			/**
			 * @see java.awt.Component#getPreferredSize()
			 */
			@Override
			public Dimension getPreferredSize() {
				if (previewImage != null) {
					Insets ins = getInsets();

					int width = previewImage.getWidth() + ins.left + ins.right;
					// Never smaller than the default size, so a tiny preview does not shrink the dialog.
					if (width < MAX_PREVIEW_WIDTH) {
						width = MAX_PREVIEW_WIDTH;
					}

					int height = previewImage.getHeight() + ins.top + ins.bottom;
					if (height < MAX_PREVIEW_HEIGHT) {
						height = MAX_PREVIEW_HEIGHT;
					}

					return new Dimension(width, height);
				} else {
					return new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
				}
			}

			/**
			 * @see javax.swing.JPanel#paint(java.awt.Graphics)
			 */
			@Override
			public void paint(Graphics g) {
				super.paint(g);

				Graphics2D g2d = (Graphics2D) g;

				// Be nice with the insets
				Insets ins = getInsets();

				// Reads the image under the lock that guards it; it may be null.
				synchronized (updateLock) {
					// Check that we have a valid image. It might be null
					if (previewImage != null) {
						g2d.drawImage(previewImage, ins.left, ins.top, null);
					}
				}
			}
		}

		/**
		 * Renderer for the font name, to display in the desired font
		 */
		public static class Renderer extends JLabel implements
				ListCellRenderer<JLabel> {
			/** Serial version UID */
			private static final long serialVersionUID = 9039089570047738543L;

			/** The edit panel this renderer belongs to */
			final TextEditPanel editPanel;

			/**
			 * Constructs a new renderer. Sets it to be opaque, left aligned and
			 * vertically centered.
			 * 
			 * @param panel The edit panel this renderer belongs to
			 */
			public Renderer(TextEditPanel panel) {
				super();
				editPanel = panel;

				// be opaque
				setOpaque(true);

				// Horizontal Alignment
				setHorizontalAlignment(JLabel.LEFT);

				// Vertical alignment
				setVerticalAlignment(CENTER);
			}

			/**
			 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
			 *      java.lang.Object, int, boolean, boolean)
			 */
			@Override
			public Component getListCellRendererComponent(
					JList<? extends JLabel> list, JLabel value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// One label is reused for every cell, so colours are set on each call, whether selected or
				// not.
				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}

				// Each list value is itself a label carrying the font to show, so its text, icon and font
				// are copied over.
				JLabel label = value;
				setText(label.getText());
				setIcon(label.getIcon());
				setFont(label.getFont());
				// Two pixels less than the item's height, so the rows sit tighter in the list.
				setSize(new Dimension(label.getSize().width, label.getSize().height - 2));
				setPreferredSize(new Dimension(label.getPreferredSize().width, label
						.getSize().height - 2));
				return this;
			}
		}
	}
}
