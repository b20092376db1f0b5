/*
 * Table model for the dot patterns tab. Column 0 is a checkbox bound to each pattern's
 * availability, and column 1 holds the IDotPattern object. Rows are filtered by the kinds of ink
 * configuration the printer has. Checkbox changes are written straight into the pattern objects
 * and then saved through the owning panel.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.printer.IDotPattern;
import onyx.printer.ScreenSetup;

class DotPatternsTableModel extends BasicCheckBoxTableModel
{
	private static final long serialVersionUID = 5145281091876924015L;
	private String[] columnNames;
    private ArrayList<IDotPattern> dotPatterns;
    final ConfigurePrinterCapabilitiesPanel panel;

    public DotPatternsTableModel(ConfigurePrinterCapabilitiesPanel configurePrinterCapabilitiesPanel)
    {
        super();
        panel = configurePrinterCapabilitiesPanel;
        columnNames = new String[] { "", panel.getString("dot_pattern_name") };

        dotPatterns = new ArrayList<IDotPattern>();
        if (panel.printer != null)
        {
            boolean hasContoneInkConfig = panel.printer.hasContoneInkConfig();
            boolean hasHalftoneInkConfig = panel.printer.hasHalftoneInkConfig();

            ArrayList<IDotPattern> availablePatterns = panel.printer.getAllDotPatterns();

            if (availablePatterns != null)
            {
                for (IDotPattern pattern : availablePatterns)
                {
                    // A pattern named exactly "Contone" is kept only when the printer has a
                    // contone ink configuration, and every other pattern needs a halftone one. For
                    // example, a printer with only contone configurations lists just the Contone
                    // pattern and no screen setups.
                    boolean isContoneDotPattern = pattern.getName().equals("Contone");
                    if ((isContoneDotPattern && hasContoneInkConfig) || (!isContoneDotPattern && hasHalftoneInkConfig))
                        dotPatterns.add(pattern);
                }

                // Only add Screen Setups to the list if there are halftones
                if (hasHalftoneInkConfig)
                {
                    // Screens are copied into a new list before iterating. Every setup is listed,
                    // available or not, so its checkbox can turn it back on; none without halftones.
                    Collection<IDotPattern> sortedSetups = new ArrayList<IDotPattern>(panel.printer.getScreens());
                    for (IDotPattern setup : sortedSetups)
                    {
                        dotPatterns.add(setup);
                    }
                }

                // boolVals is filled in the same order as dotPatterns, so row indexes line up. If
                // getAllDotPatterns returns null, this step is skipped and the table is empty.
                for (IDotPattern pattern : dotPatterns)
                {
                    boolVals.add( pattern.isAvailable());
                }
            }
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
            return true;
        else
            return false;
    }

    @Override
    public void doGlobalSelection(int newState)
    {
        // While globalUpdate is set, saveChanges returns at once, so per-row saves are skipped and
        // a single save follows.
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
            // Only the checkbox column is written: the row's state and the pattern's availability
            // are updated, and then the printer is saved.
            boolVals.set(rowIndex, (Boolean)aValue);
            dotPatterns.get(rowIndex).setAvailable((Boolean)aValue);
            panel.saveChanges();
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
        // Column 1 returns the pattern object; column 0 and any other index return the checkbox
        // state.
        case 1: { return(dotPatterns.get(rowIndex)); }
        default: { return(boolVals.get(rowIndex)); }
        }
    }

}
