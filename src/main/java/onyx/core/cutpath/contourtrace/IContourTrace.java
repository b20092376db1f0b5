/*
 * Work-message contract for contour tracing: a caller supplies an image and resolution, runs
 * generate, and reads the traced cut paths.
 */
package onyx.core.cutpath.contourtrace;

import java.util.LinkedList;

import javax.media.jai.PlanarImage;

import onyx.cutfile.ICutPath;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.utils.Resolution;

public interface IContourTrace extends IWorkMessage {
	public void setImage(PlanarImage image, Resolution res);
	public void generate();
	public LinkedList<ICutPath> getPaths();
}
