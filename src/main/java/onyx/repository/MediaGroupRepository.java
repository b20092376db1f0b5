/*
 * Keeps one media group as a folder and treats each subfolder of it as a MediaRepository, cached
 * in the medias set. Static methods save, rename, copy, delete and load a group by first resolving
 * its repository through getRepository. That lookup falls back to the printer repository when the
 * group has none or a rebind is forced. Every change ends in updateModifiedTime, which bumps the
 * group folder's time and then the printer's. Instances come from create, which registers them
 * with RepositoryMonitor; the created, deleted and modified callbacks then reconcile the cached
 * medias against the child folders, and finalize unregisters.
 */
package onyx.repository;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import onyx.framework.repository.Repository;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Saves, loads, and updates MediaGroups
 * Handles media group name changes, moves, deletes, saving
 */
public class MediaGroupRepository extends LockingRepository implements RepositoryListener {
  public static final String MEDIAGROUP_REPO_NAME = "Medias";

  /**
   * Lazily built cache of media repositories, null until first used; getMedia rebuilds it, while
   * getMedia(String) and modified add to it or remove from it in place.
   */
  private Set<MediaRepository> medias;
  /**
   * URI of the owning printer repository, used to find that repository in createMediaGroup() and
   * as the base for getURI.
   */
  private URI printer;

  /**
   * Private so instances are built through create, which also registers the listener.
   */
  private MediaGroupRepository(FileObject root, URI printer) {
    super(root);
    this.printer = printer;
  }

  /**
   * Registration means folder events from RepositoryMonitor reach created, deleted and modified;
   * finalize removes the registration.
   */
  public static MediaGroupRepository create(FileObject root, URI printer) {
    MediaGroupRepository repo = new MediaGroupRepository(root, printer);
    RepositoryMonitor.getInstance().addListener(repo);

    return repo;
  }

  public Collection<MediaRepository> getMedia() {
    // The cache is rescanned when it is missing, empty, or caching is off, so a group with no
    // media folders rescans the disk on every call.
    if(medias == null || medias.size() == 0 || !SystemRepository.isCaching()) {
      medias = new HashSet<MediaRepository>();

      // Create repositories for medias
      try {
        // The local array shadows the field, which is why the field is reached through
        // this.medias; only folders become media and plain files are skipped.
        FileObject medias[] = getRoot().getChildren();
        if(medias != null) {
          for(FileObject media : medias) {
            if(media.getType() == FileType.FOLDER) {
              MediaRepository mediaRepo = MediaRepository.create(media, getURI());
              this.medias.add(mediaRepo);
            }
          }
        }
      } catch (FileSystemException e) {
        e.printStackTrace();
      }
    }

    // Returns a new set, so callers can change it freely without affecting the cache.
    return new HashSet<MediaRepository>(medias);
  }

  /**
   * @param name - Name of media
   * @return null - if media could not be created
   */
  public MediaRepository getMedia(String name) {
    // Besides searching, this call makes sure the cache field is non-null before a new repository
    // is added to it below.
    Collection<MediaRepository> medias = getMedia();
    for(MediaRepository repo : medias) {
      if(repo.getName().equals(name)) {
        return repo;
      }
    }

    try {
      // The name is encoded before resolving so reserved characters form a single path segment; a
      // missing folder is created on demand.
      FileObject mediaRoot = getRoot().resolveFile(UriParser.encode(name));
      if(mediaRoot.getType() == FileType.IMAGINARY) {
        mediaRoot.createFolder();
      }
      // Covers a non-folder already holding that name; any FileSystemException also ends in null.
      if(mediaRoot.getType() != FileType.FOLDER) {
        // Media not found and couldn't be created
        return null;
      }

      MediaRepository repo = MediaRepository.create(mediaRoot, getURI());
      this.medias.add(repo);
      return repo;
    } catch(FileSystemException e) {

    }

    return null;
  }

  public String getName() {
    // The group name is the folder's base name, so moving the folder renames the group.
    return getRoot().getName().getBaseName();
  }

  public String toString() {
    return getName();
  }

  /**
   * Returns null when the folder is gone or the existence check throws; otherwise the factory's
   * group is bound to this repository.
   */
  public IMediaGroup createMediaGroup(IPrinterFactory factory, IPrinter printer) {
    try {
      if(!getRoot().exists()) {
        return null;
      }
    } catch(FileSystemException e) {
      return null;
    }

    IMediaGroup mediaGroup = factory.createMediaGroup(getName(), printer);
    mediaGroup.setRepository(this);
    return mediaGroup;
  }

  public IMediaGroup createMediaGroup(IPrinter printer) {
    return createMediaGroup(SystemRepository.getInstance().getPrinterFactory(), printer);
  }

  public IMediaGroup createMediaGroup() {
    // Finds the printer repository by the stored URI and casts it, so the URI must map to a
    // PrinterRepository.
    PrinterRepository repo = (PrinterRepository)SystemRepository.getRepository(printer);
    return createMediaGroup(repo.createPrinter());
  }

  public static void saveMediaGroup(IMediaGroup mediaGroup) {
    MediaGroupRepository repo = getRepository(mediaGroup, false);
    if(repo == null) {
      return;
    }
    // A failure to create the folder is only printed; the modified time is still updated.
    try {
      FileObject root = repo.getRoot();
      if(root.getType().equals(FileType.IMAGINARY)) {
        root.createFolder();
      }
    } catch(FileSystemException e) {
      e.printStackTrace();
    }
    updateModifiedTime(mediaGroup);
  }

  public static void updateModifiedTime(IMediaGroup mediaGroup) {
    if(mediaGroup == null) {
      // No media group
      return;
    }

    // Write to special file to update modified time
    Repository repo = mediaGroup.getRepository();
    if(repo == null) {
      // No such repository
      return;
    }

    try {
      // Where folder times can be set, the time is set directly and read back. If the read-back
      // equals the old value, a .updating file is created and deleted, changing the folder's
      // contents instead.
      if(repo.getRoot().getFileSystem().hasCapability(Capability.SET_LAST_MODIFIED_FOLDER)) {
        FileContent content = repo.getRoot().getContent();
        long modifiedTime = content.getLastModifiedTime();
        content.setLastModifiedTime(System.currentTimeMillis());
        if(modifiedTime == content.getLastModifiedTime()) {
          // Didn't change didn't update, use force
          FileObject to = repo.getRoot().resolveFile(".updating");
          to.createFile();
          if(DEBUG_DELETES) {
            ErrorLog.getInstance().logInfo("MediaGroup " + mediaGroup.getName() + " deleting .updating file: " + to.getName().getPath());
          }
          to.delete();
        } // If it has changed we don't have .updating files to remove
      } else {
        // Folder time can't be set directly, create and delete a file inside it instead
        FileObject to = repo.getRoot().resolveFile(".updating");
        to.createFile();
        if(DEBUG_DELETES) {
          ErrorLog.getInstance().logInfo("MediaGroup " + mediaGroup.getName() + " deleting .updating file: " + to.getName().getPath());
        }
        to.delete();
      }
    } catch (FileSystemException e) {
      e.printStackTrace();
    }

    // The printer's modified time is bumped as well, so watchers of the printer see the change.
    PrinterRepository.updateModifiedTime(mediaGroup.getPrinter());
  }

  public static void deleteMediaGroup(IMediaGroup mediaGroup) {
    MediaGroupRepository repo = getRepository(mediaGroup, false);
    if(repo == null) {
      return;
    }

    // The lock is released before deleting; a failed release is only logged and deletion proceeds.
    if(!repo.releaseLock()) {
      ErrorLog.getInstance().logError("Unable to release lock: " + repo.getName());
    }

    FileObject root = null;
    boolean delSucceed = false;
    try {
      root = repo.getRoot();
      // An already absent folder returns early, which also skips the printer time update.
      if(root == null || root.getType().equals(FileType.IMAGINARY)) {
        return;
      }
      root.close();
      if(DEBUG_DELETES) {
        ErrorLog.getInstance().logInfo("Deleting MediaGroup " + mediaGroup.getName()  + ": " + root.getName().getPath());
      }
      // AllFileSelector deletes the folder together with all its descendants.
      root.delete(new AllFileSelector());
      delSucceed = true;
    } catch(FileSystemException e) {
      ErrorLog.getInstance().logError(e.getMessage());
    }

    // Try delete folder if it's a file object
    try {
      // If the VFS delete threw, deletion is retried through java.io, but only for file: URLs.
      // The path is decoded and leading slashes before a drive letter are stripped, so "///C:/g" becomes "C:/g".
      if(!delSucceed) {
        URL url = root.getURL();
        if(url.getProtocol().equalsIgnoreCase("file")) {
          String path = UriParser.decode(url.getPath()).replaceFirst("^/+(?=[A-Za-z]:)","");
          File del = new File(path);
          if(del.exists()) {
            if(DEBUG_DELETES) {
              ErrorLog.getInstance().logInfo("Deleting MediaGroup " + mediaGroup.getName() +  " (File method): " + path);
            }
            FileUtils.deleteDir(del);
          }
        }
      }
    } catch (FileSystemException e) {
      // URL Failed but that's whatever
    }

    // Runs whether or not either delete path succeeded.
    PrinterRepository.updateModifiedTime(mediaGroup.getPrinter());
  }

  public static void renameMediaGroup(IMediaGroup mediaGroup, String name) {
    MediaGroupRepository oldrepo = getRepository(mediaGroup, false);
    if(oldrepo == null) {
      return;
    }


    // The old name is kept so it can be restored if the move throws.
    String oldName = mediaGroup.getName();
    try {
      FileObject oldroot = oldrepo.getRoot();
      if(oldroot.getType().equals(FileType.IMAGINARY)) {
        return;
      }

      // The name is changed before the move so the forced getRepository after it resolves the
      // repository under the new name.
      mediaGroup.setName(name);

      // The destination is a sibling folder under the same parent.
      FileObject dest = oldroot.getParent().resolveFile(UriParser.encode(name));

      oldroot.moveTo(dest);

      // A forced lookup rebinds the group and each of its media to repositories for the new
      // location.
      mediaGroup.setRepository(getRepository(mediaGroup, true));
    } catch (FileSystemException e) {
      e.printStackTrace();
      mediaGroup.setName(oldName);
      return;
    }

    // All repositories are screwed
    mediaGroup.clearMedias();
    loadMedias(mediaGroup);

    updateModifiedTime(mediaGroup);
  }

  public static void copyMediaGroup(IMediaGroup src, IMediaGroup dst) {
    MediaGroupRepository srcRepo = getRepository(src, false);
    if(srcRepo == null) {
      return;
    }

    if(src == null || dst == null) {
      ErrorLog.getInstance().logError("Invalid media group: Tried to copy " + src + " to " + dst);
      return;
    }

    try {
      FileObject srcRoot = srcRepo.getRoot();
      if(srcRoot.getType().equals(FileType.IMAGINARY)) {
        ErrorLog.getInstance().logError("Copy from " + srcRoot.getName().getPath() + " failed: Folder does not exist");
        return;
      }

      // The copy goes to a sibling folder named after the destination group's process name.
      FileObject dstRoot = srcRoot.getParent().resolveFile(UriParser.encode(dst.getProcessName()));

      FileUtils.copyFiles(dstRoot, srcRoot, new AllFileSelector(), true);

      // Forcing rebinds dst and its media to the newly copied folder.
      dst.setRepository(getRepository(dst, true));
    } catch(FileSystemException e) {
      e.printStackTrace();
    }
    // Runs even when the copy threw.
    updateModifiedTime(dst);
  }

  /**
   * Returns false when no repository is found or its folder is missing; otherwise the group's
   * media list is replaced with one media per media folder, skipping those for which createMedia
   * returns null.
   */
  public static boolean loadMedias(IMediaGroup mediaGroup) {
    MediaGroupRepository mediaGroupRepo = MediaGroupRepository.getRepository(mediaGroup, false);
    try {
      if(mediaGroupRepo == null || !mediaGroupRepo.getRoot().exists()) {
        return false;
      }
    } catch (FileSystemException e) {
      ErrorLog.getInstance().logError("MediaGroup folder has been removed: " + mediaGroup.getName());
      return false;
    }

    Collection<MediaRepository> medias = mediaGroupRepo.getMedia();
    mediaGroup.clearMedias();
    for(MediaRepository media : medias) {
      IMedia iMedia = media.createMedia(mediaGroup);
      if(iMedia != null) {
        mediaGroup.addMedia(iMedia);
      }
    }

    return true;
  }

  /**
   * The group's existing repository is returned unless it is null or force is set. In that case
   * the printer repository is asked for one by process name, and the group and every media are
   * rebound, each media with a forced lookup.
   */
  public static MediaGroupRepository getRepository(IMediaGroup mediaGroup, boolean force) {
    if(mediaGroup == null) {
      // No media group
      return null;
    }

    MediaGroupRepository mediaGroupRepo = mediaGroup.getRepository();

    if(mediaGroupRepo == null || force) {
      PrinterRepository printerRepo = mediaGroup.getPrinter().getRepository();
      if(printerRepo == null) {
        return null;
      }

      mediaGroupRepo = printerRepo.getMediaGroup(mediaGroup.getProcessName());
      //MediaGroup has null, must be new -> make new repository to reflect the mediaGroup
      mediaGroup.setRepository(mediaGroupRepo);

      Collection<IMedia> medias = mediaGroup.getAllMedias();
      if(medias != null) {
        for(IMedia media : medias) {
          media.setRepository(MediaRepository.getRepository(media, true));
        }
      }
    }

    return mediaGroupRepo;
  }

  /**
   * Unregisters the listener and finalizes each cached media; any Throwable is rethrown unchecked
   * through sneakyThrow.
   */
  protected void finalize() {
    try {
      // Clear all things that might depend on me
      RepositoryMonitor.getInstance().removeListener(this);
      if(medias != null) {
        for(MediaRepository media : medias) {
          media.finalize();
        }
      }
      super.finalize();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns the group folder and its direct children, or an empty set when the folder is missing;
   * an exception from the existence check is ignored and collection continues.
   */
  public Set<FileObject> getFiles() {
    Set<FileObject> files = new HashSet<FileObject>();
    try {
      FileObject root = getRoot();
      if(root == null || !root.exists()) {
        // Assume we are currently deleting it, who cares, not my problem anymore
        return files;
      }

    } catch (FileSystemException e) {

    }

    files.add(getRoot());
    try {
      for(FileObject child : getRoot().getChildren()) {
        files.add(child);
      }
    } catch (FileSystemException e) {
      ErrorLog.getInstance().logError(e.getMessage());
    }

    return files;
  }

  /**
   * Creation and deletion are reconciled exactly like a modification.
   */
  public void created(FileObject file) {
    modified(file);
  }

  public void deleted(FileObject file) {
    modified(file);
  }

  public void modified(FileObject file) {
    try {
      // Only events on the group folder itself or on one of its direct children are handled.
      if(!file.equals(getRoot()) && !file.getParent().equals(getRoot())) {
        // Not my problem
        return;
      }

      /*
         i. Search through files
         ii. For each FileObject
         1. If it is a file or imaginary, ignore
         2. If it's not in my list of medias then add it
         iii. For each media whose folder is gone, remove it
      */

      // Watch for media objects that aren't found in the media list
      if(medias == null) {
        // Makes sure the cache exists before it is compared with the folders.
        getMedia();
      }
      FileObject fileObjs[] = getRoot().getChildren();
      // Any child folder whose root matches no cached repository is treated as new media.
      for(FileObject fileObj : fileObjs) {
        // Find out what has happened
        if(fileObj.getType().equals(FileType.FILE) ||
           fileObj.getType().equals(FileType.IMAGINARY)) {
          continue;
        }

        boolean found = false;
        for(MediaRepository repo : medias) {
          if(repo.getRoot().equals(fileObj)) {
            found = true;
            break;
          }
        }

        if(!found) {
          // New media has been introduced
          // Check if is busy creating, if it is then ignore
          FileObject busyObj = fileObj.getChild(".busy");
          // A .busy marker in any new folder ends the whole pass, so the removal step below is
          // skipped until a later event.
          if(busyObj != null && busyObj.exists()) {
            // Is busy, go away
            return;
          }
          MediaRepository repo = MediaRepository.create(fileObj, getURI());
          if(repo != null) {
            medias.add(repo);
            // SystemRepository is told about each added media, and below about each removed one.
            SystemRepository.created(repo);
            System.out.println("Media created: " + repo.getRoot());
          }
        }
      }

      // Watch for media objects that are gone
      LinkedList<MediaRepository> deletedMedias = new LinkedList<MediaRepository>();
      // Missing folders are collected first and removed afterwards, because removing from the set
      // while iterating it would throw ConcurrentModificationException.
      for(MediaRepository repo : medias) {
        if(!repo.getRoot().exists()) {
          deletedMedias.add(repo);
        }
      }

      for(MediaRepository repo : deletedMedias) {
        medias.remove(repo);
        try {
          // Errors from finalize are ignored so the remaining removals still run.
          repo.finalize();
        } catch (Throwable e) {
          // Ignored
        }

        SystemRepository.deleted(repo);
        System.out.println("Media removed: " + repo.getRoot());
      }
    } catch (FileSystemException e) {
      ErrorLog.getInstance().logError(e.getMessage());
    }
  }

  public URI getURI() {
    try {
      // The group URI is the printer URI with the folder name appended, e.g. path /p1 and folder
      // Matte give path /p1/Matte with the same scheme and host; null is returned on a syntax
      // error.
      return new URI(printer.getScheme(), printer.getHost(), printer.getPath() + "/" + getName(),null);
    } catch (URISyntaxException e) {
      ErrorLog.getInstance().logError(e.getMessage());
    }

    return null;
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so checked throwables pass through unchecked; the
    // RuntimeException return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
