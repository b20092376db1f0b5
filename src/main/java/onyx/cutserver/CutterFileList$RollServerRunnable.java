package onyx.cutserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutfile.RollJobInfo;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * Task that waits for a roll barcode and cuts the matching file from any cutter's active list.
 */
class CutterFileList$RollServerRunnable
    implements Runnable
{

    CutterFileList$RollServerRunnable(CutterFileList cutterFileList)
    {
        super();
        this.cutterFileList = cutterFileList;
    }

    public void run()
    {
        boolean enabled = cutterFileList.cutter.isRollServerEnabled();
        if(!cutterFileList.rollServerRunning || !enabled)
            return;
        if(cutterFileList.fileList == null)
        {
            ErrorLog.getInstance().logError("The RollServer fileList is null.");
            return;
        }
        RollJobInfo jobInfo;
        // Returns when the roll server cannot be enabled or no barcode has been read yet.
        if(!cutterFileList.driver.enableRollServer() || (jobInfo = cutterFileList.driver.readRollServer()) == null)
            return;
        String jobId = jobInfo.barcode;
        ArrayList list = new ArrayList();
        CutServerApp app = CutServerApp.getInstance();
        Collection cfiList = app.getCutterFileListManager().getAllActiveFiles();
        String fileName;
        for(Iterator iterator = cfiList.iterator(); iterator.hasNext(); list.add(fileName))
        {
            CutFileInfo cfi = (CutFileInfo)iterator.next();
            fileName = cfi.getFileName();
        }

        // the first active file whose name contains the scanned barcode is cut
        CutFileInfo cfi = null;
        for(Iterator iterator1 = cfiList.iterator(); iterator1.hasNext();)
        {
            CutFileInfo tempCfi = (CutFileInfo)iterator1.next();
            if(tempCfi.getFileName().contains(jobId))
            {
                cfi = tempCfi;
                break;
            }
        }

        if(cfi == null)
            return;
        CutDocument doc = new CutDocument(cfi.file, cutterFileList.cutter);
        if(!doc.load())
        {
            // A failure disables the roll server on the driver. Unlike auto-cut, the file is
            // neither archived nor removed from the list.
            cutterFileList.driver.disableRollServer();
            ErrorLog.getInstance().logError((new StringBuilder()).append("There was an error loading the document: ").append(cfi.file).toString());
            JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_loading"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), 0);
            return;
        }
        doc.setRotate(jobInfo.rotate);
        if(!doc.cut())
        {
            ErrorLog.getInstance().logError((new StringBuilder()).append("There was an error cutting the document: ").append(cfi.file).toString());
            cutterFileList.driver.disableRollServer();
            JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_cutting"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), 0);
        }
    }

    final CutterFileList cutterFileList;
}
