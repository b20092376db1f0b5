/*
 * Base printer model that holds a decoded name, a repository and a set of media groups, and gives
 * subclasses a default for every optional printer operation. Media groups are linked both ways:
 * adding one points it back at this printer, and setting the repository gives each group already
 * held its own media-group repository. getMediaGroups loads groups from the repository while the
 * set is empty. The listing methods return new sorted collections, so callers never hold the
 * backing set. Each optional operation, from addColorSetup through save, throws
 * UnsupportedOperationException until a subclass overrides it.
 */
package onyx.printer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import onyx.framework.repository.NamedNode;
import onyx.printer.ColorInfo;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PrinterCapabilities;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;
import onyx.repository.MediaGroupRepository;
import onyx.repository.PrinterRepository;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

public abstract class AbstractPrinter implements IPrinter
{
	protected String name;
	protected PrinterRepository repository;
	/**
	 * Held as a HashSet, so membership depends on IMediaGroup equals/hashCode and iteration order
	 * is unspecified, which is why the listings sort before returning.
	 */
	protected Collection<IMediaGroup> mediaGroups;

	/**
	 * Create a printer with the given (URI-encoded) name.
	 */
	public AbstractPrinter(String n)
	{
		// Names arrive URI-encoded, so "Color%20Proof" becomes "Color Proof"; a malformed escape
		// makes decode throw, and the raw string is kept instead.
		try
    {
	    name = UriParser.decode(n);
    }
    catch (FileSystemException e)
    {
      name = n;
    }
	  mediaGroups = new HashSet<IMediaGroup>();
	}
	
	/**
	 * Get the printer name
	 * @return the printer name.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Get the repository for the printer.
	 * @return the PrinterRepository.
	 */
	public PrinterRepository getRepository()
	{
	  return repository;
	}
	
  /**
   * Set the repository for the printer.
   * @param repo the PrinterRepository.
   */
  public void setRepository(PrinterRepository repo)
  {
  	repository = repo;
  	// Only the groups held at this moment get a repository; a group added after this call keeps
  	// whatever repository it had, so calling setRepository after the groups are added matters.
  	for(IMediaGroup o : mediaGroups)
  	{
  		IMediaGroup mediaGroup = o;
  		mediaGroup.setRepository(MediaGroupRepository.getRepository(mediaGroup, true));
  	}
  }
	
	/**
	 * Add a media group to the printer.
	 * @param o the IMediaGroup.
	 */
	public void addMediaGroup(IMediaGroup o)
	{
    // The contains check keeps the set free of groups that are equal by equals.
    if(!mediaGroups.contains(o))
    {
      mediaGroups.add(o);
    }
    // The back link is set only when the group does not already point to an equal printer, so a
    // group that is already linked here is not reassigned.
    if(!equals(o.getPrinter()))
    {
      o.setPrinter(this);
    }
	}
	
	/**
	 * Remove a media group from the printer.
	 * @param pg remove media group
	 */
	public void removeMediaGroup(IMediaGroup pg)
	{
	  // Rebuilds the set from a copy, keeping every group except pg; the test is identity, so a
	  // distinct but equal group object stays, and the removed group's own printer link is left
	  // untouched.
	  @SuppressWarnings("unchecked")
    HashSet<IMediaGroup> tempSet = new HashSet<IMediaGroup>(mediaGroups); 
	  mediaGroups.clear();
	  for(Iterator<IMediaGroup> it = tempSet.iterator(); it.hasNext(); )
	  {
	    IMediaGroup mediaGroup = it.next();
	    if(mediaGroup != pg)
	    {
	      mediaGroups.add(mediaGroup);
	    }
	  }
	}

	/**
	 * Clear all the media groups in the printer.
	 */
	public void clearMediaGroups()
	{
		mediaGroups.clear();
	}

	/**
	 * Get all media of a printer.
	 * @return a new Collection of all medias attached to this printer.
	 */
	public Collection<IMedia> getAllMedias()
	{
	  // Media from every group are concatenated and then sorted by IMedia's natural order; a media
	  // object held by two groups appears twice. This reads the field directly, so it never
	  // triggers a repository load.
	  ArrayList<IMedia> mediaList = new ArrayList<IMedia>();
	  for(IMediaGroup mediaGroup: mediaGroups)
	  {
	     ArrayList<IMedia> mediaGroupMedias = new ArrayList<IMedia>(mediaGroup.getAllMedias());
	     mediaList.addAll(mediaGroupMedias);
	  }
	  Collections.sort(mediaList);
	  return (Collection<IMedia>)mediaList;
	  
	}
		
	/**
	 * Get all media of a specific media group.
	 * @param mediaGroup the IMediaGroup to get the media of.
	 * @return a new Collection of all medias of the mediaGroup.
	 */
	public Collection<IMedia> getMedias(IMediaGroup mediaGroup)
	{
		// Also reads the field directly, so no repository load happens here; a group not held by
		// this printer yields an empty set, and the TreeSet drops media that compare as equal.
		if(mediaGroups.contains(mediaGroup))
		{
			return new TreeSet<IMedia>(mediaGroup.getAllMedias());
		}
		return new TreeSet<IMedia>();
	}
	
	/**
	 * Get a media group by name.
	 * @param name the name of the media group to get.
	 * @return the IMedia group if found, else null.
	 */
	public IMediaGroup getMediaGroup(String name)
	{
		// Goes through getMediaGroups, so a lookup on a printer with no groups can trigger loading
		// first; the match is exact and case-sensitive, and no match returns null.
		for(IMediaGroup mediaGroup : getMediaGroups())
		{
			if(mediaGroup.getName().equals(name))
			{
				return mediaGroup;
			}
		}
		return null;
	}
	
	/**
	 * Get the sorted collection of all media groups, loading them from the repository if none are present.
	 * @return the collection of media groups.
	 */
	@SuppressWarnings("unchecked")
  public Collection<IMediaGroup> getMediaGroups()
	{
    // Loading happens only while the set is empty and a repository is attached; with no repository
    // an empty list is returned. A fresh list is built and sorted on each call, so changing it
    // does not alter the printer.
    if (mediaGroups == null || mediaGroups.size() == 0)
    {
      if (getRepository() != null)
      {
        PrinterRepository.loadMediaGroups(this);
      }
    }

    ArrayList<IMediaGroup> allMediaGroups = new ArrayList<IMediaGroup>(mediaGroups);
    Collections.sort(allMediaGroups);
		return allMediaGroups;
	}
	
	/**
	 * Determine whether a printer operation is supported or not.
	 * @param op the operation to check if supported.
	 * @return true if supported, else false.
	 */
	public abstract boolean isSupported(SupportedOperation op); 
	/**
	 * Gives the decoded name, for example "Color Proof" rather than "Color%20Proof".
	 */
	public String toString()
	{
		return getName();
	}

  /**
   * Defaults for optional operations: each throws UnsupportedOperationException naming the method,
   * and a subclass overrides only the ones its printer provides.
   */
  public void addColorSetup(ColorInfo colorInfo)
  {
    throw new UnsupportedOperationException("addColorSetup not supported");
  }

  public void addDotPattern(IDotPattern pattern)
  {
    throw new UnsupportedOperationException("addDotPattern not supported");
  }

  public void addInkConfiguration(InkConfig inkConfig)
  {
    throw new UnsupportedOperationException("addInkConfiguration not supported");
  }

  public void editInkConfiguration(String inkConfigName)
  {
    throw new UnsupportedOperationException("editInkConfiguration not supported");
  }

  public void removeInkConfiguration(String inkConfigName)
  {
    throw new UnsupportedOperationException("removeInkConfiguration not supported");
  }

  public void addPageSize(PageSize page)
  {
    throw new UnsupportedOperationException("addPageSize not supported");
  }

  public void addPortName(String portName)
  {
    throw new UnsupportedOperationException("addPortName not supported");
  }

  public void addResData(ResData resData)
  {
    throw new UnsupportedOperationException("addResData not supported");
  }

  public void addScreenSetup(ScreenSetup screenSetup)
  {
    throw new UnsupportedOperationException("addScreenSetup not supported");
  }

  public void enableInkConfiguration(String inkConfigName, boolean b)
  {
    throw new UnsupportedOperationException("enableInkConfiguration not supported");
  }

  public void enablePageSize(PageSize page, boolean b)
  {
    throw new UnsupportedOperationException("enablePageSize not supported");
  }

  public void enableResolution(ResData resData, boolean b)
  {
    throw new UnsupportedOperationException("enableResolution not supported");
  }

  public Collection<ColorInfo> getAllColorSetups()
  {
    throw new UnsupportedOperationException("getAllColorSetups not supported");
  }

  public ArrayList<IDotPattern> getAllDotPatterns()
  {
    throw new UnsupportedOperationException("getAllDotPatterns not supported");
  }

  public Collection<InkConfig> getAllInkConfigurations()
  {
    throw new UnsupportedOperationException("getAllInkConfigurations not supported");
  }

  public Collection<PageSize> getAllPageSizes()
  {
    throw new UnsupportedOperationException("getAllPageSizes not supported");
  }

  public Collection<ResData> getAllResData()
  {
    throw new UnsupportedOperationException("getAllResData not supported");
  }

  public IMedia getCurrentMedia()
  {
    throw new UnsupportedOperationException("getCurrentMedia not supported");
  }

  public void displayMediaOptionsDialog()
  {
    throw new UnsupportedOperationException("displayMediaOptionsDialog not supported");
  }

  public PageSize getDefaultPageSize()
  {
    throw new UnsupportedOperationException("getDefaultPageSize not supported");
  }

  public Collection<ColorInfo> getEnabledColorSetups()
  {
    throw new UnsupportedOperationException("getEnabledColorSetups not supported");
  }

  public ArrayList<IDotPattern> getEnabledDotPatterns()
  {
    throw new UnsupportedOperationException("getEnabledDotPatterns not supported");
  }

  public Collection<String> getEnabledInkConfigurations()
  {
    throw new UnsupportedOperationException("getEnabledInkConfigurations not supported");
  }

  public Collection<PageSize> getEnabledPageSizes()
  {
    throw new UnsupportedOperationException("getEnabledPageSizes not supported");
  }

  public Collection<ResData> getEnabledResData()
  {
    throw new UnsupportedOperationException("getEnabledResData not supported");
  }
  /**
   * The overload filtered by orientation and screen has its own default, so overriding one
   * getEnabledResData does not cover the other.
   */
  public Collection<ResData> getEnabledResData(String orientation, String screen)
  {
    throw new UnsupportedOperationException("getEnabledResData not supported");
  }

  public Collection<IDotPattern> getEnabledScreens()
  {
    throw new UnsupportedOperationException("getEnabledScreens not supported");
  }

  public PageSize getPageSize(String name)
  {
    throw new UnsupportedOperationException("getPageSize not supported");
  }

  public ArrayList<String> getPortList()
  {
    throw new UnsupportedOperationException("getPortList not supported");
  }

  public Collection<NamedNode> getPrinterSettings()
  {
    throw new UnsupportedOperationException("getPrinterSettings not supported");
  }

  public Collection<IDotPattern> getScreens()
  {
    throw new UnsupportedOperationException("getScreens not supported");
  }

  /**
   * Capability queries throw here rather than answer false, so a caller working with a base
   * printer must be ready for the exception.
   */
  public boolean hasAbility(PrinterCapabilities printerCap)
  {
    throw new UnsupportedOperationException("hasAbility not supported");
  }

  public boolean hasContoneInkConfig()
  {
    throw new UnsupportedOperationException("hasContoneInkConfig not supported");
  }

  public boolean hasHalftoneInkConfig()
  {
    throw new UnsupportedOperationException("hasHalftoneInkConfig not supported");
  }

  public boolean isActive()
  {
    throw new UnsupportedOperationException("isActive not supported");
  }

  public boolean isEnabledPageSize(PageSize pageSize)
  {
    throw new UnsupportedOperationException("isEnabledPageSize not supported");
  }

  public void removeDotPattern(IDotPattern pattern)
  {
    throw new UnsupportedOperationException("removeDotPattern not supported");
  }

  public void removeResData(ResData resData)
  {
    throw new UnsupportedOperationException("removeResData not supported");
  }

  public void removeScreenSetup(ScreenSetup screenSetup)
  {
    throw new UnsupportedOperationException("removeScreenSetup not supported");
  }

  public void setActive(boolean active)
  {
    throw new UnsupportedOperationException("setActive not supported");
  }

  public void setDefaultPageSize(PageSize defaultPageSize)
  {
    throw new UnsupportedOperationException("setDefaultPageSize not supported");
  }

  public void setPrinterSettings(Collection<NamedNode> printerSettings)
  {
    throw new UnsupportedOperationException("setPrinterSettings not supported");
  }

  public boolean supportsVarDot()
  {
    throw new UnsupportedOperationException("supportsVarDot not supported");
  }

  /**
   * Persistence is also left to subclasses, and this default throws.
   */
  public void save()
  {
    throw new UnsupportedOperationException("addColorSetup not supported");
  }
  
}
