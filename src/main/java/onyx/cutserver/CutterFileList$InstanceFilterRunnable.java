package onyx.cutserver;

/**
 * Refreshes the list when the cutter reports a changed instance filter.
 */
class CutterFileList$InstanceFilterRunnable
    implements Runnable
{

    CutterFileList$InstanceFilterRunnable(CutterFileList cutterFileList)
    {
        super();
        this.cutterFileList = cutterFileList;
    }

    public void run()
    {
        if(cutterFileList.cutter.isInstanceFilterDirty())
        {
            // The flag is cleared before refreshing so a change made during the refresh starts
            // another refresh.
            cutterFileList.cutter.setInstanceFilterDirty(false);
            cutterFileList.updateFileList();
        }
    }

    final CutterFileList cutterFileList;
}
