package onyx.comm;

import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.utils.ByteString;

/**
 * An interface to a generic port used for device communications.
 */
public interface IPort extends IVisualProxyProvider {
	/**
	 * The UI string for all editable IPort implementations
	 */
	public static final UIProperty EDITABLE_UI = new UIProperty("Editable IPort UI");

	/**
	 * The UI string for all read only IPort implementations
	 */
	public static final UIProperty IPORT_READONLY_UI = new UIProperty("Read Only IPort UI");

	/**
	 * Initializes the port
	 */
	public void init();

	/**
	 * Initialize all the transient properties
	 */
	public void initTransients();

	/**
	 * @return the port type
	 */
	public PortType type();
	
	/**
	 * Tells callers whether read() can return data from the device.
	 */
	public boolean isBiDirectional();

	/**
	 * Open the port. Get everything ready for exchanging data with the device.
	 * 
	 * @return 0 for no errors, otherwise an error code
	 */
	public int open();

	/**
	 * Get any data the device is trying to send back.
	 * 
	 * @return an array of bytes of data the port received from the device
	 */
	public byte[] read();


	/**
	 * Send an array of bytes to the port
	 * 
	 * @param command the array of bytes
	 * @return 0 for no errors, otherwise an error code
	 */
	public int write(byte[] command);

	/**
	 * Send an array of bytes to the port
	 * 
	 * @param command the array of bytes
	 * @return 0 for no errors, otherwise an error code
	 */
	public int write(ByteString command);
	
	/**
	 * Close the port. Clean up what ever properties might be locked out as a
	 * result of the open statement.
	 * 
	 * @return 0 for no errors, otherwise an error code
	 */
	public int close();
}
