/*
 * Holds a named spot color and converts it into pixel components for a target color space, either
 * standard RGB, CMY and CMYK or the extended OnxColorSpace channel layouts. getPixel first checks
 * whether the target space matches the color's own space. If not, it takes the sRGB values,
 * converts them once to HSV through ColorUtils, and dispatches on the space's type code to a
 * ColorUtils routine that fills one of the per-instance channel buffers. Identity for equality and
 * hashing rests on name and color. Ordering rests on the name alone.
 */
package onyx.framework.color.spotcolor;

import java.awt.Color;
import java.awt.color.ColorSpace;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.color.colorspace.OnxColorSpace;

public class SpotColor implements Cloneable, Comparable<SpotColor>
{
   /**
    * Never null after construction, because a null name becomes an empty string.
    */
   private String name;

   /**
    * Never null after construction, because a null color becomes opaque black through new
    * Color(0).
    */
   private Color color;
   
   /**
    * Per-instance scratch buffers for the ColorUtils conversions, one per channel layout, sized by
    * channel count: 3 for RGB, 4 for RGBW, 5 for the single-extra layouts, 6 for two extras. Each
    * getPixel call overwrites the buffer for its case, and values are copied into the returned
    * array rather than handing out the buffer itself.
    */
   private float rgbs[] = new float[3];
   private float rgbw[] = new float[4];
   private float rgbwc[] = new float[5];
   private float rgbwa[] = new float[5];
   private float rgbwm[] = new float[5];
   private float rgbwy[] = new float[5];
   private float rgbwmy[] = new float[6];
   private float rgbway[] = new float[6];
   
   
   /**
    * Two-extra layouts use 6 slots and three-extra layouts use 7. A case must never index past its
    * buffer's length.
    */
   private float rgbwac[] = new float[6];
   private float rgbwam[] = new float[6];
   private float rgbwcy[] = new float[6];
   private float rgbwcm[] = new float[6];
   private float rgbwamy[] = new float[7];
   private float rgbwcmy[] = new float[7];
  
   /**
    * Create a new spot color with the specified name and color. The name is converted to an empty
    * string if it is <code>null</code> and the color is set to black if it is <code>null</code>.
    * 
    * @param name the name of the spot color.
    * @param color the rgb representation of the color.
    */
   public SpotColor(String name, Color color)
   {
      // The null checks here let equals, compareTo and getPixel dereference name and color without
      // guarding.
      this.name = ((name == null) ? "" : name);
      this.color = ((color == null) ? new Color(0) : color);
   }

   /**
    * Create a new spot color with the specified name and RGB color.
    * 
    * @param name the name of the spot color.
    * @param r the red value of the RGB color in the range of 0 to 255.
    * @param g the green value of the RGB color in the range of 0 to 255.
    * @param b the blue value of the RGB color in the range of 0 to 255.
    */
   public SpotColor(String name, int r, int g, int b)
   {
      // java.awt.Color rejects components outside 0..255 with an IllegalArgumentException, so bad
      // input fails here before any SpotColor state exists.
      this(name, new Color(r, g, b));
   }
   
   /**
    * Return the value of the color used for the spot.
    * 
    * @return the value of the color used for the spot.
    */
   public Color getColor()
   {
      return color;
   }

   /**
    * Return the name of the spot color.
    * 
    * @return the name of the spot color.
    */
   public String getName()
   {
      return name;
   }

   /**
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      // Returns the name only, so spots with an empty name print as an empty string.
      return getName();
   }

   /**
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   public int compareTo(SpotColor color)
   {
      // Orders by name alone, with a null argument sorting after this spot. Two spots with the
      // same name but different colors therefore compare as 0 even though equals reports them
      // unequal.
      return ((color != null) ? name.compareTo(color.getName()) : -1);
   }

   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object obj)
   {
      if (obj == this) return true;
      if (obj instanceof SpotColor)
      {
         SpotColor color = (SpotColor) obj;
         // Compares color before name. Both are non-null by construction, so no null guard is
         // needed.
         if (!this.color.equals(color.color)) return false;
         if (!name.equals(color.name)) return false;
         return true;
      }
      return false;
   }

   /**
    * @see java.lang.Object#hashCode()
    */
   public int hashCode()
   {
      final int PRIME = 37;
      int result = 17;
      // The null branches cannot trigger for constructed instances but keep the formula total. The
      // hash works out to 37 * (37 * 17 + colorHash) + nameHash, that is 37 * (629 + colorHash) +
      // nameHash, which matches equals because it uses the same two fields.
      result = PRIME * result + ((color == null) ? 0 : color.hashCode());
      result = PRIME * result + ((name == null) ? 0 : name.hashCode());
      return result;
   }
   
   /**
    * Return the components of this spot color in the given color space, scaled to 0..255.
    * Subtractive types hold 255 minus the additive channel value; unknown types yield zeros.
    * 
    * @param colorSpace the target color space.
    * @return the pixel components.
    */
   public float[] getPixel( ColorSpace colorSpace )
   {
      // Sized by the target space's component count and zero-filled, so the default case returns
      // all zeros. The space must report at least as many components as its case writes: a
      // six-channel case against a smaller space throws ArrayIndexOutOfBoundsException.
      float pixel[] = new float[colorSpace.getNumComponents()];
      // Fast path: when the color already lives in the target space, its own components are
      // returned, scaled from 0..1 to 0..255, and the HSV route is skipped. The array returned
      // here is the fresh one from getColorComponents, and the preallocated pixel array is
      // discarded.
      if (color.getColorSpace().equals(colorSpace))
      {
         pixel = color.getColorComponents(null);
         for(int ii = 0; ii < pixel.length; ii++)
         {
            // getColorComponents excludes alpha, so only the color channels are scaled. For
            // example, a component of 0.5 becomes 127.5 and is not rounded.
            pixel[ii] *= 255;
         }
         return pixel;
      }
      // getRed, getGreen and getBlue return sRGB values in 0..255 whatever the color's own space
      // is, so every conversion below starts from sRGB.
      int rgb[] = new int[] { color.getRed(), color.getGreen(), color.getBlue() };
      // The 255 passed as the fourth argument is the white input alongside r, g and b. Only
      // indices 0 through 4 of the result are read below, and every case consumes them the same
      // way.
      float hsv[] = ColorUtils.RGBWtoHSV( rgb[0], rgb[1], rgb[2], 255 , null );
      
      switch (colorSpace.getType())
      {
         case ColorSpace.TYPE_RGB:
            
            // The first three HSV values are narrowed by casting, so any fraction is truncated:
            // 120.7 becomes 120. The last two are passed as floats unchanged.
            ColorUtils.HSVtoRGB( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbs );
            pixel[0] = rgbs[0];
            pixel[1] = rgbs[1];
            pixel[2] = rgbs[2];
            break;
            
         case ColorSpace.TYPE_CMYK:
            
            ColorUtils.HSVtoRGBW( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbw );
            // Subtractive output is 255 minus the additive channel, so a channel of 200 becomes 55
            // and a full 255 becomes 0. The four RGBW slots map in order onto the four CMYK slots.
            pixel[0] = 255 - rgbw[0];
            pixel[1] = 255 - rgbw[1];
            pixel[2] = 255 - rgbw[2];
            pixel[3] = 255 - rgbw[3];
            break;
            
         case ColorSpace.TYPE_CMY:
            
            ColorUtils.HSVtoRGB( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbs );
            // Uses the three-channel RGB conversion and inverts it. An rgbs value of {255, 0, 0}
            // yields {0, 255, 255}.
            pixel[0] = 255 - rgbs[0];
            pixel[1] = 255 - rgbs[1];
            pixel[2] = 255 - rgbs[2];
            break;
            
         // The OnxColorSpace type codes outside the standard ColorSpace constants select the
         // extended channel layouts. A space must report exactly one of these codes from getType() to reach
         // its case.
         case OnxColorSpace.TYPE_CMYKOG:
            
            // Each subtractive extended case pairs with an additive case further down that calls
            // the same ColorUtils routine and buffer without inversion. Keep the two in step when
            // changing either one.
            ColorUtils.HSVtoRGBWAM( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwam );
            pixel[0] = 255 - rgbwam[0];
            pixel[1] = 255 - rgbwam[1];
            pixel[2] = 255 - rgbwam[2];
            pixel[3] = 255 - rgbwam[3];
            pixel[4] = 255 - rgbwam[4];
            pixel[5] = 255 - rgbwam[5];
            break;
            
         case OnxColorSpace.TYPE_CMYKGB:
            
            ColorUtils.HSVtoRGBWMY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwmy );
            pixel[0] = 255 - rgbwmy[0];
            pixel[1] = 255 - rgbwmy[1];
            pixel[2] = 255 - rgbwmy[2];
            pixel[3] = 255 - rgbwmy[3];
            pixel[4] = 255 - rgbwmy[4];
            pixel[5] = 255 - rgbwmy[5];
            break;
            
         case OnxColorSpace.TYPE_CMYKOB:
            
            ColorUtils.HSVtoRGBWAY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbway );
            pixel[0] = 255 - rgbway[0];
            pixel[1] = 255 - rgbway[1];
            pixel[2] = 255 - rgbway[2];
            pixel[3] = 255 - rgbway[3];
            pixel[4] = 255 - rgbway[4];
            pixel[5] = 255 - rgbway[5];
            break;
            
         case OnxColorSpace.TYPE_CMYKRB:
            
            ColorUtils.HSVtoRGBWCY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwcy );
            pixel[0] = 255 - rgbwcy[0];
            pixel[1] = 255 - rgbwcy[1];
            pixel[2] = 255 - rgbwcy[2];
            pixel[3] = 255 - rgbwcy[3];
            pixel[4] = 255 - rgbwcy[4];
            pixel[5] = 255 - rgbwcy[5];
            break;
            
         case OnxColorSpace.TYPE_CMYKRGB:
            
            // Seven-channel layouts need a space reporting at least seven components.
            ColorUtils.HSVtoRGBWCMY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwcmy );
            pixel[0] = 255 - rgbwcmy[0];
            pixel[1] = 255 - rgbwcmy[1];
            pixel[2] = 255 - rgbwcmy[2];
            pixel[3] = 255 - rgbwcmy[3];
            pixel[4] = 255 - rgbwcmy[4];
            pixel[5] = 255 - rgbwcmy[5];
            pixel[6] = 255 - rgbwcmy[6];
            break;
            
         case OnxColorSpace.TYPE_CMYKOGB:
            
            ColorUtils.HSVtoRGBWAMY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwamy );
            pixel[0] = 255 - rgbwamy[0];
            pixel[1] = 255 - rgbwamy[1];
            pixel[2] = 255 - rgbwamy[2];
            pixel[3] = 255 - rgbwamy[3];
            pixel[4] = 255 - rgbwamy[4];
            pixel[5] = 255 - rgbwamy[5];
            pixel[6] = 255 - rgbwamy[6];
            break;
            
         case OnxColorSpace.TYPE_RGBW:
            
            ColorUtils.HSVtoRGBW( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbw );
            // Additive layouts copy the buffer values straight through, with no inversion.
            pixel[0] = rgbw[0];
            pixel[1] = rgbw[1];
            pixel[2] = rgbw[2];
            pixel[3] = rgbw[3];
            break;
            
         case OnxColorSpace.TYPE_RGBWMY:
            
            ColorUtils.HSVtoRGBWMY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwmy );
            pixel[0] = rgbwmy[0];
            pixel[1] = rgbwmy[1];
            pixel[2] = rgbwmy[2];
            pixel[3] = rgbwmy[3];
            pixel[4] = rgbwmy[4];
            pixel[5] = rgbwmy[5];
            break;
            
         case OnxColorSpace.TYPE_RGBWAY:
            
            ColorUtils.HSVtoRGBWAY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbway );
            pixel[0] = rgbway[0];
            pixel[1] = rgbway[1];
            pixel[2] = rgbway[2];
            pixel[3] = rgbway[3];
            pixel[4] = rgbway[4];
            pixel[5] = rgbway[5];
            break;
            
         case OnxColorSpace.TYPE_RGBWAMY:
            
            ColorUtils.HSVtoRGBWAMY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwamy );
            pixel[0] = rgbwamy[0];
            pixel[1] = rgbwamy[1];
            pixel[2] = rgbwamy[2];
            pixel[3] = rgbwamy[3];
            pixel[4] = rgbwamy[4];
            pixel[5] = rgbwamy[5];
            pixel[6] = rgbwamy[6];
            break;
            
         case OnxColorSpace.TYPE_RGBWAM:
            
            ColorUtils.HSVtoRGBWAM( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwam );
            pixel[0] = rgbwam[0];
            pixel[1] = rgbwam[1];
            pixel[2] = rgbwam[2];
            pixel[3] = rgbwam[3];
            pixel[4] = rgbwam[4];
            pixel[5] = rgbwam[5];
            break;
            
         case OnxColorSpace.TYPE_RGBWCY:
            
            ColorUtils.HSVtoRGBWCY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwcy );
            pixel[0] = rgbwcy[0];
            pixel[1] = rgbwcy[1];
            pixel[2] = rgbwcy[2];
            pixel[3] = rgbwcy[3];
            pixel[4] = rgbwcy[4];
            pixel[5] = rgbwcy[5];
            break;
            
         case OnxColorSpace.TYPE_RGBWCMY:
            
            ColorUtils.HSVtoRGBWCMY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwcmy );
            pixel[0] = rgbwcmy[0];
            pixel[1] = rgbwcmy[1];
            pixel[2] = rgbwcmy[2];
            pixel[3] = rgbwcmy[3];
            pixel[4] = rgbwcmy[4];
            pixel[5] = rgbwcmy[5];
            pixel[6] = rgbwcmy[6];
            break;
            
         case OnxColorSpace.TYPE_CMYKR:
            
            // Five-channel layouts, both here and in the paired additive case, use the rgbwc
            // buffer, so they need a space with at least five components.
            ColorUtils.HSVtoRGBWC( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwc );
            pixel[0] = 255 - rgbwc[0];
            pixel[1] = 255 - rgbwc[1];
            pixel[2] = 255 - rgbwc[2];
            pixel[3] = 255 - rgbwc[3];
            pixel[4] = 255 - rgbwc[4];
            break;
            
         case OnxColorSpace.TYPE_RGBWC:
            
            ColorUtils.HSVtoRGBWC( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwc );
            pixel[0] = rgbwc[0];
            pixel[1] = rgbwc[1];
            pixel[2] = rgbwc[2];
            pixel[3] = rgbwc[3];
            pixel[4] = rgbwc[4];
            break;
            
         case OnxColorSpace.TYPE_CMYKO:
            
            ColorUtils.HSVtoRGBWA( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwa );
            pixel[0] = 255 - rgbwa[0];
            pixel[1] = 255 - rgbwa[1];
            pixel[2] = 255 - rgbwa[2];
            pixel[3] = 255 - rgbwa[3];
            pixel[4] = 255 - rgbwa[4];
            break;
            
         case OnxColorSpace.TYPE_RGBWA:
            
            ColorUtils.HSVtoRGBWA( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwa );
            pixel[0] = rgbwa[0];
            pixel[1] = rgbwa[1];
            pixel[2] = rgbwa[2];
            pixel[3] = rgbwa[3];
            pixel[4] = rgbwa[4];
            break;
            
         case OnxColorSpace.TYPE_CMYKRG:
            
            ColorUtils.HSVtoRGBWCM( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwcm );
            pixel[0] = 255 - rgbwcm[0];
            pixel[1] = 255 - rgbwcm[1];
            pixel[2] = 255 - rgbwcm[2];
            pixel[3] = 255 - rgbwcm[3];
            pixel[4] = 255 - rgbwcm[4];
            pixel[5] = 255 - rgbwcm[5];
            break;
            
         case OnxColorSpace.TYPE_RGBWCM:
            
            ColorUtils.HSVtoRGBWCM( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwcm );
            pixel[0] = rgbwcm[0];
            pixel[1] = rgbwcm[1];
            pixel[2] = rgbwcm[2];
            pixel[3] = rgbwcm[3];
            pixel[4] = rgbwcm[4];
            pixel[5] = rgbwcm[5];
            break;
            
         case OnxColorSpace.TYPE_CMYKB:
            
            ColorUtils.HSVtoRGBWY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwy );
            pixel[0] = 255 - rgbwy[0];
            pixel[1] = 255 - rgbwy[1];
            pixel[2] = 255 - rgbwy[2];
            pixel[3] = 255 - rgbwy[3];
            pixel[4] = 255 - rgbwy[4];
            break;
            
         case OnxColorSpace.TYPE_RGBWY:
            
            ColorUtils.HSVtoRGBWY( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwy );
            pixel[0] = rgbwy[0];
            pixel[1] = rgbwy[1];
            pixel[2] = rgbwy[2];
            pixel[3] = rgbwy[3];
            pixel[4] = rgbwy[4];
            break;
            
         case OnxColorSpace.TYPE_CMYKG:
            
            ColorUtils.HSVtoRGBWM( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwm );
            pixel[0] = 255 - rgbwm[0];
            pixel[1] = 255 - rgbwm[1];
            pixel[2] = 255 - rgbwm[2];
            pixel[3] = 255 - rgbwm[3];
            pixel[4] = 255 - rgbwm[4];
            break;
            
         case OnxColorSpace.TYPE_RGBWM:
            
            ColorUtils.HSVtoRGBWM( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwm );
            pixel[0] = rgbwm[0];
            pixel[1] = rgbwm[1];
            pixel[2] = rgbwm[2];
            pixel[3] = rgbwm[3];
            pixel[4] = rgbwm[4];
            break;
            
         case OnxColorSpace.TYPE_CMYKOR:
            
            ColorUtils.HSVtoRGBWAC( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwac );
            pixel[0] = 255 - rgbwac[0];
            pixel[1] = 255 - rgbwac[1];
            pixel[2] = 255 - rgbwac[2];
            pixel[3] = 255 - rgbwac[3];
            pixel[4] = 255 - rgbwac[4];
            pixel[5] = 255 - rgbwac[5];
            break;
            
         case OnxColorSpace.TYPE_RGBWAC:
            
            ColorUtils.HSVtoRGBWAC( (long) hsv[0], (short) hsv[1], (short) hsv[2], hsv[3], hsv[4], rgbwac );
            pixel[0] = rgbwac[0];
            pixel[1] = rgbwac[1];
            pixel[2] = rgbwac[2];
            pixel[3] = rgbwac[3];
            pixel[4] = rgbwac[4];
            pixel[5] = rgbwac[5];
            break;
            
         default:
            // Unrecognised type codes fall through and leave the zero-filled array as the result,
            // so no exception signals an unsupported space.
            break;
      } 
      
      // Copies the converted values into pixel rather than returning the buffer, so later calls on
      // this instance do not alter an array already handed out.
      return pixel;
   }
   
   
   /**
    * Returns a copy of this <code>SpotColor</code> instance: the name is shared, while the
    * <code>Color</code> and the internal channel buffers are copied.
    * 
    * @return a clone of this instance.
    */
   public SpotColor clone()
   {
      try
      {
         // super.clone gives a shallow copy. The name String is shared, and the array and Color
         // fields are replaced below so that the copy does not reuse this instance's scratch
         // buffers.
         SpotColor color = (SpotColor)super.clone();  
         
         // The copy is rebuilt from packed ARGB with alpha kept. Its color space is therefore sRGB
         // even if the original's was not, which can change whether getPixel takes its fast path.
         // Equality is not affected, because Color.equals compares packed RGB values.
         color.color = new Color(this.color.getRGB(), true);
         
         // Each buffer is cloned so that getPixel calls on the copy and on the original never
         // write into the same array.
         color.rgbs = rgbs.clone();
         color.rgbw = rgbw.clone();
         color.rgbwc = rgbwc.clone();
         color.rgbwa = rgbwa.clone();
         color.rgbwm = rgbwm.clone();
         color.rgbwy = rgbwy.clone();
         color.rgbwmy = rgbwmy.clone();
         color.rgbway = rgbway.clone();
         color.rgbwac = rgbwac.clone();
         color.rgbwam = rgbwam.clone();
         color.rgbwcy = rgbwcy.clone();
         color.rgbwcm = rgbwcm.clone();
         color.rgbwamy = rgbwamy.clone();
         color.rgbwcmy = rgbwcmy.clone();
         
         return color;
      }
      catch (CloneNotSupportedException ex)
      {
         // Cannot be reached in practice, because the class implements Cloneable and Object.clone
         // therefore does not throw. The checked exception is rethrown as an error so that clone
         // needs no throws clause.
         throw new InternalError();
      }
   }
}
