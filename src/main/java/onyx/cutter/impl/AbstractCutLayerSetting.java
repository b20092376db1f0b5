/*
 * Layer setting base that adds a default flag, reported through isDefault and tagged in toString;
 * getToolSelected is fixed at zero.
 */
package onyx.cutter.impl;

import onyx.cutter.CutProvider;
import onyx.cutter.ICutLayerSetting;

public abstract class AbstractCutLayerSetting extends AbstractCutterSetting implements ICutLayerSetting
{  
  boolean isDefault = false;
  
  public int getToolSelected() { return 0; }
  
  public void setDefault(boolean is_default)
  {
    isDefault = is_default;
  }
  
  public boolean isDefault()
  {
    return isDefault;
  }
  
  public String toString()
  {
    // A setting named Fine that is flagged default prints Fine followed by CutProvider's text for
    // the key default in square brackets.
    if(isDefault) return getName() + " [" + getString("default") + "]";
    else return getName();
  }
  
  private static final String getString(String key)
  {
    return CutProvider.getString(key);
  }
  
}
