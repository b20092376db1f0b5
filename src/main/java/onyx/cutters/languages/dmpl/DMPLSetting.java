/*
 * Base type for DMPL settings. Each setting holds an ID and a user-configurable flag. getCommand
 * turns the ID into the command word that subclasses place after "SET " in toByteString, and
 * getName turns it into a display name via DMPL.getString. Subclasses build their Swing editors in
 * createProxy and register them with the per-instance proxyManager, which initTransients creates.
 * The no-arg constructor therefore has to run before any proxy is made.
 */
package onyx.cutters.languages.dmpl;

import javax.swing.JComponent;

import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**
 * Abstract class for all DMPL settings to inherit from.
 *
 */
public abstract class DMPLSetting implements IVisualProxyProvider {
	
	//public static constants/enums
	public enum ID {
	
		CONCATENATION,
		SMOOTHING,
		EMULATION,
		AUTOLOAD,
		TOOL_ACCEPT,
		SPECIAL_LOAD,

		VELOCITY,
		KNIFE_PRESSURE,
		PEN_PRESSURE,
		POUNCE_PRESSURE,
		POUNCE_GAP,
		DRAG_OFFSET,
		TOOL,
		OVERCUT,
		FLEX_CUT,
		CUT_LENGTH,
		FLEX_LENGTH,
		FLEX_PRESSURE,
		FULL_PRESSURE,
		RECUT_OFFSET,
		OPOS_SHEET_MODE;

		
	}
	/**
	 * Subclasses compare against this exact instance with ==, so only this object yields an
	 * editor; any other property gets an empty panel.
	 */
	public static final UIProperty CONFIGURATION_UI = new UIProperty("onyx.cutters.languages.dmpl.DMPLSetting.CONFIGURATION_UI");

	
	//public/protected/private fields
	public ID settingID;

	/**
	 * Set to true by the no-arg constructor. Proxies read it to enable or disable their editors.
	 */
	protected boolean userConfigurable;
	
	//transient fields
	protected transient VisualProxyManager proxyManager;

	//protected application constructors
	protected DMPLSetting(){
		// Runs first so that proxyManager exists before createProxy is called; the two-argument
		// constructor reaches it through this().
		initTransients();
		userConfigurable = true;
	}
	protected DMPLSetting(ID id, boolean userConfigurable){
		this();
		this.settingID = id;
		this.userConfigurable = userConfigurable;
	}
	/**
	 * The field is transient, so it is not kept when the object is serialized; calling this
	 * rebuilds it. Each call replaces the manager, so proxies registered with the old one are no
	 * longer referenced here.
	 */
	public void initTransients() {
		proxyManager = new VisualProxyManager();
	}
	
	//protected application methods	
	
	/**
	 * Helper to get the command representation of this setting, without the "SET "
	 * @return The command representation, without the "SET "
	 */
	protected String getCommand() {
		// A null settingID, which the no-arg constructor leaves in place, makes this switch throw
		// NullPointerException.
		switch( settingID ) {
		case CONCATENATION:	return "CONCATENATION";
		case SMOOTHING: return "SMOOTHING";
		case EMULATION:	return "EMULATION";
		case AUTOLOAD:	return "AUTOLOAD"; 
		case TOOL_ACCEPT: return "TOOL_ACCEPT"; 
		case SPECIAL_LOAD: return "SPECIAL_LOAD"; 
		case VELOCITY:	return "VELOCITY"; 
		case KNIFE_PRESSURE: return "KNIFE_PRESSURE"; 
		case PEN_PRESSURE: return "PEN_PRESSURE";
		case POUNCE_PRESSURE: return "POUNC_PRESSURE";
		case POUNCE_GAP: return "POUNC_GAP"; 
		case DRAG_OFFSET: return "DRAG_OFFSET"; 
		case TOOL: return 	"TOOL";
		case OVERCUT: return 	"OVERCUT";
		case FLEX_CUT: 	return "FLEX_CUT";
		case CUT_LENGTH: 	return "CUT_LENGTH"; 
		case FLEX_LENGTH: 	return "FLEX_LENGTH";
		case FLEX_PRESSURE:  return "FLEX_PRESSURE";
		case FULL_PRESSURE: 	return "FULL_PRESSURE";
		case RECUT_OFFSET: 	return "RECUT_OFFSET";
		case OPOS_SHEET_MODE:	return "OPOS_SHEET_MODE";
		}
		
		// Reached only for an ID constant with no case above. A subclass would then emit, for
		// example, "SET =ON." for value "ON".
		return "";
	}
	
	//public methods

	public String getDescription() {
		return "";
	}

	public String getName() {
		// Uses one lookup key per ID; for example, VELOCITY looks up "dmpl_setting_velocity_name".
		// Like getCommand, it throws on a null ID and returns "" for an unmapped one.
		switch( settingID ) {
		case CONCATENATION:	return DMPL.getString("dmpl_setting_concatenation_name");
		case SMOOTHING: return DMPL.getString("dmpl_setting_smoothing_name");
		case EMULATION:	return DMPL.getString("dmpl_setting_emulation_name");
		case AUTOLOAD:	return DMPL.getString("dmpl_setting_autoload_name");
		case TOOL_ACCEPT: return DMPL.getString("dmpl_setting_tool_accept_name");
		case SPECIAL_LOAD: return  DMPL.getString("dmpl_setting_special_load_name");
		case VELOCITY:	return DMPL.getString("dmpl_setting_velocity_name");
		case KNIFE_PRESSURE: return DMPL.getString("dmpl_setting_knife_pressure_name");
		case PEN_PRESSURE: return DMPL.getString("dmpl_setting_pen_pressure_name");
		case POUNCE_PRESSURE: return DMPL.getString("dmpl_setting_pounce_pressure_name");
		case POUNCE_GAP: return DMPL.getString("dmpl_setting_pounce_gap_name");
		case DRAG_OFFSET: return DMPL.getString("dmpl_setting_drag_offset_name");
		case TOOL: return 	DMPL.getString("dmpl_setting_tool_name");
		case OVERCUT: return 	DMPL.getString("dmpl_setting_overcut_name");
		case FLEX_CUT: 	return DMPL.getString("dmpl_setting_flex_cut_name");
		case CUT_LENGTH: 	return DMPL.getString("dmpl_setting_cut_length_name");
		case FLEX_LENGTH: 	return DMPL.getString("dmpl_setting_flex_length_name");
		case FLEX_PRESSURE:  return DMPL.getString("dmpl_setting_flex_pressure_name");
		case FULL_PRESSURE: 	return DMPL.getString("dmpl_setting_full_pressure_name");
		case RECUT_OFFSET: 	return DMPL.getString("dmpl_setting_recut_offset_name");
		case OPOS_SHEET_MODE:	return DMPL.getString("dmpl_setting_opos_sheet_mode_name");
		}
		return "";
	}
	
	public boolean isUserConfigurable(){
		return userConfigurable;
	}
	
	//virtual methods
	abstract ByteString toByteString();
	
	
	/**
	 * DMPLStringSetting, DMPLStringListSetting and DMPLToolSetting ignore uiType. They return a
	 * registered editor for CONFIGURATION_UI and a new JPanel for any other property.
	 */
	public abstract JComponent createProxy(UIProperty property, UIType uiType);

}
