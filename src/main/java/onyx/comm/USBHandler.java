/*
 * Forwards port operations to a USB object when its library reports itself loaded, and otherwise
 * answers each call with a fixed fallback: open returns 0, read null, write the requested length,
 * close nothing and getDevices an empty usb element. Opening retries after exceptions.
 */
package onyx.comm;

import onyx.framework.utils.ErrorLog;

/**
 * class which will actually make the calls to loaded library
 */
public class USBHandler 
{
	/**
	 * Null when USB.loaded was false at construction; every public method checks it.
	 */
	private USB usb;
	
	private static final int MAX_TRIES = 100;

	/**
	 * Constructor for USBHandler.
	 */
	public USBHandler()
	{
		USB.initialize();
		
		if (USB.loaded)
		{
			usb = new USB();
		}
	}

	public int open(String portName, boolean allowBiDirectional)
	{
		if (usb != null)
		{
			return openSafe(portName, allowBiDirectional, 0);
		}
		
		return 0;
	}
	
	private int openSafe (String portName, boolean allowBiDirectional, int attempts)
	{
		// Counts this try before calling; the first call passes 0, so the first try is 1 and the
		// give-up test below allows 101 tries before returning -1.
		attempts++;
		
		try {
			int result = usb.open(portName, allowBiDirectional);
			
			if (attempts > 1) {
				ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#" + attempts + ".");
			}
			
			return result;
		} 
		catch (Exception e) 
		{
			if (attempts > MAX_TRIES)
			{
				ErrorLog.getInstance().logInfo("Last try to open USB port.  try#" + attempts + ". -> " + portName);
				return -1;
			} 
			else 
			{
				try {
					Thread.sleep(0);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				
				// Each retry recurses, adding one stack frame per attempt.
				return openSafe(portName, allowBiDirectional, attempts);
			}
		}
	}

	public byte[] read(int portID)
	{
		if (usb != null)
		{
			return usb.read(portID);
		}
		
		return null;
	}

	public int write(int portID, byte[] bytes, int length)
	{
		if (usb != null)
		{
			return usb.write(portID, bytes, length);
		}
		
		// Without the library, the full length is reported as written.
		return length;
	}

	public void close(int portID)
	{
		if (usb != null)
		{
			usb.close(portID);
		}
	}

	public String getDevices()
	{
		if (usb != null)
		{
			return usb.getDevices();
		}
		
		return "<usb></usb>";
	}
}
