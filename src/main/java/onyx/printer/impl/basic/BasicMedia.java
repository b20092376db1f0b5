package onyx.printer.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PassInfo;
import onyx.printer.ResScaleAdjust;
import onyx.printer.impl.AbstractMedia;
import onyx.repository.MediaRepository;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Implementation for media
 */
public class BasicMedia extends AbstractMedia
{
	private String pshopName;
	private ArrayList<PageSize> pageSizes = new ArrayList<PageSize>();
	private IMediaGroup mediaGroup;
  private ColorInfo colorInfo;
  private onyx.printer.InkConfig inkConfig;
  private Collection<ResScaleAdjust> resScaleAdjusts = new ArrayList<ResScaleAdjust>();
  
  /**
   * Shared ModeData list.
   */
  private Collection<IModeData> sharedModeDataList = new ArrayList<IModeData>();  
  
  private Collection<PassInfo> passInfoList = new ArrayList<PassInfo>();
  
  private int labelColor = 0;
    
  /**
   * Create a media with the given (URI-encoded) name.
   * @param n the name
   * @param mg the media group
   */
  public BasicMedia(String n, IMediaGroup mg)
  {
  	super(n, mg);
    try
    {
      // pshopName and name both hold the decoded form. If decoding fails, only pshopName falls
      // back to the raw string, and name keeps whatever the superclass constructor set.
      pshopName = UriParser.decode(n);
      name = UriParser.decode(n);
    }
    catch (FileSystemException e)
    {
      pshopName = n;
    }
  	mediaGroup = mg;
  }
  
  /**
   * Protected Copy Constructor that creates a shallow copy of the media.
   * @param media
   */
  protected BasicMedia(BasicMedia media)
  {
    // The constructor sets only name and group. copyFrom then copies every other field.
    this(media.getName(), media.getMediaGroup());
    copyFrom(media);
  }
  
  /**
   * Determine whether an IMedia operation is supported.
   * @return true if the operation is supported.
   * @param op the operation to check if supported.
   */
  public boolean isSupported(IMedia.SupportedOperation op)
  {
    // Only EDIT, MODE_DATA and SETTINGS are reported as supported. Every other operation returns
    // false.
    if(op.equals(IMedia.SupportedOperation.EDIT) || op.equals(IMedia.SupportedOperation.MODE_DATA) 
    		|| op.equals(IMedia.SupportedOperation.SETTINGS))
    {
      return true;
    }
    return false;
  }
  
  public String getFullName()
  {
    return pshopName;
  }

  public void setName (String n)
  {
    // Unlike the constructor, a decode failure here stores the raw string in both names.
    try
    {
      name = UriParser.decode(n);
      pshopName = UriParser.decode(n);
    }
    catch (FileSystemException e)
    {
      name = n;
      pshopName = n;
    }
  }
  
  public void setMediaGroup(IMediaGroup mg)
  {
  	mediaGroup = mg;
  }
  
  public Collection<ResScaleAdjust> getResScaleAdjusts()
  {
    // A copy is returned, so callers must use addResScaleAdjust to change the stored list.
    return new ArrayList<ResScaleAdjust>(resScaleAdjusts);
  }
  
	/**
	 * Add a ResScaleAdjust.
	 * @param adjust the ResScaleAdjust represents the adjustment for a particular printer/paper combination.
	 */
  public void addResScaleAdjust(ResScaleAdjust adjust)
  {
    // Null and duplicate adjusts (by equals) are ignored.
    if(adjust != null && !this.resScaleAdjusts.contains(adjust))
    {
      this.resScaleAdjusts.add(adjust);
    }
  }
  
  public String toString()
  {
    return name;
  }
  
  public Collection<PageSize> getPageSizes()
  {
    ArrayList<PageSize> p = null;
    if(pageSizes == null)
    {
      p = new ArrayList<PageSize>();
    }
    else
    {
      p = new ArrayList<PageSize>(pageSizes);
    }
    
    // An empty list is filled once from the printer's enabled page sizes and then kept. This needs
    // a media group and a printer. If the printer is an AbstractPrinter that does not override
    // getEnabledPageSizes, this throws UnsupportedOperationException. Callers always get a copy of
    // the list.
    if(pageSizes.size() == 0)
    {
      for(Iterator<PageSize> iter = (getMediaGroup().getPrinter().getEnabledPageSizes().iterator());iter.hasNext();)
      {
        pageSizes.add(iter.next());
      }
      
      p = new ArrayList<PageSize>(pageSizes);
    }

    return p;
  }
  
  /**
   * Get PageSize by name from all the PageSizes
   * @param pgname PageSize name
   * @return PageSize with given name
   */
  public PageSize getPageSizeFromName (String pgname)
  {
    if (pgname != null)
    {
      Iterator<PageSize> it = getPageSizes().iterator();
      while (it.hasNext())
      {
        PageSize ps = it.next();
        // The name match ignores case. getPageSize, below, requires an exact match.
        if (ps.getName().equalsIgnoreCase(pgname))
          return ps;
      }
    }
    return null;
  }
	
	public void addPageSize(PageSize ps)
	{
		// pageSizes is never null, so the printer defaults are not loaded first: sizes added to an
		// empty list replace them, as MediaRepository does with a media's stored page sizes.
		if(pageSizes == null)
		{
			getPageSizes();
		}
		if(ps != null && !pageSizes.contains(ps))
		{
			pageSizes.add(ps);
		}
	}

	public void removePageSize(PageSize ps)
	{
		if(pageSizes == null)
		{
			getPageSizes();
		}
		if(ps != null && pageSizes.contains(ps))
		{
			pageSizes.remove(ps);
		}
	}
  
  /**
   * Set the ColorInfo Object.
   * @param ci the ColorInfo object.
   */
  public void setColorInfo(ColorInfo ci)
  {
    // A copy is stored, so later changes to ci do not reach the media. ci must not be null.
    colorInfo = ci.clone();
  }
  
  /**
   * Get the ColorInfo object for the Media
   * @return ColorInfo colorInfo
   */
  public ColorInfo getColorInfo()
  {
    return this.colorInfo;
  }
  
  /**
   * Set the Color for the Label.
   * @param color
   */
  public void setLabelColor(int color)
  {
    this.labelColor = color;
  }
  
  /**
   * Get the Color for the Label.
   * @return color
   */
  public int getLabelColor()
  {
    return this.labelColor;
  }
  
  /**
   * Get media ink configuration.
   * @return media ink configuration.
   */
  public InkConfig getInkConfig()
  {
    return this.inkConfig;
  }
  
  /**
   * Set media ink configuration.
   * @param inkConfig the InkConfig.
   */
  public void setInkConfig(InkConfig inkConfig)
  {
    this.inkConfig = inkConfig;
  }
  
  public void save()
  {
    MediaRepository.saveMedia(this);
  }
  
  public void remove()
  {
    MediaRepository.deleteMedia(this);
    IMediaGroup mg = getMediaGroup();
    if(mg != null)
    {
      mg.removeMedia(this);
    }
    
  }
  
  public void rename(String name)
  {
    // The local name changes only if the repository rename succeeds, which keeps the two in step.
    boolean success = MediaRepository.renameMedia(this, name);
    if(success)
    {
      setName(name);
    }
  }
  
  /**
   * Copy the Media to a new Media 
   * @param newMediaName the new name of the Copy.
   * @return new Media, null if error occurs.
   */
  public IMedia copy(String newMediaName)
  {
    try
    {
      // If decoding fails, the undecoded name is used.
      newMediaName = UriParser.decode(newMediaName);
    }
    catch (FileSystemException e)
    {
    }
    return MediaRepository.copyMedia(this, this.mediaGroup, newMediaName);
  }
  
  /**
   * Copy the Media.
   * @param mediaGroup the new media group.
   * @return new Media, null if invalid Media Group, if same, returns this. 
   */
  public IMedia copy(IMediaGroup mediaGroup)
  {
  	if(mediaGroup == null)
  	{
  		return null;
  	}
  	// Copying into the current group returns this object itself, not a new copy.
  	if(mediaGroup.equals(this.mediaGroup))
  	{
  		return this;
  	}
    return MediaRepository.copyMedia(this, mediaGroup, this.getName());
  }

  /**
   * Do a shallow copy of fields from original to clone
   * @param original
   */
  protected void copyFrom(BasicMedia original)
  {
    if (original == null) return;
    pshopName = original.pshopName;
    this.name = original.name;
    this.mediaGroup = original.mediaGroup;
    this.pageSizes = new ArrayList<PageSize>();
    // Reading through original.getPageSizes() may first fill the original's own list with printer
    // defaults.
    Collection<PageSize> pgs = original.getPageSizes();
    for(PageSize ps: pgs)
    {
      this.pageSizes.add(ps);
    }
    this.resScaleAdjusts = new ArrayList<ResScaleAdjust>();
    for(ResScaleAdjust rsa: original.getResScaleAdjusts())
    {
      this.addResScaleAdjust(rsa);
    }
    // Modes are cloned and re-pointed at this media. Shared mode data and page sizes are shared by
    // reference, not cloned.
    this.modes = new ArrayList<IMode>();
    Collection<IMode> modes = original.getAllModes();
    for(IMode mode: modes)
    {
    	IMode newMode = mode.clone();
    	newMode.setMedia(this);
      this.addMode(newMode);
    }
    
    this.sharedModeDataList = new ArrayList<IModeData>();
    if (original.sharedModeDataList != null) {
      Iterator<IModeData> it = original.sharedModeDataList.iterator();
      while (it.hasNext()) {
    	  this.sharedModeDataList.add(it.next());
      }
    }
    
  this.passInfoList = new ArrayList<PassInfo>();
  // A copy is passed in because setPassInfo clears this.passInfoList before filling it. Duplicates
  // are dropped along the way.
  this.setPassInfo(new ArrayList<PassInfo>(original.getPassInfo()));
  
  this.inkConfig = (original.inkConfig == null ? null : original.inkConfig.clone());
  this.repository = original.repository;
  this.colorInfo = (original.colorInfo == null ? null : original.colorInfo.clone());
  this.labelColor = original.labelColor;
  }
  
  public BasicMedia clone()
  {    
    // super.clone gives a shallow copy whose fields are then replaced, so the clone does not share
    // lists with this media.
    BasicMedia cope = (BasicMedia) super.clone();
    cope.copyFrom(this);
    return cope;
  }
  
  /**
   * Get only Editable modes.
   */
  public ArrayList<IMode> getEditableModes(boolean printerCheck)
  {
    ArrayList<IMode> editModes = new ArrayList<IMode>();
    for (IMode mode : modes)
    {
      if(mode.isEditable(printerCheck))
      {
        editModes.add(mode);
      }
    }
    Collections.sort(editModes);
    return editModes;
  }
  
  /**
   * Check whether a media can be edited or not.
   * @param printerCheck if true, check the printer configuration for compatibility.
   */
  public boolean isEditable(boolean printerCheck)
  {
	// With printerCheck set, the media is editable only when its printer is known and has enabled
	// both its ink config (matched by name) and its colour setup. A colour setup that has spot
	// colours also matches one that is compatible apart from those spots.
	if(printerCheck)
	{
	  IPrinter p = mediaGroup.getPrinter();
	  if(p == null)
	  {
	    return false;
	  }
	  if(inkConfig != null )
	  {
	    boolean inkFound = false;
	    Collection<String> ics = p.getEnabledInkConfigurations();
	    if(ics != null)
	    {
		    for(Iterator<String> iter = ics.iterator(); iter.hasNext();)
		    {
			    String ic = iter.next();
			    if(inkConfig.getName().equals(ic))
			    {
			      inkFound = true;
			      break;
			    }
		    }
	    }
	    if(!inkFound)
	    {
	    	return false;
	    }
	  }
	  if(colorInfo != null)
	  {
	    boolean colorSetupFound = false;
	    Collection<ColorInfo> colorSetups = p.getEnabledColorSetups();
	    if(colorSetups != null)
	    {
	        for(Iterator<ColorInfo> iter = colorSetups.iterator(); iter.hasNext();)
	        {
	          ColorInfo ce = iter.next();
	          if(ce.equals(colorInfo))
	          {
		        colorSetupFound = true;
		        break;
	          }
	          else if((colorInfo.getNumSpotColors() > 0) && (colorInfo.isCompatibleWithoutSpots(ce)))
	          {
	        	  colorSetupFound = true;
	  	        break;
	          }
	        }
	    }
	    if(!colorSetupFound)
	    {
	    	return false;
	    }
	  }
	}
    return true;
  }
  
  /**
   * Determine whether two medias are equal or not.
   */
  public boolean equals(Object obj)
  {
    if(obj == this)
    {
      return true;
    }
    if(obj instanceof BasicMedia)
    {
      BasicMedia m = (BasicMedia)obj;
      if(pshopName != null && m.pshopName != null)
      {
        if(!pshopName.equals(m.pshopName))
        {
          return false;
        }
      }
      else if(pshopName != null || m.pshopName != null)
      {
        return false;
      }
      if(name != null && m.name != null)
      {
        if(!name.equals(m.name))
        {
          return false;
        }
      }
      else if(name != null || m.name != null)
      {
        return false;
      }
      if(colorInfo != null && m.colorInfo != null)
      {
        if(!colorInfo.equals(m.colorInfo))
        {
          return false;
        }
      }
      else if(colorInfo != null || m.colorInfo != null)
      {
        return false;
      }
      if(labelColor != m.labelColor)
      {
        return false;
      }
      if(inkConfig != null && m.inkConfig != null)
      {
        if(!inkConfig.equals(m.inkConfig))
        {
          return false;
        }
      }
      else if(inkConfig != null || m.inkConfig != null)
      {
        return false;
      }
      // Collections are compared by size and membership, so order is ignored. Duplicates are not
      // counted, so [a,a,b] and [a,b,b] compare equal.
      if(pageSizes != null && m.pageSizes != null)
      {
        if(pageSizes.size() != m.pageSizes.size())
        {
          return false;
        }
        for(Iterator<PageSize> iter = pageSizes.iterator(); iter.hasNext();)
        {
            PageSize ps = iter.next();
            if(!m.pageSizes.contains(ps))
            {
              return false;
            }
        }
      }
      else if(pageSizes != null || m.pageSizes != null)
      {
        return false;
      }
      if(resScaleAdjusts != null && m.resScaleAdjusts != null)
      {
        if(resScaleAdjusts.size() != m.resScaleAdjusts.size())
        {
          return false;
        }
        for(Iterator<ResScaleAdjust> iter = resScaleAdjusts.iterator(); iter.hasNext();)
        {
            ResScaleAdjust rsa = iter.next();
            if(!m.resScaleAdjusts.contains(rsa))
            {
              return false;
            }
        }
      }
      else if(resScaleAdjusts != null || m.resScaleAdjusts != null)
      {
        return false;
      }
      if(passInfoList != null && m.passInfoList != null)
      {
        if(passInfoList.size() != m.passInfoList.size())
        {
          return false;
        }
        for(Iterator<PassInfo> iter = passInfoList.iterator(); iter.hasNext();)
        {
           PassInfo pi = iter.next();
            if(!m.passInfoList.contains(pi))
            {
              return false;
            }
        }
      }
      else if(passInfoList != null || m.passInfoList != null)
      {
        return false;
      }
      if(this.modes != null && m.modes != null)
      {
        if(modes.size() != m.modes.size())
        {
        	return false;
        }
        for(Iterator<IMode> iter = modes.iterator(); iter.hasNext();)
        {
            IMode mode = iter.next();
            if(!m.modes.contains(mode))
            {
              return false;
            }
        }
      }
      else if(modes != null || m.modes != null)
      {
        return false;
      }
      return true;
    }
    return false;
  }
  
  public int hashCode()
  {
    int result = 17;
    result = 37*result+((pshopName == null)?0:pshopName.hashCode());
    result = 37*result+((name == null)?0:name.hashCode());
    result = 37*result+((colorInfo == null)?0:colorInfo.hashCode());
    result = 37*result+((inkConfig == null)?0:inkConfig.hashCode());
    // equals ignores the order of the lists, so only their sizes are hashed.
    result = 37*result+((pageSizes == null)?0:pageSizes.size());
    result = 37*result+((resScaleAdjusts == null)?0:resScaleAdjusts.size());
    result = 37*result+((passInfoList == null)?0:passInfoList.size());
    result = 37*result+((modes == null)?0:modes.size());
    result = 37*result+labelColor;
    return result;
  }

  public PageSize getPageSize(String pname)
  {
    for (Iterator<PageSize> iter = getPageSizes().iterator(); iter.hasNext();)
    {
      PageSize ps = iter.next();
      if (ps.getName().equals(pname))
      {
        return ps;
      }
    }
    return null;
  }
  
  /**
   * Add a ModeData to the Shared ModeData List.
   * @param modeData the ModeData to be added.
   */
  public void addModeData(IModeData modeData)
  {
    this.sharedModeDataList.add(modeData);
  }
  
  /**
   * Remove a ModeData
   * @param modeData the ModeData to be removed.
   */
  public void removeModeData(IModeData modeData)
  {
    this.sharedModeDataList.remove(modeData);
  }
  
  /**
   * Get list of ModeData for the Media.
   * @return collection of IModeData's for the Media.
   */  
  public Collection<IModeData> getModeData()
  {
    // The result starts with shared data and then each mode's data, in mode order. Nothing is
    // deduplicated.
    ArrayList<IModeData> allModeData = new ArrayList<IModeData>();
    allModeData.addAll(sharedModeDataList);
    Collection<IMode> allModes = this.getAllModes();
    for(Iterator<IMode> iter = allModes.iterator(); iter.hasNext();)
    {
      IMode mode = iter.next();
      Collection<IModeData> allModeDatas = mode.getModeData();
      allModeData.addAll(allModeDatas);
    }
    return allModeData;
  } 

  public IModeData createSharedModeData(IModeData modeData)
  {
    // Without a repository this returns null and creates nothing.
    if (this.getRepository() == null)
      return null;
    
    return MediaRepository.createSharedModeData(this, modeData);
  }
  
  /**
   * Get list of ModeData for the Media by a specific ModeData type.
   * @param modeDataType, ModeData type.
   * @return collection of IModeData's for the Media.
   */  
  public Collection<IModeData> getModeData(CMSType modeDataType) 
  {
    ArrayList<IModeData> modeDataList = new ArrayList<IModeData>();
    for (Iterator<IModeData> it = getModeData().iterator(); it.hasNext();)
    {
      IModeData modeData = it.next();
      if (modeData.getType().equals(modeDataType))
      {
        modeDataList.add(modeData);
      }
    }
    return modeDataList;
  }
  
  /**
   * Set a list of passinfo.
   * @param passInfoList the list to set.
   */
  public void setPassInfo(ArrayList<PassInfo> passInfoList)
  {
    this.passInfoList.clear();
    if (passInfoList != null)
    {
      Iterator<PassInfo> it = passInfoList.iterator();
      while (it.hasNext())
      {
        PassInfo passInfo = it.next();
        addPassInfo(passInfo);
      }
    }
  }
  
  /**
   * Add a pass info.
   * @param passInfo the pass info.
   */
  public void addPassInfo(PassInfo passInfo)
  {
    if (!this.passInfoList.contains(passInfo))
    {
      this.passInfoList.add(passInfo);
    }
  }
  
  /**
   * Remove a pass info.
   * @param passInfo the pass info.
   */
  public void removePassInfo(PassInfo passInfo)
  {
    this.passInfoList.remove(passInfo);
  }
  
  /**
   * Get the pass info list.
   * @return collection of the pass info.
   */
  public Collection<PassInfo> getPassInfo()
  {
    // The live list is returned, so changes made through it bypass the duplicate check in
    // addPassInfo.
    return this.passInfoList;
  }
}
