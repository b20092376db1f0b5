/*
 * Holds a USB device's display name, id and active flag. Devices match by id ignoring case, and
 * checkActive uses that match to mark this device live or stale against a fresh list.
 */
package onyx.comm;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is used to represent a connected USB device.
 */
public class UsbDevice
{
	private String	name;
	private String	id;
	private boolean active;

	// Ctor
	public UsbDevice()
	{
		this.name = "UsbDevice.name";
		this.id = "UsbDevice.id";
		this.active = true;
	}

	public UsbDevice(String name, String id)
	{
		this();
		
		this.name = name;
		this.id = id;
		this.active = true;
	}

	/**
	 * Get the active state
	 */
	public boolean isActive()
	{
		return this.active;
	}

	/**
	 * Returns false for anything that is not a UsbDevice, including null.
	 */
	public boolean compareTo(Object o)
	{
		if (o instanceof UsbDevice)
		{
			if (compareTo((UsbDevice) o))
				return true;
		}
		return false;
	}
	
	public boolean compareTo(UsbDevice cp)
	{
		return this.id.equalsIgnoreCase(cp.id) ? true:false;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	public String toId()
	{
		return this.id;
	}
	
	/**
	 * With this id "abc" and an active "ABC" in the list, this stays active; with no such match it
	 * turns inactive and is appended to the list.
	 */
	public void checkActive(ArrayList<UsbDevice> updatedPorts)
	{
		UsbDevice usb;
		this.active = false;

		// Check if still active in the list.
		for (Iterator<UsbDevice> iter = updatedPorts.iterator(); iter.hasNext();)
		{
			usb = iter.next();
			if (usb.active == true && usb.id.equalsIgnoreCase(this.id))
			{
				this.active = true;
			}
		}

		if (!this.active)
			updatedPorts.add(this);		
	}
}
