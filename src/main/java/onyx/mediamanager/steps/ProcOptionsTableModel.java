/*
 * Table model for the processing options tab. There is one row per color setup of the printer,
 * with a checkbox bound to that setup's enabled state and its name. Unlike the other models it
 * reads panel.printer without checking for null, so it requires a printer to be set.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.printer.ColorInfo;

class ProcOptionsTableModel extends BasicCheckBoxTableModel
{
	private static final long serialVersionUID = -2380702279673329851L;
	private static final int COL_CHECK = 0;
    private static final int COL_COLORS = 1;
    private ArrayList<ColorInfo> colorOptions;

    private String[] columnNames;
    final ConfigurePrinterCapabilitiesPanel panel;

    public ProcOptionsTableModel(ConfigurePrinterCapabilitiesPanel configurePrinterCapabilitiesPanel)
    {
        super();
        
        panel = configurePrinterCapabilitiesPanel;
        columnNames = new String[] { "", panel.getString("processing_options") };

        // The setups are copied into a list with a fixed row order. boolVals starts from each
        // setup's isEnabled, in the same order.
        colorOptions = new ArrayList<ColorInfo>(panel.printer.getAllColorSetups());
        for (int i = 0; i < colorOptions.size(); i++)
        {
            boolVals.add(colorOptions.get(i).isEnabled());
        }
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return columnNames[columnIndex];
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        if (col == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void doGlobalSelection(int newState)
    {
    	// While globalUpdate is set, saveChanges returns at once, so per-row saves are skipped and
    	// one save follows.
    	panel.globalUpdate = true;
        super.doGlobalSelection(newState);
        panel.globalUpdate = false;

        panel.saveChanges();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        if (columnIndex == 0)
        {
            boolean val = (Boolean)aValue;
            boolVals.set(rowIndex, val);
            // The ColorInfo object taken from the printer is changed directly, and then the
            // printer is saved.
            colorOptions.get(rowIndex).enable(val);

            panel.saveChanges();
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
        // Column 1 gives the setup's name; column 0 and any other index give the checkbox value.
        case COL_COLORS:
        {
            return(colorOptions.get(rowIndex).getName());
        }
        default:
        {
            return(boolVals.get(rowIndex));
        }
        }
    }
}
