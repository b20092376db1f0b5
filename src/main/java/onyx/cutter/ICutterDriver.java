package onyx.cutter;

import java.io.IOException;

import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.RollJobInfo;
import onyx.cutter.exceptions.CutterException;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;

/**
 * This interface is for creating drivers for use in the Onyx Cut Provider
 */
public interface ICutterDriver extends IVisualProxyProvider{

    /**
     * This is the key for the driver's status panel.
     */
    public static final UIProperty STATUS_UI = new UIProperty("onyx.core.cutter.ICutterDriver.STATUS_UI");

    
    /**
    * loads cutter settings to cutter, this should not be confused with cut settings.
    * Cutter settings are prefix specific settings, this can include device specific data.
    * @param cutterSettings cutter setting
    */
    public  void loadCutterSettings(ICutterSetting cutterSettings);

    /**
    * loads cut job settings to cutter
    * @param cutJobSettings job setting
    */
    public  void loadJobSettings(ICutJobSetting cutJobSettings);
    /**
    * loads cut layer settings to cutter
    * @param cutLayerSettings layer setting
    */
    public  void loadLayerSettings(ICutLayerSetting cutLayerSettings);
    /**
    * open takes a cut file and allows cutter driver to do any initialization processing on the cut file
    * like pre-setting or loading an internal cutjob/settings
    * @param cutFile CutFile object
    */
    public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException;
    /**
    * Cut files as a single batch.
    * @param cutFile CutFile object
    */   
    public void cut(ICutFile cutFile) throws IOException, CutterException, InterruptedException;

    /**
     * Used for when you can only cut one line at a time (design to cut)
     * @param cutLayer
     */
    public void cut(ICutLayer cutLayer) throws IOException, CutterException, InterruptedException;

    /**
     * Used for when you can only cut one curve at a time (design to cut)
     * @param cutPath
     */
    public void cut(ICutPath cutPath) throws IOException, CutterException, InterruptedException;


    /**
     * Closes driver
     */
    public void close() throws IOException, CutterException, InterruptedException;


    /**
     * This reports whether the driver supplies its own user interface.
     */
    boolean hasUI();

    /**
     * The rotation is given in quarter turns.
     */
    public void setRotation(ICutterDriver.Rotate rotate);

    /**
     * Callers should check this before relying on any optional feature.
     */
    public boolean driverSupports(ICutterDriver.SupportedFeature feature);


    /**
     * The roll server is enabled, read with readRollServer, then disabled.
     */
    public boolean enableRollServer();
    public RollJobInfo readRollServer();
    public boolean disableRollServer();


    /**
     * These are clockwise or counter-clockwise quarter turns as the driver defines them, from 0 to 270
     * degrees.
     */
    public enum Rotate{ROTATE_0,ROTATE_90,ROTATE_180,ROTATE_270}

    /**
     * These are the features a driver may report through driverSupports.
     */
    public enum SupportedFeature{
    CURVES,
    MULTILAYERSETTINGS,
    CUTFILE,
    CUTLAYER,
    CUTPATH,
    LAYEROPTIONS,
    JOBOPTIONS,
    DEVICEOPTIONS,
    ROLLSERVER
    }
}
