/*
 * Describes one cutter model to the framework: its ports, alignment modes and rotations, its
 * default cutter, job and layer settings, and how to build a driver. The constructor fills the
 * inherited fields and creates the setting and port managers, each given this cutter. Later calls
 * read settings back through those managers and build a GCCCutterDriver on the port that is active
 * at that moment.
 */
package onyx.cutters.gcc;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.comm.PortManager;
import onyx.comm.PortType;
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

@LanguageResourceKey("cutters/gcc")
public class GCCCutter extends AbstractCutter {
	
	
	public GCCCutter(String description, File storeDir, ICutterType cutterType) {
		
		this.description = description;
		this.store = storeDir;
		proxyManager = new VisualProxyManager();
		this.cutterType = cutterType;
	 			
		// The managers are created after description, store, proxyManager and cutterType are set,
		// so those fields are filled when each manager receives this cutter.
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);	
		layerSettingManager = new CutLayerSettingManager(this);	
		// The port manager is limited to the four port types listed by getSupportedPortTypes.
		portManager = new PortManager(this, getSupportedPortTypes());
	}
	
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> types = new LinkedList<PortType>();
	
		types.add(PortType.LPT);
		types.add(PortType.FILE);
		types.add(PortType.GCCUSB);
		types.add(PortType.RS232);
		
		return types;
	}
	
	/**
	 * Creates a cutter setting with the default velocity, force and offset settings.
	 */
	public ICutterSetting createCutterSetting() {
		// Each call builds new setting objects, so cutter, job and layer settings never share an
		// HPGLSetting instance. The three factory methods repeat the same defaults; change them
		// together to keep those defaults equal.
		LinkedList<HPGLSetting> list = new LinkedList<HPGLSetting>();
		
		list.add(HPGLSettingFactory.VELOCITY(3, 153, 60, 3, true));
		list.add(HPGLSettingFactory.FORCE(5, 600, 30, 5, true));
		list.add(HPGLSettingFactory.CUSTOM_BOUNDED("TO", getString("offset_setting_name"), 0, 1.0d, 0, 0.025d, true));
		
		return new GCCCutterSetting(list);
	}

	/** 
	 * Creates a job setting with the default velocity, force and offset settings.
	 */
	public ICutJobSetting createCutJobSetting() {	
		LinkedList<HPGLSetting> list = new LinkedList<HPGLSetting>();
		
		list.add(HPGLSettingFactory.VELOCITY(3, 153, 60, 3, true));
		list.add(HPGLSettingFactory.FORCE(5, 600, 30, 5, true));
		list.add(HPGLSettingFactory.CUSTOM_BOUNDED("TO", getString("offset_setting_name"), 0, 1.0d, 0, 0.025d, true));
		
		return new GCCCutJobSetting(list);
	}	
	
	/** 
	 * Creates a layer setting with the default velocity, force and offset settings.
	 */
	public ICutLayerSetting createCutLayerSetting() {
		LinkedList<HPGLSetting> list = new LinkedList<HPGLSetting>();
		
		list.add(HPGLSettingFactory.VELOCITY(3, 153, 60, 3, true));
		list.add(HPGLSettingFactory.FORCE(5, 600, 30, 5, true));
		list.add(HPGLSettingFactory.CUSTOM_BOUNDED("TO", getString("offset_setting_name"), 0, 1.0d, 0, 0.025d, true));
		
		return new GCCCutLayerSetting(list);
	}
	
	/** 
	 * Gets the master cutter setting.
	 */
	public ICutterSetting getCutterSetting() {		
		return cutterSettingManager.getCutterSettings();
	}

	/** 
	 * Gets the list of cutjob specific settings.
	 */
	public Collection<ICutJobSetting> getCutJobSettings() {
		// Copies the manager's settings into a new list, so callers may add or remove entries
		// without touching the manager's collection.
		LinkedList<ICutJobSetting> list = new LinkedList<ICutJobSetting>();
		
		list.addAll(jobSettingManager.getCutJobSettings());
		
		return list;
	}
	
	/** 
	 * Gets the list of layer specific settings.
	 */
	public Collection<ICutLayerSetting> getCutLayerSettings() {
		LinkedList<ICutLayerSetting> list = new LinkedList<ICutLayerSetting>();
		
		list.addAll(layerSettingManager.getCutLayerSettings());
		
		return list;
	}
	
	public ICutterDriver createDriver() {
		// Each call makes a new driver on the port active at call time.
		return new GCCCutterDriver(portManager.getActivePort());
	}
	
	/**
	 * Returns the localized string indicated by key.
	 */
	protected static String getString(String key) {
		// Looks keys up in the resources for GCCCutter; the setting panels use it for their name
		// label.
		return ResourceProvider.Factory.getInstance().getString(GCCCutter.class, key);
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
		list.add(CutAlignmentMethod.AUTOMATIC);
		list.add(CutAlignmentMethod.NONE);		
		return list;
	}

	public Collection<CutRotation> getSupportedCutRotation() {
		LinkedList<CutRotation> list = new LinkedList<CutRotation>();
		list.add(CutRotation.ROTATE_0);
		list.add(CutRotation.ROTATE_180);		
		return list;
	}
}
