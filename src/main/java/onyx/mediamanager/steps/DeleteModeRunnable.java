/*
 * Removes every mode in the list, then reloads the tree branch of the media that owned the first
 * mode, returning true.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Iterator;

import onyx.mediamanager.printer.WorkflowMedia;
import onyx.printer.IMode;

class DeleteModeRunnable extends VMLProgressDisplay
{
    final ArrayList modes;
    final ViewMediaLibraryStep step;

    public Boolean doInBackground()
    {
        IMode firstMode = null;
        ArrayList arraylist = modes;
        IMode currentMode;
        // remove runs in the for update after each entry is fetched, so each mode is removed while
        // the first one is kept for the reload.
        for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); currentMode.remove())
        {
            currentMode = (IMode)iterator.next();
            if(firstMode == null)
                firstMode = currentMode;
        }

        // An empty list leaves firstMode null, so the reload is skipped.
        if(firstMode != null)
            step.mediaTreeModel.reload((WorkflowMedia)firstMode.getMedia());
        return Boolean.valueOf(true);
    }

    DeleteModeRunnable(ViewMediaLibraryStep libraryStep, String msg, ArrayList modeList)
    {
        super(libraryStep, msg);
        step = libraryStep;
        modes = modeList;
    }
}
