package onyx.core.source.variabledata;

import java.awt.Rectangle;

/**
 * Variable data: a table of columns (one IVariableDataFactory each) and rows (records). Each row
 * makes one copy of the image with the values of that row printed on it.
 */
public interface IVariableDataSet
{
    /**
     * Copies each factory but not the listeners, so changes to the copy notify nobody.
     */
    public IVariableDataSet getCopy();

    public void addChangeListener(ChangeListener l);

    public void removeChangeListener(ChangeListener l);

    /**
     * A factory is added only if it reports the type it was asked for; otherwise the request is
     * dropped without a sign, but listeners are still told when asked.
     */
    public void addColumn(IVariableDataFactory.Type type, boolean updateListeners);

    /**
     * Out-of-range columns are ignored, yet listeners are notified in every case.
     */
    public void removeColumn(int column);

    public void setType(int column, IVariableDataFactory.Type type);

    public IVariableDataFactory.Type getType(int column);

    public IVariableDataFactory getFactory(int column);

    /**
     * Empty when there are no columns or no column holds any row.
     */
    public boolean isEmpty();

    public int getColumnCount();

    /**
     * Row count is one more than the highest index used in any column, so gaps count as rows;
     * indexes 0 and 4 give 5, and no indexes give 0.
     */
    public int getRowCount();

    public String getValue(int column, int row);

    public void setValue(int column, int row, String value, boolean updateListeners);

    public void configure(int column, int row);

    public Rectangle getPlacement(int column);

    public void setPlacement(int column, Rectangle r, boolean updateListeners);

    /**
     * Told when a variable data set changes.
     */
    public interface ChangeListener
    {
        public void dataSetChanged(IVariableDataSet dataSet);
    }
}
