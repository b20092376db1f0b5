/*
 * Draws each UsbDevice as a label with its toString text and the list's colors and font. Inactive
 * devices are shown in red, whether or not they are selected.
 */
package onyx.comm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class MyCellRenderer extends JLabel implements ListCellRenderer<UsbDevice> {
	private static final long	serialVersionUID	= 2608401138213025888L;
	
	final ProxyUI proxy;
	
	MyCellRenderer(ProxyUI pproxy) {
		super();
		proxy = pproxy;
	}
	
	public Component getListCellRendererComponent(JList<? extends UsbDevice> list, UsbDevice value, int index, boolean isSelected, boolean cellHasFocus) {
		UsbDevice device = value;

		setText(value.toString());

		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			if (!device.isActive()) {
				setForeground(Color.RED);
			}
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			if (!device.isActive()) {
				setForeground(Color.RED);
			}
		}

		setEnabled(list.isEnabled());
		setFont(list.getFont());
		// Opaque is required, or the selection background set above would not be painted.
		setOpaque(true);
		
		return this;
	}
}
