/*
 * Describes a Graphtec table cutter to the framework. The constructor stores the description,
 * store file and cutter type, creates the proxy manager and the cutter, job and layer setting
 * managers, and builds a PortManager from the supported port list. Factory methods supply
 * Graphtec-specific setting objects. The job and layer getters put a manual setting in front of
 * the managed ones, and createDriver combines the active port with the current settings.
 */
package onyx.cutters.graphtec;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.core.cutter.ManualCutJobSetting;
import onyx.core.cutter.ManualCutLayerSetting;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutter.CutJobSettingManager;
import onyx.cutter.CutLayerSettingManager;
import onyx.cutter.CutterSettingManager;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;
import onyx.cutter.impl.AbstractCutter;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/graphtec")
public class GraphtecTableCutter extends AbstractCutter {

  /**
   * PortManager receives this cutter together with the list from getSupportedPortTypes, so the
   * port types it knows are fixed at construction.
   */
  public GraphtecTableCutter(String description, File storeFileLocation,
      ICutterType type) {
    this.description = description;
    this.store = storeFileLocation;
    this.proxyManager = new VisualProxyManager();
    this.cutterType = type;
    this.cutterSettingManager = new CutterSettingManager(this);
    this.jobSettingManager = new CutJobSettingManager(this);
    this.layerSettingManager = new CutLayerSettingManager(this);
    this.portManager = new PortManager(this, getSupportedPortTypes());
  }

  /**
   * Builds a new list on each call, ordered RS232, file, USB, TCP/IP.
   */
  @Override
  public Collection<PortType> getSupportedPortTypes() {
    LinkedList<PortType> list = new LinkedList<>();
    list.add(PortType.RS232);
    list.add(PortType.FILE);
    list.add(PortType.USB);
    list.add(PortType.TCPIP);
    return list;
  }

  @Override
  public ICutterSetting createCutterSetting() {
    return new GraphtecCutterSetting();
  }

  @Override
  public ICutJobSetting createCutJobSetting() {
    return new GraphtecCutJobSetting();
  }

  @Override
  public ICutLayerSetting createCutLayerSetting() {
    return new GraphtecCutLayerSetting();
  }

  @Override
  public ICutterSetting getCutterSetting() {
    return cutterSettingManager.getCutterSettings();
  }

  /**
   * A fresh ManualCutJobSetting always comes first, followed by the managed job settings. Adding
   * to or removing from the returned list does not touch the manager's own collection.
   */
  @Override
  public Collection<ICutJobSetting> getCutJobSettings() {
    LinkedList<ICutJobSetting> list = new LinkedList<>();
    list.add(new ManualCutJobSetting());
    list.addAll(jobSettingManager.getCutJobSettings());
    return list;
  }

  /**
   * Same layout as the job list: a new ManualCutLayerSetting first, then the managed layer
   * settings.
   */
  @Override
  public Collection<ICutLayerSetting> getCutLayerSettings() {
    LinkedList<ICutLayerSetting> list = new LinkedList<>();
    list.add(new ManualCutLayerSetting());
    list.addAll(layerSettingManager.getCutLayerSettings());
    return list;
  }

  /**
   * Takes the active port at call time, so a driver created before a port change keeps the earlier
   * port. The layer list passed in includes the manual layer setting first.
   */
  @Override
  public ICutterDriver createDriver() {
    return new GraphtecTableCutterDriver(portManager.getActivePort(),
        getCutterSetting(), getDefaultCutJobSetting(), getCutLayerSettings());
  }

  /**
   * Looks up localized text through the shared ResourceProvider keyed by GraphtecCutter.class, so
   * this cutter reads the same strings as GraphtecCutter.
   */
  protected static String getString(String key) {
    return ResourceProvider.Factory.getInstance().getString(
        GraphtecCutter.class, key);
  }

  /**
   * Offers only automatic alignment or none.
   */
  @Override
  public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
    LinkedList<CutAlignmentMethod> list = new LinkedList<>();
    list.add(CutAlignmentMethod.AUTOMATIC);
    list.add(CutAlignmentMethod.NONE);
    return list;
  }

  /**
   * Offers all four right-angle rotations.
   */
  @Override
  public Collection<CutRotation> getSupportedCutRotation() {
    LinkedList<CutRotation> list = new LinkedList<>();
    list.add(CutRotation.ROTATE_0);
    list.add(CutRotation.ROTATE_90);
    list.add(CutRotation.ROTATE_180);
    list.add(CutRotation.ROTATE_270);
    return list;
  }

}
