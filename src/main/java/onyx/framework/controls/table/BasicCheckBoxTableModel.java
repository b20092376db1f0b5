/*
 * Check-box table model whose rows are the entries of boolVals; concrete subclasses supply column
 * names, cell access and editability. Global selection reads and rewrites every entry, forwarding
 * each change through setValueAt.
 */
package onyx.framework.controls.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/***
 * 	Completely implemented extension of CheckBoxTableModel, only requires
 * 	table specific methods like setValueAt, getValueAt, etc...
 */
public abstract class BasicCheckBoxTableModel extends CheckBoxTableModel
{
  //	Version ID for serialization
  private static final long serialVersionUID = -500286120467735211L;

	protected ArrayList<Boolean> boolVals = new ArrayList<Boolean>();

	public void doGlobalSelection( int column )
	{
	  GlobalSelectState state = getGlobalSelectionState( column );
	  // Any state but ALL_SELECTED selects every row; ALL_SELECTED clears every row.
	  boolean doSelect = (state == GlobalSelectState.NONE_SELECTED) || (state == GlobalSelectState.SOME_SELECTED);
	
	  for( int i = 0; i < this.boolVals.size(); ++i )
	  {
	     this.boolVals.set( i, doSelect );
	     this.setValueAt( doSelect, i, column );
	  }
	}
	
	/**
	 * The state comes from boolVals alone, whatever column is passed.
	 */
	public GlobalSelectState getGlobalSelectionState( int column )
	{
	  boolean hasSelected = false;
	  boolean hasUnselected = false;
	
	  for( boolean b : this.boolVals )
	  {
	     if( b ) hasSelected = true;
	     else hasUnselected = true;
	  }
	
	  if( hasSelected && !( hasUnselected ) )
	  {
	     return GlobalSelectState.ALL_SELECTED;
	  }
	
	  // Mixed values give SOME_SELECTED, and so does an empty list, since neither flag gets set;
	  // only a non-empty all-false list returns NONE_SELECTED.
	  if( hasSelected || !( hasUnselected ) ) return GlobalSelectState.SOME_SELECTED;
	  
    return GlobalSelectState.NONE_SELECTED;
	}
	
	public Collection<Integer> getGlobalSelectionColumns()
	{
	  LinkedList l = new LinkedList();
	  // Only column 0 offers global selection.
	  l.add( Integer.valueOf( 0 ) );
	  return l;
	}
	
	//	TABLE MODEL METHODS WE STILL HAVE TO IMPLEMENT OR OVERRIDE...
  public Class<?> getColumnClass(int column)
	{
	  // The column type comes from row 0's value; with no rows or a null value it falls back to
	  // Object.
	  Object value = ( this.getRowCount() > 0 ) ? this.getValueAt( 0, column ) : null;
	  return ( value != null ) ? value.getClass() : Object.class;
	}
	
	public int getRowCount()
	{
	  return boolVals.size();
	}

	public abstract String getColumnName(int column);
	public abstract int getColumnCount();
	public abstract boolean isCellEditable(int row, int column);
	public abstract void setValueAt(Object aValue, int row, int column);
	public abstract Object getValueAt(int row, int column);
}
