package onyx.core.controls.dialogs;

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
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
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

import net.jcip.annotations.GuardedBy;

import onyx.core.source.variabledata.TextAnnotationProperties;
import onyx.framework.color.colorchooser.OnxColorChooser;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Justification.Justify;
import onyx.framework.utils.Resolution;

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
	GenericComboBox<FontLabel> fontCombo;
	IntegerEdit sizeSpinner;
	private GenericComboBox<STYLE> styleCombo;
	private FitButton fitButton;
	private JustifyButton justifyButton;
	ColorPanel foregroundButton;
	ColorPanel backgroundButton;
	PreviewPanel previewPanel;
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
		fontCombo = new GenericComboBox<FontLabel>();

		// add the fonts to the combobox
		if (fonts != null && fonts.size() > 0) {
			for (Font f : fonts) {
				// only list fonts which can display the sample text
				if (f.canDisplayUpTo(sampleText) == -1) {
					FontLabel fontLabel = new FontLabel(this, f);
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
		styleCombo = new GenericComboBox<STYLE>();
		styleCombo.addItem(STYLE.NONE);
		styleCombo.addItem(STYLE.BOLD);
		styleCombo.addItem(STYLE.ITALICS);
		styleCombo.addItem(STYLE.BOLD_ITALICS);
		
		// Any weight other than exactly regular counts as bold, so a semibold or light value also
		// selects a bold style here.
		boolean isBold = properties.fontWeight != TextAttribute.WEIGHT_REGULAR.floatValue(); 
		boolean isItalics = properties.fontPosture != TextAttribute.POSTURE_REGULAR.floatValue(); 
		
		// With neither flag set no selection is made, which leaves NONE selected as the first item
		// added.
		if (isBold && isItalics)
			styleCombo.setSelectedItem(STYLE.BOLD_ITALICS);
		else if (isBold)
			styleCombo.setSelectedItem(STYLE.BOLD);
		else if (isItalics)
			styleCombo.setSelectedItem(STYLE.ITALICS);
		
		styleCombo.addActionListener(this);
		controlsPanel.add(new JLabel(getString("style_colon")));   
		controlsPanel.add(styleCombo);

		// Foreground color
		foregroundButton = new ColorPanel(this, properties.foregroundColor);
		controlsPanel.add(new JLabel(getString("color_colon")));
		controlsPanel.add(foregroundButton);		
		
		// Background color
		backgroundButton = new ColorPanel(this, properties.backgroundColor);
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
		previewPanel = new PreviewPanel(this);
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
		Font baseFont = fontCombo.getSelectedItem().font;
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
			styleCombo.setSelectedItem(STYLE.BOLD);
		else if ((style & Font.ITALIC) != 0 && (style & Font.BOLD) == 0)
			styleCombo.setSelectedItem(STYLE.ITALICS);
		else if ((style & Font.BOLD) != 0 && (style & Font.ITALIC) != 0)
			styleCombo.setSelectedItem(STYLE.BOLD_ITALICS);
		else
			styleCombo.setSelectedItem(STYLE.NONE);
			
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
		return fontCombo.getSelectedItem().font.getFontName();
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
		STYLE item = styleCombo.getSelectedItem();
		if (item.equals(STYLE.ITALICS) || item.equals(STYLE.BOLD_ITALICS))
			return true;
		else
			return false;
	}
	
	/** Returns true if the Bold option is selected, false otherwise.**/
	public boolean isBold() {
		STYLE item = styleCombo.getSelectedItem();
		if (item.equals(STYLE.BOLD) || item.equals(STYLE.BOLD_ITALICS))
			return true;
		else
			return false;
	}
	
	/** Sets the style (NONE (Plain), Bold, Italics or Bold Italics).**/
	public void setStyle(STYLE style) {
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
    

	/** A panel subclass which provides a simple means to update and render a color for the UI.**/
	@SuppressWarnings("serial")
	static class ColorPanel extends JPanel implements MouseListener {	
		/** The panel within this panel used to render the color.**/
		private JPanel colorPanel = new JPanel();
		/**
		 * Null means no color; the panel then shows a fully transparent swatch.
		 */
		Color color;
		final FontDialog owner;
	
		/**
		 * Creates the panel showing the given color.
		 * @param color The color to be shown.
		 */
		public ColorPanel(FontDialog owner, Color color) {
			this.owner = owner;
			colorPanel.setPreferredSize(new Dimension(10, 15));
			colorPanel.setOpaque(true);
			colorPanel.addMouseListener(this);
			setColor(color);

			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), 
					BorderFactory.createEmptyBorder(2, 2, 2, 2)));
			this.setLayout(new StackedBorderLayout());
			this.add(colorPanel);
		}
		
		/** Sets the color for the associated component and draws it on the panel.**/
		public void setColor(Color c) {
			this.color = c;	
			// Copying through getRGB keeps the alpha of the chosen color, and the new instance is what
			// the swatch paints.
			this.colorPanel.setBackground(c == null ? new Color(255, 255, 255, 0) : new Color(c.getRGB()));
			this.colorPanel.repaint();	  
		}
	
		/** Opens a color chooser and applies the chosen color to the panel and the preview.**/
		@Override
		public void mouseClicked(MouseEvent e) {
			// Builds a new chooser on each click and stores it on the owner, replacing any earlier
			// one.
			owner.colorChooser = new OnxColorChooser(owner.getDialog(), color, null, true, null, false, true, null);
	        owner.colorChooser.setColor(color);
	        owner.colorChooser.setVisible(true);
	        if (owner.colorChooser.acceptPressed()) {
	        	// A null color from an accepted chooser is ignored, so this panel cannot be cleared
	        	// back to null by clicking.
	        	if (owner.colorChooser.getColor() != null) {
	        		this.setColor(owner.colorChooser.getColor());
	    	        owner.previewPanel.updatePreview();
	        	}
	        }
		}
	
		@Override public void mousePressed(MouseEvent e) {}
		@Override public void mouseReleased(MouseEvent e) {}
		@Override public void mouseEntered(MouseEvent e) {}
		@Override public void mouseExited(MouseEvent e) {}
	
		private static final long serialVersionUID = 2118573876167676251L;
	}

	/**
	 * An entry of the font combo box: a font, shown by its name.
	 */
	static class FontLabel {
		final FontDialog owner;
		final Font font;

		FontLabel(FontDialog owner, Font font) {
			this.owner = owner;
			this.font = font;
		}

		@Override
		public String toString() {
			return font.getFontName();
		}
	}

	/** This class responsible for displaying a preview of the text font name/size etc.**/
	@SuppressWarnings("serial")
	static class PreviewPanel extends JPanel implements ComponentListener {
    
	    /** The lock used to update the preview panel image.**/
	    private final Object updateLock = new Object();
	
	    /** The rendered image used in the preview.**/
	    @GuardedBy("updateLock")
		private BufferedImage previewImage;
	
	    /** The resolution of the onscreen preview so the text shows at proper size.**/
	    private final Resolution previewRes;
		final FontDialog owner;
   	
	    /**
	     * A constructor which computes the proper on-screen resolution and
	     * creates an initial image for the image.
	     */
		public PreviewPanel(FontDialog owner) {
			this.owner = owner;
			int res = Toolkit.getDefaultToolkit().getScreenResolution();
			this.previewRes = new Resolution(res, res);
			this.addComponentListener(this);
			// Called before the panel has a size, so the first image uses the annotation's own
			// placement through the zero-size branch in updatePreviewImage.
			updatePreviewImage();
		}

		/** 
		 * Updates the preview image and repaints the panel.
		 */
		public void updatePreview() {		
			// draw the annotation before repainting so the old painting sequence 
			// will clear the background and show the new preview
			updatePreviewImage();	
		
			repaint();
		}
	
		/**
		 * Updates the preview image with the selected text properties so the 
		 * instance variable in the paint method will be up to date.
		 */
		private void updatePreviewImage() {
			Collection<Annotation> annotations = new LinkedList<Annotation>();
		
			Rectangle rect = getBounds();
			
			// The annotation is built before the zero check, so it is placed at the panel bounds even
			// when those bounds are empty.
			if (rect.width < 0)
				rect.width = 0;
		
			if (rect.height < 0)
				rect.height = 0;
		
			// add coordinates setting for rendered operators to fit in the dimension of the panel
			Annotation ann = getAnnotation(owner.sampleText, previewRes);
			Rectangle annRect = ann.getPlacement();
			// With an empty panel, the annotation's placement sets the render area; otherwise the
			// panel bounds do.
			if (rect.width == 0 || rect.height == 0) {
				rect.x = annRect.x;
				rect.y = annRect.y;
				rect.width = annRect.width;
				rect.height = annRect.height;
			}
		
			annotations.add(ann);
	
			// set the image rendering hints
			ImageLayout imageLayout = new ImageLayout();
			ColorModel colorModel = ColorModel.getRGBdefault();
			ColorSpace colorSpace = colorModel.getColorSpace();
			imageLayout.setColorModel(colorModel);
			// The 64x64 sample model only fixes the band layout of the RGB default model; it does not
			// limit the image size.
			imageLayout.setSampleModel(colorModel.createCompatibleSampleModel(64, 64));
			RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
			Number[] background = new Number[1];
			// One fill value, 255 for an sRGB color space and 0 otherwise.
			background[0] = colorSpace.isCS_sRGB() ? 255 : 0;
		
			// add cache hint for onyx application
			rh.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
		
			// param block for annotator
			ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
		    pb.setParameter("annotations", annotations);
			pb.setParameter("fillColor", background);
			// The canvas reaches from the origin to the far corner of rect, so content at rect.x,
			// rect.y is inside the image and can be cropped out below.
			pb.setParameter("size", new Dimension(rect.x + rect.width, rect.y + rect.height));

			// create the annotation and crop off the portion that is needed (do not
			// display the parts of the image that are to the left and above preview). 
			RenderedOp renderedOp = JAI.create("Annotator", pb, rh);
			Rectangle annotationBounds = renderedOp.getBounds();
		
			// Width and height are widened by the offset of the rendered bounds from rect; with the
			// bounds at the origin and rect at 5,5, a 100x50 image gives a 95x45 crop.
			Dimension cropBounds = new Dimension( annotationBounds.width + (annotationBounds.x - rect.x), annotationBounds.height + (annotationBounds.y - rect.y));

			RenderedOp cropOp = JAICreator.createCropOp( renderedOp, new Rectangle(rect.getLocation(), cropBounds), null);
		
			// move the cropped segment (which is no longer at origin to origin point on panel
			RenderedOp translateOp = JAICreator.moveOriginTo(cropOp, 0, 0, null);
			BufferedImage tempImage = ImageUtil.planarToBufferedImage(translateOp);
			// Assigned without holding updateLock, although paint reads the field under that lock.
			previewImage = tempImage;
		}

		/**
		 * Creates a ParagraphAnnotation for the given text using the settings
		 * currently selected in the dialog, placed at the bounds of this panel.
		 */
		public Annotation getAnnotation(String text, Resolution annotationRes) {	
			Rectangle placement = getBounds();
		
			// Only the family name is taken from the combo; FontUtil derives the actual size from the
			// spinner value at the preview resolution, so text shows at physical size.
			Font font = FontUtil.getFont(new Font(owner.fontCombo.getSelectedItem().font.getFontName(), Font.PLAIN, 12), 
					owner.sizeSpinner.getIntValue(), annotationRes);
		
			Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
			map.put(TextAttribute.FONT, font);
			map.put(TextAttribute.FAMILY, font.getFamily());
			map.put(TextAttribute.FOREGROUND, owner.foregroundButton.color);
			map.put(TextAttribute.WEIGHT, this.owner.isBold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
			map.put(TextAttribute.POSTURE, this.owner.isItalics() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
	        // SIZE is set from the resolution-scaled font size, not from the raw spinner value.
	        map.put(TextAttribute.SIZE, Integer.valueOf(font.getSize())); 
	    	map.put(TextAttribute.TRANSFORM, font.getTransform());
    	
			Font postAttrFont = new Font(map);

			return new ParagraphAnnotation(text, postAttrFont, placement, owner.backgroundButton.color, owner.getFit(), owner.getJustification());
		}
	
		/** Renders the preview panel and the sample text.**/
		@SuppressWarnings("restriction")
		@Override
		public void paint(Graphics g) {
			super.paint(g);

			Graphics2D g2 = (Graphics2D)g;
		
			// get panel area
			Insets insets = this.getInsets();
			// The image may still be null when no preview has been built, and nothing is drawn then.
			synchronized (updateLock) {
				if (previewImage != null)
					g2.drawImage(previewImage, insets.left, insets.top, null);
			}
		}

		/**
		 * Listens for component resizing and updates the preview image based on
		 * the updated width and height.
		 */
		@Override
		public void componentResized(ComponentEvent e) {
			updatePreview();
		}

		@Override 
		public void componentMoved(ComponentEvent e) {}

		/**
		 * Updates the preview image when the component is shown.
		 */
		@Override
		public void componentShown(ComponentEvent e) {
			updatePreview();
		}

		@Override
		public void componentHidden(ComponentEvent e) {}
	
		private static final long serialVersionUID = 3486095288706295786L; 
	}

	/**
	 * This annotation has no effect on an enum, since enums are serializable by name.
	 */
	@SuppressWarnings("serial")
	public enum STYLE {
		/**
		 * Labels are read from the dialog's resource bundle when the enum class is first loaded, so
		 * later locale changes are not reflected in them.
		 */
		NONE(FontDialog.getString("none")),
		BOLD(FontDialog.getString("bold")),
		ITALICS(FontDialog.getString("italics")),
		BOLD_ITALICS(FontDialog.getString("bold_italics"));
	
		private String text;
	
		private STYLE(String text) {
			this.text = text;
		}
	
		public final String toString() {
			return text;
		}
	}
}
