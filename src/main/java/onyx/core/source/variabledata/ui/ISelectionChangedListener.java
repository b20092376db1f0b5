package onyx.core.source.variabledata.ui;

/**
 * Told when the selected variable data element (row and column) changes.
 */
public interface ISelectionChangedListener {
    /**
     * @param row the selected row, -1 for none
     * @param col the selected column, -1 for none
     */
    public void selectionChanged(int row, int col);
}
