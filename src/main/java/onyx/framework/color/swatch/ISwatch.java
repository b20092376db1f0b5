package onyx.framework.color.swatch;

import onyx.framework.controls.gridselector.GridColorSelectable;

/**
 * A grid of color patches with a header for each row and column.
 */
public interface ISwatch {

	public GridColorSelectable[][] getGridPatches();

	public String[] getRowHeaders();

	public String[] getColumnHeaders();

	public int getRowCount();

	public int getColumnCount();
}
