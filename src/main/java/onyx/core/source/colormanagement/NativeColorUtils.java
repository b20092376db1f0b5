package onyx.core.source.colormanagement;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 * This class wraps the OnxJNI native functions
 * used in color correction.
 */
public class NativeColorUtils
{
    /**
     * The name of native library.
     */
    private static final String NATIVE_LIBRARY = "OnxJNI";

    // load the JNI library
    static {
        // Natives are registered only when the library loads; otherwise every native method below
        // fails when called.
        if (DllLoader.load(NATIVE_LIBRARY)) {
            try {
                // Registration failures are logged rather than thrown, so class initialization
                // still completes.
                RegisterNatives();
            } catch (Exception | LinkageError e) {
                ErrorLog.getInstance().logError(e.getMessage());
            }
        }
    }

    /**
     * Register the OnxJNI native functions.
     */
    private static native void RegisterNatives();

    /**
     * Converts Lab to RGB with transformations.
     * @param l the L value of the Lab color, range 0 to 100.
     * @param a the a value of the Lab color.  Typical range is -86 to +99.
     * @param b the b value of the Lab color.  Typical range is -108 to +95.
     * @return an array of three integers corresponding to the RGB color
     * values, where each value may be in the range 0 to 255.
     */
    private static native int[] XformLabToRGB(double l, double a, double b);

    /**
     * Converts Lab to sRGB without any transformations.
     * @param l the L value of the Lab color, range 0 to 100.
     * @param a the a value of the Lab color.  Typical range is -86 to +99.
     * @param b the b value of the Lab color.  Typical range is -108 to +95.
     * @return an array of three integers corresponding to the sRGB color
     * values, where each value may be in the range 0 to 255.
     */
    private static native int[] LabTosRGB (double l, double a, double b);

    /**
     * Converts Lab to RGB without any transformations.
     * @param l the L value of the Lab color, range 0 to 100.
     * @param a the a value of the Lab color.  Typical range is -86 to +99.
     * @param b the b value of the Lab color.  Typical range is -108 to +95.
     * @return an array of three integers corresponding to the RGB color
     * values, where each value may be in the range 0 to 255.
     */
    private static native int[] LabToRGB (double l, double a, double b);

    /**
     * Converts RGB to Lab without any transformations.
     * @param r the red value of the RGB color, range 0 to 255.
     * @param g the green value of the RGB color, range 0 to 255.
     * @param b the blue value of the RGB color, range 0 to 255.
     * @return an array of three doubles corresponding to the Lab color values,
     * where L (the first value) may be in the range 0 to 100, and
     * a (the middle value) and b (the final value) may be in the range -128 to 127
     * each.
     */
    private static native double[] RGBToLab (int r, int g, int b);

    /**
     * Converts Lab to sRGB without any transformations.
     * @param l the L value of the Lab color, range 0 to 100.
     * @param a the a value of the Lab color.  Typical range is -86 to +99.
     * @param b the b value of the Lab color.  Typical range is -108 to +95.
     * @return an array of three integers corresponding to the sRGB color
     * values, where each value may be in the range 0 to 255.
     */
    public static int[] convertLabTosRGB(double l, double a, double b)
    {
        // The returned array is ordered red, green, blue, each expected to fall between 0 and 255.
        return LabTosRGB(l, a, b);
    }

    /**
     * Converts Lab to RGB without any transformations.
     * @param l the L value of the Lab color, range 0 to 100.
     * @param a the a value of the Lab color.  Typical range is -86 to +99.
     * @param b the b value of the Lab color.  Typical range is -108 to +95.
     * @return an array of three integers corresponding to the RGB color
     * values, where each value may be in the range 0 to 255.
     */
    public static int[] convertLabToRGB(double l, double a, double b)
    {
        // Unlike convertLabToRGBwithXform, no transformation is applied before this conversion.
        return LabToRGB(l, a, b);
    }

    /**
     * Converts RGB to Lab without any transformations.
     * @param r the red value of the RGB color, range 0 to 255.
     * @param g the green value of the RGB color, range 0 to 255.
     * @param b the blue value of the RGB color, range 0 to 255.
     * @return an array of three doubles corresponding to the Lab color values,
     * where L (the first value) may be in the range 0 to 100, and
     * a (the middle value) and b (the final value) may be in the range -128 to 127
     * each.
     */
    public static double[] convertRGBToLab(int r, int g, int b)
    {
        // The result is ordered L, a, b; L is expected between 0 and 100, and a and b between -128
        // and 127.
        return RGBToLab(r, g, b);
    }

    /**
     * Converts Lab to RGB with transformations.
     * @param l the L value of the Lab color, range 0 to 100.
     * @param a the a value of the Lab color.  Typical range is -86 to +99.
     * @param b the b value of the Lab color.  Typical range is -108 to +95.
     * @return an array of three integers corresponding to the RGB color
     * values, where each value may be in the range 0 to 255.
     */
    public static int[] convertLabToRGBwithXform(double l, double a, double b)
    {
        // This is the only public entry point that applies transformations during conversion.
        return XformLabToRGB(l, a, b);
    }
}
