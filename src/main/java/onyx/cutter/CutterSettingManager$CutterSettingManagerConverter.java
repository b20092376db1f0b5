package onyx.cutter;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import onyx.framework.utils.ErrorLog;

class CutterSettingManager$CutterSettingManagerConverter implements Converter {

  final CutterSettingManager settingManager;
  
  CutterSettingManager$CutterSettingManagerConverter(CutterSettingManager settingManager) {
    this.settingManager = settingManager;
  }
  
  @Override
  public void marshal(Object src, HierarchicalStreamWriter writer,
      MarshallingContext ctx) {
     CutterSettingManager csm = (CutterSettingManager) src;
    // Each value is written as a child element named after its runtime class, and unmarshal
    // resolves that name back to a class.
    if (csm.cutterSettings != null) {
      
        String className = csm.cutterSettings.getClass().getName();

        writer.startNode(className);
        ctx.convertAnother(csm.cutterSettings);
        writer.endNode();
    }
    if (csm.defaultSetting != null) {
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
    // If no String child is read, the default name stays "".
    String defaultName = "";
    try {
      // A fresh manager is built with the owner's file and cutter so it behaves like the owner.
      val = new CutterSettingManager();
      val.dataFile = this.settingManager.dataFile;
      val.cutter   = this.settingManager.cutter;
      while (reader.hasMoreChildren()) {
        reader.moveDown();
        Object subValue = ctx.convertAnother(val,
            resolveNodeType(reader.getNodeName()));

        if (subValue instanceof ICutterSetting) {
          ICutterSetting setting = (ICutterSetting) subValue;
          if (setting != null) {
            // Derived fields are rebuilt before the setting is stored. When several setting nodes
            // are present, the last one wins.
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
      throw new ConversionException(e);
    }
    
    //Set the default settings
    if (val != null) {
        // setDefaultSetting also saves, so reading the file writes it back out.
        val.setDefaultSetting(val.getCutterSetting(defaultName));
    }
    return val;
  }

  private Class<?> resolveNodeType(String name) throws ClassNotFoundException {
    // Only ICutterSetting subtypes or String may be instantiated from element names, and the class
    // is loaded without initialization.
    Class<?> type = Class.forName(name.replaceFirst("onyx.core.cutter", "onyx.cutter"), false, getClass().getClassLoader());
    if (!ICutterSetting.class.isAssignableFrom(type)
        && !String.class.equals(type)) {
      throw new ClassNotFoundException(name);
    }
    return type;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public boolean canConvert(Class type) {
    if((type != null) && CutterSettingManager.class.equals(type)) {
      return true;
    }
    return false;
  }
  

  
}
