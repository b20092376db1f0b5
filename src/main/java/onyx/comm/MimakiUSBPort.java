/*
 * A USB port for a device picked from a list that the native handler reports as XML and
 * USBXMLParser turns into UsbDevice objects. setDevice and scanPort first offer themselves to the
 * active-object delegate. When queueActiveMethod accepts the call they return at once, and the
 * real work runs when the queued message calls them again and is not requeued. Any change to the
 * device or the list is pushed to the Swing views through proxyManager.updateProxies. The handler,
 * delegate, proxy manager and handle are transient and rebuilt by initTransients, while the chosen
 * device and the list are kept.
 */
package onyx.comm;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;

import lombok.Lombok;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

public class MimakiUSBPort implements IPort {
	
	protected transient MimakiUSBPrinterHandler usb;
	protected transient IActiveObjectDelegate parent;
	protected transient VisualProxyManager proxyManager;
	
	protected ArrayList<UsbDevice> deviceList = new ArrayList<UsbDevice>();
	protected UsbDevice device;
	protected transient int	handle	= 0;
	
	private boolean b_biDirectional = true;

	public MimakiUSBPort() {
		super();
		initTransients();
	}
	
	public MimakiUSBPort(UsbDevice device) {
		this();
		this.device = device;
	}
	
	public void initTransients() {
		usb = new MimakiUSBPrinterHandler();
		parent = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();		
		handle = 0;
	}
	
	/**
	 * Returns early for a device that compares equal and has the same active flag, so reselecting
	 * the shown device does not refresh the views again.
	 */
	final void setDevice(final UsbDevice d) {
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setDevice(d);
			}
		})) {
			return;
		}

		if (device != null && device.compareTo(d) && device.isActive() == d.isActive()) {
			return;
		}
		
		device = d;		
		proxyManager.updateProxies();
	}
	
	/**
	 * Replaces device with the equal entry from the current list, so the selected object is the
	 * one the views show.
	 */
	private void setDeviceInList() {
		if (deviceList != null && device != null) {
			for (UsbDevice usb : deviceList) {
				if (usb.compareTo(device)) {
					device = usb;
					return;
				}
			}
		}
	}
	
	final void scanPort() {
		ErrorLog.getInstance().logInfo("in MimakiUSBPort scanPort ");
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				scanPort();
			}
		})) {
			return;
		}
				
		// The active flag is read before checkActive is given the new list; the before and after
		// values together decide whether a change happened.
		ArrayList<UsbDevice> l = new USBXMLParser().parse(usb.getDevices());
		
		boolean active = false;
		if (device != null) {
			active = device.isActive();
			device.checkActive(l);
		}
				
		// Counts differ, or the device's active state flipped, so the list is replaced without
		// comparing items.
		if (l.size() != deviceList.size() || (device != null && active != device.isActive())) {
			deviceList = l;
			setDeviceInList();
			proxyManager.updateProxies();
		} else {
			// Same count: any position whose items differ replaces the list. The loop returns
			// after the first difference so the views update once.
			for (int i=0; i<deviceList.size(); i++) {
				if (!deviceList.get(i).compareTo(l.get(i))) {
					deviceList = l;
					setDeviceInList();
					proxyManager.updateProxies();
					return;
				}
			}
		}
	}

	public void init() {
	}
	
	public PortType type() { return PortType.MIMAKIUSB; }
	public boolean isBiDirectional() {return b_biDirectional;}
	public void setBiDirectional(boolean bidirectional) {b_biDirectional = bidirectional;}

	public String toString() { return PortType.MIMAKIUSB.toFancyString(); }

	public int open() {
		try {
			if (device != null) {
				String id = device.toId();
				// A handle of zero or less counts as failure. The handler returns 0 when the
				// native library is missing and -1 after exhausting retries, so both cases end in
				// the IOException.
				handle = usb.open(id, true);
				if (handle <= 0) {
					handle = usb.open(id, false);
					if (handle <= 0) {
						throw new IOException("Opening null USB device");
					}
				}
				return 0;
			} else {
				throw new IOException("Opening null USB device");
			}
		} catch (Throwable e) {
			throw Lombok.sneakyThrow(e);
		}
	}

	public byte[] read() {
		return usb.read(handle);
	}

	public int write(byte[] bytes) {
		try {
			// A short write closes the port, which resets handle to 0, before the error is
			// rethrown unchecked.
			if(usb.write(handle, bytes, bytes.length) != bytes.length) {
				close();
				throw new IOException("DATA_WRITE_ERROR");
			}
			
			return 0;
		} catch (Throwable t) {
			throw Lombok.sneakyThrow(t);
		}
	}
	
	public int write(ByteString bytes) {
		return write(bytes.getBytes());
	}

	public int close() {
		usb.close(handle);
		handle = 0;
		return 0;
	}

	 final String getString(String key) {
		 return PortManager.getString(key);
	 }
	 
	 public JComponent createProxy(UIProperty property, UIType type) {
		 return proxyManager.addProxy(new ProxyUI(this));
	 }
	 
}
