package onyx.cutserver;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.table.TableModel;

import onyx.framework.controls.table.OnyxTable;

/**
 * Table that paints background stripes below the last row.
 */
class CutterFileList$CutterTable extends OnyxTable
{

    private static final long serialVersionUID = -1220803001389447084L;

    public CutterFileList$CutterTable(CutterFileList cutterFileList, TableModel model)
    {
        super(model);
        this.cutterFileList = cutterFileList;
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        paintEmptyRows(g);
    }

    // fills the area below the last row with the alternating row background
    private void paintEmptyRows(Graphics g)
    {
        int rowCount = getRowCount();
        Rectangle clip = g.getClipBounds();
        // Nothing is filled when the rows already cover the clip. Example: with 5 rows of 16
        // pixels and a clip 200 high, rows 5 through 12 are filled.
        if(rowCount * rowHeight >= clip.height)
            return;
        for(int i = rowCount; i <= clip.height / rowHeight; i++)
        {
            g.setColor(getCellBackgroundColor(i, 0));
            g.fillRect(clip.x, i * rowHeight, clip.width, rowHeight);
        }

    }

    /**
     * Stretches the table to fill a taller viewport so the empty rows are painted.
     */
    public boolean getScrollableTracksViewportHeight()
    {
        if(getParent() instanceof JViewport)
            return ((JViewport)getParent()).getHeight() > getPreferredSize().height;
        else
            return false;
    }

    final CutterFileList cutterFileList;
}
