/*
 * Background task, shown with an indeterminate progress display, that removes each media group in
 * a list and then reloads the library tree model for the printer of the first group.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.printer.IMediaGroup;

/**
 * A SwingWorker that removes a list of media groups from the library
 */
class RemoveMediaGroupsTask extends VMLProgressDisplay {

	final ViewMediaLibraryStep step;
    final ArrayList mediaGroups;

    RemoveMediaGroupsTask(ViewMediaLibraryStep step,final String title,
		final ArrayList groups) {
    	super(step,title);
    	this.step = step;
        this.mediaGroups = groups;
    }

    @Override
    public Boolean doInBackground() {
    	IMediaGroup group = null;
    	
        for (IMediaGroup g : (ArrayList<IMediaGroup>) mediaGroups) {
            if (group == null) {
                group = g;
            }
            g.remove();
        }

        // An empty list leaves group null, so the reload is skipped and true is still returned.
        if (group != null) {
            step.mediaTreeModel.reload((WorkflowPrinter)
				group.getPrinter());

        }

        return true;
    }
}
