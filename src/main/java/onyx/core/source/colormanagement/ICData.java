/*
 * Holds an image's colour-correction state and applies it to single pixels, while also building
 * the preview and slider components that edit it. Two chains of corrections are kept: colorChain
 * as the working list and optimizedColorChain as the one actually run by colorAdjustPixel and
 * checked by hasCorrection. createProxy registers each new ColorCorrector component with one
 * shared VisualProxyManager, and the reset and refresh methods push changes back to those
 * components through that manager. copy rebuilds both chains from colorChain alone and gives the
 * copy its own empty proxy manager.
 */
package onyx.core.source.colormanagement;

import java.awt.Image;
import java.awt.color.ColorSpace;

import javax.swing.JComponent;

import onyx.core.source.colormanagement.messages.BrightnessSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ColorSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ContrastSliderChangedMessage;
import onyx.core.source.colormanagement.messages.HueSliderChangedMessage;
import onyx.core.source.colormanagement.messages.SaturationSliderChangedMessage;
import onyx.framework.color.IColorCorrection;
import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * The annotation supplies the resource path for this class; getString passes ICData.class to the
 * shared resource provider when it looks up slider captions.
 */
@LanguageResourceKey("core/sourcetool/colormanagment")
public final class ICData implements IColorCorrection, IVisualProxyProvider {
    /**
     * Working chain of corrections, given package access. It is the source copy() reads from for
     * both chains of the duplicate, so edits made only to optimizedColorChain do not reach a copy.
     */
    ColorCorrectionChain colorChain;
    /**
     * Chain actually applied by colorAdjustPixel and tested by hasCorrection. It is created here,
     * at field initialisation, rather than in the constructor, so every constructor path gets one.
     */
    ColorCorrectionChain optimizedColorChain = new ColorCorrectionChain();
    /**
     * Each UIProperty below is a key that createProxy compares by identity (==), so callers must
     * pass these exact instances; an equal but separately built UIProperty matches nothing and
     * yields null.
     */
    public static final UIProperty UI_CYAN = new UIProperty("CYAN");
    public static final UIProperty UI_GREEN = new UIProperty("GREEN");
    public static final UIProperty UI_YELLOW = new UIProperty("YELLOW");
    public static final UIProperty UI_RED = new UIProperty("RED");
    public static final UIProperty UI_MAGENTA = new UIProperty("MAGENTA");
    public static final UIProperty UI_BLUE = new UIProperty("BLUE");
    public static final UIProperty UI_LIGHTER = new UIProperty("LIGHTER");
    public static final UIProperty UI_DARKER = new UIProperty("DARKER");
    public static final UIProperty UI_DESATURATE = new UIProperty("DESATURATE");
    public static final UIProperty UI_SATURATE = new UIProperty("SATURATE");
    public static final UIProperty UI_LESS_CONTRAST = new UIProperty("LESS_CONTRAST");
    public static final UIProperty UI_MORE_CONTRAST = new UIProperty("MORE_CONTRAST");
    public static final UIProperty UI_LESS_HUE = new UIProperty("LESS_HUE");
    public static final UIProperty UI_MORE_HUE = new UIProperty("MORE_HUE");
    public static final UIProperty UI_ORIGINAL = new UIProperty("ORIGINAL");
    public static final UIProperty UI_CURRENT = new UIProperty("CURRENT");
    /**
     * Registry of every component built by createProxy. It is marked transient, so Java's default
     * serialisation skips it along with originalImage.
     */
    private transient VisualProxyManager proxyManager;
    /**
     * Image handed to each ColorCorrector when it is created. It stays null after the no-argument
     * constructor until setImage or the image constructor sets it.
     */
    public transient Image originalImage;
    public static final int IMAGE_WIDTH = 120;
    public static final int IMAGE_HEIGHT = 110;

    /**
     * Creates a fresh proxy manager and an empty working chain with no image; optimizedColorChain
     * is already empty from its field initialiser.
     */
    public ICData() {
        super();
        this.proxyManager = new VisualProxyManager();
        this.originalImage = null;
        this.colorChain = new ColorCorrectionChain();
    }

    /**
     * Runs the no-argument constructor first, so the chains and manager exist before the image is
     * stored.
     */
    public ICData(final Image image) {
        this();
        this.originalImage = image;
    }

    /**
     * Empties both chains and then asks the manager to update every proxy, so all previews redraw
     * from the uncorrected state. Clearing only one chain would leave hasCorrection or copy() out
     * of step with the display.
     */
    public final void resetAllCorrectors() {
        this.colorChain.clear();
        this.optimizedColorChain.clear();
        this.proxyManager.updateProxies();
    }

    /**
     * Redraws every registered proxy without touching either chain, for use after the chains have
     * been changed elsewhere.
     */
    public final void refreshAllCorrectors() {
        this.proxyManager.updateProxies();
    }

    /**
     * Refreshes only proxies of the given corrector type, plus every GENERIC_CORRECTOR. Generic
     * proxies (the original and current previews) therefore update whichever slider type changed.
     * Proxies that are not ColorCorrector instances are skipped.
     */
    public final void refreshTypeCorrectors(final ColorCorrector.CorrectorType correctorType) {
        for (final IVisualProxy visualProxy : this.proxyManager.getProxies()) {
            if (!(visualProxy instanceof ColorCorrector)) {
                continue;
            }
            final ColorCorrector correctorProxy = (ColorCorrector)visualProxy;
            final ColorCorrector.CorrectorType type = correctorProxy.getType();
            if (type != correctorType && type != ColorCorrector.CorrectorType.GENERIC_CORRECTOR) {
                continue;
            }
            // The argument to updateProxy is always null on this path.
            correctorProxy.updateProxy(null);
        }
    }

    /**
     * Only replaces the field. Proxies built earlier were handed the previous image reference in
     * their constructor and are not refreshed here.
     */
    public final void setImage(final Image originalImage) {
        this.originalImage = originalImage;
    }

    /**
     * Looks up a localised caption by key through the provider singleton, scoped to this class.
     */
    private static String getString(final String s) {
        return Factory.getInstance().getString(ICData.class, s);
    }

    /**
     * Ignores its argument and always reports success, so colour adjustment is never refused at
     * initialisation.
     */
    public final boolean initColorAdjust(final int n) {
        return true;
    }

    /**
     * Corrects one pixel in place and returns the same array. The components are widened to
     * floats, converted to RGB by the colour space, scaled to 0..255 and run through the optimized
     * chain. The chain's five-value result is then passed to the ColorUtils converter chosen by
     * the colour-space type code, and that converter's output is written back into the array.
     */
    public final int[] colorAdjustPixel(final int[] array, final ColorSpace colorSpace) {
        // With no corrections the pixel comes back untouched and no conversion is done, so the
        // cost of an empty chain is a single check.
        if (this.optimizedColorChain.isEmpty()) {
            return array;
        }
        // Float copy of the input, because ColorSpace.toRGB takes a float array. The input must
        // hold at least as many values as the colour space has components, or toRGB fails.
        final float[] array2 = new float[array.length];
        // Output buffer that correct() fills. Its five slots are later passed, in order, as the
        // long, two short and two float arguments of the converter.
        final float[] array3 = new float[5];
        for (int i = 0; i < array2.length; ++i) {
            array2[i] = array[i];
        }
        // toRGB returns normalised values in 0.0..1.0. The loop below scales only the three RGB
        // entries, e.g. 0.5 becomes 127.5, because the chain works on a 0..255 scale.
        final float[] rgb = colorSpace.toRGB(array2);
        for (int j = 0; j < 3; ++j) rgb[j] *= 255.0f;
        this.optimizedColorChain.correct(rgb, array3);
        // Seven slots, sized for the widest converter written back below (seven channels);
        // narrower converters leave the trailing slots unused.
        final float[] array4 = new float[7];
        // Each case picks a converter by type code and copies as many channels as that converter
        // produces. The input array must be at least that long, or the write throws
        // ArrayIndexOutOfBoundsException. Some cases store the value as is; others store 255 minus
        // it.
        switch (colorSpace.getType()) {
            case 5:
               // The first five values are narrowed by cast: the long and short casts drop any
               // fraction, e.g. 12.9 becomes 12.
               ColorUtils.HSVtoRGB((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                break;

            case 9:
                ColorUtils.HSVtoRGBW((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                // Inverted store: a converter value of 200.6 gives 255 - 200.6 = 54.4, which the
                // int cast truncates to 54.
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                break;

            case 11:
                ColorUtils.HSVtoRGB((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                break;

            case 2001:
                ColorUtils.HSVtoRGBWAM((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                break;

            case 2002:
                ColorUtils.HSVtoRGBWMY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                break;

            case 2003:
                ColorUtils.HSVtoRGBWAY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                break;

            case 2028:
                ColorUtils.HSVtoRGBWAC((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                break;

            case 2004:
                ColorUtils.HSVtoRGBWCY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                break;

            case 2005:
                ColorUtils.HSVtoRGBWCMY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                array[6] = (int)(255.0f - array4[6]);
                break;

            case 2006:
                ColorUtils.HSVtoRGBWAMY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                array[6] = (int)(255.0f - array4[6]);
                break;

            case 2007:
                ColorUtils.HSVtoRGBW((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                // Same converter as the type 9 case, but the values are stored uninverted, so
                // equal converter output gives complementary stored values in these two cases.
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                break;

            case 2008:
                ColorUtils.HSVtoRGBWMY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                array[5] = (int)array4[5];
                break;

            case 2009:
                ColorUtils.HSVtoRGBWAY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                array[5] = (int)array4[5];
                break;

            case 2010:
                ColorUtils.HSVtoRGBWAMY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                array[5] = (int)array4[5];
                array[6] = (int)array4[6];
                break;

            case 2011:
                ColorUtils.HSVtoRGBWAM((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                array[5] = (int)array4[5];
                break;

            case 2012:
                ColorUtils.HSVtoRGBWCY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                array[5] = (int)array4[5];
                break;

            case 2013:
                ColorUtils.HSVtoRGBWCMY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                array[5] = (int)array4[5];
                array[6] = (int)array4[6];
                break;

            case 2015:
                ColorUtils.HSVtoRGBWC((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                break;

            case 2016:
                ColorUtils.HSVtoRGBWC((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                // Paired with the 2015 case above: the same HSVtoRGBWC output is stored directly
                // here and inverted there.
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                break;

            case 2017:
                ColorUtils.HSVtoRGBWA((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                break;

            case 2018:
                ColorUtils.HSVtoRGBWA((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                // Paired with the 2017 case: the same HSVtoRGBWA output is stored directly here
                // and inverted there.
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                break;

            case 2020:
                ColorUtils.HSVtoRGBWCM((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                break;

            case 2022:
                ColorUtils.HSVtoRGBWY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                break;

            case 2024:
                ColorUtils.HSVtoRGBWM((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                break;

            case 2026:
                ColorUtils.HSVtoRGBWACY((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                array[6] = (int)(255.0f - array4[6]);
                break;

            case 2029:
                ColorUtils.HSVtoRGBWAC((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                // Paired with the 2028 case: the same HSVtoRGBWAC output is stored directly here
                // and inverted there.
                array[0] = (int)array4[0];
                array[1] = (int)array4[1];
                array[2] = (int)array4[2];
                array[3] = (int)array4[3];
                array[4] = (int)array4[4];
                array[5] = (int)array4[5];
                break;

            case 2030:
                ColorUtils.HSVtoRGBWACM((long)array3[0], (short)array3[1], (short)array3[2], array3[3], array3[4], array4);
                array[0] = (int)(255.0f - array4[0]);
                array[1] = (int)(255.0f - array4[1]);
                array[2] = (int)(255.0f - array4[2]);
                array[3] = (int)(255.0f - array4[3]);
                array[4] = (int)(255.0f - array4[4]);
                array[5] = (int)(255.0f - array4[5]);
                array[6] = (int)(255.0f - array4[6]);
                break;

            // Any other type code leaves the array as it came in, even though a correction was
            // computed, so only the listed types are ever adjusted.
            default:
                break;
        }
        return array;
    }

    /**
     * Builds a ColorCorrector for the requested property, registers it with the proxy manager and
     * returns the component the manager gives back. Each call adds a new proxy, so asking twice
     * for the same property registers two. An unrecognised property returns null and registers
     * nothing. The uiType argument is not consulted.
     */
    public final JComponent createProxy(final UIProperty uiProperty, final UIType uiType) {
        JComponent component = null;
        if (uiProperty == ICData.UI_CYAN) {
            // Every corrector receives the current originalImage, this object as its
            // colour-correction owner, a localised caption, the message sent when its slider
            // moves, and an optional filter.
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.COLOR_CORRECTOR, 3, this.originalImage, this, getString("more_cyan"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_GREEN) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.COLOR_CORRECTOR, 2, this.originalImage, this, getString("more_green"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_YELLOW) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.COLOR_CORRECTOR, 1, this.originalImage, this, getString("more_yellow"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_RED) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.COLOR_CORRECTOR, 0, this.originalImage, this, getString("more_red"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_MAGENTA) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.COLOR_CORRECTOR, 5, this.originalImage, this, getString("more_magenta"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_BLUE) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.COLOR_CORRECTOR, 4, this.originalImage, this, getString("more_blue"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_LIGHTER) {
            // Brightness, saturation, contrast and hue correctors carry their own type, so
            // refreshTypeCorrectors can refresh one group without redrawing the others.
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.BRIGHTNESS_CORRECTOR, 7, this.originalImage, this, getString("lighten"), BrightnessSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_DARKER) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.BRIGHTNESS_CORRECTOR, 6, this.originalImage, this, getString("darken"), BrightnessSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_DESATURATE) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.SATURATION_CORRECTOR, 10, this.originalImage, this, getString("desaturate"), SaturationSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_SATURATE) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.SATURATION_CORRECTOR, 11, this.originalImage, this, getString("saturate"), SaturationSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_LESS_CONTRAST) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.CONTRAST_CORRECTOR, 8, this.originalImage, this, getString("less_con"), ContrastSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_MORE_CONTRAST) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.CONTRAST_CORRECTOR, 9, this.originalImage, this, getString("more_con"), ContrastSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_LESS_HUE) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.HUE_CORRECTOR, 13, this.originalImage, this, getString("less_hue"), HueSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_MORE_HUE) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.HUE_CORRECTOR, 12, this.originalImage, this, getString("more_hue"), HueSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        } else if (uiProperty == ICData.UI_ORIGINAL) {
            // The only corrector built with a filter (OriginalFilter); every other branch passes
            // null. It shares the generic type with the current preview, so both are refreshed on
            // every type refresh.
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.GENERIC_CORRECTOR, 14, this.originalImage, this, getString("original"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED, new OriginalFilter()));
        } else if (uiProperty == ICData.UI_CURRENT) {
            component = this.proxyManager.addProxy(new ColorCorrector(ColorCorrector.CorrectorType.GENERIC_CORRECTOR, 15, this.originalImage, this, getString("current"), ColorSliderChangedMessage.MESSAGE_SLIDER_CHANGED, null));
        }
        return component;
    }

    /**
     * Returns whatever the manager holds, including proxies added by every createProxy call since
     * the last clearProxies.
     */
    public final IVisualProxy[] getProxies() {
        return this.proxyManager.getProxies();
    }

    /**
     * Drops the registered proxies without touching either chain, so corrections persist and new
     * proxies can be created against them.
     */
    public final void clearProxies() {
        this.proxyManager.clearProxies();
    }

    /**
     * Looks only at the optimized chain, so the answer matches whether colorAdjustPixel will
     * change pixels, not whether colorChain holds entries.
     */
    public final boolean hasCorrection() {
        return !this.optimizedColorChain.isEmpty();
    }

    /**
     * The copy shares the same image reference but gets its own proxy manager with no proxies. Its
     * working chain is an exact copy of this colorChain. Its optimized chain is rebuilt from this
     * colorChain, not copied from this optimizedColorChain.
     */
    public final ICData copy() {
        final ICData icData;
        (icData = new ICData(this.originalImage)).colorChain = this.colorChain.getExactCopy();
        icData.optimizedColorChain = this.colorChain.getOptimizedCopy();
        return icData;
    }
}
