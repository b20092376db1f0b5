/*
 * Background task, shown with an indeterminate progress display, that removes each media in a list
 * and then reloads the tree model at the media group of the first media.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.printer.IMedia;

class RemoveMediasTask extends VMLProgressDisplay {
	final ViewMediaLibraryStep step;
    final ArrayList medias;

    RemoveMediasTask(final ViewMediaLibraryStep step,
    	final String title,final ArrayList medis) {
    	super(step,title);
    	this.step = step;
        medias = medis;
    }

    @Override
    public Boolean doInBackground() {
    	IMedia media = null;
    	
        for (IMedia m : (ArrayList<IMedia>) medias) {
            if (media == null) {
                media = m;
            }
            m.remove();
        }

        // An empty list leaves media null, so no reload happens; the result is true either way.
        if (media != null) {
            step.mediaTreeModel.reload((WorkflowMediaGroup)
				media.getMediaGroup());
        }

        return true;
    }
}
