package onyx.core.colorprocess;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.printer.InkConfig;

/*
 *
 * The Varriable dots curve editor.
 *
 * Contains a JNI interface to the NGUI Edit Varriable dots curver editor (jcolorprocess.dll)
 */
public class EditVarDotCurves
{
    /**
     * Only read or written inside the synchronized static getInstance().
     */
    @GuardedBy("EditVarDotCurves.class")
    private static EditVarDotCurves instance = null;

    private long objPtr = 0;

    private final static String NATIVE_LIBRARY = "jcolorprocess";
    /**
     * This is a separate flag from ColorDeviceManager.loaded even though both load the same
     * library, so either class can be disabled without the other.
     */
    private static boolean loaded = false;

    static
    {
        loaded = DllLoader.load( NATIVE_LIBRARY );

        if( loaded )
        {
            try
            {
                RegisterNatives();
            }
            catch( Exception | LinkageError e )
            {
                loaded = false;
            }
        }
    }

    /**
     * The constructor for the native peer.
     */
    private EditVarDotCurves() { }

    /**
     * The accessor to the singleton instance of the cilent. This method must be
     * synchronized.
     *
     * @return Returns the singleton instance of this class.
     */
    synchronized public static EditVarDotCurves getInstance() {
        if( instance == null ) {
            instance = new EditVarDotCurves();
        }

        return instance;
    }

    /**
     * Displays the standard Edit Var Dot Curves dialog.
     *
     * @param inkConfig  The ink configuration to display in the editor.
     * @return the modified ink configuration, or null.
     * @throws ColorProcessException
     */
    public InkConfig displayVarDotCurvesEditor( InkConfig inkConfig ) throws ColorProcessException
    {
        // Returns null in three cases: the library is unavailable, the config serialises to null
        // or an empty string, or the editor returns nothing. Callers cannot tell these apart.
        if( loaded )
        {
            String inputConfig = InkConfig.toXMLString(inkConfig);

            if(inputConfig != null && inputConfig.length() > 0)
            {
                try
                {
                    String modifiedConfig = editVarDotCurves(inputConfig);

                    if(modifiedConfig != null && modifiedConfig.length() > 0)
                    {
                        return InkConfig.fromXMLString(modifiedConfig);
                    }
                    else
                    {
                        return null;
                    }
                }
                catch( Exception e )
                {
                    // cleanupError always throws, so the null return after it is never reached.
                    cleanupError( e.getMessage() );
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Exports the data to Edit Var Dot Curves Editor as an XML file
     *
     * @param inkConfig  The ink configuration to export.
     * @param filename   The file to export to.
     * @return the result of the native export, or 0 if it failed.
     */
    public static int exportVarDotCurves( InkConfig inkConfig, String filename )
    {
        // A static method that does not need the singleton. Errors are only logged, never shown or
        // thrown, and they return 0 just as an unavailable library does.
        if(loaded)
        {
            String xmlInkConfig = InkConfig.toXMLString(inkConfig);

            if(xmlInkConfig != null && filename != null && !filename.isEmpty())
            {
                try
                {
                    return exportVarDotCurves(xmlInkConfig, filename);
                }
                catch( Exception e )
                {
                    ErrorLog.getInstance().logError( e.getMessage() );
                    return 0;
                }
            }
        }

        return 0;
    }

    private void cleanupError( String error ) throws ColorProcessException {
        MessageDialog dlg = new MessageDialog( OnyxApp.getOwningFrame(),
                error, "", MessageDialog.ERROR_MESSAGE );
        dlg.showDialog( true );
        ErrorLog.getInstance().logError( error );

        throw new ColorProcessException( error );
    }

    public boolean isAvailable() {
        return loaded;
    }

    // Native method calls //////////////////////////////////////////////////////////


    /**
     * Wrapper for the NGUi Edit Var Dot Curve Editor.
     * @param inUserConfig  The XML userconfig data to be used by the editor.
     * @return The XML data and table modification block, or null
     */
    private static native String editVarDotCurves( String inUserConfig ) throws Exception;
    private static native int exportVarDotCurves( String inUserConfig, String filename ) throws Exception;

    // Registers all the native methods
    private static native void RegisterNatives();
}
