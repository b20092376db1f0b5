/*
 * Maps one printer folder on a Commons VFS file system to a repository. Reading turns the folder's
 * settings into an IPrinter through createPrinter and updatePrinter, and savePrinter writes the
 * printer's state back as a fresh tree. Each subfolder of the Medias folder becomes a
 * MediaGroupRepository. Instances come only from the create factories, which register each one
 * with RepositoryMonitor, and the created, deleted and modified callbacks keep the cached media
 * group set in step with the disk and report changes to SystemRepository. A static set of
 * resolution names is shared by every instance and cleared at the start of each createPrinter
 * call.
 */
package onyx.repository;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.printer.ColorInfo;
import onyx.printer.DotPattern;
import onyx.printer.IDotPattern;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.IPrinter.SupportedOperation;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;

import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;

/**
 * The constructor is private, so callers must go through create, which returns null when no
 * settings file exists and otherwise returns a registered listener.
 */
public class PrinterRepository extends LockingRepository implements
		RepositoryListener {
	
	// The settings file that defines all settings for the printer
	private FileObject settingsFile;
	// The media group folder
	private FileObject mediaGroupFolder;
	// The default Printer Repository name
	public static final String PRINTER_REPO_NAME="Printers";
	// The defaults folder
	private static final String DEFAULTS_FOLDER_NAME = "Defaults";
	// Tags
	private static final String TAG_ACTIVE="Active";
	private static final String TAG_DEFAULT_COLORINFO="DefaultColorInfo";
	private static final String TAG_DEFAULT_INKCFGS="DefaultInkCfgs";
	private static final String TAG_DEFAULT_PAGESIZE = "DefaultPageSize";
	private static final String TAG_DEFAULT_PATTERNS="DefaultPatterns";
	private static final String TAG_DEFAULT_RESOLUTIONS="DefaultResolutions";
	/**
	 * Entries in this section are resolution names; updatePrinter treats those with a '#' as
	 * custom resolutions built from the ResData named after the '#'.
	 */
	private static final String TAG_ALL_RESOLUTIONS="AllResolutions";
	private static final String TAG_DEFAULT_SCREENSETUP="DefaultScreenSetup";
	private static final String TAG_DLLDEVICE="DllDevice";
	private static final String TAG_INKCFGS="InkCfgs";
	private static final String TAG_PAGESIZES="PageSizes";
	private static final String TAG_PORTLIST="PortList";
	private static final String TAG_PRINTER="Printer";
	private static final String TAG_RESDATA="ResData";
	/**
	 * These four are attribute names on each DefaultColorInfo entry, parsed as integers on load
	 * and written from the ColorInfo getters on save.
	 */
	private static final String TAG_HIFI = "hifi";
	private static final String TAG_PHOTO = "photo";
	private static final String TAG_SAMPLES = "samples";
	private static final String TAG_SPOTS = "spotsamples";
	
	/**
	 * Holds the resolution names already given to the printer being built. updatePrinter uses it
	 * to skip AllResolutions entries that a ResData entry or an earlier clone already supplied.
	 */
	private static Set<String> resolutionSet = new HashSet<String>();
	
	// List of Media Group Repositories
	private Set<MediaGroupRepository> mediaGroups=null;
	
	/**
	 * Base URI of the owning system; getURI appends this printer's folder name to its path.
	 */
	private URI system;
		
	/**
	 * A failure to resolve Medias is swallowed and leaves mediaGroupFolder null, which
	 * getMediaGroups treats as a printer with no media.
	 */
	private PrinterRepository (FileObject root, FileObject settings, URI system)
	{
		super (root);
		try {
			settingsFile = settings;
			mediaGroupFolder = getRoot().resolveFile("Medias");
		} catch (FileSystemException e) {
		}
		this.system = system;
	}
	
	
	
	/**
	 * Looks for .Settings.xml directly under root and returns null when it is absent or the lookup
	 * throws, so a folder without settings does not become a printer.
	 */
	public static PrinterRepository create (FileObject root, URI system)
	{
		try {
			FileObject fo = root.resolveFile(".Settings.xml");
			if (fo != null && fo.exists()) {
				return PrinterRepository.create(root, fo, system);
			}
		} catch (FileSystemException e) {
			
		}
		return null;
	}
	
	/**
	 * Only here is an instance built and registered with RepositoryMonitor, so every repository
	 * returned receives file events; a missing settings file yields null with no registration.
	 */
	public static PrinterRepository create (FileObject root, FileObject settings, URI system)
	{
		try {
			if (settings != null && settings.exists()) {
				PrinterRepository repo = new PrinterRepository (root, settings, system);
				RepositoryMonitor.getInstance().addListener(repo);
				return repo;
			}
		} catch (FileSystemException e) {
		}
		return null;
	}
	
	
	/**
	 * getName - Returns the name of the Printer
	 * @return name of printer
	 */
	
	public String getName () {
		// The printer name is the last segment of the root folder path; for example, a root ending
		// in /Alpha gives Alpha.
		return getRoot().getName().getBaseName();
	}

	
	/**
	 * getMediaGroups - Returns the list of media groups for the printer
	 * @return set of media groups
	 */
	
	public Collection<MediaGroupRepository> getMediaGroups() {
		// The set is rebuilt when it is null or empty, and on every call when SystemRepository
		// reports caching off; otherwise the cached set is reused.
		if (mediaGroups == null || mediaGroups.size() == 0 || !SystemRepository.isCaching()) {
			mediaGroups=new HashSet<MediaGroupRepository>();
			try {
				if (mediaGroupFolder == null)	// Then there is no media
					return new LinkedList<MediaGroupRepository>();
				
				FileObject[] children = mediaGroupFolder.getChildren();
				if (children != null) {
					for (FileObject mediaPath : children) {
						// Only subfolders become media groups; plain files in Medias are ignored.
						if (mediaPath.getType() == FileType.FOLDER) {
							MediaGroupRepository mg = MediaGroupRepository.create(mediaPath, getURI());
							mediaGroups.add(mg);
						}
					}
				}
			} catch (FileSystemException e) {
				ErrorLog.getInstance().logError("Error creating media groups for : " + e.getMessage());
			}
		}
		// Callers get a copy, so changes they make do not reach the cached set.
		return new HashSet<MediaGroupRepository> (mediaGroups);
	}
	
	
	/**
	 * getMediaGroup - Method to return a MediaGroup given a specific name
	 * This method will create a new media groups and return it
	 * if one does not exist.
	 * @param name - Name of MediaGroup
	 * @return MediaGroup
	 */
	
	public MediaGroupRepository getMediaGroup (String name)
	{	
		// The lookup is an exact, case-sensitive name match, and getMediaGroups may rebuild the
		// cache first.
		Collection<MediaGroupRepository> mgs = getMediaGroups();
		for (MediaGroupRepository mg : mgs) 
		{
			if (mg.getName().equals(name))
				return mg;
		}
		
		// Media Group not found. Create a new one
		FileObject mediasFolder = null;
		try {
			// Medias is resolved again here rather than taken from mediaGroupFolder.
			mediasFolder = getRoot().resolveFile("Medias");
			if (mediasFolder == null)
				return null;
			// The folder may not exist. If one exists then use it, otherwise create a new one
			
			FileObject mgFolder = mediasFolder.resolveFile(UriParser.encode(name));
			// IMAGINARY means nothing exists at that path, and creating the folder makes the
			// FOLDER check below pass; if a plain file already has the name, null is returned.
			if (mgFolder.getType() == FileType.IMAGINARY)
				mgFolder.createFolder();

			if (mgFolder.getType() == FileType.FOLDER) {
				MediaGroupRepository mediaGroupRepo = MediaGroupRepository.create(mgFolder, getURI());
				// The new group is added to the cached set so the next lookup by name finds it.
				mediaGroups.add(mediaGroupRepo);
				return mediaGroupRepo;
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString()
	{
		return getName();
	}
	
	/**
	 * createPrinter - Factory method to create a printer
	 * @return printer
	 */
	
	public IPrinter createPrinter (IPrinterFactory factory)
	{
		// A root folder that is gone, or that cannot be checked, yields null before the factory is
		// called.
		try {
			if (getRoot().exists() == false)
				return null;
		} catch (FileSystemException e1) {
			return null;
		}
		
		// Clearing first keeps names from a previously built printer from suppressing this
		// printer's AllResolutions entries.
		resolutionSet.clear();
		
		// Linking the new printer to this repository lets static calls such as savePrinter find it
		// without a SystemRepository lookup.
		IPrinter printer = factory.createPrinter(getName());
		printer.setRepository(this);
		
		try {
			// Any .invalid entry in the root that actually exists rejects the printer with null,
			// even though the factory already built it.
			FileObject invalid = getRoot().getChild(".invalid");
			if (invalid != null && invalid.getType() != FileType.IMAGINARY)
				return null;
		} catch (FileSystemException e) {
		}
		try {
			updatePrinter(printer);
		} catch (InvalidSettingsException ex) {
			printer = null;
		}
		return printer;
	}
	
	public IPrinter createPrinter()
	{
		return createPrinter(SystemRepository.getInstance().getPrinterFactory());
	}

	/**
	 * updatePrinter - Method to update a printer object with repository settings
	 * @param printer - IPrinter
	 */
	
	private void updatePrinter (IPrinter printer) throws InvalidSettingsException
	{
		// Printers that do not support settings, and repositories without a settings file, keep
		// whatever state the factory gave them.
		if (!printer.isSupported(SupportedOperation.SETTINGS))
			return;
		
		NamedNode settings = null;
		
		if (settingsFile == null) {
			return;
		}
		
		try {
			// Any failure other than InvalidSettingsException leaves settings null, so no section
			// below is applied.
			settings = getSettings (settingsFile, true);
		} catch (InvalidSettingsException ive) {
			ErrorLog.getInstance().logError("Invalid Settings file: " + 
					settingsFile.getName().getURI());
			throw ive;
		} catch (Exception e) {
			// No big deal. It means that settings don't exist
		}
		
		if (settings != null) {
			// Sections removed from this list below are not passed on. What remains, including
			// ResData, DllDevice, InkCfgs and PortList, is detached at the end and given to the
			// printer through setPrinterSettings.
			Collection<NamedNode> children = settings.getChildren();
			NamedNode child = settings.getChild(TAG_RESDATA);
			
			if (child != null) {
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					for (NamedNode node : grandChildren) {
						// The resolution name of each parsed entry is recorded, so AllResolutions
						// does not clone it again.
						ResData rd = ResDataParser.load (node);
						if (rd != null) {
							printer.addResData(rd);
							Resolution res = rd.getResolution();
							if (res != null)
								resolutionSet.add(res.getName());
						}
					}
				}
			}
			
			// Each AllResolutions entry whose name is not yet known is built by cloning an
			// existing ResData, which means ResData must be read before this step.
			child = settings.getChild(TAG_ALL_RESOLUTIONS);
			if (child != null) {
				children.remove(child);
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					for (NamedNode node : grandChildren) {
						String str = node.getName();
						if (str != null && !resolutionSet.contains(str)) {
							// For an entry 300x300#Fine, resName is Fine. A clone of the first
							// ResData named Fine is added, with a Resolution built from the whole
							// string and marked custom; entries without '#' are skipped.
							int offset = str.indexOf('#');
							if (offset != -1) {
								Resolution res = new Resolution (str);
								String resName = str.substring(offset+1);
								Collection<ResData> allResdata = printer.getAllResData();
								if (allResdata != null) {
									for (ResData rd : allResdata) {
										if (resName.equals(rd.getName())) {
											ResData clone = rd.clone();
											clone.setResolution(res);
											clone.setCustom(true);
											printer.addResData(clone);
											// Recording the name stops a repeated entry from
											// adding a second clone.
											resolutionSet.add (str);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			
			child = settings.getChild(TAG_ACTIVE);
			if (child != null) {
				children.remove(child);
				// A missing or empty value means active. Otherwise Boolean.parseBoolean applies,
				// so any text but "true" in any case makes the printer inactive.
				String active = child.getAttribute("value");
				if (active != null && active.length() > 0)
					printer.setActive(Boolean.parseBoolean(active));
				else
					printer.setActive(true);
			}
			else
				printer.setActive(true);
			
			child = settings.getChild(TAG_DLLDEVICE);
			if (child != null) {
				String device = child.getAttribute("value");
				if (device != null) {
					// A SimPrinter device forces the printer inactive and overrides the Active
					// section, so this step has to follow it.
					if (device.equals("SimPrinter"))
						printer.setActive(false);
					printer.setDeviceName(device);
				}
			}
			
			child = settings.getChild(TAG_INKCFGS);
			if (child != null) {
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					for (NamedNode nn : grandChildren) {
						InkConfig ic = InkConfigParser.load(nn);
						if (ic != null) {
							printer.addInkConfiguration(ic);
						}
					}
				}
			}
			
			child = settings.getChild(TAG_PAGESIZES);
			children.remove(child);
			if (child != null) {
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					for (NamedNode nn : grandChildren) {
						PageSize ps = PageSizeParser.load(nn);
						if (ps != null) {
							printer.addPageSize(ps);
						}
					}
				}
			}
			
			child = settings.getChild(TAG_DEFAULT_PAGESIZE);
			if (child != null) {
				// The default is looked up by name among the page sizes added from PageSizes, so
				// that section must be read first.
				PageSize dpz = printer.getPageSize(PageSizeParser.loadDefaultName(child));
				printer.setDefaultPageSize(dpz);
			}
			
			// The folder name is always the first port, and each non-empty PortList entry adds a
			// variant; for example, entry USB1 on printer Alpha gives Alpha(USB1).
			String fixedPortName = getName();
			printer.addPortName(fixedPortName);
			
			child = settings.getChild(TAG_PORTLIST);
			
			if (child != null) {
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					for (NamedNode node : grandChildren) {
						String portName = node.getName();
						if (portName != null && portName.length() > 0)
							printer.addPortName(fixedPortName + "(" + portName + ")");
					}
				}
			}
			
			child = settings.getChild(TAG_DEFAULT_SCREENSETUP);
			if (child != null) {
				children.remove(child);
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					for (NamedNode nn : grandChildren) {
						ScreenSetup ss = ScreenSetupParser.load(nn);
						if (ss != null)
							printer.addScreenSetup(ss);
					}
				}
			}
			
			child = settings.getChild(TAG_DEFAULT_PATTERNS);
			if (child != null) {
				children.remove (child);
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					// A listed name that matches one of the printer's current dot patterns only
					// marks that pattern available.
					Collection<IDotPattern> screens = printer.getAllDotPatterns();
					
					String sPatternName;
					// Custom(name) entries refer to screens; for Custom(Fine Dots), group 1 is
					// "Fine Dots".
					Pattern custom = Pattern.compile("Custom\\((.+)\\)");
					Matcher m;
					
					for (NamedNode node : grandChildren) {
						sPatternName = node.getName();
						if (sPatternName != null) {
							boolean breakFlag = false;
							if (screens != null) {
								for (IDotPattern dp : screens) {
									if (sPatternName.equals(dp.getName())) {
										dp.setAvailable(true);
										breakFlag = true;
										break;
									}
								}
								// A Custom(name) entry marks every screen with that name available
								// and editable, and any other unknown name becomes a new editable
								// DotPattern. When getAllDotPatterns returns null, no entry is
								// processed.
								if (!breakFlag) {
									// We didn't have such name in our list but check
									// for custom screen name pattern
									
									m = custom.matcher(sPatternName);

									if (m.matches() && m.groupCount() == 1) {
										String screenName = m.group(1);
										Collection<IDotPattern> screenRefs = printer.getScreens();
										if (screenRefs != null) {
											for (IDotPattern dp : screenRefs) {
												if (screenName.equals(dp.getName())) {
													dp.setAvailable(true);
													dp.setEditable(true);
												}
											}
										}
									}
									else {
										IDotPattern dp = new DotPattern (sPatternName);
										dp.setAvailable(true);
										dp.setEditable(true);
										printer.addDotPattern(dp);
									}
								}
							}
						}
					}
				}
			}
			
			// Each listed name makes the first ResData with that name visible; names with no match
			// are ignored.
			child = settings.getChild(TAG_DEFAULT_RESOLUTIONS);
			if (child != null) {
				children.remove(child);
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					Collection<ResData> resDatas = printer.getAllResData();
					
					for (NamedNode nn : grandChildren) {
						String resd = nn.getName();
						if (resd != null && resDatas != null) {
							for (ResData rd : resDatas) {
								if (resd.equals(rd.getName())) {
									rd.setVisible(true);
									break;
								}
							}
						}
					}
				}
			}

			// Applied only when the printer has at least one color setup. An entry needs all four
			// integer attributes non-empty or it is skipped. The rebuilt ColorInfo is compared
			// with equals against every known setup, and each equal one is enabled; an entry
			// without a name uses the unnamed constructor.
			child = settings.getChild(TAG_DEFAULT_COLORINFO);
			if (child != null) {
				children.remove(child);
				Collection<ColorInfo> allColorInfo = printer.getAllColorSetups();
				if (allColorInfo != null && allColorInfo.size() > 0) {
					Collection<NamedNode> grandChildren = child.getChildren();
					if (grandChildren != null) {
						for (NamedNode nn : grandChildren) {
							String sij = nn.getAttribute(TAG_PHOTO);
							if (sij != null && sij.length() != 0) {
								int photo = DefaultParser.parseInt(sij);
								sij = nn.getAttribute(TAG_HIFI);
								if (sij != null && sij.length() != 0) {
									int hiFi = DefaultParser.parseInt(sij);
									sij = nn.getAttribute(TAG_SAMPLES);
									if (sij != null && sij.length() != 0) {
										int nColors = DefaultParser.parseInt(sij);
										sij = nn.getAttribute(TAG_SPOTS);
										if (sij != null && sij.length() != 0) {
											int nSpots = DefaultParser.parseInt(sij);
											ColorInfo ci;
											sij = nn.getName();
											if (sij != null && sij.length() > 0) {
												ci = new ColorInfo(sij, nColors, nSpots, hiFi, photo);
											}
											else {
												ci = new ColorInfo(nColors, nSpots, hiFi, photo);
											}
											for (ColorInfo ci2 : allColorInfo) {
												if (ci2.equals(ci)) {
													ci2.enable(true);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Each listed name that matches a known ink configuration is enabled. Names with no
			// match are ignored.
			child = settings.getChild(TAG_DEFAULT_INKCFGS);
			if (child != null) {
				children.remove(child);
				Collection<NamedNode> grandChildren = child.getChildren();
				if (grandChildren != null) {
					Collection<InkConfig> inkConfigs = printer.getAllInkConfigurations();
					
					for (NamedNode nn : grandChildren) {
						String inkConfig = nn.getName();
						if (inkConfig != null && inkConfigs != null) {
							for (InkConfig ic : inkConfigs) {
								if (inkConfig.equals(ic.getName())) {
									printer.enableInkConfiguration(inkConfig, true);
								}
							}
						}
					}
				}
			}
			
			// With no ink configuration enabled, enable all of them
			Collection<String> inkConfigs = printer.getEnabledInkConfigurations();
			if (inkConfigs == null || inkConfigs.size() == 0)
			{
				Collection<InkConfig> allInkConfigs = printer.getAllInkConfigurations();
				if (allInkConfigs != null && allInkConfigs.size() > 0) {
					for (InkConfig ic : allInkConfigs) {
						printer.enableInkConfiguration(ic.getName(), true);
					}
				}
			}
			
			// Let's clean up not supported settings:
			for (NamedNode nn : children) {
				// Each leftover node is detached from the parsed tree before the list goes to the
				// printer; savePrinter later adds these same nodes under its new Printer root.
				nn.detach();
			}
			
			printer.setPrinterSettings(children);
		}
	}
	
	/**
	 * savePrinter - Method to save Printer settings
	 * @param printer - IPrinter
	 */
	
	
	public static void savePrinter(IPrinter printer)
	{	
		// Nothing is saved when no repository can be found for the printer.
		PrinterRepository pr = getRepository(printer);
		if (pr == null) return;
		ErrorLog.getInstance().logDebug("Saving Printer [" + printer.getName() + "], [" + pr.getURI() + "]");
		// The pass-through settings kept by updatePrinter go in first, and each managed section is
		// then regenerated from the printer's current state.
		NamedNode root = new BasicNamedNode(TAG_PRINTER);;

		Collection<NamedNode> nodes = printer.getPrinterSettings();
		if (nodes != null) {
			for (NamedNode nn : nodes) {
				nn.addTo(root);
			}
		}
		// Enabled configurations are written by name; an empty but non-null collection still
		// writes an empty section.
		Collection<String> inkConfigs = printer.getEnabledInkConfigurations();
		if (inkConfigs != null) {
			NamedNode child = root.createNamedNode(TAG_DEFAULT_INKCFGS);
			for (String s : inkConfigs) {
				NamedNode temp = child.createNamedNode(s);
				temp.addTo(child);
			}
			child.addTo(root);
		}
		
		// Rewrite the ink configuration entries
		for (NamedNode child : root.getChildren())
		{
			// The InkCfgs section comes from the pass-through settings. Its children are replaced
			// by every current ink configuration, each named InkCfgs plus its list index, such as
			// InkCfgs0 or InkCfgs1.
			if (child.getName().equals(TAG_INKCFGS)) {
				child.clearChildren();
				Collection<InkConfig> inkc = printer.getAllInkConfigurations();
				if (inkc.size() > 0) {
					ArrayList<InkConfig> al = new ArrayList<InkConfig>(inkc);
					for (InkConfig ic : al) {
						String sName = TAG_INKCFGS + al.indexOf(ic);
						NamedNode nn  = InkConfigParser.save(ic, child, true, false);
						nn.setName(sName);
					}
				}
			}
		}
		// Active is always written, from isActive, so the next load restores the same state.
		NamedNode child = root.createNamedNode(TAG_ACTIVE);
		child.setAttribute("value", String.valueOf(printer.isActive()));
		child.addTo(root);
			
		Collection<ColorInfo> colorInfo = printer.getEnabledColorSetups();
		if (colorInfo != null) {
			child = root.createNamedNode(TAG_DEFAULT_COLORINFO);
			for (ColorInfo ci : colorInfo) {
				NamedNode temp = child.createNamedNode(ci.getName());
				temp.setAttribute(TAG_PHOTO, String.valueOf(ci.getPhotometric()));
				temp.setAttribute(TAG_HIFI, String.valueOf(ci.getHiFiMode()));
				temp.setAttribute(TAG_SAMPLES, String.valueOf(ci.getNumColors()));
				temp.setAttribute(TAG_SPOTS, String.valueOf(ci.getNumSpotColors()));
				temp.addTo(child);
			}
			child.addTo(root);
		}
		Collection<PageSize> pageSizes = printer.getAllPageSizes();
		if (pageSizes != null) {
			child = root.createNamedNode(TAG_PAGESIZES);
			for (PageSize ps : pageSizes) {
				PageSizeParser.save (ps, child);
			}
			child.addTo(root);
		}
		
		Collection<ResData> visibleRes = printer.getEnabledResData();
		if (visibleRes != null) {
			child = root.createNamedNode(TAG_DEFAULT_RESOLUTIONS);
			for (ResData rd : visibleRes) {
				child.createNamedNode(rd.getResolution().getName()).addTo(child);
			}
			child.addTo(root);
		}
		
		// Every resolution name is written here, custom ones included, and updatePrinter reads
		// them back to rebuild custom clones.
		Collection<ResData> allResData = printer.getAllResData();
		if (allResData != null) {
			child = root.createNamedNode(TAG_ALL_RESOLUTIONS);
			for (ResData rd : allResData) {
				child.createNamedNode(rd.getResolution().getName()).addTo(child);
			}
			child.addTo(root);
		}
		
		// Enabled patterns are written by name and enabled screens as Custom(name). These are the
		// two forms that the DefaultPatterns step in updatePrinter tells apart.
		ArrayList<IDotPattern> patterns = printer.getEnabledDotPatterns();
		Collection<IDotPattern> customs = printer.getEnabledScreens();
		if (patterns != null || customs != null) {
			child = root.createNamedNode(TAG_DEFAULT_PATTERNS);
			if (patterns != null) {
				for (IDotPattern ss : patterns) {
					child.createNamedNode(ss.getName()).addTo(child);
				}
			}
			if (customs != null) {
				for (IDotPattern ss : customs) {
					child.createNamedNode("Custom(" + ss.getName() + ")").addTo(child);
				}
			}
			child.addTo(root);
		}
		// Only screens that are ScreenSetup instances are written under DefaultScreenSetup.
		Collection<IDotPattern> screens = printer.getScreens();
		if (screens != null) {
			child = root.createNamedNode(TAG_DEFAULT_SCREENSETUP);
			for (IDotPattern ss : screens) {
				if (ss instanceof ScreenSetup)
					ScreenSetupParser.save((ScreenSetup) ss, child);
			}
			child.addTo(root);
		}
		
		try {
			// Settings are written to .Settings.xml under the root. Any failure is only logged,
			// and the method still goes on to update the modified time.
			FileObject fileObject = pr.getRoot().resolveFile(".Settings.xml");
			pr.saveSettings(root, fileObject);
		} catch (Exception e) {
			ErrorLog.getInstance().logError("Error saving settings for " + printer.getName());
		}
		// The folder's modified time is touched whether or not the save succeeded.
		updateModifiedTime(printer);
	}
	
	/**
	 * updateModifiedTime - Method that sets the modified time of the printer root folder
	 * When the file system cannot set the folder time, or setting it had no effect,
	 * a .updating file is created and immediately deleted to touch the folder.
	 * @param printer - The printer to update
	 */
	
	public static void updateModifiedTime(IPrinter printer)
	{
		// Does nothing without a printer or an attached repository.
		if (printer == null)
			return;
		Repository repo = printer.getRepository();
		if (repo == null)
			return;
		try {
			// Where the file system can set folder times, the time is set directly and read back.
			// If the value did not change, the same create-and-delete touch as the fallback branch
			// is used.
			if (repo.getRoot().getFileSystem().hasCapability(Capability.SET_LAST_MODIFIED_FOLDER)) {
				FileContent pFC = repo.getRoot().getContent();
				long existingTime = pFC.getLastModifiedTime();
				pFC.setLastModifiedTime(System.currentTimeMillis());
				long newTime = pFC.getLastModifiedTime();
				if (existingTime == newTime) {
					FileObject printerFile = repo.getRoot().resolveFile(".updating");
					printerFile.createFile();
					
					// DEBUG_DELETES only controls logging; the file is deleted either way.
					if (DEBUG_DELETES) {
						ErrorLog.getInstance().logInfo("Printer " + printer.getName() + " deleting .updating file: " +
								printerFile.getName().getPath());
					}
					printerFile.delete();
				}
			}
			else {
				FileObject printerFile = repo.getRoot().resolveFile(".updating");
				printerFile.createFile();
				
				if (DEBUG_DELETES) {
					ErrorLog.getInstance().logInfo("Printer " + printer.getName() + " deleting .updating file: " +
							printerFile.getName().getPath());
				}
				printerFile.delete();
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * loadMediaGroups - Loads media groups for a given printer
	 * @param printer - printer to load media groups
	 */
	
	public static boolean loadMediaGroups(IPrinter printer)
	{
		// Returns false only when no repository is found. Otherwise the printer's media groups are
		// replaced by those built from each repository, skipping any that come back null.
		PrinterRepository pr = getRepository(printer);
		if (pr == null) return false;
		Collection<MediaGroupRepository> mgrs = pr.getMediaGroups();

		IMediaGroup mg;
		// Clearing first makes groups that were removed on disk disappear from the printer.
		printer.clearMediaGroups();
		for(MediaGroupRepository mgr : mgrs)
		{
			mg = mgr.createMediaGroup(printer);
			if (mg != null) printer.addMediaGroup(mg);
		}
		return true;
	}
	
	/**
	 * getRepository - Method that finds the PrinterRepository for a given IPrinter
	 * If a repository isn't associated with the IPrinter object, try looking for it in
	 * the SystemRepository
	 * @param printer - IPrinter
	 * @return PrinterRepository
	 */
	
	private static PrinterRepository getRepository(IPrinter printer)
	{
		if (printer == null) return null;
		PrinterRepository pr;
		pr = printer.getRepository();
		
		// The SystemRepository lookup is by printer name, and its result is stored on the printer,
		// so a found repository spares later calls the lookup.
		if (pr == null) {
			pr = SystemRepository.getInstance().getPrinter(printer.getName());
			printer.setRepository(pr);
		}
		return pr;
	}

	/**
	 * getDefaultFile - Method to return a fileObject that contains the default data such as
	 * dye widths, page sizes and media group definitions
	 * @param collection - Collection (pageSizes, dyeWidths, etc)
	 * @param fileName (the folder itself is returned if null)
	 * @return FileObject
	 */
	
	public FileObject getDefaultFile(String fileName, String collection)
	{
		try {
			// Paths take the form Defaults[/collection][/fileName]. A missing collection gives
			// null, a null fileName returns the folder itself, and the file name is URI-encoded
			// like media group names.
			FileObject fo = getRoot().resolveFile(DEFAULTS_FOLDER_NAME);
			if (collection != null) {
				fo = fo.getChild(collection);
				if (fo == null)
					return null;
			}
			if (fileName == null)
				return fo;
			return fo.resolveFile(UriParser.encode(fileName));
		} catch (FileSystemException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	@SneakyThrows
	public void finalize () {
		// Unregisters from the monitor and finalizes each cached media group before the superclass
		// runs.
		RepositoryMonitor.getInstance().removeListener(this);
		if (mediaGroups!=null)
		  for (MediaGroupRepository mgr :mediaGroups) mgr.finalize();
		super.finalize();
	}

	@Override
	public Set<FileObject> getFiles() {
		// The watched files are the root, Medias and .Settings.xml. A missing root returns an
		// empty set, but if the existence check throws, the set is still filled.
		Set<FileObject> files = new HashSet<FileObject>();
		
		FileObject fo;
		try {
			fo = getRoot();
			if (fo == null || !fo.exists())
				return files;
		} catch (FileSystemException e1) {
		}
		try {
			files.add(getRoot().resolveFile("Medias"));
			files.add(getRoot().resolveFile(".Settings.xml"));
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		files.add(getRoot());
		return files;
	}

	@Override
	public void created(FileObject fo) {
		// Creation and deletion are handled like modification, by reconciling state with what is
		// on disk.
		modified(fo);
		
	}

	@Override
	public void deleted(FileObject fo) {
		modified (fo);
		
	}

	@Override
	public void modified(FileObject fo) {
		try {
			// There are three cases. A change to the root itself is reported to SystemRepository;
			// a change to Medias or one of its children reconciles the group cache; a change to
			// any other child of the root is treated as a change to the root.
			if (fo.equals(getRoot())) {
				SystemRepository.modified(this);
				System.out.println("Printer modified: " + fo);
			}
			else if (fo.equals(mediaGroupFolder) || fo.getParent().equals(mediaGroupFolder)) {
				// Fills the cache if no event or lookup has built it yet.
				if (mediaGroups == null)
					getMediaGroups();
				
				
				for (FileObject child : mediaGroupFolder.getChildren()) {
					// Skip children that are plain files or do not actually exist
					if (!child.getType().equals(FileType.FILE) && !child.getType().equals(FileType.IMAGINARY)) {
						boolean bMatch = false;
						for (MediaGroupRepository mgr : mediaGroups) {
							if (child.equals(mgr.getRoot())) {
								bMatch = true;
								break;
							}
						}
						// A folder with no cached group whose root equals it is treated as new,
						// and its repository is created, cached and reported as created.
						if (!bMatch) {
							MediaGroupRepository mgr = MediaGroupRepository.create(child, getURI());
							if (mgr != null) {
								mediaGroups.add (mgr);
								
								SystemRepository.created(mgr);
								System.out.println("MediaGroup created: " + mgr.getRoot());

							}
						}
					}
				}
				
				// Groups whose folders are gone are collected first and removed afterwards, so the
				// cached set is not changed while it is being iterated.
				List<MediaGroupRepository> toRemove = new LinkedList<MediaGroupRepository>();
				for (MediaGroupRepository mgr : mediaGroups) {
					if (!mgr.getRoot().exists())
						toRemove.add(mgr);
				}
				
				for (MediaGroupRepository mgr : toRemove) {
					mediaGroups.remove(mgr);
					try {
						// Finalize failures are ignored, so SystemRepository is still told about
						// the deletion.
						mgr.finalize();
					} catch (Throwable t) {
					}
					SystemRepository.deleted(mgr);
					System.out.println("MediaGroup removed: " + mgr.getRoot());
				}
				
			}
			else if (fo.getParent().equals(getRoot())) {
				modified(fo.getParent());
			}
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
		
	}



	@Override
	public URI getURI() {
		try {
			return new URI(system.getScheme(), system.getHost(), system.getPath() + '/' + getName(), null);
		} catch (URISyntaxException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
		return null;
	}

}
