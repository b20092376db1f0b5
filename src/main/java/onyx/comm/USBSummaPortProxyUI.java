/*
 * Offers four port names from the string table in a combo box. Picking one sends a
 * USBSummaPortChangeMessage through the port's delegate instead of writing portName directly. When
 * that message calls updateProxies, updateProxy moves the combo to the stored name.
 */
package onyx.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.LayoutUtil;

class USBSummaPortProxyUI extends JPanel implements ActionListener, IVisualProxy
{
	private static final long serialVersionUID = -33313653515698533L;
	private JComboBox<String> portCombo;
    final USBSummaPort summaPort;
    public USBSummaPortProxyUI(USBSummaPort summaPort) {
        super();
        this.summaPort = summaPort;
        setOpaque(false);
        setLayout(new SpringLayout());
        add(new JLabel(summaPort.getString("USBSumma_port_name")));
        portCombo = new JComboBox<String>();
        portCombo.setOpaque(false);
        portCombo.addItem(summaPort.getString("USBSumma_port_1"));
        portCombo.addItem(summaPort.getString("USBSumma_port_2"));
        portCombo.addItem(summaPort.getString("USBSumma_port_3"));
        portCombo.addItem(summaPort.getString("USBSumma_port_4"));
        // The listener is added after this first selection, so showing the current name sends no
        // change message. A name that is not one of the four items leaves the combo's selection as
        // it is.
        portCombo.setSelectedItem(summaPort.portName);
        portCombo.addActionListener(this);
        add(portCombo);
        LayoutUtil.makeCompactGrid(this,
                1, 2,
                5, 5,
                3, 3);
    }
    
    public JComponent getComponent() {
        return this;
    }

    public void updateProxy(Object context) {
        // Detaching the listener keeps this programmatic selection from sending another change
        // message, which would refresh the proxies again.
        portCombo.removeActionListener(this);
        portCombo.setSelectedItem(summaPort.portName);
        portCombo.addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == portCombo) {
            summaPort.parent.performAction(new USBSummaPortChangeMessage(summaPort, (String)portCombo.getSelectedItem()));
        }
    }
}
