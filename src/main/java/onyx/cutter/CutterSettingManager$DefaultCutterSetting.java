package onyx.cutter;

import javax.swing.JComponent;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * allows a ICutterSetting object to be encapsulated, it handles equal
 * operations
 */
class CutterSettingManager$DefaultCutterSetting implements ICutterSetting {
  
  ICutterSetting setting;

  final CutterSettingManager settingManager;

  public CutterSettingManager$DefaultCutterSetting(CutterSettingManager settingManager, ICutterSetting setting) {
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
    // Equality is delegated one way, to the wrapped setting; hashCode is not overridden to match.
    return this.setting.equals(obj);
  }

  public ICutterSetting getBase() {
    return this.setting;
  }

  @Override
  public String toString() {
    // The text gets a " [default]" suffix when the wrapped setting equals the manager's default.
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
