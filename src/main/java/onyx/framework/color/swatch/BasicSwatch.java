package onyx.framework.color.swatch;

import java.util.ArrayList;
import java.util.Arrays;

import onyx.framework.controls.gridselector.GridColorSelectable;

/**
 * A basic swatch allows us to have fields common for all swatches.
 */

public abstract class BasicSwatch implements ISwatch {

	protected GridColorSelectable patches[][];

	protected String[] rowHeaders;
	protected String[] columnHeaders;
	protected int rows;
	protected int columns;
	/**
	 * When set, holds the original row indexes to show; null means every row is visible.
	 */
	protected ArrayList<Integer> visibleRowList;

	@Override
	public GridColorSelectable[][] getGridPatches() {
		//If we have to hide certain rows, then create a new array of patches for these rows
		if(visibleRowList != null)
		{
			// Rows are copied in ascending original index order, so the result follows patch order
			// whatever order the list has.
			GridColorSelectable[][] patchestoRet= new GridColorSelectable[getRowCount()][getColumnCount()];
			int index = 0;
			for (int r = 0; r < rows; r++) {
				if(visibleRowList.contains(r))
				{
					for (int c = 0; c < columns; c++) {
						patchestoRet[index][c] = patches[r][c];	
					}
					index++;
				}
			}
			return patchestoRet;
		}
		return patches;
	}

	@Override
	public String[] getRowHeaders(){
		//If we have to hide certain rows, then create a new array of rowHeaders for these rows
		if(visibleRowList != null)
		{
			String[] rowHeadersToRet =new String[getRowCount()]; 
			int index = 0;
			// Header order matches getGridPatches, because both scan rows in the same ascending
			// order.
			for (int c = 0; c < rows; c++) {
				if(visibleRowList.contains(c))
					rowHeadersToRet[index++] = rowHeaders[c];
			}
			return rowHeadersToRet;
		}
		return rowHeaders;
	}

	/**
	 * Set the values of the row headers
	 */
	public void setRowHeaders(String[] rowHeaders){
		// These checks run only with assertions enabled; otherwise a shorter array fails with an
		// index error in the loop below.
		assert rowHeaders != null;
		assert rowHeaders.length == this.rows;
		this.rowHeaders = new String[this.rows];
		for(int i = 0; i < this.rows; i++){
			this.rowHeaders[i] = rowHeaders[i];
		}
	}

	/**
	 * Sets the number of columns in this dataset and sets the column headers
	 */
	public void setColumns(int cols, String[] columnHeaders){
		assert columnHeaders != null;
		assert columnHeaders.length == cols;
		this.columns = cols;
		this.columnHeaders = new String[cols];
		for(int i = 0; i < cols; i++){
			this.columnHeaders[i] = columnHeaders[i];
		}
	}

	@Override
	public String[] getColumnHeaders(){
		return columnHeaders;
	}

	@Override
	public int getRowCount() {
		//Return the number of visible rows
		if(visibleRowList == null)
			return rows;
		return visibleRowList.size();
	}

	@Override
	public int getColumnCount() {
		return columns;
	}

	/**
	 * Set the indexes of the visible rows in this swatch
	 * list is assumed to be sorted
	 */
	public void setVisibleRows(ArrayList<Integer> visibleRowList)
	{
		// if null or no elements, nothing to do
		if(visibleRowList == null || visibleRowList.size() == 0) return;
		// This sorts a temporary array, so the stored list keeps the caller's order.
		Arrays.sort(visibleRowList.toArray());
		// Stores a copy, so later changes to the caller's list have no effect.
		this.visibleRowList = new ArrayList<Integer>(visibleRowList);
	}

	/**
	 * Check if the row at the specified index is visible in this swatch
	 */
	public boolean isRowVisible(int index)
	{
		//If no row list has been defined, then return true
		//Otherwise, return whether the index is present in the row list.
		if(visibleRowList == null)
			return true;
		return visibleRowList.contains(index);
	}
}
