/*
 * Base cutter driver that keeps every cutter, job and layer setting it receives in one hash set
 * and sorts them back out by type on request. Constructors and load methods add settings and may
 * record explicit cutter and job defaults, which the getters prefer over scanning. For example,
 * with cutter A, job J, layer L1 and default layer L2 loaded, getCutterSetting gives A,
 * getJobSetting gives J and getLayerSetting gives L2.
 */
package onyx.cutter.impl;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import onyx.comm.IPort;
import onyx.cutfile.RollJobInfo;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.framework.utils.ErrorLog;

public abstract class AbstractCutterDriver implements ICutterDriver {
	/**
	 * Being a HashSet, it drops settings equal to one already held, and its iteration order
	 * decides which setting a scan finds first.
	 */
	protected Set<ICutterSetting> settings;
	protected IPort port;		
	protected ICutterSetting defaultSetting;
	protected ICutJobSetting defaultJobSetting;
	
	/**
	 * Every other constructor chains to this one, so the set exists before anything is added.
	 */
	public AbstractCutterDriver() {
		settings = new HashSet<ICutterSetting>();
	}

	public AbstractCutterDriver(IPort cutter_comm_port){
		this();
		this.port = cutter_comm_port;
	}
	
	public AbstractCutterDriver(IPort cutter_comm_port, ICutterSetting cs){
		this(cutter_comm_port);
		this.settings.add(cs);
	}
	
	public AbstractCutterDriver(IPort cutter_comm_port, Collection<ICutterSetting> cset) {
		this(cutter_comm_port);		
		if(cset != null) this.settings.addAll(cset);
	}
	
	/**
	 * A given cutter or job setting is both stored in the set and recorded as the default; null
	 * arguments are skipped.
	 */
	public AbstractCutterDriver(IPort cutter_comm_port, ICutterSetting default_setting, ICutJobSetting default_job_setting, Collection<ICutLayerSetting> layer_settings) {
		this(cutter_comm_port);
		
		if(default_setting != null)
		{ 
	    this.settings.add(default_setting);
	    this.defaultSetting = default_setting;
		}
		
		if(default_job_setting != null)
		{
	    this.settings.add(default_job_setting);
	    this.defaultJobSetting = default_job_setting;
		}
		
		if(layer_settings != null)
		  this.settings.addAll(layer_settings);
	}
	
	/**
	 * A new default replaces the recorded one, but the earlier default remains in the set.
	 */
	public void loadCutterSettings(ICutterSetting default_setting) {
      if(default_setting != null)
      {
        this.settings.add(default_setting);
        this.defaultSetting = default_setting;
      }
	}
	
	public void loadJobSettings(ICutJobSetting default_job_setting) {
      if(default_job_setting != null)
      {
        this.settings.add(default_job_setting);
        this.defaultJobSetting = default_job_setting;
      }		
	}

	public void loadLayerSettings(ICutLayerSetting layer_settings) {
      if(layer_settings != null)
        this.settings.add(layer_settings);
	}
	
	/**
	 * Returns the recorded default if any; otherwise the first set member that is neither a layer
	 * nor a job setting, or null when none is.
	 */
	public ICutterSetting getCutterSetting() {
	  if(this.defaultSetting != null) return this.defaultSetting;
    Collection<ICutterSetting> filtered = new LinkedList<ICutterSetting>();
	  for(ICutterSetting setting:this.settings) {
	    if((setting instanceof ICutLayerSetting) || (setting instanceof ICutJobSetting)) continue;
	    else filtered.add(setting);
	  }
	  if(filtered.size() > 0) return filtered.iterator().next();
	  else return null;
	}
	
	
	/**
	 * Without a recorded default, exactly one job setting in the set is returned; two or more are
	 * logged as an error and give null.
	 */
	public ICutJobSetting getJobSetting() {
	  if(this.defaultJobSetting != null) return this.defaultJobSetting;
	  Collection<ICutJobSetting> jobSettings = new LinkedList<ICutJobSetting>();
	  
	  for(ICutterSetting setting:this.settings)
      if(setting instanceof ICutJobSetting) jobSettings.add((ICutJobSetting)setting);
	  
	  if(jobSettings.size() > 1) {
	    ErrorLog.getInstance().logError("More than one Job Setting has been sent to Cutter Driver");
	    return null;
	  } else if(jobSettings.size() == 1) return jobSettings.iterator().next();
	  else return null;
	}
	
	/**
	 * Returns null rather than an empty collection when the set holds no layer setting, so callers
	 * test for null.
	 */
	public Collection<ICutLayerSetting> getLayerSettings() { 
      Collection<ICutLayerSetting> layerSettings = new LinkedList<ICutLayerSetting>();
      for(ICutterSetting setting:this.settings)
        if(setting instanceof ICutLayerSetting) layerSettings.add((ICutLayerSetting)setting); 
      if(layerSettings.size() > 0) return layerSettings;
      else return null;
	}

	public ICutLayerSetting getLayerSetting(String name) {
	  Collection<ICutLayerSetting> layerSettings = this.getLayerSettings();
	  if(layerSettings == null) return null;
	  for(ICutLayerSetting layerSetting:layerSettings)
	    if(layerSetting.getName().equals(name)) return layerSetting;
	  return null;
	}
	
    /**
     * One layer setting is returned as is; with several, the first flagged default wins, else
     * whichever the set yields first.
     */
    public ICutLayerSetting getLayerSetting() { 
      Collection<ICutLayerSetting> layerSettings;
      
      layerSettings = this.getLayerSettings();            
      if(layerSettings == null) return null;
      if(layerSettings.size() == 1) return layerSettings.iterator().next();
      else if(layerSettings.size() > 1) {
        for(ICutLayerSetting setting:layerSettings)
          if(setting.isDefault()) return setting;
        return layerSettings.iterator().next();
      } else return null;
    }

  /**
   * Roll server support is absent by default: enable and disable report false and reading yields
   * null.
   */
  public boolean enableRollServer() {
    return false;
  }

  public RollJobInfo readRollServer() {
    return null;
  }

  public boolean disableRollServer() {
    return false;
  }	
}
