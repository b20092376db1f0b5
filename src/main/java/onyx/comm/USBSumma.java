package onyx.comm;

import onyx.framework.utils.DllLoader;

/**
 * Native bindings to the USBSumma library.
 */
public class USBSumma {
	private static final String NATIVE_LIBRARY = "USBSumma";
	public static boolean loaded = false;
	
    static {
        // Runs once when the class loads; loaded stays false if the library cannot be found, and
        // the native methods must then not be called.
        loaded = DllLoader.load( NATIVE_LIBRARY );
    }

    /** Open the USB port of the given name */
    public native int open(String name, boolean read);

    /** Read information from the port given by the id */
    public native byte[] read(int id);

    /** Write information to the port given by the id */
    public native int write(int id, byte[] out, int length);

    /** Close the port given by the id */
    public native void close(int id);
    
    /** Open the USB printer of the given name */
    public native int openprinter(String name, boolean read);

    /** Read information from the printer given by the id */
    public native byte[] readprinter(int id);

    /** Write information to the printer given by the id */
    public native int writeprinter(int id, byte[] out, int length);

    /** Close the printer given by the id */
    public native void closeprinter(int id);
    
    /** Get a list of available devices */
    public native String getDevices();
    
    /**
     * Calling this only forces the class, and so its static loader, to run.
     */
    public static boolean initialize() { return(loaded); }
}
