/*
 * Mouse handler for the cut-file table that turns clicks into the job's set of cut documents and
 * opens the row popup menu. A left release builds CutDocument objects for one of three cases: the
 * clicked row, the toggled path list under Ctrl, or every selected row under Shift. It hands them
 * to the job and publishes a selection message. A right press makes sure the clicked row is
 * selected, and the right release then shows the proxy's row menu at the click point.
 */
package onyx.cutserver;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.framework.messenger.Messenger;

class CutterFileList$ListProxy$1 extends MouseAdapter
{

    CutterFileList$ListProxy$1(CutterFileList$ListProxy listProxy)
    {
        super();
        this.listProxy = listProxy;
    }

    /**
     * A right press on an unselected row replaces the selection with that row. On a row that is
     * already selected the selection is left as is, so a multi-row selection survives for the
     * popup menu actions.
     */
    public void mousePressed(MouseEvent e)
    {
        int row = listProxy.fileTable.rowAtPoint(e.getPoint());
        if(row >= 0 && e.getButton() == MouseEvent.BUTTON3)
            if(listProxy.fileTable.isRowSelected(row));
            else
                listProxy.fileTable.getSelectionModel().setSelectionInterval(row, row);
    }

    public void mouseReleased(MouseEvent e)
    {
        int row = listProxy.fileTable.rowAtPoint(e.getPoint());
        if(row >= 0 && e.getButton() == MouseEvent.BUTTON1)
        {
            ArrayList list = listProxy.cutterFileList.listManager.getCutFiles();
            ArrayList documents = new ArrayList();
            // The clicked view row is converted to a model index because the table's row sorter
            // may order rows differently from fileList.
            int i = listProxy.fileTable.convertRowIndexToModel(row);
            CutFileInfo cfi = listProxy.cutterFileList.fileList.get(i);
            if(cfi != null)
                if(e.isControlDown())
                {
                    // Ctrl toggles the clicked file's path in the list returned by getCutFiles,
                    // then one document is made per path in that list. For example, paths [a, b]
                    // plus a Ctrl-click on b leave [a] and one document.
                    if(list.contains(cfi.filePath))
                        list.remove(cfi.filePath);
                    else
                        list.add(cfi.filePath);
                    String fileName;
                    for(Iterator iterator = list.iterator(); iterator.hasNext(); documents.add(new CutDocument(new File(fileName), listProxy.cutterFileList.cutter)))
                        fileName = (String)iterator.next();

                } else
                if(e.isShiftDown())
                {
                    // Shift relies on the table having already extended the selection, so
                    // documents are built from all selected rows in view order.
                    int rows[] = listProxy.fileTable.getSelectedRows();
                    documents.clear();
                    for(int j = 0; j < rows.length; j++)
                    {
                        i = listProxy.fileTable.convertRowIndexToModel(rows[j]);
                        cfi = listProxy.cutterFileList.fileList.get(i);
                        documents.add(new CutDocument(cfi.file, listProxy.cutterFileList.cutter));
                    }

                } else
                {
                    documents.clear();
                    documents.add(new CutDocument(cfi.file, listProxy.cutterFileList.cutter));
                }
            // Runs even when the clicked row has no CutFileInfo; an empty document list is then
            // set and the message still goes out.
            listProxy.cutterFileList.job.setCutDocuments(documents);
            Messenger.publish(this, new CutFileSelectedMessage());
        } else
        if(row >= 0 && e.getButton() == MouseEvent.BUTTON3)
        {
            // Both menu items have their selected state reset before the popup is shown at the
            // click point.
            listProxy.fileTable.updateUI();
            listProxy.deleteMenuItem.setSelected(false);
            listProxy.archiveMenuItem.setSelected(false);
            listProxy.menu.show(listProxy.fileTable, e.getX(), e.getY());
        }
    }

    final CutterFileList$ListProxy listProxy;
}
