/*
 * Shows an image as a grid cell, framed in the selection color when selected. When the cell is out
 * of cap range, a grayed copy is shown instead of the image.
 */
package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.GrayFilter;

public class GridImageSelectable implements IGridSelectable {
	
	private boolean selected = false;
	private boolean inCapRange = true;
	private Image image;
	private Image grayImage;
	private Color selectedColor = Color.red;
	final private int BORDER_SIZE = 2;
	
	public GridImageSelectable( Image image ) {
		this.image = image;
		// The gray copy is built once here, so paint only picks between two ready images.
		this.grayImage = GrayFilter.createDisabledImage(image);
	}
	
	public void setSelectionColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}
	
	public void paint(Graphics g, int x, int y, int w, int h) {
		if (selected) {
			g.setColor( selectedColor );
			
			g.fillRect(x, y, BORDER_SIZE, h);
			g.fillRect(x, y, w, BORDER_SIZE);
			g.fillRect(x+w-BORDER_SIZE, y, BORDER_SIZE, h);
			g.fillRect(x, y+h-BORDER_SIZE, w, BORDER_SIZE);
		}
		Image tmpImage = inCapRange ? image : grayImage;

		// Scales the image to the cell minus the border on each side, e.g. a 32 by 24 cell gets a
		// 28 by 20 image.
		g.drawImage(tmpImage, x+BORDER_SIZE, y+BORDER_SIZE,
	  			w-(BORDER_SIZE*2),h-(BORDER_SIZE*2), null );								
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
