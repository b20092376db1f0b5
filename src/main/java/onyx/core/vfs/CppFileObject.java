/*
 * Wraps a native file object, held as a numeric handle. Each method forwards that handle to a
 * native call. Handles that come back are wrapped in new CppFileObject instances, and a zero
 * handle becomes null. The same library as CppFileContent is loaded and registered on class load.
 * getContent hands its native content handle to CppFileContent. Equality and hashing use only the
 * handle, and finalize destroys it when nonzero.
 */
package onyx.core.vfs;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * Java wrapper for FileObject extracted from
 * Cpp DLLs.
 *
 */
public class CppFileObject implements FileObject {

	private final static String NATIVE_LIBRARY = "JRepository"; //$NON-NLS-1$
	private static boolean loaded = false;

	static {
		try {
			String library = OnyxApp.useDebugDLLs() ? NATIVE_LIBRARY + "_d" : NATIVE_LIBRARY;
			System.loadLibrary(library);
			loaded = true;
		} catch (UnsatisfiedLinkError err) {
			ErrorLog.getInstance().logError("Unable to load library -- " + NATIVE_LIBRARY);
			loaded = false;
		}

		if (loaded) {
			registerCppFileObjectNatives();
		}
	}

	/**
	 * Zero when construction from a File failed to get a positive handle.
	 */
	private long id;

	/**
	 * Uses the canonical path; if that throws, name stays empty. createFileObject is then called
	 * with the empty name.
	 */
	public CppFileObject(File file) {
		String name = "";
		try {
			name = file.getCanonicalPath();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long new_fileobj = -1;
		try {
			new_fileobj = createFileObject(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a positive native result is kept, so -1 or 0 leaves id at its default of zero.
		if (new_fileobj > 0) {
			id = new_fileobj;
		}
	}

	public CppFileObject(long event) {
		id = event;
	}

	@Override
	public FileObject getParent() {
		long o = getParent(id);
		if (o == 0) {
			return null;
		} else {
			return new CppFileObject(o);
		}
	}

	@Override
	public boolean createFile() {
		return createFile(getID());
	}

	@Override
	public boolean createFolder() {
		return createFolder(getID());
	}

	@Override
	public boolean exists() {
		return exists(getID());
	}

	@Override
	public FileType getType() {
		// 0 maps to IMAGINARY and 1 to FOLDER; any other value, including negatives, maps to FILE.
		int j = getType(getID());
		if (j == 0) {
			return FileType.IMAGINARY;
		} else if (j == 1) {
			return FileType.FOLDER;
		} else {
			return FileType.FILE;
		}
	}

	@Override
	public String getName() {
		return getName(getID());
	}

	@Override
	public String getFullPath() {
		String uri = getURI();
		if (uri != null) {
			if (uri.startsWith("file:///")) {
				return uri.substring(8);
			} else if (uri.startsWith("file:////")) {
				return uri.substring(9);
			} else {
				return uri;
			}
		}
		return null;
	}

	@Override
	public String getURI() {
		return getURI(getID());
	}

	@Override
	public long getSize() {
		return getSize(getID());
	}

	@Override
	public void remove() {
		remove(getID());
	}

	@Override
	public Collection<FileObject> getChildren() {
		// A null array from native gives null, not an empty list; each handle becomes its own
		// wrapper.
		long[] children = getChildren(getID());
		if (children == null) {
			return null;
		}
		LinkedList<FileObject> linked = new LinkedList<FileObject>();
		for (int i = 0; i < children.length; i++) {
			linked.add(new CppFileObject(children[i]));
		}
		return linked;
	}

	@Override
	public FileObject getChild(String name) {
		long childid = getChild(getID(), name);
		if (childid == 0) {
			return null;
		}
		return new CppFileObject(childid);
	}

	@Override
	public FileObject resolveFile(String name, NameScope scope) {
		// The scope's numeric id is passed to native, for example NameScope.CHILD as 1.
		long file = resolveFile(getID(), name, scope.getID());
		if (file == 0) {
			return null;
		} else {
			return new CppFileObject(file);
		}
	}

	@Override
	public Collection<FileObject> findFiles(String pattern) {
		long[] files = findFiles(getID(), pattern);
		if (files == null) {
			return null;
		}
		LinkedList<FileObject> objs = new LinkedList<FileObject>();
		for (int i = 0; i < files.length; i++) {
			objs.add(new CppFileObject(files[i]));
		}
		return objs;
	}

	@Override
	public void copyFrom(FileObject object) {
		// Only another native wrapper can be copied or moved, since the native call needs both
		// handles; other types are silently ignored.
		if (!(object instanceof CppFileObject)) {
			return;
		}
		copyFrom(getID(), ((CppFileObject) object).getID());
	}

	@Override
	public void moveTo(FileObject object) {
		if (!(object instanceof CppFileObject)) {
			return;
		}
		moveTo(getID(), ((CppFileObject) object).getID());
	}

	@Override
	public FileContent getContent() {
		// The type check is a native call made before the content request, and folders never get
		// content.
		if (getType() == FileType.FOLDER) {
			return null;
		}
		long event = getContent(getID());
		if (event == 0) {
			return null;
		}
		return new CppFileContent(event);
	}

	@Override
	public String getProtocol() {
		return getProtocol(getID());
	}

	@Override
	public void close() {
		close(getID());
	}

	public long getID() {
		return this.id;
	}

	@Override
	public void finalize() {
		try {
			if (id != 0) {
				destroy(id);
			}
			super.finalize();
		} catch (Throwable e) {

		}
	}

	@Override
	public boolean equals(Object object) {
		// Two wrappers are equal when they hold the same handle, even as separate Java objects.
		if (object instanceof CppFileObject) {
			if (this.id == ((CppFileObject) object).id) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The id is widened to double before taking its bits. For id 0 this gives bits 0 and hash
		// 629.
		long id2 = Double.doubleToLongBits(id);
		int hash2 = 629 + (int) (id2 ^ (id2 >>> 32));
		return hash2;
	}

	@Override
	public FileObject openFileSystem() {
		// A zero handle means no file system could be opened.
		long fileSystem = openFileSystem(getID());
		if (fileSystem == 0) {
			return null;
		}
		return new CppFileObject(fileSystem);
	}

	private native long getParent(long id);

	private native boolean createFile(long id);

	private native boolean createFolder(long id);

	private native boolean exists(long id);

	private native int getType(long id);

	private native String getName(long id);

	private native String getURI(long id);

	private native String getFullPath(long id);

	private native long getSize(long id);

	private native void remove(long id);

	private native long[] getChildren(long id);

	private native long getChild(long id, String name);

	private native long resolveFile(long id, String name, int scope);

	private native long[] findFiles(long id, String pattern);

	private native void copyFrom(long id, long fileObjectID);

	private native void moveTo(long id, long newFileObjectID);

	private native long getContent(long id);

	private native String getProtocol(long id);

	private native void close(long id);

	private synchronized native void destroy(long id);

	private native long openFileSystem(long id);

	private native long createFileObject(String name);

	private static native void registerCppFileObjectNatives();
}
