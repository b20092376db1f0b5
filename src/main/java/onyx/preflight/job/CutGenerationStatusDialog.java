/*
 * Shows a non-modal progress window over the application frame while cuts are generated, and
 * receives status messages as a listener. receiveStatus routes percentage messages from edge
 * detection and contour tracing to the progress bar, and every other message to the message label;
 * the nested WorkingPanel draws both. That panel puts an overview line above a bordered box
 * holding the message label and the bar. It switches the bar to an indeterminate state when a
 * percentage falls outside 0 to 1.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import onyx.core.cutpath.contourtrace.ContourTracePercentStatusMessage;
import onyx.core.cutpath.edgedetection.EdgeDetectorPercentageStatusMessage;
import onyx.core.cutpath.edgedetection.EdgeDetectorStatusMessage;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IStatusMessage;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

public class CutGenerationStatusDialog extends BasicDialog implements IStatusListener {
    /**
     * Created along with the dialog and used as its view; the dialog's setters all forward to it.
     */
    private WorkingPanel workingPanel = new WorkingPanel();

    public CutGenerationStatusDialog() {
        super(OnyxApp.getOwningFrame(), false);

        JLabel label;
        JPanel panel;

        panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BorderLayout());
        panel.add(workingPanel, BorderLayout.CENTER);

        label = new JLabel(getString("cut_generation"));
        panel.add(label);

        setView(workingPanel);
        setSize(new Dimension(300, 150));
        setTitle(getString("cut_generation_title"));
        setCancelVisible(true);
        setCancelText(getString("cancel"));
        setPosition(WindowPosition.CENTERWINDOW);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
        // The listener ignores all three actions, so pressing cancel triggers no handling in this
        // class.
        setListener(new DialogListener() {
            public void accept() { }
            public void cancel() { }
            public void help() { }
        });
    }

    /** Sets the message for the status dialog. */
    public void setMessage(String message) {
        workingPanel.setMessage(message);
    }

    /** Sets the percent of completion for the job. */
    public void setPercent(double percent, String message) {
        workingPanel.setPercent(percent, message);
    }

    /** Sets the message that is shown to indicate what is being done. */
    public void setOverview(String message) {
        workingPanel.setOverview(message);
    }

    /** Receives messages from the framework for use in display. */
    public void receiveStatus(IStatusMessage statusMessage) {
        // Percentages are passed with a null message so the bar shows only the number, e.g. 0.42
        // reads 42%.
        if (statusMessage instanceof EdgeDetectorPercentageStatusMessage) {
            setPercent(((EdgeDetectorPercentageStatusMessage) statusMessage).getPercent(), null);
        } else if (!(statusMessage instanceof EdgeDetectorStatusMessage)
                && statusMessage instanceof ContourTracePercentStatusMessage) {
            // Reached for contour-trace percentages that are not also edge-detector status
            // messages; those go to the label instead.
            setPercent(((ContourTracePercentStatusMessage) statusMessage).getPercent(), null);
        } else {
            // Any other status, including plain edge-detector status, replaces the label text with
            // its status string.
            setMessage(statusMessage.getStatusMessage());
        }
    }

    // -------------------------------------------------------------------------------
    //
    //	WorkingPanel
    //
    // -------------------------------------------------------------------------------
    static class WorkingPanel extends JPanel {
        private static final long serialVersionUID = -6122813374140821302L;

        private JProgressBar progress;
        private JLabel label;
        private JLabel overview;

        public WorkingPanel() {

            // Setup the panel
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setAlignmentY(JComponent.TOP_ALIGNMENT);

            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            setOpaque(false);

            // Create the controls
            progress = new JProgressBar();
            progress.setStringPainted(true);
            label = new JLabel();
            overview = new JLabel();

            // Create the message panel
            JPanel messagePanel = new JPanel();
            messagePanel.setOpaque(false);
            // The line border in the customizer's standard colour frames the message label and the
            // bar together.
            messagePanel.setBorder(BorderFactory.createLineBorder(Customizer.getInstance().getColor("standard_color")));
            messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
            messagePanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
            messagePanel.add(label);
            messagePanel.add(Box.createVerticalStrut(3));
            messagePanel.add(progress);

            // Add the controls to the panel
            add(Box.createVerticalStrut(15));
            add(overview);
            add(Box.createVerticalStrut(15));
            add(messagePanel);
        }

        /** Sets the progress to the given values. */
        public void setPercent(double percent, String message) {
            // Values below 0 or above 1 carry no measurable progress, so the bar animates
            // indeterminately and shows the message, or no text when the message is null.
            if (percent < 0 || percent > 1) {
                progress.setIndeterminate(true);

                if (message == null) {
                    progress.setStringPainted(false);
                } else {
                    progress.setStringPainted(true);
                    progress.setString(message);
                }

            } else {
                progress.setIndeterminate(false);
                progress.setStringPainted(true);
                // Fractions become whole percents by truncation, e.g. 0.999 gives 99, and with a
                // message the text reads "99% - message".
                progress.setValue((int) (percent * 100));

                String text = ((int) (percent * 100)) + "%";
                if (message != null)
                    text += " - " + message;

                progress.setString(text);
                progress.repaint();
            }
        }

        /** Sets the main message of the dialog. */
        public void setMessage(String message) {
            label.setText(message);
            label.repaint();
        }

        /** Sets the overview message of the dialog. */
        public void setOverview(String message) {
            overview.setText(message);
            overview.repaint();
        }
    }

    private String getString(String key) {
        // Resource strings come from JobUtil rather than from a resource key of this class.
        return JobUtil.getString(key);
    }
}
