/*
 * Table that lets a user drag a row out as text. It registers itself as the drag gesture listener
 * on the default drag source, and when a drag starts over a row it offers that row's file path as
 * a TransferableString.
 */
package onyx.cutserver;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import onyx.core.cutfile.svg.CutFileInfo;

class CutterFileList$ListProxy$DNDTable extends JTable
    implements DragGestureListener
{

    private static final long serialVersionUID = -3306203748370863377L;
    DragGestureRecognizer dgr = null;

    public CutterFileList$ListProxy$DNDTable(CutterFileList$ListProxy proxy, AbstractTableModel cutFileModel)
    {
        super(cutFileModel);
        this.proxy = proxy;
        dgr = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, 3, this);
    }

    public void dragGestureRecognized(DragGestureEvent event)
    {
        int row = rowAtPoint(event.getDragOrigin());
        if(row >= 0)
        {
            // The view row is mapped through the proxy's file table to a model index. The drag
            // starts only when the row's first visible cell has a value and fileList holds an
            // entry there, and it passes no cursor.
            int modelRow = proxy.fileTable.convertRowIndexToModel(row);
            CutFileInfo cfi = proxy.cutterFileList.fileList.get(modelRow);
            if(getValueAt(row, 0) != null && cfi != null)
                event.startDrag(null, new CutterFileList$ListProxy$TransferableString(proxy, cfi.filePath));
        }
    }

    final CutterFileList$ListProxy proxy;
}
