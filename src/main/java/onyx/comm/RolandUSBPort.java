/*
 * Finds USB devices on the local machine through USBPrinterHandler, lets the user pick one, and
 * reads and writes it through a handle. scanPort parses the handler's device XML into a new list,
 * refreshes the selected device's active flag, and refreshes the views when the list changes.
 * setDevice and scanPort run only when parent.queueActiveMethod declines to queue them. ProxyUI
 * shows only devices whose name contains "Roland" and rescans every 5 seconds while it is showing.
 */
package onyx.comm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

/** RolandUSBPort class communicates using a USB port on the local machine. 
 * It also maintains a list of USB devices and the device currently selected.
 */
public class RolandUSBPort extends USBPort {

	/**
	 * Not serialized, so initTransients must rebuild it; the constructor calls it for that reason.
	 */
	private transient USBPrinterHandler usb;
	
	public RolandUSBPort() {
		super();
		initTransients();
	}
	
	public RolandUSBPort(UsbDevice dev) {
		this();
		this.device = dev;
	}
	
	public void initTransients() { 
		super.initTransients();
		usb = new USBPrinterHandler();
	}
	
	/**
	 * Runs the body only when queueActiveMethod returns false. Unlike the remote port, a null
	 * current device is allowed here.
	 */
	final void setDevice(final UsbDevice dev) {
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setDevice(dev);
			}
		})) return;
		
		// An unchanged device returns early, so reselecting the same row from updateProxy does not
		// trigger another refresh.
		if (device != null && device.compareTo(dev) && device.isActive() == dev.isActive()) return;
		device = dev;
		proxyManager.updateProxies();
	}
	
	// set device to the proper entry in the device list
	private void setDeviceInList() {
		// Makes device point at the matching instance in the new list, so the selection and the
		// list share one object after a rescan.
		if (deviceList == null || device == null) return;
		
		for (UsbDevice dev : deviceList) {
			if (dev.compareTo(device)) {
				device = dev;
				break;
			}
		}
	}
	
	final void scanPort() {
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				scanPort();
			}
		})) return;
			
	    // The handler's device description is parsed into a fresh list each scan.
	    ArrayList<UsbDevice> comp = new USBXMLParser().parse(usb.getDevices());
	         
        // With no device selected, isActive stays false and the activity check below is skipped.
        boolean isActive = false;
        if (device != null) {
	        isActive = device.isActive();
        
	        device.checkActive(comp);
        }
        
		// Equal sizes with unchanged activity lead to an entry-by-entry comparison; any other case
		// replaces the list, re-points device, and refreshes.
		if (comp.size() == deviceList.size() && (device == null || isActive == device.isActive())) {
			for (int i = 0; i < deviceList.size(); i++) {
				if (!deviceList.get(i).compareTo(comp.get(i))) {
					deviceList = comp;
					setDeviceInList();
					proxyManager.updateProxies();
					break;
				}
			}
		} else {
			deviceList = comp;
			setDeviceInList();
			proxyManager.updateProxies();
		}
	}
	
	public PortType type() { return PortType.ROLANDUSB;}
	public String toString() { return PortType.ROLANDUSB.toFancyString(); }

	/******************************************************************************
	* open port
	*
	* @return 0
	*****************************************************************************/
	public int open() throws IOException {
		if (device != null) {
			String dev = device.toString();
			// A handle of 0 or below means failure, so opening with true is tried first and
			// opening with false is the fallback.
			handle = usb.open(dev, true);
			
			if (handle <= 0) {
				handle = usb.open(dev, false);			
			
				if (handle <= 0) throw new IOException("Opening null USB device");
			}
		} else throw new IOException("Opening null USB device");
		
		return 0;
	}
	
	public byte[] read() {
		return usb.read(handle);
	}

	public int write (byte[] obuff) throws IOException {
		// A short write closes the port before throwing, so the handle is reset to 0.
		if (usb.write(handle, obuff, obuff.length)!= obuff.length) {
			close();
            throw new IOException("DATA_WRITE_ERROR");
		}
		
		return 0;
	}
	
	public int write (ByteString dstr) throws IOException { return write(dstr.getBytes()); }
	
	public int close() {
		usb.close(handle);
		// Resets to 0, the same value open treats as failure.
		handle = 0;
		return 0;
	}
	
	final String getString(String key) { return PortManager.getString(key); }
	
	@Override
	public JComponent createProxy(UIProperty prop, UIType type) {
		// Unlike the remote port, this proxy shows only the device list, with no inherited
		// control.
		return proxyManager.addProxy(new ProxyUI(this));
	}
	
	static class ProxyUI extends JPanel implements ActionListener, HierarchyListener, ListSelectionListener, IVisualProxy {

		private static final long serialVersionUID = 8526560429409500873L;
		private JList<UsbDevice> devices;
		private Timer timer;
		final RolandUSBPort port;
		
		public ProxyUI(RolandUSBPort port) {
			super();
			
			this.port = port;
			
			setOpaque(false);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			addHierarchyListener(this);
			
			JLabel header = new JLabel(port.getString("cutter_usb_label"));
			header.setAlignmentX(JLabel.CENTER_ALIGNMENT);
			add(header);			
			devices = new JList<UsbDevice>();

		    devices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		    devices.setLayoutOrientation(JList.VERTICAL);
		    devices.setVisibleRowCount(-1);
		    devices.addListSelectionListener(this);
		    devices.setForeground(Color.GREEN);
		    devices.setSelectionForeground(Color.GREEN);
		    devices.setCellRenderer(new MyCellRenderer(this));
	
		    JScrollPane listScroller = new JScrollPane(devices);
		    listScroller.setPreferredSize(new Dimension(225, 80));
			add(listScroller);
			
			// Every 5000 ms actionPerformed rescans or, once the panel is hidden, stops itself.
			timer = new Timer(5000, this);
			port.scanPort();
			timer.start();
		}

		@Override
		public JComponent getComponent() { return this; }

		@Override
		public void updateProxy(Object obj) {
			// Rebuilds the model from deviceList, keeping only names containing "Roland".
			devices.removeAll();
			
			DefaultListModel<UsbDevice> listModel = new DefaultListModel<UsbDevice>();
			int i = 0;
			int j = 0; 
			// i counts only kept rows, so j indexes the filtered list. For [A, Roland X, Roland Y]
			// with Roland Y selected, j is 1.
			for (UsbDevice device : port.deviceList) {
				if (device.toString().contains("Roland")) {
					listModel.addElement(device);
					if (port.device != null)
						if (device.compareTo(port.device))
							j = i;
					i++;
				}
			}
			
			devices.setModel(listModel);
			devices.setSelectedIndex(j);
		}
		
		@Override
		public void valueChanged(ListSelectionEvent event) {
		    
	        if (!event.getValueIsAdjusting() && devices.getSelectedIndex() != -1)
	        	port.setDevice(devices.getSelectedValue());
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
            // The timer stops and is discarded once the panel is not showing, so scans do not
            // continue in the background.
            if (isShowing())
                port.scanPort();
            else {
                timer.stop();
                timer = null;
            }			
		}

		/** hierarchy listener method to stop scanning if the dialog is shut down **/
		@Override
		public void hierarchyChanged(HierarchyEvent e) {
			if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0
					&& !e.getComponent().isDisplayable()) {
				// The timer can already be null after actionPerformed discarded it.
				if (timer != null)
					timer.stop();
			}
		}
		
		static class MyCellRenderer extends JLabel implements ListCellRenderer<Object> {
			
			private static final long serialVersionUID = -6770641632285863046L;
			
			final ProxyUI proxy;

			MyCellRenderer(ProxyUI proxy) { 
				super();
				this.proxy = proxy;
			}
			
	        public Component getListCellRendererComponent(
	                JList<?> list,
	               Object value,            // value to display
	               int index,               // cell index
	               boolean isSelected,      // is the cell selected
	               boolean cellHasFocus)    // the list and the cell have the focus
	        {
	        	
	            UsbDevice dd = (UsbDevice)value;
	            
	            String s = dd.toString();
	            setText(s);
	            
	            if (isSelected) {
	                setBackground(list.getSelectionBackground());
	                setForeground(list.getSelectionForeground());
	                
	                // Inactive devices are drawn red whether or not they are selected.
	                if (!dd.isActive()) {
	               		setForeground(Color.RED);
	                }
	                
	            } else {
	                setBackground(list.getBackground());
	                setForeground(list.getForeground());
	                
	                if (!dd.isActive()) {
	               		setForeground(Color.RED);
	                }
	                
	            }
	            setEnabled(list.isEnabled());
	            setFont(list.getFont());
	            setOpaque(true);
	            return this;
	        }
		}
	}	
}
