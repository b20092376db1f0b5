package onyx.comm;

import lombok.Lombok;

import onyx.framework.utils.ErrorLog;

/**
 * Wraps GCCUSB so that a missing native library gives neutral results instead of errors.
 */
public class GCCUSBHandler
{
	private GCCUSB usb;
	private static final int MAX_TRIES = 100;
	
	public GCCUSBHandler()
	{
		GCCUSB.initialize();
		if (GCCUSB.loaded == true)
		{
			usb = new GCCUSB();
		}
	}
	
	public int open(String device, boolean latency)
	{
		if (usb != null)
		{
			return openSafe(device, latency, 0);
		}
		
		return 0;
	}
	
	/**
	 * Retries up to 100 times with no delay, only yielding, before returning -1; success after a
	 * retry is logged.
	 */
	private int openSafe(String device, boolean latency, int tries) 
	{
		while (true) {
			tries++;
			try {
				int handle = usb.open(device, latency);
				if (tries > 1) {
					ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#" + tries + ".");
				}
				return handle;
			} catch (Exception e) {
				if (tries <= MAX_TRIES) {
					try { Thread.sleep(0L); } catch (Throwable t) {throw Lombok.sneakyThrow(t);}
				} else {
					ErrorLog.getInstance().logInfo("Last try to open USB port.  try#" + tries + ". -> " + device);
					return -1;
				}
			}
		} 	
	}
	
	public byte[] read(int handle)
	{
		if (usb != null)
		{
			return usb.read(handle);
		}
		return null;
	}
	
	/**
	 * With no library, reports every byte as written so callers do not see a short write.
	 */
	public int write(int handle, byte data[], int size)
	{
		if (usb != null)
		{	
			return usb.write(handle, data, size);
		}
		
		return size;
	}
	
	public void close(int handle)
	{
		if (usb != null)
		{
			usb.close(handle);
		}
	}
	
	public String getDevices()
	{
		if (usb != null)
		{
			String xDocument = usb.getDevices();
			ErrorLog.getInstance().logError("GCCUSBHandler " + xDocument);
			return xDocument;
		}
		else
		{			
			// An empty device document when there is no library, so parsers get an empty list.
			return "<usb></usb>";
		}
	}
}
