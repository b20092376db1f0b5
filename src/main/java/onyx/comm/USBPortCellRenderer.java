/*
 * Draws each UsbDevice in the device list on one reused label showing its toString text. Colours
 * and font come from the JList, and the foreground turns red for any device whose isActive is
 * false, whether it is selected or not.
 */
package onyx.comm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class USBPortCellRenderer extends JLabel implements ListCellRenderer<Object> {
	private static final long serialVersionUID = 1505541504212151397L;
	final USBPortProxyUI proxy;
	
	USBPortCellRenderer(USBPortProxyUI proxy) {
		this.proxy = proxy;
	}
	
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Every list value must be a UsbDevice, since any other type fails this cast.
		UsbDevice name = (UsbDevice)value;
		setText(name.toString());
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			if (!name.isActive()) {
				setForeground(Color.RED);
			}
		}
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			if (!name.isActive()) {
				setForeground(Color.RED);
			}
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		setOpaque(true);
		return this;
	}
}
