package onyx.printer;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.repository.NamedNode;
import onyx.repository.PrinterRepository;

/** Printer has a collection of Media Groups, Medias */
public interface IPrinter extends Cloneable
{
	/** True if the given operation can be supported by this implementation */
	public boolean isSupported(SupportedOperation operation);

	/** Returns the printer name */
	public String getName();

	/** Connect up to the given repository. */
	public void setRepository(PrinterRepository repository);

	/** Returns the repository, if set. */
	public PrinterRepository getRepository();

	/** Returns all of the valid media groups */
	public Collection<IMediaGroup> getMediaGroups();

	/** Access a specific media group */
	public IMediaGroup getMediaGroup(String name);

	/** Access all medias belonging to the given media group. */
	public Collection<IMedia> getMedias(IMediaGroup mediaGroup);

	/** Returns the current media. */
	public IMedia getCurrentMedia();

	/** Opens the printer's own media options dialog for its current media. */
	public void displayMediaOptionsDialog();

	/** Returns a (possibly empty) collection of all resolutions, enabled and not. */
	public Collection<ResData> getAllResData();

	/**
	 * Returns a (possibly empty) collection of just the enabled resolutions.
	 */
	public Collection<ResData> getEnabledResData();

	/** Returns a (possibly empty) collection of enabled resolutions for the given direction. */
	public Collection<ResData> getEnabledResData(String roc, String poc);

	/** Enables the resolution so that it is available to the user. */
	public void enableResolution(ResData res, boolean set);

	/** Returns the printer name */
	@Override
	public String toString();

	/** Returns a (possibly empty) collection of ink configurations */
	public Collection<InkConfig> getAllInkConfigurations();

	/**
	 * Returns a (possibly empty) collection of enabled ink configurations. Note
	 * that this list is a collection of names, <i>not</i> the <code>InkConifg</code>
	 * instances themselves.
	 */
	public Collection<String> getEnabledInkConfigurations();

	/** Enables or disables the given ink configuration. */
	public void enableInkConfiguration(String name, boolean set);

	/** Returns all of the dot screens */
	public ArrayList<IDotPattern> getAllDotPatterns();

	/** Returns all of the enabled dot screens */
	public ArrayList<IDotPattern> getEnabledDotPatterns();

	/** Returns a (possibly empty) collection of all configured color setups */
	public Collection<ColorInfo> getAllColorSetups();

	/** Returns a (possibly empty) collection of all available color setups */
	public Collection<ColorInfo> getEnabledColorSetups();

	/** Adds a(n new) ICC setup */
	public void addColorSetup(ColorInfo ci);

	/** Adds a media group */
	public void addMediaGroup(IMediaGroup mediaGroup);

	/** Removes a media group */
	public void removeMediaGroup(IMediaGroup mediaGroup);

	/** Remove ALL media groups */
	public void clearMediaGroups();

	/** Adds a resolution */
	public void addResData(ResData res);

	/** Removes a resolution */
	public void removeResData(ResData res);

	/** Adds an ink configuration */
	public void addInkConfiguration(InkConfig inkConfig);

	/** Edits an ink configuration */
	public void editInkConfiguration(String inkConfigName);

	/** Removes an ink configuration */
	public void removeInkConfiguration(String inkConfigName);

	/** Adds a page size */
	public void addPageSize(PageSize pageSize);

	/** Sets the default page size programattically and through the GUI */
	public void setDefaultPageSize(PageSize pageSize);

	/** Accesses the default page size. Can return a null value */
	public PageSize getDefaultPageSize();

	/** Accesses the page size with the given name */
	public PageSize getPageSize(String _pageSizeName);

	/** Adds a custom ScreenSetup */
	public void addScreenSetup(ScreenSetup ss);

	/** Removes a custom ScreenSetup */
	public void removeScreenSetup(ScreenSetup ss);

	/** Adds a dot pattern on a printer-wide basis. */
	public void addDotPattern(IDotPattern mr);

	/** Removes a dot pattern on a printer-wide basis. */
	public void removeDotPattern(IDotPattern mr);

	/** Returns a collection of the available screens */
	public Collection<IDotPattern> getScreens();

	/** Returns a collection of the enabled screens */
	public Collection<IDotPattern> getEnabledScreens();

	/** Returns a collection of all page sizes */
	public Collection<PageSize> getAllPageSizes();

	/** Returns a collection of the enabled page sizes */
	public Collection<PageSize> getEnabledPageSizes();

	/** Sets a collection of printer-specific files */
	public void setPrinterSettings(Collection<NamedNode> printerSettings);

	/** Returns a collection of printer-specific files */
	public Collection<NamedNode> getPrinterSettings();

	/** Saves this printer object. */
	public void save();
	/**
	 * Enables the given PageSize in all Medias, being logically inclusive of
	 * AND for each media's aggregate page sizes.
	 */
	public void enablePageSize(PageSize ps, boolean b);
	/** Checks if enabled for every ICC mode in this printer. */
	public boolean isEnabledPageSize(PageSize ps);

	/** Set the active printer marker */
	 public void setActive(boolean active);

	/** Returns if this printer is active */
	public boolean isActive();

	/** Return a list of PrinterPort properties names. */
	public ArrayList<String> getPortList();

	/** Adds a port name. If the port already exists, do nothing. */
	public void addPortName(String portName);

	/** Returns true if this printer supports Var Dot mode. */
	public boolean supportsVarDot();

	/** Returns true if this printer supports a given ability. */
	public boolean hasAbility(PrinterCapabilities ability);

	/** @return true if we have a configuration for contone. */
	public boolean hasContoneInkConfig();

	/** @return true if we have a configuration for halftone. */
	public boolean hasHalftoneInkConfig();

	/** Sets the device name. */
	public void setDeviceName(String deviceName);

	/** @return the device name. */
	public String getDeviceName();

	/** Types of supported operations for a printer instance. */
	public enum SupportedOperation { EDIT, SETTINGS };
}
