/*
 * Table model over the owning list's fileList, exposing five columns (name, file, size, media,
 * date), of which only those flagged visible are reported. Every column index the table passes in
 * is a visible index. It is translated through getNumber to the underlying column before
 * columnNames or the cell value is chosen, so hiding a column shifts later ones left. Callers
 * change visibility with setColumnVisible and must then fire a structure change themselves, since
 * setColumnVisible fires nothing.
 */
package onyx.cutserver;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

class CutterFileList$ListProxy$CutFileModel extends AbstractTableModel
{

    public void fireTableDataChanged()
    {
        super.fireTableDataChanged();
    }

    public void setColumnVisible(int column, boolean visible)
    {
        columnsVisible[column] = visible;
    }

    public boolean isColumnVisible(int column)
    {
        if(column > columnsVisible.length)
            return false;
        else
            return columnsVisible[column];
    }

    // maps a visible column index to the index of the underlying column, skipping hidden ones
    protected int getNumber(int modelIndex)
    {
        // The first loop walks the index forward past each hidden column it meets, and the second
        // skips any hidden columns at the landing spot. For example, with only column 1 hidden,
        // visible index 1 yields 2 and visible index 2 yields 3.
        int i = 0;
        int j;
        for(j = modelIndex; i < j; i++)
            if(!columnsVisible[i])
                j++;

        for(; !columnsVisible[j]; j++);
        return j;
    }

    public int getRowCount()
    {
        return proxy.cutterFileList.fileList.size();
    }

    public int getColumnCount()
    {
        int count = 0;
        for(int i = 0; i < columnsVisible.length; i++)
            if(columnsVisible[i])
                count++;

        return count;
    }

    public String getColumnName(int column)
    {
        return columnNames[getNumber(column)];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A row past the end of fileList, which can happen when auto-cut shrinks the list before
        // the table refreshes, yields an empty cell.
        if(rowIndex >= proxy.cutterFileList.fileList.size())
            return null;
        int c = getNumber(columnIndex);
        CutFileInfo cfi = proxy.cutterFileList.fileList.get(rowIndex);
        if(c == 0)
            return cfi.jobName;
        if(c == 1)
            return cfi.getFileName();
        if(c == 2)
        {
            String measurement = OnyxApp.getProperty("metric");
            String precisionString = OnyxApp.getProperty("precision");
            StringBuffer pattern = new StringBuffer();
            // Precision defaults to one decimal place, and the pattern gets one '#' per place
            // after a point. For example, precision 2 gives #.## and precision 0 gives # with no
            // point.
            int precision = 1;
            if(precisionString != null)
                precision = Integer.valueOf(precisionString).intValue();
            pattern.append('#');
            if(precision > 0)
                pattern.append('.');
            for(int i = 0; i < precision; i++)
                pattern.append('#');

            DecimalFormat formatter = new DecimalFormat(pattern.toString());
            if(cfi.jobSize == null)
                return "";
            StringBuilder sb = new StringBuilder();
            // Metric is the default when the property is absent. jobSize values are divided by 100
            // before display, so a width of 21000 shows as 210mm.
            if(measurement == null || Boolean.valueOf(measurement).booleanValue())
            {
                double width = (double)cfi.jobSize.width / 100D;
                double height = (double)cfi.jobSize.height / 100D;
                sb.append(formatter.format(width)).append("mm x ");
                sb.append(formatter.format(height)).append("mm");
                return sb.toString();
            } else
            {
                // The imperial branch converts through UnitConvert.mm2inches before the same
                // division by 100 and marks values with a double quote.
                double width = UnitConvert.mm2inches(cfi.jobSize.width) / 100D;
                double height = UnitConvert.mm2inches(cfi.jobSize.height) / 100D;
                sb.append(formatter.format(width)).append('"').append(" x ");
                sb.append(formatter.format(height)).append('"');
                return sb.toString();
            }
        }
        if(c == 3)
            return cfi.mediaName;
        // A CutDate rather than a String is returned, so the row sorter compares timestamps while
        // the cell still displays formatted text.
        if(c == 4)
            return new CutterFileList.CutDate(proxy.cutterFileList, cfi.file.lastModified());
        else
            return null;
    }

    private static final long serialVersionUID = 4873668131217543215L;
    /**
     * Array positions are the underlying column numbers that getNumber returns and that ListProxy
     * passes to setColumnVisible as 0 to 4.
     */
    private final String columnNames[] = {
        CutterFileList.getString("name"), CutterFileList.getString("file"), CutterFileList.getString("size"), CutterFileList.getString("media"), CutterFileList.getString("date")
    };
    private boolean columnsVisible[] = {
        true, true, true, true, true
    };
    final CutterFileList$ListProxy proxy;

    public CutterFileList$ListProxy$CutFileModel(CutterFileList$ListProxy proxy)
    {
        super();
        this.proxy = proxy;
    }
}
