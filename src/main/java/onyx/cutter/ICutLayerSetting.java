package onyx.cutter;

/**
 * specifies values that are cut layer/path specific
 * 
 */
public interface ICutLayerSetting extends ICutterSetting {

    /**
     * gets the tool selected for these settings.
     * @return selected tool
     */
    public int getToolSelected();
    
    /**
     * Tells the settings whether or not these are the default setting or not.
     * @param defaultSetting
     */
    public void setDefault(boolean defaultSetting);
    
    /**
     * This reports whether this setting is the default one.
     */
    public boolean isDefault();
    
   

}
