/*
 * Table model for the resolutions tab, with one row per ResData of the printer in the order the
 * printer returns them. The checkbox column is bound to each resolution's visibility. The other
 * columns show the name with its aliases, the process name, and the rounded horizontal and
 * vertical engine resolution. getResolutionAt lets the owning panel reach the ResData behind a
 * selected row for edit and delete.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.printer.ResData;

class ResolutionsTableModel extends BasicCheckBoxTableModel
{
	private static final long serialVersionUID = 6783370130387392773L;


    private static final int COL_CHECK = 0;
    private static final int COL_NAME = 1;
    private static final int COL_PROCESS = 2;
    private static final int COL_PRINTX = 3;
    private static final int COL_PRINTY = 4;
    private String[] columnNames;
    private ArrayList<ResData> resolutions;
    final ConfigurePrinterCapabilitiesPanel panel;

    public ResolutionsTableModel(ConfigurePrinterCapabilitiesPanel configurePrinterCapabilitiesPanel)
    {
        super();
        
        panel = configurePrinterCapabilitiesPanel;
        columnNames = new String[] { "", panel.getString("resolution_name"),
                panel.getString("process_resolution"),
                panel.getString("horizontal_print_resolution"),
                panel.getString("vertical_print_resolution") };

        // With no printer, resolutions stays null and boolVals stays empty.
        if (panel.printer != null)
        {
            resolutions = new ArrayList<ResData>(panel.printer.getAllResData());
            for (ResData res : resolutions)
            {
                boolVals.add(res.isVisible());
            }
        }
    }

    /**
     * The index is a model row as returned by getSelectedRow; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public ResData getResolutionAt(int index)
    {
        return(resolutions.get(index));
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
            boolVals.set(rowIndex, (Boolean)aValue);
            // Toggling the box sets visibility on the ResData object and then saves the printer.
            resolutions.get(rowIndex).setVisible((Boolean)aValue);

            panel.saveChanges();
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
        case COL_PROCESS:
        {
            return(resolutions.get(rowIndex).getResolution().getProcessName());
        }
        case COL_PRINTX:
        {
            // Engine resolution is rounded to a whole number; for example, 719.6 shows as 720.
            return(Math.round(resolutions.get(rowIndex).getResolution().getEngineResX()));
        }
        case COL_PRINTY:
        {
            return(Math.round(resolutions.get(rowIndex).getResolution().getEngineResY()));
        }
        case COL_NAME:
        {
            ResData resData = resolutions.get(rowIndex);

            String name = resData.getResolution().toString();
            String[] aliasList = resData.getAliasList();
            // Aliases are added in parentheses, separated by commas, so a resolution shown as
            // "Fine" with aliases A and B reads "Fine (A, B)". A null alias list leaves the plain
            // name, and an empty array gives "Fine ()".
            if (aliasList != null)
            {
                String aliases = name + " (";
                for (int i=0; i < aliasList.length; i++)
                {
                    if (i > 0)
                        aliases += ", ";
                    aliases += aliasList[i];
                }
                name = aliases + ")";
            }
            return(name);
        }
        default:
        {
            return(boolVals.get(rowIndex));
        }
        }
    }
}
