package onyx.cutserver;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CutServerFrame$FrameCloser extends WindowAdapter {
    final CutServerFrame frame;

    CutServerFrame$FrameCloser(CutServerFrame frame) {
        this.frame = frame;
    }

    // Shut down the app once the frame has been disposed
    public void windowClosed(WindowEvent e) {
    	// Runs after DISPOSE_ON_CLOSE has disposed the frame, in addition to the windowClosing
    	// handler.
    	frame.app.shutdown();
    }
}
