/*
 * Wraps a native file-content handle, held as a numeric id. Size, path, commit and open state all
 * come from native calls. Streams are plain Java file streams on the native local path. They are
 * tracked so that close can shut them before the native close. finalize releases the native handle
 * when the id is nonzero.
 */
package onyx.core.vfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

public class CppFileContent implements FileContent {
	private final static String NATIVE_LIBRARY = "JRepository"; //$NON-NLS-1$
	private static boolean loaded = false;

	static {
		try {
			// In debug mode the library name gets the "_d" suffix.
			String library = OnyxApp.useDebugDLLs() ? NATIVE_LIBRARY + "_d" : NATIVE_LIBRARY;
			System.loadLibrary(library);
			loaded = true;
		} catch (UnsatisfiedLinkError err) {
			ErrorLog.getInstance().logError("Unable to load library -- " + NATIVE_LIBRARY);
			loaded = false;
		}

		// Natives are only registered after the library loaded; if it failed, later native calls
		// throw.
		if (loaded) {
			registerCppFileContentNatives();
		}
	}

	/**
	 * Native handle passed to every native method; zero means no handle.
	 */
	long id;
	/**
	 * The file obj
	 */
	File file;

	/**
	 * The list of input streams we've created
	 */
	HashSet<InputStream> istreams;
	/**
	 * The output stream we've created.
	 */
	OutputStream ostream;

	CppFileContent(long event) {
		id = event;
		istreams = new HashSet<InputStream>();
	}

	@Override
	public FileObject getFile() {
		// Zero from native means no file, which is returned as null.
		long f = getFile(id);
		if (f == 0)
			return null;
		else
			return new CppFileObject(f);
	}

	@Override
	public InputStream getInputStream() {
		// Each call opens a new stream and adds it to istreams so close can shut it. Returns null
		// when the local file does not exist.
		String path = getLocalPath();
		file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream is = new FileInputStream(file);
			istreams.add(is);
			return is;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public OutputStream getOutputStream() {
		// FileOutputStream truncates the existing file; only the most recent stream is kept in
		// ostream.
		String path = getLocalPath();
		file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			ostream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return ostream;
	}

	@Override
	public void close() {

		// First close the streams we were handed out.
		for (InputStream stream : istreams) {
			try {
				stream.close();
			} catch (IOException e) {
				// ignored
			}
		}

		if (ostream != null) {
			try {
				ostream.close();
			} catch (IOException e) {
				// ignored
			}
		}

		// Now close the native content
		close(getID());

	}

	@Override
	public long getSize() {
		return getSize(getID());
	}

	@Override
	public String getLocalPath() {
		// Falls back to the empty path when the native call throws.
		String path = "";
		try {
			path = getLocalPath(id);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return path;
	}

	@Override
	public void commit() {
		commit(getID());

	}

	@Override
	public boolean isOpen() {
		return isOpen(getID());
	}

	public long getID() {
		return this.id;
	}

	@Override
	public void finalize() {
		// Throwables are swallowed so finalization never propagates an error.
		try {
			if (id != 0) {
				destroy(id);
			}
			super.finalize();
		} catch (Throwable e) {

		}

	}

	private native String getLocalPath(long id);

	private native long getFile(long id);

	private native boolean isOpen(long id);

	private native long getSize(long id);

	private native void commit(long id);

	private native void close(long id);

	private synchronized native void destroy(long id);

	private static native void registerCppFileContentNatives();

}
