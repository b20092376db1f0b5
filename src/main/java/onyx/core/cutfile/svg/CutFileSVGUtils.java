package onyx.core.cutfile.svg;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.QuadToSegment;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutter;
import onyx.framework.activeobject.Worker;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Converts between SVG input and the cut-list XML format, and escapes strings for XML attributes.
 */
public class CutFileSVGUtils {

	public static boolean writeXML(CutFile cutFile, String filePath) {
		// convert the filePath to a File class
		ErrorLog.getInstance().logInfo(
				"In public static boolean writeXML(CutFile cutFile, String filePath).");
		ErrorLog.getInstance().logInfo("cutFile.fileName = " +cutFile.getfileName() + ".");
		ErrorLog.getInstance().logInfo("filepath = " +filePath + ".");		
		File file = new File(filePath);		
		return writeXML(cutFile, file);
		
	}
	
	/**
	 * Writes the cut-list with X and Y left as they are.
	 */
	public static boolean writeXML(final CutFile cutFile, final File file) {
		ErrorLog.getInstance().logInfo("In public static boolean writeXML(CutFile cutFile, File file).");
		ErrorLog.getInstance().logInfo("cutFile.fileName = " +cutFile.getfileName() + ".");
		ErrorLog.getInstance().logInfo("file.path = " +file.getPath() + ".");
		return writeXML(cutFile, file, false);
	}
	
	/**
	 * Writes the cut-list XML to the file, overwriting any existing content. Returns true on
	 * success; on an I/O failure it logs the error and returns false. With flipXY set, every
	 * emitted X and Y value is swapped, including registration marks and spline control points.
	 */
	public static boolean writeXML(final CutFile cutFile, final File file, boolean flipXY) {
		
		// try to write the file otherwise catch the IOException
		try {
			ErrorLog.getInstance().logInfo("writeXML(CutFile cutFile, File file, boolean flipXY).");
			ErrorLog.getInstance().logInfo("cutFile.fileName = " +cutFile.getfileName() + ".");
			ErrorLog.getInstance().logInfo("file.path = " +file.getPath() + ".");

			// create file output stream to the file where XML output will be
			// stored
			FileOutputStream fos = new FileOutputStream(file);

			// create buffered output stream
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			// create the outputstreamwriter, which is used to write to the
			// buffered output stream object
			OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8");

			// set up a decimal format object
			DecimalFormat df = new DecimalFormat();
			// Pattern "0" rounds coordinates to whole numbers and drops any fraction, so 1234.6
			// becomes "1235", which suits hundredths of a millimetre.
			df.applyPattern("0");

			// Write XML Header
			osw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");

			// Write the CutList start tag
			osw.write("<cut-list");

			// Write the Cut List artributes, which need to be sanitized
			osw.write(" units=\"hundredths_mm\"");
			osw.write(" source=\"Creekside\"");
			osw.write(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.getJobName()) + '"');
			osw.write(" width=\"" + cutFile.getWidth_mm() + '"');
			osw.write(" height=\"" + cutFile.getHeight_mm() + '"');
			osw.write(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.getDeviceName()) + '"');
			osw.write(" media=\"" + XMLUtil.sanitizeXMLString(cutFile.getMediaName()) + '"');
			if (cutFile.getCutJobSetting() != null)
				osw.write(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.getCutJobSetting()) + '"');
			// The rotation is numeric, so escaping leaves it unchanged. The same holds for the
			// boolean written below.
			osw.write(" rotation=\"" + XMLUtil.sanitizeXMLString(Integer.toString(cutFile.getRotation().getRotationValue())) + '"');
			osw.write(" alignment=\"" + XMLUtil.sanitizeXMLString(cutFile.getAlignment().getStorageValue()) + '"');
			osw.write(" filename=\"" + XMLUtil.sanitizeXMLString(file.getName()) + '"');
			osw.write(" badname2=\"core\"");
			osw.write(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.getSettingsSaved())) + '"');
			osw.write(">\n");

			// write out each of the layer settings
			Iterator<ICutLayer> layerIter = cutFile.getLayers().iterator();
			// Only layers that have a setting name get a layersetting element. Unnamed layers
			// still write their paths further down.
			while (layerIter.hasNext()) {
				ICutLayer cutLayer = layerIter.next();
				if (cutLayer.getCutLayerSettingName() != null) {
					osw.write(getIndentString(1));
					osw.write("<layersetting"
							+ " layer=\"" + XMLUtil.sanitizeXMLString(cutLayer.getName()) + '"'
							+ " settingname=\"" + XMLUtil.sanitizeXMLString(cutLayer.getCutLayerSettingName()) + '"'
							+ "/>\n");

				}
			}

			// Write out each of the registration marks
			Iterator<ICutRegMark> markIter = cutFile.getRegistrationMarks().iterator();
			while (markIter.hasNext()) {
				ICutRegMark mark = markIter.next();
				osw.write(getIndentString(1));
				if (flipXY) {
					osw.write("<reg-mark" + " type=\"" + mark.getType() + '"'
							+ " x=\"" + df.format(mark.getY()) + '"' + " y=\""
							+ df.format(mark.getX()) + '"' + "/>\n");
				} else {
					osw.write("<reg-mark" + " type=\"" + mark.getType() + '"'
							+ " x=\"" + df.format(mark.getX()) + '"' + " y=\""
							+ df.format(mark.getY()) + '"' + "/>\n");
				}
			} // end of reg mark loop

			// Write out each Layer and each path to the XML file
			Iterator<ICutLayer> layersIter = cutFile.getLayers().iterator();
			// The layers are walked a second time because every layersetting and reg-mark element
			// must come before the first cut-path element.
			while (layersIter.hasNext()) {
				ICutLayer cutLayer = layersIter.next();

				String cutLayerName;
				cutLayerName = cutLayer.getName();

				// loop through each of the list paths and write the data to the file
				Iterator<ICutPath> cutPathIterator = cutLayer.getPaths().iterator();
				while (cutPathIterator.hasNext()) {
					ICutPath cutPath = cutPathIterator.next();
					osw.write(getIndentString(1));
					osw.write("<cut-path" + " layer=\"" + XMLUtil.sanitizeXMLString(cutLayerName) + '"'
							+ " visible=\"" + Boolean.toString(cutPath.isVisible())
							+ '"' + ">\n");

					// loop through each segment in a path
					Iterator<IPathSegment> cutPathSegmentIterator = cutPath.getPathSegments().iterator();
					// Starts at (0,0). A CLOSE before any MOVE_TO therefore writes the origin.
					Point pathCurrPoint = new Point();
					while (cutPathSegmentIterator.hasNext()) {
						IPathSegment pathSegment = cutPathSegmentIterator.next();
						switch (pathSegment.getSegmentType()) {
						case MOVE_TO:
							osw.write(getIndentString(2));
							if (flipXY){
								osw.write("<point x=\""
										+ df.format(pathSegment.getEndPoint().getY())
										+ "\" y=\""
										+ df.format(pathSegment.getEndPoint().getX())
										+ "\"/>\n");
							} else {
								osw.write("<point x=\""
										+ df.format(pathSegment.getEndPoint().getX())
										+ "\" y=\""
										+ df.format(pathSegment.getEndPoint().getY())
										+ "\"/>\n");
							}
							// Only MOVE_TO updates this point, so CLOSE repeats the start of the
							// subpath and not the last point drawn.
							pathCurrPoint = pathSegment.getEndPoint();
							break;
						case LINE_TO:
							osw.write(getIndentString(2));
							if (flipXY){
								osw.write("<point x=\""
										+ df.format(pathSegment.getEndPoint().getY())
										+ "\" y=\""
										+ df.format(pathSegment.getEndPoint().getX())
										+ "\"/>\n");	
							} else {
							osw.write("<point x=\""
									+ df.format(pathSegment.getEndPoint().getX())
									+ "\" y=\""
									+ df.format(pathSegment.getEndPoint().getY())
									+ "\"/>\n");
							}
							break;
						// A cubic segment writes its start point, both control points and its end
						// point as x0..x3 and y0..y3 in one spline element.
						case QUAD_TO:
						case CUBIC_TO:
							osw.write(getIndentString(2));

							Point startPoint = pathSegment.getStartPoint();
							Point endPoint = pathSegment.getEndPoint();
							Point firstControlPoint = pathSegment.getFirstControlPoint();
							Point secondControlPoint = pathSegment.getSecondControlPoint();
							// A quadratic segment is written as the same curve in cubic form: each
							// control point lies two thirds of the way from its end to the quadratic one.
							if (pathSegment.getSegmentType() == IPathSegment.Type.QUAD_TO) {
								secondControlPoint = QuadToSegment.cubicControlPoint(endPoint, firstControlPoint);
								firstControlPoint = QuadToSegment.cubicControlPoint(startPoint, firstControlPoint);
							}

							if (flipXY){
								osw.write("<spline x0=\"" + df.format(startPoint.getY())
										+ "\" y0=\"" + df.format(startPoint.getX())
										+ "\" x1=\"" + df.format(firstControlPoint.getY())
										+ "\" y1=\"" + df.format(firstControlPoint.getX())
										+ "\" x2=\"" + df.format(secondControlPoint.getY()) 
										+ "\" y2=\"" + df.format(secondControlPoint.getX())
										+ "\" x3=\"" + df.format(endPoint.getY())
										+ "\" y3=\"" + df.format(endPoint.getX()) + "\"/>\n");
							} else {
							osw.write("<spline x0=\"" + df.format(startPoint.getX())
									+ "\" y0=\"" + df.format(startPoint.getY())
									+ "\" x1=\"" + df.format(firstControlPoint.getX())
									+ "\" y1=\"" + df.format(firstControlPoint.getY())
									+ "\" x2=\"" + df.format(secondControlPoint.getX()) 
									+ "\" y2=\"" + df.format(secondControlPoint.getY())
									+ "\" x3=\"" + df.format(endPoint.getX())
									+ "\" y3=\"" + df.format(endPoint.getY()) + "\"/>\n");
							}
							break;
						case CLOSE:
							osw.write(getIndentString(2));
							if (flipXY){
								osw.write("<point x=\""
										+ df.format(pathCurrPoint.getY())
										+ "\" y=\""
										+ df.format(pathCurrPoint.getX())
										+ "\"/>\n");
							} else {
							osw.write("<point x=\""
									+ df.format(pathCurrPoint.getX())
									+ "\" y=\""
									+ df.format(pathCurrPoint.getY())
									+ "\"/>\n");
							}
							break;
						// Any other segment type is skipped and produces no output.
						default:
							break;
						}
					} // end of getPathSegments
					osw.write(getIndentString(1));
					osw.write("</cut-path>\n");
				} // end cut path loop
			} // end of cut layer loop

			// Write the file end and close the file
			osw.write("</cut-list>\n");

			// Closing the writer flushes the buffered text. Without it the file could be left
			// truncated. The stream closes below it are redundant.
			osw.close();
			bos.close();
			fos.close();
			return true;
		} catch (FileNotFoundException e1) {
			// FileNotFoundException also covers a directory that cannot be created or a file that
			// cannot be opened for writing.
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": Could not find the file specified.");
			return false;
		} catch (UnsupportedEncodingException e2) {
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": Unsupported Encoding Error.");
			return false;
		} catch (IOException e3) {
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": I/O Error.");
			return false;
		}
	}
	
	private static String getIndentString(final int indentLevel) {
		final StringBuffer returnBuffer = new StringBuffer("");
		for (int i = 0; i < indentLevel; i++) {
			returnBuffer.append('\t');
		}
		return returnBuffer.toString();
	}		

	/**
	 * The file name is taken after the last backslash, and the job name runs up to the last
	 * ".svg" in any case. If it is missing, lastIndexOf returns -1 and substring throws. For example,
	 * "C:\a\job.svg" gives the file name "job.svg" and the job name "job". All parsed paths go
	 * into a single layer called "NewLayer".
	 */
	public static CutFile readSVG(final String filePath, Worker worker) {
		CutFile cutFile = new CutFile();
		final CutFileInfo cutFileInfo = new CutFileInfo();
		cutFileInfo.jobSize = new Dimension();
		// If there is no backslash, lastIndexOf returns -1, so index becomes 0 and the whole path
		// is used.
		int index =  filePath.lastIndexOf("\\") + 1;
		final String fileName = filePath.substring(index, filePath.length());
		final String jobName = filePath.substring(index, filePath.toLowerCase(Locale.ROOT).lastIndexOf(".svg"));
		// These names are stored as they are; writeXML escapes job and file names when it
		// writes them.
		cutFile.setFileName(fileName);
		cutFile.setJobName(jobName);
		cutFile.setCutJobSetting("Graphtec Cutter");
		cutFile.setAlignment(CutAlignmentMethod.NONE);
		SVGParser svg = new SVGParser();
		// The parser fills in cutFileInfo.jobSize, so width and height must be read after parse
		// returns.
		LinkedList<ICutPath> list = svg.parse(filePath, cutFileInfo);
		cutFile.setWidth_mm(cutFileInfo.jobSize.width);
		cutFile.setHeight_mm(cutFileInfo.jobSize.height);
		Iterator<ICutPath> iter = list.iterator();
		ICutLayer layer = new CutLayer("NewLayer");
		while (iter.hasNext()) {
			layer.addPath(iter.next());
		}
		cutFile.addLayer(layer);
		return cutFile;
	}
	
	public static void main(String[] args) {
		String filePath = "E:\\temp\\input.xml";
		final CutFile cutFile = readSVG(filePath, null);
		filePath = "E:\\temp\\output.xml";
		writeXML(cutFile, filePath);
	}
	
	/**
	 * Writes the converted file to <onyx_home_dir>\cutter\<device>\<name>.xml and creates the
	 * directory when it is missing.
	 */
	public static boolean SVGConvert(final String filePath, final ICutter cutter) {
		final CutFile cutFile = readSVG(filePath, null);
		cutFile.setDeviceName(cutter.getCutterType().getPShopID());
		String path = OnyxApp.getProperty("onyx_home_dir");
		path = path + "\\cutter\\" + cutFile.getDeviceName();
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		int index =  filePath.lastIndexOf("\\") + 1;
		// replace the trailing "svg" extension with "xml"
		final String jobName = filePath.substring(index, filePath.toLowerCase(Locale.ROOT).lastIndexOf("svg")) + "xml";
		return writeXML(cutFile, path + "\\" + jobName);
	}
	
	/**
	 * Ends the whole JVM, not just the current job.
	 */
	public static void done() {
		System.out.println("CutComplete!");
		System.exit(0);
	}

	/**
	 * Sanatize the input string which may include invalid xml characters
	 * and replace them with xml friendly equivalents.
	 */
	public static String sanitizeXMLString(String input) {
		// make sure string is not null
		if (input == null) {
			// Null is returned unchanged, so callers writing it into XML produce the text "null".
			return input;
		}
		// check for common characters
		if (input.contains("&") || input.contains("'") || input.contains("\"")
				|| input.contains(">") || input.contains("<")) {
			// replace common characters
			input = input.replace("&", "&amp;");
			input = input.replace("'", "&apos;");
			input = input.replace("\"", "&quot;");
			input = input.replace(">", "&gt;");
			input = input.replace("<", "&lt;");
		}
		// check for special characters in the default code page
		for (int i = 0x00A1; i < 0x100; i++) {
			char currentChar = (char) i;
			String invalidChar = String.valueOf(currentChar);
			// check to see if the file contains the character else
			// continue
			if (!input.contains(invalidChar)) {
				continue;
			}
			
			// replace the character with the value
			String replaceChar = "&#" + i + ";";
			input = input.replace(invalidChar, replaceChar);

		}
		// return the fixed string
		return input;
	}
}
