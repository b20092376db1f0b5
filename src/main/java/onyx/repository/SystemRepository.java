/*
 * Maps one folder on a Commons VFS file system to printer and cutter repositories kept under its
 * "Printers" and "Cutters" subfolders, and serves as the single process-wide root repository.
 * initialize must run before getInstance returns anything but null. It resolves the root folder,
 * registers the instance with RepositoryMonitor, and starts that monitor only when a change
 * listener is given; that same listener also turns caching on. getPrinters and getCutters fill
 * concurrent queues from folder listings, and the monitor callbacks keep the printer queue current
 * and forward created and removed events to the listener. getRepository walks the path of a "repo"
 * URI down through printer, media group, media and mode.
 */
package onyx.repository;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.jcip.annotations.GuardedBy;

import onyx.framework.repository.Repository;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.printer.impl.basic.BasicPrinterFactory;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;

public class SystemRepository extends LockingRepository implements RepositoryListener {
	/**
	 * Chooses which level getRepository returns; DEFAULT means the deepest level the URI path
	 * reached.
	 */
	public enum RepositoryType { DEFAULT, PRINTER, MEDIAGROUP, MEDIA, MODE, CUTTER };
    /**
     * Set only by initialize, and read and written only under the class lock through the two
     * synchronized static methods.
     */
    @GuardedBy("SystemRepository.class") private static SystemRepository instance = null;
    private IPrinterFactory printerFactory;
    private ICutterFactory cutterFactory;
    /**
     * Static so that isCaching and the static event relays can read it without an instance; null
     * means no caching and a stopped monitor.
     */
    private static RepositoryChangeListener changeListener;
    private URI host;
    /**
     * Concurrent queues have weakly consistent iterators, so modified can remove entries while it
     * loops over the queue without a ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<PrinterRepository> printerRepositories;
    private ConcurrentLinkedQueue<CutterRepository> cutterRepositories;
	
    
    public static synchronized SystemRepository getInstance() {
    	return instance;
    }

    /**
     * The listener is stored first, so isCaching is correct as soon as the instance exists. If
     * resolving the root throws, the error is logged and instance keeps its previous value, which
     * is null on a first call.
     */
    public static synchronized void initialize(File repoPath, URI host, RepositoryChangeListener changeListener)
    {
        try {
        	SystemRepository.changeListener = changeListener;
        	FileSystemManager fsManager = FileUtils.getFileSystemManager(); 
        	// Resolving "." against repoPath gives a FileObject for the folder itself.
        	FileObject file = fsManager.resolveFile(repoPath, ".");
        	instance = new SystemRepository(file, host);
        	RepositoryMonitor.getInstance().addListener(instance);
        	// The shared monitor runs only when someone listens for changes, and it is stopped
        	// otherwise.
        	if (SystemRepository.changeListener == null)
        		instance.enableFileMonitor(false);
        	else
        		instance.enableFileMonitor(true);
        } catch (FileSystemException ex) {
        	ErrorLog.getInstance().logError("Unable to initialize file system manager: " + ex.getMessage());
        }
    }
    
    /**
     * Derives the host from the local machine name. If the lookup fails, host stays null and
     * getURI later substitutes "unknown-host". The repository always starts without a listener, so
     * caching is off.
     */
    public static synchronized void initialize(File repoPath)
    {
    	URI host = null;
    	String hostname = null;
    	try {
			hostname = InetAddress.getLocalHost().getHostName();
			// Any character other than a letter, digit, hyphen or dot becomes a hyphen, e.g.
			// "my_box" gives "my-box", which keeps the name valid as a URI host.
			hostname = hostname.replaceAll("[^a-zA-Z0-9-.]", "-");
			host = new URI("repo", hostname, null, null);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
            ErrorLog.getInstance().logError("Can not create a URI with the host name: " + hostname);
            ErrorLog.getInstance().logError(e.getMessage());
			try {
				hostname = "unknown-host";
				host = new URI("repo", hostname, null, null);
			} catch (URISyntaxException uriException) {
	            ErrorLog.getInstance().logError("Can not create a URI with the host name: " + hostname);
	            ErrorLog.getInstance().logError(e.getMessage());
			}
		}
    	
    	initialize(repoPath, host, null);
    }
    
    /**
     * The printer factory defaults to BasicPrinterFactory, while the cutter factory stays null
     * until setCutterFactory is called.
     */
    SystemRepository(FileObject root, URI host)
    {
    	super(root);
    	this.host = host;
    	this.printerRepositories = new ConcurrentLinkedQueue<PrinterRepository>();
    	this.cutterRepositories = new ConcurrentLinkedQueue<CutterRepository>();
        printerFactory = new BasicPrinterFactory();
    }
    
    public static boolean isCaching()
    {
    	return (changeListener != null) ? true : false;
    }

    
    public void setPrinterFactory(IPrinterFactory printerFactory)
    {
        this.printerFactory = printerFactory;
    }
    
    public IPrinterFactory getPrinterFactory()
    {
    	return printerFactory;
    }
    
    
    public void setCutterFactory(ICutterFactory cutterFactory)
    {
        this.cutterFactory =cutterFactory;
    }
    
    public ICutterFactory getCutterFactory()
    {
    	return cutterFactory;
    }
    
    /**
     * The base name of the root folder, e.g. "repo" for a root at "/data/repo".
     */
    public String getName()
    {
        return getRoot().getName().getBaseName();
    }
    
    /**
     * Rescans the Printers folder when the queue is empty or caching is off, so with caching on a
     * filled queue is reused as is. Only child folders for which PrinterRepository.create returns
     * non-null are kept. A FileSystemException ends the scan silently and keeps whatever was added
     * so far.
     */
    public Collection<PrinterRepository> getPrinters()
    {
    	if (printerRepositories.size() == 0 || !SystemRepository.isCaching()) {
    		printerRepositories.clear();
	        try {
	        	FileObject printersFolder = getRoot().resolveFile("Printers");
	        	if (printersFolder == null) return new ArrayList<PrinterRepository>();
	        	
	            for (FileObject file : printersFolder.getChildren())
	            {
	            	if (file.getType() == FileType.FOLDER) {
	    		        PrinterRepository repo = PrinterRepository.create(file, getURI());
	    		        if (repo != null) {
	    		        	printerRepositories.add(repo);
	    		        }
	            	}            	
	            }
	        } catch (FileSystemException ex) {
	        }
    	}
    	// Returns a copy, so callers cannot change the shared queue.
    	return new ArrayList<PrinterRepository>(printerRepositories);
    }
    
    /**
     * Looks first through getPrinters for an exact name match, then resolves the name under
     * Printers. Resolving an unknown but valid name creates its folder and appends the new
     * repository to the queue. It returns null when Printers is absent, when the name is a plain
     * file or lands outside Printers, or when a FileSystemException occurs.
     */
    public PrinterRepository getPrinter(String name)
    {
    	// Check the caches first
    	Collection<PrinterRepository> printers = getPrinters();
    	Iterator<PrinterRepository> i = printers.iterator();
    	PrinterRepository repo;
    	while(i.hasNext())
    	{
    		repo = i.next();
    		if (repo.getName().equals(name))
    			return repo;
    	}
    	
        try {
        	FileObject printersFolder = getRoot().getChild("Printers");
        	if (printersFolder == null) return null;
        	
        	// The name is URI-encoded, and a name that does not resolve to a direct child of the
        	// Printers folder is rejected, so it cannot escape the Printers folder.
        	FileObject node = printersFolder.resolveFile(UriParser.encode(name));
        	if (node.getType() == FileType.FILE || !printersFolder.equals(node.getParent())) {
        		return null;
        	}
        	
        	// An existing folder is wrapped as it is. Any other type, such as a name that does not
        	// exist yet, first gets a new folder.
        	if (node.getType() == FileType.FOLDER) {
        		return PrinterRepository.create(node, getURI());
        	} else {
        		node.createFolder();
        		PrinterRepository printerRepo = PrinterRepository.create(node, getURI());
		        printerRepositories.add(printerRepo);
		        return printerRepo;
        	}
        } catch (FileSystemException ex) {
        	ex.printStackTrace();
        }
    	return null;
    }
    
    /**
     * Works like getPrinters, but for the Cutters folder and CutterRepository.create.
     */
    public Collection<CutterRepository> getCutters()
    {
    	if (cutterRepositories.size() == 0 || !SystemRepository.isCaching()) {
    		cutterRepositories.clear();
	        try {
	        	FileObject cuttersFolder = getRoot().resolveFile("Cutters");
	        	if (cuttersFolder == null) return new ArrayList<CutterRepository>();
	        	
	            for (FileObject file : cuttersFolder.getChildren())
	            {
	            	if (file.getType() == FileType.FOLDER) {
	    		        CutterRepository repo = CutterRepository.create(file, getURI());
	    		        if (repo != null) {
	    		        	cutterRepositories.add(repo);
	    		        }
	            	}            	
	            }
	        } catch (FileSystemException ex) {
	        }
    	}
    	return new ArrayList<CutterRepository>(cutterRepositories);
    }
    
    /**
     * Works like getPrinter, but under Cutters; a FileSystemException is logged to ErrorLog
     * instead of printed.
     */
    public CutterRepository getCutter(String name)
    {
    	// Check the caches first
    	Collection<CutterRepository> cutters = getCutters();
    	Iterator<CutterRepository> i = cutters.iterator();
    	CutterRepository repo;
    	while(i.hasNext())
    	{
    		repo = i.next();
    		if (repo.getName().equals(name))
    			return repo;
    	}
    	
        try {
        	FileObject cuttersFolder = getRoot().getChild("Cutters");
        	if (cuttersFolder == null) return null;
        	
        	FileObject node = cuttersFolder.resolveFile(UriParser.encode(name));
        	if (node.getType() == FileType.FILE || !cuttersFolder.equals(node.getParent())) {
        		return null;
        	}
        	
        	if (node.getType() == FileType.FOLDER) {
        		return CutterRepository.create(node, getURI());
        	} else {
        		node.createFolder();
        		CutterRepository cutterRepo = CutterRepository.create(node, getURI());
        		cutterRepositories.add(cutterRepo);
		        return cutterRepo;
        	}
        } catch (FileSystemException ex) {
        	ErrorLog.getInstance().logError(ex.getMessage());
        }
    	return null;
    }

    /**
     * RepositoryMonitor is a shared singleton, so starting or stopping it affects every registered
     * listener, not only this repository.
     */
    public void enableFileMonitor(boolean state)
    {
    	if (state)
    		RepositoryMonitor.getInstance().start();
    	else
    		RepositoryMonitor.getInstance().stop();
	}
    
    /**
     * Collects the folders worth watching: the Printers folder plus each existing printer
     * subfolder. The root itself is not included, and the set is empty when the root or Printers
     * is missing.
     */
    public Set<FileObject> getFiles()
    {
    	// System
    	Set<FileObject> files = new HashSet<FileObject>();
    	try {
	    	FileObject file = getRoot();
	    	if (file == null || !file.exists()) return files;
    	} catch (FileSystemException ex) {
    	}
    	
    	// Printers
    	try {
        	FileObject child = getRoot().getChild("Printers");
        	if (child == null) return new HashSet<FileObject>();
        	
        	files.add(child);
        	for (FileObject f : child.getChildren()) {
	            if (f.exists() && f.getType().equals(FileType.FOLDER))
	            	files.add(f);
        	}
		} catch (FileSystemException ex) {			
		}
    	
    	return files;
    }

    /**
     * Acts only when the event concerns the Printers folder itself. A first pass adds subfolders
     * that are not yet tracked and announces each one; a second pass drops repositories whose
     * folder is gone, finalizing and announcing each. Events for any other file do nothing.
     */
    public void modified(FileObject file)
    {
    	try {
			FileObject printersFolder = getRoot().resolveFile("Printers");
	    	if (printersFolder == null) return;
	    	
			if (file.equals(printersFolder)) {
		    	for (FileObject printerFolder : printersFolder.getChildren()) 
		    	{
		    		// Plain files and imaginary entries are skipped, so only folders and other
		    		// non-file types can become printers.
		    		if (printerFolder.getType().equals(FileType.FILE) || printerFolder.getType().equals(FileType.IMAGINARY))
		    			continue;
		    		
		    		boolean found = false;
		    		for (PrinterRepository repo : printerRepositories) {
		    			if (printerFolder.equals(repo.getRoot())) {
		    				found = true;
		    				break;
		    			}
		    		}
	
		    		FileObject invalidFile = null;
		    		if (!found) {
		    			invalidFile = printerFolder.getChild(".invalid");
		    			// A new folder is adopted only once it has at least one child and no
		    			// ".invalid" marker. An empty folder waits for a later change event on
		    			// Printers.
		    			if ((invalidFile == null || !invalidFile.exists()) && printerFolder.getChildren().length > 0) {
			    			PrinterRepository printerRepo = PrinterRepository.create(printerFolder, getURI());
			    			if (printerRepo != null) {
			    				printerRepositories.add(printerRepo);
			    				// Tells the change listener about the new printer.
			    				created(printerRepo);
			    				System.out.println("Printer created: " + printerRepo.getRoot());
			    			}
		    			}
		    		} 
		    	}
		    	for (PrinterRepository printerRepo : printerRepositories)
		    	{
		    		if (!printerRepo.getRoot().exists()) {
		    			printerRepositories.remove(printerRepo);
			    		try {
							// The repository is finalized directly to release it. Anything it
							// throws is ignored, so the deleted notification still goes out.
							printerRepo.finalize();
						} catch (Throwable e) {
						}
		    			deleted(printerRepo);
		    			System.out.println("Printer removed: " + printerRepo.getRoot());
		    		}
		    	}
			}
	    	
		} catch (FileSystemException ex) {
			ErrorLog.getInstance().logError(ex.getMessage());
		}
    }

	/**
	 * Creations and deletions go through the same rescan as modifications, so the event kind makes
	 * no difference.
	 */
	public void created(FileObject file)
	{
		this.modified(file);
	}
	
	public void deleted(FileObject file)
	{
		this.modified(file);
	}
	
	/**
	 * The three static relays do nothing when initialize ran without a listener.
	 */
	public static void modified(Repository repo)
	{
		if (changeListener != null)
			changeListener.repositoryChanged(repo);
	}
	
	public static void deleted(Repository repo)
	{
		if (changeListener != null)
			changeListener.repositoryRemoved(repo);
	}
	
	public static void created(Repository repo)
	{
		if (changeListener != null)
			changeListener.repositoryCreated(repo);
	}
	
    /**
     * Unregisters from the monitor, finalizes every tracked printer, then the superclass. Any
     * Throwable is rethrown unchecked through sneakyThrow, since this override declares no
     * exceptions.
     */
    protected void finalize()
    {
        try {
            RepositoryMonitor.getInstance().removeListener(this);
            for (PrinterRepository printer : printerRepositories) {
            	printer.finalize();
            }
            super.finalize();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

	public URI getURI() {
		String hostName = "";
		String name = "";
		try {
			hostName = (host != null) ? host.getHost() : "unknown-host";
			hostName = hostName.replaceAll("[^a-zA-Z0-9-.]", "-");
			return new URI("repo", hostName, name, name);
		} catch (URISyntaxException e) {
            ErrorLog.getInstance().logError("Can not create a URI with the host name: " + hostName);
            ErrorLog.getInstance().logError(e.getMessage());
			try {
				hostName = "unknown-host";
				return new URI("repo", hostName, name, name);
			} catch (URISyntaxException uriException) {
	            ErrorLog.getInstance().logError("Can not create a URI with the host name: " + hostName);
	            ErrorLog.getInstance().logError(e.getMessage());
			}
		}
		return null;
	}
	
	
	public static Repository getRepository(URI uri)
	{
		return getRepository(uri, RepositoryType.DEFAULT);
	}
	
	public static Repository getRepository(URI uri, RepositoryType repositoryType)
	{
		if (uri == null)
			return null;
		
		String scheme = uri.getScheme();
		if (!scheme.equals("repo"))
			return null;
		
		SystemRepository system = SystemRepository.getInstance();
		String path = uri.getPath();
		StringTokenizer st = new StringTokenizer(path ,"/");
		int level = 0;
		PrinterRepository printer = null;
		MediaGroupRepository mediaGroup = null;
		MediaRepository media = null;
		ModeRepository mode = null;
		
		try {
			// Segments past the fourth are ignored.
			while (st.hasMoreTokens() && level < 4)
			{
				String token = st.nextToken();
				// Each segment is percent-decoded, e.g. "My%20Printer" becomes "My Printer", and
				// so does "My+Printer".
				token = URLDecoder.decode(token, "UTF-8");
				
				switch (level) {
				case 0:
					printer = system.getPrinter(token);
					if (printer == null) 
						return null;
					
					level++;
					break;
				case 1:
					mediaGroup = printer.getMediaGroup(token);
					if (mediaGroup == null)
						return null;
					
					level++;
					break;
				case 2:
					media = mediaGroup.getMedia(token);
					if (media == null)
						return null;
					
					level++;
					break;
				// Reached only at level 3, since the loop stops once level is 4.
				default:
					mode = media.getMode(token);
					if (mode == null)
						return null;
					
					level++;
					break;
				} 
			}
		} catch (UnsupportedEncodingException e) {
			// Stop at the level reached so far
		}
		
		// A specific type returns its own level's object whenever the path reached that level or
		// went deeper; DEFAULT returns only the deepest one.
		switch (repositoryType) {
		case DEFAULT:
			if(level == 0)
				return system;
			else if (level == 1)
				return printer;
			else if (level == 2)
				return mediaGroup;
			else if (level == 3)
				return media;
			else if (level == 4)
				return mode;
			break;
		case PRINTER:
			if (level > 0)
				return printer;
			break;
		case MEDIAGROUP:
			if (level >= 2)
				return mediaGroup;
			break;
		case MEDIA:
			if (level >= 3)
				return media;
			break;
		case MODE:
			if (level >= 4)
				return mode;
			break;
		default:
			break;
		}
		
		return null;
	}

	// Rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased, so this cast is never checked at runtime and the original
		// checked Throwable escapes unchanged. The RuntimeException return type lets callers write
		// "throw sneakyThrow(t)" so the compiler treats that branch as ending.
		throw (T) thrown;
	}
}
