package onyx.framework.controls.table;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * Table models who wish to be a model for the <code>CheckBoxTable</code> should extend from this class. Each model
 * asserts the columns that can trigger a global selection event. The <code>CheckBoxTable</code> will populate the check
 * boxes automatically.
 * 
 */

public abstract class CheckBoxTableModel extends AbstractTableModel {
	private static final long	serialVersionUID	= 1542260498159851067L;

	/**
	 * The states of the selection check boxes on the header.
	 */
	public enum GlobalSelectState {
		/**
		 * All check boxes are selected.
		 */
		ALL_SELECTED,
		/**
		 * No check boxes are selected.
		 */
		NONE_SELECTED,
		/**
		 * Neither all nor none of the check boxes are selected.
		 */
		SOME_SELECTED
	}


	/**
	 * Do the global selection in the specified column.
	 * 
	 * @param col
	 *            the column to do the global select in
	 */
	public abstract void doGlobalSelection(int col);


	/**
	 * Return the state of the parent checkbox. This states
	 * <ul>
	 * <li>All rows are selected</li>
	 * <li>No rows are selected</li>
	 * <li>Some rows are selected</li>
	 * </ul>
	 * 
	 * @param col
	 *            the column to return a global selection state for
	 * @return the state of the selection check boxes
	 */
	public abstract GlobalSelectState getGlobalSelectionState(int col);


	/**
	 * Return the columns that can trigger a global selection.
	 * 
	 * @return a collection of columns that can trigger a global selection
	 */
	public abstract Collection<Integer> getGlobalSelectionColumns();

}
