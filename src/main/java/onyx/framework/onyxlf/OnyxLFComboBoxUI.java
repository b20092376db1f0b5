package onyx.framework.onyxlf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Onyx look and feel for Combo Box. 
 */
public class OnyxLFComboBoxUI extends BasicComboBoxUI {

    // default foreground and background colours for this component
    protected Color foreground, background, enabledBorder, 
                    editColor, gradientTopNormal, gradientBottomNormal;

    /**
     * Protected boolean variable which says whether the default colours for this
     * component were set or not.
     */
    protected boolean defaults_initialized = false;

    /**
     * Creates a instance of <code>OnyxLFComboBoxUI</code> component for the specified
     * component
     * 
     * @param component JComponent
     * 
     * @return javax.swing.plaf.ComponentUI
     */
    public static ComponentUI createUI(JComponent component) {
	return new OnyxLFComboBoxUI();
    } // end method createUI

    /**
     * Installs this UI on the given component and disables focus requests on click.
     * 
     * @param component JComponent
     */
    public void installUI(JComponent component) {
	super.installUI(component);
	// Keeps a mouse click on the combo box from taking keyboard focus; isFocusTraversable still
	// returns true, so the box stays reachable by keyboard traversal.
	comboBox.setRequestFocusEnabled(false);
    } // end method installUI

    /**
     * Sets the defaults UI components and reads the colours used by this class.
     */
    protected void installDefaults() {

	super.installDefaults();

	// The colours are read only once per UI instance, and nothing in this class resets the flag,
	// so a later change to the UIManager values does not reach an installed combo box.
	if (!defaults_initialized) {

	    // get the default colours for this component from the UIManager
	    background = UIManager.getColor("ComboBox.background");
	    foreground = UIManager.getColor("ComboBox.foreground");
	    enabledBorder = UIManager.getColor("ComboBox.enabledBorderColor");
	    editColor = UIManager.getColor("ComboBox.editColor");
	    gradientTopNormal = UIManager.getColor("ComboBox.gradientTopNormal");
	    gradientBottomNormal = UIManager.getColor("ComboBox.gradientBottomNormal");

	    defaults_initialized = true;
	}

    } // end method installDefaults

    /**
     * Installs the arrow button , editor and the label pane in which the current value
     * is displayed.
     */
    protected void installComponents() {
	// arrowButton is a protected variable of type JButton defined in BasicComboBoxUI;
	// it is obtained via createArrowButton().
	arrowButton = createArrowButton();

	// createArrowButton here always returns null, so no arrow button is added; the arrow is
	// painted by paintIcon instead.
	if (arrowButton != null) {
	    comboBox.add(arrowButton);
	}
	
	// editor is a protected variable of type ComboBoxEditor in BasicComboBoxUI 
	// defining the editor used with the combo box when the combo box is editable .
	if (comboBox.isEditable()) {
	    addEditor();
	}
	
	// currentValuePane is defined in superclass
	// CellRendererPane currentValuePane : Component used to ensure that the component value is painted properly
	comboBox.add(currentValuePane);
    } // end method installComponents

    protected int getButtonLeft(Insets insets){
        // Right edge minus the right inset and the button width, with one more pixel for the
        // border stroke. For example, a width of 120, a right inset of 2 and a button 21 wide give
        // 120 - 1 - 23 = 96.
        return comboBox.getWidth()-1 - (insets.right + getButtonWidth(insets));
   }

    protected int getButtonLeft(){
        return getButtonLeft(comboBox.getInsets());
    }

   protected int getButtonWidth(Insets insets){
       return getButtonWidth(insets, comboBox.getHeight());
   }

    protected int getButtonWidth (Insets insets, int height){
        // The button is the inner height scaled by 21/19, using integer division. For example, a
        // height of 23 with top and bottom insets of 2 gives 19 * 21 / 19 = 21.
        return (height - (insets.top + insets.bottom)) * 21 / 19;
   }

    protected int getButtonWidth(){
        return getButtonWidth(comboBox.getInsets());
    }

    /**
     * Renders the entire combo box.
     * 
     * @param graphics Graphics
     * 
     * @param component JComponent
     */
    public void paint(Graphics graphics, JComponent component) {
		Insets insets = component.getInsets();
		Rectangle rect;
	
		// hasFocus : True if combo box is in focus
		hasFocus = comboBox.hasFocus();
	
		// If the combo box is not editable ( which is the default state) then paint the combo box's current value
		if (!comboBox.isEditable()) {
		    rect = rectangleForCurrentValue();
		    paintCurrentValueBackground(graphics, rect, hasFocus);
		    paintCurrentValue(graphics, rect, hasFocus);
		}
		// Border and icon painting work in coordinates relative to the inset corner; the translate
		// back at the end of paint must stay paired with this one.
		graphics.translate(insets.left, insets.top);
		graphics.setColor(foreground);
		// Uses only the right and bottom inset sizes as width and height, starting from the
		// translated origin.
		graphics.fillRect(0, 0, insets.right , insets.bottom);
		paintBorder(graphics, component, insets);
		paintIcon(graphics, component, insets);
	
		graphics.translate(-insets.left, -insets.top);
    } // end method paint

    /**
     * Paints the border of the combo box.
     * 
     * @param graphics Graphics
     * 
     * @param component JComponent
     * 
     * @param insets Insets
     */
    protected void paintBorder(Graphics graphics, JComponent component, Insets insets) {

	int width = component.getWidth() - 1 - insets.right;
	int height = component.getHeight() - 1 - insets.bottom;

	Graphics2D g2d = (Graphics2D) graphics;

	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	g2d.setStroke(new BasicStroke(1.5f));

	g2d.setColor(enabledBorder);

	g2d.drawRoundRect(0, 0, width, height, 6, 6);

	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

    } // end method paintBorder

    /**
     * Paints the drop-down button area with a gradient, its border and the arrow icon.
     * 
     * @param graphics Graphics
     * @param component JComponent
     * @param insets Insets
     */
    protected void paintIcon(Graphics graphics, JComponent component, Insets insets) {

	// the arrow icon of the drop-down button
	ImageIcon _imageIcon;

	int width = component.getWidth() - 1 - insets.right;
	int height = component.getHeight() - 1 - insets.bottom;
	int location = getButtonLeft(insets);

	Graphics2D g2d = (Graphics2D) graphics;
	// The gradient runs vertically from the top colour at y 0 to the bottom colour at the border
	// height, so it is the same whatever the button's x position.
	Paint paint = new GradientPaint(0.0f, 0.0f, gradientTopNormal, 0.0f, height, gradientBottomNormal);
	g2d.setPaint(paint);

	// Starts 2 pixels right of the button's left edge so that the current value area and the
	// button stay visibly apart.
	g2d.fillRoundRect(location + 2, 0, width - location - 2, height, 6, 6);

	g2d.setColor(enabledBorder);
	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	g2d.drawRoundRect(location + 2, 0, width - location - 2, height, 6, 6);
	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

	// The icon is loaded on every paint. If the resource is missing, getResource returns null and
	// the ImageIcon constructor fails.
	_imageIcon = createImageIcon("icons/ScrollDownButton.gif");

	Image image = _imageIcon.getImage();
	int icon_height = _imageIcon.getIconHeight();
	int icon_width = _imageIcon.getIconWidth();

	// Centres the icon horizontally in the button width, offset by the same 2 pixels used for the
	// button fill, and centres it vertically in the full component height.
	g2d.drawImage(image, getButtonLeft()+2 + (getButtonWidth(insets) - icon_width) / 2, (component.getHeight() - icon_height) / 2, null);
    } // end method paintIcon

    /**
     * Creates an image with the given pathname.
     * 
     * @param path String Location of the image
     * 
     * @return javax.swing.ImageIcon
     */
    protected static ImageIcon createImageIcon(String path) {
	URL imgURL = OnyxLFComboBoxUI.class.getResource(path);
	return new ImageIcon(imgURL);
    }

    // override this method to prevent original arrowbutton creation
    protected JButton createArrowButton(){
	return null;
    }

    public boolean isFocusTraversable(JComboBox c) {
	return true;
    }

    protected Rectangle rectangleForCurrentValue() {
	Insets insets = comboBox.getInsets();
	int height = comboBox.getHeight();

	// Leaves a 2 pixel margin inside the insets on the left and top, ends at the button's left
	// edge, and also takes 2 pixels off the bottom (4 in total from the height).
	return new Rectangle( insets.left + 2, insets.top + 2, getButtonLeft(insets)-(insets.left + 2), height - (insets.top + insets.bottom+4) );
	 
    } // end method rectangleForCurrentValue

    public Dimension getMinimumSize(JComponent c) {

	// The cached size is copied before it is returned so that callers cannot change the cache.
	if (!isMinimumSizeDirty) {
	    return new Dimension(cachedMinimumSize);
	}

	Dimension size = null;
	Insets insets = comboBox.getInsets();

	if (!comboBox.isEditable()) {

		size = getDisplaySize();
		size.height += (4 + insets.top + insets.bottom);
		// Reserves room for the painted button, sized from the final height so that it matches
		// getButtonWidth at that height, plus 2 pixels for its offset.
		size.width += getButtonWidth(insets, size.height) + insets.left + insets.right + 2;
	}
	else if (comboBox.isEditable() && editor != null) {
		size = getDisplaySize();
		size.height = Math.max(editor.getMinimumSize().height, size.height);

	    if (editor instanceof JComponent) {
		Insets editorInsets = ((JComponent) editor).getInsets();
		size.height += editorInsets.top + editorInsets.bottom;
	    }

		size.height += (4 + insets.top + insets.bottom);
		size.width += getButtonWidth(insets, size.height) + insets.left + insets.right + 2;
	}
	else {
	    size = super.getMinimumSize(c);
	}

	cachedMinimumSize = size;
	isMinimumSizeDirty = false;

	return new Dimension(size);
    } // end method getMinimumSize
}
