package onyx.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.ParallelPort;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Formatter;

import javax.swing.JComponent;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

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
		return proxyManager.addProxy(new LPTPort$ProxyUI(this));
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
}
