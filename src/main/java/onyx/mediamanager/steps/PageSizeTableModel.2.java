package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;

import javax.swing.table.DefaultTableModel;

import onyx.framework.utils.UnitConvert;
import onyx.printer.PageSize;

/**
 * Read-only table of page sizes, sorted by their natural order. It uses the panel's current metric
 * and precision settings.
 */
class PageSizeTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = -6768511348213763259L;
	private ArrayList<PageSize> pageSizes;
    private final static int COL_NAME = 0;
    private final static int COL_WIDTH = 1;
    private final static int COL_HEIGHT = 2;

    private String[] columnNames;

    final ConfigurePrinterCapabilitiesPanel panel;

    public PageSizeTableModel(ConfigurePrinterCapabilitiesPanel configurePrinterCapabilitiesPanel)
    {
        super();
        
        panel = configurePrinterCapabilitiesPanel;
        
        columnNames = new String[] { panel.getString("page_size_name"), panel.getString("physical_width"), panel.getString("physical_height") };
        if (panel.printer != null)
        {
            pageSizes = new ArrayList<PageSize>(panel.printer.getAllPageSizes());
        }
        if (panel.printer != null && pageSizes != null)
            Collections.sort(pageSizes);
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
    public int getRowCount()
    {
        if (pageSizes != null)
            return pageSizes.size();
        else
            return 0;
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The precision is zero-padded into the format. For example, 1 gives "%.01f %s", which
        // shows one decimal place.
        String format = "%.0" + panel.precision + "f %s";
        Object val = null;

        switch (columnIndex)
        {
        case COL_WIDTH:
        case COL_HEIGHT:
            StringBuffer sbuf = new StringBuffer();
            Formatter fmt = new Formatter(sbuf);
            double value;
            String units;
            if (panel.metric)
            {
                // Integer division by 1000 runs before the cast to double, so the fraction is
                // dropped. For example, 215900 shows as 215, not 215.9.
                value = (double)(columnIndex == COL_WIDTH ? pageSizes.get(rowIndex).getPaperSize().width/1000 : pageSizes.get(rowIndex).getPaperSize().height/1000);
                units = "cm";
            }
            else
            {
                // Imperial sizes are converted with mm2inches, unlike the metric branch, which
                // divides by 1000.
                value = UnitConvert.mm2inches(columnIndex == COL_WIDTH ? pageSizes.get(rowIndex).getPaperSize().width : pageSizes.get(rowIndex).getPaperSize().height);
                units = "\"";
            }
            fmt.format(format, value, units);
            fmt.close();
            val = sbuf.toString();
            break;
        case COL_NAME:
        default:
            val = pageSizes.get(rowIndex);
            break;
        }
        return val;
    }


 }
