/*
 * Maps four-channel values (r, g, b, w) to and from RGB. toRGB scales r, g and b by w and divides
 * by 65025, so 0..255 inputs give 0..1. fromRGB always sets w to 255, so feeding its result to
 * toRGB returns the original input.
 */
package onyx.framework.color.colorspace;

public class RGBWColorSpace extends OnxColorSpace {
	


	private static final long serialVersionUID = -6962656410106148728L;


	public RGBWColorSpace() {
		super(TYPE_RGBW,4);
	}
	
	@Override
	public float[] toRGB(float[] colorvalue) {
		
		float r = colorvalue[0],g = colorvalue[1], b = colorvalue[2], w = colorvalue[3];
		
		// w scales the whole result
		w /= 65025.0f;
		
		// r=255, w=255 gives 1.0, and r=128, w=255 gives about 0.502.
		r *= w;
		g *= w;
		b *= w;
		
		float[] rgb = new float[3];
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		
		return rgb;
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {
		// Expects 0..1 input, and returns 0..255 values with w fixed at 255.
		float r = rgbvalue[0];
		float g = rgbvalue[1];
		float b = rgbvalue[2];
		
		// Round trip: r*255 times 255/65025 equals r again.
		return new float[] {r * 255.0f, g * 255.0f, b * 255.0f, 255.0f};
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		float[] xyz = new float[3];
		return xyz;
	}

	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		float[] c = new float[4];
		
		return c;
	}

}
