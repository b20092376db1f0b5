/*
 * Wraps a MutohUSB instance, created only when MutohUSB.loaded is true after initialize, and
 * forwards open, read, write, close and device listing to it. Without the library every call falls
 * back to a fixed result instead of failing. Opening retries on any exception before giving up
 * with -1.
 */
package onyx.comm;

import onyx.framework.utils.ErrorLog;

public class MutohUSBPrinterHandler 
{   
    private MutohUSB usb;
    private static final int MAX_TRIES = 100;
    
    public MutohUSBPrinterHandler()
    {
        
        // Loading is attempted once per handler; if it leaves loaded false, usb stays null and
        // every method below takes its fallback branch.
        MutohUSB.initialize();          

        if(MutohUSB.loaded)
            usb = new MutohUSB();
    }
    
    public int open(String deviceID, boolean bidirectional)
    {
        if(usb != null) {
            // Without the library this returns 0 instead of a handle.
            return openSafe( deviceID,  bidirectional,  0);
        }
        else
            return 0;
    }
    
    private int openSafe(String deviceID, boolean bidirectional, int tries)
    {
        // tries counts attempts. Failures at tries 1 through 100 retry, so the call makes at most
        // 101 attempts before returning -1.
        while(true)
        {
            tries++;
            
            try
            {
                int result = usb.openprinter(deviceID, bidirectional);
                
                if(tries > 1)
                    ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#" +tries+".");
                
                return result;
            }
            catch(Exception e)
            {
                if(tries <= MAX_TRIES)
                {
                    try
                    {
                        // A zero-length sleep retries almost at once; an interrupt during it is
                        // rethrown unchecked instead of retrying.
                        Thread.sleep(0);
                    }
                    catch(InterruptedException ie)
                    {
                        throw sneakyThrow(ie);
                    }
                }
                else{
                    ErrorLog.getInstance().logInfo("Last try to open USB port. " + " try#" + tries + ". "
                            +"-> "+deviceID);
                    return -1;
		}
            }
        }
    }

    public byte[] read(int handle)
    {        
        if(usb != null)
            return usb.readprinter(handle);
        else
            return null;
    }
    
    public int write(int handle, byte[] buf, int length)
    {       
        if(usb != null)
            return usb.writeprinter(handle, buf, length);
        else
            return length;
    }
    
    public void close(int handle)
    {
        if(usb != null)
            usb.closeprinter(handle);
    }
    
    public String getDevices()
    {
        if(usb != null){
            String xml = usb.getDevices();            
            ErrorLog.getInstance().logError("MutohUSBPrinterHande "+xml);
            return xml;
        }else
            return "<usb></usb>";   
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
