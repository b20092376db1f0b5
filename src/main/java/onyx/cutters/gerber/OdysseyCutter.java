/*
 * Describes one Odyssey cutter model. The constructor wires up a proxy manager, a port manager and
 * managers for cutter, job and layer settings. The three create methods each build a setting from
 * default lists that are assembled anew on every call. The cutter supports the RS232 and FILE port
 * types and the AUTOMATIC and NONE alignment methods. getString supplies the localized labels that
 * GerberCutterSetting shows.
 */
package onyx.cutters.gerber;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutter.CutJobSettingManager;
import onyx.cutter.CutLayerSettingManager;
import onyx.cutter.CutterSettingManager;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;
import onyx.cutter.impl.AbstractCutter;
import onyx.cutters.languages.gspgl.GSPGL;
import onyx.cutters.languages.gspgl.GSPGLFeature;
import onyx.cutters.languages.gspgl.GSPGLSetting;
import onyx.cutters.languages.gspgl.GSPGLTool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/gerber")
public class OdysseyCutter extends AbstractCutter {
	/**
	 * The managers receive this cutter after description, store and cutterType are set. The port
	 * manager gets its list from getSupportedPortTypes.
	 */
	public OdysseyCutter(String name, File cutterStorePath, ICutterType type) {
		proxyManager = new VisualProxyManager();
		
		description = name;
		store = cutterStorePath;
		cutterType = type;
		portManager = new PortManager(this, getSupportedPortTypes());
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);

	}
	
	/**
	 * The three create methods pass the same feature, tool and default-tool lists; only the
	 * setting class and the setting defaults differ.
	 */
	public ICutterSetting createCutterSetting() {
		return new GerberCutterSetting(	getDefaultFeatures(),
										getDefaultCutterSettings(),
										getSupportedTools(),
										getDefaultTool());
	}

	public ICutJobSetting createCutJobSetting() {
		return new GerberCutJobSetting(	getDefaultFeatures(),
										getDefaultCutJobSettings(),
										getSupportedTools(),
										getDefaultTool());	
	}

	public ICutLayerSetting createCutLayerSetting() {
		return new GerberCutLayerSetting(	getDefaultFeatures(),
											getDefaultCutLayerSettings(),
											getSupportedTools(),
											getDefaultTool());
	}

	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	public Collection<ICutJobSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}

	public Collection<ICutLayerSetting> getCutLayerSettings() {
		return layerSettingManager.getCutLayerSettings();
	}

	/**
	 * The driver gets whatever port is active now and a job setting built fresh from the defaults,
	 * not one of the stored settings held by jobSettingManager.
	 */
	public ICutterDriver createDriver() {
		return new OdysseyCutterDriver(portManager.getActivePort(), createCutJobSetting());
	}

	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> ports = new LinkedList<PortType>();
		ports.add(PortType.RS232);
		ports.add(PortType.FILE);
		return ports;
	}
	
	/**
	 * All eight features are created with the same pair of flag arguments, false and true.
	 */
	private static Collection<GSPGLFeature> getDefaultFeatures() {
		LinkedList<GSPGLFeature> features = new LinkedList<GSPGLFeature>();

		features.add(GSPGL.FeatureFactory.AUTO_TARGET(false, true));
		features.add(GSPGL.FeatureFactory.MULTI_TARGET(false, true));
		features.add(GSPGL.FeatureFactory.SKEW_CONTROL(false, true));
		features.add(GSPGL.FeatureFactory.COVER_OPEN_SENSOR(false, true));
		features.add(GSPGL.FeatureFactory.MATERIAL_PRESENT_DETECTOR(false, true));
		features.add(GSPGL.FeatureFactory.MULTI_JOB_RUN_MODE(false, true));
		features.add(GSPGL.FeatureFactory.JOB_SCALING(false, true));
		features.add(GSPGL.FeatureFactory.SKEW_CONTROL_METHOD(false, true));

		return features;
	}

	/**
	 * The cutter, job and layer defaults pass identical numbers (3f and 3.0f are the same float),
	 * so the three levels start out alike. Each list is built separately, so changing one does not
	 * change the others.
	 */
	private static Collection<GSPGLSetting> getDefaultCutterSettings() {
		LinkedList<GSPGLSetting> settings = new LinkedList<GSPGLSetting>();

		settings.add(GSPGL.SettingFactory.SPEED(20f, 1f, 36f, 1f, true));
		settings.add(GSPGL.SettingFactory.FORCE(3.5f, 0f, 16f, 0.5f, true));
		settings.add(GSPGL.SettingFactory.ACCELERATION(3f, 0.2f, 3.0f, 0.1f, true));
		settings.add(GSPGL.SettingFactory.OFFSET(0f, 0f, 0.03f, 0.001f, true));
		return settings;
	}

	private static Collection<GSPGLSetting> getDefaultCutJobSettings() {
		LinkedList<GSPGLSetting> settings = new LinkedList<GSPGLSetting>();

		settings.add(GSPGL.SettingFactory.SPEED(20f, 1f, 36f, 1f, true));
		settings.add(GSPGL.SettingFactory.FORCE(3.5f, 0f, 16f, 0.5f, true));
		settings.add(GSPGL.SettingFactory.ACCELERATION(3f, 0.2f, 3f, 0.1f, true));
		settings.add(GSPGL.SettingFactory.OFFSET(0f, 0f, 0.03f, 0.001f, true));
		return settings;
	}

	private static Collection<GSPGLSetting> getDefaultCutLayerSettings() {
		LinkedList<GSPGLSetting> settings = new LinkedList<GSPGLSetting>();

		settings.add(GSPGL.SettingFactory.SPEED(20f, 1f, 36f, 1f, true));
		settings.add(GSPGL.SettingFactory.FORCE(3.5f, 0f, 16f, 0.5f, true));
		settings.add(GSPGL.SettingFactory.ACCELERATION(3f, 0.2f, 3.0f, 0.1f, true));
		settings.add(GSPGL.SettingFactory.OFFSET(0f, 0f, 0.03f, 0.001f, true));
		return settings;
	}

	/**
	 * The combo box in GerberCutterSetting lists the tools in this order: pen, then knife.
	 */
	private static Collection<GSPGLTool> getSupportedTools() {
		LinkedList<GSPGLTool> tools = new LinkedList<GSPGLTool>();

		tools.add(GSPGL.ToolFactory.PEN());
		tools.add(GSPGL.ToolFactory.KNIFE());

		return tools;
	}

	/**
	 * This is a separate KNIFE() call, so matching it to the knife entry in the supported list
	 * relies on GSPGLTool.equals.
	 */
	private static GSPGLTool getDefaultTool() {
		return GSPGL.ToolFactory.KNIFE();
	}
	
	/**
	 * Looks up a localized string by key for this class; GerberCutterSetting uses it for its
	 * default name and its panel labels.
	 */
	protected static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(OdysseyCutter.class, key);
	}
	
	@Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> supportedAlignmentTypes = new LinkedList<CutAlignmentMethod>();
		supportedAlignmentTypes.add(CutAlignmentMethod.AUTOMATIC);
		supportedAlignmentTypes.add(CutAlignmentMethod.NONE);
		return supportedAlignmentTypes;
	}
}
