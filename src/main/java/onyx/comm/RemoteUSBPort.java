/*
 * Lists and selects USB devices attached to a remote server over the network link inherited from
 * RemotePort, and opens the chosen device there. Each state-changing method first offers itself to
 * parent.queueActiveMethod and runs its body only when that call returns false, so connect,
 * scanPort, setDevice and disconnect share device, deviceList and connected through that path.
 * ProxyUI wraps the inherited proxy control, connects and scans once, then rescans every 5
 * seconds. It stops the timer and disconnects when it stops being displayable. Changes reach the
 * view through proxyManager.updateProxies, which leads to ProxyUI.updateProxy.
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

import javax.swing.Box;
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

/**
 * RemoteUSBPort communicates with a remote USB port using the network.
 * RemoteUSBPort acts as a client to the network. 
 */
public class RemoteUSBPort extends RemotePort {
	/**
	 * The device that open sends to the server; scanPort refreshes its active flag and setDevice
	 * replaces it.
	 */
	UsbDevice device;
	/**
	 * Last device list the server reported. scanPort swaps in a new list whole rather than editing
	 * this one.
	 */
	ArrayList<UsbDevice> deviceList = new ArrayList<UsbDevice>();
	
	/**
	 * Result of the last connectToServer call; scanPort does nothing while it is false.
	 */
	boolean connected = false;

	public RemoteUSBPort() {
		super();
	}
	
	public RemoteUSBPort(UsbDevice dev) {
		this();
		this.device = dev;
	}
	
	/**
	 * Runs the body only when queueActiveMethod returns false; otherwise the queued message calls
	 * setDevice again.
	 */
	final void setDevice(final UsbDevice dev) {
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setDevice(dev);
			}
		})) return;
		
		// Skipping an unchanged device ends the loop where updateProxies reselects the current
		// row, valueChanged fires, and setDevice is called again.
		if (device.compareTo(dev) && device.isActive() == dev.isActive()) return;
		device = dev;
		proxyManager.updateProxies();
	}
	
    /** Used to connect the remote port. This call is thread safe.
     */
	final void connect() {
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				connect();
			}
		})) return;
		
		// Whatever connectToServer returns decides whether later scans talk to the server.
		connected = connectToServer();
	}
	
    /** Used to disconnect the remote port. This call is thread safe.
     */
	final void disconnect() {
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				disconnect();
			}
		})) return;
		
		// The server is only told to disconnect if a connection exists, but the flag is cleared
		// either way.
		if (connected) disconnectFromServer();
		connected = false;
	}
	
	final void scanPort() {
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				scanPort();
			}
		})) return;
		
		if (!connected) return;
			
	    // Any failed or unexpected reply leaves comp empty, which later reads as a change in the
	    // device list.
	    ArrayList<UsbDevice> comp = new ArrayList<UsbDevice>();
        try {
	    Message msg = new Message(Message.QUERY);
        msg.addParameter("USB");
        send(msg);
        Message rply = receive();
        if (rply != null && rply.getMessageType() == Message.QUERY_REPLY) {
            // Parameters come in pairs, one pair per device; with 5 parameters i takes 0 and 2,
            // giving two devices and ignoring the last one.
            for (int i = 0; i < rply.getParameterCount() - 1; i += 2)
                comp.add(new UsbDevice(rply.getParameter(i), rply.getParameter(i+1)));
        }
      
        } catch (Exception e) { }
		
        // The active flag is saved before checkActive so that a change caused by the new list
        // counts as a change.
        boolean isActive = device.isActive();
        
        device.checkActive(comp);
        
		// With equal sizes and no change in activity, the lists are compared entry by entry, and
		// the first mismatch replaces the list and refreshes the view. Otherwise the list is
		// replaced without comparing.
		if (comp.size() == deviceList.size() && isActive == device.isActive()) {
			for (int i = 0; i < deviceList.size(); i++) {
				if (!deviceList.get(i).compareTo(comp.get(i))) {
					deviceList = comp;
					proxyManager.updateProxies();
					break;
				}
			}
		} else {
			deviceList = comp;
			proxyManager.updateProxies();
		}
	}
	
	public PortType type() { return PortType.REMOTE_USB; }
	public String toString() { return PortType.REMOTE_USB.toFancyString(); }

	public int open() throws IOException {
	
		super.open();
		
        // Asks the server to open the selected device, sending its string form and id.
        Message msg = new Message(Message.OPEN);
        msg.addParameter("USB");
        msg.addParameter(device.toString());
        msg.addParameter(device.toId());
        send(msg);
        Message rply = receive();
        // Reply parameter 0 becomes portid. An optional parameter 1 sets bidirectional, and any
        // text other than "true" in any case gives false.
        if (rply.getMessageType() == Message.OPEN_REPLY && rply.getParameterCount() > 0) {
            portid = rply.getParameter(0);
            if (rply.getParameterCount() > 1)
                bidirectional = Boolean.valueOf(rply.getParameter(1)).booleanValue();
        } else
            throw new IOException("Server Could not Open the Port!");
		
		return 0;
	}

	final String getString(String key) { return PortManager.getString(key); }
	public JComponent createProxy(UIProperty prop, UIType type) { 
		// The inherited control goes inside a ProxyUI, which proxyManager registers so
		// updateProxies can refresh it.
		return proxyManager.addProxy(new ProxyUI(this, super.createProxy(prop, type)));
	}
	
	/**
	 * Panel showing the inherited port control above a list of remote devices; choosing a row
	 * selects that device on the port.
	 */
	static class ProxyUI extends JPanel implements ActionListener, HierarchyListener, ListSelectionListener, IVisualProxy {
		
		private static final long serialVersionUID = 1378418598066415120L;
		private JList<UsbDevice> devices;
		private JLabel header;
		private Timer timer;
		final RemoteUSBPort port;
		
		public ProxyUI(RemoteUSBPort port, JComponent parentControl) {
			super();
			
			this.port = port;
			
            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            addHierarchyListener(this);
            
            parentControl.setAlignmentX(JPanel.CENTER_ALIGNMENT);
            add(parentControl);
            
            add(Box.createVerticalStrut(15));
            
			JPanel subPanel = new JPanel();
			subPanel.setOpaque(false);
			subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
			header = new JLabel(port.getString("cutter_usb_label"));
			subPanel.add(header);
			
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
		    subPanel.add(listScroller);

            JPanel panel3 = new JPanel();
            panel3.setOpaque(false);
            panel3.setAlignmentX(JPanel.CENTER_ALIGNMENT);
            panel3.setLayout(new BoxLayout(panel3, BoxLayout.X_AXIS));
            panel3.add(Box.createHorizontalGlue());
            panel3.add(subPanel);
            panel3.add(Box.createHorizontalGlue());
            
			add(panel3);
			
			// Every 5000 ms actionPerformed runs a rescan.
			timer = new Timer(5000, this);
			// connect comes before scanPort because a scan does nothing while disconnected, and
			// both go through the same queue in this order.
			port.connect();
			port.scanPort();
			timer.start();
		}

		@Override
		public JComponent getComponent() { return this; }

		@Override
		public void updateProxy(Object obj) {
			// The header changes to the not-connected text when the last connect attempt failed.
			if (port.connected)
				header.setText(port.getString("cutter_usb_label"));
			else
				header.setText(port.getString("cutter_usb_label_nc"));
			devices.removeAll();
			
			DefaultListModel<UsbDevice> listModel = new DefaultListModel<UsbDevice>();
			int i = 0;
			int j = 0; 
			// j ends as the index of the entry matching port.device; with no match it stays 0 and
			// the first row gets selected.
			for (UsbDevice device : port.deviceList) {
				listModel.addElement(device);
				if (device.compareTo(port.device))
					j = i;
				i++;
			}
			
			devices.setModel(listModel);
			devices.setSelectedIndex(j);
		}
		
		@Override
		public void valueChanged(ListSelectionEvent event) {
		    
	        // Only settled, non-empty selections are passed on.
	        if (!event.getValueIsAdjusting() && devices.getSelectedIndex() != -1)
	        	port.setDevice(devices.getSelectedValue());
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
            port.scanPort();	
		}

		/** hierarchy listener method to close the port if the dialog is shut down **/
		@Override
		public void hierarchyChanged(HierarchyEvent e) {
			// Reacts only when the panel stops being displayable, as when its dialog closes. It
			// stops the scans and drops the server connection.
			if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0
					&& !e.getComponent().isDisplayable()) {
				timer.stop();
				port.disconnect();
			}
		}
		
		/**
		 * Draws each device by its string form, using the list's green foregrounds for active
		 * devices.
		 */
		static class MyCellRenderer extends JLabel implements ListCellRenderer<Object> {
			
			private static final long serialVersionUID = 5089705501762240710L;
			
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
