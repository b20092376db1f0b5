package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

/**
 * A task for Swing components: constructing one schedules its {@link #run()} on the Swing event
 * thread.
 */
abstract class ComponentRunner implements Runnable {

    ComponentRunner() {
        SwingUtilities.invokeLater(this);
    }
}
