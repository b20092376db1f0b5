/*
 * Wraps a native object identified by a long handle: create builds it from four strings, process
 * runs it, progress polls it and cleanup frees it. The static block loads the library and
 * registers the natives, ignoring registration errors. Every native call receives the one shared
 * lock object.
 */
package onyx.mediamanager.utils;

import onyx.framework.utils.DllLoader;

/**
 * Code to gather profile information through a native library.
 */
public final class ProfileInfoGatherer {
	
	private static final String NATIVE_LIBRARY = "ProfileInfoGatherer";
	
	static
	{
		DllLoader.load(NATIVE_LIBRARY);
		try {
			RegisterNatives();
		} catch (Exception | LinkageError e) {}
	}

	private static final Object lock = new Object();
	private long index;	
	
	private ProfileInfoGatherer(long index) {
		this.index = index;
	}
	
	private static native long create(Object lock, String baseSpace, String ouput, String input, String activationPath);
	
	public static ProfileInfoGatherer create(String baseSpace, String ouput, String input, String activationPath) {
		return new ProfileInfoGatherer(create(lock, baseSpace, ouput, input, activationPath));
	}
	
	private static native void process(long index, Object lock);
	
	public final void process() {
		process(index, lock);
	}
	
	private static native void cleanup(long index, Object lock);
	
	/**
	 * Swaps the handle to 0 under the instance monitor, so only the first call, whether explicit
	 * or from finalize, frees the native object.
	 */
	public final void cleanup() {
		long i = 0;
		synchronized (this) {
			i = index;
			index = 0;			
		}
		if (i != 0) {
			cleanup(i, lock);
		}
	}
	
	private static native float progress(long index, Object lock);
	
	public final float progress() {
		return progress(index, lock);
	}
	
	@Override
	protected final void finalize() throws Throwable {
		cleanup();
		super.finalize();
	}
	
	private static native void RegisterNatives();
}
