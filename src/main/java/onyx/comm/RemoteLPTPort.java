/*
 * Configures a parallel port on a remote server by its name and mode, and opens it by sending an
 * OPEN message naming the port kind, name and mode. The server's reply supplies the port id and,
 * when present, the bidirectional flag. ProxyUI wraps the superclass's panel and adds a port combo
 * and a mode combo. User changes go to the active-object delegate as PortChangeMessage or
 * ModeChangeMessage, which set the field and refresh every proxy.
 */
package onyx.comm;

import gnu.io.ParallelPort;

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

public class RemoteLPTPort extends RemotePort
{  
  /* Non Transient Members */
  String portName = "LPT1";  
  /**
   * Holds a ParallelPort LPT_MODE constant; ProxyUI maps it to and from the localized names in the
   * mode combo.
   */
  int mode;

  /**
   * Default constructor
   */
  private RemoteLPTPort()
  {
    super();    
  }

  /**
   * Constructor.
   */
  public RemoteLPTPort(String portName, int mode)
  {
    this();
    this.portName = portName;
    this.mode = mode;
  }

  /**
   * Initialize trasient members.
   */
  public void initTransients()
  {
    super.initTransients();
  }
  
  /**
   * Set port name.
   */
  public void setPortName(String portName)
  {
    this.portName = portName;
  }  

  /**
   * Set the mode.
   */
  public void setMode(int mode)
  {
    this.mode = mode;
  }

  /**
   * Open the port.
   */
  public int open()
  {
    try
    {
      // The superclass open runs first, so the send and receive below rely on whatever it set up.
      super.open();
      
      Message sendMessage = new Message(Message.OPEN);
      sendMessage.addParameter("LPT");
      sendMessage.addParameter(portName);
      sendMessage.addParameter(String.valueOf(mode));
      send(sendMessage);

      Message receiveMessage = receive();
      // A reply is accepted only when it is OPEN_REPLY with at least one parameter. Parameter 0
      // becomes portid, and an optional parameter 1 is parsed as a boolean into bidirectional;
      // without it, bidirectional keeps its previous value.
      if ((receiveMessage.getMessageType() == Message.OPEN_REPLY) &&
          (receiveMessage.getParameterCount() > 0))
      {
        portid = receiveMessage.getParameter(0);
        
        if (receiveMessage.getParameterCount() > 1)
          bidirectional = Boolean.valueOf(receiveMessage.getParameter(1));   
      }
      else
        throw new IOException("Server Could not Open the Port!");

      return 0;
    }
    catch (Throwable t)
    {
      // Any failure, including a checked IOException from send or receive, leaves unchecked, so
      // open needs no throws clause.
      throw sneakyThrow(t);
    }
  }
  
  public PortType type()
  {
    return PortType.REMOTE_LPT;
  }
  
  public String toString()
  {
    return PortType.REMOTE_LPT.toFancyString();
  }

  final String getString(String key)
  {
    return PortManager.getString(key);
  }

  /**
   * Create port browser proxy.
   */  
  public JComponent createProxy(final UIProperty property, UIType type)
  {        
    // The superclass's proxy is embedded at the top of this panel, and the combined panel is
    // registered for updateProxies.
    return proxyManager.addProxy(new ProxyUI(this, super.createProxy(property, type)));
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  /**
   * Active message that sets the port name and then refreshes every proxy so all panels show the
   * new name.
   */
  static class PortChangeMessage implements IActiveMessage
  {
    private String newPort;
    final RemoteLPTPort owner;
    
    public PortChangeMessage(final RemoteLPTPort owner, String port)
    {
      this.owner = owner;
      newPort = port;
    }
    
    public void performAction()
    {
      owner.portName = newPort;
      owner.proxyManager.updateProxies();
    }    
  }

  /**
   * Active message that sets the mode and refreshes every proxy; the value may be -1 if the combo
   * label matched no known mode.
   */
  static class ModeChangeMessage implements IActiveMessage
  {
    private int newMode;
    final RemoteLPTPort owner;
    
    public ModeChangeMessage(final RemoteLPTPort owner, int mode)
    {
      this.owner = owner;
      newMode = mode;
    }
    
    public void performAction()
    {
      owner.mode = newMode;
      owner.proxyManager.updateProxies();
    }    
  }
  
  /**
   * Panel with the superclass's proxy on top, a 15-pixel gap, and a centered two-by-two grid of
   * label and combo for the port name and the mode.
   */
  static class ProxyUI extends JPanel
    implements ActionListener, IVisualProxy
  {
    private static final long serialVersionUID = 2164439926726247172L;

    final RemoteLPTPort owner;
    private JComboBox <String> portCombo;
    private JComboBox <String> modeCombo;

    ProxyUI(final RemoteLPTPort owner, JComponent superProxy)
    {
      super();
      this.owner = owner;
      setOpaque(false);
      
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));      
      superProxy.setAlignmentX(CENTER_ALIGNMENT);
      add(superProxy);
      add(Box.createVerticalStrut(15));
      
      JPanel labelPanel = new JPanel();
      labelPanel.setOpaque(false);
      
      labelPanel.setLayout(new SpringLayout());
      labelPanel.add(new JLabel(owner.getString("lpt_port_name")));      
      portCombo = new JComboBox <String> ();
      portCombo.setOpaque(false);
      portCombo.addItem("LPT1");
      portCombo.addItem("LPT2");
      // A non-editable JComboBox ignores items not in its list, so a port name other than LPT1 or
      // LPT2 leaves the first entry shown.
      portCombo.setSelectedItem(owner.portName);
      portCombo.addActionListener(this);
      labelPanel.add(portCombo);
      labelPanel.add(new JLabel(owner.getString("lpt_mode_name")));
      modeCombo = new JComboBox <String> ();
      modeCombo.setOpaque(false);
      modeCombo.addItem(owner.getString("lpt_mode_any"));
      modeCombo.addItem(owner.getString("lpt_mode_ecp"));
      modeCombo.addItem(owner.getString("lpt_mode_epp"));
      modeCombo.addItem(owner.getString("lpt_mode_nibble"));
      modeCombo.addItem(owner.getString("lpt_mode_ps2"));
      modeCombo.addItem(owner.getString("lpt_mode_spp"));
      modeCombo.addActionListener(this);
      // Runs after the mode listener is attached, unlike the port combo, whose selection is set
      // before its listener.
      selectCurrentMode();
      labelPanel.add(modeCombo);       
      LayoutUtil.makeCompactGrid(labelPanel, 2, 2, 5, 5, 3, 3);
      
      JPanel panel2 = new JPanel();
      panel2.setOpaque(false);
      panel2.setAlignmentX(CENTER_ALIGNMENT);
      panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
      panel2.add(Box.createHorizontalGlue());
      panel2.add(labelPanel);
      panel2.add(Box.createHorizontalGlue());      
      add(panel2);      
    }

    public JComponent getComponent()
    {
      return this;
    }

    public void updateProxy(Object obj)
    {
      // Listeners are detached while the combos are resynced from the owner, so the refresh does
      // not post change messages that would trigger another updateProxies.
      portCombo.removeActionListener(this);
      modeCombo.removeActionListener(this);
      portCombo.setSelectedItem(owner.portName);
      selectCurrentMode();
      portCombo.addActionListener(this);
      modeCombo.addActionListener(this);
    }

    private void selectCurrentMode()
    {
      // Separate ifs, so an unknown mode matches none of them and the combo keeps its current
      // item.
      if (owner.mode == ParallelPort.LPT_MODE_ANY)
      {
        modeCombo.setSelectedItem(owner.getString("lpt_mode_any"));
      }

      if (owner.mode == ParallelPort.LPT_MODE_ECP)
      {
        modeCombo.setSelectedItem(owner.getString("lpt_mode_ecp"));
      }

      if (owner.mode == ParallelPort.LPT_MODE_EPP)
      {
        modeCombo.setSelectedItem(owner.getString("lpt_mode_epp"));
      }

      if (owner.mode == ParallelPort.LPT_MODE_NIBBLE)
      {
        modeCombo.setSelectedItem(owner.getString("lpt_mode_nibble"));
      }

      if (owner.mode == ParallelPort.LPT_MODE_PS2)
      {
        modeCombo.setSelectedItem(owner.getString("lpt_mode_ps2"));
      }

      if (owner.mode == ParallelPort.LPT_MODE_SPP)
      {
        modeCombo.setSelectedItem(owner.getString("lpt_mode_spp"));
      }
    }
    
    /**
     * Reverses selectCurrentMode by comparing the selected label with each localized mode name,
     * and returns -1 when none match.
     */
    private int getCurrentMode()
    {
      //---Any Mode
      if (((String) modeCombo.getSelectedItem()).equals(owner.getString("lpt_mode_any")))
      {
        return ParallelPort.LPT_MODE_ANY;
      }

      //---ECP
      if (((String) modeCombo.getSelectedItem()).equals(owner.getString("lpt_mode_ecp")))
      {
        return ParallelPort.LPT_MODE_ECP;
      }

      //---EPP
      if (((String) modeCombo.getSelectedItem()).equals(owner.getString("lpt_mode_epp")))
      {
        return ParallelPort.LPT_MODE_EPP;
      }

      //---Nibble
      if (((String) modeCombo.getSelectedItem()).equals(owner.getString("lpt_mode_nibble")))
      {
        return ParallelPort.LPT_MODE_NIBBLE;
      }

      //---PS2
      if (((String) modeCombo.getSelectedItem()).equals(owner.getString("lpt_mode_ps2")))
      {
        return ParallelPort.LPT_MODE_PS2;
      }

      //---SPP
      if (((String) modeCombo.getSelectedItem()).equals(owner.getString("lpt_mode_spp")))
      {
        return ParallelPort.LPT_MODE_SPP;
      }

      return -1;
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // Routes the event by its source combo and hands the change to the delegate instead of
      // writing the owner's fields from the UI.
      if (e.getSource() == portCombo)
        owner.parent.performAction(
          new PortChangeMessage(owner, (String) portCombo.getSelectedItem()));
      else
      if (e.getSource() == modeCombo)
        owner.parent.performAction(new ModeChangeMessage(owner, getCurrentMode()));
    }
  }
}
