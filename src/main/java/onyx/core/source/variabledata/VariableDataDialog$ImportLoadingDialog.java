package onyx.core.source.variabledata;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * Shown, without buttons and without blocking, while imported variable data is read; the import
 * closes it when it ends.
 */
class VariableDataDialog$ImportLoadingDialog extends BasicDialog
{
    private static final long serialVersionUID = 1L;

    VariableDataDialog$ImportLoadingDialog()
    {
        super(OnyxApp.getOwningFrame(), false);

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(VariableDataDialog.getString("import_loading")), BorderLayout.NORTH);
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        panel.add(progress, BorderLayout.CENTER);

        setView(panel);
        setTitle(VariableDataDialog.getString("import"));
        setAcceptVisible(false);
        setCancelVisible(false);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
        setPosition(WindowPosition.CENTER);
        pack();
    }
}
