/*
 * Converts six-channel values (r, g, b, w, w2, t) to RGB in the 0..1 range: red is fully scaled by
 * w2 and t, green is half-masked by t, blue is half-masked by w2, and w scales all three.
 */
package onyx.framework.color.colorspace;

public class RGBWMYColorSpace extends OnxColorSpace {


	private static final long serialVersionUID = 8231084942868538264L;

	public RGBWMYColorSpace() {
		super(TYPE_RGBWMY,6);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2], w = colorvalue[3];
		float w2 = colorvalue[4], t = colorvalue[5];
		
		r = r*w2*t/65025.0f;
	
		// green and blue are only half masked by the last two channels
		int mix  = 2; 
		float from = 255; 
		float to = t;
		// The cast makes this float division; the mask is 255 when t = 255 and 127.5 when t = 0.
		float g1 = from-(from-to)/(float)mix;
		
		g1 = g*g1/255.0f;

		mix  = 2; 
		from = 255; 
		to = w2;
		// from and to are floats, so this is float division too, giving the same 127.5..255 range.
		float b1 = from-(from-to)/mix;
		
		b1 = b*b1/255.0f;
		
		// w scales the whole result
		float mask = w/65025.0f;
		
		// With every channel at 255 each output is 1.0; g=255, t=0, w=255 gives green 0.5.
		r = r * mask;
		g = g1 * mask;
		b = b1 * mask;
		
		float[] rgb = new float[3];
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		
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
