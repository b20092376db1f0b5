/*
 * Converts six-channel values (r, g, b, then w1, w2, t) to RGB in the 0..1 range. toRGB scales red
 * by t, dims green partly by w2 and by t, scales blue by w2, and then scales all three by w1.
 */
package onyx.framework.color.colorspace;

public class RGBWAYColorSpace extends OnxColorSpace {


	private static final long serialVersionUID = -6673780934574828477L;

	public RGBWAYColorSpace() {
		super(TYPE_RGBWAY,6);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2];
		float w1 = colorvalue[3], w2 = colorvalue[4], t = colorvalue[5];
		
		float from = 0.0f, to = 0.0f, mix = 0.0f;

		// green is only partly masked by the last two channels
		mix = 0.6f;
		from = 255;  
		to = w2;
		// With mix 0.6 this mask runs from 255 (w2 = 255) down to 102 (w2 = 0), so w2 can cut
		// green by at most 60%.
		float mask = from-(from-to)*mix;
		float T1 = r*t/255.0f;
		float T2 = g*mask;
		from = 255; 
		mix = 0.5f; 
		to = t;
		mask =from-(from-to)*mix;
		// Green now carries two masks of up to 255 each, so dividing by 65025 restores the 0..255
		// range; g=200, w2=0, t=0 gives 200*102*127.5/65025 = 40.
		T2 = T2*mask/65025.0f;
		
		// w1 scales the whole result
		mask = w1/65025.0f;
		// A 0..255 value times w1/65025 lands in 0..1; with every channel at 255 each output is
		// 1.0.
		float I1 = T1*mask;
		float I2 = T2*mask;
		float I3 = b*w2/255.0f*mask;
		
		

		float[] rgb = new float[3];
		rgb[0] = I1;
		rgb[1] = I2;
		rgb[2] = I3;

		return rgb;		
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {

		float[] colorvalue = new float[6];

		return colorvalue;
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		float[] xyz = new float[3];
		return xyz;
	}

	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		float[] c = new float[6];
		
		return c;
	}

}
