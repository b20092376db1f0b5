/*
 * Wraps MimakiUSB and retries failed opens. When the library did not load, usb stays null and each
 * call falls back: open returns 0, read null, write reports size as written, and getDevices
 * returns an empty usb document.
 */
package onyx.comm;

public class MimakiUSBPrinterHandler
{
	private MimakiUSB usb;
	private static final int MAX_TRIES = 100;
	
	public MimakiUSBPrinterHandler()
	{
		MimakiUSB.initialize();
		if (MimakiUSB.loaded == true)
		{
			usb = new MimakiUSB();
		}
	}
	
	public int open(String device, boolean latency) throws InterruptedException
	{
		if (usb == null) {
			return 0;
		}
		
		return openSafe(device, latency, 0);
	}
	
	/**
	 * tries starts at 0 and is incremented before each attempt, so up to 101 attempts run before
	 * -1 is returned.
	 */
	private int openSafe(String device, boolean latency, int tries) throws InterruptedException
	{
		while (true) {
			tries++;
			try {
				return usb.open(device, latency);
			} catch (Exception e) {
				if (tries <= MAX_TRIES) {
					Thread.sleep(0L);
				} else {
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
			return usb.getDevices();
		}
		else
		{
			return "<usb></usb>";
		}
	}
}
