package onyx.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.ParallelPort;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.LayoutUtil;

class LPTPort$ProxyUI extends JPanel implements ActionListener, IVisualProxy {

	private static final long serialVersionUID = -6091815139177619425L;
	final LPTPort port;
	private JComboBox portCombo;
	private JComboBox modeCombo;

	/**************************************************************
	 * Constructor. 
	 *
	 * @param port	the port that this proxy will represent 
	 **************************************************************/
	public LPTPort$ProxyUI(LPTPort port) {
		super();
		this.port = port;

		// setting background to transparent
		setOpaque(false);

		setLayout(new SpringLayout());

		JLabel label = new JLabel(LPTPort.getString("lpt_port_name"));
		add(label);

		portCombo = new JComboBox();
		portCombo.setOpaque(false);

		// Only parallel ports are listed, sorted by name; a saved name missing from the system is
		// not added, so nothing new is selected.
		Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();
		Vector<String> names = new Vector<String>();

		while (ports.hasMoreElements()) {
			CommPortIdentifier identifier = (CommPortIdentifier) ports.nextElement();

			if (identifier.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
				names.add(identifier.getName());
			}
		}

		Collections.sort(names);
		Iterator<?> nameIter = names.iterator();

		while (nameIter.hasNext()) {

			portCombo.addItem(nameIter.next());

		}

		portCombo.setSelectedItem(port.portName);
		portCombo.addActionListener(this);

		add(portCombo);

		label = new JLabel(LPTPort.getString("lpt_mode_name"));
		add(label);

		modeCombo = new JComboBox();
		// The labels must equal exactly what getCurrentMode compares against, since the mode is
		// recovered from the label text.
		modeCombo.setOpaque(false);
		modeCombo.addItem(LPTPort.getString("lpt_mode_any"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_ecp"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_epp"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_nibble"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_ps2"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_spp"));

		selectCurrentMode();

		modeCombo.addActionListener(this);

		add(modeCombo);

		// Arranges the four components as 2 rows by 2 columns: label and combo per row.
		LayoutUtil.makeCompactGrid(this, 2, 2, 5, 5, 3, 3);

	}

	/**************************************************************
	 * Return the JComponent that is the proxy 
	 *
	 * @return		this proxy that is a JPanel
	 **************************************************************/
	public JComponent getComponent() {
		return this;
	}

	/**************************************************************
	 * Update the UI to reflect any changes in the port it is 
	 * representing.
	 *
	 * @param parm	unused
	 **************************************************************/
	public void updateProxy(Object parm) {
		// Listeners are detached while selections are set programmatically so the update does not
		// send change messages back to the port.
		portCombo.removeActionListener(this);
		modeCombo.removeActionListener(this);

		portCombo.setSelectedItem(port.portName);
		selectCurrentMode();

		portCombo.addActionListener(this);
		modeCombo.addActionListener(this);
	}

	/**************************************************************
	 * Select the current mode in the vector that matches the
	 * port's mode.
	 **************************************************************/
	private void selectCurrentMode() {
		// Independent checks; at most one matches because the mode constants are distinct, and an
		// unknown mode leaves the selection unchanged.
		if (port.mode == ParallelPort.LPT_MODE_ANY) {
			modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_any"));
		}

		if (port.mode == ParallelPort.LPT_MODE_ECP) {
			modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_ecp"));
		}

		if (port.mode == ParallelPort.LPT_MODE_EPP) {
			modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_epp"));
		}

		if (port.mode == ParallelPort.LPT_MODE_NIBBLE) {
			modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_nibble"));
		}

		if (port.mode == ParallelPort.LPT_MODE_PS2) {
			modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_ps2"));
		}

		if (port.mode == ParallelPort.LPT_MODE_SPP) {
			modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_spp"));
		}
	}

	/**************************************************************
	 * Get the comm constant for the mode from a string representation
	 *
	 * @return			The current mode in the modeCombo
	 **************************************************************/
	private int getCurrentMode() {
		// Returns -1 when no label matches, and that value is then stored as the port mode.
		if (((String) modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_any"))) {
			return ParallelPort.LPT_MODE_ANY;
		}

		if (((String) modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_ecp"))) {
			return ParallelPort.LPT_MODE_ECP;
		}

		if (((String) modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_epp"))) {
			return ParallelPort.LPT_MODE_EPP;
		}

		if (((String) modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_nibble"))) {
			return ParallelPort.LPT_MODE_NIBBLE;
		}

		if (((String) modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_ps2"))) {
			return ParallelPort.LPT_MODE_PS2;
		}

		if (((String) modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_spp"))) {
			return ParallelPort.LPT_MODE_SPP;
		}
		return -1;
	}

	/**************************************************************
	 * The actions that are performed when anything happens in the
	 * UI that this proxy represents.
	 *
	 * @param evt	The actionEvent from the ActionListener
	 **************************************************************/
	public void actionPerformed(ActionEvent evt) {
		// Changes are not applied here but posted to the port's delegate, which updates the port
		// and refreshes proxies.
		if (evt.getSource() == portCombo) {
			port.parent.performAction(new LPTPort$PortChangeMessage(port, (String) portCombo.getSelectedItem()));
		} else if (evt.getSource() == modeCombo) {
			port.parent.performAction(new LPTPort$ModeChangeMessage(port, getCurrentMode()));
		}

	}

};
