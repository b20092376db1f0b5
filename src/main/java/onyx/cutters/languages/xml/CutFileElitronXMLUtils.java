package onyx.cutters.languages.xml;

import java.awt.Point;
import java.io.IOException;
import java.text.DecimalFormat;

import onyx.comm.IPort;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.XMLUtil;

/**
 * Writes a cut file for the Elitron cutters as cut-list XML in three steps, so the driver can
 * choose the tool of each layer: the header (document element and registration marks), one
 * layer element per cut layer with its tool, and the footer. Coordinates are in hundredths of a
 * millimetre; with swapXY the x and y values trade places.
 */
public class CutFileElitronXMLUtils {

	private static final int MAX_BUFFER_SIZE = 2048;

	public static void writeElitronXMLHeader(ICutFile cutFile, IPort port, boolean swapXY) throws IOException {
		ByteString byteStr = new ByteString(MAX_BUFFER_SIZE);
		byteStr.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		byteStr.add("<cut-list");
		byteStr.add(" units=\"hundredths_mm\"");
		byteStr.add(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.getJobName()) + '\"');
		byteStr.add(" width=\"" + cutFile.getWidth_mm() + '\"');
		byteStr.add(" height=\"" + cutFile.getHeight_mm() + '\"');
		byteStr.add(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.getDeviceName()) + '\"');
		byteStr.add(" media=\"" + XMLUtil.sanitizeXMLString(cutFile.getMediaName()) + '\"');
		byteStr.add(" barcode=\"" + XMLUtil.sanitizeXMLString(cutFile.getBarcode()) + '\"');
		byteStr.add(">\n");
		for (ICutRegMark mark : cutFile.getRegistrationMarks()) {
			byteStr.add("\t<reg-mark" + coordinates("", mark.getPoint(), swapXY) + "/>\n");
		}
		port.write(byteStr);
	}

	/**
	 * Writes the layer and its paths; the tool id and name say what the layer is cut with.
	 */
	public static void writeElitronXMLLayer(ICutLayer layer, IPort port, int toolId, String toolName, boolean swapXY) throws IOException {
		ByteString byteStr = new ByteString(MAX_BUFFER_SIZE);
		byteStr.add("\t<layer name=\"" + XMLUtil.sanitizeXMLString(layer.getName()) + "\" tool-id=\"" + toolId
				+ "\" tool=\"" + XMLUtil.sanitizeXMLString(toolName) + "\">\n");
		for (ICutPath path : layer.getPaths()) {
			byteStr.add("\t\t<cut-path visible=\"" + path.isVisible() + "\">\n");
			Point subpathStart = new Point();
			for (IPathSegment segment : path.getPathSegments()) {
				switch (segment.getSegmentType()) {
				case MOVE_TO:
					subpathStart = segment.getEndPoint();
					byteStr.add("\t\t\t<point" + coordinates("", segment.getEndPoint(), swapXY) + "/>\n");
					break;
				case LINE_TO:
					byteStr.add("\t\t\t<point" + coordinates("", segment.getEndPoint(), swapXY) + "/>\n");
					break;
				case CUBIC_TO:
					byteStr.add("\t\t\t<spline" + coordinates("0", segment.getStartPoint(), swapXY)
							+ coordinates("1", segment.getFirstControlPoint(), swapXY)
							+ coordinates("2", segment.getSecondControlPoint(), swapXY)
							+ coordinates("3", segment.getEndPoint(), swapXY) + "/>\n");
					break;
				case CLOSE:
					byteStr.add("\t\t\t<point" + coordinates("", subpathStart, swapXY) + "/>\n");
					break;
				}
			}
			byteStr.add("\t\t</cut-path>\n");
			port.write(byteStr);
			byteStr.clear();
		}
		byteStr.add("\t</layer>\n");
		port.write(byteStr);
	}

	public static void writeElitronXMLFooter(IPort port) throws IOException {
		port.write(new ByteString("</cut-list>\n"));
	}

	/**
	 * The x and y attributes of a point, e.g. x1="10" y1="20".
	 */
	private static String coordinates(String suffix, Point p, boolean swapXY) {
		DecimalFormat decimalFormat = new DecimalFormat("0");
		double x = swapXY ? p.getY() : p.getX();
		double y = swapXY ? p.getX() : p.getY();
		return " x" + suffix + "=\"" + decimalFormat.format(x) + "\" y" + suffix + "=\"" + decimalFormat.format(y) + '\"';
	}
}
