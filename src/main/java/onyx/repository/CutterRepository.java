/*
 * Wraps a cutter's folder in a virtual file system as a repository. The static create methods
 * build an instance only when the folder holds an existing .Settings.xml, and they register it
 * with the RepositoryMonitor, which then reports file changes through created, deleted and
 * modified. createCutter asks a factory for a cutter named after the folder, rejects folders
 * marked with a .invalid entry, and loads the settings. saveCutter writes the cutter's nodes back
 * to .Settings.xml and then touches the folder's modified time. Other methods resolve the plugin
 * jar named after the folder, files under Defaults, and a URI built from the system URI plus the
 * folder name.
 */
package onyx.repository;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutter.SupportedOperation;
import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;
import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.util.IoUtil;

/**
 * Root Store specific to a Cutter.
 * <li>All files for Cutter are stored under Root
 * <li>Plugin is <Cutter Name>.jar below Root
 * <li>Settings are stored in .Settings.xml below Root
 *
 */
public class CutterRepository extends LockingRepository implements RepositoryListener {
	/**
	 * Settings file given to the constructor; create only accepts one that exists, and
	 * updateCutter reads it.
	 */
	private FileObject settingsFile;
	public static final String CUTTER_REPO_NAME = "Cutters";
	private static final String DEFAULTS_FOLDER_NAME = "Defaults";
    private static final String TAG_CUTTER = "Cutter";
    private static final String TAG_JOB_SETTINGS = "CutJobSetting";
    /**
     * Base URI whose scheme, host and path getURI extends with the cutter name.
     */
    private URI system;

    private CutterRepository(FileObject root, FileObject settings, URI system) {
        super(root);
		settingsFile = settings;
        this.system = system;
	}

	public static CutterRepository create(FileObject root, URI system) {
		
		// Make sure the settings file exists
		try {
			FileObject settings;
			// A null resolve result and a missing file both mean the folder is not a cutter, so no
			// repository is built.
			if ((settings = root.resolveFile(".Settings.xml")) == null || !settings.exists()) {
				return null;
			}
			
			return create(root, settings, system);
			
		} catch (FileSystemException e) {
			return null;
		}
	}
	

	/**
	 * Repeats the existence check so callers passing their own settings file get the same rule; an
	 * error while checking also yields null.
	 */
	public static CutterRepository create(FileObject root, FileObject settings, URI system) {
        try {
            if (settings == null || !settings.exists()) {				
	            return null;						
	        }
        } catch (FileSystemException e) {
	        return null;
        }
		
        CutterRepository result = new CutterRepository(root, settings, system);
		// The listener stays registered until finalize removes it, so each created repository
		// receives change events.
		RepositoryMonitor.getInstance().addListener(result);
		return result;
	}
	
	public PluginLocation getPlugin() {
		return CutterPluginLocation.create(this);
	}
	
	public String getName() {
		// Base name of the root folder, e.g. a root of .../Cutters/Alpha gives Alpha; this name
		// also picks the plugin jar and the cutter the factory builds.
		return getRoot().getName().getBaseName();
	}
	
	public String toString() {
		return getName();
	}
	
	public ICutter createCutter(ICutterFactory factory) {
		
		try {
			if (!getRoot().exists()) {
				return null;
			}
		} catch (FileSystemException e1) {
			return null;
		}
		
		ICutter result;

		// The cutter is built and tied to this repository before the .invalid check, so a rejected
		// folder still costs one factory call.
		result = factory.createCutter(getName());
		result.setRepository(this);
		
		try {
			FileObject invalidFile;
			// Any .invalid child that is not IMAGINARY, whether file or folder, marks the cutter
			// unusable; an error while checking is ignored and loading goes on.
			if ((invalidFile = getRoot().getChild(".invalid")) != null && invalidFile.getType() != FileType.IMAGINARY) {
				return null;
			}
		} catch (FileSystemException e) {}
		try {
			// Only invalid settings reject the cutter here, because updateCutter swallows every
			// other Exception.
			updateCutter(result);
		} catch (InvalidSettingsException e) {
			return null;
		}
		
		return result;
	}
	
	public ICutter createCutter() {
		// Uses the factory held by the SystemRepository singleton.
		return createCutter(SystemRepository.getInstance().getCutterFactory());
	}
	
    /**
     * Loads the settings file if the cutter supports settings.
     *
     * @param cutter
     */
    private void updateCutter(ICutter cutter) throws InvalidSettingsException {
        // Cutters that do not support settings skip reading the file entirely.
        if (!cutter.isSupported(SupportedOperation.SETTINGS)) {
        
            return;
        }
    

        if (settingsFile == null) {
        	return;
        }
        
        try {
            // InvalidSettingsException is logged with the file's URI and rethrown; any other
            // Exception is dropped, so the cutter still loads.
            getSettings(settingsFile, true);
        } catch (InvalidSettingsException ise) {
            ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
            throw ise;
        } catch (Exception e) {
        }
    }

    
	/**
	 * Save cutter in repository associated with cutter
	 * 
	 * @param cutter
	 */
	public static void saveCutter(ICutter cutter) {
		// The cast expects the cutter's repository to be a CutterRepository; getRepository also
		// falls back to a lookup by name in SystemRepository.
		CutterRepository cutterRep = (CutterRepository) getRepository(cutter);
		
		ErrorLog.getInstance().logDebug("Saving Cutter " +
		        "[" + cutter.getName() + "]" +
		        ", [" + cutterRep.getURI() + "]");

		// The root element is Cutter; each cutter node adds itself under it, then job settings go
		// under one CutJobSetting element with a child named after each setting.
		NamedNode rootNode = new BasicNamedNode(TAG_CUTTER);
		Collection nodes = cutter.getCutterNodes();

        if (nodes != null) {
	        for (Iterator i = nodes.iterator(); i.hasNext();) {
	            NamedNode node = (NamedNode) i.next();
	            node.addTo(rootNode);
	        }
        }
        
        nodes = cutter.getCutJobSettings();

        if (nodes != null) {
	        NamedNode jobSettings = rootNode.createNamedNode(TAG_JOB_SETTINGS);
	        for (Iterator i = nodes.iterator(); i.hasNext();) {
	            ICutJobSetting node = (ICutJobSetting) i.next();
	            NamedNode set = jobSettings.createNamedNode(node.getName());
	            set.addTo(jobSettings);
	        }
	        jobSettings.addTo(rootNode);
        }
        
        try {
	        // Settings are written to .Settings.xml resolved from the cutter's root; a failure is
	        // only logged.
	        cutterRep.saveSettings(rootNode, cutterRep.getRoot().resolveFile(".Settings.xml"));
        } catch (Exception e) {
        	ErrorLog.getInstance().logError("Error saving settings for " + cutter.getName());
        }
        // Runs even when saving failed, because the catch above does not return.
        updateModifiedTime(cutter);
	}
	
    public static void updateModifiedTime(ICutter cutter) {
        if (cutter == null) {
	        return;
        }

        Repository rep;

        if ((rep = cutter.getRepository()) == null) {
	        return;
        }

        try {
            // When the file system can set a folder's time, the root gets the current time; if
            // reading it back still gives the old time, a .updating file is created in the root
            // and deleted again so that the folder changes.
            if (rep.getRoot().getFileSystem().hasCapability(Capability.SET_LAST_MODIFIED_FOLDER)) {
                FileContent root = rep.getRoot().getContent();
                long oldTime = root.getLastModifiedTime();
                root.setLastModifiedTime(System.currentTimeMillis());
                if (oldTime == root.getLastModifiedTime()) {
                    FileObject file = rep.getRoot().resolveFile(".updating");
                    file.createFile();
                    if (DEBUG_DELETES) {
                        ErrorLog.getInstance().logInfo("Cutter " + cutter.getName() + " deleting .updating file: " + file.getName().getPath());
                    }
                    file.delete();
                }
            } else {
                // Without that capability, creating and deleting .updating is the only way used
                // here to change the root.
                FileObject file = rep.getRoot().resolveFile(".updating");
                file.createFile();
                if (DEBUG_DELETES) {
                    ErrorLog.getInstance().logInfo("Cutter " + cutter.getName() + " deleting .updating file: " + file.getName().getPath());
                }
                file.delete();
            }
        } catch (FileSystemException e) {

            // Errors only print a stack trace, so callers get no signal.
            e.printStackTrace();
        }
    }
    
	/**
	 * Attempt to find a cutter's repository
	 * 
	 * @param cutter
	 * @return
	 */
	private static Repository getRepository(ICutter cutter) {
		
		CutterRepository result = null;
		if (cutter == null) {
			return result;
		}
		// A null cutter yields null; otherwise a repository already set on the cutter is used as
		// is.
		result = cutter.getRepository();
		if (result == null) {
			
			// Fallback lookup by cutter name; the result is stored on the cutter, so a non-null
			// one spares later calls the lookup.
			result = SystemRepository.getInstance().getCutter(cutter.getName());

			cutter.setRepository(result);
		}
		return result;
	}

	/**
	 * Get a default file 
	 * 
	 * @param filename default files maybe null for only the defaults folder
	 * @return
	 */
	public FileObject getDefaultFile(String filename, String folder) {
		FileObject result;

		try {
			// Everything resolves under Defaults in the root; the filename is passed through
			// UriParser.encode before resolving, so characters special in a URI are escaped.
			FileObject defaultFolder = getRoot().resolveFile(DEFAULTS_FOLDER_NAME);
            result = defaultFolder;
            if (folder != null) {
                // A missing subfolder gives null here, and null is returned.
                result = result.getChild(folder);
                if (result == null) {
                    return null;
                }
            }

            // With a null filename the folder itself is returned, either Defaults or its
            // subfolder.
            if (filename == null) {
	            return result;
	        }

			result = result.resolveFile(UriParser.encode(filename));

		} catch (FileSystemException e) {
			// Resolve errors print a trace and give null, as a missing subfolder does.
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	
	public void finalize() {
		try {
			// Unregisters from the monitor, pairing the addListener in create; any throwable from
			// here or from the superclass is rethrown unchanged through sneakyThrow without a
			// throws clause.
			RepositoryMonitor.getInstance().removeListener(this);
			super.finalize();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/* (non-Javadoc)
	 * @see onyx.framework.repository.Repository#getFiles()
	 */
	public Set<FileObject> getFiles() {
	    HashSet<FileObject> files = new HashSet<FileObject>();
	    FileObject root = null;
	    // Make sure store still exists
	    try {
	        // A null or missing root gives an empty set; if the existence check itself fails, the
	        // error is logged and the settings file and root are still added.
	        if ((root = getRoot()) == null || !root.exists()) {
	            return files;
	        }
	    } catch (FileSystemException e) {
	        ErrorLog.getInstance().logError("Unable to find Cutter root store");
	    }

	    try {
	        // The set holds at most two entries, the settings file and the root folder.
	        files.add(getRoot().resolveFile(".Settings.xml"));
	    } catch (FileSystemException e) {

	        e.printStackTrace();
	    }

		files.add(getRoot());
		return files;
	}


	public URL getPluginContext() {
        URL url = null;
        try {
        	FileObject file;
        	// The plugin jar is named after the root folder, e.g. Alpha.jar for a root called
        	// Alpha; the result is null when the jar is absent or on error.
        	if ((file = getRoot().resolveFile(getName() + ".jar")) != null && file.exists()) {
            	url = file.getURL();
            }
        } catch (FileSystemException e) {
            e.printStackTrace();
        }
        return url;
    }

    public URL getPluginManifest() {
        URL url = null;
        if ((url = getPluginContext()) != null) {
            try {
                // Points inside the jar at plugin.xml, giving jar:<jar url>!/plugin.xml; the
                // result is null if the jar or that entry is missing.
                url = new URL("jar:" + url + "!/plugin.xml");
                if (!IoUtil.isResourceExists(url)) {
                    url = null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = null;
            }
        }

       return url;
    }

    //
    // RepositoryListener interface
    //
    
	/* (non-Javadoc)
     * @see onyx.repository.RepositoryListener#created(org.apache.commons.vfs.FileObject)
     */
    public void created(FileObject targetFile) {
        // Creation and deletion are handled exactly like a modification.
        modified(targetFile);
    }

    /* (non-Javadoc)
     * @see onyx.repository.RepositoryListener#deleted(org.apache.commons.vfs.FileObject)
     */
    public void deleted(FileObject targetFile) {
        modified(targetFile);
    }

    /* (non-Javadoc)
     * @see onyx.repository.RepositoryListener#modified(org.apache.commons.vfs.FileObject)
     */
    public void modified(FileObject targetFile) {
        // Only the root or a direct child counts: a child recurses once with its parent, which is
        // the root, so both cases end in the same report; deeper files are ignored.
        try {
            // Is root of store or a file directly below it...
            if (targetFile.equals(getRoot())) {
                // The report to SystemRepository carries this repository, not the changed file.
                SystemRepository.modified(this);
                System.out.println("Cutter modified: " + targetFile);
            } else if (targetFile.getParent().equals(getRoot())) {
                // Force modification report of parent as well
                modified(targetFile.getParent());
            }
        } catch (FileSystemException e) {
            ErrorLog.getInstance().logError(e.getMessage());
        }
    }

    public URI getURI() {
        try {
            // Builds scheme, host and the system path plus /name with no fragment, e.g. system
            // path /Cutters and name Alpha give path /Cutters/Alpha; a syntax error is logged and
            // null returned.
            return new URI(system.getScheme(), system.getHost(), system.getPath() + "/" + getName(), null);
        } catch (URISyntaxException e) {
            ErrorLog.getInstance().logError(e.getMessage());
        }
        return null;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat any throwable as unchecked; the method
        // never returns normally, and the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
