package onyx.comm;

import onyx.framework.utils.ErrorLog;

public class USBPrinterHandler 
{
    private USB usb;
    private static final int MAX_TRIES = 100;
    
    /**
     * The default constructor will attempt to load the USB dll required
     * for USB support.
     */
    public USBPrinterHandler()
    {
        // Loads the native library; when that fails usb stays null and every method below returns
        // its fallback value.
        USB.initialize();
        if (USB.loaded) {
            usb = new USB();
        }
    }
   
    /**
     * Opens the printer with the specified name, in read-only mode if
     * specified <code>readonly</code>.  
     */
    public int open(String name, boolean readonly)
    {
      if (this.usb != null) {
        return openSafe(name, readonly, 0);
      } 
      // return dummy "handle" value for graceful failure.
      return 0;
    }
    
    private int openSafe(String name, boolean readonly, int tryNumber) 
    {
      try {
        while (true) {
          try {
          	tryNumber++;
          	int handle = usb.openprinter(name, readonly);
          	// Logs only a success that needed a retry; a first-try success is silent.
          	if (tryNumber > 1) {
          		ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#" + tryNumber + ".");
          	}
          	return(handle);
          	
          }
          catch( Exception ex ) {
        		// Gives up to 101 attempts, each after an exception; sleep(0) only yields, so the
        		// retries add no delay.
        		if( tryNumber <= MAX_TRIES ) 
        		{
        		    // yield so other threads get a chance to run before retrying
        		    Thread.sleep( 0 );
        		    continue;
        		}
        		
        		// reached failure state
        		ErrorLog.getInstance().logInfo("Last try to open USB port.  try#" + tryNumber + ". -> " + name);
        		break;
          }
        }
      }
      catch (Throwable ex) {
        // Only Thread.sleep can land here with an InterruptedException, rethrown without being
        // declared.
        throw sneakyThrow(ex);
      }
      
      return(-1);
   }

    /**
     * Read data from the usb.
     */
    public byte[] read(int handle)
    {
        return((this.usb != null) ? usb.readprinter(handle) : null);
    }

    /**
     * Write to the usb.
     */
    public int write(int handle, byte[] out, int length)
    {
       // Without the library the full length is reported, so the port's short-write check never
       // fires.
       return((this.usb != null) ? usb.writeprinter(handle, out, length) : length);
    }

    /**
     * Close the connection
     */
    public void close(int handle)
    {
        if (this.usb != null) usb.closeprinter(handle);
    }

    /**
     * Gets the list of available ports and their names.. it
     * gets it as an XML structure.  If usb support has
     * not properly been loaded, then this will return
     * an empty list.
     */
    public String getDevices()
    {
        // An empty root element, which the parser turns into an empty device list.
        return((this.usb != null) ? usb.getDevices() : "<usb></usb>");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
