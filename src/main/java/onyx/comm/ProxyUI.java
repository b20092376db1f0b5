/*
 * A Swing panel that shows a MimakiUSBPort's device list and lets the user pick one. The
 * constructor scans once, then a 5000 ms timer rescans while the panel is showing. Each scan that
 * finds a change reaches updateProxy through the port's proxy manager, which rebuilds the list.
 * Selecting a row calls port.setDevice. The timer stops when a tick finds the panel hidden or when
 * the panel stops being displayable.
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

class ProxyUI extends JPanel implements ActionListener, HierarchyListener, ListSelectionListener, IVisualProxy {

	private static final long	serialVersionUID	= -42076366656714632L;
	final MimakiUSBPort port;
	
	private JList<UsbDevice>	devices;
	private Timer timer;

	public ProxyUI(MimakiUSBPort port) {
		super();
		
		this.port = port;
		
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		addHierarchyListener(this);
		
		JLabel label = new JLabel(port.getString("cutter_usb_label"));
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(label);
	
		// set up the list of devices
		devices = new JList<UsbDevice>();
		devices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		devices.setLayoutOrientation(JList.VERTICAL);
		devices.setVisibleRowCount(-1);
		devices.addListSelectionListener(this);
		devices.setForeground(Color.GREEN);
		devices.setSelectionForeground(Color.GREEN);
		devices.setCellRenderer(new MyCellRenderer(this));
		
		JScrollPane scrollPane = new JScrollPane(devices);
        scrollPane.setPreferredSize(new Dimension(225, 80));
        
        add(scrollPane);
		
		timer = new Timer(5000, this);
		port.scanPort();
		timer.start();
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Selects the row equal to the port's device, or row 0 if none matches. That programmatic
	 * selection fires valueChanged, and setDevice returns early for an equal device, which keeps
	 * updates from looping.
	 */
	public void updateProxy(Object message) {
		devices.removeAll();
		DefaultListModel<UsbDevice> listModel = new DefaultListModel<UsbDevice>();
		int i = 0;
		int selection = 0;
		for (UsbDevice d : port.deviceList) {
			listModel.addElement(d);
			if (port.device != null && d.compareTo(port.device)) {
				selection = i;
			}
			i++;
		}
		devices.setModel(listModel);
		devices.setSelectedIndex(selection);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips mid-drag events and the empty selection that a model swap can cause.
		if (!e.getValueIsAdjusting() && devices.getSelectedIndex() != -1) {
	        port.setDevice(devices.getSelectedValue());
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (isShowing()) {
			port.scanPort();
		} else {
			// The timer is dropped after stopping, so hierarchyChanged's null check skips it
			// afterwards.
			timer.stop();
			timer = null;
		}
	}

	public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 &&
        		!e.getComponent().isDisplayable() && timer != null) {
        	timer.stop();
        }
	}

}
