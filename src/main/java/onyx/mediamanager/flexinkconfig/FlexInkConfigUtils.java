/*
 * Loads a native library when the class is first used, registers its native methods, and exposes a
 * public static call that submits an ink channel swatch job through native code. Callers use only
 * the public wrapper, which passes its arguments straight to the native routine.
 */
package onyx.mediamanager.flexinkconfig;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class FlexInkConfigUtils
{
    private final static String NATIVE_LIBRARY = "OnxJNI";
  
    /**
     * Registration is tried only if the library loaded, and any exception or linkage error is
     * logged instead of thrown, so class initialization still completes.
     */
    static
    {
        if(DllLoader.load(NATIVE_LIBRARY))
        {
            try
            {
                RegisterNatives();
            }
            catch(Exception | LinkageError e)
            {
                ErrorLog.getInstance().logError(e.getMessage());
            }
        }
    }   
    
	private static native void RegisterNatives();
	private static native boolean PrintInkChannelSwatch(String printer, String hotfolder, String profile, String name, String id, 
			double widthInInches, double heightInInches, int locationIndex, boolean justify, boolean forcePrint, boolean fillPageWithInks,
			int length, boolean moveMedia, String media);
        
    /**
     * Passes every argument unchanged and in the same order to the native print routine, and
     * returns that routine's boolean result.
     */
    public static boolean SubmitInkChannelSwatch(String printerName, String hotfolder, String profileName, String jobName, String id, 
			double widthInInches, double heightInInches, int locationIndex, boolean justify, boolean forcePrint, boolean fillPageWithInks,
			int length, boolean moveMedia, String media)
    {
    	return PrintInkChannelSwatch(printerName, hotfolder, profileName, jobName, id, widthInInches, heightInInches, 
    			locationIndex, justify, forcePrint, fillPageWithInks, length, moveMedia, media);
    }
}
