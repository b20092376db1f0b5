/*
 * Keeps one optional debug window whose tabs can be added from anywhere in the program. Calls to
 * addMonitor are ignored until start() has created the window, and take effect after it. The
 * constructor builds a frame holding a tabbed pane and seeds it with a memory-usage tab. Each tab
 * addition is queued onto the Swing event thread, which then packs and shows the frame.
 */
package onyx.framework.monitoring;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import onyx.framework.ui.FramePlacement;

public class DebugMonitor {

    final JFrame debugFrame = new JFrame("Debug Monitor");
    final JTabbedPane pane;
    /**
     * Null until start() runs; its presence is the on/off switch that debugMonitoringEnabled
     * reads.
     */
    private static DebugMonitor monitor;

    public static void start(){
        // Each call builds a new frame and replaces the stored reference.
        monitor = new DebugMonitor();
    }

    public static boolean debugMonitoringEnabled(){
        return monitor != null;
    }

    public static void addMonitor(Component jPanel, String monitorName){
        if (debugMonitoringEnabled()){
            monitor.addMonitorImpl(jPanel, monitorName);
        }
    }

    private DebugMonitor(){
        debugFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        FramePlacement.trackFramePlacement(debugFrame);

        // A 1x1 grid makes the tabbed pane fill the whole frame.
        debugFrame.setLayout(new GridLayout(1, 1));

        pane = new JTabbedPane();
        debugFrame.add(pane);

        JPanel mmPanel = new JPanel();
        mmPanel.add(new MemoryMonitor(500).getUI());
        addMonitorImpl(mmPanel, "Memory Usage");
    }

    private void addMonitorImpl(final Component jPanel, final String monitorName){
        // Swing components should be changed only on the event dispatch thread, so the work is
        // queued there and addMonitor can be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                pane.addTab(monitorName, jPanel);
                debugFrame.pack();
                pane.updateUI();
                debugFrame.setVisible(true);
            }
        });
    }
}
