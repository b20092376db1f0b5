/*
 * Serializes a cut file into a UTF-8 XML cut-list and reads one back through CutFileXMLParser.
 * writeXML builds the document by hand in one pass. It writes a cut-list root whose attributes
 * hold the job, device, media, geometry and copy settings. It follows with cut-option,
 * layersetting and reg-mark children, then one cut-path per path of each layer, with segments
 * written as point or spline elements. Every writeXML overload funnels into the one taking
 * swap_X_Y, which exchanges x and y in every coordinate it writes. Write failures are logged
 * through ErrorLog and reported as a false return rather than thrown.
 */
package onyx.core.cutfile.xml;

import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Collection;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.QuadToSegment;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutOption;
import onyx.cutter.ICutRegMark;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Holds only static helpers with no shared state; each write creates its own streams and number
 * formatter.
 */
public class CutFileXMLUtils {

    /**
     * Wraps the name in a File and writes without swapping axes, returning the same success flag
     * as the full overload.
     */
    public static boolean writeXML(ICutFile cutFile, String fileName) {
        return writeXML(cutFile, new File(fileName));
    }

    /**
     * Delegates with swap_X_Y false, so coordinates keep their own x and y order.
     */
    public static boolean writeXML(ICutFile cutFile, File outputFile) {
        return writeXML(cutFile, outputFile, false);
    }

    /**
     * Returns true once the closing tag has been written and the streams closed, and false after
     * logging any I/O failure. Opening the FileOutputStream creates or truncates the target file.
     */
    public static boolean writeXML(ICutFile cutFile, File outputFile, boolean swap_X_Y) {
        try {
            FileOutputStream fstream = new FileOutputStream(outputFile);
            BufferedOutputStream bstream = new BufferedOutputStream(fstream);
            // The writer encodes as UTF-8 to match the encoding declared in the XML header written
            // below; an unavailable charset would raise UnsupportedEncodingException, caught at
            // the end.
            OutputStreamWriter ostream = new OutputStreamWriter(bstream, "UTF-8");

            // Pattern "0" prints a number with no fraction digits or grouping separators, rounding
            // to a whole value, so 1234.6 is written as "1235"; coordinates therefore come out as
            // whole hundredths of a millimetre.
            DecimalFormat formatter = new DecimalFormat();
            formatter.applyPattern("0");

            ostream.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            ostream.write("<cut-list");
            ostream.write(" units=\"hundredths_mm\"");
            ostream.write(" source=\"Creekside\"");
            // Free-text values pass through sanitizeXMLString before being placed inside
            // double-quoted attributes, while numeric width and height are written directly.
            ostream.write(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.getJobName()) + "\"");
            ostream.write(" width=\"" + cutFile.getWidth_mm() + "\"");
            ostream.write(" height=\"" + cutFile.getHeight_mm() + "\"");
            ostream.write(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.getDeviceName()) + "\"");
            ostream.write(" instance=\"" + XMLUtil.sanitizeXMLString(cutFile.getDeviceInstance()) + "\"");
            ostream.write(" media=\"" + XMLUtil.sanitizeXMLString(cutFile.getMediaName()) + "\"");
            // When there is no job setting, the defaultsetting attribute is left out entirely
            // rather than written empty.
            if (cutFile.getCutJobSetting() != null)
                ostream.write(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.getCutJobSetting()) + "\"");

            // Rotation is stored as its integer rotation value and alignment as its storage value,
            // not as their display forms.
            ostream.write(" rotation=\"" + XMLUtil.sanitizeXMLString(Integer.toString(cutFile.getRotation().getRotationValue()))
                    + "\"");
            ostream.write(" alignment=\"" + XMLUtil.sanitizeXMLString(cutFile.getAlignment().getStorageValue()) + "\"");
            // Only the output file's own name is recorded, without its directory.
            ostream.write(" filename=\"" + XMLUtil.sanitizeXMLString(outputFile.getName()) + "\"");
            ostream.write(" mirror=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.getMirrorCut())) + "\"");
            // Scale, copies and gaps use plain string conversion rather than the whole-number
            // formatter, so any fractional digits are kept.
            ostream.write(" xScale=\"" + cutFile.getXScale() + "\"");
            ostream.write(" yScale=\"" + cutFile.getYScale() + "\"");
            ostream.write(" xCopies=\"" + cutFile.getXCopies() + "\"");
            ostream.write(" yCopies=\"" + cutFile.getYCopies() + "\"");
            ostream.write(" xGap=\"" + cutFile.getXGap() + "\"");
            ostream.write(" yGap=\"" + cutFile.getYGap() + "\"");
            ostream.write(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.getSettingsSaved())) + "\"");
            ostream.write(">\n");

            for (ICutOption opt : cutFile.getCutOptions()) {
                ostream.write(getIndentString(1));
                // Option names and values, and the layer names below, are sanitized in the same
                // way as the root attributes.
                ostream.write("<cut-option name=\"" + XMLUtil.sanitizeXMLString(opt.getOptionName()) + "\" value=\""
                        + XMLUtil.sanitizeXMLString(opt.getOptionValue()) + "\"/>\n");
            }

            // A layer gets a layersetting element only when it has a setting name; the layers are
            // walked again further down to write their paths.
            for (ICutLayer optLayer : cutFile.getLayers()) {
                if (optLayer.getCutLayerSettingName() != null) {
                    ostream.write(getIndentString(1));
                    ostream.write("<layersetting layer=\"" + XMLUtil.sanitizeXMLString(optLayer.getName()) + "\" settingname=\""
                            + XMLUtil.sanitizeXMLString(optLayer.getCutLayerSettingName()) + "\"/>\n");
                }
            }

            // Registration marks go through the same formatter and axis swap as path points, so
            // marks and paths stay in one coordinate frame.
            for (ICutRegMark mark : cutFile.getRegistrationMarks()) {
                ostream.write(getIndentString(1));
                if (swap_X_Y) {
                    ostream.write("<reg-mark type=\"" + mark.getType() + "\" x=\"" + formatter.format(mark.getY()) + "\" y=\""
                            + formatter.format(mark.getX()) + "\"/>\n");
                } else {
                    ostream.write("<reg-mark type=\"" + mark.getType() + "\" x=\"" + formatter.format(mark.getX()) + "\" y=\""
                            + formatter.format(mark.getY()) + "\"/>\n");
                }
            }

            for (ICutLayer layer : cutFile.getLayers()) {
                // The layer name is sanitized once and reused for every path of that layer.
                String layerName = XMLUtil.sanitizeXMLString(layer.getName());

                for (ICutPath path : layer.getPaths()) {
                    ostream.write(getIndentString(1));
                    ostream.write("<cut-path layer=\"" + layerName + "\" visible=\"" + Boolean.toString(path.isVisible()) + "\">\n");
                    // The start point defaults to the origin, so a CLOSE that comes before any
                    // MOVE_TO writes a point at 0,0.
                    Point previousMoveToPoint = new Point();

                    // Each segment becomes one element: moves and lines become point, curves
                    // become spline, and close repeats the current subpath's start point.
                    for (IPathSegment segment : path.getPathSegments()) {
                        switch (segment.getSegmentType()) {
                        case MOVE_TO:
                            ostream.write(getIndentString(2));
                            if (swap_X_Y) {
                                ostream.write("<point x=\"" + formatter.format(segment.getEndPoint().getY()) + "\" y=\""
                                        + formatter.format(segment.getEndPoint().getX()) + "\"/>\n");
                            } else {
                                ostream.write("<point x=\"" + formatter.format(segment.getEndPoint().getX()) + "\" y=\""
                                        + formatter.format(segment.getEndPoint().getY()) + "\"/>\n");
                            }
                            // Remembers where the current subpath began so that a later CLOSE can
                            // return to it.
                            previousMoveToPoint = segment.getEndPoint();
                            break;

                        case LINE_TO:
                            ostream.write(getIndentString(2));
                            if (swap_X_Y) {
                                ostream.write("<point x=\"" + formatter.format(segment.getEndPoint().getY()) + "\" y=\""
                                        + formatter.format(segment.getEndPoint().getX()) + "\"/>\n");
                            } else {
                                ostream.write("<point x=\"" + formatter.format(segment.getEndPoint().getX()) + "\" y=\""
                                        + formatter.format(segment.getEndPoint().getY()) + "\"/>\n");
                            }
                            break;

                        case QUAD_TO:
                        case CUBIC_TO:
                            ostream.write(getIndentString(2));

                            // The spline attributes numbered 0 to 3 are start, first control,
                            // second control and end point, in that order.
                            Point x0y0 = segment.getStartPoint();
                            Point x3y3 = segment.getEndPoint();
                            Point x1y1 = segment.getFirstControlPoint();
                            Point x2y2 = segment.getSecondControlPoint();
                            // A quadratic curve is written as the same curve in cubic form: each
                            // control point lies two thirds of the way from its end to the quadratic one.
                            if (segment.getSegmentType() == IPathSegment.Type.QUAD_TO) {
                                // The second control point must be derived before x1y1 is
                                // overwritten, because both conversions use the original quadratic
                                // control point held in x1y1.
                                x2y2 = QuadToSegment.cubicControlPoint(x3y3, x1y1);
                                x1y1 = QuadToSegment.cubicControlPoint(x0y0, x1y1);
                            }

                            if (swap_X_Y) {
                                ostream.write(
                                        "<spline " + "x0=\"" + formatter.format(x0y0.getY()) + "\" y0=\"" + formatter.format(x0y0.getX()) + "\" "
                                                + "x1=\"" + formatter.format(x1y1.getY()) + "\" y1=\"" + formatter.format(x1y1.getX()) + "\" "
                                                + "x2=\"" + formatter.format(x2y2.getY()) + "\" y2=\"" + formatter.format(x2y2.getX()) + "\" "
                                                + "x3=\"" + formatter.format(x3y3.getY()) + "\" y3=\"" + formatter.format(x3y3.getX()) + "\"/>\n");
                            } else {
                                ostream.write(
                                        "<spline " + "x0=\"" + formatter.format(x0y0.getX()) + "\" y0=\"" + formatter.format(x0y0.getY()) + "\" "
                                                + "x1=\"" + formatter.format(x1y1.getX()) + "\" y1=\"" + formatter.format(x1y1.getY()) + "\" "
                                                + "x2=\"" + formatter.format(x2y2.getX()) + "\" y2=\"" + formatter.format(x2y2.getY()) + "\" "
                                                + "x3=\"" + formatter.format(x3y3.getX()) + "\" y3=\"" + formatter.format(x3y3.getY()) + "\"/>\n");
                            }
                            break;

                        // Close is written as an explicit point back at the subpath start rather
                        // than as its own element, so readers of the file see the outline end
                        // where it began.
                        case CLOSE:
                            ostream.write(getIndentString(2));
                            if (swap_X_Y) {
                                ostream.write("<point x=\"" + formatter.format(previousMoveToPoint.getY()) + "\" y=\""
                                        + formatter.format(previousMoveToPoint.getX()) + "\"/>\n");
                            } else {
                                ostream.write("<point x=\"" + formatter.format(previousMoveToPoint.getX()) + "\" y=\""
                                        + formatter.format(previousMoveToPoint.getY()) + "\"/>\n");
                            }
                            break;

                        // Any other segment type produces no output.
                        default:
                            break;
                        }
                    }
                    // Each cut-path is closed even when it had no segments, so an empty path is
                    // written as an empty element pair.
                    ostream.write(getIndentString(1));
                    ostream.write("</cut-path>\n");
                }
            }

            // The root element is closed only after all layers, so an exception thrown earlier
            // leaves the file without its closing tag.
            ostream.write("</cut-list>\n");
            // Closing the writer flushes the buffered text into the file; the underlying streams
            // are then closed in turn.
            ostream.close();
            bstream.close();
            fstream.close();

        } catch (FileNotFoundException ex) {
            ErrorLog.getInstance().logError(CutFileXMLUtils.class + ": Could not find the file specified.");
            return false;
        } catch (UnsupportedEncodingException ex) {
            ErrorLog.getInstance().logError(CutFileXMLUtils.class + ": Unsupported Encoding Error.");
            return false;
        } catch (IOException ex) {
            ErrorLog.getInstance().logError(CutFileXMLUtils.class + ": I/O Error.");
            return false;
        }
        return true;
    }

    /**
     * Builds a string of indentLevel tab characters; zero or a negative level gives an empty
     * string.
     */
    private static String getIndentString(int indentLevel) {
        StringBuffer strbuffer = new StringBuffer("");
        for (int i = 0; i < indentLevel; i++)
            strbuffer.append('\t');
        return strbuffer.toString();
    }

    /**
     * Parsing is handed to CutFileXMLParser with the given worker, and whatever parse returns is
     * passed straight back to the caller.
     */
    public static CutFile readXML(String fileName, Worker parent) {
        CutFileXMLParser cfHandler = new CutFileXMLParser(parent);
        CutFile cutFile = cfHandler.parse(fileName);

        return cutFile;
    }

    /**
     * Makes a round trip by reading a fixed input file and writing it straight back out, passing
     * no parent worker to the parser.
     */
    public static void main(String[] args) {
        // For Testing Purposes Only...

        String sInputFile = "E:\\temp\\input.xml";
        String sOutputFile = "E:\\temp\\output.xml";

        // Write Tests
        ICutFile testFile = CutFileXMLUtils.readXML(sInputFile, null);

        CutFileXMLUtils.writeXML(testFile, sOutputFile);
    }

    /**
     * Prints a completion message and then ends the whole JVM with status 0, which also stops
     * every other running thread.
     */
    public static void done() {
        System.out.println("CutComplete!");
        System.exit(0);
    }

}
