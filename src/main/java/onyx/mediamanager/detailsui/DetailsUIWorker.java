/*
 * Updates a details panel from the node selected in a tree, as a SwingWorker task whose result is
 * always null. The constructor keeps the panel and the selected path, and doInBackground picks one
 * setter on the panel by the type of the path's last component.
 */
package onyx.mediamanager.detailsui;

import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import onyx.mediamanager.media.CMS_Mode;
import onyx.mediamanager.media.ModeDataNode;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

public class DetailsUIWorker extends SwingWorker<Object, Object> {

	private MediaLibraryDetailsUI detailsUI;
	private TreePath path;
	
	public DetailsUIWorker(MediaLibraryDetailsUI detailsUI, TreePath path) {
		this.detailsUI = detailsUI;
		this.path = path;
	}

	@Override
	protected Object doInBackground() {
		// Types are tested in this order and the first match wins; a CMS_Mode is unwrapped to its
		// mode field and a ModeDataNode to its mode data, while a null path or any other node type
		// clears the panel.
		if (path != null && path.getLastPathComponent() instanceof IMediaGroup) {
			detailsUI.setMediaGroup((IMediaGroup)path.getLastPathComponent());
		} else if (path != null && path.getLastPathComponent() instanceof IMedia) {
			detailsUI.setMedia((IMedia)path.getLastPathComponent());
		} else if (path != null && path.getLastPathComponent() instanceof IMode) {
			detailsUI.setMode((IMode)path.getLastPathComponent());
		} else if (path != null && path.getLastPathComponent() instanceof CMS_Mode) {
			detailsUI.setMode(((CMS_Mode)path.getLastPathComponent()).mode);
		} else if (path != null && path.getLastPathComponent() instanceof ModeDataNode) {
			detailsUI.setModeData(((ModeDataNode)path.getLastPathComponent()).getModeData());
		} else {
			detailsUI.clear();
		}
		return null;
	}

}
