/*
 * Draws a text label as a grid cell. Swing lays the text out inside padded insets, and it is
 * colored by cap-range state. If the text is wider than the cell it is cut short and ends in an
 * ellipsis. The selection frame is drawn first, so the text paints over it.
 */
package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class GridLabelSelectable implements IGridSelectable {
	private boolean selected = false;
	private boolean inCapRange = true;
	private String text;
	private int horizontalAlignment;
	private int verticalAlignment;
	private Insets insets = new Insets(0,0,0,0);
	private Color selectedColor = Color.RED;
	final private int BORDER_SIZE = 2;
	/**
	 * Default to the look and feel's label colors; the setters below override them.
	 */
	private Color enabledColor, disabledColor;
	
	public GridLabelSelectable(String text, int horizontalAlignment, int verticalAlignment) {
		this.text = text;
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
		enabledColor = UIManager.getDefaults().getColor("Label.foreground");
		disabledColor = UIManager.getDefaults().getColor("Label.disabledForeground");
	}
	
	public String getText() {
		return this.text;
	}
	
	public void setEnabledFontColor(Color color){
		this.enabledColor = color;
	}
	
	public void setDisabledFontColor(Color color){
		this.disabledColor = color;
	}
	
	public void setSelectedBorderColor(Color color){
		this.selectedColor = color;
	}
	
	public void paint(Graphics g, int x, int y, int w, int h) {
		Insets insets = new Insets(0,0,0,0);
		if (selected) {
			g.setColor( selectedColor );
			
			g.fillRect(x, y, BORDER_SIZE, h);
			g.fillRect(x, y, w, BORDER_SIZE);
			g.fillRect(x+w-BORDER_SIZE, y, BORDER_SIZE, h);
			g.fillRect(x, y+h-BORDER_SIZE, w, BORDER_SIZE);
		}
		
		String text = getText();
		Rectangle r = new Rectangle();
		Rectangle r1 = new Rectangle();
		Rectangle r2 = new Rectangle();
		// Adds 2 pixels to every stored inset, so with zero insets a 40 by 20 cell leaves a 36 by
		// 16 area for layout.
		Insets paddedInsets = new Insets(2+this.insets.top, 2+this.insets.left, 2+this.insets.bottom, 2+this.insets.right);
		r2.x = paddedInsets.left+x;
		r2.y = paddedInsets.top+y;
		r2.width = w - (paddedInsets.left + paddedInsets.right);
		r2.height = h - (paddedInsets.top + paddedInsets.bottom);
		// Places the text in r2 by the given alignments; r1 receives the text rectangle used for
		// drawing.
		SwingUtilities.layoutCompoundLabel(null, g.getFontMetrics(), text, null, verticalAlignment, horizontalAlignment, SwingConstants.CENTER, SwingConstants.CENTER, r2, r, r1,0);
		if (inCapRange) {
			g.setColor(this.enabledColor);
		} else {
			g.setColor(this.disabledColor);
		}
		
		// Saves the clip so that restricting it to the cell can be undone after drawing.
		Shape s = g.getClip();
		g.setClip(x, y, w-insets.right, h);
		
		// Shorten the text and append an ellipsis until it fits the cell width
		if (g.getFontMetrics().getStringBounds(text, g).getWidth() > w - insets.right) {
			String newText = "";
			// Each pass drops addDot plus one characters and appends an ellipsis. For "Hello":
			// "Hel...", then "He...", "H..." and "..." until one fits.
			int addDot = 1;
			while (true) {
				// The loop stops once addDot reaches the length. A one-character text stops here
				// at once and leaves newText empty.
				if (addDot >= text.length())
					break;
				newText = text.substring(0, text.length() - addDot - 1);
				newText += "...";
				if (g.getFontMetrics().getStringBounds(newText, g).getWidth() <= w - insets.right) {
					break;
				}
				addDot++;
			}
			text = newText;
		}
		
		// Adding the font size to the rectangle's top gives a rough baseline.
		g.drawString(text, r1.x, r1.y+g.getFont().getSize());
		g.setClip(s);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public void setInCapRange(boolean inCapRange) {
		this.inCapRange = inCapRange;
	}

	/**
	 * Stored insets are added to the 2-pixel padding in paint.
	 */
	public void setInsets(int top, int left, int bottom, int right) {
		this.insets = new Insets(top, left, bottom, right);
	}
}
