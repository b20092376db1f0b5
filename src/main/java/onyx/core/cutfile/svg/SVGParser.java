package onyx.core.cutfile.svg;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import onyx.core.cutfile.CutPath;
import onyx.cutfile.ICutPath;
import onyx.framework.utils.ErrorLog;

/**
 * Reads the outlines of an SVG drawing as cut paths in hundredths of a millimetre. The shapes
 * path, rect, line, polyline, polygon, circle and ellipse are read, with the transforms of their
 * groups; each sub-path becomes one cut path.
 */
public class SVGParser
{
	/** Hundredths of a millimetre per inch. */
	private static final double HMM_PER_INCH = 2540.0;

	/** CSS pixels per inch, the SVG user unit when no unit is given. */
	private static final double PX_PER_INCH = 96.0;

	private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

	private static final Pattern TRANSFORM = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)");

	/**
	 * @param filePath the SVG file
	 * @param info takes the size of the drawing (hundredths of a millimetre) in jobSize
	 * @return the cut paths, empty when the file cannot be read
	 */
	public LinkedList<ICutPath> parse(String filePath, CutFileInfo info)
	{
		LinkedList<ICutPath> paths = new LinkedList<ICutPath>();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and DTDs are switched off, so only the local file is read.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new File(filePath));
			Element svg = doc.getDocumentElement();

			// The viewBox maps user units onto the width and height; without one, user units are
			// pixels at 96 per inch.
			double[] viewBox = numbers(svg.getAttribute("viewBox"));
			double width = length(svg.getAttribute("width"), viewBox.length == 4 ? viewBox[2] : 0);
			double height = length(svg.getAttribute("height"), viewBox.length == 4 ? viewBox[3] : 0);
			AffineTransform toHmm = new AffineTransform();
			if (viewBox.length == 4 && viewBox[2] > 0 && viewBox[3] > 0)
			{
				toHmm.scale(width / viewBox[2], height / viewBox[3]);
				toHmm.translate(-viewBox[0], -viewBox[1]);
			}
			else
			{
				toHmm.scale(HMM_PER_INCH / PX_PER_INCH, HMM_PER_INCH / PX_PER_INCH);
			}

			readElement(svg, toHmm, paths);

			if (info != null)
			{
				info.jobSize = new Dimension((int) Math.round(width), (int) Math.round(height));
			}
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError("Unable to read SVG file " + filePath + ": " + e.getMessage());
		}
		return paths;
	}

	/**
	 * Reads the shapes of an element and its children.
	 */
	private void readElement(Element element, AffineTransform parent, LinkedList<ICutPath> paths)
	{
		AffineTransform at = new AffineTransform(parent);
		at.concatenate(transform(element.getAttribute("transform")));

		String name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
		if (name.indexOf(':') >= 0)
			name = name.substring(name.indexOf(':') + 1);

		// Definitions are only drawn where they are used, so they are not cut.
		if (name.equals("defs") || name.equals("symbol") || name.equals("clipPath") || name.equals("mask"))
			return;

		Shape shape = shape(name, element);
		if (shape != null)
			addSubPaths(at.createTransformedShape(shape), paths);

		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
				readElement((Element) child, at, paths);
		}
	}

	/**
	 * @return the outline of a shape element in user units, or null for other elements
	 */
	private Shape shape(String name, Element e)
	{
		if (name.equals("path"))
			return pathData(e.getAttribute("d"));
		if (name.equals("rect"))
			return new Rectangle2D.Double(number(e, "x"), number(e, "y"), number(e, "width"), number(e, "height"));
		if (name.equals("circle"))
		{
			double r = number(e, "r");
			return new Ellipse2D.Double(number(e, "cx") - r, number(e, "cy") - r, 2 * r, 2 * r);
		}
		if (name.equals("ellipse"))
		{
			double rx = number(e, "rx");
			double ry = number(e, "ry");
			return new Ellipse2D.Double(number(e, "cx") - rx, number(e, "cy") - ry, 2 * rx, 2 * ry);
		}
		if (name.equals("line"))
		{
			GeneralPath p = new GeneralPath();
			p.moveTo(number(e, "x1"), number(e, "y1"));
			p.lineTo(number(e, "x2"), number(e, "y2"));
			return p;
		}
		if (name.equals("polyline") || name.equals("polygon"))
		{
			double[] pts = numbers(e.getAttribute("points"));
			if (pts.length < 4)
				return null;
			GeneralPath p = new GeneralPath();
			p.moveTo(pts[0], pts[1]);
			for (int i = 2; i + 1 < pts.length; i += 2)
				p.lineTo(pts[i], pts[i + 1]);
			if (name.equals("polygon"))
				p.closePath();
			return p;
		}
		return null;
	}

	/**
	 * Splits a shape into its sub-paths, with quadratic curves raised to cubic ones, and adds one
	 * cut path for each.
	 */
	private static void addSubPaths(Shape shape, LinkedList<ICutPath> paths)
	{
		PathIterator it = shape.getPathIterator(null);
		double[] c = new double[6];
		GeneralPath current = null;
		double lastX = 0, lastY = 0;
		while (!it.isDone())
		{
			switch (it.currentSegment(c))
			{
				case PathIterator.SEG_MOVETO:
					addPath(current, paths);
					current = new GeneralPath();
					current.moveTo(c[0], c[1]);
					lastX = c[0];
					lastY = c[1];
					break;
				case PathIterator.SEG_LINETO:
					current.lineTo(c[0], c[1]);
					lastX = c[0];
					lastY = c[1];
					break;
				case PathIterator.SEG_QUADTO:
					current.curveTo(lastX + 2.0 / 3.0 * (c[0] - lastX), lastY + 2.0 / 3.0 * (c[1] - lastY),
							c[2] + 2.0 / 3.0 * (c[0] - c[2]), c[3] + 2.0 / 3.0 * (c[1] - c[3]), c[2], c[3]);
					lastX = c[2];
					lastY = c[3];
					break;
				case PathIterator.SEG_CUBICTO:
					current.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
					lastX = c[4];
					lastY = c[5];
					break;
				case PathIterator.SEG_CLOSE:
					current.closePath();
					break;
			}
			it.next();
		}
		addPath(current, paths);
	}

	private static void addPath(GeneralPath path, LinkedList<ICutPath> paths)
	{
		if (path == null)
			return;
		ICutPath cutPath = CutPath.createPath(path);
		if (cutPath != null)
			paths.add(cutPath);
	}

	/**
	 * Reads SVG path data (the "d" attribute).
	 */
	static Path2D pathData(String d)
	{
		GeneralPath p = new GeneralPath();
		if (d == null)
			return p;
		Matcher m = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|" + NUMBER.pattern()).matcher(d);
		LinkedList<String> tokens = new LinkedList<String>();
		while (m.find())
			tokens.add(m.group());

		char cmd = 0;
		double x = 0, y = 0;          // current point
		double sx = 0, sy = 0;        // start of the sub-path
		double cx = 0, cy = 0;        // last control point, for S and T
		char last = 0;
		while (!tokens.isEmpty())
		{
			if (Character.isLetter(tokens.getFirst().charAt(0)))
				cmd = tokens.removeFirst().charAt(0);
			else if (cmd == 0 || Character.toUpperCase(cmd) == 'Z')
				break;
			boolean rel = Character.isLowerCase(cmd);
			double ox = rel ? x : 0, oy = rel ? y : 0;
			switch (Character.toUpperCase(cmd))
			{
				case 'M':
					x = ox + next(tokens);
					y = oy + next(tokens);
					p.moveTo(x, y);
					sx = x;
					sy = y;
					// further coordinate pairs are line-tos
					cmd = rel ? 'l' : 'L';
					break;
				case 'L':
					x = ox + next(tokens);
					y = oy + next(tokens);
					p.lineTo(x, y);
					break;
				case 'H':
					x = ox + next(tokens);
					p.lineTo(x, y);
					break;
				case 'V':
					y = oy + next(tokens);
					p.lineTo(x, y);
					break;
				case 'C':
				{
					double x1 = ox + next(tokens), y1 = oy + next(tokens);
					cx = ox + next(tokens);
					cy = oy + next(tokens);
					x = ox + next(tokens);
					y = oy + next(tokens);
					p.curveTo(x1, y1, cx, cy, x, y);
					break;
				}
				case 'S':
				{
					// the first control point mirrors the last one of a previous C or S
					double x1 = (last == 'C' || last == 'S') ? 2 * x - cx : x;
					double y1 = (last == 'C' || last == 'S') ? 2 * y - cy : y;
					cx = ox + next(tokens);
					cy = oy + next(tokens);
					x = ox + next(tokens);
					y = oy + next(tokens);
					p.curveTo(x1, y1, cx, cy, x, y);
					break;
				}
				case 'Q':
					cx = ox + next(tokens);
					cy = oy + next(tokens);
					x = ox + next(tokens);
					y = oy + next(tokens);
					p.quadTo(cx, cy, x, y);
					break;
				case 'T':
					cx = (last == 'Q' || last == 'T') ? 2 * x - cx : x;
					cy = (last == 'Q' || last == 'T') ? 2 * y - cy : y;
					x = ox + next(tokens);
					y = oy + next(tokens);
					p.quadTo(cx, cy, x, y);
					break;
				case 'A':
				{
					double rx = next(tokens), ry = next(tokens), angle = next(tokens);
					boolean large = flag(tokens), sweep = flag(tokens);
					double x2 = ox + next(tokens), y2 = oy + next(tokens);
					arcTo(p, x, y, rx, ry, angle, large, sweep, x2, y2);
					x = x2;
					y = y2;
					break;
				}
				case 'Z':
					p.closePath();
					x = sx;
					y = sy;
					break;
				default:
					return p;
			}
			last = Character.toUpperCase(cmd);
		}
		return p;
	}

	private static double next(LinkedList<String> tokens)
	{
		if (tokens.isEmpty() || Character.isLetter(tokens.getFirst().charAt(0)))
			throw new IllegalArgumentException("Missing number in SVG path data");
		return Double.parseDouble(tokens.removeFirst());
	}

	/**
	 * Reads an arc flag, which is a single character and may be packed with what follows it.
	 */
	private static boolean flag(LinkedList<String> tokens)
	{
		if (tokens.isEmpty() || Character.isLetter(tokens.getFirst().charAt(0)))
			throw new IllegalArgumentException("Missing flag in SVG path data");
		String t = tokens.removeFirst();
		char f = t.charAt(0);
		if (t.length() > 1 && (f == '0' || f == '1'))
		{
			tokens.addFirst(t.substring(1));
			return f == '1';
		}
		return Double.parseDouble(t) != 0;
	}

	/**
	 * Adds an elliptical arc from (x1, y1) to (x2, y2), converting the SVG end point form to the
	 * centre form.
	 */
	private static void arcTo(GeneralPath p, double x1, double y1, double rx, double ry, double angle,
			boolean large, boolean sweep, double x2, double y2)
	{
		rx = Math.abs(rx);
		ry = Math.abs(ry);
		if (rx == 0 || ry == 0 || (x1 == x2 && y1 == y2))
		{
			p.lineTo(x2, y2);
			return;
		}
		double phi = Math.toRadians(angle % 360.0);
		double cos = Math.cos(phi), sin = Math.sin(phi);
		double dx = (x1 - x2) / 2, dy = (y1 - y2) / 2;
		double x1p = cos * dx + sin * dy;
		double y1p = -sin * dx + cos * dy;

		// radii too small to reach the end point are scaled up
		double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
		if (lambda > 1)
		{
			rx *= Math.sqrt(lambda);
			ry *= Math.sqrt(lambda);
		}
		double num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
		double den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
		double coef = Math.sqrt(Math.max(0, num / den)) * ((large == sweep) ? -1 : 1);
		double cxp = coef * rx * y1p / ry;
		double cyp = -coef * ry * x1p / rx;
		double cx = cos * cxp - sin * cyp + (x1 + x2) / 2;
		double cy = sin * cxp + cos * cyp + (y1 + y2) / 2;

		double start = Math.toDegrees(Math.atan2((y1p - cyp) / ry, (x1p - cxp) / rx));
		double end = Math.toDegrees(Math.atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx));
		double extent = end - start;
		if (sweep && extent < 0)
			extent += 360;
		else if (!sweep && extent > 0)
			extent -= 360;

		// Arc2D measures angles counter-clockwise with y up, so the angles change sign.
		Arc2D arc = new Arc2D.Double(cx - rx, cy - ry, 2 * rx, 2 * ry, -start, -extent, Arc2D.OPEN);
		Shape shape = AffineTransform.getRotateInstance(phi, cx, cy).createTransformedShape(arc);
		PathIterator it = shape.getPathIterator(null);
		double[] c = new double[6];
		// the arc's own move-to is dropped, it continues the current sub-path
		if (!it.isDone())
			it.next();
		while (!it.isDone())
		{
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_CUBICTO)
				p.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
			else if (type == PathIterator.SEG_LINETO)
				p.lineTo(c[0], c[1]);
			it.next();
		}
	}

	/**
	 * Reads a transform attribute.
	 */
	static AffineTransform transform(String value)
	{
		AffineTransform at = new AffineTransform();
		if (value == null || value.length() == 0)
			return at;
		Matcher m = TRANSFORM.matcher(value);
		while (m.find())
		{
			double[] a = numbers(m.group(2));
			String type = m.group(1);
			if (type.equals("matrix") && a.length == 6)
				at.concatenate(new AffineTransform(a[0], a[1], a[2], a[3], a[4], a[5]));
			else if (type.equals("translate") && a.length >= 1)
				at.translate(a[0], a.length > 1 ? a[1] : 0);
			else if (type.equals("scale") && a.length >= 1)
				at.scale(a[0], a.length > 1 ? a[1] : a[0]);
			else if (type.equals("rotate") && a.length >= 1)
				at.rotate(Math.toRadians(a[0]), a.length > 2 ? a[1] : 0, a.length > 2 ? a[2] : 0);
			else if (type.equals("skewX") && a.length >= 1)
				at.shear(Math.tan(Math.toRadians(a[0])), 0);
			else if (type.equals("skewY") && a.length >= 1)
				at.shear(0, Math.tan(Math.toRadians(a[0])));
		}
		return at;
	}

	/**
	 * @return the numbers in the text, in order
	 */
	static double[] numbers(String text)
	{
		if (text == null)
			return new double[0];
		LinkedList<Double> list = new LinkedList<Double>();
		Matcher m = NUMBER.matcher(text);
		while (m.find())
			list.add(Double.valueOf(m.group()));
		double[] values = new double[list.size()];
		int i = 0;
		for (Double d : list)
			values[i++] = d.doubleValue();
		return values;
	}

	private static double number(Element e, String attribute)
	{
		double[] values = numbers(e.getAttribute(attribute));
		return values.length > 0 ? values[0] : 0;
	}

	/**
	 * Converts an SVG length to hundredths of a millimetre.
	 * @param value the length with its unit (mm, cm, in, pt, pc, px or none for pixels)
	 * @param fallback the length in user units when the value is missing or a percentage
	 */
	static double length(String value, double fallback)
	{
		double[] n = numbers(value);
		if (n.length == 0 || value.trim().endsWith("%"))
			return fallback * HMM_PER_INCH / PX_PER_INCH;
		String v = value.trim();
		if (v.endsWith("mm"))
			return n[0] * 100.0;
		if (v.endsWith("cm"))
			return n[0] * 1000.0;
		if (v.endsWith("in"))
			return n[0] * HMM_PER_INCH;
		if (v.endsWith("pt"))
			return n[0] * HMM_PER_INCH / 72.0;
		if (v.endsWith("pc"))
			return n[0] * HMM_PER_INCH / 6.0;
		return n[0] * HMM_PER_INCH / PX_PER_INCH;
	}
}
