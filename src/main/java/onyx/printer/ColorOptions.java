/*
 * Holds a fixed catalogue of ColorInfo constants, each built from a label and four integers, and
 * gathers them into a static list in declaration order. getOptions gives callers a new list built
 * from that catalogue. Callers can therefore add, remove or reorder entries without touching the
 * shared list.
 */
package onyx.printer;

import java.util.ArrayList;

public abstract class ColorOptions
{
    public static final ColorInfo SpotOnly  = new ColorInfo("SpotOnly", 0, 0, 0, 0);
    public static final ColorInfo K         = new ColorInfo("K", 1, 0, 0, 0);
    public static final ColorInfo RGB       = new ColorInfo("RGB", 3, 0, 0, 1);
    public static final ColorInfo CMY       = new ColorInfo("CMY", 3, 0, 0, 0);
    public static final ColorInfo CMYK      = new ColorInfo("CMYK", 4, 0, 0, 0);
    public static final ColorInfo CMYKR     = new ColorInfo("CMYKR", 5, 0, 0, 0);
    public static final ColorInfo CMYKO     = new ColorInfo("CMYKO", 5, 0, 1, 0);
    public static final ColorInfo CMYKG     = new ColorInfo("CMYKG", 5, 0, 2, 0);
    public static final ColorInfo CMYKB     = new ColorInfo("CMYKB", 5, 0, 3, 0);
    public static final ColorInfo CMYKOG    = new ColorInfo("CMYKOG", 6, 0, 0, 0);
    public static final ColorInfo CMYKGB    = new ColorInfo("CMYKGB", 6, 0, 1, 0);
    public static final ColorInfo CMYKOB    = new ColorInfo("CMYKOB", 6, 0, 2, 0);
    public static final ColorInfo CMYKOR    = new ColorInfo("CMYKOR", 6, 0, 5, 0);
    public static final ColorInfo CMYKRB    = new ColorInfo("CMYKRB", 6, 0, 3, 0);
    public static final ColorInfo CMYKRG    = new ColorInfo("CMYKRG", 6, 0, 4, 0);
    public static final ColorInfo CMYKRGB   = new ColorInfo("CMYKRGB", 7, 0, 0, 0);
    public static final ColorInfo CMYKOGB   = new ColorInfo("CMYKOGB", 7, 0, 1, 0);
    public static final ColorInfo CMYKORB   = new ColorInfo("CMYKORB", 7, 0, 2, 0);
    public static final ColorInfo CMYKORG   = new ColorInfo("CMYKORG", 7, 0, 3, 0);

    /**
     * Filled once by the static block below. Its order, from SpotOnly to CMYKORG, is the order
     * getOptions returns. A constant declared above but not added here does not appear in
     * getOptions.
     */
    private static ArrayList<ColorInfo> _options = new ArrayList<ColorInfo>();
    
    static
    {
        _options.add(SpotOnly);
        _options.add(K);
        _options.add(RGB);
        _options.add(CMY);
        _options.add(CMYK);
        _options.add(CMYKR);
        _options.add(CMYKO);
        _options.add(CMYKG);
        _options.add(CMYKB);
        _options.add(CMYKOG);
        _options.add(CMYKGB);
        _options.add(CMYKOB);
        _options.add(CMYKOR);
        _options.add(CMYKRB);
        _options.add(CMYKRG);
        _options.add(CMYKRGB);
        _options.add(CMYKOGB);
        _options.add(CMYKORB);
        _options.add(CMYKORG);
    }

    /**
     * Builds a new list on every call and fills it with the clone() of each catalogue entry, in
     * catalogue order, giving 19 entries. Adding, removing or reordering entries in the result
     * leaves _options unchanged, and the entries come from clone() rather than being the constants
     * themselves.
     */
    public static ArrayList<ColorInfo> getOptions()
    {
        ArrayList<ColorInfo> options = new ArrayList<ColorInfo>();
        for (ColorInfo c : _options)
        {
            options.add(c.clone());
        }

        return options;
    }
}
