/*
 * Holds a device's display name, id and active flag, and compareTo matches ids without regard to
 * case. checkActive recomputes the flag against a freshly scanned list and keeps a vanished device
 * visible by appending it.
 */
package onyx.comm;

import java.util.ArrayList;

public class USBSummaDevice
{
    private String name = "USBSummaDevice.name";
    private String id = "USBSummaDevice.id";
    private boolean active = true;
	
	public USBSummaDevice() { }
	
	public USBSummaDevice(String name, String id) {
		this();
		this.name = name;
		this.id = id;
		this.active = true;
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	public boolean compareTo(Object obj) {
		if (obj instanceof USBSummaDevice) {
			if (compareTo((USBSummaDevice)obj)) {
				return true;
			}
		}
		return false;
	}

	public boolean compareTo(USBSummaDevice rhs) {
		// Id is unique, so only compare the id.
		return this.id.equalsIgnoreCase(rhs.id);
	}
	
	public String toString() {
		return this.name;
	}

	public String toId() {
		return this.id;
	}
	
	/**
	 * For example, given a list holding an active device with id "abc", a device with id "ABC"
	 * stays active. A device with id "xyz" becomes inactive and is appended, so the list grows by
	 * one.
	 */
	public void checkActive(ArrayList<USBSummaDevice> deviceList) {
		this.active = false;
		for (USBSummaDevice usbDevice : deviceList) {
			USBSummaDevice rhs = usbDevice;
			if (rhs.active && rhs.id.equalsIgnoreCase(this.id)) {
				this.active = true;
			}
		}
		if (!this.active) {
			deviceList.add(this);
		}
	}
}
