package onyx.cutter;

import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;

/**
 * a group of settings a cutter can use.
 */
public interface ICutterSetting extends IVisualProxyProvider{
    /**
     * This is the key for the configuration panel a setting provides.
     */
    public static final UIProperty CONFIGURATION_UI = new UIProperty("onyx.core.cutter.ICutterSetting.CONFIGURATION_UI");

    /**
     * gets the name of this setting
     * @return setting name
     */
    public String getName();

    /**
     * sets the name of this setting
     * @param name setting name
     */
    public void setName(String name);

    

  

    /**
     * initializes transient settings.
     * transient settings are settings that are derived from persistent settings.
     * ie
     * default settings is a transient setting as it is derived from other cut settings
     */
    public void initTransients();


}
