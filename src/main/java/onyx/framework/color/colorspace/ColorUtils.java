/*
 * Converts between an RGB-plus-w colour and a fixed-point HSV form, then spreads an HSV colour
 * over red, grn, blu, wht and one to three extra channels (amb, cln, yel, mag). In the HSV form,
 * hue runs in hundredths of a degree (0 to 35999), and saturation and value run from 0 to 255.
 * HSVtoRGBW is the base converter. Every multi-channel variant looks up its hue band in a HUEPIECE
 * table and ramps each channel across that band. It then replaces or blends its result with
 * HSVtoRGBW's when saturation, reduced at low value, is small. A span-and-count subset test and a
 * clamping Color factory complete the class, which keeps no state between calls.
 */
package onyx.framework.color.colorspace;

import java.awt.Color;

import onyx.framework.utils.ErrorLog;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * carries no instance state.
 */
public abstract class ColorUtils {
	private static final boolean USELIGHT4 = true;
	/**
	 * Upper bound on the adjusted saturation (delta) below which the AC, AMY, ACY and ACM
	 * converters move toward HSVtoRGBW. Together with the lower cut of 102, it gives a 90-step
	 * linear blend.
	 */
	private static final int HSV_LIGHT_THRESHOLD = 192;
	
	/**
	 * Each HUEPIECE table has 36 non-decreasing entries, one per 1000 hue units (ten degrees). A
	 * converter indexes it with hue/1000 and switches on the value, so each case owns one
	 * contiguous hue band. HUEPIECEC, read by HSVtoRGBWC, sends indices 0-2 to case 0, 3-5 to 1,
	 * 6-11 to 2, 12-17 to 3, 18-23 to 4, 24-29 to 5, 30-32 to 6 and 33-35 to 7.
	 */
	private static final int[] HUEPIECEC =   new int[] {0,  0,  0,  1,  1,  1,  2,  2,  2,  2,  2,  2,  3,  3,   3,  3,   3,  3,   4,  4,  4,    4,   4,  4,  5,   5,   5,  5,   5,   5,   6,   6,   6,   7,   7,  7};
	private static final int[] HUEPIECEA =   new int[] {0,  0,  0,  1,  1,  1,  2,  2,  2,  2,  2,  2,  3,  3,   3,  3,   3,  3,   4,  4,  4,    4,   4,  4,  5,   5,   5,  5,   5,   5,   6,   6,   6,   6,   6,  7};
	private static final int[] HUEPIECEY =   new int[] {0,  0,  0,  0,  0,  0,  1,  1,  1,  1,  1,  1,  2,  2,   2,  2,   2,  2,   3,  3,  3,    4,   4,  4,  5,   5,   5,  6,   6,   6,   7,   7,   7,   7,   7,  7};
	private static final int[] HUEPIECEM =   new int[] {0,  0,  0,  0,  0,  0,  1,  1,  1,  2,  2,  2,  3,  3,   3,  4,   4,  4,   5,  5,  5,    5,   5,  5,  6,   6,   6,  6,   6,   6,   7,   7,   7,   7,   7,  7};
	/**
	 * Read by HSVtoRGBWAM, which has ten cases (0 to 9) to match these values.
	 */
	private static final int[] HUEPIECE =    new int[] {0,  0,  0,  1,  1,  1,  2,  2,  2,  3,  3,  3,  4,  4,   4,  5,   5,  5,   6,  6,  6,    6,   6,  6,  7,   7,   7,  7,   7,   7,   8,   8,   8,   8,   8,  9};
	/**
	 * Read by HSVtoRGBWMY, despite the suffix; its values 0 to 9 are the cases of that method.
	 */
	private static final int[] HUEPIECEGB =  new int[] {0,  0,  0,  0,  0,  0,  1,  1,  1,  2,  2,  2,  3,  3,   3,  4,   4,  4,   5,  5,  5,    6,   6,  6,  7,   7,   7,  8,   8,   8,   9,   9,   9,   9,   9,  9};
	private static final int[] HUEPIECEAY =  new int[] {0,  1,  1,  2,  2,  2,  3,  3,  3,  3,  3,  3,  4,  4,   4,  4,   4,  4,   5,  5,  5,    6,   6,  6,  7,   7,   7,  8,   8,   8,   9,   9,   9,   9,   9,  10};
	private static final int[] HUEPIECECY =  new int[] {0,  0,  0,  1,  1,  1,  2,  2,  2,  2,  2,  2,  3,  3,   3,  3,   3,  3,   4,  4,  4,    5,   5,  5,  6,   6,   6,  7,   7,   7,   8,   8,   8,   9,   9,  9};
	private static final int[] HUEPIECECM =  new int[] {0,  0,  0,  1,  1,  1,  2,  2,  2,  2,  2,  2,  3,  3,   3,  4,   4,  4,   5,  5,  5,    5,   5,  5,  6,   6,   6,  6,   6,   6,   7,   7,   7,   7,   7,  7};
	/**
	 * Read by HSVtoRGBWAC. Its 1000-unit resolution cannot express the split at hue 1500, so case
	 * 0 tests hue itself for that split.
	 */
	private static final int[] HUEPIECEAC =  new int[] {0,  0,  1,  2,  2,  2,  3,  3,  3,  3,  3,  3,  4,  4,   4,  4,   4,  4,   5,  5,  5,    5,   5,  5,  6,   6,   6,  6,   6,   6,   6,   7,   7,   7,   7,  8};
	private static final int[] HUEPIECEAMY = new int[] {0,  0,  0,  1,  1,  1,  2,  2,  2,  3,  3,  3,  4,  4,   4,  5,   5,  5,   6,  6,  6,    7,   7,  7,  8,   8,   8,  9,   9,   9,  10,  10,  10,  10,  10, 11};
	private static final int[] HUEPIECEACY = new int[] {0,  0,  1,  2,  2,  2,  3,  3,  3,  3,  3,  3,  4,  4,   4,  4,   4,  4,   5,  5,  5,    6,   6,  6,  7,   7,   7,  8,   8,   8,   8,   9,   9,   9,   9, 10};
	private static final int[] HUEPIECEACM = new int[] {0,  0,  1,  2,  2,  2,  3,  3,  3,  4,  4,  4,  5,  5,   5,  6,   6,  6,   7,  7,  7,    7,   7,  7,  8,   8,   8,  8,   8,   8,   8,   9,   9,   9,   9, 10};
	private static final int[] HUEPIECECMY = new int[] {0,  0,  0,  1,  1,  1,  2,  2,  2,  2,  2,  2,  3,  3,   3,  4,   4,  4,   5,  5,  5,    5,   5,  5,  6,   6,   6,  7,   7,   7,   8,   8,   8,   8,   8, 8};

	/**
	 * Turns an RGB colour plus a w level into hsv[0..4]: hue in hundredths of a degree, saturation
	 * 0-255, val, and the two mix ratios that let HSVtoRGBW's wht and clr formulas rebuild w and
	 * the largest channel. Inputs are truncated to short first, so fractions are dropped. A
	 * supplied hsv must hold at least five elements.
	 */
	public static final float[]RGBWtoHSV(float r, float g, float b, float w, float[] hsv) {
		short red = (short)r;
		short grn = (short)g;
		short blu = (short)b;
		
		short max = (short)Math.max(red, Math.max(grn, blu));
		short min = (short)Math.min(red, Math.min(grn, blu));
		
		// diff is long so the saturation product diff*510 and the later division of the hue
		// differences are done in 64-bit arithmetic.
		long diff = max - min;
		
		if (hsv==null)
			hsv = new float[5];
		
		int val;
		float whtAdj, colAdj;
		
		// The product is float and then truncated: max 200 and w 128 give 200*128/255 = 100.39, so
		// val is 100. When val reaches 255, the ratio branch would divide by zero and give an
		// infinite or NaN float, so fixed ratios are used instead. HSVtoRGBW multiplies them by
		// 255-val, which is then zero, so their exact values do not change its output.
		if ((val = (short)(max * w / 255)) == 255) {
			// Highest white adjustment applies
			whtAdj = 0.1f;
			colAdj = 0.9f;
		} else {
			// The ratios make 255-(255-val)*mix return w and max. With max 200, w 128 and val 100,
			// whtAdj is 127/155 and colAdj is 55/155. So 255-155*whtAdj is about 128 and
			// 255-155*colAdj is about 200, up to truncation of the product.
			whtAdj = (255.0f - w) / (255 - val);
			colAdj =  (255.0f - max) / (255 - val);
		}
		
		int sat;
		// Guards the division by max, which is long integer division and would throw
		// ArithmeticException for a black input.
		if (max != 0) {
			// Shift binds looser than +, so this is (diff*510/max + 1) >> 1, i.e. diff*255/max
			// rounded to nearest. For r 200, g 100, b 100: 100*510/200 = 255, plus 1 is 256, and
			// shifting gives 128 for the exact 127.5.
			sat = (short)((diff * 510L)/max + 1L >> 1); 
		} else {
			sat = 0;
		}
		
		long hue;
		// A nonzero sat implies diff above zero, since diff 0 gives (0+1)>>1 = 0, so the divisions
		// by diff below cannot hit zero.
		if (sat != 0) {
	      // Each 60-degree sextant spans 6000 units, so scaling diff by 6 lets
	      // difference*36000/diff place the hue inside its sextant. For r 255, g 128, b 0: diff
	      // becomes 1530 and 128*36000/1530 = 3011, about 30.1 degrees. Ties go to the first test
	      // that matches, red before grn.
	      diff *= 6L;
	      if (red == max)
	        hue = (grn - blu) * 36000 / diff;
	      else if (grn == max)
	    	  hue = 12000L + (blu - red) * 36000 / diff;
	      else {
	    	  hue = 24000L + (red - grn) * 36000 / diff;
	      }
	      // Only the red branch can go negative, when blu exceeds grn. For r 255, g 0, b 128 it
	      // gives -3011, which wraps to 32989, so hue stays within 0..35999.
	      if (hue < 0L) {
	    	  hue += 36000L;
	      }
		} else {
			hue = 0;
		}
		
		// Hue and saturation are whole numbers stored as floats; every value up to 35999 is exact
		// in a float.
		hsv[0] = hue;
		hsv[1] = sat;
		hsv[2] = val;
		hsv[3] = whtAdj;
		hsv[4] = colAdj;
		
		return hsv;
	}
	
	/**
	 * Returns only the red, grn and blu that HSVtoRGBW produces for the same arguments. A supplied
	 * rgbw needs at least three elements, and HSVtoRGBW allocates a four-element scratch array on
	 * every call because null is passed.
	 */
	public static final float[]HSVtoRGB(long hue, short sat, short val, double whtMix, double colMix, float[] rgbw) {

		if (rgbw == null)
			rgbw = new float[3];
		
		// Save time by just getting RGBW values, then throwing away W
		float[] hsvxyz = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
		
		rgbw[0] = hsvxyz[0];
		rgbw[1] = hsvxyz[1];
		rgbw[2] = hsvxyz[2];
		
		return rgbw;
	}
	
	
	/**
	 * Base HSV to red/grn/blu/wht converter, which the multi-channel variants fall back on and
	 * blend with. Hue is expected in 0..35999, and sat and val in 0..255. whtMix and colMix scale
	 * how far wht and clr sit below 255 as val falls. A supplied rgbw must hold at least four
	 * elements.
	 */
	public static final float[]HSVtoRGBW(long hue, short sat, short val, double whtMix, double colMix, float[] rgbw) {

		short red;
		short grn;
		short blu;
		short wht;
		short clr;
		
		red = grn = blu = (short)0;
		if (rgbw == null)
			rgbw = new float[4];
		
		// The inner cast truncates the drop before the subtraction: val 100 with whtMix 0.819
		// gives 155*0.819 = 126.9, cast to 126, so wht is 129. A mix of 1 makes the level equal
		// val, and a mix of 0 leaves it at 255.
		wht = (short)(255 - (short)((255 - val) * whtMix));
		clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			// sect is the 60-degree sextant, 0..5. frac is the position inside it, scaled to
			// 0..254: hue 3011 gives sect 0 and frac 3011*1530/36000 = 127.
			long sect = (hue *6) / 36000;
			long frac = ((hue - ((sect * 36000) / 6)) * 1530) / 36000;
			
			// tint/255 is the largest drop a channel can take: clr 255 at sat 255 gives tint
			// 65025, so the fully dropped channel reaches 0. Dividing tint times a 0..255 ramp by
			// 65025 (255*255) keeps the same scale.
			long tint = clr * sat;
			
			switch((int)sect) {
			// In each sextant one channel sits at clr, one at clr - tint/255, and one ramps
			// between them by frac. The ramp rises in even sextants and falls in odd ones, so
			// neighbouring sextants meet at their shared edge.
			case 0:
				red = clr;
				// Tracing hue 3011, sat 255, clr 255: frac 127 gives grn = 255 - 65025*128/65025 =
				// 127, blu drops to 0 and red stays 255. This is one step from the 255/128/0 that
				// produced hue 3011.
				grn = (short)(clr - ((tint * (255 - frac))/ 65025));
				blu = (short)(clr - (tint/255));
				break;
			case 1: 
				red = (short)(clr - ((tint * frac)/ 65025));
				grn = clr;
				blu = (short)(clr - (tint/255));
				break;
			case 2: 
				red = (short)(clr - (tint/255));
				grn = clr;
				blu = (short)(clr - ((tint * (255 - frac))/ 65025));
				break;
			case 3: 
				red = (short)(clr - (tint/255));
				grn = (short)(clr - ((tint * frac)/ 65025));
				blu = clr;
				break;
			case 4: 
				red = (short)(clr - ((tint * (255 - frac))/ 65025));
				grn = (short)(clr - (tint/255));
				blu = clr;
				break;
			case 5: 
				red = clr;
				grn = (short)(clr - (tint/255));
				blu = (short)(clr - ((tint * frac)/ 65025));
				break;
			// Reached only when sect falls outside 0..5, for example hue 36000 or more; red, grn
			// and blu then keep their initial 0.
			default:
				break;
			}
		}
		else {
			// Zero saturation gives a grey at clr and ignores hue.
			red = grn = blu = clr;
		}
		
		rgbw[0] = (float)red;
		rgbw[1] = (float)grn;
		rgbw[2] = (float)blu;
		rgbw[3] = (float)wht;
		
		return rgbw;
	}

	/**
	 * Five-channel variant that adds cln. cln stays 255 except across hue 0..5999 and
	 * 30000..35999, where it drops by up to sint/255. Hue must be 0..35999, because hue/1000
	 * indexes the 36-entry HUEPIECEC table and any other hue throws
	 * ArrayIndexOutOfBoundsException. A supplied rgbwc must hold at least five elements.
	 */
	public static final float[]HSVtoRGBWC(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwc) {

		short red = 0;
		short grn = 0;
		short blu = 0;
		short wht = 0;
		short cln = 0;
		if (rgbwc == null)
			rgbwc = new float[5];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		// clr uses colMix exactly as HSVtoRGBW does, so both agree on the level the dominant
		// channels start from.
		short clr = (short)(255 - (short)((255 - val) * colMix));

		if (sat != 0)
		{
			// Buckets hue by 1000 units: hue 3011 gives index 3, which HUEPIECEC maps to case 1
			// (hue 3000..5999).
			long piece = (hue * 36) / 36000;
			
			long tint = clr * sat;
			// sint is the extra-channel counterpart of tint. Above clr 85 it is sat*255, so
			// sint/255 equals sat. At or below 85 it scales with clr*3: clr 40 and sat 255 give
			// 30600, so sint/255 is 120 instead of 255.
			long sint = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			piece = HUEPIECEC[(int)piece];
			
			switch((int)piece) {
			case 0:
				red = clr;
				grn = clr;
				// 3000-(3000-hue) reduces to hue, so blu drops linearly from clr at hue 0 to clr -
				// tint/255 at hue 3000 (765000 is 3000*255), meeting case 1. Hue 1500 gives half
				// the full drop.
				blu = (short)(clr - ((tint * (3000 - (3000 - hue)))/ 765000));
				cln = (short)(255 - (sint / 255));
				break;
			case 1: 
				red = clr;
				grn = clr;
				blu = (short)(clr - (tint / 255));
				// cln climbs from 255 - sint/255 at hue 3000 to 255 at hue 6000, where case 2
				// holds it.
				cln = (short)(255 - (sint * (6000 - hue)) / 765000);
				break;
			case 2: 
				// red falls over a 6000-wide band (1530000 is 6000*255) and reaches clr - tint/255
				// at hue 12000, the value case 3 holds.
				red = (short)(clr - (tint * (hue - 6000) / 1530000));
				grn = clr;
				blu = (short)(clr - (tint / 255));
				cln = 255;
				break;
			case 3: 
				red = (short)(clr - (tint / 255));
				grn = clr;
				blu = (short)(clr - (tint * (18000 - hue) / 1530000));
				cln = 255;
				break;
			case 4: 
				red = (short)(clr - (tint / 255));
				grn = (short)(clr - (tint * (hue - 18000) / 1530000));
				blu = clr;
				cln = 255;
				break;
			case 5: 
				red = (short)(clr - ((tint * (30000 - hue))/ 1530000));
				grn = (short)(clr - (tint / 255));
				blu = clr;
				cln = 255;
				break;
			case 6: 
				red = clr;
				grn = (short)(clr - (tint / 255));
				blu = clr;
				// Mirror of case 1: cln falls from 255 at hue 30000 to 255 - sint/255 at 33000.
				cln = (short)(255 - (sint * (hue - 30000)) / 765000);
				break;
			case 7:
				red = clr;
				// grn recovers from clr - tint/255 at hue 33000 to clr at 36000, matching case 0's
				// grn at hue 0.
				grn = (short)(clr - ((tint*(36000-hue)) / 765000));
				blu = clr;
				cln = (short)(255 - (sint / 255));
				break;
			}
		}
		else {
			red = grn = blu = clr;
			cln = 255;
		}

		// delta is saturation minus a darkness penalty that applies only at val 85 or below. Val
		// 40 costs 255 - 120 = 135, so sat 200 gives delta 65. Val 0 costs 255, so any saturation
		// gives a delta of 0 or less.
		int delta = sat;

		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		// Below zero, red, grn and blu are taken from HSVtoRGBW and the extra channel is reset to
		// 255. wht needs no change because HSVtoRGBW computes it with the same formula and inputs.
		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			cln = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tcln = 255;

			// From delta 0 to 192 the result is a straight-line mix, weighting this method's value
			// by delta/192 and HSVtoRGBW's by the rest. For delta 96, red 200 and tred 160 give
			// (96*200 + 96*160)/192 = 180. Delta 0 yields HSVtoRGBW with the extra at 255, and
			// above 192 the values stay unblended.
			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			// twht comes from the same formula as wht, so this mix returns wht unchanged, while
			// cln is pulled toward 255.
			wht = (short)((delta*wht + (192-delta)*twht)/192);
			cln = (short)((delta*cln + (192-delta)*tcln)/192);
		} else {
			// RGB are already correct
		}

		rgbwc[0] = (float)red;
		rgbwc[1] = (float)grn;
		rgbwc[2] = (float)blu;
		rgbwc[3] = (float)wht;
		rgbwc[4] = (float)cln;

		return rgbwc;
	}
	
	/**
	 * Five-channel variant with amb. amb departs from 255 only over hue 0..5999 and 30000..35999.
	 * Case 0 is split at hue 1000 so that blu and then grn can ramp in turn. Hue must be 0..35999
	 * for the HUEPIECEA lookup, and a supplied rgbwa needs five elements.
	 */
	public static final float[]HSVtoRGBWA(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwa) {

		short red;
		short grn;
		short blu;
		short wht;
		short amb;
		
		red = grn = blu = amb = (short)0;
		
		if (rgbwa == null)
			rgbwa = new float[5];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			// HUEPIECEA gives case 0 for hue 0..2999, 1 for 3000..5999, 2 for 6000..11999, 3 for
			// 12000..17999, 4 for 18000..23999, 5 for 24000..29999, 6 for 30000..34999 and 7 for
			// 35000..35999.
			piece = HUEPIECEA[(int)piece];
			
			long top = clr * sat;
			// mid plays the role sint plays in HSVtoRGBWC: sat*255 when clr is above 85, otherwise
			// scaled down by clr*3.
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			switch((int)piece) {
			case 0:
				// Below hue 1000, grn keeps its full drop while blu goes from half the full drop
				// (top/510) toward the full drop. With clr 255 and sat 255, blu is 128 at hue 0
				// and 1 at hue 999; at hue 1000 the else branch gives 0.
				if (hue < 1000) {
					red = clr;
					grn = (short)(clr - (top/255));
					blu = (short)(clr - (top/510) - (top*hue/1000/510));
					amb = (short)(255 - (mid/255));
				} else {
					red = clr;
					// From hue 1000, grn climbs from clr - top/255 to clr at 3000 (510000 is
					// 2000*255), while blu holds its full drop.
					grn = (short)(clr - (top*(3000-hue)) / 510000);
					blu = (short)(clr - (top/255));
					amb = (short)(255 - (mid/255));
				}
				break;
			case 1: 
				red = clr;
				grn = clr;
				blu = (short)(clr - (top/255));
				// amb returns linearly from 255 - mid/255 at hue 3000 to 255 at 6000.
				amb = (short)(255 - (mid*(6000-hue)/765000));
				break;
			case 2: 
				red = (short)(clr - (top*(hue-6000)/1530000));
				grn = clr;
				blu = (short)(clr - (top/255));
				amb = 255;
				break;
			case 3: 
				red = (short)(clr - (top/255));
				grn = clr;
				blu = (short)(clr - (top*(18000-hue)/1530000));
				amb = 255;
				break;
			case 4: 
				red = (short)(clr - (top/255));
				grn = (short)(clr - (top*(hue-18000)/1530000));
				blu = clr;
				amb = 255;
				break;
			case 5: 
				red = (short)(clr - ((top*(30000-hue))/1530000));
				grn = (short)(clr - (top/255));
				blu = clr;
				amb = 255;
				break;
			case 6: 
				red = clr;
				grn = (short)(clr - (top/255));
				blu = clr;
				// amb drops over a 5000-wide band (1275000 is 5000*255) and reaches 255 - mid/255
				// at hue 35000, where case 7 holds it.
				amb = (short)(255 - (mid*(hue-30000)/1275000));
				break;
			case 7:
				red = clr;
				grn = (short)(clr - (top/255));
				// blu falls from clr at hue 35000 to clr - top/510 at 36000. That is the value
				// case 0 starts from at hue 0, so the ramp continues across the wrap.
				blu = (short)(clr - (top*(hue-35000)/510000));
				amb = (short)(255 - (mid/255));
				break;
			default:
				break;
			}
		}
		else {
			red = grn = blu = clr;
			amb = 255;
		}

		int delta = sat;

		// Same darkness penalty and zero/192 blend as HSVtoRGBWC, with amb taking the place of
		// cln.
		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			amb = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tamb = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			amb = (short)((delta*amb + (192-delta)*(short)tamb)/192);
		} else {
			// RGB are already correct
		}
		
		rgbwa[0] = (float)red;
		rgbwa[1] = (float)grn;
		rgbwa[2] = (float)blu;
		rgbwa[3] = (float)wht;
		rgbwa[4] = (float)amb;
		
		return rgbwa;
	}

	/**
	 * Five-channel variant with yel. yel departs from 255 only across hue 18000..29999, where red
	 * and grn ramp over 3000-wide bands instead of 6000-wide ones.
	 */
	public static final float[]HSVtoRGBWY(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwy) {

		short red;
		short grn;
		short blu;
		short wht;
		short yel;
		
		red = grn = blu = yel = (short)0;
		if (rgbwy == null)
			rgbwy = new float[5];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECEY gives case 0 for hue 0..5999, 1 for 6000..11999, 2 for 12000..17999,
			// 3000-wide cases 3 to 6 up to 29999, and 7 for 30000..35999.
			piece = HUEPIECEY[(int)piece];
			
			switch((int)piece) {
				case 0: 
					red = clr;
					// grn climbs from clr - top/255 at hue 0 to clr at 6000, the same shape as
					// HSVtoRGBW's sextant 0.
					grn = (short)(clr - (top*(6000-hue)/1530000));
					blu = (short)(clr - (top/255));
					yel = 255;
					break;
				case 1: 
					red = (short)(clr - (top*(hue-6000)/1530000));
					grn = clr;
					blu = (short)(clr - (top/255));
					yel = 255;
					break;
				case 2: 
					red = (short)(clr - (top/255));
					grn = clr;
					blu = (short)(clr - (top*(18000-hue)/1530000));
					yel = 255;
					break;
				case 3: 
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					// yel drops from 255 at hue 18000 to 255 - mid/255 at 21000, while blu stays
					// at clr.
					yel = (short)(255 - (mid*(hue-18000)/765000));
					break;
				case 4: 
					// red rises from clr - top/255 at hue 21000 to clr at 24000 (765000 is
					// 3000*255).
					red = (short)(clr - ((top*(24000-hue))/765000));
					grn = clr;
					blu = clr;
					yel = (short)(255 - (mid/255));
					break;
				case 5: 
					red = clr;
					grn = (short)(clr - (top*(hue-24000)/765000));
					blu = clr;
					yel = (short)(255 - (mid/255));
					break;
				case 6: 
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					// yel climbs back to 255 at hue 30000, where case 7 takes over.
					yel = (short)(255 - (mid*(30000-hue) / 765000));
					break;
				case 7:
					red = clr;
					grn = (short)(clr - (top/255));
					// blu falls from clr at hue 30000 to clr - top/255 at 36000, matching case 0
					// at hue 0.
					blu = (short)(clr - (top*(hue-30000)/1530000));
					yel = 255;
					break;
				default:
					break;
			}
		}
		else {
			red = grn = blu = clr;
			yel = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			yel = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tyel = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			yel = (short)((delta*yel + (192-delta)*tyel)/192);
		} else {
			// RGB are already correct
		}

		rgbwy[0] = (float)red;
		rgbwy[1] = (float)grn;
		rgbwy[2] = (float)blu;
		rgbwy[3] = (float)wht;
		rgbwy[4] = (float)yel;
		
		return rgbwy;
	}
	
	/**
	 * Five-channel variant with mag. Several cases use quadratic ramps of the form offset squared
	 * over width, so a channel moves slowly at one end of its band and fast at the other.
	 */
	public static final float[]HSVtoRGBWM(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwm) {

		short red;
		short grn;
		short blu;
		short wht;
		short mag;
		red = grn = blu = mag = (short)0;
		
		if (rgbwm == null)
			rgbwm = new float[5];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECEM gives case 0 for hue 0..5999, 3000-wide cases 1 to 4 up to 17999, and
			// 6000-wide cases 5, 6 and 7 after that.
			piece = HUEPIECEM[(int)piece];
			
			switch((int)piece) {
				case 0:
					red = clr;
					grn = (short)(clr - (top * (6000 - hue) / 1530000));
					blu = (short)(clr - (top/255));
					mag = 255;
					break;
				case 1: 
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					// mag drops from 255 at hue 6000 to 255 - mid/255 at 9000.
					mag = (short)(255 - (mid * (hue - 6000) / 765000));
					break;
				case 2: 
					// Quadratic ramp: (hue-9000)^2/3000 goes from 0 to 3000 over the band, so red
					// falls from clr to clr - top/255. Hue 10500 gives 1500^2/3000 = 750, a
					// quarter of the full drop, where a linear ramp would give half.
					red = (short)(clr - ((top*((hue-9000)*(hue-9000)/3000))/765000));
					grn = clr;
					blu = (short)(clr - (top/255));
					mag = (short)(255 - (mid/255));
					break;
				case 3: 
					red = (short)(clr - (top/255));
					grn = clr;
					// Mirror of case 2: the squared term runs from 3000 to 0, so blu rises back
					// from its full drop at 12000 to clr at 15000, quickly at first.
					blu = (short)(clr - ((top*((3000-(hue-12000))*(3000-(hue-12000))/3000))/765000));
					mag = (short)(255 - (mid/255));
					break;
				case 4: 
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					// mag returns from 255 - mid/255 at hue 15000 to 255 at 18000.
					mag = (short)(255 - (mid*(3000-(hue-15000))/765000));
					break;
				case 5: 
					red = (short)(clr - (top/255));
					// grn drops across 18000..23999 on a quadratic over a 6000 band; with 1530000
					// = 6000*255, hue 24000 would give exactly top/255.
					grn = (short)(clr - (top*((hue-18000)*(hue-18000)/6000)/1530000));
					blu = clr;
					mag = 255;
					break;
				case 6:
					// red recovers from its full drop at hue 24000 to clr at 30000, changing
					// fastest near 24000 where the squared term shrinks quickest.
					red = (short)(clr - (top*((30000-hue)*(30000-hue)/6000)/1530000));
					grn = (short)(clr - (top/255));
					blu = clr;
					mag = 255;
					break;
				case 7:
					red = clr;
					grn = (short)(clr - (top/255));
					// blu falls linearly from clr at hue 30000 to clr - top/255 at 36000.
					blu = (short)(clr - ((top*(hue-30000))/1530000));
					mag = 255;
					break;
				default:
					break;
			}
		}
		else {
			red = grn = blu = clr;
			mag = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			mag = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tmag = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			mag = (short)((delta*mag + (192-delta)*(short)tmag)/192);
		} else {
			// RGB are already correct
		}
		
		rgbwm[0] = (float)red;
		rgbwm[1] = (float)grn;
		rgbwm[2] = (float)blu;
		rgbwm[3] = (float)wht;
		rgbwm[4] = (float)mag;
		
		return rgbwm;
	}
	
	/**
	 * Six-channel variant with amb and mag. Its locals are float, but every formula narrows
	 * through a short cast first, so all values stay whole. HUEPIECE sends hue 0..17999 into six
	 * 3000-wide cases, 18000..29999 into two 6000-wide cases, and then 30000..34999 and
	 * 35000..35999.
	 */
	public static final float[]HSVtoRGBWAM(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwam) {

		float red;
		float grn;
		float blu;
		float wht;
		float amb;
		float mag;
		
		red = grn = blu = amb = mag = (short)0;
		if (rgbwam == null)
			rgbwam = new float[6];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			
			piece = HUEPIECE[(int)piece];
			
			switch((int)piece) {
				case 0:
					// mid is declared under case 0 but stays in scope for the later labels of the
					// same switch block. Java does not carry the assignment across labels, so each
					// case that reads mid assigns it first; cases 6 and 7 never read it.
					long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					if (hue < 1000) {
						red = clr;
						grn = (short)(clr - (top/255));
						blu = (short)(clr - (top/510) - (top*hue/1000/510));
						amb = (short)(255 - (mid/255));
						mag = 255;
					} else {
						red = clr;
						// After hue 1000, grn climbs back by a quadratic: (3000-hue)^2/2000 runs
						// from 2000 to 0, so the drop starts at top/255 (510000 is 2000*255) and
						// vanishes at 3000.
						grn = (short)(clr - (top * ((3000-hue)*(3000-hue)/2000) / 510000));
						blu = (short)(clr - (top/255));
						amb = (short)(255 - (mid/255));
						mag = 255;
					}
					break;
				case 1:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = grn = clr;
					blu = (short)(clr - (top/255));
					// amb returns to 255 over 3000..5999 while mag stays at 255; case 2 then drops
					// mag over 6000..8999, so the two extras hand over at hue 6000.
					amb = (short)(255 - ((mid*(6000-hue)/765000)));
					mag = 255;
					break;
				case 2: 
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = grn = clr;
					blu = (short)(clr - (top/255));
					amb = 255;
					mag = (short)(255 - ((mid*(hue-6000)/765000)));
					break;
				case 3:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = (short)(clr - ((top*((hue-9000)*(hue-9000)/3000))/765000));
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = 255;
					mag = (short)(255 - (mid/255));
					break;
				case 4:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = (short)(clr - (top/255));
					grn = clr;
					blu = (short)(clr - ((top*((15000-hue)*(15000-hue)/3000))/765000));
					amb = 255;
					mag = (short)(255 - (mid/255));
					break;
				case 5:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = (short)(clr - (top/255));
					grn = blu = clr;
					amb = 255;
					// mag climbs back from 255 - mid/255 at hue 15000 to 255 at 18000.
					mag = (short)(255 - (mid*(18000-hue)/765000));
					break;
				case 6: 
					red = (short)(clr - (top/255));
					grn = (short)(clr - ((top*((hue-18000)*(hue-18000)/6000))/1530000));
					blu = clr;
					amb = 255;
					mag = 255;
					break;
				case 7:
					red = (short)(clr - ((top*((30000-hue)*(30000-hue)/6000))/1530000));
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = 255;
					mag = 255;
					break;
				case 8:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					// amb drops over 30000..34999 and reaches 255 - mid/255 at hue 35000 for case
					// 9.
					amb = (short)(255 - (mid*(hue-30000)/1275000));
					mag = 255;
					break;
				case 9:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = clr;
					grn = (short)(clr - (top/255));
					// blu falls by a quadratic, with (hue-35000)^2/1000 going from 0 to 1000, to
					// clr - top/510 at 36000, the value case 0 starts from.
					blu = (short)(clr - (top * ((hue-35000)*(hue-35000)/1000)/510000));
					amb = (short)(255 - (mid/255));
					mag = 255;
					break;
			}
		}
		else {
			red = grn = blu = clr;
			amb = mag = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			amb = 255;
			mag = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			float tamb = 255;
			float tmag = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			amb = (short)((delta*amb + (192-delta)*(short)tamb)/192);
			mag = (short)((delta*mag + (192-delta)*(short)tmag)/192);
		} else {
			// RGB are already correct
		}
		
		rgbwam[0] = (float)red;
		rgbwam[1] = (float)grn;
		rgbwam[2] = (float)blu;
		rgbwam[3] = (float)wht;		
		rgbwam[4] = (float)amb;
		rgbwam[5] = (float)mag;
		
		return rgbwam;
	}
	
	/**
	 * Six-channel variant with mag and yel. mag works over hue 6000..17999 and yel over
	 * 18000..29999; each extra is held at 255 outside its own range.
	 */
	public static final float[]HSVtoRGBWMY(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwmy) {

		short red, grn, blu, wht, mag, yel;
		
		red = grn = blu = mag = yel = (short)0;
		if (rgbwmy == null)
			rgbwmy = new float[6];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			// mid is left unassigned here. Each case that reads it assigns it first, and cases 0
			// and 9 never read it, which satisfies Java's definite-assignment rule.
			long mid;
			
			// HUEPIECEGB gives case 0 for hue 0..5999, 3000-wide cases 1 to 8 for 6000..29999, and
			// case 9 for 30000..35999.
			piece = HUEPIECEGB[(int)piece];
			
			switch((int)piece) {
				case 0: 
					red = clr;
					grn = (short)(clr - (top*(6000-hue)/1530000));
					blu = (short)(clr - (top/255));
					mag = 255;
					yel = 255;
					break;
				case 1: 
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					mag = (short)(255 - (mid*(hue-6000)/765000));
					yel = 255;
					break;
				case 2: 
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = (short)(clr - ((top*((hue-9000)*(hue-9000)/3000))/765000));
					grn = clr;
					blu = (short)(clr - (top/255));
					mag = (short)(255 - (mid/255));
					yel = 255;
					break;
				case 3:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = (short)(clr - (top/255));
					grn = clr;
					// (15000-hue)^2/3000 runs from 3000 to 0, so blu climbs from its full drop at
					// hue 12000 to clr at 15000.
					blu = (short)(clr - (top * ((15000-hue)*(15000-hue)/3000) / 765000));
					mag = (short)(255 - (mid/255));
					yel = 255;
					break;
				case 4:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					mag = (short)(255 - (mid*(18000-hue)/765000));
					yel = 255;
					break;
				case 5:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					mag = 255;
					// yel drops from 255 at hue 18000 to 255 - mid/255 at 21000, one band after
					// mag returned to 255.
					yel = (short)(255 - ((mid*(hue-18000))/765000));
					break;
				case 6: 
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = (short)(clr - ((top*(24000-hue))/765000));
					grn = clr;
					blu = clr;
					mag = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 7:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = clr;
					grn = (short)(clr - ((top*(hue-24000))/765000));
					blu = clr;
					mag = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 8:
					mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					mag = 255;
					yel = (short)(255 - ((mid*(30000-hue))/765000));
					break;
				case 9:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = (short)(clr - ((top*(hue-30000))/1530000));
					mag = 255;
					yel = 255;
					break;
				default:
					break;
			}
		}
		else {
			red = grn = blu = clr;
			yel = 255;
			mag = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			mag = 255;
			yel = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tmag = 255;
			short tyel = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			mag = (short)((delta*mag + (192-delta)*(short)tmag)/192);
			yel = (short)((delta*yel + (192-delta)*tyel)/192);
		} else {
			// RGB are already correct
		}
		
		rgbwmy[0] = (float)red;
		rgbwmy[1] = (float)grn;
		rgbwmy[2] = (float)blu;
		rgbwmy[3] = (float)wht;
		rgbwmy[4] = (float)mag;
		rgbwmy[5] = (float)yel;
		
		return rgbwmy;
	}
	
	/**
	 * Six-channel variant with amb and yel. amb works near hue 0, from 30000 round to 5999, and
	 * yel over 18000..29999. mid is computed before the saturation test here, so it is also
	 * evaluated for grey input.
	 */
	public static final float[]HSVtoRGBWAY(long hue, short sat, short val, double whtMix, double colMix, float[] rgbway) {

		short red, grn, blu, wht, amb, yel;
		
		red = grn = blu = amb = yel = (short)0;
		if (rgbway == null)
			rgbway = new float[6];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			
			// HUEPIECEAY yields eleven cases: 0 for hue 0..999, 1 for 1000..2999, 2 for
			// 3000..5999, 3 and 4 at 6000 wide up to 17999, 3000-wide cases 5 to 8 up to 29999, 9
			// for 30000..34999 and 10 for 35000..35999.
			piece = HUEPIECEAY[(int)piece];
			
			switch((int)piece) {
				case 0:
					red = clr;
					grn = (short)(clr - (top/255));
					// top*hue/510000 equals top*(hue/1000)/510 as in HSVtoRGBWA, so blu goes from
					// clr - top/510 at hue 0 toward clr - top/255 at hue 1000.
					blu = (short)(clr - (top/510) - (top*hue/510000));
					amb = (short)(255 - (mid/255));
					yel = 255;
					break;
				case 1:
					red = clr;
					grn = (short)(clr - (top*(3000-hue)/510000));
					blu = (short)(clr - (top/255));
					amb = (short)(255 - (mid/255));
					yel = 255;
					break;
				case 2:
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = (short)(255 - (mid*(6000-hue)/765000));
					yel = 255;
					break;
				case 3:
					red = (short)(clr - (top*(hue-6000)/1530000));
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = 255;
					yel = 255;
					break;
				case 4:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = (short)(clr - (top*(18000-hue)/1530000));
					amb = 255;
					yel = 255;
					break;
				case 5:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					amb = 255;
					yel = (short)(255 - (mid*(hue-18000)/765000));
					break;
				case 6:
					red = (short)(clr - (top*(24000-hue)/765000));
					grn = clr;
					blu = clr;
					amb = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 7:
					red = clr;
					grn = (short)(clr - (top*(hue-24000)/765000));
					blu = clr;
					amb = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 8:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = 255;
					yel = (short)(255 - (mid*(30000-hue)/765000));
					break;
				case 9:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					// amb drops across 30000..34999 (1275000 is 5000*255) after yel has already
					// returned to 255 at hue 30000.
					amb = (short)(255 - (mid*(hue-30000)/1275000));
					yel = 255;
					break;
				case 10:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = (short)(clr - (top*(hue-35000)/510000));
					amb = (short)(255 - (mid/255));
					yel = 255;
					break;
				default:
					break;
			}
		}
		else {
			red = grn = blu = clr;
			yel = amb = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			amb = 255;
			yel = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tamb = 255;
			short tyel = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			amb = (short)((delta*amb + (192-delta)*(short)tamb)/192);
			yel = (short)((delta*yel + (192-delta)*tyel)/192);
		} else {
			// RGB are already correct
		}
		
		rgbway[0] = (float)red;
		rgbway[1] = (float)grn;
		rgbway[2] = (float)blu;
		rgbway[3] = (float)wht;
		rgbway[4] = (float)amb;
		rgbway[5] = (float)yel;
		
		return rgbway;
	}
	
	/**
	 * Six-channel variant with cln and yel. cln works over hue 30000 round to 5999 across the
	 * wrap, and yel over 18000..29999.
	 */
	public static final float[]HSVtoRGBWCY(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwcy) {

		short red, grn, blu, wht, cln, yel;
		
		red = grn = blu = cln = yel = (short)0;
		if (rgbwcy == null)
			rgbwcy = new float[6];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECECY uses 3000-wide cases, except case 2 for 6000..11999 and case 3 for
			// 12000..17999.
			piece = HUEPIECECY[(int)piece];
			
			switch((int)piece) {
				case 0:
					red = clr;
					grn = clr;
					// As in HSVtoRGBWC, 3000-(3000-hue) reduces to hue, so blu drops linearly over
					// 0..2999.
					blu = (short)(clr - (top*(3000-(3000-hue))/765000));
					cln = (short)(255 - (mid/255));
					yel = 255;
					break;
				case 1:
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					cln = (short)(255 - (mid*(6000-hue)/765000));
					yel = 255;
					break;
				case 2:
					red = (short)(clr - (top*(hue-6000)/1530000));
					grn = clr;
					blu = (short)(clr - (top/255));
					cln = 255;
					yel = 255;
					break;
				case 3:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = (short)(clr - (top*(18000-hue)/1530000));
					cln = 255;
					yel = 255;
					break;
				case 4:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					cln = 255;
					yel = (short)(255 - (mid*(hue-18000)/765000));
					break;
				case 5:
					red = (short)(clr - (top*(24000-hue)/765000));
					grn = clr;
					blu = clr;
					cln = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 6:
					red = clr;
					grn = (short)(clr - (top*(hue-24000)/765000));
					blu = clr;
					cln = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 7:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					cln = 255;
					yel = (short)(255 - (mid*(30000-hue)/765000));
					break;
				case 8:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					cln = (short)(255 - (mid*(hue-30000)/765000));
					yel = 255;
					break;
				case 9:
					red = clr;
					// grn returns from clr - top/255 at hue 33000 to clr at 36000, where case 0
					// keeps grn at clr.
					grn = (short)(clr - (top*(36000-hue)/765000));
					blu = clr;
					cln = (short)(255 - (mid/255));
					yel = 255;
					break;
				default:
					break;
			}
		}
		else {
			red = grn = blu = clr;
			yel = cln = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			cln = 255;
			yel = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tcln = 255;
			short tyel = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			cln = (short)((delta*cln + (192-delta)*tcln)/192);
			yel = (short)((delta*yel + (192-delta)*tyel)/192);
		} else {
			// RGB are already correct
		}
		
		rgbwcy[0] = (float)red;
		rgbwcy[1] = (float)grn;
		rgbwcy[2] = (float)blu;
		rgbwcy[3] = (float)wht;
		rgbwcy[4] = (float)cln;
		rgbwcy[5] = (float)yel;
		
		return rgbwcy;
	}
	
	/**
	 * Six-channel variant with cln and mag. Around hue 0 and 12000, two colour channels cross-fade
	 * through complementary quadratics instead of one staying fixed while the other ramps.
	 */
	public static final float[]HSVtoRGBWCM(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwcm) {

		short red, grn, blu, wht, cln, mag;
		
		red = grn = blu = cln = mag = (short)0;
		if (rgbwcm == null)
			rgbwcm = new float[6];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECECM gives case 0 for hue 0..2999, 1 for 3000..5999, 2 for 6000..11999, 3 for
			// 12000..14999, 4 for 15000..17999, and 6000-wide cases 5, 6 and 7 after that.
			piece = HUEPIECECM[(int)piece];
			
			switch((int)piece) {
				case 0:
					red = clr;
					// grn's drop uses q = (3000-hue)^2/3000 and blu's uses 3000-q, so the two
					// drops add to top/255 up to truncation. At hue 0 grn takes the whole drop,
					// and at 3000 blu does. At hue 1500, q is 750, so grn drops a quarter and blu
					// three quarters.
					grn = (short)(clr - (top*((3000-hue)*(3000-hue)/3000)/765000));
					blu = (short)(clr - (top*(3000 - (3000-hue)*(3000-hue)/3000)/765000));
					cln = (short)(255 - (mid/255));
					mag = 255;
					break;
				case 1:
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					cln = (short)(255 - (mid*(6000-hue)/765000));
					mag = 255;
					break;
				case 2:
					red = clr;
					grn = clr;
					// blu recovers on a quadratic from clr - top/255 at hue 6000 to clr at 12000.
					// Meanwhile mag falls linearly over the same 6000 span (1530000 is 6000*255).
					blu = (short)(clr - (top*(6000 - (hue-6000)*(hue-6000)/6000)/1530000));
					cln = 255;
					mag = (short)(255 - (mid*(hue-6000)/1530000));
					break;
				case 3:
					// The squared term runs from 3000 to 0, so 3000 minus it makes red's drop grow
					// from 0 at hue 12000 to top/255 at 15000, quickly at first.
					red = (short)(clr - (top*(3000 - (3000-(hue-12000))*(3000-(hue-12000))/3000)/765000));
					grn = clr;
					blu = clr;
					cln = 255;
					mag = (short)(255 - (mid/255));
					break;
				case 4:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					cln = 255;
					mag = (short)(255 - (mid*(3000-(hue-15000))/765000));
					break;
				case 5:
					red = (short)(clr - (top/255));
					grn = (short)(clr - (top*((hue-18000)*(hue-18000)/6000)/1530000));
					blu = clr;
					cln = 255;
					mag = 255;
					break;
				case 6:
					red = (short)(clr - (top*((30000-hue)*(30000-hue)/6000)/1530000));
					grn = (short)(clr - (top/255));
					blu = clr;
					cln = 255;
					mag = 255;
					break;
				case 7:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					// cln drops across 30000..35999 at the 6000-wide rate and reaches 255 -
					// mid/255 at 36000, as case 0 begins.
					cln = (short)(255 - (mid*(hue-30000)/1530000));
					mag = 255;
					break;
				default:
					break;
			}
		}
		else {
			red = grn = blu = clr;
			mag = cln = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? 255 - (val*255/85) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			cln = 255;
			mag = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tcln = 255;
			short tmag = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			cln = (short)((delta*cln + (192-delta)*tcln)/192);
			mag = (short)((delta*mag + (192-delta)*(short)tmag)/192);
		} else {
			// RGB are already correct
		}
		
		rgbwcm[0] = (float)red;
		rgbwcm[1] = (float)grn;
		rgbwcm[2] = (float)blu;
		rgbwcm[3] = (float)wht;
		rgbwcm[4] = (float)cln;
		rgbwcm[5] = (float)mag;
		
		return rgbwcm;
	}
	
	/**
	 * Six-channel variant with amb and cln. Near hue 0 its ramps follow a 1.5 power through
	 * Math.pow. It replaces the zero-and-192 test with HSV_LIGHT_THRESHOLD and a lower cut at 102.
	 */
	public static final float[]HSVtoRGBWAC(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwac) {

		short red;
		short grn;
		short blu;
		short wht;
		short amb;
		short cln;
		
		red = grn = blu = amb = cln = (short)0;
		if (rgbwac == null)
			rgbwac = new float[6];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECEAC gives case 0 for hue 0..1999, 1 for 2000..2999, 2 for 3000..5999,
			// 6000-wide cases 3 to 5 up to 23999, 6 for 24000..30999, 7 for 31000..34999 and 8 for
			// 35000..35999.
			piece = HUEPIECEAC[(int)piece];
			
			switch((int)piece) {
				case 0: 
					// Below 1500 the curves continue case 8 across the wrap: hue+1000 here equals
					// hue-35000 there, so hue 0 matches hue 36000. grn's drop is top/255 times
					// ((1500-hue)/2500)^1.5, and amb's is mid/255 times ((hue+1000)/2500)^1.5,
					// with 637500 = 2500*255. At hue 0 those fractions are about 0.46 and 0.25.
					if (hue < 1500) {
						red = clr;
						grn = (short)(clr - top * (2500 * java.lang.Math.pow((2500-(hue+1000))/2500.0,1.5)) / 637500);
						blu = clr;
						amb = (short)(255 - mid * (2500 * java.lang.Math.pow((hue+1000)/2500.0,1.5)) / 637500);
						cln = (short)(255 - (mid/255));
					} else {
						red = clr;
						grn = clr;
						// From hue 1500, blu's drop grows as ((hue-1500)/1500)^1.5 while cln's
						// shrinks as ((3000-hue)/1500)^1.5, with 382500 = 1500*255. At 3000 blu
						// has the full top/255 drop and cln is back at 255 for case 2.
						blu = (short)(clr - top * (1500 * java.lang.Math.pow((hue-1500)/1500.0,1.5)) / 382500);
						amb = (short)(255 - (mid/255));
						cln = (short)(255 - mid * (1500 * java.lang.Math.pow((3000-hue)/1500.0,1.5)) / 382500);
					}
					break;
				case 1:
					red = clr;
					grn = clr;
					// Same formulas as the hue 1500 branch of case 0, since 1500-(hue-1500) is
					// 3000-hue; this case just covers 2000..2999.
					blu = (short)(clr - (top*(1500*java.lang.Math.pow((hue-1500)/1500.0,1.5))/382500));
					amb = (short)(255 - (mid/255));
					cln = (short)(255 - (mid*(1500*java.lang.Math.pow((1500-(hue-1500))/1500.0,1.5))/382500));
					break;
				case 2: 
					red = clr;
					grn = clr;
					blu = (short)(clr - (top / 255));
					// amb returns linearly from 255 - mid/255 at hue 3000 to 255 at 6000.
					amb = (short)(255 - (mid * (6000 - hue)) / 765000);
					cln = 255;
					break;
				case 3:
					red = (short)(clr - (top*(hue-6000)) / 1530000);
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = 255;
					cln = 255;
					break;
				case 4:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = (short)(clr - (top*(18000-hue)/1530000));
					amb = 255;
					cln = 255;
					break;
				case 5:
					red = (short)(clr - (top/255));
					grn = (short)(clr - (top*((hue-18000)*(hue-18000)/6000)/1530000));
					blu = clr;
					amb = 255;
					cln = 255;
					break;
				case 6: 
					// red recovers over a 7000-wide band: (31000-hue)^2/7000 falls from 7000 to 0,
					// and 1785000 is 7000*255. So the drop is top/255 at hue 24000 and zero at
					// 31000.
					red = (short)(clr - (top*((31000-hue)*(31000-hue)/7000)/1785000));
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = 255;
					cln = 255;
					break;
				case 7:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = 255;
					// cln drops over 31000..34999 (1020000 is 4000*255) and reaches 255 - mid/255
					// at hue 35000.
					cln = (short)(255 - (mid * (hue-31000) / 1020000));
					break;
				case 8:
					red = clr;
					// grn's drop shrinks from full as ((2500-(hue-35000))/2500)^1.5, and amb's
					// grows from zero as ((hue-35000)/2500)^1.5. Case 0 continues both curves past
					// hue 0.
					grn = (short)(clr - (top*(2500*java.lang.Math.pow((2500-(hue-35000))/2500.0,1.5)) / 637500));
					blu = clr;
					amb = (short)(255 - (mid*(2500*java.lang.Math.pow((hue-35000)/2500.0,1.5)) / 637500));
					cln = (short)(255 - (mid/255));
					break;
			}
		}
		else {
			red = grn = blu = clr;
			amb = cln = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? (255 - (val*255/85)) : 0;

		// At or below HSV_LIGHT_THRESHOLD the output moves toward HSVtoRGBW; above it, this
		// method's values stand as computed.
		if (delta <= HSV_LIGHT_THRESHOLD) {

			// Below 102, red, grn and blu come from HSVtoRGBW and every extra is 255. For example,
			// val 200 and sat 100 give delta 100, which lands here.
			if (delta < 102) {
				// full white for RGB is available with no other sliders
				float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
				red = (short)sliders[0];
				grn = (short)sliders[1];
				blu = (short)sliders[2];
				// other sliders at zero and dim
				amb = cln = 255;
			} else {
				// white is important because there was RGB error before
				delta -= 102;

				float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

				short tred = (short)sliders[0];
				short tgrn = (short)sliders[1];
				short tblu = (short)sliders[2];
				short twht = (short)sliders[3];
				short tamb = 255;
				short tcln = 255;

				// ldelta is 90, so delta, now 0..90 after removing 102, weights this method's
				// values. An original delta of 147 becomes 45 and gives an even mix, while 192
				// gives this method's values alone.
				int ldelta = HSV_LIGHT_THRESHOLD - 102;

				// twht matches wht, so this line returns wht; the extras below are pulled toward
				// 255 by the remaining weight.
				wht = (short)((delta*wht + (ldelta-delta)*twht)/ldelta);
				red = (short)((delta*red + (ldelta-delta)*tred)/ldelta);
				grn = (short)((delta*grn + (ldelta-delta)*tgrn)/ldelta);
				blu = (short)((delta*blu + (ldelta-delta)*tblu)/ldelta);
				amb = (short)((delta*amb + (ldelta-delta)*(short)tamb)/ldelta);
				cln = (short)((delta*cln + (ldelta-delta)*tcln)/ldelta);
			}

		} else {
			// RGBA are already correct
		}

		rgbwac[0] = (float)red;
		rgbwac[1] = (float)grn;
		rgbwac[2] = (float)blu;
		rgbwac[3] = (float)wht;		
		rgbwac[4] = (float)amb;
		rgbwac[5] = (float)cln;
		
		return rgbwac;
	}
	
	/**
	 * Seven-channel variant with amb, mag and yel, using the 102 and HSV_LIGHT_THRESHOLD blend.
	 * amb works near hue 0 (30000 round to 5999), mag over 6000..17999, and yel over 18000..29999.
	 */
	public static final float[]HSVtoRGBWAMY(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwamy) {

		short red;
		short grn;
		short blu;
		short wht;
		short amb;
		short mag;
		short yel;
		
		red = grn = blu = amb = mag = yel = (short)0;
		if (rgbwamy == null)
			rgbwamy = new float[7];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECEAMY gives ten 3000-wide cases 0 to 9 for hue 0..29999, case 10 for
			// 30000..34999 and case 11 for 35000..35999.
			piece = HUEPIECEAMY[(int)piece];
			
			switch((int)piece) {
				case 0: 
					if (hue < 1000) {
						red = clr;
						grn = (short)(clr - (top/255));
						// Same split at hue 1000 as HSVtoRGBWAM's case 0: blu runs from clr -
						// top/510 toward its full drop while grn holds its full drop.
						blu = (short)(clr - (top/510) - (top*hue/1000/510));
						amb = (short)(255 - (mid/255));
						mag = 255;
						yel = 255;
					} else {
						red = clr;
						grn = (short)(clr - (top * ((3000-hue)*(3000-hue)/2000) / 510000));
						blu = (short)(clr - (top/255));
						amb = (short)(255 - (mid/255));
						mag = 255;
						yel = 255;
					}
					break;
				case 1:
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = (short)(255 - (mid*(6000-hue)/765000));
					mag = 255;
					yel = 255;
					break;
				case 2: 
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = 255;
					mag = (short)(255 - (mid*(hue-6000)/765000));
					yel = 255;
					break;
				case 3:
					red = (short)(clr - (top*((hue-9000)*(hue-9000)/3000)/765000));
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = 255;
					mag = (short)(255 - (mid/255));
					yel = 255;
					break;
				case 4:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = (short)(clr - (top*((15000-hue)*(15000-hue)/3000)/765000));
					amb = 255;
					mag = (short)(255 - (mid/255));
					yel = 255;
					break;
				case 5:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					amb = 255;
					mag = (short)(255 - (mid*(18000-hue)/765000));
					yel = 255;
					break;
				case 6: 
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					amb = 255;
					mag = 255;
					yel = (short)(255 - (mid*(hue-18000)/765000));
					break;
				case 7:
					red = (short)(clr - (top*(24000-hue)/765000));
					grn = clr;
					blu = clr;
					amb = 255;
					mag = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 8:
					red = clr;
					grn = (short)(clr - (top*(hue-24000)/765000));
					blu = clr;
					amb = 255;
					mag = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 9:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = 255;
					mag = 255;
					yel = (short)(255 - (mid*(30000-hue)/765000));
					break;
				case 10:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = (short)(255 - (mid*(hue-30000)/1275000));
					mag = 255;
					yel = 255;
					break;
				case 11: 
					red = clr;
					grn = (short)(clr - (top/255));
					// Quadratic closing ramp down to clr - top/510 at hue 36000, the value case 0
					// starts from.
					blu = (short)(clr - (top*((hue-35000)*(hue-35000)/1000)/510000));
					amb = (short)(255 - (mid/255));
					mag = 255;
					yel = 255;
					break;
			}
		}
		else {
			red = grn = blu = clr;
			yel = mag = amb = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? (255 - (val*255/85)) : 0;

		if (delta <= HSV_LIGHT_THRESHOLD) {

			if (delta < 102) {
				// full white for RGB is available with no other sliders
				float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
				red = (short)sliders[0];
				grn = (short)sliders[1];
				blu = (short)sliders[2];
				// other sliders at zero and dim
				amb = mag = yel = 255;
			} else {
				// white is important because there was RGB error before
				delta -= 102;

				float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

				short tred = (short)sliders[0];
				short tgrn = (short)sliders[1];
				short tblu = (short)sliders[2];
				short twht = (short)sliders[3];
				short tamb = 255;
				short tmag = 255;
				short tyel = 255;

				int ldelta = HSV_LIGHT_THRESHOLD - 102;

				wht = (short)((delta*wht + (ldelta-delta)*twht)/ldelta);
				red = (short)((delta*red + (ldelta-delta)*tred)/ldelta);
				grn = (short)((delta*grn + (ldelta-delta)*tgrn)/ldelta);
				blu = (short)((delta*blu + (ldelta-delta)*tblu)/ldelta);
				amb = (short)((delta*amb + (ldelta-delta)*(short)tamb)/ldelta);
				mag = (short)((delta*mag + (ldelta-delta)*(short)tmag)/ldelta);
				yel = (short)((delta*yel + (ldelta-delta)*tyel)/ldelta);
			}

		} else {
			// RGBA are already correct
		}

		rgbwamy[0] = (float)red;
		rgbwamy[1] = (float)grn;
		rgbwamy[2] = (float)blu;
		rgbwamy[3] = (float)wht;		
		rgbwamy[4] = (float)amb;
		rgbwamy[5] = (float)mag;
		rgbwamy[6] = (float)yel;
		
		return rgbwamy;
	}
	
	/**
	 * Seven-channel variant with amb, cln and yel. Its handling of hue 0..2999 and 35000..35999
	 * matches HSVtoRGBWAC, and yel and cln hand over at hue 31000.
	 */
	public static final float[]HSVtoRGBWACY(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwacy) {

		short red;
		short grn;
		short blu;
		short wht;
		short amb;
		short cln;
		short yel;
		
		red = grn = blu = amb = cln = yel = (short)0;
		if (rgbwacy == null)
			rgbwacy = new float[7];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECEACY gives case 0 for hue 0..1999, 1 for 2000..2999, 2 for 3000..5999,
			// 6000-wide cases 3 and 4 up to 17999, 3000-wide cases 5 to 7 up to 26999, 8 for
			// 27000..30999, 9 for 31000..34999 and 10 for 35000..35999.
			piece = HUEPIECEACY[(int)piece];
			
			switch((int)piece) {
				case 0: 
					if (hue < 1500) {
						red = clr;
						grn = (short)(clr - top * (2500 * java.lang.Math.pow((2500-(hue+1000))/2500.0,1.5)) / 637500);
						blu = clr;
						amb = (short)(255 - mid * (2500 * java.lang.Math.pow((hue+1000)/2500.0,1.5)) / 637500);
						cln = (short)(255 - (mid/255));
						yel = 255;
					} else {
						red = clr;
						grn = clr;
						blu = (short)(clr - top * (1500 * java.lang.Math.pow((hue-1500)/1500.0,1.5)) / 382500);
						amb = (short)(255 - (mid/255));
						cln = (short)(255 - mid * (1500 * java.lang.Math.pow((3000-hue)/1500.0,1.5)) / 382500);
						yel = 255;
					}
					break;
				case 1:
					red = clr;
					grn = clr;
					blu = (short)(clr - (top*(1500*java.lang.Math.pow((hue-1500)/1500.0,1.5))/382500));
					amb = (short)(255 - (mid/255));
					cln = (short)(255 - (mid*(1500*java.lang.Math.pow((1500-(hue-1500))/1500.0,1.5))/382500));
					yel = 255;
					break;
				case 2: 
					red = clr;
					grn = clr;
					blu = (short)(clr - (top / 255));
					amb = (short)(255 - (mid * (6000 - hue)) / 765000);
					cln = 255;
					yel = 255;
					break;
				case 3:
					red = (short)(clr - (top*(hue-6000)) / 1530000);
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = 255;
					cln = 255;
					yel = 255;
					break;
				case 4:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = (short)(clr - (top*(18000-hue)/1530000));
					amb = 255;
					cln = 255;
					yel = 255;
					break;
				case 5:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					amb = 255;
					cln = 255;
					yel = (short)(255 - (mid*(hue-18000)/765000));
					break;
				case 6: 
					red = (short)(clr - (top*(24000-hue)/765000));
					grn = clr;
					blu = clr;
					amb = 255;
					cln = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 7:
					red = clr;
					grn = (short)(clr - (top*(hue-24000)/765000));
					blu = clr;
					amb = 255;
					cln = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 8:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = 255;
					cln = 255;
					// yel returns over a 4000 band (1020000 is 4000*255), from 255 - mid/255 at
					// hue 27000 to 255 at 31000, where case 9 starts cln's drop.
					yel = (short)(255 - ((mid*(31000-hue))/1020000));
					break;
				case 9:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = 255;
					cln = (short)(255 - ((mid*(hue-31000))/1020000));
					yel = 255;
					break;
				case 10: 
					red = clr;
					grn = (short)(clr - (top*(2500*java.lang.Math.pow((2500-(hue-35000))/2500.0,1.5)) / 637500));
					blu = clr;
					amb = (short)(255 - (mid*(2500*java.lang.Math.pow((hue-35000)/2500.0,1.5)) / 637500));
					cln = (short)(255 - (mid/255));
					yel = 255;
					break;
			}
		}
		else {
			red = grn = blu = clr;
			yel = cln = amb = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? (255 - (val*255/85)) : 0;

		if (delta <= HSV_LIGHT_THRESHOLD) {

			if (delta < 102) {
				// full white for RGB is available with no other sliders
				float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
				red = (short)sliders[0];
				grn = (short)sliders[1];
				blu = (short)sliders[2];
				// other sliders at zero and dim
				amb = cln = yel = 255;
			} else {
				// white is important because there was RGB error before
				delta -= 102;

				float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

				short tred = (short)sliders[0];
				short tgrn = (short)sliders[1];
				short tblu = (short)sliders[2];
				short twht = (short)sliders[3];
				short tamb = 255;
				short tcln = 255;
				short tyel = 255;

				int ldelta = HSV_LIGHT_THRESHOLD - 102;

				wht = (short)((delta*wht + (ldelta-delta)*twht)/ldelta);
				red = (short)((delta*red + (ldelta-delta)*tred)/ldelta);
				grn = (short)((delta*grn + (ldelta-delta)*tgrn)/ldelta);
				blu = (short)((delta*blu + (ldelta-delta)*tblu)/ldelta);
				amb = (short)((delta*amb + (ldelta-delta)*(short)tamb)/ldelta);
				cln = (short)((delta*cln + (ldelta-delta)*tcln)/ldelta);
				yel = (short)((delta*yel + (ldelta-delta)*tyel)/ldelta);
			}

		} else {
			// RGBA are already correct
		}

		rgbwacy[0] = (float)red;
		rgbwacy[1] = (float)grn;
		rgbwacy[2] = (float)blu;
		rgbwacy[3] = (float)wht;		
		rgbwacy[4] = (float)amb;
		rgbwacy[5] = (float)cln;
		rgbwacy[6] = (float)yel;
		
		return rgbwacy;
	}
	
	/**
	 * Seven-channel variant with amb, cln and mag. mag works over 6000..17999 in 3000-wide steps,
	 * and its other bands follow HSVtoRGBWAC.
	 */
	public static final float[]HSVtoRGBWACM(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwacm) {

		short red;
		short grn;
		short blu;
		short wht;
		short amb;
		short cln;
		short mag;
		
		red = grn = blu = amb = cln = mag = (short)0;
		if (rgbwacm == null)
			rgbwacm = new float[7];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECEACM gives case 0 for hue 0..1999, 1 for 2000..2999, 3000-wide cases 2 to 6
			// up to 17999, 7 for 18000..23999, 8 for 24000..30999, 9 for 31000..34999 and 10 for
			// 35000..35999.
			piece = HUEPIECEACM[(int)piece];
			
			switch((int)piece) {
				case 0: 
					if (hue < 1500) {
						red = clr;
						grn = (short)(clr - top * (2500 * java.lang.Math.pow((2500-(hue+1000))/2500.0,1.5)) / 637500);
						// red was just set to clr, so blu = red gives clr. Likewise, wherever blu
						// is computed from red below, red already holds clr.
						blu = red;
						amb = (short)(255 - mid * (2500 * java.lang.Math.pow((hue+1000)/2500.0,1.5)) / 637500);
						cln = (short)(255 - (mid/255));
						mag = 255;
					} else {
						red = clr;
						grn = clr;
						blu = (short)(red - top * (1500 * java.lang.Math.pow((hue-1500)/1500.0,1.5)) / 382500);
						amb = (short)(255 - (mid/255));
						cln = (short)(255 - mid * (1500 * java.lang.Math.pow((3000-hue)/1500.0,1.5)) / 382500);
						mag = 255;
					}
					break;
				case 1: 
					red = clr;
					grn = clr;
					blu = (short)(red - ((top*(1500*java.lang.Math.pow((hue-1500)/1500.0,1.5)))/382500));
					amb = (short)(255 - (mid/255));
					cln = (short)(255 - ((mid*(1500*java.lang.Math.pow((1500-(hue-1500))/1500.0,1.5)))/382500));
					mag = 255;
					break;
				case 2: 
					red = clr;
					grn = clr;
					blu = (short)(red - (top / 255));
					amb = (short)(255 - (mid * (6000 - hue)) / 765000);
					cln = 255;
					mag = 255;
					break;
				case 3:
					red = clr;
					grn = clr;
					blu = (short)(red - (top/255));
					amb = 255;
					cln = 255;
					mag = (short)(255 - (mid*(hue-6000)/765000));
					break;
				case 4: 
					red = (short)(clr - ((top*((hue-9000)*(hue-9000)/3000))/765000));
					grn = clr;
					blu = (short)(clr - (top/255));
					amb = 255;
					cln = 255;
					mag = (short)(255 - ((mid/255)));
					break;
				case 5:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = (short)(clr - (top*((15000-hue)*(15000-hue)/3000)/765000));
					amb = 255;
					cln = 255;
					mag = (short)(255 - (mid/255));
					break;
				case 6:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					amb = 255;
					cln = 255;
					mag = (short)(255 - (mid*(18000-hue)/765000));
					break;
				case 7: 
					red = (short)(clr - (top/255));
					grn = (short)(clr - (top*((hue-18000)*(hue-18000)/6000)/1530000));
					blu = clr;
					amb = 255;
					cln = 255;
					mag = 255;
					break;
				case 8:
					red = (short)(clr - (top*((31000-hue)*(31000-hue)/7000)/1785000));
					grn = (short)(clr - (top/255));
					blu = clr;
					amb = 255;
					cln = 255;
					mag = 255;
					break;
				case 9:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = red;
					amb = 255;
					cln = (short)(255 - (mid*(hue-31000)/1020000));
					mag = 255;
					break;
				case 10: 
					red = clr;
					grn = (short)(clr - (top*(2500*java.lang.Math.pow((2500-(hue-35000))/2500.0,1.5)) / 637500));
					blu = red;
					amb = (short)(255 - (mid*(2500*java.lang.Math.pow((hue-35000)/2500.0,1.5)) / 637500));
					cln = (short)(255 - (mid/255));
					mag = 255;
					break;
			}
		}
		else {
			red = grn = blu = clr;
			mag = cln = amb = 255;
		}

		int delta = sat;

		delta -= (val <= 85) ? (255 - (val*255/85)) : 0;

		if (delta <= HSV_LIGHT_THRESHOLD) {

			if (delta < 102) {
				// full white for RGB is available with no other sliders
				float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
				red = (short)sliders[0];
				grn = (short)sliders[1];
				blu = (short)sliders[2];
				// other sliders at zero and dim
				amb = cln = mag = 255;
			} else {
				// white is important because there was RGB error before
				delta -= 102;

				float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

				short tred = (short)sliders[0];
				short tgrn = (short)sliders[1];
				short tblu = (short)sliders[2];
				short twht = (short)sliders[3];
				short tamb = 255;
				short tcln = 255;
				short tmag = 255;

				int ldelta = HSV_LIGHT_THRESHOLD - 102;

				wht = (short)((delta*wht + (ldelta-delta)*twht)/ldelta);
				red = (short)((delta*red + (ldelta-delta)*tred)/ldelta);
				grn = (short)((delta*grn + (ldelta-delta)*tgrn)/ldelta);
				blu = (short)((delta*blu + (ldelta-delta)*tblu)/ldelta);
				amb = (short)((delta*amb + (ldelta-delta)*(short)tamb)/ldelta);
				cln = (short)((delta*cln + (ldelta-delta)*tcln)/ldelta);
				mag = (short)((delta*mag + (ldelta-delta)*(short)tmag)/ldelta);
			}

		} else {
			// RGBA are already correct
		}

		rgbwacm[0] = (float)red;
		rgbwacm[1] = (float)grn;
		rgbwacm[2] = (float)blu;
		rgbwacm[3] = (float)wht;		
		rgbwacm[4] = (float)amb;
		rgbwacm[5] = (float)cln;
		rgbwacm[6] = (float)mag;
		
		return rgbwacm;
	}
	
	/**
	 * Seven-channel variant with cln, mag and yel, using the zero-and-192 blend. Around hue 0,
	 * 12000 and 24000, two colour channels cross-fade through complementary quadratics.
	 */
	public static final float[]HSVtoRGBWCMY(long hue, short sat, short val, double whtMix, double colMix, float[] rgbwcmy) {

		short red;
		short grn;
		short blu;
		short wht;
		short mag;
		short cln;
		short yel;
		
		red = grn = blu = mag = cln = yel = (short)0;
		if (rgbwcmy == null)
			rgbwcmy = new float[7];
		
		wht = (short)(255 - (short)((255 - val) * whtMix));
		short clr = (short)(255 - (short)((255 - val) * colMix));
		
		if (sat != 0)
		{
			long piece = (hue * 36) / 36000;
			
			long  top = clr * sat;
			long mid = clr <= 85 ? sat * clr * 255 / 85 : sat * 255;
			
			// HUEPIECECMY uses 3000-wide cases 0, 1, 3, 4, 6 and 7, while cases 2, 5 and 8 cover
			// 6000..11999, 18000..23999 and 30000..35999.
			piece = HUEPIECECMY[(int)piece];
			
			switch((int)piece) {
				case 0: 
					red = clr;
					grn = (short)(clr - (top * ((3000 - hue) * (3000 - hue) / 3000) / 765000));
					blu = (short)(clr - (top * (3000 - (3000 - hue) * (3000 - hue) / 3000) / 765000));
					cln = (short)(255 - (mid/255));
					mag = (short)(255);
					yel = (short)(255);
					break;
				case 1: 	
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					cln = (short)(255 - (mid*(6000-hue) / 765000));
					mag = 255;
					yel = 255;
					break;
				case 2: 
					red = clr;
					grn = clr;
					blu = (short)(clr - (top/255));
					cln = 255;
					// mag drops over 6000..11999 (1530000 is 6000*255) while cln is already back
					// at 255.
					mag = (short)(255 - (mid * (hue-6000)) / 1530000);
					yel = 255;
					break;
				case 3: 
					red = (short)(clr - (top * ((hue-12000) * (hue-12000) / 3000) / 765000));
					grn = clr;
					// red's and blu's drops are q and 3000-q, with q = (hue-12000)^2/3000, so blu
					// hands its drop to red between 12000 and 15000. At 13500, q is 750, a quarter
					// for red.
					blu = (short)(clr - (top * (3000 - (hue - 12000) * (hue-12000) / 3000) / 765000));
					cln = 255;
					mag = (short)((255 - (mid/255)));
					yel = 255;
					break;
				case 4: 
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					cln = 255;
					mag = (short)(255 - (mid * (18000 - hue)) / 765000);
					yel = 255;
					break;
				case 5:
					red = (short)(clr - (top/255));
					grn = clr;
					blu = clr;
					cln = 255;
					mag = 255;
					// yel drops over 18000..23999 and reaches 255 - mid/255 at hue 24000 for case
					// 6.
					yel = (short)(255 - (mid*(hue-18000)/1530000));
					break;
				case 6: 
					// Cross-fade from red's full drop at hue 24000 to grn's full drop at 27000,
					// with q = (27000-hue)^2/3000 going from 3000 to 0.
					red = (short)(clr - (top * ((27000-hue) * (27000-hue) / 3000) / 765000));
					grn = (short)(clr - (top * (3000 - (27000-hue) * (27000-hue) / 3000) / 765000));
					blu = clr;
					cln = 255;
					mag = 255;
					yel = (short)(255 - (mid/255));
					break;
				case 7:
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					cln = 255;
					mag = 255;
					yel = (short)(255 - ((mid * (30000 - hue)) / 765000));
					break;
				case 8: 
					red = clr;
					grn = (short)(clr - (top/255));
					blu = clr;
					cln = (short)(255 - (mid * (hue - 30000) / 1530000));
					mag = 255;
					yel = 255;
					break;
			}
		}
		else {
			red = grn = blu = clr;
			mag = cln = yel = 255;
		}

		int delta = sat;

		// Same darkness penalty as the other variants. Val 85 adds none, since 255 - 85*255/85 is
		// 0.
		delta -= (val <= 85) ? (255 - (val*255/85)) : 0;

		if (delta < 0) {
			// full white is available so errors are by proportion of value above 85
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);
			red = (short)sliders[0];
			grn = (short)sliders[1];
			blu = (short)sliders[2];
			// white should be full previous value so MIX can't help here
			cln = mag = yel = 255;
		} else if (delta <= 192) {
			// white is important because there was RGB error before
			float[] sliders = HSVtoRGBW(hue, sat, val, whtMix, colMix, null);

			short tred = (short)sliders[0];
			short tgrn = (short)sliders[1];
			short tblu = (short)sliders[2];
			short twht = (short)sliders[3];
			short tcln = 255;
			short tmag = 255;
			short tyel = 255;

			red = (short)((delta*red + (192-delta)*tred)/192);
			grn = (short)((delta*grn + (192-delta)*tgrn)/192);
			blu = (short)((delta*blu + (192-delta)*tblu)/192);

			wht = (short)((delta*wht + (192-delta)*twht)/192);
			cln = (short)((delta*cln + (192-delta)*tcln)/192);
			mag = (short)((delta*mag + (192-delta)*(short)tmag)/192);
			yel = (short)((delta*yel + (192-delta)*tyel)/192);
		} else {
			// RGB are already correct
		}

		rgbwcmy[0] = (float)red;
		rgbwcmy[1] = (float)grn;
		rgbwcmy[2] = (float)blu;
		rgbwcmy[3] = (float)wht;		
		rgbwcmy[4] = (float)cln;
		rgbwcmy[5] = (float)mag;
		rgbwcmy[6] = (float)yel;
		
		return rgbwcmy;
	}
	
	
	// Tests whether the components described by the first set (hash, low hash,
	// count, span) are a subset of those described by the second set.
	// Unless both spans are 0 or 1, only identical sets match.
	public static final boolean isColorSubset(
			int hshA, int lwhA, int cntxyz0, int spanA, 
			int hshB, int lwhB, int cntuvw0, int spanB) {
		
		boolean result = false;

		// ispanA and ispanB are the distances from each low value to its high value, and they
		// drive the comparison below. A high below its low gives a negative distance, which only
		// the default case can match.
		int ispanA = hshA - lwhA;
		int ispanB = hshB - lwhB;
		
		// spanA and spanB act only as this gate. Inside it, all four pairs must be equal, so spanA
		// 2 with otherwise identical arguments returns true.
		if((spanA != 0 && spanA != 1) || (spanB != 0 && spanB != 1)) {
			if (spanA == spanB && hshA == hshB &&
					lwhA == lwhB && cntxyz0 == cntuvw0) {
				return true;
			}
		} else if(lwhA <= lwhB) {
			switch (ispanA) {
				// A distance of 1 matches B distances of 1 or of 4 and above; B distances of 2 and
				// 3 do not match.
				case 1:
					if ((ispanB == 1) || (ispanB >= 4)) {
						result = true;
					}
					break;
				case 3:
					// 2*1+1 is 3, so a distance of 3 matches any B distance of 3 or more. Distance
					// 4 below likewise needs a B distance of at least 4 (2*2+0).
					if (ispanB >= 2*1+1) result = true;
					break;
				case 4:
					if (ispanB >= 2*2+0) result = true;
					break;
				case 5:
					// For distance 5, the counts decide: equal counts with B distance 5, or one of
					// the listed (cntxyz0, cntuvw0) pairs when B distance is 6 (2*3) or 7 (2*3+1).
					// A count 0 with B count 3 at B distance 6 matches, while A count 4 matches
					// only through equal counts at distance 5.
					if(cntxyz0 == cntuvw0 && ispanB == 2*2+1) result = true;
					else if(cntxyz0 == 0 && ispanB == 2*3 && cntuvw0 == 3) result = true;
					else if(cntxyz0 == 3 && ispanB == 2*3 && cntuvw0 == 3) result = true;
					else if(cntxyz0 == 0 && ispanB == 2*3 && cntuvw0 == 4) result = true;
					else if(cntxyz0 == 2 && ispanB == 2*3 && cntuvw0 == 4) result = true;
					else if(cntxyz0 == 2 && ispanB == 2*3 && cntuvw0 == 0) result = true;
					else if(cntxyz0 == 1 && ispanB == 2*3 && cntuvw0 == 0) result = true;
					else if(cntxyz0 == 2 && ispanB == 2*3 && cntuvw0 == 1) result = true;
					else if(cntxyz0 == 3 && ispanB == 2*3 && cntuvw0 == 1) result = true;
					else if(cntxyz0 == 1 && ispanB == 2*3 && cntuvw0 == 2) result = true;
					else if(cntxyz0 == 3 && ispanB == 2*3 && cntuvw0 == 2) result = true;
					else if(cntxyz0 == 1 && ispanB == 2*3 && cntuvw0 == 5) result = true;
					else if(cntxyz0 == 0 && ispanB == 2*3 && cntuvw0 == 5) result = true;

					else if(cntxyz0 == 0 && ispanB == 2*3+1 && cntuvw0 == 0) result = true;
					else if(cntxyz0 == 2 && ispanB == 2*3+1 && cntuvw0 == 0) result = true;
					else if(cntxyz0 == 3 && ispanB == 2*3+1 && cntuvw0 == 0) result = true;
					else if(cntxyz0 == 1 && ispanB == 2*3+1 && cntuvw0 == 3) result = true;
					else if(cntxyz0 == 0 && ispanB == 2*3+1 && cntuvw0 == 3) result = true;
					else if(cntxyz0 == 2 && ispanB == 2*3+1 && cntuvw0 == 3) result = true;
					else if(cntxyz0 == 1 && ispanB == 2*3+1 && cntuvw0 == 2) result = true;
					else if(cntxyz0 == 0 && ispanB == 2*3+1 && cntuvw0 == 2) result = true;
					else if(cntxyz0 == 3 && ispanB == 2*3+1 && cntuvw0 == 2) result = true;
					else if(cntxyz0 == 1 && ispanB == 2*3+1 && cntuvw0 == 1) result = true;
					else if(cntxyz0 == 2 && ispanB == 2*3+1 && cntuvw0 == 1) result = true;
					else if(cntxyz0 == 3 && ispanB == 2*3+1 && cntuvw0 == 1) result = true;
					break;
				case 6:
					// Distance 6 follows the same pattern: equal counts at B distance 6, or a
					// listed pair at B distance 7; no B distance of 8 or more matches.
					if (cntxyz0 == cntuvw0 && ispanB == 2*3) result = true;
					else if(cntxyz0 == 0 && ispanB == 2*3+1 && cntuvw0 == 1) result = true;
					else if(cntxyz0 == 1 && ispanB == 2*3+1 && cntuvw0 == 1) result = true;
					else if(cntxyz0 == 2 && ispanB == 2*3+1 && cntuvw0 == 1) result = true;
					else if(cntxyz0 == 5 && ispanB == 2*3+1 && cntuvw0 == 2) result = true;
					else if(cntxyz0 == 2 && ispanB == 2*3+1 && cntuvw0 == 2) result = true;
					else if(cntxyz0 == 3 && ispanB == 2*3+1 && cntuvw0 == 2) result = true;
					else if(cntxyz0 == 5 && ispanB == 2*3+1 && cntuvw0 == 3) result = true;
					else if(cntxyz0 == 0 && ispanB == 2*3+1 && cntuvw0 == 3) result = true;
					else if(cntxyz0 == 4 && ispanB == 2*3+1 && cntuvw0 == 3) result = true;
					else if(cntxyz0 == 4 && ispanB == 2*3+1 && cntuvw0 == 0) result = true;
					else if(cntxyz0 == 3 && ispanB == 2*3+1 && cntuvw0 == 0) result = true;
					else if(cntxyz0 == 1 && ispanB == 2*3+1 && cntuvw0 == 0) result = true;
					break;
				default:
					// Every other distance, including 0, 2 and 7 or more, needs the same distance
					// and the same count.
					if (ispanA == ispanB && cntxyz0 == cntuvw0) result = true;
					break;
			}
		}


		return result;
	}
	
	/**
	 * Creates a colour, clamping each component to the range 0-255.
	 * Out of range values are logged.
	 * @param red Red value
	 * @param green Green value
	 * @param blue Blue value
	 * @return the clamped colour
	 */
	public static final Color createValidColor(int red, int green, int blue) {
		
		// The check runs before clamping, so the log shows the values as passed in; logging does
		// not stop the colour from being built.
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255)
			ErrorLog.getInstance().logVerbose("Out of range color values were specified: red=" 
					+ red + ", green=" + green + ", blue=" + blue);
		
		// Clamps from above and then from below: 300 becomes 255 and -5 becomes 0. java.awt.Color
		// rejects components outside 0..255 with IllegalArgumentException, and the clamp keeps
		// every component inside that range.
		red = Math.min(255, red);
		green = Math.min(255, green);
		blue = Math.min(255, blue);
		
		red = Math.max(0, red);
		green = Math.max(0, green);
		blue = Math.max(0, blue);
		
		return new Color(red, green, blue);
	}
}
