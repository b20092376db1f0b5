package onyx.framework.utils;

import onyx.framework.ui.OnyxApp;

/**
 * Loads native libraries by base name, trying release and debug name variants in an order set by
 * the application's debug setting.
 */
public class DllLoader {
    
    /**
     * Loads the library.  If debug libraries are requested, it first attempts to load the debug library
     * by attaching the '_d' or 'd' postfix and falls back to the release version.  Otherwise it first
     * attempts the release version and falls back to the debug versions.
     * 
     * @param libName The library to load (do not include '_d')
     * @return True if the library was loaded.
     */
    public static boolean load(String libName) {
        // Two debug spellings are tried. For "foo" these are "foo_d" and then "food".
        final String         dPrefix = "_d";
        String               libNameDebug;
        String               libNameDebugNoSeparator;    // debug name without the '_' separator
        boolean              result = false;

        // In Java-only mode no native library is attempted, and the caller gets false.
        if (OnyxApp.runJavaOnly()) {
            ErrorLog.getInstance().logError("Unable to load library [" + libName + "], running in Java only mode.");  
            return false;
        }
        
        // First append "_d" to the library
        libNameDebug = libName + dPrefix;
        libNameDebugNoSeparator = libName + 'd';
        
        // Try debug version or release as specified
        if (OnyxApp.useDebugDLLs()) {
            try {
                System.loadLibrary(libNameDebug);
                result = true;
            } catch (UnsatisfiedLinkError ue1) {        
                try {
                    System.loadLibrary(libNameDebugNoSeparator);
                    result = true;
                } catch (UnsatisfiedLinkError ue2) {
                    ErrorLog.getInstance().logDebug("Unable to load library -- " 
                        + libNameDebug + ": [" + ue1.getMessage() + "], [or " + libNameDebugNoSeparator 
                        + ": " + ue2.getMessage() + "]");                    
                    
                    // Try what was specified
                    try {
                        System.loadLibrary(libName);
                        result = true;
                        // The release library was loaded even though debug was requested. The
                        // result is still true.
                        ErrorLog.getInstance().logDebug("Unable to load requested debug version, loaded release version instead.");
                    } catch (UnsatisfiedLinkError ue3) {    
                        ErrorLog.getInstance().logDebug("Unable to load library -- " + libName + ": " + ue3);
                    }
                }
            }
        } else {        
            // Try what was specified
            try {
                System.loadLibrary(libName);
                result = true;
            } catch (UnsatisfiedLinkError ue1) {
                ErrorLog.getInstance().logDebug("Unable to load library -- " + libName + ": " + ue1.getMessage());
            
                // Try the debug versions
                try {
                    System.loadLibrary(libNameDebug);
                    result = true;
                    ErrorLog.getInstance().logDebug("Unable to load requested release version, loaded debug version instead.");
                } catch (UnsatisfiedLinkError ue2) {            
                    try {
                        System.loadLibrary(libNameDebugNoSeparator);
                        result = true;
                        ErrorLog.getInstance().logDebug("Unable to load requested release version, loaded debug version instead.");
                    } catch (UnsatisfiedLinkError ue3) {    
                        ErrorLog.getInstance().logDebug("Unable to load library -- " + libName + ": [" + ue2.getMessage()
                            + "], [" + ue3.getMessage() + "]");  
                    }
                }
            }
        }
        return result;
    }
}
