/*
 * An RS-232 serial port opened on the remote server. It keeps the serial settings locally. open()
 * connects through the inherited socket code, sends an OPEN request carrying those settings and
 * stores the port id the server returns, so open() must come before the inherited read, write and
 * close, which all send that id. ProxyUI edits the settings: each combo change is posted to the
 * active object delegate as a message that sets one field and refreshes every registered proxy.
 */
package onyx.comm;

import gnu.io.SerialPort;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class RemoteRS232Port extends RemotePort {
  /** Connection Settings; parity 0 is none, flow control 0 is none */
  String portName = "COM1";
  int baudRate = 9600;
  int dataBits = 8;
  int stopBits = 1;
  int parity = 0;
  /**
   * Private and absent from ProxyUI, so it changes only through the constructor or setFlowControl.
   */
  private int flowControl = 0;	
  
  /**
   * Default Constructor
   */
  public RemoteRS232Port() {
    // RemotePort's constructor calls initTransients, which dispatches to the override below, so
    // parent and proxyManager exist before any setting is used.
    super();
  }
  
  /**
   * Constructor with explicit settings
   */
  public RemoteRS232Port(String portname, int baud,
			  int data, int stop, int parity, int flowControl) {
    // The implicit super() call has already run initTransients and the field defaults, so these
    // assignments replace the defaults.
    this.portName = portname;
    this.baudRate = baud;
    this.dataBits = data;
    this.stopBits = stop;
    this.parity = parity;
    this.flowControl = flowControl;
  }
  
  /**
   * Restores transient members
   */
  public void initTransients() {
	// Delegates only; kept so any override still restores the base transients.
	super.initTransients();
  }
  
  /**
   * Set the serial port
   */
  public void setPortName(String port) {
	portName = port;  
  }
  
  /**
   * Set the baud rate
   */
  public void setBaudRate(int baud) {
	baudRate = baud;  
  }
  
  /**
   * Set the data bits
   */
  public void setDataBits(int data) {
	dataBits = data;  
  }
  
  /**
   * Set the stop bits
   */
  public void setStopBits(int stop) {
	stopBits = stop;  
  }
  
  /**
   * Set the parity 
   */
  public void setParity(int parite) {
	parity = parite;	
  }
  
  /**
   * Set the flowcontrol 
   */
  public void setFlowControl(int flowcontrol) {
	flowControl = flowcontrol;	
  }
  
  /** 
   * Open the port on the server
   */
  public int open() {
	try {
	  // Connects the socket first and throws IOException if that fails; the catch below rethrows
	  // it unchecked, so open() declares nothing yet can still end in an IOException.
	  super.open();
      // 1: open request
      Message open = new Message(Message.OPEN);
      // The server reads parameters by position: the type tag, then name, baud, data bits, stop
      // bits, parity and flow control, each as a decimal string.
      open.addParameter("RS232");
      open.addParameter(portName);
      open.addParameter(baudRate+"");
      open.addParameter(dataBits+"");
      open.addParameter(stopBits+"");
      open.addParameter(parity+"");
      open.addParameter(flowControl+"");
      send(open);
      Message reply = receive();
    
      // 2: result reply
      if(reply.getMessageType() == Message.OPEN_REPLY && reply.getParameterCount()>0) {
        // Read, write and close send this id to address the opened port.
        portid = reply.getParameter(0);
        if(reply.getParameterCount()>1) {
    	  // Boolean.valueOf gives true only for "true", ignoring case, and false for anything
    	  // else. With a single reply parameter, bidirectional keeps its earlier value.
    	  bidirectional = Boolean.valueOf(reply.getParameter(1)).booleanValue();  
        }
        return 0;
      } else {
        throw new IOException("Server Could not Open the Port!");	
      }
	} catch (IOException e) {
	  throw sneakyThrow(e);
	}
  }
  
  /**
   * Gets the port type.
   */
  public PortType type() {
	return PortType.REMOTE_RS232;  
  }
  
  /**
   * Display name of the port type.
   */
  public String toString() {
	return PortType.REMOTE_RS232.toFancyString();	
  }
  
  /**
   * The superclass's getString is private, so this copy lets ProxyUI reach the localized labels
   * through port.getString.
   */
  final String getString(String label) {
	return PortManager.getString(label);  
  }
  
  /**
   *  The proxy ui element.
   */
  public JComponent createProxy(UIProperty property, UIType editorType) {
	// The base call builds a RemoteUI for the server settings and registers it. It is nested
	// inside ProxyUI, and both are registered, so updateProxies refreshes both.
	JComponent proxy = super.createProxy(property, editorType);
	return proxyManager.addProxy(new ProxyUI(this, proxy));
  }
  
  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
  }
  
  class ProxyUI extends JPanel implements ActionListener, IVisualProxy {
	private static final long serialVersionUID = 9214016111860595757L;
    private JComboBox<String> portCombo;
    private JComboBox<Integer> baudCombo;
    private JComboBox<Integer> dataCombo;
    private JComboBox<Integer> stopCombo;
    private JComboBox<String> parityCombo;
    final RemoteRS232Port port;
	
	/**
	 * Stacks the server-settings panel, a strut, then a grid of five label/combo rows centred
	 * between horizontal glue.
	 */
	public ProxyUI(RemoteRS232Port port, JComponent settings) {
	  super();
      this.port = port;
	  this.setOpaque(false);
	  this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	  settings.setAlignmentX(CENTER_ALIGNMENT);
	  this.add(settings);
	  this.add(Box.createVerticalStrut(15));
	  
	  JPanel props = new JPanel();
	  props.setOpaque(false);
	  props.setLayout(new SpringLayout());

      props.add(new JLabel(port.getString("rs232_port_name")));
      portCombo = new JComboBox<String>();
      portCombo.setOpaque(false);
      portCombo.addItem("COM1");
      portCombo.addItem("COM2");
      // Selected before the listener is added, so the initial selection posts no change message. A
      // non-editable JComboBox ignores an item that is not in its list, so a name other than COM1
      // or COM2 leaves the first entry shown.
      portCombo.setSelectedItem(port.portName);
      portCombo.addActionListener(this);
      props.add(portCombo);
  
      props.add(new JLabel(port.getString("rs232_baud_name")));
      baudCombo = new JComboBox<Integer>();
      baudCombo.setOpaque(false);
      baudCombo.addItem(2400);
      baudCombo.addItem(9600);
      baudCombo.addItem(19200);
      // The int is boxed, and Integer equality finds the matching entry. A rate outside the three
      // listed leaves the selection unchanged.
      baudCombo.setSelectedItem(port.baudRate);
      baudCombo.addActionListener(this);
      props.add(baudCombo);

      props.add(new JLabel(port.getString("rs232_data_name")));
      dataCombo = new JComboBox<Integer>();
      dataCombo.setOpaque(false);
      dataCombo.addItem(5);
      dataCombo.addItem(6);
      dataCombo.addItem(7);
      dataCombo.addItem(8);
      dataCombo.setSelectedItem(port.dataBits);
      dataCombo.addActionListener(this);
      props.add(dataCombo);

      props.add(new JLabel(port.getString("rs232_stop_name")));
      stopCombo = new JComboBox<Integer>();
      stopCombo.setOpaque(false);
      stopCombo.addItem(1);
      stopCombo.addItem(2);
      stopCombo.addItem(3);
      stopCombo.setSelectedItem(port.stopBits);
      stopCombo.addActionListener(this);
      props.add(stopCombo);
      
      props.add(new JLabel(port.getString("rs232_parity_name")));
      parityCombo = new JComboBox<String>();
      parityCombo.setOpaque(false);
      parityCombo.addItem(port.getString("rs232_parity_none"));
      parityCombo.addItem(port.getString("rs232_parity_even"));
      parityCombo.addItem(port.getString("rs232_parity_odd"));
      parityCombo.addItem(port.getString("rs232_parity_mark"));
      parityCombo.addItem(port.getString("rs232_parity_space"));
      // Matches the stored code to its localized label, so the combo items and the lookups must
      // use the same keys.
      selectCurrentParity();
      parityCombo.addActionListener(this);
     
      
      props.add(parityCombo);
      
      // Five rows by two columns must match the ten components added above in label/combo pairs.
      LayoutUtil.makeCompactGrid(props, 5, 2, // rows, cols
      5, 5, // initialX, initialY
      3, 3); // xPad, yPad
      
      JPanel pPanel = new JPanel();
      pPanel.setOpaque(false);
      pPanel.setAlignmentX(CENTER_ALIGNMENT);
      pPanel.setLayout(new BoxLayout(pPanel,BoxLayout.X_AXIS));
      pPanel.add(Box.createHorizontalGlue());
      pPanel.add(props);
      pPanel.add(Box.createHorizontalGlue());
	  
	  this.add(pPanel);
	}
	
	public JComponent getComponent() {
	  return this;
	}
	
	public void updateProxy(Object delegate) {
	 // Listeners are detached while the combos are set from the port. Otherwise each
	 // setSelectedItem would fire actionPerformed and post a message whose updateProxies call
	 // would land here again.
	 parityCombo.removeActionListener(this);
	 baudCombo.removeActionListener(this);
	 dataCombo.removeActionListener(this);
	 stopCombo.removeActionListener(this);
	 portCombo.removeActionListener(this);
	 
	 portCombo.setSelectedItem(port.portName);
	 baudCombo.setSelectedItem(port.baudRate);
	 stopCombo.setSelectedItem(port.stopBits);
	 dataCombo.setSelectedItem(port.dataBits);
	 selectCurrentParity();
	 
	 parityCombo.addActionListener(this);
	 baudCombo.addActionListener(this);
	 dataCombo.addActionListener(this);
	 stopCombo.addActionListener(this);
	 portCombo.addActionListener(this);
	}
	
    // Parity codes: 0 none, 1 odd, 2 even, 3 mark, 4 space
    private void selectCurrentParity() {
	  // A parity code matching none of the five constants leaves the combo's selection unchanged.
	  if(port.parity == SerialPort.PARITY_NONE)
        parityCombo.setSelectedItem(port.getString("rs232_parity_none"));
	  else if(port.parity == SerialPort.PARITY_EVEN)
        parityCombo.setSelectedItem(port.getString("rs232_parity_even"));
      else if(port.parity == SerialPort.PARITY_ODD)
        parityCombo.setSelectedItem(port.getString("rs232_parity_odd"));
      else if(port.parity == SerialPort.PARITY_MARK)
        parityCombo.setSelectedItem(port.getString("rs232_parity_mark"));
      else if(port.parity == SerialPort.PARITY_SPACE)
        parityCombo.setSelectedItem(port.getString("rs232_parity_space"));
    }
  
    private int getSelectedParity() {
	  // Stays -1 when no label matches. The checks are not chained with else, so if two keys gave
	  // the same text, the last match would win.
	  int parityReturn = -1;
	  String selParity = (String) parityCombo.getSelectedItem();
	  if(selParity.equals(port.getString("rs232_parity_none")))
		parityReturn = SerialPort.PARITY_NONE;
	  if(selParity.equals(port.getString("rs232_parity_even")))
		parityReturn = SerialPort.PARITY_EVEN;
	  if(selParity.equals(port.getString("rs232_parity_odd")))
		parityReturn = SerialPort.PARITY_ODD; 
	  if(selParity.equals(port.getString("rs232_parity_mark")))
		parityReturn = SerialPort.PARITY_MARK;
	  if(selParity.equals(port.getString("rs232_parity_space"))) 
		parityReturn = SerialPort.PARITY_SPACE;
	  return parityReturn;
    }
    
	public void actionPerformed(ActionEvent evt) {
	  if(evt.getSource() == portCombo) {
	    // The port message takes the UI, not the port, and reaches the port through ui.port when
	    // run.
	    port.parent.performAction(new PortChangeMessage(this,(String)portCombo.getSelectedItem()));
	  }
	  if(evt.getSource() == dataCombo) {
		// The Integer item is unboxed into the message's int value.
		port.parent.performAction(new DataChangeMessage(port,(Integer)dataCombo.getSelectedItem())); 
	  }
	  if(evt.getSource() == baudCombo) {
		port.parent.performAction(new BaudChangeMessage(port,(Integer)baudCombo.getSelectedItem())); 
	  }
	  if(evt.getSource() == stopCombo) {
		port.parent.performAction(new StopChangeMessage(port,(Integer)stopCombo.getSelectedItem())); 
	  }
	  if(evt.getSource() == parityCombo) {
		// Sends the SerialPort constant found from the selected label, or -1 when no label
		// matched.
		port.parent.performAction(new ParityChangeMessage(port,getSelectedParity())); 
	  }
	} 
	
	//*******************************************************
	//ActiveObject Messages
	//*******************************************************
	
	class PortChangeMessage implements IActiveMessage {
	  final ProxyUI ui;
	  private String newPort;
	  
	  public PortChangeMessage(ProxyUI ui, String newPort) {
	    this.ui = ui;
	    this.newPort = newPort;
	  }
	 
	  public void performAction() {
		// Runs when the delegate executes the message. Refreshing all proxies brings every open
		// editor, this one included, back in line with the new value.
		ui.port.portName = newPort;
		ui.port.proxyManager.updateProxies();	    
	  }  
	}
  }

  //*******************************************************
  //ActiveObject Messages
  //*******************************************************
	
  class DataChangeMessage implements IActiveMessage {
	final RemoteRS232Port port;
    private int newVal;
	  
	public DataChangeMessage(RemoteRS232Port port, int newVal) {
      this.port = port;
      this.newVal = newVal;
	}
		  
	public void performAction() {
      // Set when the delegate runs the message, so the field changes on the delegate's schedule
      // rather than inside the Swing listener.
      port.dataBits = newVal;
      port.proxyManager.updateProxies();	    
	}  
  }
	
  class BaudChangeMessage implements IActiveMessage {
    final RemoteRS232Port port;
    private int newVal;
	  
	public BaudChangeMessage(RemoteRS232Port port, int newVal) {
      this.port = port;
      this.newVal = newVal;
	}
		  
	public void performAction() {
      // Takes effect on the next open(), which sends the current baud rate to the server.
      port.baudRate = newVal;
      port.proxyManager.updateProxies();	    
	}  
  }
	
  class StopChangeMessage implements IActiveMessage {
    final RemoteRS232Port port;
    private int newVal;
	  
	public StopChangeMessage(RemoteRS232Port port, int newVal) {
      this.port = port;
      this.newVal = newVal;
	}
		  
	public void performAction() {
      // The stored value is sent as is in the next OPEN request.
      port.stopBits = newVal;
      port.proxyManager.updateProxies();	    
    }  
  }
	
  class ParityChangeMessage implements IActiveMessage {
    final RemoteRS232Port port;
    private int newVal;
	  
	public ParityChangeMessage(RemoteRS232Port port, int newVal) {
      this.port = port;
      this.newVal = newVal;
	}
		  
	public void performAction() {
      // May be -1 when getSelectedParity matched no label. The value is sent to the server
      // unchanged on the next open().
      port.parity = newVal;
      port.proxyManager.updateProxies();	    
	}  
    }

}
