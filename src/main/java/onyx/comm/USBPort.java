/*
 * Exposes one USB device as a port. scanPort and setDevice maintain the device list and the
 * current selection, while open, read, write and close pass through a USBHandler using the native
 * handle kept in handle. scanPort and setDevice first offer themselves to the active-object
 * delegate and do their work only when queueActiveMethod returns false. After any change,
 * proxyManager.updateProxies lets every registered USBPortProxyUI redraw. read needs a successful
 * open first, while write and close tolerate a closed handle.
 */
package onyx.comm;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**
 *         Port implementation for USB devices.
 */
public class USBPort implements IPort
{
    protected transient onyx.comm.USBHandler usb;
    protected transient IActiveObjectDelegate parent;
    protected transient VisualProxyManager proxyManager;
    
    /**
     * scanPort replaces this list whenever a scan differs from it, and the proxy UI reads it
     * directly to build its list.
     */
    protected ArrayList<UsbDevice> deviceList = new ArrayList<UsbDevice>();
    
    /**
     * After setDeviceInList this refers to the matching entry object inside deviceList.
     */
    protected UsbDevice device;
    
    /**
     * Native handle of the open device, 0 when closed
     */
    protected transient int handle = 0;


    
    public USBPort() {
        initTransients();
    }
    
    /**
     * Creates an instance of USBPort using the given device
     */
    public USBPort(UsbDevice device) {
    	this();
        this.device = device;
    }
    
    /**
     * The no-arg constructor calls this to build the transient helpers. The handle is reset
     * because a fresh handler has nothing open.
     */
    public void initTransients() {
        usb = new USBHandler();
        parent = ActiveObjectDelegate.getActiveDelegate();
        proxyManager = new VisualProxyManager();
        handle = 0;
    }
    
    void setDevice(final UsbDevice device) {
    	IActiveMessage message = new IActiveMessage() {
    		public void performAction() {
    			setDevice(device);
    		}
    	};
    	// When the delegate accepts the message, this call returns at once and the queued message
    	// re-enters setDevice later. The update below runs only when queueActiveMethod returns
    	// false.
    	if (parent.queueActiveMethod(message)) {
    		return;
    	}
    	// Proxies are refreshed only on a real change: there was no previous device, the devices
    	// do not match, or the same device now has a different active state.
    	if ((this.device == null)
    			|| (!this.device.compareTo(device))
    			|| (this.device.isActive() != device.isActive())) {
    		this.device = device;
    		proxyManager.updateProxies();
    	}
    	
    }
    
    /**
     * Swaps device for the matching entry in deviceList so the selection points at an object in
     * the current list. When nothing matches, device stays unchanged.
     */
    private void setDeviceInList() {
    	if ((this.deviceList == null) || (this.device == null)) {
    		return;
    	}
        for (UsbDevice usbDevice : this.deviceList) {
        	UsbDevice rhs = usbDevice;
        	if (rhs.compareTo(this.device)) {
        		this.device = rhs;
        		break;
        	}
        }
    }
    
    void scanPort() {
    	IActiveMessage message = new IActiveMessage() {
    		public void performAction() {
    			scanPort();
    		}
    	};
    	if (parent.queueActiveMethod(message)) {
    		return;
    	}
    	// A fresh parser is created for each scan because USBXMLParser keeps adding to one list
    	// across parse calls.
    	USBXMLParser parser = new USBXMLParser();
    	ArrayList<UsbDevice> newList = parser.parse(usb.getDevices());
    	// The active flag is sampled before checkActive, so a change in the selected device's
    	// active state is noticed even when the list length is the same.
    	boolean selectedWasActive = false;
    	if (this.device != null) {
    		selectedWasActive = this.device.isActive();
    		this.device.checkActive(newList);
    	}
    	// For example, an old list of 2 and a new list of 3 are replaced at once. Equal lengths
    	// fall through to a pairwise comparison, where the first mismatching index replaces the
    	// list.
    	if (newList.size() != this.deviceList.size()
    			|| ((this.device != null) && (selectedWasActive != this.device.isActive()))) {
    		this.deviceList = newList;
    		setDeviceInList();
    		proxyManager.updateProxies();
    	}
    	else {
        	for (int i=0; i<this.deviceList.size(); ++i) {
        		if (!this.deviceList.get(i).compareTo(newList.get(i))) {
            		this.deviceList = newList;
              		setDeviceInList();
                	proxyManager.updateProxies();
        			break;
        		}
        	}
    	}
    }
    
    /**
     * Initializes the port
     */
    public void init() {
        // nothing to do here.. there's no information to pass
    }
    
    /**
     * The port type
     */
    public PortType type() { return PortType.USB; }
    
    /**
     * Returns true if this port can write as well as read
     */
    private boolean b_biDirectional = true;
    public boolean isBiDirectional() 
    {
        return(b_biDirectional);
    }
    public void setBiDirectional( boolean bDir ) 
    {
        b_biDirectional = bDir;
    }

    /**
     * The port as a string
     */
    public String toString() { return
    		PortType.USB.toFancyString(); 
    }
    
    /**
     * Opens the selected device, first read/write and then
     * read only if that fails.
     * @exception IOException
     */
    public int open() throws IOException {
    	try {
        	if (device != null) {
            	String id = device.toId();
            	// Tries usb.open with the flag true, then with false. A handle of zero or below on
            	// both tries is a failure, and sneakyThrow rethrows that IOException unwrapped.
            	handle = usb.open(id, true);
            	if (handle <= 0) {
               	 	handle = usb.open(id, false);
               	 	if (handle <= 0) {
               	 		throw new IOException("Opening null USB device");
               	 	}
           	 	}
    			return 0;
        	}
        	else {
        		throw new IOException("Opening null USB device");
        	}
    	}
    	catch (Throwable ex) {
    		throw sneakyThrow(ex);
    	}
    }
    
    /**
     * Reads the data found in the usb.
     * @return byte[] - the newly read data
     * @exception IOException
     */
    public byte[] read() {
    	// Reading before a successful open throws IOException even though read declares no checked
    	// exception, because sneakyThrow rethrows it as is.
    	try {
        	if (handle > 0) {
        		return usb.read(handle);
        	}
        	else {
        		throw new IOException("USB Port is not open to read");
        	}
    	}
    	catch (Throwable ex) {
    		throw sneakyThrow(ex);
    	}
    }
    
    /**
     * Writes the given bytes to the usb.
     * @param out - the bytes to write out to the usb
     * @exception IOException
     */
    public int write(byte[] out) throws IOException
    {
    	try {
    		// With no open handle, nothing is sent and 0 is still returned.
    		if (handle > 0) {
        		int bytesWritten = usb.write(handle, out, out.length);
        		// A short write closes the port first, so handle becomes 0 and later reads fail
        		// until open is called again. For example, sending 10 bytes with 6 written closes
        		// the port and then throws DATA_WRITE_ERROR.
        		if (bytesWritten != out.length) {
        		    close();
        			throw new IOException("DATA_WRITE_ERROR");
        		}
    		}
    		return 0;
    	}
    	catch (Throwable ex) {
    		throw sneakyThrow(ex);
    	}
    }
    
    public int write(ByteString string) throws IOException
    {
    	return write(string.getBytes());
    }

    /**
     * Close this USB port
     */
    public int close() {
        // The native close runs only for a positive handle and handle ends at 0 either way, so
        // repeated calls do nothing after the first.
        if (handle > 0) {
            usb.close(handle);
        }
        handle = 0;
        return 0;
    }
    
    String getString(String key)
    {
    	return PortManager.getString(key);
    }
    
    /**
     * The prop and type arguments are unused. Each call registers another proxy, and updateProxies
     * refreshes every registered one.
     */
    public JComponent createProxy(UIProperty prop, UIType type) {
	    return proxyManager.addProxy(new USBPortProxyUI(this));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
