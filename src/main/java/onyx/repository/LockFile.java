package onyx.repository;

import java.io.InputStream;
import java.io.OutputStream;

import onyx.repository.exceptions.LockFailureException;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * The LockFile class queries the lock file housing the project.
 */
public class LockFile {
	
	/**
	 * The lock file that {@link LockingRepository} uses for operation.
	 */
    FileObject lockFile;
    
    /**
     * Whether the lock file exists as a regular file and can be locked.
     */
    boolean lockable;
    
    /**
     * The Filecontent
     */
    private FileContent readLockFile, writeLockFile;
    
    /**
     * InputStream
     */
    private InputStream readLock;
    
    /**
     * OutputStream
     */
    private OutputStream writeLock;
    
    /**
     * LockFile constructor
     * 
     * @param file 	The lock file.
     */
    public LockFile(FileObject file) {
        this.lockFile = file;
        // Lockable stays false unless the file ends up as a regular file.
        this.lockable = false;
        if (file == null) return;
        try {
            // A missing lock file is created only when its parent folder already exists.
            if (file.getType() == FileType.IMAGINARY && file.getParent().exists()) {
                file.createFile();
            }
            if (file.getType() == FileType.FILE) {
                this.lockable = true;
            }
        } catch (FileSystemException e) {
            // we can't do anything.
            this.lockable = false;
        }
    }

    /**
     * Release the lock file.
     * 
     * @return true if everything was closed, false on a filesystem error
     */
    public boolean releaseAll() {
        // Stream references are cleared first so later get calls reopen content even if closing
        // below fails.
        this.readLock = null;
        this.writeLock = null;
        try {
            if (this.readLockFile != null) {
                readLockFile.close();
            }
            if (this.writeLockFile != null) {
                writeLockFile.close();
            }
            if (this.lockFile != null) {
                lockFile.close();
            }
            return true;
        } catch (FileSystemException e) {
            return false;
        }
    }

    /**
     * Get the OutputStream, if the OutputStream is null, then this method calls
     * getOutputStream on the FileContent and places it in the
     * OutputStream instance variable and returns true; Otherwise a
     * LockFailureException is thrown.
     */
    public boolean getWriteLock() {
        try {
            // The lock is reentrant within this object: once the stream is open, further calls
            // return true without reopening.
            if (this.writeLock != null) return true;
            if (this.lockable) {
                try {
                    // Opening an output stream on the content is what holds the write lock.
                    this.writeLockFile = this.lockFile.getContent();
                    this.writeLock = this.writeLockFile.getOutputStream();
                    if (this.writeLock != null) {
                        return true;
                    }
                } catch (FileSystemException e) {
                    // can't (not likely) open lock
                }
            }
            // Failure is reported by throwing, never by returning false.
            throw new LockFailureException("Unable to get write lock");
        } catch (Throwable thrown) {
            // Rethrows whatever was thrown, checked exceptions included, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Open an input stream on the lock file.
     * 
     * @return true once the read lock is held; otherwise a
     *         LockFailureException is thrown
     */
    public boolean getReadLock() {
        // Same scheme as getWriteLock but holding an input stream.
        try {
            if (this.readLock != null)
                return true;
            if (this.lockable) {
                try {
                    this.readLockFile = this.lockFile.getContent();
                    this.readLock = this.readLockFile.getInputStream();
                    if (this.readLock != null) { return true; }
                } catch (FileSystemException e) {
                    // can't (not likely) open lock
                }
            }
            throw new LockFailureException("Unable to get read lock");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Close the input stream.
     */
    public void releaseReadLock() {
        try {
            // Must follow a successful getReadLock; with readLockFile still null this throws
            // NullPointerException.
            if (this.readLockFile.isOpen()) {
                this.readLock = null;
                try {
                    this.readLockFile.close();
                } catch (FileSystemException e) {
                    throw new LockFailureException("Unable to close read lock");
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Close and empty the output stream.
     */
    public void releaseWriteLock() {
        try {
            // Must follow a successful getWriteLock; with writeLockFile still null this throws
            // NullPointerException. If the content is already closed, writeLock stays set and the
            // next getWriteLock returns true at once.
            if (this.writeLockFile.isOpen()) {
                this.writeLock = null;
                try {
                    writeLockFile.close();
                } catch (FileSystemException e) {
                    throw new LockFailureException("Unable to close write lock");
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; the
        // declared return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
