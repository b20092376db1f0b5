/*
 * Swing panel that shows cutting progress from the CutService's fields and is rebuilt on every
 * updateProxy call. The progress bar is created lazily on the first update and reused afterwards.
 * Each update re-adds the bar between vertical glue, together with the driver's status component
 * when the current worker message has a driver with a UI.
 */
package onyx.cutserver;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import onyx.cutter.ICutterDriver;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;

/**
 * Worker Progress Proxy
 */
class WorkerProgressProxy extends JPanel implements IVisualProxy {
    private static final long serialVersionUID = 5673502576974818591L;
    /**
     * The bar runs from 0 to RESOLUTION, so a fraction of 0.375 becomes 375.
     */
    private static final int RESOLUTION = 1000;
    
    private boolean constructed = false;
    private JProgressBar progressBar;

    final CutService service;

    public WorkerProgressProxy(CutService service) {
        super();
        this.service = service;
    }

    public JComponent getComponent() {
        return this;
    }

    public void updateProxy(Object source) {
        // Layout and bar are set up only once; later updates reuse them.
        if (!constructed) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            progressBar = new JProgressBar(0, RESOLUTION);
            progressBar.setStringPainted(false);
            constructed = true;
        }
        this.removeAll();
        
        this.add(Box.createVerticalGlue());
        this.add(progressBar);
        
        // The driver's proxy is requested anew on each update, so it always belongs to the current
        // cut.
        if (service.cutWorkerMessage != null &&
            service.cutWorkerMessage.driver != null &&
            service.cutWorkerMessage.driver.hasUI()) {
            this.add(Box.createVerticalStrut(5));
            this.add(service.cutWorkerMessage.driver.createProxy(ICutterDriver.STATUS_UI, UIType.UI_NORMAL));
        }
        
        this.add(Box.createVerticalGlue());
        
        // Text is painted only when non-null; an empty string still turns painting on.
        if (service.workerProgressString != null) {
            progressBar.setString(service.workerProgressString);
            progressBar.setStringPainted(true);
        } else {
            progressBar.setStringPainted(false);
        }
        
        progressBar.setValue((int) (service.workerProgressValue * RESOLUTION));
        this.validate();
        this.repaint();
    }
}
