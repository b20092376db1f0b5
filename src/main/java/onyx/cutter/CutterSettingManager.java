package onyx.cutter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.JComponent;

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

  public static final UIProperty MANAGEMENT_UI = new UIProperty(
      "onyx.core.cutter.CutterSettingManager.MANAGEMENT_UI");
  

  private static final String DATA_FILE = "Cutter Setting Manager.xml";

  private VisualProxyManager proxyManager;

  ICutter cutter;

  File     dataFile;

  private XStream xstream = new XStream();

  ICutterSetting cutterSettings;
  
  String defaultSetting;

  /**
   * Deserialization is locked down to this class, ICutterSetting subtypes and onyx types. Both
   * aliases are registered so files written under either root name still load.
   */
  protected CutterSettingManager(){
    XStream.setupDefaultSecurity(this.xstream);
    this.xstream.allowTypes(new Class[] { CutterSettingManager.class });
    this.xstream.allowTypeHierarchy(ICutterSetting.class);
    this.xstream.allowTypesByWildcard(new String[] { "onyx.**" });
    this.xstream
        .alias("onyx.core.cutter.CutterSettingManager", CutterSettingManager.class);
    this.xstream.alias("CutterSettingManager", CutterSettingManager.class);
    this.xstream.autodetectAnnotations(true);
    // The converter keeps this instance, so any instance it reads back gets this manager's file
    // and cutter.
    this.xstream
        .registerConverter(new CutterSettingManager$CutterSettingManagerConverter(this));
    this.proxyManager = new VisualProxyManager();
    }
  public CutterSettingManager(ICutter cutter) {
    this();
    this.cutter = cutter;
    if (this.cutter != null) {
      // The settings are stored at the path cutter-settings-root/"Cutter Setting Manager.xml".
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
   * The name is ignored and the single stored setting is returned.
   */
  public ICutterSetting getCutterSetting(String name) {
      return this.cutterSettings;
  }
  
  public ICutterSetting getDefaultCutterSetting() {
     
      return this.cutterSettings;
  }
  
  /**
   * Proxies are refreshed and the file is saved even when setting is null. In that case the stored
   * default name is left as it was.
   */
  public void setDefaultSetting(ICutterSetting setting) {
    if (setting != null) {
      this.defaultSetting = setting.getName();
    }
    this.proxyManager.updateProxies();
    save();
  }

  private void save() {
    // Without a cutter there is no data file, so nothing is saved.
    if (cutter != null) {
      PrintWriter writer = null;
      try {
          writer = new PrintWriter(this.dataFile,"UTF-8");
          //adding needed xml declaration beginning of exported file
          writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
          xstream.toXML(this, writer);
      } catch (Exception e) {
         ErrorLog.getInstance().logError(e.getMessage());
      } finally { 
          if(writer != null) {
            writer.close();
          }
      }
    }
  }

  /**
   * Any read or parse failure falls back to defaults, and those defaults are then saved over the
   * file.
   */
  private void load() {
    if ((dataFile != null) && dataFile.exists()) {

      InputStreamReader reader = null;
      FileInputStream fis = null;
      try {
          fis = new FileInputStream(this.dataFile);
          reader = new InputStreamReader(fis,"UTF-8");
          CutterSettingManager csm = (CutterSettingManager) xstream.fromXML(reader);
          // Only the settings and the default name are copied from the parsed instance. This
          // object's cutter, file and proxies stay as they are.
          if(csm != null) {
            cutterSettings = csm.cutterSettings;
            defaultSetting = csm.defaultSetting;
          }
          

      } catch (Exception e1) {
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
      this.proxyManager.updateProxies();
      
      return;
    }
    // A missing file or a null data file gives fresh default values.
    this.loadDefaultValues();
  }

  private void loadDefaultValues() {
    this.cutterSettings = (cutter != null) ? cutter.createCutterSetting() : null;
    this.save();
  }

  @Override
  public JComponent createProxy(UIProperty property, UIType type) {
    return this.proxyManager
        .addProxy(new CutterSettingManager$ManagementProxy(this));
  }

  static String getString(String key) {
    return CutProvider.getString(key);
  }

}
