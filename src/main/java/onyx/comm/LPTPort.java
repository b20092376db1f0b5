package onyx.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.ParallelPort;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

/**
 * Provides transit for parallel communication with onyx devices. Not
 * Synchronized. Don't call from separate threads.
 * 
 */
public class LPTPort implements IPort {

	/* Serializable */
	int mode;
	/**
	 * Serialized port settings; the transient fields below are rebuilt by initTransients after
	 * deserialization.
	 */
	String portName;

	/* Transients */
	private transient ParallelPort pPort;
	private transient OutputStream os;
	transient IActiveObjectDelegate parent;
	transient VisualProxyManager proxyManager;

	/**
	 * Create a default LPT port
	 */
	public LPTPort() {
		// Transients are set up first so the delegate and proxy manager exist even before a port
		// is chosen.
		initTransients();
		// Defaults to LPT1 in SPP mode until the two-argument constructor or a setter changes it.
		mode = ParallelPort.LPT_MODE_SPP;
		portName = "LPT1";
	}

	/**
	 * Explicit definition of the LPT port
	 * 
	 * @param portName the string name for the port
	 * @param mode the mode for the port
	 */
	public LPTPort(String portName, int mode) {
		// Runs the default constructor first so transients are initialized before the explicit
		// settings overwrite the defaults.
		this();
		this.portName = portName;
		this.mode = mode;
	}

	// inherit doc from IPort
	public void initTransients() {
		parent = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();
	}

	/**
	 * Set the port mode
	 * 
	 * @param mode the new port mode
	 * @see ParallelPort#LPT_MODE_ANY
	 * @see ParallelPort#LPT_MODE_ECP
	 * @see ParallelPort#LPT_MODE_EPP
	 * @see ParallelPort#LPT_MODE_NIBBLE
	 * @see ParallelPort#LPT_MODE_PS2
	 * @see ParallelPort#LPT_MODE_SPP
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Set the port
	 * 
	 * @param portName the name of the port to set to
	 */
	public void setPortName(String portName) {
		this.portName = portName;
	}

	// inherit doc from IPort
	public void init() {

	}

	// inherit doc from IPort
	public int open() {
		CommPortIdentifier cpi;

		try {
			// Errors in open are rethrown as undeclared IOExceptions, so callers see an exception
			// rather than a non-zero code.
			cpi = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException nspe) {
			ErrorLog.getInstance().logError("Could not get port ID for " + portName + ".");
			StringBuffer errormsg = new StringBuffer();
			Formatter formatter = new Formatter(errormsg);
			formatter.format(getString("cant_get_port_id_fmt"), portName);
			formatter.close();
			throw sneakyThrow(new IOException(errormsg.toString()));
		}

		try {
			// Blocks up to 30000 ms, 30 seconds, waiting for another owner to release the port.
			pPort = (ParallelPort) cpi.open("OnyxLPTPort", 30000);
		} catch (PortInUseException piue) {
			System.out.println(cpi.getName() + " is already in use by " + cpi.getCurrentOwner());
			throw sneakyThrow(new IOException(piue.getMessage()));
		}
		try {
			pPort.setMode(mode);
		} catch (UnsupportedCommOperationException ucoe) {
			ErrorLog.getInstance().logError("Unable to set the LPT mode to '" + getModeString(mode) + "'.");
			// The port is closed before each later failure so a failed open does not keep it
			// locked.
			pPort.close();
			StringBuffer errormsg = new StringBuffer();
			Formatter formatter = new Formatter(errormsg);
			formatter.format(getString("unable_to_set_lpt_mode_fmt"), getModeString(mode));
			formatter.close();
			throw sneakyThrow(new IOException(errormsg.toString()));
		}

		try {
			os = pPort.getOutputStream();
		} catch (IOException ioe) {
			ErrorLog.getInstance().logError("Unable to open streams.");
			pPort.close();
			throw sneakyThrow(new IOException(ioe.getMessage()));
		}
		return 0;
	}

	// inherit doc from IPort
	public byte[] read() {
		// Parallel ports here are write-only; read always returns null, matching isBiDirectional.
		return null;
	}

	// inherit doc from IPort
	public int write(byte[] command) {
		try {
			// os is set only by a successful open, so writing before open fails.
			os.write(command);
		} catch (IOException ioe) {
			ErrorLog.getInstance().logError("Unable to write to LPT port.");
			throw sneakyThrow(new IOException(ioe.getMessage()));
		}
		return 0;
	}

	// inherit doc from IPort
	public int write(ByteString command) {
		return write(command.getBytes());
	}

	// inherit doc from IPort
	public int close() {
		try {
			// The stream is closed before the port; if that throws, the port itself stays open.
			os.close();
		} catch (IOException ioe) {
			ErrorLog.getInstance().logError("Could not close I/O streams.");
			throw sneakyThrow(new IOException(ioe.getMessage()));
		}
		pPort.close();
		return 0;
	}

	// inherit doc from IPort
	public PortType type() {
		return PortType.LPT;
	}
	
	public boolean isBiDirectional(){
		return false;
	}

	/*******************************************************************
	 * Get the "Fancy" representation of this port for display on GUI
	 ******************************************************************/
	public String toString() {
		return (PortType.LPT.toFancyString());
	}

	/************************************************************
	 * 
	 * Abstracted access method for getString. Syntactical sugar.
	 * 
	 * @param key		the key to get the internationalized string with
	 * 
	 * @return		the string from the PortManager
	 ************************************************************/
	static String getString(String key) {
		return PortManager.getString(key);
	}

	/*************************************************************************
	 * Return a proxy UI for this port
	 *************************************************************************/
	public JComponent createProxy(UIProperty uiProperty, UIType uiType) {
		return proxyManager.addProxy(new ProxyUI(this));
	}

	/**************************************************************
	 * Abstracted access method for the mode String. Syntactical
	 * sugar.
	 * @param mode		the mode int that needs the string
	 *
	 * @returns string for given mode or null if not valid mode
	 **************************************************************/
	private static String getModeString(int mode) {
		// Maps a mode to its localized label for error text; unknown modes give null, which is
		// then formatted into the message.
		switch (mode) {
		case ParallelPort.LPT_MODE_ANY:
			return getString("lpt_mode_any");
		case ParallelPort.LPT_MODE_ECP:
			return getString("lpt_mode_ecp");
		case ParallelPort.LPT_MODE_EPP:
			return getString("lpt_mode_epp");
		case ParallelPort.LPT_MODE_NIBBLE:
			return getString("lpt_mode_nibble");
		case ParallelPort.LPT_MODE_PS2:
			return getString("lpt_mode_ps2");
		case ParallelPort.LPT_MODE_SPP:
			return getString("lpt_mode_spp");
		default:
			return null;
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Runs on the active-object delegate so the mode changes on that thread, then refreshes every
	 * proxy.
	 */
	static class ModeChangeMessage implements IActiveMessage {

		final LPTPort port;
		private int newMode;

		public ModeChangeMessage(LPTPort port, int newMode) {
			this.port = port;
			this.newMode = newMode;
		}

		public void performAction() {
			port.mode = newMode;
			port.proxyManager.updateProxies();
		}
	}

	/**
	 * Changes the port name through the delegate, then refreshes proxies so all views show the new
	 * name.
	 */
	static class PortChangeMessage implements IActiveMessage {

		final LPTPort port;
		private String newPort;

		public PortChangeMessage(LPTPort port, String newPort) {
			this.port = port;
			this.newPort = newPort;
		}

		public void performAction() {
			port.portName = newPort;
			port.proxyManager.updateProxies();
		}
	}

	static class ProxyUI extends JPanel implements ActionListener, IVisualProxy {

		private static final long serialVersionUID = -6091815139177619425L;
		final LPTPort port;
		private JComboBox portCombo;
		private JComboBox modeCombo;

		/**************************************************************
		 * Constructor. 
		 *
		 * @param port	the port that this proxy will represent 
		 **************************************************************/
		public ProxyUI(LPTPort port) {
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
				port.parent.performAction(new PortChangeMessage(port, (String) portCombo.getSelectedItem()));
			} else if (evt.getSource() == modeCombo) {
				port.parent.performAction(new ModeChangeMessage(port, getCurrentMode()));
			}

		}

	};
}
