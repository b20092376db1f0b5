package onyx.comm;

import onyx.framework.utils.ErrorLog;

/**
 * Wrapper around the native USBSumma library that degrades gracefully
 * when the library could not be loaded.
 */
public class USBSummaHandler 
{
    private USBSumma usbSumma;
    private static final int MAX_TRIES = 100;
    
    /**
     * The default constructor will attempt to load the USBSumma dll required
     * for USBSumma support.
     */
    public USBSummaHandler()
    {
    	// Forces the native library to load; a false result leaves usbSumma null and the fallbacks
    	// below apply.
    	USBSumma.initialize();
        if (USBSumma.loaded) 
        {
            usbSumma = new USBSumma();
        }
    }
   
    /**
     * Opens the USBSumma port with the specified name, retrying
     * on failure.
     */
    public int open(String name, boolean readonly)
    {
      if (usbSumma != null) 
      {
        return openSafe(name, readonly, 0);
      } 
      // return dummy "handle" value for graceful failure.
      return 0;
    }
    
    private int openSafe(String name, boolean readonly, int tryNumber) 
    {
      while (true) 
      {
        try 
        {
        	tryNumber++;
        	try {
                // Logged as an error on every attempt, including successful ones.
                ErrorLog.getInstance().logError("Attemtping USBSumma.open("+name+readonly+".");
    			int handle = usbSumma.open(name, readonly);
    			if (tryNumber > 1) {
    				ErrorLog.getInstance().logInfo("Succeeded opening SummaUSB port on try#" + tryNumber + ".");
    			}
    			return(handle);
  
    		} catch ( Exception ex ) {
    			ErrorLog.getInstance().logError("Catch Exception for USBSumma.open. Exception: " +ex.getMessage()+".");
    			// Up to 101 attempts in all; sleep(0) only yields the thread between them.
    			if( tryNumber <= MAX_TRIES ) {
    				Thread.sleep( 0 );
    				continue;
    			}
    		}
    		// Reached only after the last attempt fails; -1 makes the port's open try read-only
    		// and then throw.
    		ErrorLog.getInstance().logInfo("Last try to open SummaUSB port.  try#" + tryNumber + ". -> " + name);
   			return(-1);
        }
        catch( Throwable ex ) 
        {
    		// Catches InterruptedException from Thread.sleep and rethrows it undeclared.
    		throw sneakyThrow(ex);
        }
      }
   }

    /**
     * Read data from the USB port with the given handle
     */
    public byte[] read(int symhandle) {
		if (usbSumma != null) {
			return usbSumma.read(symhandle);
		} else {
			ErrorLog.getInstance().logError("USBSumma is null");
		}
		// Also returns null without the library, so callers of read must handle null.
		return null;
	}

    /**
     * Write to the USB port with the given handle.
     */
    public int write(int symhandle, byte[] out, int length) {
		if (usbSumma != null) {
			return usbSumma.write(symhandle, out, length);
		} 
		else {
			// Make believe we wrote it out, so higher level code won't choke. 
			return length;
		}
	}

    /**
     * Close the USB port with the given handle
     */
    public void close(int handle) {
		if (usbSumma != null) {
			usbSumma.close(handle);
		}
	}

    /**
     * Gets the list of available USB ports and their names.. it
     * gets it as an XML structure.  If USB support has
     * not properly been loaded, then this will return
     * an empty list.
     */
    public String getDevices()
    {
        // The empty root tag the parser looks for, giving an empty device list.
        return((usbSumma != null) ? usbSumma.getDevices() : "<USBSumma></USBSumma>");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
