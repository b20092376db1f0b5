/*
 * Paints one color swatch as a cell of a grid selector. When selected it first draws a frame in
 * the selection color, then fills an inner square with the stored color. Out of cap range, the
 * square is drawn faint and without its black outline. The grid sets state through the setters and
 * calls paint with the cell's bounds.
 */
package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class GridColorSelectable implements IGridSelectable {

	private boolean selected = false;
	private boolean inCapRange = true;
	private Color color;
	private Color selectedColor = Color.RED;
	/**
	 * Width in pixels of the selection frame, also used as the inset of the swatch from the cell
	 * edge.
	 */
	final private int BORDER_SIZE = 2;
	
	public GridColorSelectable(Color color){
		this.color = color;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setSelectionColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}
	
	public void paint(Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D) g; 
		if (selected) {
			g2.setColor( selectedColor );
			
			// Four strips along the left, top, right and bottom edges form the frame; they overlap
			// at the corners, which is harmless for a solid fill.
			g.fillRect(x, y, BORDER_SIZE, h);
			g.fillRect(x, y, w, BORDER_SIZE);
			g.fillRect(x+w-BORDER_SIZE, y, BORDER_SIZE, h);
			g.fillRect(x, y+h-BORDER_SIZE, w, BORDER_SIZE);
		}
		Dimension buttonSize = new Dimension( w, h );
		
		// Rebuilding from RGB drops any alpha in the stored color, so the swatch is opaque in
		// range, while alpha 30 of 255 leaves it mostly see-through out of range.
		int r = color.getRed();
        int gr = color.getGreen();
        int b = color.getBlue();		
        g2.setColor( new Color(r, gr, b) );
        if ( !inCapRange ) {
        	g2.setColor( new Color(r, gr, b, 30) );
        }
		// Example: with w 20 the square starts 2 pixels in and is 16 pixels on a side.
		g2.fillRect( x + BORDER_SIZE,
									y + BORDER_SIZE,
									buttonSize.width - (BORDER_SIZE*2),
									buttonSize.width - (BORDER_SIZE*2) );
		if ( inCapRange ) {
			g2.setColor( Color.BLACK );
			// Both sizes are one less than the fill because drawRect covers one extra pixel at the
			// right and bottom, so the outline lands on the fill's edge.
			g2.drawRect( x + BORDER_SIZE,
										y + BORDER_SIZE,
										buttonSize.width - (BORDER_SIZE*2) - 1,
										buttonSize.width - (BORDER_SIZE*2) - 1 );								
		}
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
	
	public void setInsets(int top, int left, int bottom, int right) {
	}
	
}
