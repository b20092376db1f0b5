/*
 * Wraps a native print object, whose handle comes from the native create call in createPrintObject
 * and is passed to every native method. The static block loads the native library and registers
 * the natives before InitIDs runs. Each job forwards its data tree, image and scanlines to native
 * code. abortCallback, setCurrentStatus and setErrorMessage only record state that the getters and
 * the abort checks read. destroy frees the native object once and zeroes the handle, and finalize
 * calls it.
 */
package onyx.core.printer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.exception.PrintAbortException;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 * Class is used to marshal all print operations
 *
 */
public class PrintBridge {
    private static final String NATIVE_LIBRARY = "OnxJNI";
    /**
     * Once abortCallback sets this it is never cleared here, so every later start, scanlineReady
     * or processArray call throws before reaching native code.
     */
    private final AtomicBoolean aborted = new AtomicBoolean(false);
    private double spoolProgress = 0;
    private double printProgress = 0;
    private boolean spooling = false;
    private boolean printToRipQueue = false;
    private String errorMessage;
    /**
     * Zero marks a released native object; destroy tests and clears it while holding the instance
     * lock.
     */
    @GuardedBy("this") private long nativePtr;
    
    static
    {
	    if (DllLoader.load(NATIVE_LIBRARY)) 
	    {
	        // A registration failure is only logged, so class loading still goes on to InitIDs.
	        try {RegisterNatives();}
	        catch (Exception | LinkageError e) {ErrorLog.getInstance().logError(e.getMessage());}
	    }
	    // Runs whether or not the library loaded or registration succeeded.
	    InitIDs();
    }

    private PrintBridge(long nativePtr) {
        this.nativePtr = nativePtr;
    }
    
    static PrintBridge createPrintObject(String dllName) {
        return new PrintBridge(create(dllName));
    }
    
    private static native void RegisterNatives();
    private static native long create(String dllName);
    private static native void InitIDs();

    void start(DataTree datatree, ByteBuffer imageData, int dpi) throws PrintAbortException {
        if (aborted.get()) throw new PrintAbortException("Printer driver aborted printing");

        //see if spooling was turned on
        String spoolStr = datatree.getNodeValue("spool_print");
        // These flags are only ever set, never reset, so a later tree without "true" leaves an
        // earlier true value in place.
        if(spoolStr!= null && spoolStr.equalsIgnoreCase("true")) spooling = true;
        String rippedStr = datatree.getNodeValue("print_to_ripqueue");
        if(rippedStr!= null && rippedStr.equalsIgnoreCase("true")) printToRipQueue = true;
        
        // Serialize data tree to ByteArrayDO
        ByteArrayDO dataStore = new ByteArrayDO();
        try {
            // The tree is written as XML; on an IOException the trace is printed and native start
            // is still called with whatever dataStore holds.
            datatree.storeDataTree(dataStore, new XMLDataTreeStrategy());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Pass ByteArrayDO to native method
        start(nativePtr, dataStore.getByteArray(), imageData, dpi);
    }

    void start(DataTree datatree) throws PrintAbortException {
        // Starts with no image buffer and a dpi of 0.
        start(datatree, null, 0);
    }

    private native void start(long nativePtr, byte[] datatreeData, ByteBuffer image, int dpi);

    void scanlineReady(int lineNum) throws PrintAbortException {
        if (aborted.get()) throw new PrintAbortException("Printer driver aborted printing");
        scanlineReady(nativePtr, lineNum);
    }
    
    private native void scanlineReady(long nativePtr, int lineNum);

    void processArray(byte [] array, int dpi) throws PrintAbortException {
        if (aborted.get()) throw new PrintAbortException("Printer driver aborted printing");        
        processArray(nativePtr, array, dpi);
    }
    
    private native void processArray(long nativePtr, byte [] array, int dpi);
    
    void finish() {
        finish(nativePtr);
    }
    
    private native void finish(long nativePtr);

    public String getDotCount() {
        return getDotCount(nativePtr);
    }
    
    private native String getDotCount(long nativePtr);
    
    void cancel() {
        cancel(nativePtr);
    }
    
    private native void cancel(long nativePtr);
    
    public synchronized void destroy() {
        // Together with synchronized, the zero check keeps the native destroy to a single call
        // even if finalize and an explicit call both run.
        if (nativePtr != 0) {
            destroy(nativePtr);
            nativePtr = 0L;
        }
    }
    
    private native void destroy(long nativePtr);

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    boolean abortCallback() {
        aborted.set(true);
        // Always reports success after recording the abort.
        return true;
    }
    
    void setCurrentStatus(double spoolProgress, double printProgress) {
        //Record the status of the print job
        this.spoolProgress = spoolProgress;
        this.printProgress = printProgress;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    String getErrorMessage(){return errorMessage;}
    
    double getPrintProgress(){return printProgress;}
    
    double getSpoolProgress(){return spoolProgress;}
    
    boolean isSpooling(){return spooling;}
    
    boolean isPrintToRipQueue(){return printToRipQueue;}
}
