package onyx.core.process;

import java.util.concurrent.atomic.AtomicLong;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 * This class is a JNI wrapper for the native RIP handler.
 */
public class RipObject 
{
	/**
	 * The same lock object is passed to every native call that takes one, so all RipObject
	 * instances share it.
	 */
	private static final Object lock = new Object();
	private static final String NATIVE_LIBRARY = "OnxJNI";
    private AtomicLong nativeIdx;
	private final RIPStatusMonitor monitor;
	private static boolean loaded = false;

	/**
	 * Told by the native RIP about the progress of the current rip.
	 */
	public static interface RIPStatusMonitor
	{
		public void updateRIPStatus(RipStatus status);
	}
	
	/**
	 * Loads the native library and registers the native methods.
	 */
	static 
	{
		try 
		{
			// RegisterNatives runs only when the library loads; if loading fails, every later
			// native call throws UnsatisfiedLinkError.
			if(DllLoader.load(NATIVE_LIBRARY))
			{
				RegisterNatives();
				loaded = true;
			}
		} 
		catch (Exception | LinkageError e) 
		{
			// A failed load is only logged, so the class still initializes and the failure shows
			// up at the first native call.
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}
	
	public RipObject(RIPStatusMonitor monitor) throws RIPException
	{
		this.monitor = monitor;
		// A handle of zero means the native side failed to create a handler; every method below
		// treats zero as "no handle".
		nativeIdx = new AtomicLong(getRIPHandle(lock));
		if(nativeIdx.get() == 0)
		{
			throw new RIPException("START_RIP_FAILED");
		}
	}
	
	/**
	 * @return true when the native RIP library was loaded and registered
	 */
	static boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Registers native method with C code.
	 */
	private static native void RegisterNatives();  

	/**
	 * Gets native ONXRipHandlerClass handle linked with idx
	 * @param lockObject idx
	 * @return native ONXRipHandlerClass handle linked with idx (C type long)
	 */
    private native synchronized long getRIPHandle(Object lockObject);
 
    /**
     * Initializes RIP Process
     * @throws RIPException
     */
    void startRIP(byte[] pageData) throws RIPException
    {
    	if(nativeIdx.get() == 0)
    	{
    		throw new RIPException("INVALID_RIPHANDLER_CLASS_HANDLE");
    	}
    	startRIP(lock,nativeIdx.get(), pageData);
    }
    
    /**
     * Native method associated to startRIP method
     * @param lockObject idx 
     * @param pNativeIdx native ONXRipHandlerClass handle linked with idx (this is passed to JNI as primitive type long)
     * @param pageData the page data to RIP
     */
    private native void startRIP(Object lockObject, long pNativeIdx, byte[] pageData);
    

    /**
     * Cancels RIP process
     */
    void cancelRIP() throws RIPException
    {
    	long currentNativeIdx = nativeIdx.get();
    	if(currentNativeIdx != 0)
    	{
    		cancelRIP(lock, currentNativeIdx);
    	}
    }
    
    /**
     * Native method associated to cancelRIP method
     * @param lockObject idx 
     * @param pNativeIdx native ONXRipHandlerClass handle linked with idx (this is passed to JNI as primitive type long)
     */
    private native void cancelRIP(Object lockObject, long pNativeIdx);
    
    /**
     * Notifies that current RIP process has finished.
     * @throws RIPException
     */
    void closeRIP() throws RIPException
    {
    	if(nativeIdx.get() == 0)
    	{
    		throw new RIPException("INVALID_RIPHANDLER_CLASS_HANDLE");
    	}
    	
        // Swapping to zero before the native close stops a later call from passing a handle that
        // has already been closed.
        long realNativeIdx = nativeIdx.getAndSet(0);
    	closeRIP(lock, realNativeIdx);
    }
    
    /**
     * Native method of closeRIP method
     * @param lockObject idx
     * @param pNativeIdx native ONXRipHandlerClass handle linked with idx (this is passed to JNI as primitive type long)
     */
    private native void closeRIP(Object lockObject, long pNativeIdx);
    
    /**
     * Gets current status of executing RIP process
     * @return the current status values of the RIP process
     * @throws RIPException
     */
    double[] getRIPStatus() throws RIPException
    {
    	long currentNativeIdx = nativeIdx.get();
    	if(currentNativeIdx == 0)
    	{
    		throw new RIPException("INVALID_RIPHANDLER_CLASS_HANDLE");
    	}
    	// The handle is read once, so a closeRIP that runs between the check and the call
    	// cannot pass zero to native code.
    	return getRIPStatus(currentNativeIdx);
    }
    
    /**
     * Native method of getRIPStatus method 
     * @param pNativeIdx native ONXRipHandlerClass handle linked with idx (this is passed to JNI as primitive type long)
     * @return array with last status of ONXRipHandlerClass (C type double)
     */
    private native double[] getRIPStatus(long pNativeIdx);
    
    /**
     * Called from native RIP code to report progress to the monitor
     * @param interpreting_score
     * @param rendering_score
     */
    private void setCurrentStatus(double interpreting_score, double rendering_score)
    {
    	// A null monitor is allowed, and progress reports are then dropped.
    	if(monitor == null){
    		return;
    	}
    	// A positive interpreting score with no rendering score means interpreting; any positive
    	// rendering score wins over interpreting.
    	if (interpreting_score > 0 && rendering_score <= 0){
        	// Scores arrive as percentages and are clamped to 0..1, for example 45.0 becomes 0.45
        	// and 130.0 becomes 1.0.
        	float score = Math.min(Math.max(0F, (float)interpreting_score/100F), 1F);
    		monitor.updateRIPStatus(new RipStatus(RipStatus.State.INTERPRETING, score));
    	}else if (rendering_score > 0){
        	float score = Math.min(Math.max(0F, (float)rendering_score/100F), 1F);
    		monitor.updateRIPStatus(new RipStatus(RipStatus.State.RENDERING, score));
    	}else{
    		monitor.updateRIPStatus(new RipStatus(RipStatus.State.IDLE, 0F));
    	}
    }

}
