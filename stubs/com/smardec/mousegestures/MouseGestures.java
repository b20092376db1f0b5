// Stand-in for the mouse-gestures library (com.smardec.mousegestures.MouseGestures): keeps its listeners, never recognises a gesture.
package com.smardec.mousegestures;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MouseGestures {

    private final List<MouseGesturesListener> listeners = new CopyOnWriteArrayList<MouseGesturesListener>();

    public void addMouseGesturesListener(MouseGesturesListener listener) {
        listeners.add(listener);
    }

    public void removeMouseGesturesListener(MouseGesturesListener listener) {
        listeners.remove(listener);
    }

    /** Starts listening: no gesture is recognised, so the listeners are never called. */
    public void start() {
    }

    public void stop() {
    }
}
