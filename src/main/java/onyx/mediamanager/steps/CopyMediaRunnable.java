/*
 * Copies a single media under a new name, first on the media object and then in the media
 * repository, then reloads only the tree branch of the media's group and clears the selection,
 * returning true.
 */
package onyx.mediamanager.steps;

import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.printer.IMedia;
import onyx.repository.MediaRepository;

class CopyMediaRunnable extends VMLProgressDisplay
{
    final Object obj;
    final String newName;
    final ViewMediaLibraryStep step;

    public Boolean doInBackground()
    {
        ((IMedia)obj).copy(newName);
        // The repository copy takes the source media, its current group and the same new name as
        // the object copy above.
        MediaRepository.copyMedia((IMedia)obj, ((IMedia)obj).getMediaGroup(), newName);
        step.mediaTreeModel.reload((WorkflowMediaGroup)((IMedia)obj).getMediaGroup());
        step.mediaTree.setSelectionPath(null);
        return Boolean.valueOf(true);
    }

    CopyMediaRunnable(ViewMediaLibraryStep libraryStep, String msg, Object source, String name)
    {
        super(libraryStep, msg);
        step = libraryStep;
        obj = source;
        newName = name;
    }
}
