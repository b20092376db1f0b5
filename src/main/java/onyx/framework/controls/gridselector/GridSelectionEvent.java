/*
 * Event telling listeners which cell of a grid was selected and at which row and column. The grid
 * is passed as the event source and is also returned by getGrid.
 */
package onyx.framework.controls.gridselector;

import java.util.EventObject;

public class GridSelectionEvent extends EventObject {
		
	private static final long serialVersionUID = 7252121428299014568L;
	private IGridSelectable cell;
	private int row,column;
	private GridSelector grid;
	
	public GridSelectionEvent (GridSelector grid, IGridSelectable cell, int row, int column ) {
		super( grid );
		this.grid = grid;
		this.cell = cell;
		this.row = row;
		this.column = column;
	}
	
	public GridSelector getGrid(){
		return this.grid;
	}
	
	public IGridSelectable getGridSelectable() {
		return this.cell;
	}
	
	public int getRow() {
		return this.row;
	}
	
	public int getColumn() {
		return this.column;
	}
}
