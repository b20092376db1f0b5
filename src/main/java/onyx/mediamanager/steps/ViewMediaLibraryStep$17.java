package onyx.mediamanager.steps;

import onyx.mediamanager.printer.WorkflowMedia;
import onyx.printer.IMode;

class ViewMediaLibraryStep$17 extends ViewMediaLibraryStep$VMLProgressDisplay
{
    final Object obj;
    final String newName;
    final ViewMediaLibraryStep step;

    public Boolean doInBackground()
    {
        ((IMode)obj).copy(newName);
        step.mediaTreeModel.reload((WorkflowMedia)((IMode)obj).getMedia());
        step.mediaTree.setSelectionPath(null);
        return Boolean.valueOf(true);
    }

    ViewMediaLibraryStep$17(ViewMediaLibraryStep viewmedialibrarystep, String s, Object source, String name)
    {
        super(viewmedialibrarystep, s);
        step = viewmedialibrarystep;
        obj = source;
        newName = name;
    }
}
