package onyx.core.controls.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.variabledata.TextAnnotationProperties;
import onyx.framework.color.colorchooser.OnxColorChooser;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Justification.Justify;

/**
 * This dialog gives the user a GUI to choose characteristics for a Font.
 * 
 */
@SuppressWarnings("serial")
@LanguageResourceKey( "core/controls/dialogs")
public class FontDialog extends BasicDialog implements ChangeListener, BasicDialog.DialogListener {
	
	/**
	 * Filled once per JVM by the static block below and shared by every dialog; the sample-text
	 * filter is applied per dialog in init, not here.
	 */
	private static ArrayList<Font> fonts;
		
    // Controls
	GenericComboBox<FontDialog$FontLabel> fontCombo;
	IntegerEdit sizeSpinner;
	private GenericComboBox<FontDialog$STYLE> styleCombo;
	private FitButton fitButton;
	private JustifyButton justifyButton;
	FontDialog$ColorPanel foregroundButton;
	FontDialog$ColorPanel backgroundButton;
	FontDialog$PreviewPanel previewPanel;
	OnxColorChooser colorChooser;

	// Data
	private boolean okPressed = false;
	String sampleText = getString("font_sample_text");
	
	private TextAnnotationProperties properties;
	
	// Static initializer to cache a list of all fonts, and use the list throughout the program
	static {
		// Each family is stored as a 10-point plain Font; only the family name and glyph coverage
		// are used later, and size and style are rebuilt from the controls.
		fonts = new ArrayList<Font>();
		String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0 ; i < fontNames.length ; i++)
			fonts.add(new Font(fontNames[i], Font.PLAIN, 10));
	}

	public FontDialog(Component c, TextAnnotationProperties properties) {
		super(c, true);
		this.properties = properties;
		
		init();
	}
	
	public FontDialog(Component c) {
		this(c, new TextAnnotationProperties());
	}
	
	static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(FontDialog.class, key);
	}
	
	private void init() {
        // Set up button widget characteristics
		this.setTitle(getString("font_settings"));
		this.setAcceptVisible(true);
		this.setCancelVisible(true);
        this.setDefaultButton(JOptionPane.OK_OPTION);
        this.setListener(this);

		// create the main panel 
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		mainPanel.setLayout(new StackedBorderLayout(5, 5));
		
		// create the controls panel and add the controls
		JPanel controlsPanel = new JPanel();
		controlsPanel.setLayout(new SpringLayout());
				
		// new combobox with font names
		fontCombo = new GenericComboBox<FontDialog$FontLabel>();

		// add the fonts to the combobox
		if (fonts != null && fonts.size() > 0) {
			for (Font f : fonts) {
				// only list fonts which can display the sample text
				if (f.canDisplayUpTo(sampleText) == -1) {
					FontDialog$FontLabel fontLabel = new FontDialog$FontLabel(this, f);
					fontCombo.addItem(fontLabel);
					
					// Matches the stored name case-insensitively against the font name; if nothing
					// matches, the combo keeps its default selection, the first item added.
					if (f.getFontName().compareToIgnoreCase(properties.fontName) == 0) {
						fontCombo.setSelectedItem(fontLabel);
					}
				}
				
			}
		}
		
		fontCombo.addActionListener(this);
		controlsPanel.add(new JLabel(getString("font_colon")));
		controlsPanel.add(fontCombo);
		
		// font size spinner
		sizeSpinner = new IntegerEdit(properties.fontSize, 6, 5000, 1);
		sizeSpinner.setAlignmentX(JToggleButton.LEFT_ALIGNMENT);
		sizeSpinner.addChangeListener(this);
		controlsPanel.add(new JLabel(getString("size_colon")));		
		controlsPanel.add(sizeSpinner);
		
		// font style : NONE (plain), BOLD, ITALICS
		styleCombo = new GenericComboBox<FontDialog$STYLE>();
		styleCombo.addItem(FontDialog$STYLE.NONE);
		styleCombo.addItem(FontDialog$STYLE.BOLD);
		styleCombo.addItem(FontDialog$STYLE.ITALICS);
		styleCombo.addItem(FontDialog$STYLE.BOLD_ITALICS);
		
		// Any weight other than exactly regular counts as bold, so a semibold or light value also
		// selects a bold style here.
		boolean isBold = properties.fontWeight != TextAttribute.WEIGHT_REGULAR.floatValue(); 
		boolean isItalics = properties.fontPosture != TextAttribute.POSTURE_REGULAR.floatValue(); 
		
		// With neither flag set no selection is made, which leaves NONE selected as the first item
		// added.
		if (isBold && isItalics)
			styleCombo.setSelectedItem(FontDialog$STYLE.BOLD_ITALICS);
		else if (isBold)
			styleCombo.setSelectedItem(FontDialog$STYLE.BOLD);
		else if (isItalics)
			styleCombo.setSelectedItem(FontDialog$STYLE.ITALICS);
		
		styleCombo.addActionListener(this);
		controlsPanel.add(new JLabel(getString("style_colon")));   
		controlsPanel.add(styleCombo);

		// Foreground color
		foregroundButton = new FontDialog$ColorPanel(this, properties.foregroundColor);
		controlsPanel.add(new JLabel(getString("color_colon")));
		controlsPanel.add(foregroundButton);		
		
		// Background color
		backgroundButton = new FontDialog$ColorPanel(this, properties.backgroundColor);
		controlsPanel.add(new JLabel(getString("background_colon")));
		controlsPanel.add(backgroundButton);		
		
		//justification button
		boolean varWidth = properties.placement.getWidth() > 0.0;
		boolean varHeight = properties.placement.getHeight() > 0.0;
		
		justifyButton = new JustifyButton(varWidth, varHeight, properties.justification);
		justifyButton.setNotifyOnSelectionChange(true);
		justifyButton.setCloseOnSelectionChange(true);
		justifyButton.addActionListener(this);
		
		controlsPanel.add(new JLabel(getString("justify_colon")));
		controlsPanel.add(getHPanel(justifyButton));
		
		// fit button
		fitButton = new FitButton(varWidth, varHeight, properties.placeFit);
		fitButton.setNotifyOnSelectionChange(true);
		fitButton.setCloseOnSelectionChange(true);
		fitButton.addActionListener(this);
		
		controlsPanel.add(new JLabel(getString("wrap_colon")));
		controlsPanel.add(getHPanel(fitButton));
		
		// make the grid
		SpringUtilities.makeCompactGrid(controlsPanel, 7, 2, 0, 0, 5, 4);

		// add the preview panel
		previewPanel = new FontDialog$PreviewPanel(this);
		previewPanel.setPreferredSize(new Dimension(200, 80));
		JPanel previewContainerPanel = new JPanel();
		previewContainerPanel.setLayout(new StackedBorderLayout(5, 5));
		previewContainerPanel.add(previewPanel, "Center");
		previewContainerPanel.setBorder(BorderFactory.createTitledBorder(getString("preview")));
	
		// add all the components to the main panel
		mainPanel.add(controlsPanel, "North");
		// The preview panel itself is added, not previewContainerPanel, so the titled border built
		// above is never shown.
		mainPanel.add(previewPanel, "Center");

		// set the view
		this.setView(mainPanel);
		
		// initial draw
		previewPanel.updatePreview();
			
	}
	public TextAnnotationProperties getProperties() {
		return properties;
	}

	/**
	 * The sample text which appears in the preview window.
	 * It is used to filter the list of fonts so that all fonts
	 * shown can display this String.
	 * Pass null to reset to the default string.
	 */
	public void setSampleText(String sampleText) {
		// Null restores the localized default text. The font list is filtered only in init, so new
		// text may include characters the listed fonts cannot show.
		if (sampleText == null)
			sampleText = getString("font_sample_text");
		
		this.sampleText = sampleText;
		previewPanel.updatePreview();
	}
	
	/** Returns the Java java.awt.Font.
	 * 
	 * **/
	public Font getFont() {
		// Throws a NullPointerException if no font was listed, for example when no installed font
		// can show the sample text.
		Font baseFont = ((FontDialog$FontLabel) fontCombo.getSelectedItem()).font;
		// The style bits are ORed onto the base font's own style, so a style already in the base
		// font is kept even when the combo says NONE.
		Font f = new Font(baseFont.getFontName(), baseFont.getStyle() | (isBold() ? Font.BOLD : Font.PLAIN) | (isItalics() ? Font.ITALIC : Font.PLAIN), getFontSize());
		return f;
	}
	
	public void setFont(Font f) {
		int style = f.getStyle();
		// The branches map the four combinations of the BOLD and ITALIC bits onto the four style
		// entries; a plain font selects NONE.
		if ((style & Font.BOLD) != 0 && (style & Font.ITALIC) == 0)
			styleCombo.setSelectedItem(FontDialog$STYLE.BOLD);
		else if ((style & Font.ITALIC) != 0 && (style & Font.BOLD) == 0)
			styleCombo.setSelectedItem(FontDialog$STYLE.ITALICS);
		else if ((style & Font.BOLD) != 0 && (style & Font.ITALIC) != 0)
			styleCombo.setSelectedItem(FontDialog$STYLE.BOLD_ITALICS);
		else
			styleCombo.setSelectedItem(FontDialog$STYLE.NONE);
			
		// iterate through all items to try to match the desired Font
		for(int i = 0; i < fontCombo.getItemCount(); i++) {
			if (f.getFamily().compareToIgnoreCase((fontCombo.getItemAt(i)).font.getFamily()) == 0) {
				fontCombo.setSelectedIndex(i);
				// Stops at the first name matching case-insensitively; without a match the font
				// selection is left unchanged while the style has already been changed.
				return;
			}
		}		
	}
	
	/** Returns the font name selected in the dialog. */
	public String getFontName() {
		return ((FontDialog$FontLabel) fontCombo.getSelectedItem()).font.getFontName();
	}
	
	/** Sets the font name selected in the dialog. */
	public void setFontName(String name) {
		for(int i = 0; i < fontCombo.getItemCount(); i++) {
			if (name.compareToIgnoreCase((fontCombo.getItemAt(i)).font.getFontName()) == 0) {
				fontCombo.setSelectedIndex(i);
				return;
			}
		}		
	}	
	
	/** Returns the font size for the selected item.**/
	public int getFontSize() {
		return sizeSpinner.getIntValue();
	}
	
	/** Sets the font size and draws the preview.**/
	public void setFontSize(int pointSize) {
		sizeSpinner.setValue(pointSize);
		previewPanel.updatePreview();
	}
	
	/** Returns true if the Italics option is selected, false otherwise.**/
	public boolean isItalics() {
		FontDialog$STYLE item = (FontDialog$STYLE) styleCombo.getSelectedItem();
		if (item.equals(FontDialog$STYLE.ITALICS) || item.equals(FontDialog$STYLE.BOLD_ITALICS))
			return true;
		else
			return false;
	}
	
	/** Returns true if the Bold option is selected, false otherwise.**/
	public boolean isBold() {
		FontDialog$STYLE item = (FontDialog$STYLE) styleCombo.getSelectedItem();
		if (item.equals(FontDialog$STYLE.BOLD) || item.equals(FontDialog$STYLE.BOLD_ITALICS))
			return true;
		else
			return false;
	}
	
	/** Sets the style (NONE (Plain), Bold, Italics or Bold Italics).**/
	public void setStyle(FontDialog$STYLE style) {
		styleCombo.setSelectedItem(style);
		previewPanel.updatePreview();
	}

	/** Returns the foreground color selected in the dialog.**/
	public Color getForegroundColor() {
		return foregroundButton.color;
	}
	
	/** Sets the foreground color selected in the dialog.**/
	public void setForegroundColor(Color foregroundColor) {
		foregroundButton.setColor(foregroundColor);
	}
	
	/** Returns the background color selected in the dialog.**/
	public Color getBackgroundColor() {
		return backgroundButton.color;
	}
	
	/** Sets the background color selected in the dialog.**/
	public void setBackgroundColor(Color backgroundColor) {
		backgroundButton.setColor(backgroundColor);
	}
		
	/**
	 * Returns the justification of the selected item.
	 */
	public Justification getJustification() {
		return (Justification)justifyButton.getSelectedIdentifier();
	}

	/**
	 * Sets the selected justification and updates the preview.
	 */
	public void setJustification(Justification justification) {
		justifyButton.setSelectedIdentifier(justification);
		previewPanel.updatePreview();
	}
	
	/**
	 * Returns the word wrap fit setting for the annotation.
	 */
	public ParagraphAnnotation.Fit getFit() {
		return (ParagraphAnnotation.Fit)fitButton.getSelectedIdentifier();
	}

	/**
	 * Sets the word wrap fit setting for the annotation.
	 */
	public void setFit(ParagraphAnnotation.Fit fitWord) {
		fitButton.setSelectedIdentifier(fitWord);
	}
	
	public void setOnlyEnableItem(ParagraphAnnotation.Fit fitMode) {
		if (fitMode != null)
			fitButton.setOnlyEnabledItem(fitMode);
	}
	
	/** Returns whether the OK button was pressed (true) or the X, cancel or
	 *  escape key(s) (false).**/
	public boolean okPressed() {
		return okPressed;
	}
				
	// utility function to return a horizontal panel with the component on the left
	private JPanel getHPanel(JComponent c) {
		JPanel hPanel = new JPanel();
        hPanel.setLayout(new StackedBorderLayout(5, 5));
		hPanel.add(c, "West");
		hPanel.add(Box.createHorizontalGlue(), "Center");
		return hPanel;
	}

	/** Accept button on Dialog is pressed.**/
	public void accept() {
		// Runs before the fields are copied, so okPressed is true even if one of the getters below
		// throws.
		this.okPressed = true;
		
		properties.fontName = getFontName();     
		properties.fontSize = getFontSize();
		// The weight is written back as exactly WEIGHT_BOLD or WEIGHT_REGULAR, so a custom weight
		// read in init is lost after accept.
		properties.fontWeight = this.isBold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR;     
		properties.fontPosture = this.isItalics() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR;     
	    properties.foregroundColor = getForegroundColor();	   
	    properties.backgroundColor = getBackgroundColor();	
	    properties.justification = getJustification();
	    properties.placeFit = getFit();
	}

	/** Cancel button on Dialog is pressed.**/
	public void cancel() {}

	/** Help Button on Dialog is pressed.**/
	public void help() {}
	
	/** Listens for action events and handles them.**/
	@Override
	public void actionPerformed(ActionEvent e) {
		// font name combo
		if (e.getSource().equals(fontCombo)) {
			previewPanel.updatePreview();
			return;
		}
		
		// font style combo
		if (e.getSource().equals(styleCombo)) {
			previewPanel.updatePreview();
			return;
		}
		
		// justify button
		if (e.getSource().equals(justifyButton)) {
			previewPanel.updatePreview();
			return;
		}
				
		// fit button
		if (e.getSource().equals(fitButton)) {
			previewPanel.updatePreview();
			return;
		}
						
		// Events from sources other than the four controls above, such as the dialog's own
		// buttons, go to the base dialog.
		super.actionPerformed(e);
	}
	

	// listens to the spinner and when it changes update the preview
	@Override
	public void stateChanged(ChangeEvent e) {
		// font size spinner
		if (e.getSource().equals(sizeSpinner))
			previewPanel.updatePreview();		
	}
	
    public static void main(String[] args) {
        LookAndFeelManager.setNativeLookAndFeel();
        	
		TextAnnotationProperties properties = new TextAnnotationProperties( new Rectangle(10, 10), ParagraphAnnotation.Fit.ShrinkFill, new Justification(Justification.Justify.CENTER, Justification.Justify.LEFT),
				"Arial", TextAttribute.WEIGHT_BOLD.floatValue(), TextAttribute.POSTURE_OBLIQUE.floatValue(), 15,
				Color.red, Color.yellow, false );
		
		FontDialog dlg = new FontDialog( null, properties);
        dlg.setVisible(true);
        // The returned flag is discarded; this demo only opens the dialog.
        dlg.okPressed();
    }
    
}
