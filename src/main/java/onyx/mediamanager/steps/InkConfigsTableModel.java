/*
 * Table model for the ink configurations tab, with one row per distinct configuration name even
 * when the printer holds several configurations under that name. Each row shows an enabled
 * checkbox, the name, and the shared output channel count, or "N/A" when the counts differ.
 * Checkbox changes enable or disable the name on the printer and save. tempInkConfigs, inkConfigs
 * and boolVals are built in the same first-seen order, so one index refers to the same name in all
 * three.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.printer.InkConfig;

class InkConfigsTableModel extends BasicCheckBoxTableModel
{
	private static final long serialVersionUID = 2143566341884480326L;
	private ArrayList<InkConfigOutput> inkConfigs;

    private static final int COL_CHECK = 0;
    private static final int COL_NAME = 1;
    private static final int COL_OUTPUTCHANNELS = 2;
    private String[] columnNames;
    final ConfigurePrinterCapabilitiesPanel panel;

    public InkConfigsTableModel(ConfigurePrinterCapabilitiesPanel configurePrinterCapabilitiesPanel)
    {
        super();
        
        panel  = configurePrinterCapabilitiesPanel;
        columnNames = new String[] { "", panel.getString("ink_configs"), panel.getString("output_channels") };

        // With no printer, inkConfigs stays null and boolVals empty.
        if (panel.printer != null)
        {
            inkConfigs = new ArrayList<InkConfigOutput>();
            Collection<InkConfig> finishedConfigs = panel.printer.getAllInkConfigurations();

            // Build list of ink configurations so that there are no duplicates
            int enabledSetups = 0;
            ArrayList<String> tempInkConfigs = new ArrayList<String>();
            if (finishedConfigs != null)
            {
                for (InkConfig inkConfig : finishedConfigs)
                {
                    String name = inkConfig.getName();
                    // Each name gets only one row; later configurations with the same name are
                    // skipped, so the row count equals the number of distinct names.
                    if (!tempInkConfigs.contains(name))
                    {
                        tempInkConfigs.add(name);
                        boolVals.add(false);
                    }
                }
            }

            // One output entry per unique ink configuration name
            for (String inkConfig : tempInkConfigs)
            {
                inkConfigs.add(new InkConfigOutput(this, inkConfig));
            }

            // Check whether all configurations sharing a name have the same
            // number of output channels
            for (InkConfigOutput inkConfigOutput : inkConfigs)
            {
                // A name's channel count is the color order size of its first configuration. A
                // later configuration of that name with a different size clears
                // commonOutputChannels and stops the scan; for example, two "CMYK" configurations
                // with 4 and 6 colors show "N/A".
                for (InkConfig inkConfig : finishedConfigs)
                {
                    if (inkConfigOutput.inkConfigName.equals(inkConfig.getName()))
                    {
                        if (inkConfigOutput.outputChannels == 0)
                        {
                            inkConfigOutput.outputChannels = inkConfig.getColorOrder().size();
                        }
                        else
                        {
                            if (inkConfigOutput.outputChannels != inkConfig.getColorOrder().size())
                            {
                                inkConfigOutput.commonOutputChannels = false;
                                break;
                            }
                        }
                    }
                }
            }

            Collection<String> enabledInkConfigs = panel.printer.getEnabledInkConfigurations();
            if (enabledInkConfigs != null)
            {
                for (String name : enabledInkConfigs)
                {
                    int which;
                    // indexOf on the name list gives the row, because that list and boolVals share
                    // the same order; names that match no row are ignored.
                    if ((which = tempInkConfigs.indexOf(name)) >= 0)
                    {
                        boolVals.set(which, true);
                        enabledSetups++;
                    }
                }
            }

            // When no enabled name matches any row, every checkbox is shown ticked; for example,
            // an empty enabled list gives all rows checked. The printer's settings are not changed
            // by this.
            if (enabledSetups == 0)
            {
                for (int i = 0; i < boolVals.size(); i++)
                {
                    boolVals.set(i, true);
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
            // The printer is told the row's name, so one checkbox covers every configuration with
            // that name.
            panel.printer.enableInkConfiguration(inkConfigs.get(rowIndex).inkConfigName, (Boolean)aValue);
            panel.saveChanges();
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
        case 1:
        {
            return(inkConfigs.get(rowIndex).inkConfigName);
        }
        // Column 2 shows the shared count as text, or "N/A" when same-named configurations
        // disagree.
        case 2:
        {
            if (inkConfigs.get(rowIndex).commonOutputChannels)
            {
                return(String.valueOf(inkConfigs.get(rowIndex).outputChannels));
            }
            else
            {
                return("N/A");
            }
        }
        default:
        {
            return(boolVals.get(rowIndex));
        }
        }
    }
}
