package onyx.repository;

import java.net.URI;
import java.util.Collection;

import onyx.framework.repository.NamedNode;
import onyx.framework.repository.exceptions.InvalidSettingsException;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

/**
 * The LockingRepository is a pessimistic locking Repository which locks a
 * filesystem before changes are made to project files and releases them after
 * changes are made.
 */
public class LockingRepository extends BasicRepository {

    /**
     * LockFile such that READ and WRITE operations may be mutually exclusive
     */
    protected LockFile lockFile;

    /**
     * Creates a repository locked through a ".lock" file in its root.
     * 
     * @param root
     *            root directory of repository
     */
    public LockingRepository(FileObject root) {
        // The base repository is set up before the lock file, so super never sees a lock.
        super(root);
        try {
            this.lockFile = new LockFile(root.resolveFile(".lock"));
        } catch (FileSystemException e) {
            // When the lock file path cannot be resolved a LockFile with no file is used; it is
            // never lockable, so every locked operation below fails to get its lock.
            this.lockFile = new LockFile(null);
        }
    }

    /**
     * Get project settings from a project file. The returned NamedNodes contain
     * project settings variables which may be used to store context before it
     * is returned to the application. To be used when project settings files
     * structure and/or format is known.
     * 
     * @param projectFile
     *            filesystem object of the project file
     * @param isAutoLoading
     *            passed on to BasicRepository
     * @return NamedNode containing project data
     */
    public NamedNode getSettings(FileObject projectFile, boolean isAutoLoading) throws InvalidSettingsException, FileSystemException {
        NamedNode node = null;
        // getWriteLock either returns true or throws, so this call and the others below never
        // silently skip the work; a lock failure reaches the caller as a LockFailureException.
        if (lockFile.getWriteLock()) {
            node = super.getSettings(projectFile, isAutoLoading);
            // If the super call throws, this release is not reached and the lock stays held until
            // releaseLock.
            lockFile.releaseWriteLock();
        }
        return node;
    }

    /**
     * Save the project settings to a project file. The passed in NamedNodes
     * contain project settings to be saved. To be used when project settings
     * files structure and/or format is known.
     * 
     * @param settings
     *            container with the settings
     * @param projectFile
     *            filesystem object of the project file
     * @return true if the project file is written to, otherwise false
     */
    public boolean saveSettings(NamedNode settings, FileObject projectFile) throws InvalidSettingsException {
        boolean state = false;
        if (lockFile.getWriteLock()) {
            state = super.saveSettings(settings, projectFile);
            lockFile.releaseWriteLock();
        }
        return state;
    }

    public void backupSettings(FileObject projectFile) throws InvalidSettingsException {
        if (lockFile.getWriteLock()) {
            super.backupSettings(projectFile);
            lockFile.releaseWriteLock();
        }
    }

    public Collection<FileObject> getContents() throws FileSystemException {
        Collection<FileObject> col = null;
        // Listing takes the write lock as well, so it cannot run at the same time as a settings
        // write through another LockFile on the same ".lock".
        if (lockFile.getWriteLock()) { // Yes we want an exclusive lock
            col = super.getContents();
            lockFile.releaseWriteLock();
        }
        return col;
    }

    /**
     * Returns the root of the underlying BasicRepository.
     * 
     * @return FileObject
     */
    public FileObject getRoot() {
        return super.getRoot();
    }

    public boolean releaseLock() {
        // Closes every stream and the lock file itself regardless of which locks are held.
        return lockFile.releaseAll();
    }

    public URI getURI() {
        return null;
    }

}
