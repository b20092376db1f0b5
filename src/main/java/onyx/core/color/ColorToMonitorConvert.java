/*
 * Wraps a handle to a native transform that converts printer color data for monitor display.
 * create packs printer, media, mode and monitor profile settings into an XML request and hands the
 * bytes to native code, which returns the handle. The instance methods then pass that handle to
 * native calls. Native registration and creation share one lock, and the handle is released only
 * in finalize.
 */
package onyx.core.color;

import java.awt.color.ColorSpace;

import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IMediaGroup;

public class ColorToMonitorConvert implements IColorToMonitorConvert {
    /**
     * Serializes RegisterNatives and Create so native setup and transform creation never overlap
     * across threads.
     */
    private static final Object lock = new Object();

    // handle of the native color transform object
    private final long nativeObjectID;
    /**
     * Stays false if registration failed, and create then returns null instead of calling native
     * code.
     */
    private static boolean nativeBindingsLoaded = false;

    static {
        try {
            synchronized (lock) {
                RegisterNatives();
            }

            nativeBindingsLoaded = true;
        } catch (UnsatisfiedLinkError error) {
            // catch errors here so that static initialization of this class does not throw
            ErrorLog.getInstance().logError("ColorToMonitorConvert native bindings could not be loaded.");
            nativeBindingsLoaded = false;

        }
    }

    /**
     * Private constructor only called when the native color transform is created.
     */
    private ColorToMonitorConvert(long nativeObjectID) {
        this.nativeObjectID = nativeObjectID;
    }

    /**
     * Returns the output ColorSpace.
     */
    public ColorSpace getOutputColorSpace() {
        ConvertColorSpace convertCS = getOutputColorSpace(nativeObjectID);
        if (convertCS != null)
            return convertCS.getColorSpace();
        else
            return null;
    }

    public ColorSpace getSourceColorSpace() {
        ConvertColorSpace convertCS = getSourceColorSpace(nativeObjectID);
        if (convertCS != null)
            return convertCS.getColorSpace();
        else
            return null;
    }

    public void convert(byte[] indata, byte[] outdata, int length) {
        convert(nativeObjectID, indata, outdata, length);
    }

    /**
     * release is private and called only here, so the native object lives until this instance is
     * garbage collected.
     */
    protected void finalize() throws Throwable {
        release(nativeObjectID);
        super.finalize();
    }

    /**
     * These native instance methods are synchronized, so calls on one object run one at a time.
     */
    native private synchronized void convert(long nativeObjectID, byte[] indata, byte[] outdata, int length);

    native private synchronized ConvertColorSpace getOutputColorSpace(long nativeObjectID);

    native private synchronized ConvertColorSpace getSourceColorSpace(long nativeObjectID);

    native private synchronized void release(long nativeObjectID);

    static native private long Create(byte[] xmldata);

    public static ColorToMonitorConvert create(String printersn, String mediaGroupName, String mediaName,
                                               String transformModeName, String monProfileName, boolean enabled) {

        // monProfileName is not checked here and is passed on even when null.
        if (!nativeBindingsLoaded || printersn == null || mediaGroupName == null ||
            mediaName == null || transformModeName == null)
            return null;
            
        // pack transform data as xml.
        DataTree colorTree = new DataTree("ColorConvertRequest");
        colorTree.addNode("printer", printersn);
            
        // Outside the default group the group name is appended, so media Gloss in group Photo
        // becomes Gloss [Photo]; the comparison ignores case.
        if (!mediaGroupName.equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
            colorTree.addNode("media", mediaName + " [" + mediaGroupName + "]");
        else
            colorTree.addNode("media", mediaName);
            
        colorTree.addNode("mode", transformModeName);
        colorTree.addNode("monitor_profile", monProfileName);
        colorTree.addNode("profile_enabled", Boolean.toString(enabled));

        // create a native color transform object from the supplied xml.
        try {
            ByteArrayDO baos = new ByteArrayDO();
            colorTree.storeDataTree(baos, new XMLDataTreeStrategy());

            final long id;
            synchronized (lock) {
                id = Create(baos.getByteArray());
            }
            return new ColorToMonitorConvert(id);
        } catch (Exception e) {
            // Any exception from serializing the tree or from Create is logged and turned into a
            // null result.
            ErrorLog.getInstance().logError("ColorToMonitorConvert could not create a native " +
                                            "ColorToMonitorConvert object. - " + e.getMessage());
            return null;
        }
    }

    private static native void RegisterNatives();
}
