package onyx.preflight.job;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * Converts a plot file (HP-GL, as written by cutting software) into an EPS file whose lines are
 * stroked in the cut path spot colour, so they come in as cut paths. The conversion runs on its
 * own thread, started by the constructor, and reports to the listener.
 */
public class PLTConverter implements Runnable
{
	/** Plotter units per inch. */
	private static final double UNITS_PER_INCH = 1016.0;

	/** PostScript points per plotter unit. */
	private static final double POINTS_PER_UNIT = 72.0 / UNITS_PER_INCH;

	private final File pltFile;
	private final File epsFile;
	private final OnyxPLTProgressListener listener;

	/**
	 * Starts converting pltFile into epsFile.
	 */
	public PLTConverter(File pltFile, File epsFile, OnyxPLTProgressListener listener)
	{
		this.pltFile = pltFile;
		this.epsFile = epsFile;
		this.listener = listener;
		Thread thread = new Thread(this, "PLT converter");
		thread.setDaemon(true);
		thread.start();
	}

	public void run()
	{
		listener.onyxPLTDisplayMessage(JobUtil.getString("converting_plt"));
		try
		{
			List<List<Point2D.Double>> paths = parse(readFile(pltFile));
			if (paths.isEmpty())
			{
				listener.onyxPLTClearMessage();
				listener.onyxPLTFailed(pltFile.getName());
				return;
			}
			writeEPS(paths, epsFile);
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("PLT conversion of " + pltFile + " failed: " + e.getMessage());
			listener.onyxPLTClearMessage();
			listener.onyxPLTFailed(e.getLocalizedMessage());
			return;
		}
		listener.onyxPLTComplete();
	}

	private static String readFile(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			StringBuilder sb = new StringBuilder();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				for (int i = 0; i < n; i++)
				{
					sb.append((char) (buffer[i] & 0xff));
				}
			}
			return sb.toString();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Reads the pen movements of the plot: PU/PD (pen up/down, with optional coordinates), PA and
	 * PR (absolute and relative coordinates). Every pen-down stretch becomes one path.
	 */
	static List<List<Point2D.Double>> parse(String plot)
	{
		List<List<Point2D.Double>> paths = new ArrayList<List<Point2D.Double>>();
		List<Point2D.Double> current = null;
		double x = 0, y = 0;
		boolean penDown = false;
		boolean relative = false;

		int i = 0;
		int len = plot.length();
		while (i < len)
		{
			char c = plot.charAt(i);
			if (!Character.isLetter(c) || i + 1 >= len || !Character.isLetter(plot.charAt(i + 1)))
			{
				i++;
				continue;
			}
			String command = plot.substring(i, i + 2).toUpperCase(Locale.ROOT);
			i += 2;
			int end = i;
			while (end < len && plot.charAt(end) != ';' && !Character.isLetter(plot.charAt(end)))
			{
				end++;
			}
			double[] params = numbers(plot.substring(i, end));
			i = end;

			if (command.equals("IN"))
			{
				x = 0;
				y = 0;
				penDown = false;
				relative = false;
				current = null;
				continue;
			}
			if (command.equals("PU"))
			{
				penDown = false;
				current = null;
			}
			else if (command.equals("PD"))
			{
				penDown = true;
				if (current == null)
				{
					// the line starts where the pen is put down
					current = addPoint(paths, current, x, y);
				}
			}
			else if (command.equals("PA"))
			{
				relative = false;
			}
			else if (command.equals("PR"))
			{
				relative = true;
			}
			else
			{
				continue;
			}

			for (int p = 0; p + 1 < params.length; p += 2)
			{
				if (relative)
				{
					x += params[p];
					y += params[p + 1];
				}
				else
				{
					x = params[p];
					y = params[p + 1];
				}
				if (penDown)
				{
					current = addPoint(paths, current, x, y);
				}
			}
		}

		// a single point draws nothing
		List<List<Point2D.Double>> result = new ArrayList<List<Point2D.Double>>();
		for (List<Point2D.Double> path : paths)
		{
			if (path.size() > 1)
			{
				result.add(path);
			}
		}
		return result;
	}

	private static List<Point2D.Double> addPoint(List<List<Point2D.Double>> paths, List<Point2D.Double> current, double x, double y)
	{
		if (current == null)
		{
			current = new ArrayList<Point2D.Double>();
			paths.add(current);
		}
		current.add(new Point2D.Double(x, y));
		return current;
	}

	private static double[] numbers(String text)
	{
		String[] parts = text.trim().split("[,\\s]+");
		List<Double> values = new ArrayList<Double>();
		for (String part : parts)
		{
			if (part.length() == 0)
			{
				continue;
			}
			try
			{
				values.add(Double.parseDouble(part));
			}
			catch (NumberFormatException e)
			{
				// not a coordinate
			}
		}
		double[] result = new double[values.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = values.get(i);
		}
		return result;
	}

	/**
	 * Writes the paths, moved to the origin, stroked in the cut path spot colour.
	 */
	private static void writeEPS(List<List<Point2D.Double>> paths, File file) throws IOException
	{
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (List<Point2D.Double> path : paths)
		{
			for (Point2D.Double p : path)
			{
				minX = Math.min(minX, p.x);
				minY = Math.min(minY, p.y);
				maxX = Math.max(maxX, p.x);
				maxY = Math.max(maxY, p.y);
			}
		}
		double width = (maxX - minX) * POINTS_PER_UNIT;
		double height = (maxY - minY) * POINTS_PER_UNIT;
		String spotName = OnyxApp.getProperty("cut_path_prefix", "CutContour");

		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "US-ASCII"));
		try
		{
			out.write("%!PS-Adobe-3.0 EPSF-3.0\n");
			out.write(String.format(Locale.ROOT, "%%%%BoundingBox: 0 0 %d %d\n", (int) Math.ceil(width), (int) Math.ceil(height)));
			out.write(String.format(Locale.ROOT, "%%%%HiResBoundingBox: 0 0 %.3f %.3f\n", width, height));
			out.write("%%Title: " + file.getName() + "\n");
			out.write("%%EndComments\n");
			out.write("gsave\n");
			out.write("[/Separation (" + spotName + ") /DeviceCMYK {pop 0 1 0 0}] setcolorspace 1 setcolor\n");
			out.write("0.5 setlinewidth 1 setlinejoin 1 setlinecap\n");
			for (List<Point2D.Double> path : paths)
			{
				out.write("newpath\n");
				boolean first = true;
				for (Point2D.Double p : path)
				{
					out.write(String.format(Locale.ROOT, "%.3f %.3f %s\n",
							(p.x - minX) * POINTS_PER_UNIT, (p.y - minY) * POINTS_PER_UNIT, first ? "moveto" : "lineto"));
					first = false;
				}
				Point2D.Double start = path.get(0);
				Point2D.Double last = path.get(path.size() - 1);
				if (start.equals(last))
				{
					out.write("closepath\n");
				}
				out.write("stroke\n");
			}
			out.write("grestore\n");
			out.write("showpage\n");
			out.write("%%EOF\n");
		}
		finally
		{
			out.close();
		}
	}
}
