package onyx.framework.color.swatch;

/**
 * The printed size of a swatch patch, in inches.
 */
public enum PatchSize {
	SMALL(0.25, 0.25),
	MEDIUM(0.5, 0.5),
	LARGE(1.0, 1.0);

	private final double width;
	private final double height;

	private PatchSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the width in inches
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @return the height in inches
	 */
	public double getHeight() {
		return height;
	}
}
