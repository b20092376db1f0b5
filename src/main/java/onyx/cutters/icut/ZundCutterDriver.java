/*
 * Turns a cut file into an i-cut text script and writes it through a folder port. All the work
 * happens in open: it names the output file after the barcode and writes a header with inch units.
 * It then writes one RegMark line per registration mark, followed by MoveTo and LineTo lines for
 * each path of each layer. Each coordinate goes through UnitConvert.mm2inches and is printed with
 * six decimals, y before x. The three cut methods do nothing, so output comes only from open, and
 * close releases the port afterwards.
 */
package onyx.cutters.icut;

import java.awt.Point;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;

import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.UnitConvert;

/**
 * Writes the cut file as an i-cut script to a folder port.
 */
public class ZundCutterDriver extends AbstractCutterDriver
{
    /**
     * Set only once a folder port has actually been opened, so close leaves alone any port that
     * open skipped.
     */
    private boolean isPortOpen;
    /**
     * Built in open before any line is written; regMark, moveTo and lineTo all depend on open
     * having set it.
     */
    private DecimalFormat decimalFormat;

    public ZundCutterDriver(IPort aPort, Collection<ICutterSetting> cutterSettings)
    {
        super(aPort, cutterSettings);
    }

    public void open(ICutFile aCutFile) throws IOException, CutterException, InterruptedException
    {
        try
        {
            // For any other port type open writes nothing and isPortOpen stays false, so the later
            // close is also a no-op.
            if (!(port instanceof FolderPort))
            {
                return;
            }
            FolderPort folderPort = (FolderPort) port;

            // Output name is the barcode plus ".cut", for example barcode 1234 gives 1234.cut.
            folderPort.setFile(aCutFile.getBarcode() + ".cut");
            folderPort.open();
            isPortOpen = true;
            port.write(new ByteString("MGE i-cut script\n\n"));
            port.write(new ByteString("SystemUnits Inch Local\n"));

            // Forcing '.' as the separator keeps the script the same under any default locale, and
            // the pattern always prints six decimals, for example 0.5 becomes 0.500000.
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            this.decimalFormat = new DecimalFormat("0.000000", decimalFormatSymbols);

            //Send reg. marks
            for(ICutRegMark cutRegMark : (Collection<ICutRegMark>) (Collection) aCutFile.getRegistrationMarks())
            {
                // Every registration mark is written before the first path move.
                regMark(cutRegMark.getPoint());
            }

            for (Iterator layerItr = aCutFile.getLayers().iterator(); layerItr.hasNext(); )
            {
                ICutLayer cutLayer;
                Collection paths;
                ICutPath path;

                cutLayer = (ICutLayer) layerItr.next();
                paths = cutLayer.getPaths();
                for (Iterator pathItr = paths.iterator(); pathItr.hasNext(); )
                {
                    Collection<IPathSegment> pathPoints;

                    path = (ICutPath) pathItr.next();
                    pathPoints = path.getPathSegments();
                    // Copying into a LinkedList gives getLast, which the closed-path check below
                    // uses to reach the path's final end point.
                    pathPoints = new LinkedList<IPathSegment>(pathPoints);
                    for(IPathSegment segmentPoint: pathPoints)
                    {
                        switch(segmentPoint.getSegmentType())
                        {
                            case MOVE_TO:
                                // a path is closed when it ends where it starts
                                Point point = segmentPoint.getEndPoint();
                                // Exact integer Point equality: a path moving to (0,0) whose last
                                // segment ends at (0,0) is written as Closed, and one ending at
                                // (10,0) as Open.
                                if(point.equals(((LinkedList<IPathSegment>)pathPoints).getLast().getEndPoint()))
                                {
                                    moveTo(point, "Closed", cutLayer.getName());
                                }
                                else
                                    moveTo(point, "Open", cutLayer.getName());
                                break;
                            case LINE_TO:
                                lineTo(segmentPoint.getEndPoint(), "Corner");
                                break;
                            // A cubic becomes three LineTo lines: both control points tagged
                            // Bezier, then the end point tagged Corner.
                            case CUBIC_TO:
                                Point firstControlPoint = segmentPoint.getFirstControlPoint();
                                lineTo(firstControlPoint, "Bezier");
                                Point secondControlPoint = segmentPoint.getSecondControlPoint();
                                lineTo(secondControlPoint, "Bezier");
                                lineTo(segmentPoint.getEndPoint(), "Corner");
                                break;
                            // Segment types other than the three above write nothing.
                            default:
                                break;
                        }
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * Empty, like the other two cut overloads, because open has already written the whole script.
     */
    public void cut(ICutFile aCutFile) throws IOException, CutterException, InterruptedException
    {
    }

    public void cut(ICutLayer aCutLayer) throws IOException, CutterException, InterruptedException
    {
    }

    public void cut(ICutPath aCutPath) throws IOException, CutterException, InterruptedException
    {
    }

    public void close() throws IOException, CutterException, InterruptedException
    {
        // This guard lets close be called more than once, or after an open that returned early,
        // without touching the port.
        if(port != null && isPortOpen)
        {
            port.close();
            isPortOpen = false;
        }
    }

    /**
     * Writes "RegMark y, x, Regmark" with y first, for example converted y 5 and x 10 give
     * "RegMark 5.000000, 10.000000, Regmark".
     */
    private void regMark(Point point) throws IOException
    {
        String y = decimalFormat.format(UnitConvert.mm2inches(point.y));
        String x = decimalFormat.format(UnitConvert.mm2inches(point.x));
        port.write(new ByteString("RegMark ".concat(y).concat(", ")
                        .concat(x).concat(", Regmark\n")));
    }

    /**
     * The line ends with the Open or Closed state and the layer name, and String.valueOf writes
     * "null" when the name is null.
     */
    private void moveTo(Point point, String state, String layerName) throws IOException
    {
        String y = decimalFormat.format(UnitConvert.mm2inches(point.y));
        String x = decimalFormat.format(UnitConvert.mm2inches(point.x));
        port.write(new ByteString("MoveTo ".concat(y).concat(", ")
                .concat(x).concat(", ").concat(state).concat(", ").concat(String.valueOf(layerName)).concat("\n")));
    }

    /**
     * The tag is Corner for ordinary points and Bezier for the control points of a cubic.
     */
    private void lineTo(Point point, String str) throws IOException
    {
        String y = decimalFormat.format(UnitConvert.mm2inches(point.y));
        String x = decimalFormat.format(UnitConvert.mm2inches(point.x));
        port.write(new ByteString("LineTo ".concat(y).concat(", ")
                .concat(x).concat(", ").concat(str).concat("\n")));
    }

    public boolean hasUI()
    {
        return false;
    }

    /**
     * Only CURVES is reported as supported, which matches the CUBIC_TO handling in open.
     */
    public boolean driverSupports(ICutterDriver.SupportedFeature aSupportedFeature)
    {
        if (aSupportedFeature.equals(ICutterDriver.SupportedFeature.CURVES))
        {
            return true;
        }
        return false;
    }

    public void setRotation(ICutterDriver.Rotate aRotate)
    {
    }

    /**
     * Returns no component, consistent with hasUI returning false.
     */
    public JComponent createProxy(UIProperty property, UIType uiType)
    {
        return null;
    }
}
