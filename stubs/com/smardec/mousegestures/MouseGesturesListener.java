// Stand-in for the mouse-gestures library (com.smardec.mousegestures.MouseGesturesListener): the callback interface.
package com.smardec.mousegestures;

public interface MouseGesturesListener {

    void processGesture(String gesture);

    void gestureMovementRecognized(String gesture);
}
