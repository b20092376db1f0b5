/*
 * Shows a list of the port's devices and keeps it current. The constructor scans once and starts a
 * timer that rescans every five seconds while the panel is showing. A scan that changes the port
 * calls updateProxies, which lands in updateProxy to rebuild the list model and reselect the
 * port's device. A user selection flows back through valueChanged to setDevice, and the timer
 * stops once the panel is no longer showing or becomes undisplayable.
 */
package onyx.comm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.ui.IVisualProxy;

class USBPortProxyUI extends JPanel implements ActionListener,
		HierarchyListener, ListSelectionListener, IVisualProxy {
	private static final long serialVersionUID = -5178341365548970645L;
	private JList<UsbDevice> devices;
	private Timer timer;
	final USBPort usbPort;

	public USBPortProxyUI(USBPort usbPort) {
		super();
		this.usbPort = usbPort;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		addHierarchyListener(this);
		JLabel label = new JLabel(usbPort.getString("cutter_usb_label"));
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(label);
		this.devices = new JList<UsbDevice>();
		this.devices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.devices.setLayoutOrientation(JList.VERTICAL);
		// A visible row count of -1 lets the vertical list show as many rows as fit the scroll
		// pane.
		this.devices.setVisibleRowCount(-1);
		this.devices.addListSelectionListener(this);
		this.devices.setForeground(Color.GREEN);
		this.devices.setSelectionForeground(Color.GREEN);
		this.devices.setCellRenderer(new USBPortCellRenderer(this));
		JScrollPane scroll = new JScrollPane(this.devices);
		scroll.setPreferredSize(new Dimension(225, 80));
		add(scroll);
		timer = new Timer(5000, this);
		usbPort.scanPort();
		timer.start();
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * The selected index defaults to 0, so when no entry matches usbPort.device the first device
	 * is selected, and that selection reaches setDevice through valueChanged. For example, devices
	 * A, B and C with B current give index 1. An empty list selects nothing, since JList ignores
	 * an index past the model size.
	 */
	public void updateProxy(Object context) {
		devices.removeAll();
		DefaultListModel<UsbDevice> ports = new DefaultListModel<UsbDevice>();
		int i = 0;
		int selected = 0;
        for (UsbDevice usbDevice : this.usbPort.deviceList) {
			UsbDevice name = usbDevice;
			ports.addElement(name);
			if (usbPort.device != null && name.compareTo(usbPort.device)) {
				selected = i;
			}
			++i;
		}
		devices.setModel(ports);
		devices.setSelectedIndex(selected);
	}

	public void valueChanged(ListSelectionEvent event) {
		if (!event.getValueIsAdjusting()) {
			// An index of -1 means the selection was cleared, which must not reach setDevice.
			if (devices.getSelectedIndex() != -1) {
				usbPort.setDevice(devices.getSelectedValue());
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		// Check to remove timer when disconnected...
		if (isShowing()) {
			usbPort.scanPort();
		} else {
			// Stop trying to get the devices
			timer.stop();
			// Because the timer is set to null here, hierarchyChanged checks for null before
			// stopping it.
			timer = null;
		}
	}

	public void hierarchyChanged(HierarchyEvent event) {
		// Only a change to not-displayable stops the timer; all other hierarchy events are
		// ignored.
		if (((event.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0)
				&& !event.getComponent().isDisplayable()) {
			// Stop trying to get the devices
			if (timer != null) {
				timer.stop();
			}
		}
	}
}
