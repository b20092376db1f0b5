/*
 * Defines a cutter model that wires its supporting objects together at construction and then hands
 * out settings and drivers. The constructor stores the description, storage file and type, then
 * builds a port manager, a visual proxy manager and three setting managers, each given this
 * cutter. The create methods fill new cutter, job or layer setting objects with the same three
 * HPGL settings. The get methods read stored settings back from the managers, and the job and
 * layer lists are led by a manual entry. createDriver pairs the port manager's active port with
 * the stored cutter setting.
 */
package onyx.cutters.mimaki;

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
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.cutters.languages.hpgl2.HPGLSettingFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/mimaki")
public class MimakiCJV300Cutter extends AbstractCutter {

  /**
   * Description, store and cutterType are assigned before any manager is created, so they are
   * already set when this cutter is passed to PortManager and the setting managers.
   */
  public MimakiCJV300Cutter(String desc, File store, ICutterType type) {
    this.description = desc;
    this.store = store;
    this.cutterType = type;
    // The port manager receives the list built by getSupportedPortTypes at this point, so the
    // ports it knows about come from that method's result at construction time.
    this.portManager = new PortManager(this, this.getSupportedPortTypes());
    this.proxyManager = new VisualProxyManager();
    this.cutterSettingManager = new CutterSettingManager(this);
    this.jobSettingManager = new CutJobSettingManager(this);
    this.layerSettingManager = new CutLayerSettingManager(this);
  }

  @Override
  public Collection<PortType> getSupportedPortTypes() {
    // Builds a new list on every call, in the order USB, serial, file, so a caller may change the
    // returned list without affecting later results.
    LinkedList<PortType> ss = new LinkedList<PortType>();
    ss.add(PortType.MIMAKIUSB);
    ss.add(PortType.RS232);
    ss.add(PortType.FILE);
    return ss;
  }

  @Override
  public ICutterSetting createCutterSetting() {
    LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
    // The ZF, velocity and ZO entries are rebuilt with identical arguments in each of the three
    // create methods, so a change to any argument has to be made in all three to keep cutter, job
    // and layer settings consistent.
    settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZF", getString("cutforce_name"), 10, 350, 60, 5, true));
    settings.add(HPGLSettingFactory.VELOCITY(1, 30, 20, true));
    settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZO", getString("offset_name"), 0.0, 2.5, 0.0, 0.1, true));
    // The cutter-level list goes into MimakiCJVCutterSetting; the job and layer methods below put
    // an equal list into MimakiCJVCutJobSetting and MimakiCJVCutLayerSetting.
    return new MimakiCJVCutterSetting(settings);
  }

  @Override
  public ICutJobSetting createCutJobSetting() {
    LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
    settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZF", getString("cutforce_name"), 10, 350, 60, 5, true));
    settings.add(HPGLSettingFactory.VELOCITY(1, 30, 20, true));
    settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZO", getString("offset_name"), 0.0, 2.5, 0.0, 0.1, true));
    return new MimakiCJVCutJobSetting(settings);
  }

  @Override
  public ICutLayerSetting createCutLayerSetting() {
    LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
    settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZF", getString("cutforce_name"), 10, 350, 60, 5, true));
    settings.add(HPGLSettingFactory.VELOCITY(1, 30, 20, true));
    settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("ZO", getString("offset_name"), 0.0, 2.5, 0.0, 0.1, true));
    return new MimakiCJVCutLayerSetting(settings);
  }

  @Override
  public ICutterSetting getCutterSetting() {
    // Reads the stored cutter setting from the manager rather than creating one; createDriver
    // relies on this same call.
    return this.cutterSettingManager.getCutterSettings();
  }

  @Override
  public Collection<ICutJobSetting> getCutJobSettings() {
    // A new ManualCutJobSetting is placed first on every call, followed by the manager's stored
    // job settings, so the first entry is never a stored one and is a different object on each
    // call.
    LinkedList<ICutJobSetting> settings = new LinkedList<ICutJobSetting>();
    settings.add(new ManualCutJobSetting());
    settings.addAll(this.jobSettingManager.getCutJobSettings());
    return settings;
  }

  @Override
  public Collection<ICutLayerSetting> getCutLayerSettings() {
    LinkedList<ICutLayerSetting> settings = new LinkedList<ICutLayerSetting>();
    // Same shape as the job list: a fresh manual layer entry first, then the stored layer settings
    // in the manager's order.
    settings.add(new ManualCutLayerSetting());
    settings.addAll(this.layerSettingManager.getCutLayerSettings());
    return settings;
  }

  @Override
  public ICutterDriver createDriver() {
    // Each driver gets the stored cutter setting from getCutterSetting.
    return new MimakiCJVDriver(this.portManager.getActivePort(), this.getCutterSetting());
  }

  /**
   * Looks up a localized string from the shared Mimaki resources.
   */
  protected static String getString(String str) {
    return ResourceProvider.Factory.getInstance().getString(MimakiCutter.class, str);
  }

  /**
   * Only automatic alignment and no alignment are offered, in that order.
   */
  public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
    LinkedList<CutAlignmentMethod> ss = new LinkedList<CutAlignmentMethod>();
    ss.add(CutAlignmentMethod.AUTOMATIC);
    ss.add(CutAlignmentMethod.NONE);
    return ss;
  }

  @Override
  public Collection<CutRotation> getSupportedCutRotation() {
    // All four quarter-turn rotations are reported, in a list newly built per call.
    LinkedList<CutRotation> ss = new LinkedList<CutRotation>();
    ss.add(CutRotation.ROTATE_0);
    ss.add(CutRotation.ROTATE_90);
    ss.add(CutRotation.ROTATE_180);
    ss.add(CutRotation.ROTATE_270);
    return ss;
  }
}
