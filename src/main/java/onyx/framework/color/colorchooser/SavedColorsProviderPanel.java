/*
 * Keeps up to nine named colors in a three-by-three grid keyed by Point(column, row), and answers
 * color queries for the selected cell or any given cell. saveColors and loadColors move the grid
 * to and from a property through ColorHelper in row-major order. setSelectedColor writes into the
 * selected cell and then calls every registered repaint listener.
 */
package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JPanel;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorchooser.ColorHelper.ColorWithName;
import onyx.framework.color.colorchooser.SavedColorsPanel.ISavedColorsProvider;
import onyx.framework.color.colorchooser.SavedColorsPanel.SavedColor;
import onyx.framework.color.colorspace.OnxColor;

public class SavedColorsProviderPanel extends JPanel implements ISavedColorsProvider {
	private static final long serialVersionUID = -5211288337850404919L;
	
	private HashMap<Point, SavedColor> savedColors;
	private Point selectedLoc;
	private Collection<IResponse> repaintListeners;

	public SavedColorsProviderPanel() {
		super();
		savedColors = new HashMap<Point, SavedColor>();
		selectedLoc = new Point();
		repaintListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());
	}

	protected void saveColors(String propertyId, boolean force) {
		SavedColor clr;
		// Rows are walked outer and columns inner, so empty cells are skipped and later colors
		// move up: with only (0,0) and (2,1) filled, loadColors would put them back at (0,0) and
		// (1,0).
		Collection<SavedColor> col = new LinkedList<SavedColor>();

		for(int r = 0; r < 3; ++r) {
			for(int c = 0; c < 3; ++c) {
				if((clr = savedColors.get(new Point(c, r))) != null)
					col.add(clr);
			}
		}

		ColorHelper.setSavedColorsProperty(propertyId, col, force);
	}

	protected void loadColors(String propertyId, ColorSpace oppositeColorSpace, boolean keep) {
		// The map is emptied first, so a null result from ColorHelper leaves an empty grid rather
		// than the previous colors.
		savedColors.clear();

		Collection<ColorWithName> col;
		if((col = ColorHelper.getSavedColorsProperty(propertyId, oppositeColorSpace, keep)) == null)
			return;

		Point p = new Point(0, 0);

		for(ColorWithName cn : col) {
			SavedColor clr = new SavedColor(cn.color, cn.name);
			// A copy is the key because p changes on each pass, and Point hashes by x and y, so a
			// shared key would break lookups.
			savedColors.put(new Point(p), clr);

			p.x++;
			if(p.y >= 3) break;
			if(p.x >= 3) {
				p.x = 0;
				p.y++;
			}
		}
	}

	public float getAlphaPercent() {
		return ColorHelper.getAlphaPercent(getColor());
	}

	public OnxColor getColor() {
		SavedColor clr;
		if((clr = savedColors.get(selectedLoc)) == null) return null;
		return clr.getColor();
	}

	public String getColorName() {
		SavedColor clr;
		if((clr = savedColors.get(selectedLoc)) == null) return null;
		return clr.getColorName();
	}

	public Color getPaintColor() {
		SavedColor clr;
		if((clr = savedColors.get(selectedLoc)) == null) return null;
		return clr.getPaintColor();
	}
	@Override
	public Color getPaintColor(int column, int row) {
		Point p = new Point(column, row);

		SavedColor clr;
		if((clr = savedColors.get(p)) == null) return null;
		return clr.getPaintColor();
	}

	public void setSelectedColor(OnxColor color, String colorName) {
		// The key is a copy because setSelectedLocation keeps the caller's Point, and a later
		// change to it must not move this entry.
		savedColors.put(new Point(selectedLoc), new SavedColor(color, colorName));
		notifyRepaintListeners();
	}
	@Override
	public void setSelectedLocation(Point loc) {
		selectedLoc = loc;
	}
	@Override
	public Point getSelectedLocation() {
		return selectedLoc;
	}

	@Override
	public void addRepaintListener(IResponse rl) {
		if((rl != null) && (!repaintListeners.contains(rl)))
			repaintListeners.add(rl);
	}
	@Override
	public void removeRepaintListener(IResponse rl) {
		if((rl != null) && (repaintListeners.contains(rl)))
			repaintListeners.remove(rl);
	}

	private void notifyRepaintListeners() {
		// Iterating over an array snapshot lets a listener add or remove listeners inside respond.
		for(IResponse rl : repaintListeners.toArray(new IResponse[0]))
			rl.respond();
	}
}
