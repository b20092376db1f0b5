/*
 * Represents one media folder on a VFS file system: its root, a hidden settings XML file, a
 * "Modes" subfolder with one folder per mode, and a "Shared" folder of shared mode data. Instances
 * come from create, which registers them with the RepositoryMonitor, so the created, deleted and
 * modified callbacks keep the cached mode set in step with the disk and report changes to
 * SystemRepository. createMedia reads the folder into an IMedia through a printer factory. The
 * static helpers (save, delete, rename, copy, markValid, loadModes) find the repository for an
 * IMedia through getRepository, change the disk, then touch modified times so the media and its
 * group register the change. The mode set stays cached only while SystemRepository reports
 * caching; otherwise getModes rebuilds it on every call.
 */
package onyx.repository;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMedia.SupportedOperation;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PassInfo;
import onyx.printer.ResScaleAdjust;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.NameScope;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Stores information on a Media folder (and possibly a settings file.)
 */
public class MediaRepository extends LockingRepository implements RepositoryListener
{
    /**
     * Resolved once in the constructor and stays null if that resolution throws; createMedia then
     * returns the bare media without reading shared data or settings.
     */
    private FileObject settingsFile;
    /**
     * The "Modes" child of the root; when null, getModes returns an empty list and getMode returns
     * null.
     */
    private FileObject modeFolder;
    /**
     * Cache of mode repositories. getModes fills it lazily, getMode and modified add to it,
     * modified removes vanished modes, and finalize finalizes every entry.
     */
    private Set<ModeRepository> modes;
    /**
     * URI of the parent media group; createMedia() uses it to find the group repository, and
     * getURI builds this media's URI from it.
     */
    private URI mediaGroup;
    public static final String MODE_REPO_NAME = "Modes";
    private static final String TAG_MEDIA = "Media";
    private static final String TAG_PAGESIZES = "PageSizes";
    private static final String TAG_MEDIASETTINGS = "Media_Settings";
    protected static final String SHARED_FOLDER_NAME = "Shared";
    
    /**
     * Private, so instances come from create, which adds the monitor registration; resolution
     * failures here are only logged and leave the fields null.
     */
    private MediaRepository(FileObject path, URI mediaGroup)
    {
    	super(path);
        try
        {
        	// VFS resolves a path whether or not it exists, so the settings file and mode folder
        	// may be imaginary at this point and are created later on demand.
        	settingsFile = getRoot().resolveFile(".Settings.xml");
            modeFolder = getRoot().resolveFile(MODE_REPO_NAME);
        }
        catch(FileSystemException ex)
        {
            ErrorLog.getInstance().logError("Error while initializing media: + " + ex.getLocalizedMessage());
        }

        this.mediaGroup = mediaGroup;
    }
    
    /**
     * Creates a new Media Repository that shares the given FileObject as it's root folder and
     * registers it with the RepositoryMonitor.
     */
    public static MediaRepository create(FileObject path, URI mediaGroup)
    {
    	MediaRepository result = new MediaRepository(path, mediaGroup);
    	// Registration is what routes file events to created, deleted and modified; finalize
    	// removes it again.
    	RepositoryMonitor.getInstance().addListener(result);
    	return result;
    }
 
    /**
     * Returns the list of modes stored in the media repository.
     */
    public Collection<ModeRepository> getModes()
    {
        // The cache is rebuilt when it is null, empty or caching is off, so a media with no modes
        // rescans the folder on every call.
        if(modes == null || modes.size() == 0 || !SystemRepository.isCaching())
        {
            // The field is replaced before scanning, so a FileSystemException partway through
            // leaves a partial set cached.
            modes = new HashSet<ModeRepository>();
            try
            {
            	// Returning here still leaves modes as an empty set rather than null, which
            	// getMode relies on when it adds a new mode.
            	if (modeFolder == null)
            		return new LinkedList<ModeRepository>();
            	
                FileObject[] files;
                // Only child folders become modes; loose files inside Modes are ignored. The loop
                // variable shadows the modeFolder field.
                if ((files = modeFolder.getChildren()) != null)
                	for(FileObject modeFolder : files)
                		if(modeFolder.getType() == FileType.FOLDER)
                		{
                			ModeRepository newRepo = ModeRepository.create(modeFolder, getURI());
               				modes.add(newRepo);
                		}
            }
            catch(FileSystemException ex) {/* do nothing */}
        }
        
        // A copy is returned, so callers can iterate or change it without touching the cache.
        return new HashSet<ModeRepository>(modes);
    }
    
    /**
     * Returns a ModeRepository with the given name.
     * If this is not found in the cache list, a folder with that name is created within
     * the mode folder; if that fails, null will be returned.
     */
    public ModeRepository getMode(String name)
    {
        // Existing modes are matched by exact, case-sensitive name before anything is created on
        // disk.
        for(ModeRepository repository : getModes())
            if(repository.getName().equals(name))
                return repository;

        try
        {
            if(modeFolder == null)
                return null;
            
            // A plain file named Modes blocks mode creation; a missing Modes folder is created on
            // demand just below.
            if(modeFolder.getType() == FileType.FILE)
                return null;
            
            if(modeFolder.getType() == FileType.IMAGINARY)
                modeFolder.createFolder();

            FileObject folder;
            // The name is URI-encoded so characters such as spaces or "~" stay inside a single
            // path segment.
            if((folder = modeFolder.resolveFile(UriParser.encode(name))) == null)
                return null;

            if(folder.getType() == FileType.IMAGINARY)
                folder.createFolder();

            // This also rejects a name that resolves to an existing file rather than a folder.
            if(folder.getType() != FileType.FOLDER)
                return null;

            ModeRepository result = ModeRepository.create(folder, getURI());
            // getModes above has already made modes non-null, so the new repository can be cached
            // directly.
            modes.add(result);
            return result;
        }
        catch(FileSystemException ex) { return null; }
    }

    /**
     * Returns a media's default name (the folder that it is within.)
     */
    public String getName()
    {
        // The folder's base name, e.g. a root at ".../Media/Glossy" gives "Glossy".
        return getRoot().getName().getBaseName();
    }

    public String toString()
    {
        return getName();
    }
    
    /**
     * Creates a default media profile and loads it with all
     * data indicated in the Media repository.
     */
    public IMedia createMedia()
    {
    	// Builds a fresh media group from the group repository found by URI and loads this media
    	// into it.
    	return createMedia(((MediaGroupRepository)SystemRepository.getRepository(mediaGroup)).createMediaGroup());
    }
    
    /**
     * Creates a default media profile and loads it with all
     * data indicated in the Media repository.
     */
    public IMedia createMedia(IMediaGroup group)
    {
    	// Uses the system-wide printer factory.
    	return createMedia(SystemRepository.getInstance().getPrinterFactory(), group);
    }
    
    /**
     * Creates a default media profile and loads it with all
     * data indicated in the Media repository.
     */
    public IMedia createMedia(IPrinterFactory factory, IMediaGroup group)
    {
    	try
    	{
    		// A media folder that does not exist, or whose existence cannot be checked, yields
    		// null rather than an empty media.
    		if (!getRoot().exists())
    			return null;
    	}
    	catch (FileSystemException ex)
    	{
    		return null;
    	}
    	
        // Create the IMedia
        IMedia result = factory.createMedia(getName(), group);
        // Ties the result back to this repository, so the static helpers find it through
        // getRepository without a lookup.
        result.setRepository(this);
        
        // Doesn't have a settings file, so no more work to do.
        if(settingsFile == null)
            return result;
        
        // Parse shared mode data
        if(result.isSupported(SupportedOperation.MODE_DATA))
    	{
    		try 
    		{
    			FileObject sharedFolder;
    			// Shared mode data is read before the settings file, and each entry is flagged
    			// shared before it is added.
    			if((sharedFolder = getRoot().resolveFile(SHARED_FOLDER_NAME)) != null)
    			{
    				if(sharedFolder.getType().equals(FileType.FOLDER))
    				{
    					Collection<IModeData> data = ModeRepository.parseModeData(sharedFolder, null);

    					for(IModeData modeData : data)
    					{
    						modeData.setShared(true);
    						result.addModeData(modeData);
    					}
    				}
    			}
    		} 
    		catch (FileSystemException ex)
    		{
    			/* do nothing */
    		}
    	}
        
        // Parses the media Settings file but only if we are allowed to
    	if(result.isSupported(SupportedOperation.SETTINGS))
    	{
    		NamedNode settingsFileNode;
    		try
    		{
    			// Any failure while reading settings, checked or not, is logged and makes
    			// createMedia return null, discarding the shared data already added to the result.
    			settingsFileNode = getSettings(settingsFile, true);
    		}
    		catch(InvalidSettingsException ex)
    		{
    			ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
    			return null;
    		}
    		catch(Exception ex)
    		{
    			ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
    			return null;
    		}

    		if(settingsFileNode != null)
    		{
    			NamedNode node;
    			Collection<NamedNode> nodes;
    			Collection<PassInfo> passInfos;

    			// Page Sizes
    			if((node = settingsFileNode.getChild(TAG_PAGESIZES)) != null)
    			{
    				// Each child's name is looked up among the page sizes of the printer that owns
    				// the media's group.
    				if((nodes = node.getChildren()) != null)
    					for(NamedNode pageSizeNode : nodes)
    						result.addPageSize(result.getMediaGroup().getPrinter().getPageSize(pageSizeNode.getName()));
    			}
    			
    			// ColorInfo
    			if((node = settingsFileNode.getChild("ColorInfo")) != null)
    			{
    				// The media's colour info is replaced only when the parser returns a value.
    				ColorInfo colorInfo = ColorInfoParser.load(node);

    				if (colorInfo != null)
    					result.setColorInfo(colorInfo);
    			}
    			
                // Label Channel
                if((node = settingsFileNode.getChild("LabelChannel")) != null)
                	result.setLabelColor(LabelChannelParser.load(node));
    			
                // Res Scale Adjust
                if((node = settingsFileNode.getChild("ResScaleAdjust")) != null)
                	for(ResScaleAdjust value : ResScaleAdjustParser.load(node))
                		result.addResScaleAdjust(value);
                
                // Ink Config
                if((node = settingsFileNode.getChild("InkCfg")) != null)
                {   
                	// As with colour info, a null ink configuration leaves the media's current
                	// value unchanged.
                	InkConfig inkCfg = InkConfigParser.load(node);
                	if (inkCfg != null)
                		result.setInkConfig(inkCfg);
                }
                
                // PassInfo
                if((node = settingsFileNode.getChild("PassInfo")) != null)
                    if((passInfos = PassInfoParser.load(node)) != null)
                        for(PassInfo passInfo : passInfos)
                            result.addPassInfo(passInfo);
    		}
    	}
        
    	// Settings that are absent or unsupported leave the factory defaults in place.
    	return result;
    }
    
    /**
     * Creates a Shared ModeData by copying the swatch and table files of the given data into
     * the media's shared folder.  The new ModeData is returned if successful.  Null is returned if not.
     */
    public static IModeData createSharedModeData(IMedia targetMedia, IModeData old)
    {
    	// With force false, the repository cached on the media is used when it has one.
    	MediaRepository media = getRepository(targetMedia, false);
    	IMode mode = old.getMode();
    	if(media == null || mode == null)
    		return null;
    	
    	// Data that is already shared or linked is not copied again.
    	if(old.isShared() || old.isLinked())
    		return null;
    	
        // Get the shared folder
        FileObject sharedFolder;
        try
        {
        	// The shared folder is created on demand, so the first shared copy also creates the
        	// folder.
        	if((sharedFolder = media.getRoot().resolveFile(SHARED_FOLDER_NAME)).getType().equals(FileType.IMAGINARY))
        		sharedFolder.createFolder();
        }
        catch(FileSystemException ex)
        {
        	ErrorLog.getInstance().logError("Unable to get shared folder for media: " + targetMedia);
        	return null;
        }
        
        // Copy the Swatch and table files
        SwatchFile oldSwatch = old.getSwatch();
        FileObject oldSwatchFile = null;
        if(oldSwatch != null)
        	oldSwatchFile = oldSwatch.getFile();
        
        TableFile oldTable = old.getTable();
        FileObject oldTableFile = null;
        if(oldTable != null)
        	oldTableFile = oldTable.getFile();
        
        // Example: mode "Fast" and data "Ink1" give "Fast~Ink1", so the files become
        // "Fast~Ink1.<swatch extension>" and "Fast~Ink1.<table extension>".
        String targetBaseName = mode.getName() + "~" + old.getName();

        FileObject newSwatchFile = null;
        FileObject newTableFile = null;
        try
        {
        	// A resolution failure leaves newSwatchFile null, and the copy below is then skipped.
        	if(oldSwatch != null)
        		newSwatchFile = sharedFolder.resolveFile(UriParser.encode(targetBaseName + "." + old.getSwatch().getExtension()));
        }
        catch(FileSystemException ex)
        {
        	/* Do nothing - no Swatch */ 
        }
        
        try
        {
        	if(oldTable != null)
        		newTableFile = sharedFolder.resolveFile(UriParser.encode(targetBaseName + "." + old.getTable().getExtension()));
        }
        catch(FileSystemException ex)
        {
        	/* Do nothing - no Table */ 
        }
        
        try
        {
        	// Copies run only when the old file exists; a failed copy is logged, and the new data
        	// is still built and returned using the target paths.
        	if(oldSwatchFile != null && oldSwatchFile.exists() && newSwatchFile != null)
        		FileUtils.copyFiles(newSwatchFile, oldSwatchFile, new AllFileSelector(), true);
        }
        catch(FileSystemException ex)
        {
        	ErrorLog.getInstance().logError("Unable to copy contents of: " + oldSwatchFile);
        }
        
        try
        {
        	if(oldTableFile != null && oldTableFile.exists() && newTableFile != null)
        		FileUtils.copyFiles(newTableFile, oldTableFile, new AllFileSelector(), true);
        }
        catch(FileSystemException ex)
        {
        	ErrorLog.getInstance().logError("Unable to copy contents of: " + oldTableFile);
        }
        
        // Both wrappers are built even when the data had no swatch or table, in which case they
        // hold a null file.
        SwatchFile newSwatch = new SwatchFile(old.getType(), newSwatchFile);
        TableFile newTable = new TableFile(old.getType(), newTableFile);
        
        IModeData finalData = ModeDataFactory.build(old.getType(), targetBaseName, newTable, newSwatch, null);
        
        // Update the media's modified time
        updateModifiedTime(targetMedia);
        return finalData;
    }

    /**
     * Saves the given Media object's settings to its Media folder.
     */
    static public void saveMedia(IMedia input)
    {
    	// Nothing is written when the media has no repository.
    	MediaRepository mediaRepo = getRepository(input, false);
    	if(mediaRepo == null)
    		return;
    	
    	ErrorLog.getInstance().logDebug("Saving Media [" + input.getName() + "], [" + mediaRepo.getURI() + "]");

    	try
    	{
    		// Creates the target node
    		NamedNode root = new BasicNamedNode(TAG_MEDIA);
    		
            // Validity check & Write
    		FileObject invalid = mediaRepo.getRoot().resolveFile(".invalid");
            // A ".invalid" file in the root marks the media invalid: a valid save deletes it, and
            // an invalid save creates it if absent.
            if(input.isValid())
            {
            	if(invalid != null && invalid.exists())
            	{
            		// The handle is closed before deleting so the provider does not keep the file
            		// open.
            		invalid.close();
                    if(DEBUG_DELETES)
                        ErrorLog.getInstance().logInfo("Media " + input.getName() + " deleting .invalid file: " + invalid.getName().getPath());
            		invalid.delete();
            	}
            }
            else if(invalid != null && invalid.getType() == FileType.IMAGINARY)
            	invalid.createFile();
            
            // Saves the InkConfig
    		InkConfig inkConfig = null;
            if((inkConfig = input.getInkConfig()) != null)
            	InkConfigParser.save(inkConfig, root, true, false);
            
            // Saves the ColorsType (ColorInfo)
            ColorInfo colorInfo;
			// With no colour info, one is derived from the ink configuration and stored back on
			// the media, so saving can change the input.
			if((colorInfo = input.getColorInfo()) == null && inkConfig != null)
			{
				// Build it from the ink config
        		colorInfo = new ColorInfo(
        				inkConfig.getNumColors(), 
        				inkConfig.getNumSpotColors(), 
        				inkConfig.getHiFiMode(),
        				inkConfig.getPhotometric()); 

				input.setColorInfo(colorInfo);
			}
			
			if (colorInfo != null)
				ColorInfoParser.save(colorInfo, root);
			
            // Saves the label channel (LabelColor)
        	LabelChannelParser.save(input.getLabelColor(), root);
                
            // Saves the res scale adjust
            Collection<ResScaleAdjust> resAdjust;
            // Empty collections are skipped, so no empty elements are written.
            if((resAdjust = input.getResScaleAdjusts()) != null && resAdjust.size() > 0)
            	ResScaleAdjustParser.save(resAdjust, root);
            
            // Saves the valid page sizes
            Collection<PageSize> pageSizes;
            if((pageSizes = input.getPageSizes()) != null && pageSizes.size() > 0)
                if(pageSizes.size() != input.getMediaGroup().getPrinter().getEnabledPageSizes().size())
                {
                	NamedNode node = root.createNamedNode(TAG_PAGESIZES);
                	for(PageSize pageSize : pageSizes)
                	{
                		NamedNode newNode = node.createNamedNode(pageSize.getName());
                		newNode.addTo(node);
                	}
                	
                	node.addTo(root);
                }
            
            // Saves the PassInfo (if it exists)
            Collection<PassInfo> passInfo = null;
            if((passInfo = input.getPassInfo()) != null && passInfo.size() > 0)
            	PassInfoParser.save(passInfo, root);

            // Save all of that!
            FileObject settingsFile = mediaRepo.getRoot().resolveFile(".Settings.xml");
			try
			{
				// A failed write is only logged, and the rest of the save continues.
				mediaRepo.saveSettings(root, settingsFile);
			}
			catch (Exception ex)
			{
				ErrorLog.getInstance().logError("Error saving " + settingsFile.getName().getPath());
			}

            FileObject settingsFileDat;
			// Creates the SP settings file if it doesn't exist yet.
			if ((settingsFileDat = mediaRepo.getRoot().resolveFile(".SPSettings.dat")) != null && settingsFileDat.getType() == FileType.IMAGINARY)
			{
				FileContent content = settingsFileDat.getContent();
				OutputStreamWriter writer;
				try
				{
					(writer = new OutputStreamWriter(content.getOutputStream())).write("Media_Settings { }");
					writer.close();
				}
				catch (IOException e)
				{
					ErrorLog.getInstance().logError("Unable to save SP_Setttings_File: " + content.toString());
				}
			}    	
    	}
    	catch(FileSystemException ex)
    	{
    		ErrorLog.getInstance().logError("Saving Media [" + input.getName() + "], [" + mediaRepo.getURI() + "]");
    	}

    	// Runs even when parts of the save failed, so watchers still see a change.
    	updateModifiedTime(input);
    }
    
    /**
    * Changes the modified time of the Media and its Media Group
    */
    static public void updateModifiedTime(IMedia media)
    {
    	// Can't be Null
    	if(media == null)
    		return;
    	
    	Repository repository = media.getRepository();
    	
    	// Nor can it's repository
    	if(repository == null)
    		return;
    	
    	try
    	{
            // Providers that can set a folder's time are used directly; others go straight to the
            // marker fallback.
            FileSystem system = repository.getRoot().getFileSystem();
            if(system.hasCapability(Capability.SET_LAST_MODIFIED_FOLDER))
            {
    			// Can set the modified time - no need to do it manually
                FileContent content = repository.getRoot().getContent();
                
                // The time is read before and after the set; if it did not change, creating and
                // deleting a ".updating" child is used to touch the folder instead.
                long old = content.getLastModifiedTime();
                content.setLastModifiedTime(System.currentTimeMillis());
                
                // Didn't work - do it manually.
    			if(old == content.getLastModifiedTime())
    			{
    				FileObject marker = repository.getRoot().resolveFile(".updating");
    				marker.createFile();
    	            if(DEBUG_DELETES)
    	                ErrorLog.getInstance().logInfo("Media " + media.getName() + " deleting .updating file: " + marker.getName().getPath());
    				marker.delete();
    			}
            }
    		else
    		{
    			// Doesn't have the ability to set the modified time.
    			// Modify the update marker.
    			FileObject marker = repository.getRoot().resolveFile(".updating");
    			marker.createFile();
                if(DEBUG_DELETES)
                    ErrorLog.getInstance().logInfo("Media " + media.getName() + " deleting .updating file: " + marker.getName().getPath());
    			marker.delete();
    		}
    	}
    	catch(FileSystemException ex)
    	{
    		// A failure here is printed only, and the group's time below is still updated.
    		ex.printStackTrace();
    	}
    
    	// The group is touched on every non-null path, so group watchers see media-level changes.
    	MediaGroupRepository.updateModifiedTime(media.getMediaGroup());
    }
    
    /**
     * Deletes the given Media object
     */
    static public void deleteMedia(IMedia media)
    {
    	// Without a repository there is nothing to delete and the group is not touched.
    	MediaRepository mediaRepo = getRepository(media, false);
    	if(mediaRepo == null)
    		return;
    	
       	boolean deleted = false;
       	FileObject path = null;
    	try
    	{
    		if((path = mediaRepo.getRoot()) == null)
    			return;
    		
    		// A root that does not exist returns early, also without touching the group.
    		if(path.getType().equals(FileType.IMAGINARY))
    			return;
    		
    		// Closed first so open handles do not block the recursive delete.
    		path.close();
            if(DEBUG_DELETES)
                ErrorLog.getInstance().logInfo("Deleting Media " + media.getName() + ": " + path.getName().getPath());
    		// AllFileSelector deletes the root together with everything beneath it.
    		path.delete(new AllFileSelector());
    		deleted = true;
    	}
    	catch(FileSystemException ex)
    	{
    		ErrorLog.getInstance().logError(ex.getMessage());
    	}

		// Fallback for a failed VFS delete, used only for local "file" URLs, which java.io can
		// delete directly.
		try
		{
	    	// Delete it the hard way!
    		URL url;
			if(!deleted && (url = path.getURL()).getProtocol().equalsIgnoreCase("file"))
			{
				// The path is decoded and leading slashes before a drive letter are stripped, e.g.
				// "/C:/Media/A" becomes "C:/Media/A"; Unix-style paths stay absolute.
				String filePath = UriParser.decode(url.getPath()).replaceFirst("^/+(?=[A-Za-z]:)", "");
				File targetDir = null;
				if((targetDir = new File(filePath)).exists())
				{
		            if(DEBUG_DELETES)
		                ErrorLog.getInstance().logInfo("Deleting Media " + media.getName() + " (File method): " + filePath);
					// Deletes the directory through java.io rather than VFS.
					FileUtils.deleteDir(targetDir);
				}
			}
		}
		catch(FileSystemException ex)
		{
			/* Don't do anything */
		}
    	
        // Reached on every path past the early returns, whether or not a delete succeeded.
        MediaGroupRepository.updateModifiedTime(media.getMediaGroup());
    }

    static public boolean renameMedia(IMedia input, String newName)
    {
    	MediaRepository mediaRepo = getRepository(input, false);
    	// Kept so the media's name and repository can be restored if the move fails.
    	String  oldName = input.getName();
    	// Used only in the error message; replaced by the root's URL once it is known.
    	String path = input.getName();
    	if(mediaRepo == null)
    		return false;

    	try
    	{
    		FileObject sourcePath, targetPath;
    		if((sourcePath = mediaRepo.getRoot()).getType().equals(FileType.IMAGINARY))
    			return false;
    		path = "" + sourcePath.getURL();
    		
    		// Rename the media?
    		input.setName(newName);

    		if((targetPath = mediaRepo.getRoot().getParent().resolveFile(UriParser.encode(newName))) != null)
    		{
    			// VFS moves the whole folder; failure jumps to the catch, which undoes the name
    			// change.
    			sourcePath.moveTo(targetPath);
    			// force re-resolves the repository under the new name and re-points every mode's
    			// repository as well.
    			input.setRepository(getRepository(input, true));
    		}
    	}
    	catch(FileSystemException ex)
    	{
    		// Restore the old name
    		input.setName(oldName);
    		// Restores the previous repository together with the old name.
    		input.setRepository(mediaRepo);
    		
    		ErrorLog.getInstance().logError("Unable to rename media, are there other programs accessing the directory? [" + path + "]");
    		return false;
    	}
    	
        // Modes are reloaded from the moved folder, so their objects point at the new paths.
        input.clearModes();
        loadModes(input);
        updateModifiedTime(input);
    	
    	return true;
    }
    
    static public IMedia copyMedia(IMedia target, IMediaGroup sourceMediaGroup, String sourceMediaName)
    {    
    	MediaRepository targetRepository = getRepository(target, false);
    	MediaRepository sourceRepository;

    	sourceRepository = MediaGroupRepository.getRepository(sourceMediaGroup, false).getMedia(sourceMediaName);

    	if(targetRepository == null || sourceRepository == null)
    	{
    		ErrorLog.getInstance().logError("Invalid media: Tried to copy " + target + " to " + sourceMediaName);
    		return null;
    	}

    	IMedia result;
    	try
    	{
    		FileObject targetRoot;
    		
    		// The target folder must already exist; the copy does not create it.
    		if((targetRoot = targetRepository.getRoot()).getType().equals(FileType.IMAGINARY))
    		{
    			ErrorLog.getInstance().logError("Copy from " + targetRoot.getName().getPath() + " failed: Folder does not exist");
    			return null;
    		}
    		
    		FileObject busyObject = null;
    		// A ".busy" marker in the source root is created for the duration of the copy and
    		// deleted afterwards.
    		if((busyObject = sourceRepository.getRoot().resolveFile(".busy", NameScope.DESCENDENT_OR_SELF)) != null)
    			busyObject.createFile();
    		
    		FileUtils.copyFiles(sourceRepository.getRoot(), targetRoot, new AllFileSelector(), true);
    		
    		if(busyObject != null)
    			busyObject.delete(Selectors.SELECT_SELF);
    		
    		// The copied media is read from the source repository into the source group; if that
    		// group already holds a media with the same name, that instance is used instead.
    		result = sourceRepository.createMedia(sourceMediaGroup);
    		IMedia temp;
    		if((temp = sourceMediaGroup.getMedia(result.getName())) == null)
    		{
    			sourceMediaGroup.addMedia(result);
    		}
    		else
    			result = temp;
    		
    		// force re-resolves the repository by name and re-points the media's modes.
    		result.setRepository(getRepository(result, true));
    	}
    	catch(FileSystemException ex)
    	{
    		ex.printStackTrace();
    		return null;
    	}
    	
    	// Skipped when the copy fails, since that path returns null first.
    	updateModifiedTime(result);
    	return result;
    }
    
	static public void markValid(IMedia input, boolean valid)
    {
    	MediaRepository media = getRepository(input, false);
    	if(media == null)
    		return;
    	
    	try
    	{
    		FileObject rootObject;
    		// A missing root is created so the marker file has a folder to live in.
    		if((rootObject = media.getRoot()).getType().equals(FileType.IMAGINARY))
    			rootObject.createFolder();

    		FileObject invalidFile = media.getRoot().resolveFile(".invalid");
    		// When valid, the marker is deleted and the time updated whenever the marker resolves,
    		// even if no file existed.
    		if(valid)
    		{
    			if(invalidFile != null)
    			{
    				invalidFile.close();
    	            if(DEBUG_DELETES)
    	                ErrorLog.getInstance().logInfo("Media " + input.getName() + " deleting .invalid file: " + invalidFile.getName().getPath());
    				invalidFile.delete();
    				updateModifiedTime(input);
    			}
    		}
    		else if(invalidFile != null && invalidFile.getType() == FileType.IMAGINARY)
    		{
    			invalidFile.createFile();
    			updateModifiedTime(input);
    		}
    	}
    	catch(FileSystemException ex)
    	{
    		ErrorLog.getInstance().logInfo("Error in Media " + input.getName() + " while deleting .invalid file.");
    	}
    }

	static public boolean loadModes(IMedia input)
	{
		MediaRepository repository = getRepository(input, false);
		if(repository == null)
			return false;

		// Goes through getModes, so the caching rules there decide whether the disk is rescanned.
		Collection<ModeRepository> modes = repository.getModes();
        

		IMode mode;
		// Cleared first so the media holds exactly the modes found now; a mode whose createMode
		// returns null is left out.
		input.clearModes();
		for(ModeRepository modeRepository : modes)
			if((mode = modeRepository.createMode(input)) != null)
				input.addMode(mode);
		
		return true;
	}
    
    static public MediaRepository getRepository(IMedia input, boolean force)
    {
    	if(input == null)
    		return null;

    	MediaRepository result;
    	
    	// The cached repository is used unless it is missing or force is set. Re-resolving looks
    	// the media up by its current name in its group's repository and refreshes every mode's
    	// repository too.
    	if((result = input.getRepository()) == null || force)
    	{
    		MediaGroupRepository repo;
    		if((repo = input.getMediaGroup().getRepository()) == null)
    			return null;
    		
    		// May be null when the group repository has no media of that name; the null is still
    		// stored on the media.
    		result = repo.getMedia(input.getName());
    		
    		input.setRepository(result);
    		Collection<IMode> modes;
    		if((modes = input.getAllModes()) != null)
    			for(IMode mode : modes)
    				mode.setRepository(ModeRepository.getRepository(mode, true));
    	}
    	
    	return result;
    }
    
    /**
     * Undoes create's registration and finalizes the cached mode repositories before the parent's
     * cleanup.
     */
    @Override
    protected void finalize()
    {
    	try
    	{
	    	RepositoryMonitor.getInstance().removeListener(this);
	    	
	    	if(modes != null)
	    		for(ModeRepository repository : modes)
	    			repository.finalize();
	    	
	    	super.finalize();
    	}
    	catch(Throwable t)
    	{
    		// rethrow never returns; the throw keyword only satisfies the compiler's return
    		// checks.
    		throw rethrow(t);
    	}
    }
    
	public Set<FileObject> getFiles()
	{
    	// Collects the root, the settings file, the Shared and Modes folders and their direct
    	// children; it does not descend further.
    	Set<FileObject> list = new HashSet<FileObject>();
    	try
    	{
    		FileObject root;
    		// A missing root gives an empty set, while a failure of the check falls through and
    		// collects anyway.
    		if((root = getRoot()) == null || !root.exists())
    			return list;
    	}
    	catch(FileSystemException ex)
    	{
    		/* do nothing */
    	}
    	
    	list.add(getRoot());
    	// Added even when the settings file does not exist, and even when it is null because
    	// resolution failed.
    	list.add(settingsFile);
    	
    	try
    	{
    		// Get shared folder information
    		FileObject sharedFolder;
			if((sharedFolder = getRoot().getChild(SHARED_FOLDER_NAME)) != null && sharedFolder.exists())
			{
				if(sharedFolder.getType().equals(FileType.FOLDER))
				{
					list.add(sharedFolder);
					for(FileObject file : getRoot().getChild(SHARED_FOLDER_NAME).getChildren())
						list.add(file);
				}
			}
			
    		FileObject modeFolder;
    		if((modeFolder = getRoot().resolveFile(MODE_REPO_NAME)) != null && modeFolder.exists())
    		{
    			if(modeFolder.getType().equals(FileType.FOLDER))
    			{
    				list.add(modeFolder);

    				for(FileObject object : getRoot().getChild(MODE_REPO_NAME).getChildren())
    					list.add(object);
    			}
    		}
		}
		catch (FileSystemException ex)
		{
			ex.printStackTrace();
		}

    	return list;
	}
	
	/**
	 * Creation and deletion are handled as a modification, which rescans the affected folder.
	 */
	@Override
	public void created(FileObject object)
	{
		modified(object);
	}
	
	@Override
	public void deleted(FileObject object)
	{
		modified(object);
	}

	@Override
	public void modified(FileObject object)
	{
		try
		{
			// Events on the Modes folder or one of its direct children reconcile the mode cache
			// with the disk.
			if(object.equals(modeFolder) || object.getParent().equals(modeFolder))
			{
				if(modes == null)
					getModes();
				for(FileObject path : modeFolder.getChildren())
				{
					// Only existing folders count as modes.
					if(path.getType().equals(FileType.FILE) || path.getType().equals(FileType.IMAGINARY))
						continue;
					
					boolean found = false;
					// This iterates the cached set directly; getModes() above has filled it.
					for(ModeRepository repository : modes)
					{
						if(path.equals(repository.getRoot()))
						{
							found = true;
							break;
						}
					}

					FileObject busyFile;
					// A new folder is registered only when it has no ".busy" marker, so a folder
					// still being copied is picked up by a later event.
					if(!found && ((busyFile = path.getChild(".busy")) == null || !busyFile.exists()))
					{
						ModeRepository newMode = ModeRepository.create(path, getURI());
						if(newMode != null)
						{
							modes.add(newMode);
				    		// New modes are reported to SystemRepository as they are added.
				    		SystemRepository.created(newMode);
							
				            System.out.println("Mode created: " + newMode.getRoot());
						}
					}
				}

				// If a mode was removed, remove it from structure.
				LinkedList<ModeRepository> tempRemoveList = new LinkedList<ModeRepository>();
				ModeRepository tempModeRepo;
				
				for(ModeRepository modeRepo : modes)
					if(!(tempModeRepo = modeRepo).getRoot().exists())
						tempRemoveList.add(tempModeRepo);
				
				for(ModeRepository tempRepo : tempRemoveList)
				{
					modes.remove(tempRepo);
					try
					{
						tempRepo.finalize();
					}
					catch(Throwable t) { /* do nothing */ }
					
		    		SystemRepository.deleted(tempRepo);
					System.out.println("Mode removed: " + tempRepo.getRoot());
				}
				
				// Mode-level events stop here and are not also reported as a media change.
				return;
			}
			
			// Changed this Repo
			if(object.equals(getRoot()) || object.getParent().equals(getRoot()))
			{
	    		SystemRepository.modified(this);
				System.out.println("Media modified: " + getRoot());
				return;
			}
		}
		catch (FileSystemException e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}

	@Override
	public URI getURI()
	{
		try
		{
			// Appends the media name to the group's path, e.g. group path "/Printers/X" and media
			// "Glossy" give "/Printers/X/Glossy". The multi-argument URI constructor quotes
			// illegal characters.
			return new URI(mediaGroup.getScheme(), mediaGroup.getHost(), mediaGroup.getPath() + "/" + getName(), null);
		}
		catch (URISyntaxException e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
			return null;
		}
	}

	/**
	 * Rethrows any throwable without declaring it, as finalize() declares no exceptions.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased at runtime, so any throwable escapes without a
		// checked-exception declaration.
		throw (T) thrown;
	}
}
