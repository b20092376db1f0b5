/*
 * Copies a mode under a new name, reloads the tree branch of the media that owns the mode and
 * clears the selection, returning true.
 */
package onyx.mediamanager.steps;

import onyx.mediamanager.printer.WorkflowMedia;
import onyx.printer.IMode;

class CopyModeRunnable extends VMLProgressDisplay
{
    final Object obj;
    final String newName;
    final ViewMediaLibraryStep step;

    public Boolean doInBackground()
    {
        ((IMode)obj).copy(newName);
        // The mode's media must be a WorkflowMedia, or this cast throws ClassCastException.
        step.mediaTreeModel.reload((WorkflowMedia)((IMode)obj).getMedia());
        step.mediaTree.setSelectionPath(null);
        return Boolean.valueOf(true);
    }

    CopyModeRunnable(ViewMediaLibraryStep libraryStep, String msg, Object source, String name)
    {
        super(libraryStep, msg);
        step = libraryStep;
        obj = source;
        newName = name;
    }
}
