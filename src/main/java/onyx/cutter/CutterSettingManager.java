/*
 * Keeps one cutter setting for one cutter, plus the name of its default, and stores both as XML in
 * a file under the cutter's settings root. Building with a cutter reads that file through XStream.
 * The converter registered here builds a new manager from the file's child nodes, and its values
 * are copied back. A missing or unreadable file is replaced by a new setting from the cutter,
 * which is saved at once. Each change to the default refreshes the registered UI proxies and
 * rewrites the file. Without a cutter nothing is read or written, and the setting stays null.
 */
package onyx.cutter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;

/**
 * manages ICutterSetting objects
 */
@XStreamAlias("CutterSettingManager")
public class CutterSettingManager implements IVisualProxyProvider {

  /**
   * Key for requesting the management panel, although createProxy below builds that panel whatever
   * property it is given.
   */
  public static final UIProperty MANAGEMENT_UI = new UIProperty(
      "onyx.core.cutter.CutterSettingManager.MANAGEMENT_UI");
  

  /**
   * File name that is joined to the cutter's settings root to form dataFile.
   */
  private static final String DATA_FILE = "Cutter Setting Manager.xml";

  private VisualProxyManager proxyManager;

  /**
   * When this is null, save does nothing and no data file is set.
   */
  ICutter cutter;

  File     dataFile;

  /**
   * Each manager owns its own XStream, with a converter bound to that manager.
   */
  private XStream xstream = new XStream();

  ICutterSetting cutterSettings;
  
  /**
   * Holds only the name of the default setting, not the setting object.
   */
  String defaultSetting;

  protected CutterSettingManager(){
    // XStream's default security rejects every type except the ones allowed here: the manager
    // itself, any ICutterSetting, and any class under onyx.
    XStream.setupDefaultSecurity(this.xstream);
    this.xstream.allowTypes(new Class[] { CutterSettingManager.class });
    this.xstream.allowTypeHierarchy(ICutterSetting.class);
    this.xstream.allowTypesByWildcard(new String[] { "onyx.**" });
    // Files written under the older package name still map to this class.
    this.xstream
        .alias("onyx.core.cutter.CutterSettingManager", CutterSettingManager.class);
    this.xstream.alias("CutterSettingManager", CutterSettingManager.class);
    this.xstream.autodetectAnnotations(true);
    // The converter takes the place of field-by-field serialization, so the file holds only the
    // nodes that marshal writes.
    this.xstream
        .registerConverter(new CutterSettingManagerConverter(this));
    this.proxyManager = new VisualProxyManager();
    }
  public CutterSettingManager(ICutter cutter) {
    this();
    this.cutter = cutter;
    if (this.cutter != null) {
      // dataFile has to be set before load, because both load and save use it.
      this.dataFile = new File(cutter.getCutterSettingsRoot(), DATA_FILE);
      this.load();
    } else {
      // Without a cutter no setting can be created, so the settings stay null.
      this.loadDefaultValues();
    }

  }

  public ICutterSetting getCutterSettings() {
      return this.cutterSettings;
  }

  /**
   * The name is ignored, so any name returns the one held setting, or null.
   */
  public ICutterSetting getCutterSetting(String name) {
      return this.cutterSettings;
  }
  
  public ICutterSetting getDefaultCutterSetting() {
     
      return this.cutterSettings;
  }
  
  /**
   * The converter calls this on each manager it reads, and that manager has the same cutter and
   * data file, so reading the file also writes it back.
   */
  public void setDefaultSetting(ICutterSetting setting) {
    if (setting != null) {
      // A null setting leaves the stored name as it is, but the proxies are still refreshed and
      // the file still saved.
      this.defaultSetting = setting.getName();
    }
    this.proxyManager.updateProxies();
    save();
  }

  private void save() {
    if (cutter != null) {
      PrintWriter writer = null;
      try {
          // PrintWriter replaces any existing file, and the declaration is written before the
          // XStream output so that the file starts with it.
          writer = new PrintWriter(this.dataFile,"UTF-8");
          //adding needed xml declaration beginning of exported file
          writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
          xstream.toXML(this, writer);
      } catch (Exception e) {
         // Any failure, such as an unwritable file, is only logged, and whatever was already
         // written stays in the file.
         ErrorLog.getInstance().logError(e.getMessage());
      } finally { 
          if(writer != null) {
            writer.close();
          }
      }
    }
  }

  private void load() {
    if ((dataFile != null) && dataFile.exists()) {

      InputStreamReader reader = null;
      FileInputStream fis = null;
      try {
          fis = new FileInputStream(this.dataFile);
          reader = new InputStreamReader(fis,"UTF-8");
          // The converter returns a new manager instead of filling this one, so its values are
          // copied across.
          CutterSettingManager csm = (CutterSettingManager) xstream.fromXML(reader);
          if(csm != null) {
            cutterSettings = csm.cutterSettings;
            defaultSetting = csm.defaultSetting;
          }
          

      } catch (Exception e1) {
        // After any read or conversion failure, the defaults are created and saved over the
        // unreadable file.
        ErrorLog.getInstance().logError(e1.toString());
        this.loadDefaultValues();
          
      } finally {
          if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
              // Ignore
            }
          }
          if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
              // Ignore
            }
          }
      }
      // Proxies are refreshed here only when a data file existed; when there is no file,
      // loadDefaultValues runs without this refresh.
      this.proxyManager.updateProxies();
      
      return;
    }
    this.loadDefaultValues();
  }

  private void loadDefaultValues() {
    // With no cutter the setting is null, and save then does nothing.
    this.cutterSettings = (cutter != null) ? cutter.createCutterSetting() : null;
    this.save();
  }

  @Override
  public JComponent createProxy(UIProperty property, UIType type) {
    // Property and type are not checked; each call registers a new management panel with the proxy
    // manager, so later updateProxies calls reach it.
    return this.proxyManager
        .addProxy(new ManagementProxy(this));
  }

  static String getString(String key) {
    return CutProvider.getString(key);
  }

  /**
   * Converts a manager to and from XML as a flat list of child nodes, each named after the class
   * of its value.
   */
  static class CutterSettingManagerConverter implements Converter {

    final CutterSettingManager settingManager;
  
    CutterSettingManagerConverter(CutterSettingManager settingManager) {
      this.settingManager = settingManager;
    }
  
    @Override
    public void marshal(Object src, HierarchicalStreamWriter writer,
        MarshallingContext ctx) {
       CutterSettingManager csm = (CutterSettingManager) src;
      if (csm.cutterSettings != null) {
      
          String className = csm.cutterSettings.getClass().getName();

          // The node is named after the setting's class, so that unmarshal can load that class to
          // rebuild it.
          writer.startNode(className);
          ctx.convertAnother(csm.cutterSettings);
          writer.endNode();
      }
      if (csm.defaultSetting != null) {
          // The default name is written as a node named after String's class, which
          // resolveNodeType accepts.
          String className = this.settingManager.defaultSetting
              .getClass().getName();

          writer.startNode(className);
          ctx.convertAnother(this.settingManager.defaultSetting);
          writer.endNode();

      }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader,
        UnmarshallingContext ctx) {
      CutterSettingManager val = null;
      String defaultName = "";
      try {
        // The protected constructor gives this manager its own XStream and proxy manager; it has
        // no cutter or file until the two fields below are copied.
        val = new CutterSettingManager();
        val.dataFile = this.settingManager.dataFile;
        val.cutter   = this.settingManager.cutter;
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          Object subValue = ctx.convertAnother(val,
              resolveNodeType(reader.getNodeName()));

          // If several setting nodes appear, the last one read is kept.
          if (subValue instanceof ICutterSetting) {
            ICutterSetting setting = (ICutterSetting) subValue;
            if (setting != null) {
              // initTransients rebuilds derived values that the file does not hold.
              setting.initTransients();
              val.cutterSettings = setting;
            }
            }else if (subValue instanceof String) {
              defaultName = (String) subValue;
            }
          

          reader.moveUp();
        }

      } catch (Exception e) {
        ErrorLog.getInstance().logError(e.getMessage());
        // Wrapping the failure as a ConversionException makes load fall back to the defaults.
        throw new ConversionException(e);
      }
    
      //Set the default settings
      if (val != null) {
          // getCutterSetting ignores the name read from the file, so the default becomes the name
          // of the setting just read, if there is one.
          val.setDefaultSetting(val.getCutterSetting(defaultName));
      }
      return val;
    }

    private Class<?> resolveNodeType(String name) throws ClassNotFoundException {
      // Old class names are moved to the current package; for example, a node named
      // onyx.core.cutter.X loads onyx.cutter.X. The class is loaded without running its static
      // initializers.
      Class<?> type = Class.forName(name.replaceFirst("onyx.core.cutter", "onyx.cutter"), false, getClass().getClassLoader());
      // Only settings and the default-name string may appear; any other class stops the read.
      if (!ICutterSetting.class.isAssignableFrom(type)
          && !String.class.equals(type)) {
        throw new ClassNotFoundException(name);
      }
      return type;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean canConvert(Class type) {
      // Only this exact class matches; subclasses do not.
      if((type != null) && CutterSettingManager.class.equals(type)) {
        return true;
      }
      return false;
    }
  

  
  }

  /**
   * allows a ICutterSetting object to be encapsulated, it handles equal
   * operations
   */
  static class DefaultCutterSetting implements ICutterSetting {
  
    /**
     * Wraps a setting and passes each call on to it, adding a default marker to its text.
     */
    ICutterSetting setting;

    final CutterSettingManager settingManager;

    public DefaultCutterSetting(CutterSettingManager settingManager, ICutterSetting setting) {
      this.settingManager = settingManager;
      this.setting = setting;
    }

 

    @Override
    public String getName() {
      return this.setting.getName();
    }



    @Override
    public void initTransients() {

      this.setting.initTransients();
    }

    @Override
    public void setName(String name) {
      this.setting.setName(name);

    }

 

    @Override
    public JComponent createProxy(UIProperty property, UIType uiType) {
      return this.setting.createProxy(property, uiType);
    }

 

    @Override
    public boolean equals(Object obj) {
      // Equality is that of the wrapped setting, so the wrapper compares with another object
      // exactly as its base would.
      return this.setting.equals(obj);
    }

    public ICutterSetting getBase() {
      return this.setting;
    }

    @Override
    public String toString() {
      // The manager holds one setting, so any wrapper around that setting gets the localized
      // default label, for example "Name [default]".
      ICutterSetting def = this.settingManager
          .getDefaultCutterSetting();
      if (def != null) {
        if (def.equals(this.setting)) {
          return this.setting.toString() + " ["
              + CutterSettingManager.getString("default") + "]";
        }
      }
      return this.setting.toString();
    }

  }

  /**
   * user interface to manager cutter settings (configurations).
   */
  static class ManagementProxy extends JPanel implements ActionListener,
      ListSelectionListener, IVisualProxy {

    private static final long serialVersionUID = -2291449577023557626L;

    private boolean constructed = false;

    final CutterSettingManager settingManager;

    public ManagementProxy(CutterSettingManager settingManager) {
        super();
        this.settingManager = settingManager;
    }

  
  
    @Override
    public JComponent getComponent() {
      return this;
    }

    @Override
    public void updateProxy(Object parent) {
    
      // The panel is built only once; later updates just call loadSettings.
      if(!this.constructed) {
        this.setOpaque(false);
        this.setLayout(new StackedBorderLayout(5, 5));
    
      
        // The content comes from the cutter's own setting, so settingManager.cutter must not be
        // null here.
        this.add(
            this.settingManager.cutter.getCutterSetting()
                .createProxy(ICutterSetting.CONFIGURATION_UI,
                    UIType.UI_NORMAL));
        this.constructed = true;
      }
      this.loadSettings();
    
    
    

    }

    public void loadSettings() {
   

    }

 

    @Override
    public void actionPerformed(ActionEvent ae) {

    }

  

    private void updateSelectionButtons() {
   
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
      this.updateSelectionButtons();
    }

  }
}
