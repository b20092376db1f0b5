package onyx.comm;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Two devices count as the same when their ids match ignoring case; the name is only for display.
 */
public class GCCUsbDevice {
	private String name = "GCCUsbDevice.name";
	private String id =  "GCCUsbDevice.id";
	private boolean active = true;
	
	public GCCUsbDevice(){}
	public GCCUsbDevice(String name, String id){this();this.name=name; this.id = id; active = true;}
	
	public boolean isActive(){return active;}
	
	/**
	 * Only UsbDevice arguments are compared through the overload; anything else, including a
	 * GCCUsbDevice passed as Object, yields false.
	 */
	public boolean compareTo(Object udev) {
		if (udev instanceof UsbDevice)
			if (compareTo((UsbDevice) udev))
				return true;
		return false;
	}

	public boolean compareTo(GCCUsbDevice udev) {
		return id.equalsIgnoreCase(udev.id);
	}

	public String toString() {return name;}
	public String toId(){return id;}
	
	/*set active=true if an active device with the same id is in the list,
	 *otherwise set active=false and add this device to the list*/
	public void checkActive(ArrayList<GCCUsbDevice> devices){
		GCCUsbDevice udev;
		// Reset first so the result depends only on the list contents, not on an earlier call.
		active = false;
		Iterator<GCCUsbDevice> dit = devices.iterator();
		while(dit.hasNext()){
			udev = dit.next();
			if( udev.active && udev.id.equalsIgnoreCase(this.id)){
				active = true;
			}
		}
		if(!active)devices.add(this);
	}
}
