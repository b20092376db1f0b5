/*
 * Copies a media group under a new name, then reloads the media tree from its root printer node
 * and clears the tree selection, returning true.
 */
package onyx.mediamanager.steps;

import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.printer.IMediaGroup;

class CopyMediaGroupRunnable extends VMLProgressDisplay
{
    final Object obj;
    final String newName;
    final ViewMediaLibraryStep step;

    public Boolean doInBackground()
    {
        ((IMediaGroup)obj).copy(newName);
        // The reload starts at the root node, so the whole tree is rebuilt rather than one branch,
        // and the root must be a WorkflowPrinter or the cast fails.
        step.mediaTreeModel.reload((WorkflowPrinter)step.mediaTreeModel.getRoot());
        step.mediaTree.setSelectionPath(null);
        return Boolean.valueOf(true);
    }

    CopyMediaGroupRunnable(ViewMediaLibraryStep libraryStep, String msg, Object source, String newName)
    {
        super(libraryStep, msg);
        step = libraryStep;
        obj = source;
        this.newName = newName;

    }
}
