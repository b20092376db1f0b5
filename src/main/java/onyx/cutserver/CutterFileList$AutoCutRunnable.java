package onyx.cutserver;

import java.util.Iterator;

import javax.swing.JOptionPane;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * Periodic task that cuts the first listed file and then archives or deletes it.
 */
class CutterFileList$AutoCutRunnable
    implements Runnable
{

    CutterFileList$AutoCutRunnable(CutterFileList cutterFileList)
    {
        super();
        this.cutterFileList = cutterFileList;
    }

    public void run()
    {
        // Nothing runs while auto-cut is paused locally or disabled on the cutter.
        if(!cutterFileList.autoCutRunning || !cutterFileList.cutter.isAutoCutEnabled())
            return;
        if(cutterFileList.fileList == null)
        {
            ErrorLog.getInstance().logError("The AutoCut fileList is null.");
            return;
        }
        CutFileInfo cfi = null;
        Iterator i = cutterFileList.fileList.iterator();
        if(i != null && i.hasNext())
            cfi = (CutFileInfo)i.next();
        if(cfi == null)
            return;
        CutDocument doc = new CutDocument(cfi.file, cutterFileList.cutter);
        // Any failure turns auto-cut off on the cutter, so the same file is not retried every
        // tick.
        if(!doc.load())
        {
            cutterFileList.cutter.disableAutoCut();
            ErrorLog.getInstance().logError((new StringBuilder()).append("There was an error loading the document: ").append(cfi.file).toString());
            JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_loading"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), 0);
            return;
        }
        if(!doc.cut())
        {
            ErrorLog.getInstance().logError((new StringBuilder()).append("There was an error cutting the document: ").append(cfi.file).toString());
            cutterFileList.cutter.disableAutoCut();
            JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_cutting"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), 0);
            return;
        }
        boolean success = true;
        // recycle 0 or 1, or no value, archives the file; 2 deletes it. Any other number does
        // neither and counts as success. A non-numeric value throws here.
        String recyclerString = OnyxApp.getProperty("recycle");
        int recycleAfter = 0;
        if(recyclerString != null)
            recycleAfter = Integer.valueOf(recyclerString).intValue();
        if(recycleAfter == 1)
            success = doc.archive();
        else
        if(recycleAfter == 0)
            success = doc.archive();
        else
        if(recycleAfter == 2)
            success = doc.delete();
        if(!success)
        {
            cutterFileList.cutter.disableAutoCut();
            ErrorLog.getInstance().logError((new StringBuilder()).append("The CutFile: ").append(cfi.file).append(" could not be archived or deleted.").toString());
            JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), CutterFileList.getString("error_archive_delete"), (new StringBuilder()).append(cutterFileList.cutter.getDescription()).append(": ").append(cfi.jobName).toString(), 0);
            return;
        }
        // The entry is marked so the next refresh does not bring it back while the file is still
        // in the folder.
        cutterFileList.fileList.remove(cfi);
        cutterFileList.filesMarkedForRemoval.add(cfi);
        cutterFileList.proxyManager.updateProxies();
    }

    final CutterFileList cutterFileList;
}
