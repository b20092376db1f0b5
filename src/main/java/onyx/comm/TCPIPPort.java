/*
 * Implements a two-way TCP port. open connects a socket to the stored host and port with a
 * 30-second read timeout, read drains whatever characters are already waiting without blocking,
 * and write sends and flushes bytes. Any I/O failure in these methods runs cleanup, which closes
 * the streams and socket and nulls them, so a later read or write fails until open is called
 * again. The host and port fields are shared with an inner Swing panel that edits them,
 * substitutes the default port for nonpositive entries, and can test a connection on a background
 * thread.
 */
package onyx.comm;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import onyx.framework.controls.textfields.IntegerTextField;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.ProxyUtils;

public class TCPIPPort implements IPort
{
	/**
	 * Host and port used by open and by the panel's connection test; the panel writes new values
	 * into these fields when editing of a field finishes.
	 */
	String inetAddress;
	int portNumber;
	
	/**
	 * Transient fields are skipped by Java serialization; proxyManager is recreated only through
	 * initTransients, while the socket and streams are set by open and cleared by cleanup.
	 */
	private transient VisualProxyManager proxyManager;
	private transient Socket socket;
	private transient BufferedReader inputStream;
	private transient DataOutputStream outputStream;
	
	/**
	 * Port used by the no-argument constructor, and substituted by the panel whenever a
	 * nonpositive port is entered.
	 */
	private static final int LPD_PORT_NUM = 515;
	
	public TCPIPPort(String inetAddress, int portNumber)
	{
		// Creates the proxy manager that createProxy depends on.
		initTransients();
		
		this.inetAddress = inetAddress;
		this.portNumber = portNumber;
	}
	
	/**
	 * Default port is localhost at LPD_PORT_NUM
	 */
	public TCPIPPort()
	{
		this("127.0.0.1", LPD_PORT_NUM);
	}

	public TCPIPPort(int portNumber)
	{
		this("127.0.0.1", portNumber);
	}
	
	public void initTransients ()
	{
		proxyManager = new VisualProxyManager();
	}
	
	public void init ()
	{
	}
	
	public PortType type ()
	{
		return PortType.TCPIP;
	}

	public boolean isBiDirectional ()
	{
		return true;
	}
	
	public int open ()
		throws
			IOException
	{
		try {
			socket = new Socket(this.inetAddress, this.portNumber);
			// Blocking reads on this socket give up with an exception after 30000 ms instead of
			// waiting indefinitely.
			socket.setSoTimeout(30000);
			try {
				// ISO-8859-1 maps each byte to exactly one char with the same value, so read can
				// turn the characters back into the original bytes without loss.
				inputStream = new BufferedReader (new InputStreamReader (socket.getInputStream(), "ISO-8859-1"));
				outputStream = new DataOutputStream (socket.getOutputStream());
			}
			catch (IOException e) {
				// This is also an IOException, so the outer catch runs cleanup and replaces it
				// with the "Socket Not Connected" message.
				throw new IOException ("Unable to open streams to the device");
			}
			
			return 0;
		}
		catch (IOException e) {
			// Closes whatever stream or socket was created before the failure, so a failed open
			// leaves no open streams behind.
			cleanup();
			throw new IOException ("Socket Not Connected");
		}
	}
	
	public byte[] read ()
		throws
			IOException
	{
		try {
			// A null reader means open was never called or cleanup has already run.
			if (inputStream == null)
			{
				cleanup();
				throw new IOException ("Input Stream Not Connected");
			}
			// When nothing is buffered, an empty array is returned at once rather than blocking,
			// so callers can poll.
			if (!inputStream.ready())
			{
				return new byte[0x00];
			}
			// Chars are collected in passes of up to 256 into one buffer; for example 600 waiting
			// chars could arrive as passes of 256, 256 and 88.
			ByteString buffer = new ByteString (1024);
			char temp[] = new char[256];
			int read = 0;
			// Read until the buffer is no longer ready to be read
			while (inputStream.ready() && (read = inputStream.read(temp, 0, 256)) != -1)
			{
				// Add the characters read to the string buffer
				for (int counter = 0; counter < read; counter++)
				{
					buffer.add(temp[counter]);
				}
			}

			// Characters were decoded one byte per char as ISO-8859-1 by the InputStreamReader and
			// are converted back to bytes here.
			return buffer.getBytes();
		}
		catch (IOException e)
		{
			// Any read failure, including a timeout, closes everything before the exception is
			// passed on.
			cleanup();
			throw e;
		}
	}
	
	public int write (byte val[])
		throws
			IOException
	{
		try {
			// This exception lands in this method's own catch, so cleanup also runs when the port
			// was never opened.
			if (outputStream == null)
			{
				throw new IOException ("Output Stream Not Connected");
			}
			
			outputStream.write(val, 0, val.length);
			// Flushing pushes the bytes out of the stream before write returns 0.
			outputStream.flush();
			
			return 0;
		}
		catch (IOException e)
		{
			cleanup();
			throw e;
		}
	}
	
	public int write (ByteString out)
		throws
			IOException
	{
		// Converts to bytes and delegates, so the same cleanup-on-failure rule applies.
		return write(out.getBytes());
	}
	
	public int close ()
		throws
			IOException
	{
		cleanup();
		return 0;
	}
	
	/**
	 * Closes the reader, writer and socket in that order and nulls each, so a second call skips
	 * the streams already cleared; the socket is closed and cleared only while isConnected reports
	 * true.
	 */
	private void cleanup ()
		throws
			IOException
	{
		if (inputStream != null)
		{
			inputStream.close();
			inputStream = null;
		}
		if (outputStream != null)
		{
			outputStream.close();
			outputStream = null;
		}
		if (socket != null && socket.isConnected())
		{
			socket.close();
			socket = null;
		}
	}
	
	@Override
	public String toString ()
	{
		return PortType.TCPIP.toFancyString();
	}
	
	/**
	 * Both arguments are ignored; each call registers a new ConfigurationProxy with the manager
	 * and returns what addProxy returns.
	 */
	public JComponent createProxy (UIProperty property, UIType type)
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	/**
	 * Test routine
	 */
	public static void main(String args[])
	{
		TCPIPPort d = new TCPIPPort();
		ProxyUtils.showProxy(d.createProxy(null, null));
	}
	
	/**
	 * Panel for editing the host and port number and testing the connection.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, KeyListener, IVisualProxy 
	{
		private static final long serialVersionUID = -7701583483498527258L;

		/**
		 * Guards initializeUI so the controls are built once, on the first updateProxy; until then
		 * the control fields below stay null.
		 */
		private boolean constructed = false;
		private JTextField addressField;
		private IntegerTextField portField;
		private JButton testButton;
		private JLabel testStatusLabel;
		
		ConfigurationProxy()
		{
			super();
		}
		
		@Override
		public JComponent getComponent()
		{
			return this;
		}
		
		@Override
		public void updateProxy(Object object)
		{
			if (!constructed)
			{
				initializeUI();
				constructed = true;
			}
			
			// Copies the outer port's current host and port into the fields on every update,
			// overwriting edits that were not yet committed.
			addressField.setText(inetAddress);
			portField.setValue(portNumber);
		}
		
		private void initializeUI()
		{
			addressField = new JTextField(15);
			addressField.addFocusListener(this);
			addressField.addKeyListener(this);
			addressField.setAlignmentX(Box.LEFT_ALIGNMENT);
			
			portField = new IntegerTextField(15);
			portField.addFocusListener(this);
			portField.addKeyListener(this);
			portField.setAlignmentX(Box.LEFT_ALIGNMENT);
			
			JLabel hostLabel = new JLabel(getString("host"));
			hostLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
			JLabel portLabel = new JLabel(getString("port_number"));
			portLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
			
			// Both labels get the wider of their two preferred widths so the text fields line up;
			// for example label widths of 40 and 75 pixels both become 75.
			Dimension size = hostLabel.getPreferredSize();
			size.width = Math.max(portLabel.getPreferredSize().width, size.width);
			
			hostLabel.setPreferredSize(size);
			hostLabel.setMaximumSize(size);
			hostLabel.setMinimumSize(size);
			hostLabel.setSize(size);
			
			portLabel.setPreferredSize(size);
			portLabel.setMaximumSize(size);
			portLabel.setMinimumSize(size);
			portLabel.setSize(size);
			
			// The same equalizing is applied to the two text fields, so both rows end at the same
			// width.
			size = addressField.getPreferredSize();
			size.width = Math.max(portField.getPreferredSize().width, size.width);
			
			addressField.setPreferredSize(size);
			addressField.setMaximumSize(size);
			addressField.setMinimumSize(size);
			addressField.setSize(size);
			
			portField.setPreferredSize(size);
			portField.setMaximumSize(size);
			portField.setMinimumSize(size);
			portField.setSize(size);
			
			testButton = new JButton(getString("ping"));
			testButton.addActionListener(this);
			testButton.setEnabled(true);
			
			size = testButton.getPreferredSize();
			// Keeps the button at least 100 pixels wide; fixing preferred, minimum and maximum
			// size also stops it resizing when its text switches to the wait message.
			size.width = Math.max(100, size.width);
			testButton.setPreferredSize(size);
			testButton.setMinimumSize(size);
			testButton.setMaximumSize(size);
			testButton.setSize(size);
			
			testStatusLabel = new JLabel();
			
			// The grey icon marks the untested state.
			ImageIcon icon = ImageUtil.createImageIcon(getClass(), "resources/greyBtn.png");
			testStatusLabel.setIcon(icon);
			
			// Host, port and button rows are each centered by glue on both sides and then stacked
			// vertically.
			JPanel pain = new JPanel();
			pain.setLayout(new BoxLayout(pain, BoxLayout.X_AXIS));
			pain.add(Box.createHorizontalGlue());
			pain.add(hostLabel);
			pain.add(Box.createHorizontalStrut(5));
			pain.add(addressField);
			pain.add(Box.createHorizontalGlue());
			
			JPanel p2 = new JPanel();
			p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
			p2.add(Box.createHorizontalGlue());
			p2.add(portLabel);
			p2.add(Box.createHorizontalStrut(5));
			p2.add(portField);
			p2.add(Box.createHorizontalGlue());
			
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
			buttonPane.add(Box.createHorizontalGlue());
			buttonPane.add(testButton);
			buttonPane.add(Box.createHorizontalStrut(10));
			buttonPane.add(testStatusLabel);
			buttonPane.add(Box.createHorizontalGlue());
			
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			// Transparent so the containing component's background shows through.
			setOpaque(false);
			
			add(pain);
			add(Box.createVerticalStrut(5));
			add(p2);
			add(Box.createVerticalStrut(15));
			add(buttonPane);
			add(Box.createVerticalGlue());
		}
		
		public void actionPerformed (ActionEvent e)
		{
			if (e.getSource() == testButton)
			{
				// The button stays disabled until updateTestButton runs, so this panel runs only
				// one test at a time.
				testButton.setEnabled(false);
				testButton.setText(getString("please_wait"));
				
				ImageIcon icon = ImageUtil.createImageIcon(getClass(), "resources/greyBtn.png");
				testStatusLabel.setIcon(icon);
				
				// Try the connection off the event thread, then report back on it
				new Thread(new Runnable ()
				{
					public void run()
					{
						// Stays false on any connection failure, which the empty catch below
						// swallows.
						boolean result = false;
						Socket socket = null;
						
						try
						{
							// Uses the host and port currently stored in the outer object, so text
							// typed but not yet committed is not what gets tested.
							socket = new Socket (inetAddress, portNumber);
							
							if (socket.isConnected())
							{
								result = true;
								socket.close();
							}
						}
						catch (IOException e) {}
						finally
						{
							if (socket != null)
							{
								try { socket.close(); }
								catch (IOException e) {}
							}
						}
						
						// Swing components must be updated on the event dispatch thread, so the
						// result is handed back through invokeLater.
						if (result)
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									updateTestButton(true);
								}
							});
						}
						else
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									updateTestButton(false);
								}
							});
						}
					}
				}).start();
			}
		}
		
		/**
		 * @param connected
		 */
		final void updateTestButton(boolean connected)
		{
			// Restores the button label and re-enables it before choosing the status icon.
			testButton.setText(getString("ping"));
			testButton.setEnabled(true);
			
			ImageIcon icon;
			
			if (!connected)
			{
				icon = ImageUtil.createImageIcon(getClass(), "resources/redBtn.png");
			}
			else
			{
				icon = ImageUtil.createImageIcon(getClass(), "resources/greenBtn.png");
			}
			
			// If no icon was returned, the label keeps its grey icon.
			if (icon != null)
			{
				testStatusLabel.setIcon(icon);
			}
		}
		
		public void keyTyped(KeyEvent e)
		{
			// Enter or Tab commits the field's text to the outer port; other keys are ignored
			// here.
			if (e.getKeyChar () == '\n' || e.getKeyChar() == '\t')
			{
				if (e.getSource() == addressField)
				{
					inetAddress = addressField.getText();
				}
				else if (e.getSource() == portField)
				{
					portNumber = portField.getValue();
					
					// A nonpositive value, for example 0 or -5, becomes 515 and is written back
					// into the field so it shows the port actually used.
					if (portNumber <= 0)
					{
						portNumber = TCPIPPort.LPD_PORT_NUM;
					}
					
					portField.setValue(portNumber);
				}
			}
		}
		
		public void keyPressed(KeyEvent e)
		{
		}
		
		public void keyReleased(KeyEvent e)
		{
		}
		
		public void focusGained(FocusEvent e)
		{
			if (e.getSource() == addressField)
			{
				// Selects all the text on focus so typing replaces the old value.
				addressField.setSelectionStart(0);
				addressField.setSelectionEnd(addressField.getText().length());
			}
			else if (e.getSource() == portField)
			{
				portField.setSelectionStart(0);
				portField.setSelectionEnd(portField.getText().length());
			}
		}

		public void focusLost(FocusEvent e)
		{
			// Leaving a field commits it exactly as Enter or Tab does in keyTyped.
			if (e.getSource() == addressField)
			{
				inetAddress = addressField.getText();
			}
			else if (e.getSource() == portField)
			{
				portNumber = portField.getValue();
				
				if (portNumber <= 0)
				{
					portNumber = TCPIPPort.LPD_PORT_NUM;
				}
				
				portField.setValue(portNumber);
			}
		}
		
		private String getString (String property)
		{
			// Resolves label text for a key through PortManager.
			return PortManager.getString(property);
		}
	}
}
