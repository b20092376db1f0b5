/*
 * Backs java.util.prefs with XML property files. A root node loads its file at construction and
 * records itself as the static user or system root; child nodes are created on demand, cached in
 * their parent and never read from or written to disk themselves. Writes set a changed flag, and
 * flush stores the root's properties under a static read/write lock per user or system tree. A
 * shutdown hook flushes both recorded roots when the JVM exits.
 */
package onyx.framework.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import onyx.framework.utils.ErrorLog;

public class OnyxFilePreferences extends AbstractPreferences {

	private File file;
	private Properties properties = new Properties();
	private HashMap<String, OnyxFilePreferences> children = new HashMap<>();
	private boolean isUserNode;
	/**
	 * Set by put and remove; flush writes only while it is true and clears it after a successful
	 * store.
	 */
	private boolean changed;
	
	/**
	 * Static, so every user node shares one lock and every system node another.
	 */
	private static final ReadWriteLock userLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock systemLock = new ReentrantReadWriteLock();
    	
	/**
	 * Each new root constructor overwrites the matching field, so the shutdown hook flushes only
	 * the latest user and system roots.
	 */
	static Preferences userRoot, systemRoot;
	
	//add shutdown hook
	static {
		
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public final Object run() {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        try {
                            if (userRoot != null)
                                userRoot.flush();
                        } 
                        catch (BackingStoreException e) {
                        	ErrorLog.getInstance().logError(e.getMessage());
                        }
                        try {
                            if (systemRoot != null)
                                systemRoot.flush();
                        } 
                        catch (BackingStoreException e) {
                        	ErrorLog.getInstance().logError(e.getMessage());
                        }
                    }
                });
                return null;
            }
        });
	}
	
	/**
	 * With a null file the user root defaults to "<user.home>/<user.name>_app.properties" (for
	 * user "ana" under "/home/ana", "/home/ana/ana_app.properties") and the system root to
	 * "app.properties" in the working directory.
	 */
	OnyxFilePreferences(File file, boolean isUser) {
		super(null, "");
		
		//if no file, then set it up
		if (file == null) {
			if (isUser) {
				
				//use the name of the user
				String user = System.getProperty("user.name", "");
				file = new File(System.getProperty("user.home", "."), user + "_app.properties" );
			}
			else {
				
				//if system node
				file = new File(System.getProperty("user.dir", "."), "app.properties");
			}
		}
		
		this.file = file;
		// Parent directories are created up front so a later flush can open the file for writing.
		File dir = file.getParentFile();
		if (dir != null)
			dir.mkdirs();
		
		// An unreadable or absent file is skipped, leaving the node empty.
		if (file.canRead()) {
			try {
				load(new FileInputStream(file));
			}
			catch (FileNotFoundException e) {
				ErrorLog.getInstance().logError("Preferences file " + file.getAbsolutePath() + " does not exist");
			}
		}
		this.isUserNode = isUser;
		
		if (this.isUserNode)
			userRoot = this;
		else
			systemRoot = this;
	}
	
	/**
	 * Children get their own empty Properties and no file.
	 */
	private OnyxFilePreferences(OnyxFilePreferences parent, String name, boolean isUser) {
		super(parent, name);
		this.isUserNode = isUser;
	}
	
	@Override
    public boolean isUserNode() {
        return this.isUserNode;
    }
	
	private void load(InputStream is) {
		
		//lock
		ReadWriteLock lock = this.isUserNode ? userLock : systemLock;
		lock.readLock().lock();
		
		try {
			
			// The file must be in the Properties XML format; a parse error is logged and any
			// entries already read stay.
			this.properties.loadFromXML(is);
		} 
		catch (IOException e) {
			
			ErrorLog.getInstance().logError(e.getMessage());
		} 
		finally {
			
			if (is != null) {
				
				try {
					is.close();
				} 
				catch (IOException e) { }
			}
			
			lock.readLock().unlock();
		}
	}
	

	/**
	 * Empty, so sync never reloads entries from the file.
	 */
	@Override
	protected void syncSpi() { }

	@Override
	public void flush() throws BackingStoreException {
		
		if (!this.changed)
			return;
		// Only a root has a file; any other node hands the flush to its parent instead of writing.
		Preferences parent = this.parent();
		if (parent != null) {
			
			parent.flush();
			return;
		}
		FileOutputStream fos = null;
		ReadWriteLock lock = this.isUserNode ? userLock : systemLock;
        lock.writeLock().lock();
        try {
            fos = new FileOutputStream(this.file);
            // On failure the IOException becomes a BackingStoreException and changed stays true,
            // so a later flush retries.
            this.properties.storeToXML(fos, "", "UTF-8");
            this.changed = false;
        } 
        catch (IOException e) {
        	
            throw new BackingStoreException(e.getMessage());
        } 
        finally {
        	
            if (fos != null) {
            	
                try {
                    fos.close();
                } 
                catch (IOException e) { }
            }
            lock.writeLock().unlock();
        }
	}

	@Override
	protected void putSpi(String key, String value) {
		
		// A null key or value is ignored and does not mark the node changed.
		if (key != null && value != null) {
			
			this.properties.setProperty(key, value);
			this.changed = true;
		}
	}

	@Override
	protected String getSpi(String key) {
		
		return this.properties.getProperty(key);
	}

	@Override
	protected void removeSpi(String key) {
		
		this.properties.remove(key);
		// Marks the node changed even when the key was absent.
		this.changed = true;
		
	}

	@Override
	protected void removeNodeSpi() {
		
		// Clears only this node's entries; the children map and changed flag are untouched.
		String[] removeKeys = keysSpi();
		for (String key : removeKeys) {
			
			this.properties.remove(key);
		}
	}

	@Override
	protected String[] keysSpi() {
		
		return this.properties.keySet().toArray(new String[0]);
	}

	@Override
	protected String[] childrenNamesSpi() {
		// Lists only children created through childSpi on this object, because children are not
		// stored in the file.
		return this.children.keySet().toArray(new String[0]);
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		
		// Caches each child so repeated lookups of a name return the same node.
		OnyxFilePreferences child = this.children.get(name);
		if (child == null) {
			
			child = new OnyxFilePreferences(this, name, this.isUserNode);
			this.children.put(name, child);
		}
		return child;
	}

	@Override
	protected void flushSpi() {
		
	}

	/**
	 * Each call builds a new root, loads its file and replaces the static root of that kind.
	 */
	public static class Factory {

		public static Preferences userRoot(File file) {
		
			return new OnyxFilePreferences(file, true);
		}
	
		public static Preferences systemRoot(File file) {
		
			return new OnyxFilePreferences(file, false);
		}
	}
}
