/*
 * Edits an HTTPProxy in place. The checkbox writes usingProxy straight to the proxy and enables or
 * disables the server and port fields. accept checks and copies the typed server and port, then
 * applies the settings to the JVM through enableProxy. Because dispose-on-action is off, the
 * dialog closes only when accept succeeds or cancel runs.
 */
package onyx.framework.utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;

import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * Dialog used to configure proxy server settings.
 */
class ConfigurationDialog extends BasicDialog implements DialogListener {

    private JLabel serverLabel;
    private JLabel portLabel;

    private JTextField serverField;
    private JTextField portField;

    JCheckBox useProxyCheck;

    final HTTPProxy httpProxy;

    /**
     * Creates a new <code>ConfigurationDialog</code>
     * 
     * @param proxy
     *            the <code>HTTPProxy</code> being configured
     * @param parentComponent
     *            the parent <code>Component</code> of the dialog
     */
    ConfigurationDialog(final HTTPProxy proxy, Component parentComponent) {
        super(parentComponent, true);

        httpProxy = proxy;
        setTitle(HTTPProxy.getString("proxy_settings"));

        // The box starts from the proxy's current flag, so reopening the dialog shows the last
        // saved state.
        useProxyCheck = new JCheckBox(HTTPProxy.getString("use_proxy"), proxy.usingProxy);
        useProxyCheck.setFocusPainted(false);
        useProxyCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This changes the proxy immediately, before accept, so the flag keeps its new
                // value even if the dialog is cancelled.
                proxy.usingProxy = useProxyCheck.isSelected();
                enableComponents(proxy.usingProxy);
            }
        });

        CompTitledPane panel = new CompTitledPane(useProxyCheck);

        JPanel center = new TransPanel(new SpringLayout());
        center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        serverLabel = new JLabel(HTTPProxy.getString("http_proxy"));
        center.add(serverLabel);
        serverField = new JTextField(15);
        // A null server leaves the field empty, and accept rejects that unless text is typed.
        if (proxy.server != null) {
            serverField.setText(proxy.server);
        }
        center.add(serverField);

        portLabel = new JLabel(HTTPProxy.getString("port"));
        center.add(portLabel);
        portField = new JTextField(15);
        portField.setText(String.valueOf(proxy.port));
        center.add(portField);

        panel.getContentPane().add(center);

        // This must run after all four components exist, or enableComponents hits a null field.
        enableComponents(proxy.usingProxy);

        // The 2x2 grid relies on exactly four children added in label, field, label, field order.
        SpringUtilities.makeCompactGrid(center, 2, 2, // rows, cols
                0, 0, // initX, initY
                5, 5); // xPad, yPad

        setView(panel);
        setAcceptVisible(true);
        setCancelVisible(true);
        enableAcceptButton(true);
        enableCancelButton(true);
        setIconsOnButtons(false);
        setCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // This keeps the dialog open when accept returns early on an empty server.
        setDisposeOnAction(false);
        setListener(this);
    }

    /**
     * Enables or disables the server and port labels and
     * <code>JTextField</code>s based on the value of <code>enable</code>.
     * 
     * @param enable
     *            if true enables them, otherwise disables them
     */
    final void enableComponents(boolean enable) {
        serverLabel.setEnabled(enable);
        serverField.setEnabled(enable);
        portLabel.setEnabled(enable);
        portField.setEnabled(enable);
    }

    /**
     * Saves the entered information once the OK button is pressed
     */
    @Override
    public void accept() {
        String server = serverField.getText().trim();
        String port = portField.getText().trim();

        // The server is required even when the proxy is off. The error is shown and the dialog
        // stays open.
        if (server.length() == 0) {
            new MessageDialog(HTTPProxy.getString("no_proxy_error"), "", JOptionPane.ERROR_MESSAGE, true, false).showDialog(true);

            return;
        }

        httpProxy.server = server;

        // An empty port keeps the proxy's previous port.
        if (port.length() != 0) {
            httpProxy.port = DefaultParser.parseInt(port);
        }

        // A negative port, however it arose, falls back to DEFAULT_PORT, so a stored -1 becomes
        // 80.
        if (httpProxy.port < 0) {
            httpProxy.port = HTTPProxy.DEFAULT_PORT;
        }

        // The stored flag decides the outcome: true sets the four JVM proxy properties from the
        // new server and port, and false removes them.
        httpProxy.enableProxy(httpProxy.usingProxy);

        dispose();
    }

    /**
     * Closes the dialog once the cancel button is pressed.
     */
    @Override
    public void cancel() {
        // Nothing typed is copied, but a toggled checkbox has already changed usingProxy.
        dispose();
    }

    /**
     * Nothing to implement here.
     */
    @Override
    public void help() {
    }
}
