package onyx.core.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.jnit.NativeException;

/**
 * Printer class that uses spprinter dll
 */
public class SPPrinter {
    /**
     * Base name of the native library handed to DllLoader.load in the static initializer.
     */
    private static final String NATIVE_LIBRARY = "jspprinter";
    /**
     * Selector values for the infoNum argument of getInfoString. They are passed to the native
     * call without any check.
     */
    public static final int SP_INFO_STR_DEFAULT_INKTARGET = 9;
    public static final int SP_INFO_STR_ICC_PRESET = 10;
    public static final int SP_INFO_STR_DEFAULT_VARDOT = 11;

    /**
     * Possible results of canPrinterRecalibrate. The wrapper returns 0 (the NO value) when the
     * library is not loaded.
     */
    public static final int SP_PRINTER_RECALIBRATE_NO = 0x00;
    public static final int SP_PRINTER_RECALIBRATE_YES = 0x01;
    public static final int SP_PRINTER_RECALIBRATE_YES_EX = 0x02;

    /**
     * Stays true only if the library loaded and RegisterNatives did not throw. Every public static
     * wrapper checks it first, so no native method is reached when it is false.
     */
    private static boolean loaded = false;
    static {
        // Native methods are registered only after a successful load. RegisterNatives must run
        // before any other native call.
        loaded = DllLoader.load(NATIVE_LIBRARY);
        if (loaded)
        {
            try
            {
                RegisterNatives();
            } catch (Exception | UnsatisfiedLinkError e) {
                // A registration failure is treated like a failed load, so every wrapper returns
                // its fallback value. An UnsatisfiedLinkError from registration is handled the
                // same way.
                loaded = false;
            }
        }
    }

    /**
     * Guarded by the class lock. getInstance is static synchronized, and clean() takes the same
     * lock to clear the field.
     */
    @GuardedBy("SPPrinter.class")
    private static SPPrinter instance;
    /**
     * Address of the native object. 0 means nothing was created or it has been destroyed.
     */
    private long objectPtr = 0;

    /**
     * Private because instances come only from getInstance. When createSPPrinter fails, the
     * failure is logged or printed, objectPtr stays 0, and the instance is still handed out.
     */
    private SPPrinter() {
        if (objectPtr == 0) {
            try {
                objectPtr = createSPPrinter();
            } catch (NativeException nex) {
                ErrorLog.getInstance().logError(nex.getMessage());
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @return singleton instancce of the SPPrinter class
     */
    public static synchronized SPPrinter getInstance() {
        // Returns null when the library is not loaded. The static wrappers avoid a
        // NullPointerException only because they test loaded before calling this.
        SPPrinter result = null;
        if (loaded) {
            // Created lazily once. After clean() clears the field, the next call creates a new
            // native object.
            if (instance == null)
                instance = new SPPrinter();

            result = instance;
        }
        return result;
    }

    private long getID() {
        return objectPtr;
    }

    /**
     * Opens the media options for the given media type.
     *
     * @param mediaType
     *            mediatype
     * @param jsonText
     *            jason text string
     */
    public static void openMediaOptions(String mediaType, String jsonText) {
        // Not loaded means a silent no-op. NativeException is not caught here, so it reaches the
        // caller.
        if (loaded)
            mediaOptions(getInstance().getID(), mediaType, jsonText);
    }

    /**
     * @param mode the print mode.
     * @return true if the given mode has additional options, false otherwise.
     */
    public static boolean hasModeOptions(String mode) {

        boolean result = false;

        // The native call returns an int, and only 1 counts as true. 0 (no options) and -1 (error)
        // both give false.
        if (loaded && 1 == hasModeOptions(getInstance().getID(), mode)) {
            result = true;
        }

        return result;
    }

    /**
     * @param mediaType the name of the media type.
     * @return true if the given media type has additional options, false otherwise.
     */
    public static boolean hasMediaOptions(String mediaType) {

        boolean result = false;

        // Yields false when the library is not loaded, without calling the native side. The same
        // pattern applies to the boolean wrappers that follow.
        if (loaded && hasMediaOptions(getInstance().getID(), mediaType)) {
            result = true;
        }

        return result;
    }

    /**
     * @param mediaType media type
     * @param mode the print mode.
     * @param jsonText The current option set formatted in json.
     * @return true if there are ink restrictions for the given media, false otherwise
     */
    public static boolean enableInkRestrictions(String mediaType, String mode,
                                                String jsonText) {

        boolean result = false;

        if (loaded
                && enableInkRestrictions(getInstance().getID(), mediaType, mode,
                jsonText)) {
            result = true;
        }

        return result;
    }

    /**
     * Builds the virtual pixel lut.
     *
     * @param mediaType media type
     * @param mode the print mode.
     * @param jsonText The current option set formatted in json.
     * @return true if the native call succeeded, false otherwise
     */
    public static boolean buildVirtualPixelLut(String mediaType, String mode,
                                               String jsonText) {

        boolean result = false;

        if (loaded
                && buildVirtualPixelLut(getInstance().getID(), mediaType, mode,
                jsonText)) {
            result = true;
        }

        return result;
    }

    /**
     * @param mediaType the name of the media type.
     * @param mode the print mode.
     * @param jsonText The current option set formatted in json.
     * @return true if the given mode has custom ink separations.
     */
    public static boolean hasCustomInkSeparations(String mediaType, String mode,
                                                  String jsonText) {

        boolean result = false;

        if (loaded
                && hasCustomInkSeparations(getInstance().getID(), mediaType, mode,
                jsonText)) {
            result = true;
        }

        return result;
    }

    /**
     * @param mediaType the name of the media type
     * @param mode the print mode.
     * @return true if the given mode has a scale adjust, false otherwise.
     */
    public static boolean useScaleAdjust(String mediaType, String mode) {

        boolean result = false;

        if (loaded && useScaleAdjust(getInstance().getID(), mediaType, mode)) {
            result = true;
        }

        return result;
    }

    /**
     * @param mediaType the name of the media type
     * @param mode the print mode.
     * @return true if the scale adjust is applied after the profile, false otherwise.
     */
    public static boolean scaleAdjustAfterProfile(String mediaType, String mode) {

        boolean result = false;

        if (loaded
                && scaleAdjustAfterProfile(getInstance().getID(), mediaType, mode)) {
            result = true;
        }

        return result;
    }

    /**
     * Opens the mode options for the given mode.
     *
     * @param mode the print mode
     * @param mediaType media type
     * @param jsonText json string
     */
    public static void openModeOptions(String mode, String mediaType, String jsonText) {
        if (loaded)
            modeOptions(getInstance().getID(), mode, mediaType, jsonText);
    }

    /**
     * Gets the abilities of the printer before any settings have been made
     *
     * @param printerName the name of the printer
     * @return the abilities of the printer, 0 if the native library is not loaded.
     */
    public static long getAbilities(String printerName) {

        long result = 0;

        if (loaded) {
            // Returns 0 when not loaded. The caller cannot tell this apart from a printer whose
            // native call reports no abilities.
            result = getAbilities(getInstance().getID(), printerName);
        }

        return result;
    }
    
	/**
	 * Convenience overload that passes an empty property string.
	 */
	public static boolean isMediaArchiveCompatible(String currentMedia,
			String importMedia ) {
	    return isMediaArchiveCompatible( currentMedia, importMedia, "" );
	}
    
	/**
	 * Returns false when the library is not loaded or the native call throws NativeException. Both
	 * are logged and neither reaches the caller.
	 */
	public static boolean isMediaArchiveCompatible(String currentMedia,
		String importMedia, String property) {

		boolean result = false;
		if (loaded) {
			try {
				result = isMediaArchiveCompatible(getInstance().getID(), currentMedia,
						importMedia, property);
			} catch (NativeException nex) {
				ErrorLog.getInstance().logError(nex.getMessage());
			}
		}
		return result;
	}
	
	/**
     * Gets the list of media types for importing
     *
     *@param mediaType
     *            current media name
     *            
     * @param mediaSet
     *            current printer options
     *            
     * @return a list of media that can be imported.
     */
    public static ArrayList<String> getImportMediaList(String mediaType,
    		String mediaSet) {
    	// Convenience overload that passes an empty print mode.
    	return getImportMediaList(mediaType, mediaSet, "");	
    }

	/**
     * Gets the list of media types for importing
     *
     *@param mediaType
     *            current media name
     *            
     * @param mediaSet
     *            current printer options
     *            
     * @param printMode
     *            current print mode
     *
     * @return a list of media that can be imported.
     */
    public static ArrayList<String> getImportMediaList(String mediaType,
    		String mediaSet, String printMode) {
    	// null means the library is not loaded. An empty list means the native call failed or
    	// returned nothing. Callers must handle both.
    	if ( !loaded )
    		return null;
    	
        ArrayList<String> resultList = new ArrayList<String>();
        String[] stringArray = null;
        try
        {
	        stringArray = getImportMediaList(getInstance().getID(), mediaType,
	                mediaSet, printMode);
        }
        catch (NativeException e) {
        	e.printStackTrace();
        	// Native failures return the empty list, not null, so they can be told apart from the
        	// not-loaded case.
        	return resultList;
        }
        catch (Error err)
        {
        	err.printStackTrace();
        	return resultList;
        }

        // A null array from native code gives an empty list.
        if (stringArray != null) {
            for (String string : stringArray) {
                resultList.add(string);
            }
        }
        return resultList;
    }
    
    /**
     * Gets the list of media types and custom optionsets that can be exported to the given printer
     *
     * @param printer the name of the printer. "my_printer", "printer", etc...
     *
     * @return a list of media that can be exported.
     */
    public static ArrayList<String> getExportMediaList(String printer) {
    	// Same contract as getImportMediaList: null if not loaded, otherwise a non-null list that
    	// may be empty.
    	if ( !loaded )
    		return null;
    	
        ArrayList<String> resultList = new ArrayList<String>();
        String[] stringArray = null;
        try
        {            
            stringArray = getExportMediaList(getInstance().getID(), printer);
        }
        catch (NativeException e) {
        	ErrorLog.getInstance().logWarning(e.getMessage());
        	return resultList;
        }
        catch (Error e) {
        	e.printStackTrace();
        	return resultList;
        }
        
        if (stringArray != null) {
            for (String string : stringArray) {
                resultList.add(string);
            }
        }
        return resultList;
    }

    /**
     * Imports the media to the current printer.
     *
     * @param mediaSets The media types in the form of: mediaName printMode
     * @param srcResultFilePaths The paths of the import zip file. This is an output from @getImportMediaList
     * @return true if media was imported successfully, false otherwise
     */
    public static boolean importMedia(
            String srcResultFilePaths, String mediaSets[] ) {

        // mediaSets must be non-null. Its length is read to build the count argument, so a null
        // array throws NullPointerException, which is not caught.
        if ( !loaded )
    		return false;
        
        try
        {
            // The native side takes the array length as a separate count, so the count always
            // matches the Java array passed in.
            return importMedia(getInstance().getID(),
                    srcResultFilePaths,
                    mediaSets, mediaSets.length);
        }
        catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }
        catch ( Error err)
        {
        	err.printStackTrace();
        }
        return false;
    }

    /**
     * Gets import progress status
     *
     * @return current progress of media import. -1 means error occured.
     */
    public static int getImportStatus() {
        // -1 is the error value. It is also returned when the library is not loaded or the native
        // method is missing.
        int result = -1;

        if (loaded) {
            try {
                result = getImportStatus(getInstance().getID());
            } catch (NativeException nex) {
            	result = -1;
            }
            catch (UnsatisfiedLinkError ule) {
            	result = -1;
            }
        }

        return result;
    }

    /**
     * Exports the selected media to the given printer
     *
     * @param printerName the name of the printer. "my_printer", "printer", etc...
     * @param dstResultFilePaths The paths of the exported zip files.
     * @param mediaSets The media types in the form "mediaName printMode"
     *
     * @return true if media was exported successfully, false otherwise
     */
    public static boolean exportMedia(String printerName, String dstResultFilePaths, String mediaSets[]) {

        // As in importMedia, mediaSets must be non-null because its length is read.
        if ( !loaded )
    		return false;
        
        try
        {
            return exportMedia(getInstance().getID(),
                                           printerName,
                                           dstResultFilePaths,
                                           mediaSets, mediaSets.length);
        }
        catch( NativeException nex ) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }
        catch( Error err) {
        	err.printStackTrace();
        }
        
        return false;
    }

    /**
     * Gets the progress of the media export
     *
     * @return the current progress of a media export, -1 means error occured.
     */
    public static int getExportStatus() {
        // Same error contract as getImportStatus: -1 when not loaded, on NativeException, or on
        // UnsatisfiedLinkError.
        int result = -1;

        if (loaded) {
            try {
                result = getExportStatus(getInstance().getID());
            } catch (NativeException nex) {
                result = -1;
            }
            catch (UnsatisfiedLinkError ule) {
            	result = -1;
            }
        }

        return result;
    }

    /**
     * Does a printer state update.
     *
     * @param mediaType
     *            media type
     * @param jsonText
     *            jason text
     */
    public static void doStatusUpdate(String mediaType, String jsonText) {
    	
        // Not loaded means a silent no-op. NativeException is logged as a warning and not
        // rethrown.
        if ( !loaded )
    		return;
        
        try {

            doStatusUpdate(getInstance().getID(), mediaType, jsonText);
        } catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }
    }

    /**
     * Gets the valid resolutions for the current printer and options
     *
     * @param printerName the name of the printer. "my_printer", "printer", etc...
     * @param mediaType the name of the media type.
     * @param mediaSet JSON formatted set of media options in use.
     * @param resList list of target resolutions ("linesPerMm,pixelsPerLine spotSize maxValidDotsPerPixel")
     *
     * @return the valid resolutions for the current printer and options.
     */
    public static List<String> getValidResList(String printerName,
            String mediaType, String mediaSet, String[] resList) {

        // null when not loaded. A null or empty resList skips the native call and returns an empty
        // list.
        if ( !loaded )
    		return null;
        
        List<String> resultList = new ArrayList<String>();
        String[] stringArray;

        if (resList != null && resList.length > 0) {
            try
            {
	            // resList.length is passed as the count, so the native side never sees a count
	            // that differs from the array.
	            stringArray = getValidResList(getInstance()
	                    .getID(), printerName, mediaType, mediaSet, resList,
	                    resList.length);
	
	            if (stringArray != null) {
	                for (String string : stringArray) {
	                    resultList.add(string);
	                }
	            }
            }
            catch (NativeException nex) {
            	ErrorLog.getInstance().logWarning(nex.getMessage());
            }
        }
        return resultList;
    }

    /**
     * Gets the valid resolutions for the current printer and options
     *
     * @param printerName the name of the printer. "my_printer", "printer", etc...
     * @param mediaType the name of the media type.
     * @param mediaSet JSON formatted set of media options in use.
     * @param resAliases list of target resolution aliases
     *
     * @return the valid resolutions for the current printer and options.
     */
    public static List<String> getValidResListAlias(String printerName,
                                               String mediaType, String mediaSet, String[][] resAliases)
    {
        // Same contract as getValidResList. Only the outer array length is passed, and inner
        // arrays may differ in length.
        if ( !loaded )
    		return null;

        List<String> resultList = new ArrayList<String>();
        String[] stringArray;

        if (resAliases != null && resAliases.length > 0) {
            try
            {
                stringArray = getValidResListAlias(getInstance()
                        .getID(), printerName, mediaType, mediaSet, resAliases,
                        resAliases.length);

                if (stringArray != null) {
                    for (String string : stringArray) {
                        resultList.add(string);
                    }
                }
            }
            catch (NativeException nex) {
            	ErrorLog.getInstance().logWarning(nex.getMessage());
            }
        }

        return resultList;
    }

    /**
     * Validate that we can support the current resolution alias setting for this printer.
     * If using resolution aliases caused many of the pre-existing resolution/mode settings to now be invalid, then this can return false.
     *
     * @param printerName The name of the current printer
     *
     * @return true if the given printer supports resolution aliases, false otherwise.
     */
    public static boolean useResAlias(String printerName )
    {
        if ( !loaded )
    		return false;
        
        boolean result = false;

        try {
            // Returns false both when aliases are unsupported and when the native call threw.
            result = useResAlias(getInstance().getID(), printerName);
        } catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }

        return result;
    }

    /**
     * Validates the selected print options for the given printer and media type.
     *
     * @param printerName
     *            current printer name
     * @param mediaType
     *            current media name
     * @param optionSet
     *            current printer options
     * @return true if validation is successful, false otherwise
     */
    public static boolean validateModeSet(String printerName,
            String mediaType, String optionSet) {
    	
        if ( !loaded )
    		return false;
        
        boolean result = false;

        try {
            // Returns false both for an invalid option set and for a native failure. The failure
            // is logged as a warning only.
            result = validateModeSet(getInstance().getID(), printerName,
                    mediaType, optionSet);
        } catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }

        return result;
    }

    /**
     * Validates the selected media options for the given printer
     *
     * @param printerName
     *            current printer name
     * @param optionSet
     *            current printer options
     * @return true if validation is successful, false otherwise
     */
    public static boolean validateMediaSet(String printerName,
            String optionSet) {

        if ( !loaded )
    		return false;
        
    	boolean result = false;

        try {
            result = validateMediaSet(getInstance().getID(), printerName,
                    optionSet);
        } catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }

        return result;
    }

    /**
     * Adjusts the dot pattern for the given printer for certain OEM configurations.
     *
     * @param printerName
     *            current printer name
     * @return true if dot pattern was adjusted successfully, false otherwise
     */
    public static boolean adjustOEMDotPattern(String printerName)
    {
        if ( !loaded )
    		return false;

        boolean result = false;

        try {
            result = adjustOEMDotPattern(getInstance().getID(), printerName);
        } catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }

        return result;
    }

    /**
     * Gets the input folder location.
     *
     * @param printerName
     *            current printer name
     * @return input folder location, if printerName is not valid or if an error
     *         occured returns null
     */
    public static File getInputFolder(String printerName) {
    	// Returns a File only for a non-empty path that exists and is a directory on disk at call
    	// time. Otherwise it returns null.
    	if ( !loaded )
    		return null;
    	
    	File result = null;
    	
    	try
    	{
	    	
	        String inFolder = getInputFolder(getInstance().getID(), printerName);
	        // A null or empty native string means there is no folder, not the current directory.
	        if (inFolder != null && inFolder.length() != 0) {
	            result = new File(inFolder);
	            if (!result.exists() || !result.isDirectory())
	                result = null;
	        }
    	}
    	catch (NativeException nex) {
    		ErrorLog.getInstance().logWarning(nex.getMessage());
    	}
        return result;
    }

    /**
     * Returns a Json formatted string of the the requested information given
     * the state of the printer.
     *
     * @param printerName
     *            name of the printer
     * @param mediaName
     *            name of the media
     * @param jsonProperties
     *            Json formatted string of properties.
     * @param infoNum
     *            information number of what information is required
     * @return a Json formatted string of the the requested information given
     *         the state of the printer.
     */
    public static String getInfoString(String printerName, String mediaName, String jsonProperties,
            int infoNum) {
    	// infoNum should be one of the SP_INFO_STR_* constants. null means not loaded or a native
    	// failure.
    	if ( !loaded )
    		return null;
        String result = null;
        try
        {
        	result = getInfoString(getInstance()
                    .getID(), printerName, mediaName, jsonProperties, infoNum);
        }
        catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }
        
        return result;
    }

    /**
     * Gets a list of the media supported by the printer.
     *
     * @param printerName
     *            the name of the printer
     * @param jsonProperties
     *            Json formatted string of properties.
     * @return list of all media supported by the printer.
     */
    public static String getMediaTypeList(String printerName, String jsonProperties) {
    	if ( !loaded )
    		return null;

        String result = null;
        try
        {
        	result = getMediaTypeList( getInstance().getID(), printerName, jsonProperties );
        }
        catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }
        catch( ArrayStoreException are ) {
            ErrorLog.getInstance().logWarning(are.getMessage());
        }
        return result;
    }

    /**
     * Gets a list of the modes supported by a printer/media.
     *
     * @param printerName
     *            the name of the printer
     * @param jsonProperties
     *            Json formatted string of properties.
     * @param mode
     *            mode string
     * @return the mode property for the media failing that the printer
     *         property, failing that the default value
     */
    public static String getPrintModeList(String printerName,
            String jsonProperties, String mode) {
    	if ( !loaded )
    		return null;
        String result = null;
        try
        {
        	result = getPrintModeList(getInstance().getID(), printerName,
                    jsonProperties, mode);
        }
        catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }
        return result;
    }

    /**
     * Get the value of the requested media option and performs an internal
     * auto calculation
     *
     * @param printerName
     *            current printer name
     * @param option
     *            name of the option we need
     * @param jsonProperties
     *            Json formatted string of properties.
     * @return the value of the requested mode option failing that default value
     */
    public static int autoMediaOptions(String printerName, String option,
            String jsonProperties) {
    	// -1 is returned when not loaded or after a native failure. It can collide with a real
    	// option value of -1.
    	if ( !loaded )
    		return -1;
        int result = -1;
        try
        {
            result = autoMediaOptions(getInstance().getID(), printerName,
                    option, jsonProperties);
        }
        catch (NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }
        return result;
    }

    /**
     * Get the value of the requested mode option and performs an internal auto
     * calculation
     *
     * @param printerName
     *            current printer name
     * @param mediaName
     *            current media name
     * @param optionName
     *            name of the option we need
     * @param jsonProperties
     *            Json formatted string of properties.
     * @return the value of the requested mode option failing that default value
     */
    public static int autoModeOptions(String printerName, String mediaName,
            String optionName, String jsonProperties) {

    	// Same -1 fallback as autoMediaOptions.
    	if ( !loaded )
    		return -1;
        int result = -1;

        try
        {
            result = autoModeOptions(getInstance().getID(), printerName,
                	mediaName, optionName, jsonProperties);
        }
        catch( NativeException nex) {
        	ErrorLog.getInstance().logWarning(nex.getMessage());
        }
        return result;
    }

    /**
     * Validate that the current ink configuration has no invalid conditions set that might apply only on a specific media.
     * ex. Validate that the ink configuration set is valid for the currently selected Media
     *
     * @param printerName
     *            current printer name
     * @param jsonProperties
     *            Json formatted string of properties.
     * @return true if validation is successful, false otherwise
     */
    public static boolean validateInkConfig(String printerName, String jsonProperties)
    {
    	if ( !loaded )
    		return false;

        boolean result = false;

        try
        {
            result = validateInkConfig(getInstance().getID(), printerName, jsonProperties);
        }
        catch (NativeException nex) {
            ErrorLog.getInstance().logWarning(nex.getMessage());
        }

        return result;
    }

    /**
     * Get the valid ink limits for the current printer/media/mode combination
     *
     * @param printerName
     *            current printer name
     * @param mediaType
     *            current media name
     * @param optionSet
     *            current option set name
     * @return the valid ink limits for the current printer/media/mode combination
     */
    public static int[] getDefaultInkLimits(String printerName, String mediaType, String optionSet)
    {
    	// null means not loaded or a native failure. A non-null array is returned as the native
    	// side produced it.
    	if ( !loaded )
    		return null;

        int[] result = null;

        try
        {
        	result = getDefaultInkLimits(getInstance().getID(), printerName, mediaType, optionSet);
        }
        catch (NativeException nex) {
            ErrorLog.getInstance().logWarning(nex.getMessage());
        }

        return result;
    }

    /**
     * Get whether the current printer needs/can recalibrate.
     *
     * @param printerName
     *            current printer name
     * @param mediaType
     *            current media name
     * @param optionSet
     *            current option set name
     * @return SP_PRINTER_RECALIBRATE_NO or SP_PRINTER_RECALIBRATE_YES or SP_PRINTER_RECALIBRATE_YES_EX
     */
    public static int canPrinterRecalibrate(String printerName, String mediaType, String optionSet)
    {
    	// 0 equals SP_PRINTER_RECALIBRATE_NO, so not loaded and native failure both read as "no
    	// recalibration".
    	if ( !loaded )
    		return 0;

        int result = 0;

        try
        {
        	result = canPrinterRecalibrate(getInstance().getID(), printerName, mediaType, optionSet);
        }
        catch (NativeException nex) {
            ErrorLog.getInstance().logWarning(nex.getMessage());
        }

        return result;
    }

    /**
     * Perform the internal spectral recalibration calculations for the given printer configuration
     *
     * @param printerName
     *            current printer name
     * @param mediaType
     *            current media name
     * @param optionSet
     *            current option set name
     * @return true if calibration is successful, false otherwise
     */
    public static boolean doInternalCalibration(String printerName, String mediaType, String optionSet)
    {
    	if ( !loaded )
    		return false;

        boolean result = false;

        try
        {
        	result = doInternalCalibration(getInstance().getID(), printerName, mediaType, optionSet);
        }
        catch (NativeException nex) {
            ErrorLog.getInstance().logWarning(nex.getMessage());
        }

        return result;
    }

    /**
     * Destructor
     */
    @Override
    protected void finalize() {

        // Releases the native object when the collector finalizes this instance.
        this.clean();
    }

    /**
     * Clean up any allocated resources
     */
    public void clean() {
        // Destroys the native object only once. objectPtr is zeroed afterwards, so a second call
        // skips the native destroy.
        if (loaded && objectPtr != 0) {
            try {
                destroySPPrinter(objectPtr);
            } catch (NativeException nex) {
            	ErrorLog.getInstance().logError(nex.getMessage());
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        // Cleared even if destroy threw, so the same address is never destroyed twice.
        objectPtr = 0;
        // Clears the singleton under the same lock as getInstance, so a later call builds a fresh
        // native object instead of reusing this one.
        synchronized ( SPPrinter.class ) {
            instance = null;
        }
    }

    // native functions here

    /**
     * Transmit the registration of the native library with the JVM. MUST be
     * called before any other native methods are called.
     */
    private static native void RegisterNatives();
    
    /**
     * Create a new spprinter object
     */
    private static native long createSPPrinter();

    /**
     * Destroy a new spprinter object
     *
     * @param ID
     *            spprinter object pointer
     */
    private static synchronized native void destroySPPrinter(long ID);

    /**
     * Exports the selected media to the indicated printer
     *
     * @param ID
     *              spprinter object pointer address.
     * @param printerName
     *              the name of the printer.
     * @param dstResultFilePaths
     *              The paths of the export zip files.
     * @param optionSets
     *              The optionsets types in the form "mediaName printMode"
     * @param optionSetCount
     *              length of optionSets
     *
     * @return true if media was exported successfully, false otherwise
     */
    private static native boolean exportMedia(long ID, String printerName, String dstResultFilePaths, String optionSets[], int optionSetCount );
    
    /**
     * Gets the list of media types and custom optionsets that can be exported to the given printer
     *
     * @param printerName
     *              the name of the printer. "my_printer", "printer", etc...
     *
     * @return a list of media that can be exported.
     */
    private static native String[] getExportMediaList(long ID, String printerName);
    
    /**
     * Imports the media to the current printer.
     *
     * @param srcResultFilePaths
     *              The paths of the import zip file. This is an output from @getImportMediaList
     * @param optionSets
     *              The optionsets types in the form of: mediaName printMode
     * @param optionSetCount
     *              The number of optionsets to import.
     *
     * @return true if media was imported successfully, false otherwise
     */
    private static native boolean importMedia(long ID, String srcResultFilePaths, String optionSets[], int optionSetCount );
    
    /**
     * Gets the list of media types for importing
     * 
     * @param mediaType
     *              current media name
     * @param mediaOptionSet
     *              current printer options
     * @param printMode
     *              current print mode
     *
     * @return a list of media that can be imported.
     */
    private static native String[] getImportMediaList(long ID, String mediaType, String mediaOptionSet, String printMode);
    
    /**
     * Gets the progress of the media import
     *
     * @return the current progress of a media import
     */
    private static native int getImportStatus(long ID );
    
    /**
     * Gets export progress status
     * 
     * @param ID
     *            spprinter object pointer address.
     *
     * @return the current progress of a media export
     */
    private static native int getExportStatus(long ID );

    /**
     * Get the value of the requested media option
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mediaType
     *            the name of the media type.
     * @param jsonText
     *            Json formatted string of a mode option.
     * @return the value of the requested media option failing that default value
     */
    private static native int mediaOptions(long ID, String mediaType,
            String jsonText);

    /**
     * Get the value of the requested mode option
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mode
     *            name of the option we need
     * @param mediaType
     *            The name of the media to use
     * @param jsonText
     *            Json formatted string of a mode option.
     * @return the value of the requested mode option failing that default value
     */
    private static native int modeOptions(long ID, String mode,
            String mediaType, String jsonText);

    /**
     * Does the given mode have additional options
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mode
     *            mode string
     * @return 1 if has additional options, 0 otherwise, -1 if error
     */
    private static native int hasModeOptions(long ID, String mode);

    /**
     * Does the given mode use a scale adjust
     *
     * @param ID
     *            spprinter object pointer address.
     *
     * @param mediaType
     *            the name of the media to use
     * @param jsonText
     *            Json formatted string of a mode option.
     * @return true if it does, false if not
     */
    private static native boolean useScaleAdjust(long ID, String mediaType,
            String jsonText);

    /**
     * Is the scale adjust of the given mode applied after the profile
     *
     * @param ID
     *            spprinter object pointer address.
     *
     * @param mediaType
     *            the name of the media to use
     * @param jsonText
     *            Json formatted string of a mode option.
     * @return true if it is, false if not
     */
    private static native boolean scaleAdjustAfterProfile(long ID,
            String mediaType, String jsonText);

    /**
     * Does the given media type have additional options
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mediaType
     *            the name of the media type.
     * @return true if has additional options, false otherwise
     */
    private static native boolean hasMediaOptions(long ID, String mediaType);

    /**
     * Does the given mode have ink restrictions
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mediaType media type
     * @param mode
     *            mode string
     * @param jsonText Json formatted string of a mode option.
     * @return true if has ink restrictions, false otherwise
     */
    private static native boolean enableInkRestrictions(long ID, String mediaType,
                                                String mode, String jsonText);

    /**
     * Build the virtual pixel lut
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mediaType media type
     * @param mode
     *            mode string
     * @param jsonText Json formatted string of a mode option.
     * @return true if successful, false otherwise
     */
    private static native boolean buildVirtualPixelLut(long ID, String mediaType,
                                                String mode, String jsonText);

    /**
     * Does the given mode have custom ink separations
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mediaType the name of the media type.
     * @param mode
     *            mode string
     * @param jsonText Json formatted string of a mode option.
     * @return true if it has custom ink separations, false otherwise
     */
    private static native boolean hasCustomInkSeparations(long ID, String mediaType,
                                                  String mode, String jsonText);

    /**
     * Gets the abilities of a printer
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mode
     *            the name of the printer
     * @return the abilities of the printer
     */
    private static native long getAbilities(long ID, String mode);

    /**
     * Does a printer state update and refreshes information.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mediaType
     *            the name of the media type.
     * @param jsonText
     *            Json formatted string of a mode option.
     */
    private static native void doStatusUpdate(long ID, String mediaType,
            String jsonText);

    /**
     * Gets the input folder of the given printer.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param printerName
     *            the name of the printer.
     * @return the requested folder string.
     */
    private static native String getInputFolder(long ID, String printerName);

    /**
     * Gets the valid resolutions for the current printer and options
     *
     * @param ID
     *            spprinter object pointer address.
     * @param printerName
     *            current printer name
     * @param mediaType
     *            current media name
     * @param optionSet
     *            current option set name
     * @param resList
     *            list of target resolutions ("linesPerMm,pixelsPerLine spotSize
     *            maxValidDotsPerPixel")
     * @param resSize
     *            size of resList
     * @return a list of valid resolution names
     */
    private static native String[] getValidResList(long ID, String printerName,
            String mediaType, String optionSet, String[] resList, int resSize);

    /**
     * Gets the valid resolutions for the current printer and options
     *
     * @param ID
     *            spprinter object pointer address.
     * @param printerName
     *            current printer name
     * @param mediaType
     *            current media name
     * @param optionSet
     *            current option set name
     * @param resAliases
     *            list of target resolution aliases
     * @param aliasSize
     *            size of resAliases
     * @return a list of valid resolution names
     */
    private static native String[] getValidResListAlias(long ID, String printerName,
                                                   String mediaType, String optionSet, String[][] resAliases, int aliasSize);

    /**
     * Validates the selected print options for the given printer and media
     * type.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param printerName
     *            current printer name
     * @param mediaType
     *            current media name
     * @param optionSet
     *            current option set name
     * @return true if successful, false otherwise
     */
    private static native boolean validateModeSet(long ID, String printerName,
            String mediaType, String optionSet);

    /**
     * Validates the selected media options for the given printer.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param printerName
     *            current printer name
     * @param optionSet
     *            current media option set name
     * @return true if successful, false otherwise
     */
    private static native boolean validateMediaSet(long ID, String printerName,
            String optionSet);

    /**
     * Adjusts the dot pattern for the given printer for certain OEM configurations.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param printerName
     *            current printer name
     * @return true if dot pattern was adjusted successfully, false otherwise
     */
    private static native boolean adjustOEMDotPattern(long ID, String printerName);

    /**
     * Check to determine whether the import media is compatible with the current media.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param mediaType
     *            current media name
     * @param importPath
     *            the media to import
     * @param mode
     *            additional property, may be empty
     * @return true if the import media is compatible, false otherwise
     */
    private static native boolean isMediaArchiveCompatible(long ID, String mediaType, String importPath, String mode);
   
    /**
     * Validate that the printer supports resolution aliases and that setting the current resolution to the equivalent aliased resolution will not
     * cause invalid modes/media settings.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param printerName
     *           current printer name
     * @return true if successful, false otherwise
     */
    private static native boolean useResAlias(long ID, String printerName);

    /**
     * Returns a Json formatted string of the specific printer property given
     * the state of the printer and media options.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param property
     *            name of the property to request
     * @param optionSet
     *            current option set name
     * @param mediaType
     *            current media type
     * @param infoNum
     *            an internal value from the following list: SP_INFO_STR_DEFAULT_INKTARGET
     *                                                      SP_INFO_STR_ICC_PRESET
     *                                                      SP_INFO_STR_DEFAULT_VARDOT
     * @return a Json formatted string of the the requested property of the printer given
     *         the state of the printer and given mode
     */
    private static native String getInfoString(long ID, String property, String optionSet,
            String mediaType, int infoNum);

    /**
     * Gets a list of media types supported by a specific printer and
     * options.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param property
     *            name of the printer
     * @param optionSet
     *            options of the media
     * @return the list of media types
     */
    private static native String getMediaTypeList(long ID,String property,
            String optionSet);

    /**
     * Gets a list of properties supported by a specific printer/media pair and
     * options.
     *
     * @param ID
     *            spprinter object pointer address.
     * @param property
     *            name of the property to request
     * @param optionSet
     *            options of the media
     * @param mode
     *            name of the option we need
     * @return the mode property for the media failing that the printer
     *         property, failing that the default value
     */
    private static native String getPrintModeList(long ID,String property,
            String optionSet, String mode);

    /**
     * Get the value of the requested media option and performs an internal
     * auto calculation
     *
     * @param ID
     *            spprinter object pointer address.
     * @param option
     *            name of the option we need
     * @param optionSet
     *            options of the media
     * @param property
     *            name of the property to request
     * @return the value of the requested mode option failing that default value
     */
    private static native int autoMediaOptions(long ID, String option,
            String optionSet, String property);

    /**
     * Get the value of the requested media option and performs an internal
     * auto calculation
     *
     * @param ID
     *            spprinter object pointer address.
     * @param property
     *            name of the property to request
     * @param optionSet
     *            options of the media
     * @param mediaName
     *            mediaName of the media type
     * @param optionName
     *            options of the media
     * @return the value of the requested mode option failing that default value
     */
    private static native int autoModeOptions(long ID, String property,
                                       String optionSet, String mediaName, String optionName);

    /**
     *
     * @param ID spprinter object pointer
     * @param printerName
     *            the name of the printer
     * @param mediaType
     *            name of the property to request
     * @return true if the validation is successful, false otherwise
     */
    private static native boolean validateInkConfig(long ID, String printerName, String mediaType);

    /**
     *
     * @param ID spprinter object pointer
     * @param printerName
     *            the name of the printer
     * @param mediaType
     *            name of the media type
     * @param modeType
     *            name of the property to request
     * @return an array of ints representing the current ink limits
     */
    private static native int[] getDefaultInkLimits(long ID, String printerName, String mediaType, String modeType);

    /**
     *
     * @param ID spprinter object pointer
     * @param printerName the name of the printer
     * @param mediaType name of the media type
     * @param modeType name of the property to request
     * @return SP_PRINTER_RECALIBRATE_NO, SP_PRINTER_RECALIBRATE_YES, or SP_PRINTER_RECALIBRATE_YES_EX
     */
    private static native int canPrinterRecalibrate(long ID, String printerName, String mediaType, String modeType);

    /**
     * Perform the internal spectral recalibration calculations for the given printer configuration
     *
     * @param ID spprinter object pointer
     * @param printerName current printer name
     * @param mediaType current media name
     * @param modeType current option set name
     * @return true if calibration is successful, false otherwise
     */
    private static native boolean doInternalCalibration(long ID, String printerName, String mediaType, String modeType);
}
