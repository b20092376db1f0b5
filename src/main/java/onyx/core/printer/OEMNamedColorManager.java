package onyx.core.printer;

import java.io.File;
import java.util.ArrayList;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.jnit.NativeException;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.ResData;

/**
 * This manager handles the interaction with the native OEM named color
 * table library.
 *
 * It keeps a handle to the native object across all methods to avoid the
 * method arg lists ballooning
 *
 * It's 'clean' method should be called as a part of preparing for shutdown
 *
 */
public class OEMNamedColorManager implements Cloneable
{
    public static final int CNTStat_Error = -1;
    public static final int CNTStat_Ok = 0;
    public static final int CNTStat_BadPrinter = 1;
    public static final int CNTStat_InvalidConfig = 2;
    public static final int CNTStat_Unsupported = 3;
    public static final int CNTStat_Cancel = 4;
    

    /** last status issued during the JNIT interface  */
    private String lastStatus = null;

    /** pointer to the native OEMNamedColorTable object */
    private long objectPtr = 0;
    
    private int selectedIndex = -1;    

    private IPrinter printer;
    
    private boolean hasEngines = false;

    /** names of the available CNT engines */
    private ArrayList<String> oemNamedColorEngines = new ArrayList<String>();

    private String oemNameString = null;

    /**
     * Set once in the static block; when false every native-backed method returns early or returns
     * a default.
     */
    private static boolean loaded = false;
    private static final String NATIVE_LIBRARY = "joemnamedcolortable";
    private static final String OEM_SCET_PREFIX = "OEMCNT";

    static
    {
        loaded = DllLoader.load(NATIVE_LIBRARY);
        if (loaded)
        {
            try
            {
                // If native registration fails the library counts as not loaded.
                RegisterNatives();
            }
            catch (Exception | UnsatisfiedLinkError e)
            {
                loaded = false;
            }
        }
    }

    /**
     * With no native library, printer stays null, which later turns makeNamedColorTable into a
     * no-op returning false.
     */
    public OEMNamedColorManager(IPrinter printer)
    {
        if (loaded)
        {
            if (objectPtr == 0)
            {
                objectPtr = createOemCntObj(printer.getName());
            }            
            this.printer = printer;
        }
        else
        {
            this.objectPtr = 0;
            this.printer = null;
        }       
    }

    /**
     * Obtains the pointer to the native object
     */
    private void getObjectPointer()
    {
        if (!loaded || printer == null)
        {
            return;
        }
               
        if (objectPtr == 0)
        {
            this.objectPtr = createOemCntObj(printer.getName());
        }  
    }
    
    /**
     * Returns true if any OEM Named Color engines are registered with this
     * printer
     * @return boolean true or false
     */
    public boolean hasNamedColorEngines()
    {
    	getObjectPointer();

    	// A true result is cached; a false one is asked for again on each call.
    	if (hasEngines == false && objectPtr != 0)
    	{
    		hasEngines = hasNamedColorEngines(objectPtr);    		
    	}

    	return hasEngines;
    }

    /**
     * Retrieves the names of the OEM named color engines available for
     * the printer.
     * 
     * @return list of engine names
     */
    public ArrayList<String> getNamedColorEngines()
    {
        getObjectPointer();
        getOEMNamedColorEngines();

        return oemNamedColorEngines;
    }

	private void getOEMNamedColorEngines()
	{
		if (objectPtr == 0)
        {
            return;
        }

        // The list is cleared before the native call, so a NativeException leaves it empty and
        // hasEngines false.
        oemNamedColorEngines.clear();
        hasEngines = false;

		String[] engines = null;
		try
		{
			engines = getOEMNamedColorEngines(objectPtr);
		}
		catch(NativeException e)
		{
			ErrorLog.getInstance().logError(  "OEMNamedColorManager ("
			      + objectPtr + ") threw NativeException " + e.getMessage());
			return;
		}

		if (engines != null)
        {
            for (String engine : engines)
            {
            	// the native engine names use underscores in place of
            	// spaces; show them with spaces
                engine = engine.replace('_', ' ');
                
                oemNamedColorEngines.add(engine);
            }
            hasEngines = oemNamedColorEngines.size() > 0;
        }
	}

    /**
     * Creates an OEM named color table file
     * 
     * @param engineName engineName
     * @param scetPath full path nad name of the SCET file to process
     * @param uscarPath fullpath of the curve file to write
     * @return true or false
     */
    public boolean makeNamedColorTable(String engineName,
                                       String scetPath,
                                       String uscarPath)
    {
        if (!loaded || printer == null || scetPath == null
            || uscarPath == null)
        {
            return false;
        }

        // Make sure the paths are formatted correctly
        // for the host path separator.
        char fileSep = File.separatorChar;        
        if (fileSep != '/')
        {
            // For regex replacement a backslash separator must be escaped as "\\\\".
            String hostSep = (fileSep == '\\') ? "\\\\" : Character.toString(fileSep);
            String hostTripleSep = hostSep + hostSep + hostSep;
            // Replace forward slashes with host separator
            uscarPath = uscarPath.replaceAll("/", hostSep);
            // Runs of three host separators are removed from the path entirely.
            uscarPath = uscarPath.replaceAll(hostTripleSep, "");           
            // Now, adjust scet paths
            scetPath = scetPath.replaceAll("/", hostSep);
            scetPath = scetPath.replaceAll(hostTripleSep, "");
        }
        
        int returnCode = CNTStat_Error;
        boolean tempObj = false;
        
        // A native object created only for this call is destroyed again by clean() before
        // returning.
        if (objectPtr == 0)
        {
            objectPtr = createOemCntObj(printer.getName());
            tempObj = true;
        }
        
        if (oemNamedColorEngines.isEmpty())
        {
            try
            {
                // Fill the list with the engine names, shown with spaces as elsewhere.
                String[] engines = getOEMNamedColorEngines(objectPtr);
                if (engines != null)
                {
                    for (String engine : engines)
                    {
                        oemNamedColorEngines.add(engine.replace('_', ' '));
                    }
                }
            }
            catch(NativeException e)
            {
                ErrorLog.getInstance().logError( e.getMessage());
                return false;
            } 
        } 
        
        this.selectedIndex = oemNamedColorEngines.indexOf(engineName);
        
        try
        {
            returnCode = OEMNamedColorManager.makeNamedColorTableFile(
                objectPtr, selectedIndex, scetPath, uscarPath);
        }
        catch (Exception e)
        {
            ErrorLog.getInstance().logError(e.getMessage());
        }

        boolean success = processReturnCode(returnCode);

        if (tempObj)
        {
            clean();
        }
        
        return success;
    }

    private boolean processReturnCode(int returnCode)
    {
        boolean result = false;
        switch (returnCode)
        {
            case CNTStat_Error:
                lastStatus = "CNTStat_Error";
                break;

            case CNTStat_Ok:
                lastStatus = "CNTStat_Ok";
                result = true;
                break;

            case CNTStat_BadPrinter:
                lastStatus = "CNTStat_BadPrinter";
                break;

            case CNTStat_InvalidConfig:
                lastStatus = "CNTStat_InvalidConfig";
                break;

            case CNTStat_Unsupported:
                lastStatus = "CNTStat_Unsupported";
                break;

            case CNTStat_Cancel:
                lastStatus = "CNTStat_Cancel";
                break;

            default:
                // Any code outside the known statuses counts as a failure.
                lastStatus = "default? That's not valid: " + returnCode;
                break;
        }
        return result;
    }
        
    /**
     * Resets the state variables of this manager
     */
    public void clean()
    {
        if (!loaded)
        {
            return;
        }

        oemNamedColorEngines.clear();

        // objectPtr is reset to 0 so a later call makes a new native object instead of reusing a
        // freed one.
        if (objectPtr != 0)
        {
            try
            {
                OEMNamedColorManager.destroyOemCntObj(objectPtr);
            }
            catch (NativeException e)
            {
                logError(e.getLocalizedMessage(),
                         "clean", "", null, null, null);
            }

            objectPtr = 0;
        }
    }

    /**
     * Logs an error message together with the state of this manager and
     * the given media, mode and resolution data.
     */
    public void logError(String exceptionMessage, 
                         String methodName, 
                         String pathString,
                         final IMedia media, 
                         final IMode mode, 
                         final ResData resData)
    {
        ErrorLog.getInstance().logError(
                exceptionMessage
                        + "\t\tin OEMNamedColorManager." + methodName + "\n"
                        + "\tobjectPtr=" + objectPtr + ',' 
                        + "selectedIndex=" + selectedIndex
                        + "\n\tpathString=" + pathString
                        + "\n\tprinter: "
                        + ((media != null) ? media.getMediaGroup().getPrinter().
                            getName() : "null")
                        + "\n\tmedia group: "
                        + ((media != null) ? media
                                .getMediaGroup().getName() : "null")
                        + "\n\tmedia: "
                        + ((media != null) ? media
                                .getName() : "null")
                        + "\n\tmode: "
                        + ((mode != null) ? mode
                                .getName() : "null")
                        + "\n\tresolutionData: "
                        + ((resData != null) ? resData.getName() 
                            + " with (" + resData.getResolution().getResX() + " x "
                            + resData.getResolution().getResY() + ")" : "null"));
    }

    private static native void RegisterNatives();

    private native static long createOemCntObj(String printerName);

    private native static void destroyOemCntObj(long objptr);

    private native static boolean hasNamedColorEngines(long objptr);
	
    private native static String[] getOEMNamedColorEngines(long objptr);

    private native static int makeNamedColorTableFile(long objptr,
                                                      int index,
                                                      String scetName,
                                                      String uscarName);

	/**
	 * Clone of this OEMNamedColorManager with its own list of engine names
	 */
    @Override
    public OEMNamedColorManager clone()
    {
        try
        {
            // The copy gets its own native object on first use, so clean() on one copy does not
            // free the object the other still holds.
            OEMNamedColorManager copy = 
                (OEMNamedColorManager) super.clone();
            copy.objectPtr = 0;
            copy.oemNamedColorEngines = new ArrayList<String>();
            for (String engine : oemNamedColorEngines)
            {
                copy.oemNamedColorEngines.add(engine);
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
    
    /**
     * Equals function for the OEMNamedColorManager
     * If the printers are equal, the NamedColorManagers are equal
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final OEMNamedColorManager other = (OEMNamedColorManager) obj;
        // Equality depends only on the printer; two null printers are equal.
        if (this.printer != other.printer
                && (this.printer == null || !this.printer
                        .equals(other.printer)))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;
        if (printer != null)
        {
            hash = printer.hashCode();
        }
        return hash;
    }
}
