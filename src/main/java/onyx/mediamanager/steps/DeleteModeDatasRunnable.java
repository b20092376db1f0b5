/*
 * Removes a batch of mode data entries and then makes sure their mode still has a default entry of
 * that CMS type. The mode and type come from the first entry only, so the list is expected to hold
 * entries of one mode and one type. If no remaining entry is flagged default, the first remaining
 * one is promoted and the mode saved, after which the mode's tree branch is reloaded. An empty
 * list changes nothing and still returns true.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import onyx.mediamanager.printer.WorkflowMode;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

class DeleteModeDatasRunnable extends VMLProgressDisplay
{
    final ArrayList modeData;
    final ViewMediaLibraryStep step;

    public Boolean doInBackground()
    {
        if(!modeData.isEmpty())
        {
            // Mode and type are read from the first entry before any entry is removed.
            IMode mode = ((IModeData)modeData.get(0)).getMode();
            CMSType type = ((IModeData)modeData.get(0)).getType();
            ArrayList arraylist = modeData;
            IModeData imodedata;
            // The for header calls remove after each next, so every entry in the list is removed
            // in order.
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); imodedata.remove())
                imodedata = (IModeData)iterator.next();

            // If the removed data was the default, make the first remaining entry the default
            Collection collection;
            if((collection = mode.getModeData(type)) != null && !collection.isEmpty())
            {
                IModeData firstData = null;
                boolean hasDefault = false;
                IModeData currentData;
                for(Iterator iterator1 = collection.iterator(); iterator1.hasNext();)
                {
                    currentData = (IModeData)iterator1.next();
                    if(firstData == null)
                        firstData = currentData;
                    if(currentData.isDefault())
                    {
                        hasDefault = true;
                        break;
                    }
                }

                // Example: A, B and C remain and none is default, so A becomes the default and the
                // mode is saved; if B were default, nothing would change.
                if(!hasDefault && firstData != null)
                {
                    mode.setDefaultModeData(firstData);
                    mode.save();
                }
            }
            step.mediaTreeModel.reload((WorkflowMode)mode);
        }
        return Boolean.valueOf(true);
    }

    DeleteModeDatasRunnable(ViewMediaLibraryStep libraryStep, String msg, ArrayList modeDatas)
    {
        super(libraryStep, msg);
        step = libraryStep;
        modeData = modeDatas;
    }
}
