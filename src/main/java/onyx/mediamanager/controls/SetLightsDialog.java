/*
 * Modal dialog asking for a lights percentage through a PercentEdit spinner; accept records that
 * OK was pressed and closes it, cancel only closes it, and callers read okPressed and getPercent
 * afterwards.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

@LanguageResourceKey("mediamanager/steps")
public class SetLightsDialog extends BasicDialog implements DialogListener {
    private boolean okPressed = false;
    private PercentEdit spinner;

    public SetLightsDialog(Component parent) {
        super(parent, true);
        setTitle(getString("set_lights"));
        setIconsOnButtons(false);
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        // With automatic disposal off, accept and cancel each call dispose themselves.
        setDisposeOnAction(false);
        setListener(this);

        JPanel panel = new JPanel();
        panel.setLayout(new StackedBorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        // All four arguments are fractions rather than whole percentages, so the value read back
        // through getPercent is on the same scale.
        spinner = new PercentEdit(.8d, 0d, 1d, 0.01);  
        // Capping the size at the preferred size lets the glue on each side center the spinner
        // instead of BoxLayout stretching it.
        spinner.setMaximumSize(spinner.getPreferredSize());
        panel.add(new JLabel(getString("set_lights_to_percent")), BorderLayout.NORTH);
        JPanel panel2 = new JPanel();
        panel2.setOpaque(false);
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
        panel2.add(Box.createHorizontalGlue());
        panel2.add(spinner);
        panel2.add(Box.createHorizontalGlue());
        panel.add(panel2, BorderLayout.NORTH);
        setView(panel);
    }

    /** Returns the percent selected by the dialog. */
    public double getPercent() {
        return spinner.getPercentValue();
    }

    public boolean okPressed() {
        return okPressed;
    }

    private String getString(String key) {
        // The lookup is keyed by the runtime class, under this dialog's resource key.
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    public void accept() {
        // Only accept sets this flag, so closing through cancel leaves it false.
        okPressed = true;
        dispose();
    }

    public void cancel() {
        dispose();
    }

    public void help() {}
}
