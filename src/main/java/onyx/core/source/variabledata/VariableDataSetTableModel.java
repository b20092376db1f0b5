/*
 * Adapts an IVariableDataSet to a Swing table model and listens to it, turning every data set
 * change into a HEADER_ROW event so the table rebuilds its columns and headers.
 */
package onyx.core.source.variabledata;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import onyx.core.source.variabledata.IVariableDataFactory.Type;
import onyx.core.source.variabledata.IVariableDataSet.ChangeListener;

public class VariableDataSetTableModel extends AbstractTableModel 
implements IVariableDataSet.ChangeListener
{

	private static final long serialVersionUID = 475123132715992605L;

	
	private IVariableDataSet dataSet;
	
	
	public VariableDataSetTableModel(IVariableDataSet dataSet)
	{
		this.dataSet = dataSet;		
	
		this.dataSet.addChangeListener(this);
		
	}


	@Override
	public String getColumnName(int column) 
	{
		IVariableDataFactory.Type type = dataSet.getType(column);
		
		if (type != null)
		{
			return type.toString();
		}
		else
		{
			return String.valueOf(column);
		}
	}


	@Override
	public int getRowCount()
	{
		/*
		 * this allows us to always show at least 10 rows.
		 */
		if (dataSet.getRowCount() < 9)
		{
			return 10;
		}
		else
		{
			return dataSet.getRowCount() + 1;
		}
	}


	@Override
	public int getColumnCount() 
	{
		return dataSet.getColumnCount();
	}


	@Override
	public Object getValueAt(int row, int column)
	{
		// The data set takes the column before the row.
		return dataSet.getValue(column, row);
	}



	@Override
	public boolean isCellEditable(int row, int col)
	{
		return true;
	}


	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Only String values are stored; anything else is dropped without an event.
		if (value instanceof String)
		{
			dataSet.setValue(col, row, (String)value, true);
			fireTableDataChanged();
		}
	}


	@Override
	public void dataSetChanged(IVariableDataSet dataSet)
	{
		fireTableChanged(
				new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}
	
}
