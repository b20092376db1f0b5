package onyx.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**
 * Base for ports whose I/O is relayed to a server over one TCP socket. Each request is a Message
 * written whole, and most are followed by one blocking receive of the reply.
 */
public abstract class RemotePort implements IPort {
	
  /** Timeout sent to the server with read requests */
  private String TIMEOUT = "20000";
  
  /** The Server Address */
  String serverAddress = "192.168.133.74"; 
  
  /** Can we connect to a server? */
  public boolean canConnect = true;
  
  /**
   * Transient like the other connection fields; after deserialization these stay null until
   * connectToServer runs, so send and receive quietly do nothing.
   */
  private transient Socket socket;
  private transient DataInputStream input;
  private transient DataOutputStream output;
  
  /** Is this port bi directional? */
  protected boolean bidirectional = false;
  
  /** The active object delegate that runs the UI messages */
  protected transient IActiveObjectDelegate parent;
  
  /** Proxy Manager */
  protected transient VisualProxyManager proxyManager;
  
  /** Should we auto find? */
  boolean autoFind = true;
  
  /** The opened server port id */
  protected String portid  = "";
  
  /** The current send buffer */
  private StringBuffer buffer = new StringBuffer(); 
 
  /**
   * Default constructor
   */
  public RemotePort() {
	// Transients must be rebuilt here and again after deserialization, since parent and
	// proxyManager are not serialized.
	initTransients();
  }
  
  /**
   * Restores transient members
   */
  public void initTransients() {
	parent = ActiveObjectDelegate.getActiveDelegate();
	proxyManager = new VisualProxyManager();
  }
  
  /**
   * Nothing to initialize
   */
  public void init() {
  }
  
  /**
   * Opens the port by connecting to the server
   */
  public int open() throws IOException {
	System.out.println("Opening the Port");
	// A failed connection is reported as an IOException instead of a successful open.
	if(!connectToServer())
	  throw new IOException("Could Not open a Socket to the Server at "+serverAddress);
    return 0;   
  }
  
  /**
   * Requests data from the server
   */
  public byte[] read() {
	try {
	  // Pending writes go out before the read request so the server sees them in call order.
	  if(buffer.length()>0) flush();
	  System.out.println("Reading from the Port");
	  // 4: read request
	  Message read = new Message(Message.READ);
	  read.addParameter(portid);
	  read.addParameter(TIMEOUT);
	  send(read);
	
	  // One read call yields one Message; a reply longer than 2048 bytes or split across TCP
	  // segments arrives only in part.
	  Message response = receive();
	
	  // 5: data reply
	  if(response.getMessageType() == Message.READ_REPLY && response.getParameterCount()>0) {
	    // One char per byte both ways, so the bytes returned are the raw bytes the server sent.
	    return response.getParameter(0).getBytes(StandardCharsets.ISO_8859_1);	
	  } else {
	    throw new IOException("Invalid Server Response");	
	  }
	} catch (IOException e) {
	  // Checked IOException escapes undeclared, because IPort.read does not declare it.
	  throw sneakyThrow(e);
	}
  }
  
  /**
   * Buffers data for the server, flushing first when the buffer would overflow.
   */
  public int write(byte[] data) {
	// Buffered text plus the new data is held to 2038 chars, one per byte, so a flushed write
	// message stays within the 2048-byte receive buffer. Example: with 2000 buffered, a 50-byte
	// write flushes the 2000 first and then holds the 50.
	if ((buffer.length() + data.length) > 2038) {
	  flush();	
	  // After a flush the new data is buffered whole, even when it alone exceeds 2038.
	  buffer.append(new String(data, StandardCharsets.ISO_8859_1));
	} else {
      buffer.append(new String(data, StandardCharsets.ISO_8859_1));	
	}
    return 0;
  }
  
  /**
   * Buffers data for the server.
   */
  public int write(ByteString message) {
	return write(message.getBytes());
  }
  
  /**
   * Closes the port
   */
  public int close() {
	// Unsent data must go before the close request, or it is lost when the socket closes.
	if(buffer.length()>0) flush();  
	System.out.println("Closing the Port");  
	// 3: close request
	Message closeMsg = new Message(Message.CLOSE);
	closeMsg.addParameter(portid);
	send(closeMsg);
	// No reply to the close request is read before the socket is shut.
	disconnectFromServer();
    return 0;
  }
  
  /**
   * Opens a socket to the server
   */
  protected boolean connectToServer() {
	int port = 6721;
	try { 
      socket = new Socket(serverAddress,port);
      input = new DataInputStream(socket.getInputStream());
      output = new DataOutputStream(socket.getOutputStream());
    } catch (IOException e) {
	  System.out.println("Could Not open a Socket to the Server at "+serverAddress);
	  return false;  
    }	
    System.out.println("Opened a Socket to the Server at"+serverAddress);
	return true;
  }
  
  /**
   * Closes the connection to the server
   */
  protected boolean disconnectFromServer() {
    try {
      // Streams that were never opened are skipped.
      if(input != null) input.close();
      if(output != null) output.close();
      if(socket != null) socket.close();
	} catch (IOException e) {
	  return false;
	}
	return true;
  }
  
  /**
   * Attempts to find the server.
   */
  private void findServer() {
	// Listens for any datagram on the multicast group. Receiving one only sets canConnect;
	// serverAddress is not taken from the packet.
	String group = "239.0.0.0";
	byte[] receiveData = new byte[512];
	DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
	MulticastSocket s;
	
	try {
	  s = new MulticastSocket(4232);	
	  s.joinGroup(InetAddress.getByName(group));
	  // Blocks for up to 20 s; on timeout canConnect becomes false. The socket is never closed.
	  s.setSoTimeout(20000);
	  s.receive(receivePacket);
	  canConnect = true;
	  System.out.println("Found Server at "+serverAddress);
	} catch (IOException ex) {
	  canConnect = false;
	} 
  }
  
  /**
   * Sends the buffer as a write request, then reads and discards the reply so it is not mistaken
   * for the answer to the next request.
   */
  private void flush() {
	// 6: write request
	Message flushMessage = new Message(Message.WRITE);
	flushMessage.addParameter(portid);	
	flushMessage.addParameter(new String(buffer));
	send(flushMessage);
	receive();
	// The buffer is cleared only after send and receive both succeed; on failure its contents stay
	// for the next flush.
	buffer = new StringBuffer();
  }
  
  protected void send(Message message) {
	try {
	  // Each outgoing message is echoed to stdout.
	  System.out.println(message.toString());
	  if(output != null)
	    output.write(message.toString().getBytes(StandardCharsets.ISO_8859_1));
	} catch (IOException e) {
	  throw sneakyThrow(e);
	}
  }
  
  
  protected Message receive() {
	try {
      if(input != null) {
	    byte[] receiveData = new byte[2048];
	    // read returns -1 at end of stream, which is reported as an IOException.
	    int offset = input.read(receiveData,0,2048);
	    if(offset < 0)
	      throw new IOException("Server closed the connection");
	    return new Message(receiveData, offset);
      } else
		return null;
	} catch (IOException e) {
	  throw sneakyThrow(e);	
	}
  }
  
  /**
   * Gets the port type; the base remote port has none.
   */
  public PortType type() {
    return null;
  }
  
  /**
   * Is this port a bidirectional port?
   */
  public boolean isBiDirectional() {
	return bidirectional;
  }
  
  /**
   * Gets a string for static UI Elements
   */
  private String getString(String label) {
	return PortManager.getString(label);  
  }
  
  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
  }
  
  /**
   * Settings panel for auto-find and the server address. Edits are posted as messages to the
   * active object instead of changing the port on the Swing thread.
   */
  class RemoteUI extends JPanel implements ActionListener, FocusListener, KeyListener, IVisualProxy {
	private static final long serialVersionUID = 4111373068343119550L;
    private JCheckBox autoFindBox;
    private JTextField ipField;
    final RemotePort port;
    
    public RemoteUI(RemotePort port) {
      super();
      this.port = port;
      this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
      this.setOpaque(false);
      
      autoFindBox = new JCheckBox(port.getString("remote_auto_find"));
      autoFindBox.setFocusable(false);
      autoFindBox.setOpaque(false);
      autoFindBox.setAlignmentX(CENTER_ALIGNMENT);
      autoFindBox.addActionListener(this);
      
      JPanel ipPanel = new JPanel();
      ipPanel.setOpaque(false);
      ipPanel.setLayout(new BoxLayout(ipPanel,BoxLayout.X_AXIS));
      ipPanel.setAlignmentX(CENTER_ALIGNMENT);
      
      JLabel ipLabel = new JLabel(port.getString("server_ip_label"));
      ipField = new JTextField();
      ipField.setEditable(false);
      ipField.setColumns(9);
      ipField.addKeyListener(this);
      ipField.addFocusListener(this);
      
      ipPanel.add(ipLabel);
      ipPanel.add(ipField);
      
      autoFindBox.setSelected(port.autoFind);
      
      this.add(autoFindBox);
      this.add(Box.createVerticalStrut(8));
      this.add(ipPanel);
	}

	public JComponent getComponent() {
	  return this;
	}

	/**
	 * The address field is editable only when auto-find is off; while it is on, the field is
	 * emptied.
	 */
	public void updateProxy(Object delegate) {
	  autoFindBox.setSelected(port.autoFind);
	  if(autoFindBox.isSelected()) {
		ipField.setEditable(false);
		ipField.setText("");
	  } else {
		ipField.setEditable(true);	
		ipField.setText(port.serverAddress);
	  }
	  
      ipField.revalidate();
	  
	}

	public void actionPerformed(ActionEvent evt) { 
	  if(evt.getSource() == autoFindBox) {
		port.parent.performAction(new AutoFindMessage(port,autoFindBox.isSelected()));
	  }
	  
	}

	public void keyTyped(KeyEvent event) {
	  
	}

	public void keyPressed(KeyEvent event) { 
	  
	}

	public void keyReleased(KeyEvent evt) {
	  if(evt.getKeyCode() == KeyEvent.VK_ENTER && ipField.isEditable()) {
		port.parent.performAction(new IPMessage(port,ipField.getText()));	
	  } 
		
	}

	public void focusGained(FocusEvent event) {
     
	}

	/**
	 * Losing focus also commits the text, so an address typed without pressing Enter still gets
	 * applied.
	 */
	public void focusLost(FocusEvent event) {
      if(ipField.isEditable())
        port.parent.performAction(new IPMessage(port,ipField.getText()));
	}  
  }
  
  /**
   * Create a Remote UI Element for editing. 
   */
  public JComponent createProxy(UIProperty property, UIType editorType) {
	return proxyManager.addProxy(new RemoteUI(this));
  }
  
//*******************************************************
  // ActiveObject Messages
//*******************************************************
  
  class AutoFindMessage implements IActiveMessage {
	final RemotePort port;
	private boolean newFind;
	
	public AutoFindMessage(RemotePort port, boolean newFind) {
	  this.port = port;
	  this.newFind = newFind;
	}
	
	/**
	 * All proxies are refreshed so every open panel shows the new setting.
	 */
	public void performAction() {
		port.autoFind = newFind;
		port.proxyManager.updateProxies();  
	}
  }
  
  class IPMessage implements IActiveMessage {
    final RemotePort port;
    private String newIP;
  		
  	public IPMessage(RemotePort port, String newIP) {
  	  this.port = port;
  	  this.newIP = newIP;
  	}
  		
  	public void performAction() {
  	  port.serverAddress = newIP;
  	  port.proxyManager.updateProxies();  
  	}
    
  }
  
}
