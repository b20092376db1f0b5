package onyx.cutter;

import java.io.File;
import java.util.Collection;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.framework.repository.NamedNode;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.repository.CutterRepository;

/**
* Interface describing an atomic cutter. 
* All cutters must implement this interface.
*/
public interface ICutter extends IVisualProxyProvider{
    /**
     * These are the keys callers pass to createProxy to ask this cutter for a particular panel.
     */
    public static final UIProperty CONFIGURATION_UI = new UIProperty("onyx.core.cutter.ICutter.CONFIGURATION_UI");
    
    public static final UIProperty CUTTER_SETTINGS_UI = new UIProperty("onyx.core.cutter.ICutter.CUTTER_SETTINGS_UI");
    
    public static final UIProperty CUT_JOB_SETTINGS_UI = new UIProperty("onyx.core.cutter.ICutter.CUT_JOB_SETTINGS_UI");
    
    public static final UIProperty CUT_LAYER_SETTINGS_UI = new UIProperty("onyx.core.cutter.ICutter.CUT_LAYER_SETTINGS_UI");

    public static final UIProperty PORT_SETUP_UI = new UIProperty("onyx.core.cutter.ICutter.PORT_SETUP_UI");
    
    public static final UIProperty DEVICE_UI = new UIProperty("onyx.core.cutter.ICutter.DEVICE_UI");
    
    public static final UIProperty AUTO_FORWARD_UI = new UIProperty("onyx.core.cutter.ICutter.AUTO_FORWARD_UI");
    
    public static final UIProperty ROLL_SERVER_UI = new UIProperty("onyx.core.cutter.ICutter.ROLL_SERVER_UI");
    
    /**
     * get the description of this cutter instance.
     * @return cutter description
     */
    public String getDescription();

    /**
     * gets the name of this instance
     * @return instance name
     */
    public String getName();
    
    /**
    * specifies the operations that are supported by the cutter
    * @param operation operation to check on
    * @return true if supported operation, false if not supported
    */
    boolean isSupported(ICutter.SupportedOperation operation);
    
    /**
     * @param nodes sets the Cutter node map
     */
    void setCutterNodes(Collection<NamedNode> nodes);
    
    /**
     * gets the nodes that are available to a cutter
     * @return node mapping, basically contract regions
     */
    public Collection<NamedNode> getCutterNodes();
    
    /**
     * creates a new cutter setting
     * @return a new cutter setting
     */
    public ICutterSetting createCutterSetting();
    
    /**
     * creates a new cut job setting
     * @return cut job setting
     */
    public ICutJobSetting createCutJobSetting();
    
    /**
     * creates a new cut layer setting
     * @return cut layer setting
     */
    public ICutLayerSetting createCutLayerSetting();
    
    /**
     * gets all cut job setting this cutter has
     * @return a collection of all cut settings cutter has
     */
    public Collection<ICutJobSetting> getCutJobSettings();
    
    /**
     * gets all cut layer setting this cutter has
     * @return a collection of all cut layer settings cutter has
     */
    public Collection<ICutLayerSetting> getCutLayerSettings();
    
    /**
     * gets the default cutter setting
     * @return default settings
     */
    public ICutterSetting getDefaultCutterSetting();
    
    /**
     * gets the default cut job setting
     * @return default cutter job setting
     */
    public ICutJobSetting getDefaultCutJobSetting();
    
    /**
     * gets the default cut layer setting
     * @return default cut layer setting
     */
    public ICutLayerSetting getDefaultCutLayerSetting();
    
    /**
     * creates a driver for this cutter
     * @return cutter driver
     */
    public ICutterDriver createDriver();
    
    /**
     * gets the cutter settings for this cutter
     * @return all settings in the cutter
     */
    public ICutterSetting getCutterSetting();
    
    /**
     * gets the cut job setting with name provided
     * @param name name of setting
     * @return cut job setting
     */
    public ICutJobSetting getCutJobSetting(String name);
    
    /**
     * gets the cut layer setting with name provided
     * @param name name of setting
     * @return cut layer setting
     */
    public ICutLayerSetting getCutLayerSetting(String name);

    /**
     * gets the cutter type associated with this cutter object
     * @return the cutter type
     */
    public abstract ICutterType getCutterType();
    /**
     * gets the location for the cutter setting file
     * @return cutter setting location
     */
    public File getCutterSettingsRoot();
    
    /**
     * gets the location for the cut job setting file
     * @return cut job setting location
     */
    public File getCutJobSettingsRoot();
    
    /**
     * gets the location for the cut layer setting file
     * @return cut lyer setting location
     */
    public File getCutLayerSettingsRoot();

    /**
     * gets the cutter setting manager for this cutter
     * @return cutter setting manager
     */
    public CutterSettingManager getCutterSettingManager();
    
    /**
     * gets the cut job setting manager fro this cutter
     * @return cut job setting manager
     */
    public CutJobSettingManager getCutJobSettingManager();
    
    /**
     * get the cut layer setting manager from this cutter
     * @return cut layer setting manager
     */
    public CutLayerSettingManager getCutLayerSettingManager();
    
    /**
     * get the port managing this cutter.
     * @return port manager
     */
    public PortManager getPortManager();

    /**
     * gets the supported communication port types
     * @return port types
     */
    public Collection<PortType> getSupportedPortTypes();

    /**
     * This returns the alignment methods this cutter accepts.
     */
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes();

    /**
     * This returns the cut rotations this cutter accepts.
     */
    public Collection<CutRotation> getSupportedCutRotation();
    /**
     * describes if this cutter cuts automatically if data is delivered to it.
     * @return true if auto cutting is enabled
     */
    boolean isAutoCutEnabled();
    /**
     * disables auto cut if it is enabled.
     */
    void disableAutoCut(); 
    /**
     * This reports whether the roll server is enabled for this cutter.
     */
    public boolean isRollServerEnabled();
    /**
     * When editing the drawing, if a handler modifies a setting tied to the instance
     * applied to the drawing, then areas need to be notified.  The instance might not
     * have been applied to the drawing yet
     * @return true if the active instance has been modified
     */
    boolean isInstanceFilterDirty();
    
    /**
     * Sets whether or not the active instance has been modified.
     * @param instanceFilterDirty
     */
    void setInstanceFilterDirty(boolean instanceFilterDirty);
    
    
    /**
     * Determines whether or not the active instance is filtering the tools
     * to be active.
     * @return true if it filters it
     */
    boolean getFilterByInstanceEnabled();
    
    /**
     * Returns the active instance that applies to a document.  There can
     * only be one of these at a time.
     * @return active instance
     */
    String getActiveInstance();
    
    /**
     * These capability flags decide which settings and features apply to this cutter.
     */
    boolean supportsLayers();
    boolean supportsJobOptions();
    
    boolean supportsRollServer();
    
    /**
     * This sets the repository that holds this cutter.
     */
    void setRepository(CutterRepository repo);
    CutterRepository getRepository();


    /**
     * cutter supported operations
     **/
    public enum SupportedOperation{
        /**
         * These are the operations isSupported can be asked about.
         */
        EDIT,SETTINGS
    }
}
