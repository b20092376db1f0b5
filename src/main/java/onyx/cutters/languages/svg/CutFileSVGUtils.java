package onyx.cutters.languages.svg;

import java.awt.Dimension;
import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import onyx.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.svg.CutFileInfo;
import onyx.core.cutfile.svg.SVGParser;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutter;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Utility class for reading and writing SVG cut files.
 */
public class CutFileSVGUtils{
	/* The maximum size of the buffer. */
	private static final int MAX_BUFFER_SIZE = 2048;

	/* Divisor converting cut file units to SVG user units. */
	private static final float COORDINATE_SCALE = 35.27778F;

	/**
	 * Writes the contents of a cut file as SVG to the given port.
	 *
	 * @param cutFile
	 * @param port
	 * @param flipXY swaps the X and Y coordinates when true
	 * @return true if success
	 */
	public static boolean writeSVG(
		final ICutFile cutFile, final IPort port, final boolean flipXY
		)
	{

		try
		{
			ErrorLog.getInstance().logInfo("writeSVG(CutFile cutFile, File file, boolean flipXY).");
			ErrorLog.getInstance().logInfo("cutFile.getFileName() = " + cutFile.getFileName() +".");

			// set the DecimalFormat to have 1 decimal place.
			DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
			// One decimal place, so 123.456 is written as "123.5".
			decimalFormat.applyPattern("0.0");

			int width = 0;
			int height = 0;
			if(flipXY)
			{
				// When flipping, width and height swap along with every coordinate, so the viewBox
				// matches the swapped axes. For example, a height of 3527.778 becomes a width of
				// 100.
				width  = Math.round(cutFile.getHeight_mm()/COORDINATE_SCALE);
				height = Math.round(cutFile.getWidth_mm()/COORDINATE_SCALE);
			}
			else
			{
				width  = Math.round(cutFile.getWidth_mm()/COORDINATE_SCALE);
				height = Math.round(cutFile.getHeight_mm()/COORDINATE_SCALE);
			}

			// create the new file.
			ByteString bs = new ByteString(MAX_BUFFER_SIZE);
			bs.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			bs.add("<!-- Generator: Adobe Illustrator 18.0.0, SVG Export Plug-In . SVG Version: 6.00 Build 0)  -->\n");
			bs.add("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");
			// The XML prolog and DOCTYPE are flushed on their own before the root svg element is
			// built.
			port.write(bs);
			bs.clear();

			bs.add("<svg version=\"1.1\" id=\"" + XMLUtil.sanitizeXMLString(cutFile.getJobName()) + "\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" x=\"0px\" y=\"0px\" ");
			// width and height of the document.
			bs.add("width=\"" + width + "px\" height=\"" + height + "px\" viewBox=\"0 0 " + width +" "+ height + "\" enable-background=\"new 0 0 " + width + " " + height + "\" xml:space=\"preserve\">\n");
			bs.add("<g id=\"Cut\">\n");

			for (ICutLayer layer : cutFile.getLayers())
			{
				bs.add("  <g>\n");
				for(ICutPath path : layer.getPaths())
				{
					for(IPathSegment segment : path.getPathSegments())
					{
						switch(segment.getSegmentType())
						{
						// We have a MoveTo SVG path statement.
						case MOVE_TO:
							bs.add(getIndentString( 1 ) );
							// Each MOVE_TO opens a new path element, and the following LINE_TO and
							// CUBIC_TO segments append to its d attribute. The attribute and
							// element are closed only after all of the path's segments.
							bs.add("<path style=\"fill:none;stroke:#1D1D1B;stroke-miterlimit:10;\" d=\"M" );
							if(flipXY)	// Swap X & Y
							{
								bs.add(decimalFormat.format(segment.getEndPoint().getY() / COORDINATE_SCALE) + "," + decimalFormat.format(segment.getEndPoint().getX() / COORDINATE_SCALE));
							}
							else	// Do not flip X & Y
							{
								bs.add(decimalFormat.format(segment.getEndPoint().getX() / COORDINATE_SCALE) + "," + decimalFormat.format(segment.getEndPoint().getY() / COORDINATE_SCALE));
							}
							break;

							// We have a LineTo SVG path statement.
						case LINE_TO:
							if(flipXY)	// Swap X & Y
							{
								bs.add("L" + decimalFormat.format(segment.getEndPoint().getY() / COORDINATE_SCALE) + "," + decimalFormat.format(segment.getEndPoint().getX() / COORDINATE_SCALE));
							}
							else	//  No swap
							{
								bs.add("L" + decimalFormat.format(segment.getEndPoint().getX() / COORDINATE_SCALE) + "," + decimalFormat.format(segment.getEndPoint().getY()/  COORDINATE_SCALE));
							}
							break;

							// We have a CurveTo SVG path statement.
						case CUBIC_TO:
							// Relative cubic curve: both control points and the end point
							// are written as offsets from the segment's start point.
							Point firstPoint = null;
							Point secondPoint = null;
							Point controlPoint_1 = null;
							Point controlPoint_2 = null;

							// Get the SVG path segment coordinates.
							firstPoint 		= segment.getStartPoint();
							secondPoint 		= segment.getEndPoint();
							controlPoint_1 	= segment.getFirstControlPoint();
							controlPoint_2 	= segment.getSecondControlPoint();

							// Flip the X,Y coordinates.
							if(flipXY)
							{
								// Offsets are relative to the segment's start point. For example,
								// a start x of 352.7778 and an end x of 705.5556 give an offset of
								// 10.0.
								bs.add(
									"c" +
									decimalFormat.format((controlPoint_1.getY() - firstPoint.getY())/COORDINATE_SCALE) + "," +
									decimalFormat.format((controlPoint_1.getX() - firstPoint.getX())/COORDINATE_SCALE) + "," +
									decimalFormat.format((controlPoint_2.getY() - firstPoint.getY())/COORDINATE_SCALE) + "," +
									decimalFormat.format((controlPoint_2.getX() - firstPoint.getX())/COORDINATE_SCALE) + "," +
									decimalFormat.format((secondPoint.getY() - firstPoint.getY())/COORDINATE_SCALE) + "," +
									decimalFormat.format((secondPoint.getX() - firstPoint.getX())/COORDINATE_SCALE));
							}
							else
							{
								bs.add(
									"c" +
									decimalFormat.format((controlPoint_1.getX() - firstPoint.getX())/COORDINATE_SCALE) + "," +
									decimalFormat.format((controlPoint_1.getY() - firstPoint.getY())/COORDINATE_SCALE) + "," +
									decimalFormat.format((controlPoint_2.getX() - firstPoint.getX())/COORDINATE_SCALE) + "," +
									decimalFormat.format((controlPoint_2.getY() - firstPoint.getY())/COORDINATE_SCALE) + "," +
									decimalFormat.format((secondPoint.getX() - firstPoint.getX())/COORDINATE_SCALE) + "," +
									decimalFormat.format((secondPoint.getY() - firstPoint.getY())/COORDINATE_SCALE));
							}
							break;
						// Other segment types write nothing, but the buffer is still flushed
						// below.
						default:
							break;
						}
						// The buffer is written and cleared after every segment, so it holds at
						// most one segment's text plus any preceding tags.
						port.write(bs);
						bs.clear();
					}
					// This closes the d attribute and the path element opened by the path's
					// MOVE_TO.
					bs.add("\"/>\n"); // close <path style
				}
				bs.add("  </g>\n");
			}
			bs.add("</g>\n");
			port.write(bs);
			bs.clear();

			bs.add("<g id=\"Crops\">\n");
			bs.add("  <g>\n");
			for(ICutRegMark regMark : cutFile.getRegistrationMarks())
			{
				// A negative indent yields an empty string, because the loop in getIndentString
				// never runs.
				bs.add(getIndentString( -1 ) );
				// Swap the X & Y coordinates when flipping.
				if(flipXY)
				{
					// The radius is a fixed 8.5 user units and is not divided by COORDINATE_SCALE.
					bs.add("<circle style=\"fill:#1D1D1B;stroke:#1D1D1B;stroke-miterlimit:10;\" cx=\"" + decimalFormat.format(regMark.getY() / COORDINATE_SCALE) + "\" cy=\"" + decimalFormat.format(regMark.getX() / COORDINATE_SCALE) + "\" r=\"8.5\"/>\n");
				}
				else
				{
					bs.add("<circle style=\"fill:#1D1D1B;stroke:#1D1D1B;stroke-miterlimit:10;\" cx=\"" + decimalFormat.format(regMark.getX() / COORDINATE_SCALE) + "\" cy=\"" + decimalFormat.format(regMark.getY() / COORDINATE_SCALE) + "\" r=\"8.5\"/>\n");
				}
			}
			bs.add("  </g>\n");
			bs.add("</g>\n");
			bs.add("</svg>\n");
			port.write(bs);
			bs.clear();
			// The port is closed only here. The catch branches return false without reaching this
			// line.
			port.close();

		}
		catch(FileNotFoundException ex)
		{
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": Could not find the file specified.");
			return false;
		}
		catch(UnsupportedEncodingException ex)
		{
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException ex)
		{
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": I/O Error.");
			return false;
		}
		return true;
	}

	/**
	 * Gets the indent string for Adobe Illustrator SVG writer.
	 *
	 * @param indent
	 * @return a string of 'indent' tab characters
	 */
	private static String getIndentString( int indent )
	{
		StringBuffer indentBuff = new StringBuffer("");
		// Zero or negative values return an empty string.
		for (int i = 0; i < indent; i++)
		{
			indentBuff.append('\t');
		}
		return indentBuff.toString();
	}

	/**
	 * Attempts to read SVG contents from 'inputFileName' into a CutFile
	 * structure.
	 *
	 * @param inputFileName
	 * @param worker
	 * @return
	 */
	public static CutFile readSVG (String inputFileName, Worker worker )
	{
		final CutFile cutFile = new CutFile();
		final CutFileInfo cutFileInfo = new CutFileInfo();
		cutFileInfo.jobSize = new Dimension();

		// The file name is taken after the last backslash. If there is none, lastIndexOf returns
		// -1 and the whole string is used.
		cutFile.setFileName(inputFileName.substring(inputFileName.lastIndexOf("\\")+1, inputFileName.length()));
		// The name must contain ".svg", in any case, after the last backslash. Otherwise lastIndexOf
		// gives -1 or an earlier index and substring throws StringIndexOutOfBoundsException.
		cutFile.setJobName(inputFileName.substring(inputFileName.lastIndexOf("\\")+1, inputFileName.toLowerCase(Locale.ROOT).lastIndexOf(".svg")));

		cutFile.setDeviceName("Graphtec Cutter");
		cutFile.setAlignment(CutAlignmentMethod.NONE);
		final SVGParser svgParser = new SVGParser();
		// The parser fills cutFileInfo.jobSize, which is read straight afterwards for the width
		// and height.
		final LinkedList<ICutPath> list = svgParser.parse(inputFileName, cutFileInfo);
		cutFile.setWidth_mm(cutFileInfo.jobSize.width);
		cutFile.setHeight_mm(cutFileInfo.jobSize.height);

		final Iterator<ICutPath> iter = list.iterator();
		// Every parsed path is placed into a single layer, whatever grouping the SVG had.
		final ICutLayer layer =new CutLayer("NewLayer");
		while(iter.hasNext())
		{
			final ICutPath cutPath = iter.next();
			layer.addPath(cutPath);
		}
		cutFile.addLayer(layer);
		return cutFile;
	}

	public static void main(String[] args) {
	}

	/**
	 * Conversion is not implemented; always reports success.
	 *
	 * @param path
	 * @param cutter
	 * @return true
	 */
	public static boolean SVGConvert( String path, ICutter cutter )
	{
		return true;
	}

	/**
	 * Prints a completion message and terminates the JVM.
	 */
	public static void done()
	{
		System.out.println("CutComplete!");
		// System.exit ends the JVM, so callers never regain control.
		System.exit(0);

		return;
	}

	public static String sanitizeXMLString(String stringToSanitize) {
		if(stringToSanitize == null) {
			// A null input is returned unchanged.
			return stringToSanitize;
		} else {
			// Check if the string contains any special characters.
			if(stringToSanitize.contains("&") || stringToSanitize.contains("'") || stringToSanitize.contains("\"") || stringToSanitize.contains(">") || stringToSanitize.contains("<")) {
				// "&" is replaced first so that the entities added by the later replacements are
				// not escaped a second time.
				stringToSanitize = stringToSanitize.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;").replace(">", "&gt;").replace("<", "&lt;");
			}
			// Replace Latin-1 characters 161-255 with numeric character references.
			for(int i = 161; i >= 161 && i < 256; i++) {
				char character = (char) i;
				String characterStr = String.valueOf(character);
				if(stringToSanitize.contains(characterStr)) {
					stringToSanitize = stringToSanitize.replace(characterStr, "&#" + i + ";");
				}
			}
			return stringToSanitize;
		}
	}
}
