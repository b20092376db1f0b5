package onyx.core.color;

import java.awt.color.ColorSpace;
import java.util.Vector;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ICCProfile;
import onyx.core.source.colormanagement.PureHues;
import onyx.framework.color.IColorConvert;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IMediaGroup;

/**
 * This class is responsible for interfacing with a native color transform object.
 */
public class ColorConvert implements IColorConvert {
    // handle of the native color transform object
    private final long nativeObjectID;
    // set once the native color transform object has been released
    private boolean released;

    static {
        // The native methods are registered once when the class loads; if that fails the class
        // cannot be initialized.
        RegisterNatives();
    }

    /**
     * Private constructor only called when the native color transform is created.
     */
    private ColorConvert(long nativeObjectID) {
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

    /**
     * Applies the color transform to a short array representing a single color.
     */
    public short[] convert(short[] source, ColorSpace cs) {
        // The Java color space is repacked as plain integers for the native side.
        return convert(nativeObjectID, source, new ConvertColorSpace(cs));
    }

    /**
     * Applies the color transform to a string input and three short values.
     */
    public short[] convert(String indata, short samples, short width, short linesize) {
        return convert(nativeObjectID, indata, samples, width, linesize);
    }

    /**
     * Releases the native color transform object.
     */
    public synchronized void release() {
        if (released)
            return;
        released = true;
        release(nativeObjectID);
    }

    /**
     * Releases the native handle unless release() was already called.
     */
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Creates a new ColorConvert from the specified printer, media, group,
     * and color transform data.
     */
    synchronized public static IColorConvert create(String printersn, String mediaGroupName, String mediaName,
                                                    String transformModeName, CCXData dat) {

        // Returns null rather than throwing when any input is missing.
        if (dat == null || printersn == null || mediaGroupName == null ||
            mediaName == null || transformModeName == null)
            return null;
            
        // pack transform data as xml.
        DataTree colorTree = new DataTree("ColorConvertRequest");
        colorTree.addNode("printer", printersn);
            
        // Media in a non-default group are named "media [group]"; the default group sends only the
        // media name.
        if (!mediaGroupName.equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
            colorTree.addNode("media", mediaName + " [" + mediaGroupName + "]");
        else
            colorTree.addNode("media", mediaName);
            
        colorTree.addNode("mode", transformModeName);
                
        DataTree dataTree = colorTree.createBranch("color");
        // Indices 0 to 4 select the cmyk image, cmyk vector, rgb image, rgb vector and custom
        // image slots in CCXData; the intent and bpc nodes below use the same indices.
        addProfileBranch(dataTree, 0, dat); // cmyk image
        addProfileBranch(dataTree, 1, dat); // cmyk vector
        addProfileBranch(dataTree, 2, dat); // rgb image
        addProfileBranch(dataTree, 3, dat); // rgb vector
        addProfileBranch(dataTree, 4, dat); // custom image
        dataTree.addNode("use_embedded_profile", Boolean.toString(dat.usesEmbeddedProfile()));
        dataTree.addNode("use_embedded_render_intents", Boolean.toString(dat.usesEmbeddedRenderIntents()));
        dataTree.addNode("cmyk_image_intent", dat.getIntent(0));
        dataTree.addNode("cmyk_vector_intent", dat.getIntent(1));
        dataTree.addNode("rgb_image_intent", dat.getIntent(2));
        dataTree.addNode("rgb_vector_intent", dat.getIntent(3));
        dataTree.addNode("custom_image_intent", dat.getIntent(4));
        dataTree.addNode("cmyk_image_bpc", Boolean.toString(dat.getBPC(0)));
        dataTree.addNode("cmyk_vector_bpc", Boolean.toString(dat.getBPC(1)));
        dataTree.addNode("rgb_image_bpc", Boolean.toString(dat.getBPC(2)));
        dataTree.addNode("rgb_vector_bpc", Boolean.toString(dat.getBPC(3)));
        dataTree.addNode("custom_image_bpc", Boolean.toString(dat.getBPC(4)));

        // create a native color transform object from the supplied xml.
        try {
            ByteArrayDO baos = new ByteArrayDO();
            colorTree.storeDataTree(baos, new XMLDataTreeStrategy());

            // Any exception from serializing or from native creation is logged, and the method
            // returns null.
            final long id = Create(baos.getByteArray());
            return new ColorConvert(id);
        } catch (Exception e) {
            ErrorLog.getInstance().logError("ColorConvert could not create a native ColorConvert object. - " +
                                            e.getMessage());
            return null;
        }
    }

    /**
     * Adds data for a specified color profile to the xml color transform data.
     */
    private static void addProfileBranch(DataTree parentNode, int iColorType, CCXData dat) {
        // Slots without a profile, or set to NoProfile, are left out of the XML entirely.
        if (dat == null)
            return;
                
        ICCProfile profile;
        if ((profile = dat.getProfile(iColorType)) == null || profile == ICCProfile.NoProfile)
            return;
                
        DataTree childNode = null;
        switch (iColorType) {
            case 0: // cmyk image
                // CMYK slots check the default CMYK profile, RGB slots the default RGB profile,
                // and the custom slot the default custom profile; a default profile is written as
                // the path "Default".
                if (!profile.isNoProfile()) {
                    childNode = parentNode.createBranch("cmyk_image");
                    if (profile.isDefaultCMYKProfile())
                        childNode.addNode("profile_path", "Default");
                    else
                        childNode.addNode("profile_path", profile.getPath());
                }
                break;
            case 1: // cmyk vector
                if (!profile.isNoProfile()) {
                    childNode = parentNode.createBranch("cmyk_vector");
                    if (profile.isDefaultCMYKProfile())
                        childNode.addNode("profile_path", "Default");
                    else
                        childNode.addNode("profile_path", profile.getPath());
                }
                break;
            case 2: // rgb image
                if (!profile.isNoProfile()) {
                    childNode = parentNode.createBranch("rgb_image");
                    if (profile.isDefaultRGBProfile())
                        childNode.addNode("profile_path", "Default");
                    else
                        childNode.addNode("profile_path", profile.getPath());
                }
                break;
            case 3: // rgb vector
                if (!profile.isNoProfile()) {
                    childNode = parentNode.createBranch("rgb_vector");
                    if (profile.isDefaultRGBProfile())
                        childNode.addNode("profile_path", "Default");
                    else
                        childNode.addNode("profile_path", profile.getPath());
                }
                break;
            case 4: // custom image
                if (!profile.isNoProfile()) {
                    childNode = parentNode.createBranch("custom_image");
                    if (profile.isDefaultCustomProfile())
                        childNode.addNode("profile_path", "Default");
                    else
                        childNode.addNode("profile_path", profile.getPath());
                }
                break;
            default:
                break;
        }

        // An index outside 0..4 creates no branch, so pure hues are added only under a profile
        // branch.
        if (childNode == null)
            return;

        PureHues ph;
        if ((ph = profile.getHues()) != null) {
            // The hue names are added in a fixed order; for example, red and cyan set gives
            // ["Red", "Cyan"].
            final Vector<String> v = new Vector<String>();
            if (ph.red)
                v.add("Red");
            if (ph.green)
                v.add("Green");
            if (ph.blue)
                v.add("Blue");
            if (ph.cyan)
                v.add("Cyan");
            if (ph.magenta)
                v.add("Magenta");
            if (ph.yellow)
                v.add("Yellow");
            if (ph.white)
                v.add("White");
            if (ph.blackGray)
                v.add("Black/Gray");
            if (ph.blackOnly)
                v.add("Black Only");
            if (ph.hifiOrange)
                v.add("Orange");
            if (ph.hifiRed)
                v.add("HiFi Red");
            if (ph.hifiGreen)
                v.add("HiFi Green");
            if (ph.hifiBlue)
                v.add("HiFi Blue");

            String[] aStrings = new String[v.size()];
            System.arraycopy(v.toArray(), 0, aStrings, 0, aStrings.length);
            childNode.addNode("pure_hue", aStrings);
        }
    }

    /**
     * Native method used to create a ColorConvert object.
     */
    static native private long Create(byte[] xmlData);
    /**
     * Native method to return the output color space.
     */
    native private ConvertColorSpace getOutputColorSpace(long nativeObjectID);
    /**
     * Native method to apply a color transform to a short array color value.
     */
    native private short[] convert(long nativeObjectID, short[] source, ConvertColorSpace inputColorSpace);
    /**
     * Native method to apply a color transform to a string input and three short values.
     */
    native private short[] convert(long nativeObjectID, String indata, short samples, short width, short linesize);
    /**
     * Native method to release the native color transform object.
     */
    native private void release(long nativeObjectID);

    native private static void RegisterNatives();
}
