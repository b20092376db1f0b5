/*
 * Builds a Swing panel of six labelled combo boxes that show and edit one RS232Port's port name,
 * baud rate, data bits, stop bits, parity and flow control. Each combo is filled and preset from
 * the owner's package-private fields before this panel is added as its action listener, so
 * building the panel sends nothing back to the port. A user's choice goes through actionPerformed
 * to the matching owner setter. updateProxy copies the owner's current values back into the
 * combos, and the updating flag keeps those refreshes from being forwarded as edits.
 */
package onyx.comm.RS232;

import gnu.io.CommPortIdentifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.LayoutUtil;

/**
 * The shared UI for an RS232 port component.
 */

class RS232PortProxyUI
	extends JPanel
	implements ActionListener, IVisualProxy
{
	private static final long serialVersionUID = -3303927792103438777L;
	/**
	 * Lists only the serial ports found when the panel was built, so ports that appear later are
	 * not offered.
	 */
	private JComboBox<String> portCombo;
	private JComboBox<Integer> baudCombo;
	private JComboBox<Integer> dataCombo;
	private JComboBox<Integer> stopCombo;
	private JComboBox<ParityType> parityCombo;
	private JComboBox<FlowControlType> flowControlCombo;
	/**
	 * True only while updateProxy is copying owner values into the combos; actionPerformed ignores
	 * every event during that window.
	 */
	private boolean updating = false;

	/**
	 * Read directly through its fields and changed only through its setters, which may queue the
	 * change onto the active object's thread.
	 */
	final RS232Port owner;	
	
	public RS232PortProxyUI(final RS232Port owner)
	{
		this.owner = owner;
	
		setOpaque(false);
		
		setLayout(new SpringLayout());
		
		final JLabel portLabel = new JLabel(RS232Port.getString("rs232_port_name"));
		this.add(portLabel);
		
		this.portCombo = new JComboBox<String>();
		this.portCombo.setOpaque(false);

		// Create a combo box containing all the available COM ports.
		Enumeration<CommPortIdentifier> portEnum = CommPortIdentifier.getPortIdentifiers();
		Vector<String> portNameList = new Vector<String>();
		// Only ports of type PORT_SERIAL are kept, and the sort is plain String order, so "COM10"
		// comes before "COM2".
		while(portEnum.hasMoreElements())
		{
			CommPortIdentifier pi = portEnum.nextElement();
			if ( pi.getPortType() == CommPortIdentifier.PORT_SERIAL )
				portNameList.add(pi.getName());			
		}
		// Make sure the list is sorted
		Collections.sort(portNameList);
		
		// Add them to the combo box
		for (String s : portNameList)
			portCombo.addItem(s);
		
		// If the owner's name is not among the found ports, the non-editable combo ignores it and
		// keeps its first entry selected, or nothing when no port was found.
		portCombo.setSelectedItem(owner.portName);
		portCombo.addActionListener(this);
		this.add(portCombo);


		final JLabel baudLabel = new JLabel(RS232Port.getString("rs232_baud_name"));
		this.add(baudLabel);
		
		this.baudCombo = new JComboBox<Integer>();
		this.baudCombo.setOpaque(false);
		
		this.baudCombo.addItem(4800);
		this.baudCombo.addItem(9600);
		this.baudCombo.addItem(19200);
		this.baudCombo.addItem(38400);
		this.baudCombo.addItem(57600);
		this.baudCombo.addItem(115200);
		// The int autoboxes to an Integer that matches by value, so the default 9600 selects the
		// second entry; a rate not in the list, such as 2400, leaves 4800 shown.
		this.baudCombo.setSelectedItem(owner.baudRate);	
		this.baudCombo.addActionListener(this);
		this.add(baudCombo);
		
		
		final JLabel dataLabel = new JLabel(RS232Port.getString("rs232_data_name"));
		this.add(dataLabel);
		
		this.dataCombo = new JComboBox<Integer>();
		this.dataCombo.setOpaque(false);
		
		this.dataCombo.addItem(5);
		this.dataCombo.addItem(6);
		this.dataCombo.addItem(7);
		this.dataCombo.addItem(8);
		this.dataCombo.setSelectedItem(owner.dataBits);	
		this.dataCombo.addActionListener(this);
		this.add(dataCombo);


		final JLabel stopLabel = new JLabel(RS232Port.getString("rs232_stop_name"));
		this.add(stopLabel);

		this.stopCombo = new JComboBox<Integer>();
		this.stopCombo.setOpaque(false);
		
		this.stopCombo.addItem(1);
		this.stopCombo.addItem(2);
		this.stopCombo.addItem(3);
		this.stopCombo.setSelectedItem(owner.stopBits);	
		this.stopCombo.addActionListener(this);
		this.add(stopCombo);


		final JLabel parityLabel = new JLabel(RS232Port.getString("rs232_parity_name"));
		this.add(parityLabel);

		this.parityCombo = new JComboBox<ParityType>();
		this.parityCombo.setOpaque(false);
		
		this.parityCombo.addItem(ParityType.NONE);
		this.parityCombo.addItem(ParityType.EVEN);
		this.parityCombo.addItem(ParityType.ODD);
		this.parityCombo.addItem(ParityType.MARK);
		this.parityCombo.addItem(ParityType.SPACE);
		// Matching uses ParityType.equals, which compares the integer values, so any instance with
		// the owner's value selects the listed constant.
		this.parityCombo.setSelectedItem(owner.parity);	
		this.parityCombo.addActionListener(this);
		this.add(parityCombo);

		final JLabel flowLabel = new JLabel(RS232Port.getString("rs232_flowcontrol_name"));
		this.add(flowLabel);
		
		this.flowControlCombo = new JComboBox<FlowControlType>();
		this.flowControlCombo.setOpaque(false);
		
		this.flowControlCombo.addItem(FlowControlType.NONE);
		this.flowControlCombo.addItem(FlowControlType.HARDWARE);
		this.flowControlCombo.addItem(FlowControlType.SOFTWARE);
		this.flowControlCombo.setSelectedItem(owner.flowControl);	
		this.flowControlCombo.addActionListener(this);
		this.add(flowControlCombo);

		// And finally, layout the grid.
		LayoutUtil.makeCompactGrid(this, 6, 2, 5, 5, 3, 3);
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	/**
	 * Refreshes the combo boxes from the port; the updating flag keeps the
	 * resulting action events from being sent back to the port.
	 */
	@Override
	public void updateProxy(Object arg)
	{
		this.updating = true;

		this.portCombo.setSelectedItem(this.owner.portName);
		this.baudCombo.setSelectedItem(this.owner.baudRate);
		this.stopCombo.setSelectedItem(this.owner.stopBits);	
		this.dataCombo.setSelectedItem(this.owner.dataBits);	
		this.parityCombo.setSelectedItem(this.owner.parity);	
		this.flowControlCombo.setSelectedItem(this.owner.flowControl);	

		// Cleared afterwards so that later user choices reach the owner again.
		this.updating = false;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (this.updating)
			return;
		
		// The event source is compared by identity to pick the setter, and each cast matches the
		// element type its combo was built with.
		if (e.getSource() == this.portCombo)
			this.owner.setPortName((String) this.portCombo.getSelectedItem());
		else if (e.getSource() == this.dataCombo)
			this.owner.setDataBits((Integer) this.dataCombo.getSelectedItem());
		else if (e.getSource() == this.baudCombo)
			this.owner.setBaudRate((Integer) this.baudCombo.getSelectedItem());
		else if (e.getSource() == this.stopCombo)
			this.owner.setStopBits((Integer) this.stopCombo.getSelectedItem());
		else if (e.getSource() == this.parityCombo)
			this.owner.setParity((ParityType) this.parityCombo.getSelectedItem());
		else if (e.getSource() == this.flowControlCombo)
			this.owner.setFlowControl((FlowControlType) this.flowControlCombo.getSelectedItem());
	}
}
