package onyx.framework.controls.gridselector;

import java.awt.Graphics;

/**
 * A cell of a {@link GridSelector}: paints itself in the rectangle it is given and keeps its own
 * selection state.
 */
public interface IGridSelectable {

	public void paint(Graphics g, int x, int y, int w, int h);

	public void setSelected(boolean selected);

	public boolean isSelected();

	/**
	 * Marks the cell as inside (or outside) the range the user may select.
	 */
	public void setInCapRange(boolean inCapRange);

	public void setInsets(int top, int left, int bottom, int right);
}
