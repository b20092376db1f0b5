package onyx.core.colorprocess;

import java.util.ArrayList;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 *
 * The Color Device Manager.
 *
 * Contains a JNI interface to the NGUI Colour Device Manager (jcolorprocess.dll)
 */
public class ColorDeviceManager
{
    public static final String ACTIVE_COLOR_DEVICE = "ActiveColorDevice";

    /**
     * Bit flags passed to the native device manager as a capability filter; combine them with
     * bitwise OR, so the values must stay distinct bits.
     */
    public static class DeviceCapabilites
    {
        public static final long REFLECTIVE = 0x1;
        public static final long TRANSMISSIVE = 0x2;
        public static final long DENSITOMETRIC = 0x10;
        public static final long COLORIMETRIC = 0x20;
        public static final long SPECTROPHOTOMETRIC = 0x40;

        public static final long NOCOMMDEVICE = 0x10000; // no GCMS comm device
        public static final long NODEVICEOPTIONS = 0x20000;
        public static final long TABLEDEVICE = 0x40000; // supports table options
        public static final long SPOTDEVICE = 0x80000; // spot device
        public static final long CANCALIBRATE = 0x100000; // can calibrate & adjust
        public static final long USBDEVICE = 0x200000; // USB Device
        public static final long NODEVOPTSNEW = 0x400000; // device has no table options
        public static final long TCPIPDEVICE = 0x800000; // device supports TCP/IP connection
        public static final long CUSTOMDENSITY = 0x1000000; // calibrate to only a single custom density curve

        //Mask for checking if a device has density/color/spectro capabilities
        public static final long DEVICETYPEMASK = DENSITOMETRIC |  COLORIMETRIC | SPECTROPHOTOMETRIC;


    }

    /**
     * Only read or written inside the synchronized static getInstance(), which locks
     * ColorDeviceManager.class.
     */
    @GuardedBy("ColorDeviceManager.class")
    private static ColorDeviceManager instance = null;

    /**
     * Handle to the native peer; 0 means no peer exists, either because creation failed or because
     * clean() or finalize() already released it.
     */
    private long objPtr = 0;

    private final static String NATIVE_LIBRARY = "jcolorprocess";
    /**
     * False when the library could not be loaded or its natives could not be registered; every
     * public method checks it and then returns false, -1 or null without calling native code.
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
    private ColorDeviceManager() {
        // A failure to create the peer disables native calls for the whole class, not just for
        // this instance, because loaded is static.
        if( loaded && objPtr == 0 ) {
            try {
                objPtr = createDeviceManagerObj();
            }
            catch( Exception e ) {
                loaded = false;
                objPtr = 0;
            }
        }
    }

    /**
     * The accessor to the singleton instance of the cilent. This method must be
     * synchronized.
     *
     * @return Returns the singleton instance of this class.
     */
    synchronized public static ColorDeviceManager getInstance() {
        // The instance is created lazily and only once. After clean() it keeps objPtr at 0, so
        // later native calls receive a zero handle.
        if( instance == null ) {
            instance = new ColorDeviceManager();
        }

        return instance;
    }

    /**
     * Displays the standard CMS colour device manager dialog
     * @return True if the device manager returned 1, false otherwise.
     * @throws ColorProcessException
     */
    public boolean manageDevices() throws ColorProcessException
    {
        if( loaded )
        {
            try
            {
                // 0x0070 equals DeviceCapabilites.DEVICETYPEMASK.
                int result = startDeviceManager(objPtr, 0x0070);

                if ( result == 1 )
                {
                    return true;
                }

                return false;
            }
            catch( Exception e )
            {
                // cleanupError always throws, so the return after it is never reached; callers get
                // a ColorProcessException, not false.
                cleanupError( e.getMessage() );
                return false;
            }
        }

        return false;
    }

    /**
     * Displays the standard CMS colour device manager dialog
     * @return The result of the device manager, or -1 if it could not be started.
     * @throws ColorProcessException
     */
    public int startDeviceManager( long options ) throws ColorProcessException
    {
        if( loaded )
        {
            try
            {
                // The static native overload of the same name is called here, not this method
                // again.
                return startDeviceManager(objPtr, options);
            }
            catch( Exception e )
            {
                cleanupError( e.getMessage() );
                return -1;
            }
        }

        return -1;
    }

    /**
     * Return a list of all CMS instruments with the given flags set.
     * @param capabilites the capabilities of the instruments.
     * @return A list of all the CMS instruments.
     * @throws ColorProcessException
     */
    public ArrayList<String> getInstalledDeviceListShort( long capabilites ) throws ColorProcessException
    {
        if( loaded )
        {
            // The native call fills this list in place. If that call fails after adding entries,
            // cleanupError throws, so the partly filled list is never returned.
            ArrayList<String> deviceList = new ArrayList<String>();

            try
            {
                getInstalledDeviceListShort(objPtr, capabilites, deviceList) ;
            }
            catch( Exception e )
            {
                cleanupError( e.getMessage() );
            }

            return deviceList;
        }

        // null, not an empty list, means the native library is unavailable.
        return null;
    }

    /**
     * Return a list of all CMS instruments.
     * @return A list of all the CMS instruments.
     * @throws ColorProcessException
     */
    public String[] getDevices() throws ColorProcessException
    {
        // Returns null when the library is unavailable, and an empty array when no device has a
        // density, color or spectro capability.
        if( loaded )
        {
            //Get a list of all the devices
            ArrayList<String> devs = getInstalledDeviceListLong(DeviceCapabilites.DEVICETYPEMASK);

            //Convert to a string array
            String[] devices = new String[devs.size()];
            if(!devs.isEmpty())
            {
                devs.toArray(devices);
            }

            return devices;
        }

        return null;
    }

    /**
     * Return a list of all CMS instruments with the given flags set.
     * @param capabilites the capabilities of the instruments.
     * @return A list of all the CMS instruments.
     * @throws ColorProcessException
     */
    public ArrayList<String> getInstalledDeviceListLong( long capabilites ) throws ColorProcessException
    {
        if( loaded )
        {
            ArrayList<String> deviceList = new ArrayList<String>();

            try
            {
                getInstalledDeviceListLong(objPtr, capabilites, deviceList) ;
            }
            catch( Exception e )
            {
                cleanupError( e.getMessage() );
            }

            return deviceList;
        }

        return null;
    }

    /**
     * Called by the garbage collector on an object when garbage collection
     * determines that there are no more references to the object.
     */
    @Override
    public void finalize() {
        // clean() and finalize() both zero objPtr after destroying the peer, so whichever runs
        // second does nothing.
        if( loaded) {
            try {
                if( objPtr != 0 ) {
                    destroyDeviceManagerObj( objPtr );
                    objPtr = 0;
                }
            }
            catch( Exception e ) {
            }
        }
    }

    /**
     * Delete the external colour MANAGER if it exists. This method is called prior to
     * losing the last reference to this object.  It is explicitly called so that the native peer
     * is released as soon as possible.  The actual release of the object will occur during the
     * call to this class finalize.
     */
    public void clean() {
        if( loaded ) {
            try
            {
                if( objPtr != 0 )
                {
                    destroyDeviceManagerObj( objPtr );
                    objPtr = 0;
                }
            }
            catch( Exception e ) { }
        }
    }

    /**
     * Shows a modal dialog and logs the message, then always throws. Every caller therefore leaves
     * through the exception.
     */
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
    private static native long createDeviceManagerObj() throws Exception;
    /**
     * Synchronized on ColorDeviceManager.class, the same lock that getInstance() holds.
     */
    synchronized private static native void destroyDeviceManagerObj( long objPtr ) throws Exception;

    /**
     * Wrapper for the NGUi Colour Device Manager.
     * @param objPtr The pointer to the DeviceManager
     * @param kDeviceParams the device capabilities
     * @return the result of the device manager
     */
    private static native int startDeviceManager( long objPtr, long kDeviceParams ) throws Exception;

    /**
     * Wrapper for the NGUi Colour Device Manager.
     * @param objPtr The pointer to the DeviceManager
     * @param kDeviceParams the device capabilities
     * @param deviceList the list of devices to be populated with the return
     */
    private static native void getInstalledDeviceListShort( long objPtr, long kDeviceParams, ArrayList<String> deviceList ) throws Exception;

        /**
     * Wrapper for the NGUi Colour Device Manager.
     * @param objPtr         The pointer to the DeviceManager
     * @param kDeviceParams  The device capabilities
     * @param deviceList     The list of devices to be populated with the return
     */
    private static native void getInstalledDeviceListLong( long objPtr, long kDeviceParams, ArrayList<String> deviceList ) throws Exception;

    // Registers all the native methods
    private static native void RegisterNatives();
}
