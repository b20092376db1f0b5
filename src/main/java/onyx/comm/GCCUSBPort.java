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

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

/**
 * Port for GCC USB devices; the transient members are rebuilt by initTransients, while the
 * device list and the selected device are kept as state.
 */
public class GCCUSBPort implements IPort
{
  /* Transient Members */
  protected transient GCCUSBHandler usb;
  protected transient IActiveObjectDelegate parent;  
  protected transient VisualProxyManager proxyManager;

  /* Non-Transient Members */
  protected ArrayList <GCCUsbDevice> deviceList = new ArrayList <GCCUsbDevice> ();
  protected GCCUsbDevice device;  
  /**
   * The handle is valid only while it is positive; 0 means the port is closed, and close() always
   * sets it back to 0.
   */
  protected transient int handle = 0;  
  private boolean b_biDirectional = true;
    
  /* Default constructor */
  public GCCUSBPort()
  {
    initTransients();
  }

  /* Constructor with device */
  public GCCUSBPort(GCCUsbDevice device)
  {
    this();
    this.device = device;
  }
  
  /**
   * Initialize the transient members.
   */
  public void initTransients()
  {
    usb = new GCCUSBHandler();
    parent = ActiveObjectDelegate.getActiveDelegate();
    proxyManager = new VisualProxyManager();
    handle = 0;
  }

  /**
   * Set the device.
   */
  void setDevice(final GCCUsbDevice device)
  {    
    // If queueActiveMethod accepts the call, it runs again later on the active object's thread and
    // this call does nothing. The body only runs when the call was not queued.
    if (!parent.queueActiveMethod(new IActiveMessage() 
        { public void performAction() { GCCUSBPort.this.setDevice(device); } }))
    {
      // Proxies are refreshed only when the device really changes, either to a different device or
      // to a different active state. Reselecting the same device does not redraw the list.
      if (this.device == null || !this.device.compareTo(device) || 
          this.device.isActive() != device.isActive())
      {
        this.device = device;
        proxyManager.updateProxies();      
      }
    }      
  }
    
   /**
    * Swaps device for the matching element of deviceList, so the selection refers to the object
    * the list shows. If nothing matches, device is left unchanged.
    */
   private void setDeviceInList()
    {
        if(deviceList != null && device != null)
        {
            for(GCCUsbDevice d : deviceList)
            {
                if(d.compareTo(device))
                {
                    device = d;
                    break;
                }
            }
        }
            
    }

  /**
   * Scan all USB GCC ports and update the dropdown list.
   */
  void scanPort()
  {    
    // Like setDevice, this reschedules itself onto the active object's thread when queueing
    // succeeds.
    if (!parent.queueActiveMethod(new IActiveMessage() 
        { public void performAction() { GCCUSBPort.this.scanPort(); } }))
    {
      String xml = usb.getDevices();

      ErrorLog.getInstance().logError(xml);
      
      GCCUSBXMLParser gccUsbParser = new GCCUSBXMLParser();
      ArrayList <GCCUsbDevice> tempList = gccUsbParser.parse(xml);

      // The old active flag is saved before checkActive, so a change in the selected device's
      // state can be detected even when the list itself looks the same.
      boolean active = false;
      if (device != null)
      {
        active = device.isActive();
        device.checkActive(tempList);
      }
      
      // A change in size or in the device's active state replaces the list outright. Otherwise the
      // lists are compared element by element, by position.
      if (tempList.size() != deviceList.size() ||
          (device != null && active != device.isActive()))
      {
        deviceList = tempList;
        setDeviceInList(); //Make sure the new device object in the list is the same
                           //as the one in device
        proxyManager.updateProxies();      
      }
      else
      {
        // The sizes are equal here, so tempList.get(i) cannot go out of range.
        for (int i = 0; i < deviceList.size(); i++)
        {
          GCCUsbDevice dev1 = deviceList.get(i);
          GCCUsbDevice dev2 = tempList.get(i);

          if (!dev1.compareTo(dev2))
          {
            deviceList = tempList;
            setDeviceInList();
            proxyManager.updateProxies();      
            break;
          }
        }
      }
    }
  }

  public void init()
  {
  }

  public PortType type()
  {
    return PortType.GCCUSB;
  }
  
  public boolean isBiDirectional()
  {
    return b_biDirectional;
  }

  public void setBiDirectional(boolean b)
  {
    b_biDirectional = b;
  }
  
  public String toString()
  {
    return PortType.GCCUSB.toFancyString();
  }  

  /**
   * Tries plotter mode first and falls back to non-plotter mode. It returns 0 on success and
   * throws IOException, unchecked, when both attempts give a handle of 0 or less, or when no
   * device is set.
   */
  public int open()
  {     
    if(device != null)
    {
        
        String link = device.toId();
        boolean isPlotter = true;
        this.handle = usb.open(link, isPlotter);

        if(handle <= 0){
            isPlotter = false;
            this.handle = usb.open(link, isPlotter);
            
        }else{
            
            return 0;
        }

        if(handle <= 0){            
            throw sneakyThrow(new IOException("Opening null GCCUSB device"));
        }

    }
    else
    {
      throw sneakyThrow(new IOException("Opening null GCCUSB device"));
    }

    return 0;
  }
  
  public byte[] read()
  {
    return usb.read(this.handle);
  }

  /**
   * Write data to port.
   */
  public int write(byte[] data)
  {    
    // A short write closes the port, which resets the handle to 0, before throwing. The caller
    // must open the port again before writing more.
    if (usb.write(handle, data, data.length) != data.length)
    {
      close();
      throw sneakyThrow(new IOException("DATA_WRITE_ERROR"));
    }
    return 0;
  }

  /**
   * Write string.
   */
  public int write(ByteString string)
  {    
    return write(string.getBytes());
  }
  
  /**
   * Close the port.
   */
  public int close()
  {    
    usb.close(handle);
    handle = 0;    
    return 0;
  }
  
  String getString(String key)
  {
    return PortManager.getString(key);
  }

  /**
   * Create port browser proxy.
   */
  public JComponent createProxy(final UIProperty property, UIType type)
  {
    return proxyManager.addProxy(new GCCUSBPort.ProxyUI(this));    
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
    

  protected static class ProxyUI extends JPanel
    implements ActionListener, HierarchyListener, ListSelectionListener, IVisualProxy
  {
    private static final long serialVersionUID = -6928215821259543263L;

    final GCCUSBPort owner;
    private JList <GCCUsbDevice> devices;
    private javax.swing.Timer timer;

    public ProxyUI(final GCCUSBPort owner)
    {
      super();
      this.owner = owner;
      setOpaque(false);
      
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      addHierarchyListener(this);
            
      JLabel label = new JLabel(owner.getString("cutter_usb_label"));      
      label.setAlignmentX(Component.CENTER_ALIGNMENT);
      add(label);
      
      devices = new JList <GCCUsbDevice> ();
      devices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      devices.setLayoutOrientation(JList.VERTICAL);
      // A value of -1 lets the list show as many rows as the scroll pane's preferred 225x80 size
      // allows.
      devices.setVisibleRowCount(-1);
      devices.addListSelectionListener(this);
            
      devices.setForeground(Color.GREEN);
      devices.setSelectionForeground(Color.GREEN);
            
      devices.setCellRenderer(new MyCellRenderer(this));
      JScrollPane scrollPane = new JScrollPane(devices);
      scrollPane.setPreferredSize(new Dimension(225, 80));
      
      add(scrollPane);
      
      // Rescans for devices every 5000 ms while the panel is showing. The first scan runs right
      // away, before the timer starts.
      timer = new javax.swing.Timer(5000, this);
      owner.scanPort();
      timer.start();
    }

    public JComponent getComponent()
    {
      return this;
    }

    public void updateProxy(Object obj)
    {
      // The list is rebuilt from owner.deviceList. If there is no matching device, index 0 is
      // selected, and with an empty list that selects nothing.
      devices.removeAll();
      DefaultListModel listModel = new DefaultListModel();
      
      int index = 0;
      int selectedIndex = 0;      
      for (GCCUsbDevice device : owner.deviceList)
      {
        listModel.addElement(device);
        if (owner.device != null && device.compareTo(owner.device))
          selectedIndex = index;
        index++;
      }
      devices.setModel(listModel);
      devices.setSelectedIndex(selectedIndex);
    }

    public void valueChanged(ListSelectionEvent e)
    {      
      // Reacts only once the selection has settled. An index of -1, meaning no selection, leaves
      // the device unchanged.
      if (!e.getValueIsAdjusting())
      {
        if (devices.getSelectedIndex() != -1)
        {
          owner.setDevice(devices.getSelectedValue());
        }
      }
    }

    public void actionPerformed(ActionEvent e)
    {      
      // Stops and drops the timer the first time it fires while the panel is hidden, so a hidden
      // panel never scans again.
      if (isShowing())
        owner.scanPort();
      else
      {
        timer.stop();
        timer = null;
      }
    }

    /**
     * This stops the timer when the item is removed from dialog.
     */
    public void hierarchyChanged(HierarchyEvent e)
    {      
      // The timer is stopped when the panel stops being displayable. It can already be null here
      // if actionPerformed has cleared it.
      if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0)
      {
        if (!e.getComponent().isDisplayable() && timer != null)
          timer.stop();
      }
    }
    
    static class MyCellRenderer
    extends JLabel
    implements ListCellRenderer <Object> 
    {
        private static final long serialVersionUID = 4073905102960078966L;
        final ProxyUI owner;
        
        MyCellRenderer(final ProxyUI owner)
        {
          super();
          this.owner = owner;
        }
      
        public Component getListCellRendererComponent(
          JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
          // Inactive devices are drawn in red whether or not they are selected.
          GCCUsbDevice device = (GCCUsbDevice) value;          
          setText(device.toString());
  
          if (isSelected)
          {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            if (!device.isActive())
              setForeground(Color.RED);
          }
          else
          {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            if (!device.isActive())
              setForeground(Color.RED);
          }
  
          setEnabled(list.isEnabled());
          setFont(list.getFont());
          setOpaque(true);
          
          return this;
        }    
    }
  }
}
