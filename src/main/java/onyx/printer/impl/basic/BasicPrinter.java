/*
 * Models one printer as a set of lists (resolutions, page sizes, ink configurations, dot patterns,
 * screens, color setups, ports) that callers fill with add methods and filter through the enable
 * methods. Most add methods skip an item already present by equals, and most getters return a new
 * list, so callers cannot change the stored lists through them. Several getters fill state lazily
 * on first call: the default page size, the current media and the color setups. The clone method
 * and the copy constructor both rebuild every list through copyFrom, cloning most elements so the
 * copy can be edited without touching the source printer.
 */
package onyx.printer.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import onyx.core.printer.SPPrinter;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.printer.ColorInfo;
import onyx.printer.ColorOptions;
import onyx.printer.DotPattern;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter.SupportedOperation;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PrinterCapabilities;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;
import onyx.printer.impl.AbstractPrinter;
import onyx.repository.PrinterRepository;

/**
 * @Description: A basic printer holding resolutions, page sizes,
 * ink configurations, dot patterns, screens and color setups.
 */
public class BasicPrinter extends AbstractPrinter
{
    /**
     * The device name of a printer
     */
    private String deviceName;
	/**
	 * The printer resolutions
	 */
	private ArrayList<ResData> resolutions = new ArrayList<ResData>();
	/**
	 * The printer default ink configuration
	 */
	private ArrayList<InkConfig> inkConfigurations = new ArrayList<InkConfig>();
	/**
	 * The printer default enabled ink configurations
	 * Value of inside string is InkConfig's name.
	 */
	private ArrayList<String> enabledInkConfigurations = new ArrayList<String>();

	/**
	 * Seeded in the constructor with a copy of the DotPattern list, so adding or removing patterns
	 * here leaves that shared list unchanged.
	 */
	private ArrayList<IDotPattern> dotPatterns;
	
	/**
     * Name of the currently defined media
     */
    private String currMediaName;
    
    /**
     * The currently selected media
     */
    private IMedia currentMedia; 
    
	/**
	 * Page size
	 */
	private ArrayList<PageSize> pageSizes = new ArrayList<PageSize>();
    /**
     * Enabled subset of page sizes; enablePageSize removes from and adds to this list only, while
     * pageSizes keeps every size ever added.
     */
    private ArrayList<PageSize> availablePageSizes = new ArrayList<PageSize>();
    
    /**
     * Stays null until set or until getDefaultPageSize picks the first entry of pageSizes.
     */
    private PageSize defaultPageSize;
    
    /** List of ScreenSetup objects */
    private ArrayList<ScreenSetup> screens;
    
    /**
     * Starts empty and is filled from ColorOptions the first time getAllColorSetups finds it
     * empty.
     */
    private Collection<ColorInfo> colorSetups = null;
    
    /**
     * May be null; it is only assigned through setPrinterSettings or copied by copyFrom.
     */
    private Collection<NamedNode> printerSettings;
    
    private boolean active = false;
    
    /** The list of port names for connection to this printer */ 
    private ArrayList<String> portList;
    
	/** 
	 * Creates new Printer 
	 */
	public BasicPrinter(String name)
	{
		// The collections are created here rather than at their declarations, so the copy
		// constructor gets fresh lists before copyFrom replaces them anyway.
		super(name);
	    dotPatterns = new ArrayList<IDotPattern>(DotPattern.getDotPatternList());
		screens = new ArrayList<ScreenSetup>();
		this.active = true;
	    this.colorSetups = new ArrayList<ColorInfo>();
		this.portList = new ArrayList<String>();
	}
	
	protected BasicPrinter(BasicPrinter printer)
	{
		// Builds an empty printer with the same name first, then copyFrom overwrites every field,
		// including the name, from the source.
		this(printer.getName());
		copyFrom(printer);
	}
	
	@Override
	public boolean isSupported(SupportedOperation operation)
	{
		// Only EDIT and SETTINGS are reported as supported; every other operation returns false.
		if (operation.equals(SupportedOperation.EDIT)
		|| operation.equals(SupportedOperation.SETTINGS)
		)
			return true;
		return false;
	}
	
	/**
	 * @Description : add one resolution
	 */
	public void addResData(ResData resData)
	{
		// Duplicate check uses ResData.equals, so adding an equal resolution twice keeps a single
		// entry.
		if (!this.resolutions.contains(resData))
			this.resolutions.add(resData);
	}
	/**
	 * @Description : remove resData if it's custom
	 */
	public void removeResData(ResData resolution){
		// Only custom resolutions can be removed; a null or built-in one is silently ignored and
		// stays in the list.
		if(resolution != null && resolution.isCustom() == true)
			this.resolutions.remove(resolution);
	}
	
	/**
	 * @Description : add one page size
	 */
	public void addPageSize(PageSize pageSize)
	{
		// A new page size goes into both lists, so it starts out enabled.
		if (!this.pageSizes.contains(pageSize))
			this.pageSizes.add(pageSize);
		
		if (!this.availablePageSizes.contains(pageSize))
			this.availablePageSizes.add(pageSize);
	}
	
	/**
	 * @Description : set default page size which should already added into this printer.
	 */
	public void setDefaultPageSize(PageSize pageSize)
	{
		// No check is made that the size is in pageSizes; the caller is expected to have added it
		// first.
		this.defaultPageSize = pageSize;
	}
	
	/**
	 * @Description : get default page size
	 */
	public PageSize getDefaultPageSize()
	{
		// Lazily picks the first added page size and caches it, so later additions do not change
		// the default until it is set explicitly.
		if (this.defaultPageSize == null && this.pageSizes.size() > 0)
			this.defaultPageSize = this.pageSizes.iterator().next();
		return this.defaultPageSize;
	}
	
	/**
	 * @Description : get page size by page name, null if no one found
	 */
	public PageSize getPageSize(String pageSizeName)
	{
	    // Check non zero # of page sizes exists
	    if (pageSizes == null || pageSizes.size() == 0) 
	        return null;
	    
		for (PageSize pageSize : this.pageSizes)
		{
			// The match ignores case, so "a4" finds a size named "A4"; pageSizeName must be
			// non-null or compareToIgnoreCase throws a NullPointerException.
			if (pageSize.getName().compareToIgnoreCase(pageSizeName) == 0)
				return pageSize;
		}
		return null;
	}
	
	/**
	 * @Description : get all page sizes
	 */
	public Collection<PageSize> getAllPageSizes()
	{
		return new ArrayList<PageSize>(this.pageSizes);
	}
	
	public Collection<PageSize> getEnabledPageSizes()
	{
		return new ArrayList<PageSize>(this.availablePageSizes);
	}
	
	/**
	 * @Description : enable or disable page size ability
	 * @note disabled page size will be actually removed from "availablePageSizes" 	
	 */
	public void enablePageSize(PageSize pageSize, boolean enabled)
	{
		// Removing first and then adding keeps the list free of duplicates; re-enabling an already
		// enabled size moves it to the end, e.g. [A4, A3] with A4 enabled again becomes [A3, A4].
		this.availablePageSizes.remove(pageSize);
		if (enabled)
			this.availablePageSizes.add(pageSize);
	}
	
	public void setPrinterSettings(Collection<NamedNode> settings)
	{
		this.printerSettings = settings;
	}
	
	public Collection<NamedNode> getPrinterSettings()
	{
		return this.printerSettings;
	}

	/**
	 * @Description : check whether a page size is enabled.
	 */
	public boolean isEnabledPageSize(PageSize pageSize)
	{
		return this.availablePageSizes.contains(pageSize);
	}

	public void addInkConfiguration(InkConfig inkConfig)
	{
		if (!this.inkConfigurations.contains(inkConfig))
			this.inkConfigurations.add(inkConfig);
	}

	public void editInkConfiguration(String inkConfigName)
	{
	}

	public void removeInkConfiguration(String inkConfigName)
	{
		// Matches are gathered first and removed afterwards, because removing inside the for-each
		// loop would throw a ConcurrentModificationException.
		ArrayList<InkConfig> list = new ArrayList<InkConfig>();
		for (InkConfig inkConfig : this.inkConfigurations)
		{
			if (inkConfig.getName().equals(inkConfigName))
			{
				list.add(inkConfig);
			}
		}
		for (InkConfig inkConfig : list)
		{
			this.inkConfigurations.remove(inkConfig);
		}
		// Also drops the name from the enabled list so no enabled entry is left pointing at a
		// removed configuration.
		enableInkConfiguration(inkConfigName, false);
	}



	/**
	 * Opens the printer's own media options dialog (printer driver) for the current media.
	 */
	public void displayMediaOptionsDialog()
	{
		IMedia media = getCurrentMedia();
		// An empty string is passed when the printer has no media at all.
		SPPrinter.openMediaOptions(getName(), (media != null) ? media.getNameWithMediaGroup() : "");
	}

	public IMedia getCurrentMedia()
	{
		// Lazily selects the first media of the first media group that has any, and caches it;
		// groups with no media are skipped.
		if (currentMedia != null) return this.currentMedia;
		
		for (IMediaGroup group : this.getMediaGroups())
		{
			Collection<IMedia> allMedias = group.getAllMedias();
            Iterator<IMedia> iter = allMedias.iterator();
            if (iter.hasNext())
            {
                this.currentMedia = iter.next();
                break;
            }
		}
		return this.currentMedia;
	}

	/**
	 * @Description : get resolutions
	 */
	public Collection<ResData> getAllResData()
	{
		return new ArrayList<ResData>(this.resolutions);
	}
	
	/**
	 * @Description : get visible resolutions
	 */
	public Collection<ResData> getEnabledResData()
	{
		ArrayList<ResData> newList = new ArrayList<ResData>();
		for (ResData resData: this.resolutions)
		{
			// Enabled here means the visible flag that enableResolution sets on the ResData object
			// itself.
			if (resData.isVisible()) newList.add(resData);
		}
		return newList;
	}
	
	public ResData findResDataByAlias(String alias)
	{
	    // Resolutions are searched in insertion order and the first alias match wins; alias must
	    // be non-null since equals is called on it.
	    for (ResData res: this.resolutions)
	    {
	        String[] aliases;
	        if ((aliases = res.getAliasList()) == null) continue;
	        
	        for (int i = 0; i < aliases.length; i++)
	        {
	            if (alias.equals(aliases[i]))
	            {
	                // The stored ResData is left untouched: the result is a clone carrying a new
	                // Resolution that records the alias that was looked up.
	                Resolution newResolution = new Resolution(res.getResolution());
	                newResolution.setAlias(alias);
	                ResData resData = res.clone();
	                resData.setResolution(newResolution);
	                return resData;
	            }
	        }
	    }
	    return null;
	}
	
	/**
     * Get resolutions;
     * For basic printer, ignore the media name and mode name.
     */
    public Collection<ResData> getEnabledResData(String mediaName, String modeName)
    {
        return getEnabledResData();
    }
	
	/**
	 * @Description : enable/disable a resolution
	 */
	public void enableResolution(ResData resData, boolean enabled)
	{
		// Changes the shared ResData object, so the change shows in every list that holds that
		// same instance.
		resData.setVisible(enabled);
	}

	public ArrayList<InkConfig> getAllInkConfigurations()
	{
		return new ArrayList<InkConfig>(this.inkConfigurations);
	}

	public ArrayList<String> getEnabledInkConfigurations()
	{
		return new ArrayList<String> (this.enabledInkConfigurations);
	}
	/**
	 * @param inkConfigName name of the ink configuration
	 */
	public void enableInkConfiguration(String inkConfigName, boolean enabled)
	{
		if (enabled)
		{
			// A null name is never added, and an existing name is not added twice.
			if (inkConfigName != null 
			&& !this.enabledInkConfigurations.contains(inkConfigName))
				this.enabledInkConfigurations.add(inkConfigName);
		}
		else
		{
			// Removing a name that is not present leaves the list unchanged.
			this.enabledInkConfigurations.remove(inkConfigName);
		}
	}

	public ArrayList<IDotPattern> getAllDotPatterns()
	{
		return new ArrayList<IDotPattern>(this.dotPatterns);
	}

    public ArrayList<IDotPattern> getEnabledDotPatterns()
    {
        ArrayList<IDotPattern> list = new ArrayList<IDotPattern>();
        for (IDotPattern pattern: this.dotPatterns)
        {
            if (pattern.isAvailable()) list.add(pattern);
        }
        // When no pattern is marked available, all patterns are returned instead of an empty list.
        if (list.size() == 0) return this.getAllDotPatterns();
        return list;
    }

	public Collection<ColorInfo> getAllColorSetups()
	{
	    // First-call fill: when nothing has been added yet, every option from ColorOptions is
	    // copied into this printer.
	    if (this.colorSetups.size() == 0)
	    {
    	    for (ColorInfo info : ColorOptions.getOptions())
    	        this.colorSetups.add(info);
	    }
		return new ArrayList<ColorInfo> (this.colorSetups);
	}
	
	public Collection<ColorInfo> getEnabledColorSetups()
	{
	    ArrayList<ColorInfo> list = new ArrayList<ColorInfo>();
	    for (ColorInfo color: this.colorSetups)
	    {
	        if (color.isEnabled()) list.add(color);
	    }
	    // With no setups stored yet the loop finds nothing, and this fallback fills the list from
	    // ColorOptions and returns all of it; with setups present but none enabled it returns all
	    // stored setups.
	    if (list.size() == 0) return this.getAllColorSetups();
		return list;
	}

	public void addColorSetup(ColorInfo colorSetup)
	{
		// Null is ignored; an equal setup already present is not added again.
		if (colorSetup == null) return;
		if (!this.colorSetups.contains(colorSetup))
			this.colorSetups.add(colorSetup);
	}
	
	public void addScreenSetup(ScreenSetup screenSetup)
	{
	    if (screenSetup == null) return;
        if (!this.screens.contains(screenSetup))
            this.screens.add(screenSetup);
	}
	
	public void removeScreenSetup(ScreenSetup screenSetup)
	{
		this.screens.remove(screenSetup);
	}

	public void addDotPattern(IDotPattern pattern)
	{
		if (!this.dotPatterns.contains(pattern))
			this.dotPatterns.add(pattern);
	}

	public void removeDotPattern(IDotPattern pattern)
	{
		this.dotPatterns.remove(pattern);
	}

	/**
	 * Returns the screen setups typed as IDotPattern, as a new list.
	 */
	public Collection<IDotPattern> getScreens()
	{
		return new ArrayList<IDotPattern> (this.screens);
	}

	/**
	 * Unlike getEnabledDotPatterns, no fallback applies: an empty list is returned when no screen
	 * is available.
	 */
	public Collection<IDotPattern> getEnabledScreens()
	{
		ArrayList<IDotPattern> list = new ArrayList<IDotPattern>();
        for (IDotPattern screen: this.screens)
        {
            if (screen.isAvailable()) list.add(screen);
        }
        return list;
	}

	protected void copyFrom(BasicPrinter rhs)
	{
		if (rhs == null) return;
		this.name = rhs.name;
		this.deviceName = rhs.deviceName;
		// Media groups, resolutions, ink configurations, page sizes, screens and color setups are
		// cloned element by element so both printers can be edited independently.
		this.mediaGroups = new ArrayList<IMediaGroup>();
		for (IMediaGroup group: rhs.mediaGroups)
			this.addMediaGroup(group.clone());
		this.resolutions = new ArrayList<ResData>();
		for (ResData resData: rhs.resolutions)
			addResData(resData.clone());
		this.inkConfigurations = new ArrayList<InkConfig>();
		for (InkConfig inkConfig: rhs.inkConfigurations)
			this.addInkConfiguration(inkConfig.clone());
		this.enabledInkConfigurations = new ArrayList<String>();
		for (String inkConfigName: rhs.enabledInkConfigurations)
			this.enabledInkConfigurations.add(inkConfigName);
		// Dot patterns are copied into a new list but the pattern objects themselves are shared
		// with the source.
		this.dotPatterns = new ArrayList<IDotPattern>(rhs.getAllDotPatterns());
		this.currMediaName = rhs.currMediaName;
		// The current media is cloned, so it is a separate object from any media inside the cloned
		// media groups.
		this.currentMedia = rhs.currentMedia != null ? rhs.currentMedia.clone() : null;
		this.pageSizes = new ArrayList<PageSize>();
		for (PageSize pageSize: rhs.pageSizes)
			this.pageSizes.add(pageSize.clone());
		this.availablePageSizes = new ArrayList<PageSize>();
		for (PageSize pageSize: rhs.availablePageSizes)
			this.availablePageSizes.add(pageSize.clone());
		this.screens = new ArrayList<ScreenSetup>();
		for (ScreenSetup screen: rhs.screens)
			this.addScreenSetup(screen.clone());
		this.colorSetups = new ArrayList<ColorInfo>();
		for (ColorInfo color: rhs.colorSetups)
			this.addColorSetup(color.clone());
		// The repository reference is shared, not copied.
		this.repository = rhs.repository;
		this.active = rhs.active;
		this.portList = new ArrayList<String>();
		for (String port: rhs.portList)
			this.portList.add(port);
		// A null settings collection in the source leaves this printer's settings as they were;
		// otherwise the list is new but the NamedNode objects are shared.
		if (rhs.printerSettings != null)
		{
			this.printerSettings = new ArrayList<NamedNode>();
			this.printerSettings.addAll(rhs.printerSettings);
		}
	}
	
	@Override
	public BasicPrinter clone()
	{
		try
        {
			// super.clone gives a shallow copy that would share every list with this printer;
			// copyFrom then replaces each list with its own copy.
			BasicPrinter printer = (BasicPrinter) super.clone();
			printer.copyFrom(this);
			return printer;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
	}
	
	public void save()
	{
		PrinterRepository.savePrinter(this);
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public boolean isActive()
	{
		return this.active;
	}

	public ArrayList<String> getPortList()
	{
		return new ArrayList<String>(this.portList);
	}
	
	public void addPortName(String portName)
	{
		// Null and duplicate port names are ignored, so the list keeps the order of first
		// addition.
		if (portName == null) return;
		if (this.portList.contains(portName)) return;
		this.portList.add(portName);
	}
	
	public boolean supportsVarDot()
	{
	    if (this.inkConfigurations != null)
	    {
	        for (InkConfig inkConfig : this.inkConfigurations)
	        {
	            // True as soon as any ink configuration is variable-dot; false when none are
	            // defined.
	            if (inkConfig.isVarDot()) return true;
	        }
	    }
		return false;
	}
	
	public boolean hasAbility(PrinterCapabilities capability)
	{
	    long mask = 0x0000;
	    if ((mask & capability.getMask()) == capability.getMask())
	        return true;
	    return false;
	}
	
	@Override
	public boolean equals(Object rhs)
	{
		// Two printers are equal when their names are equal, whatever their other settings; a
		// printer with a null name equals only itself.
		if (rhs == null || !(rhs instanceof BasicPrinter)) return false;
		if (rhs == this) return true;
		BasicPrinter printer = (BasicPrinter) rhs;
		if (this.name != null && this.name.equals(printer.name))
			return true;
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Uses the same name field as equals, so equal printers hash alike.
		return this.name.hashCode();
	}
	
   public boolean hasContoneInkConfig()
    {
        for (InkConfig inkConfig : this.inkConfigurations)
        {
            // True if any ink configuration is contone; false when none are defined.
            if (inkConfig.isContone()) return true;
        }
        return false;
    }

   public boolean hasHalftoneInkConfig()
    {
        for (InkConfig inkConfig : this.inkConfigurations)
        {
            // Halftone means not contone here, so a printer with mixed configurations returns true
            // from both this and hasContoneInkConfig.
            if (!inkConfig.isContone()) return true;
        }
        return false;
    }

    /**
     * @return the device name
     */
    public String getDeviceName()
    {
        return this.deviceName;
    }

    /**
     * @param name The device name of printer
     */
    public void setDeviceName(String name)
    {
        this.deviceName = name;
    }
}
