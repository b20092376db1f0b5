package onyx.framework.color.colorspace;

public class KColorSpace extends OnxColorSpace {
    private static final long serialVersionUID = -4216207149356312043L;

	/**
	 * Single component type 2014; the value is expected in 0 to 255, where 255 is full black.
	 */
	public KColorSpace() { super(TYPE_K, 1); }

	@Override
	public float[] toRGB(float[] colorValue) {
		// invertiere Schwarz/Weiß-Wert und benütze ihn für alle drei RGB-Werte
		float f = 1f - (colorValue[0] / 0xFF);

		// Example: input 255 gives 0, black; input 0 gives 1, white.
		return(new float[] { f, f, f });
	}
	@Override
	public float[] fromRGB(float[] rgbValue) {
		// Gewichtung der RGB-Anteile für den Grauwert
		final float fr = 0.2125f;
		// The weights sum to 1, so the sum stays within the input range.
		final float fg = 0.7154f;
		final float fb = 0.0721f;

		float v = (fr * rgbValue[0] +
			 fg * rgbValue[1] +
			 fb * rgbValue[2]);

		return(new float[] { (1f - v) * 0xFF });
	}
	@Override
	public float[] toCIEXYZ(float[] colorValue) {
		// Tabelle!
		return(new float[3]);
	}

	@Override
	public float[] fromCIEXYZ(float[] cie1931Value) {
		// Tabelle!
		return(new float[1]);
	}
}
