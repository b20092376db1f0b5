package onyx.comm;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**
 *         Port implementation for USBSumma devices.
 */
public class USBSummaPort implements IPort
{
	
	/**
	 * Set only by USBSummaPortChangeMessage; null means open uses "0".
	 */
	String portName;
	
    protected transient USBSummaHandler USBSumma;
    protected transient IActiveObjectDelegate parent;
    protected transient VisualProxyManager proxyManager;
    
    protected ArrayList<USBSummaDevice> deviceList = new ArrayList<USBSummaDevice>();
    
    protected USBSummaDevice device;
    
    /**
     * Native handle of the open port, 0 when closed
     */
    protected transient int handle = 0;


    
    public USBSummaPort() {
        initTransients();
    }
    
    /**
     * Creates an instance of USBSummaPort using the given device
     */
    public USBSummaPort(USBSummaDevice device) {
    	this();
        this.device = device;
    }
    
    public void initTransients() {
        USBSumma = new USBSummaHandler();
        parent = ActiveObjectDelegate.getActiveDelegate();
        proxyManager = new VisualProxyManager();
        // A deserialized port starts closed, whatever handle it held before.
        handle = 0;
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
    public PortType type() { return PortType.SUMMAUSB; }
    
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
    		PortType.SUMMAUSB.toFancyString(); 
    }
    
    /**
     * Opens the selected port ("0" if none is set), first read/write
     * and then read only if that fails.
     * @exception IOException
     */
    public int open() {
    	try {
    		String inStr = "0";
    		if (portName != null)
    			inStr = portName;
    		
    		// Tries read/write first and then read-only; any handle of 0 or less after both counts
    		// as failure.
    		handle = USBSumma.open( inStr, true );
			if (handle <= 0) {
           	 	handle = USBSumma.open(inStr, false);
           	 	if (handle <= 0) {
           	 		throw new IOException("Opening null USB device");
           	 	}
       	 	}
			
			return 0;
    	}
    	catch (Throwable ex) {
    		throw sneakyThrow(ex);
    	}
    }
    
    /**
     * Reads the data found in the USBSumma port.
     * @return byte[] - the newly read data
     */
    public byte[] read() {
		// No open check, so a closed port passes handle 0 to the handler.
		return USBSumma.read(handle);
	}
	
    /**
     * Writes the given bytes to the USBSumma port.
     * @param out - the bytes to write out to the port
     * @exception IOException
     */
    public int write(byte[] out)
    {
    	try {
    		int bytesWritten = USBSumma.write(handle, out, out.length);
    		// A short write closes the port and throws; without the native library the handler
    		// reports the full length, so this does not fire.
    		if (bytesWritten != out.length) {
    		    close();
    			throw new IOException("DATA_WRITE_ERROR");
    		}
    		
    		return 0;
    	}
    	catch (Throwable ex) {
    		throw sneakyThrow(ex);
    	}
    }
    
    public int write(ByteString string)
    {
    	return write(string.getBytes());
    }

    /**
     * Close this USBSumma port
     */
    public int close() 
    {
    	// Passes the handle to the native close even when it is already 0.
    	USBSumma.close(handle);
        handle = 0;
        return 0;
    }
    
    final String getString(String key)
    {
    	return PortManager.getString(key);
    }
    
    public JComponent createProxy(UIProperty prop, UIType type) {
	    return proxyManager.addProxy(new USBSummaPortProxyUI(this));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
