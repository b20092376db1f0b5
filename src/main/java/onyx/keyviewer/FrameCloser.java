/*
 * Shuts down the frame's owning application once its window has been fully closed.
 */
package onyx.keyviewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloser extends WindowAdapter
{
    final KeyViewerFrame frame;

    FrameCloser(KeyViewerFrame frame)
    {
        super();
        this.frame = frame;
    }

    public void windowClosed(WindowEvent e)
    {
        frame.app.shutdown();
    }
}
