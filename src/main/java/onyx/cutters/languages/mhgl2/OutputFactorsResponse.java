package onyx.cutters.languages.mhgl2;

/**
 * Parses the plotter's response to the OF command, which reports the
 * scale factors of its dimension system.  A response starting with
 * "%100,100" gives a conversion factor of 1, any other response 0.4
 */
public class OutputFactorsResponse {
	
	double conversionFactor;
	
	public OutputFactorsResponse(byte[] value) {
		// Decoded with the platform default charset.
		String response = new String(value);
		// An empty or any other response falls back to 0.4.
		if (!response.startsWith("%100,100"))
			conversionFactor = 0.4d;

		else
			conversionFactor = 1d;
	}

	/**
	 * Ratio for conversion, either 40/100 or 1/1
	 * depending on the plotter's response
	 */
	public double getConversionFactor() {
		return conversionFactor;
	}

}
