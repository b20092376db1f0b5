/*
 * An immutable pair of x and y scale factors; the no-argument constructor gives the identity 1.0,
 * 1.0.
 */
package onyx.core.sourceimage;

public class Magnification {

	private final double xValue;
	private final double yValue;
	
	public Magnification() {
		this(1.0, 1.0);
	}
	
	public Magnification(final double xValue, final double yValue) {
		this.xValue = xValue;
		this.yValue = yValue;
	}

	public double getX() {
		return this.xValue;
	}

	public double getY() {
		return this.yValue;
	}
	
	/**
	 * Uses exact double comparison, so a factor such as 1.0000001 counts as non-identity.
	 */
	public boolean isIdentity() {
		return (xValue == 1.0 && yValue == 1.0);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Magnification: ");
		sb.append("x = ");
		sb.append(getX());
		sb.append(", ");
		sb.append("y = ");
		sb.append(getY());
		
		return sb.toString();
	}
}
