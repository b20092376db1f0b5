package onyx.core.cutfile;

import java.awt.Point;

/**
 * A projective (perspective) mapping of points, given by the eight coefficients a..h of
 * x' = (a x + b y + c) / (g x + h y + 1) and y' = (d x + e y + f) / (g x + h y + 1).
 */
public class PerspectivePointTransformer
{
	private final double a, b, c, d, e, f, g, h;

	public PerspectivePointTransformer(double a, double b, double c, double d, double e, double f, double g, double h)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
		this.g = g;
		this.h = h;
	}

	/**
	 * @return a new point, the mapped point rounded to whole units
	 */
	public Point transform(Point src)
	{
		double w = g * src.x + h * src.y + 1;
		double x = (a * src.x + b * src.y + c) / w;
		double y = (d * src.x + e * src.y + f) / w;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}
}
