/*
 * Holds int codes for color handling as static constants on an abstract class, so they are read by
 * class name without creating an instance. The photometric codes run 0 to 3 as the comment below
 * lists. The color-order and HiFi-mode codes are grouped, with several names sharing one value, so
 * a comparison sees only the number and not which name was used.
 */
package onyx.framework.color;

/**
 * Constants related to color.
 */
public abstract class ColorConstants {

    /* 0 = white is 0, black is max code value */
    /* 1 = black is 0, white is max code value */
    /* 2 = defined by indexed color map */
    /* 3 = lab */
    public static final int PHOTO_MINISWHITE = 0;

    public static final int PHOTO_MINISBLACK = 1;

    public static final int PHOTO_COLORMAP = 2;
    
    public static final int PHOTO_CIELAB = 3;

    /**
     * Every order starting with RGBW takes 0, whatever channels follow; RGBWAM and RGBWC are both
     * 0.
     */
    public static final int COLOR_ORDER_RGBW = 0;
    
    public static final int COLOR_ORDER_RGBWAM = 0;
    
    public static final int COLOR_ORDER_RGBWMY = 0;
    
    public static final int COLOR_ORDER_RGBWAY = 0;
    
    public static final int COLOR_ORDER_RGBWCY = 0;
    
    public static final int COLOR_ORDER_RGBWC = 0;
    
    public static final int COLOR_ORDER_RGBWA = 0;

    public static final int COLOR_ORDER_RGBWM = 0;
    
    public static final int COLOR_ORDER_RGBWY = 0;
    
    public static final int COLOR_ORDER_RGBWAC = 0;
    
    /**
     * Orders starting with WRGB all take 1.
     */
    public static final int COLOR_ORDER_WRGB = 1;
    
    public static final int COLOR_ORDER_WRGBAM = 1;
    
    public static final int COLOR_ORDER_WRGBMY = 1;
    
    public static final int COLOR_ORDER_WRGBAY = 1;
    
    public static final int COLOR_ORDER_WRGBCY = 1;
    
    public static final int COLOR_ORDER_WRGBCM = 1;
    
    /**
     * Orders of the form WR, one extra channel, then GB take 2.
     */
    public static final int COLOR_ORDER_WRMGBA = 2;
    
    public static final int COLOR_ORDER_WRYGBM = 2;
    
    public static final int COLOR_ORDER_WRYGBA = 2;
    
    public static final int COLOR_ORDER_WRYGBC = 2;
    
    /**
     * Orders starting with B and ending with W take 3.
     */
    public static final int COLOR_ORDER_BAGRMW = 3;
    
    public static final int COLOR_ORDER_BMGRYW = 3;
    
    public static final int COLOR_ORDER_BCGRMW = 3;
    
    /**
     * 4 is above every named order, so it never equals one of them.
     */
    public static final int COLOR_ORDER_CUSTOM = 4;
    
    /**
     * CMYK plus one ink takes 0 to 3 in the order R, O, G, B.
     */
    public static final int HIFI_MODE_CMYKR = 0;
    
    public static final int HIFI_MODE_CMYKO = 1;
    
    public static final int HIFI_MODE_CMYKG = 2;
    
    public static final int HIFI_MODE_CMYKB = 3;

    /**
     * The two-ink modes restart at 0, so CMYKOG equals CMYKR; codes are distinct only within one
     * group.
     */
    public static final int HIFI_MODE_CMYKOG = 0;
    
    public static final int HIFI_MODE_CMYKGB = 1;

    public static final int HIFI_MODE_CMYKOB = 2;

    public static final int HIFI_MODE_CMYKRB = 3;

    public static final int HIFI_MODE_CMYKRG = 4;

    public static final int HIFI_MODE_CMYKOR = 5;
    
    /**
     * An S suffix adds 10 to the single-ink code: CMYKRS is 10 because CMYKR is 0.
     */
    public static final int HIFI_MODE_CMYKRS = 10;
    
    public static final int HIFI_MODE_CMYKOS = 11;
    
    public static final int HIFI_MODE_CMYKGS = 12;
    
    public static final int HIFI_MODE_CMYKBS = 13;
    
    /**
     * The three-ink modes restart at 0 again.
     */
    public static final int HIFI_MODE_CMYKRGB = 0;
    
    public static final int HIFI_MODE_CMYKOGB = 1;
    
    public static final int HIFI_MODE_CMYKORB = 2;
    
    public static final int HIFI_MODE_CMYKORG = 3;
    
    /**
     * The +10 rule holds here too: CMYKOGS is 10 since CMYKOG is 0.
     */
    public static final int HIFI_MODE_CMYKOGS = 10;

    public static final int HIFI_MODE_CMYKGBS = 11;

    /**
     * An SS suffix adds 20 to the single-ink code, so CMYKBSS is 23 from CMYKB's 3.
     */
    public static final int HIFI_MODE_CMYKRSS = 20;
    
    public static final int HIFI_MODE_CMYKOSS = 21;
    
    public static final int HIFI_MODE_CMYKGSS = 22;
    
    public static final int HIFI_MODE_CMYKBSS = 23;
    
    public static final int HIFI_MODE_CMYKROGB = 0;

    public static final int HIFI_MODE_RGB = 1;

}
