/*
 * Drives a cutter by writing an HPGL-style command stream to a buffered port. open must run first:
 * it builds a rotation and translation transform from the cut file's registration marks, opens the
 * port and sends the initial commands, with job settings and job size when alignment is automatic.
 * The cut overloads walk the file, its layers and their paths, convert each transformed segment
 * end point to device units and write pen-up or pen-down moves while tracking the largest
 * converted y. close uses that value to move the pen clear, sends the job end commands and closes
 * the port.
 */
package onyx.cutters.mimaki;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class MimakiCJVDriver extends AbstractCutterDriver {

    /**
     * Rotation used in open, so it must be set before open to take effect.
     */
    private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;
    /**
     * Device units per cut-file unit; see convertToUnits.
     */
    private static final double CONVERSION_FACTOR = 0.4;
    /**
     * Largest converted y seen while cutting, which close uses to park the pen past the cut area.
     */
    private long bottomPoint;
    /**
     * Built in open and used by every cut call, so cutting before open finds it null.
     */
    private AffineTransform xform;
    /**
     * Set only after port.open succeeds, so cleanup never closes a port that was not opened and
     * closes it at most once.
     */
    private boolean isPortOpen;

    public MimakiCJVDriver(IPort p, ICutterSetting c) {
        super(p, c);
        // Replaces the port set by the superclass with a BufferedPort wrapping p.
        port = new BufferedPort(p);
        bottomPoint = 0;
        isPortOpen = false;
    }


	public void setRotation(ICutterDriver.Rotate r) {
        rotation = r;
	}

    public void open(ICutFile f) throws IOException, CutterException, InterruptedException {

        MimakiCJVCutJobSetting setting = (MimakiCJVCutJobSetting)getJobSetting();

        try {
            // A null result means no rotation, and an identity transform is used instead.
            xform = CutFileUtils.calculateRotateTransform(rotation, f);
            if (xform == null)
                xform = new AffineTransform();

            CutAlignmentMethod align = f.getAlignment();

            ICutRegMark tl = CutFileUtils.getTopLeftMark(f, rotation);
            ICutRegMark tr = CutFileUtils.getTopRightMark(f, rotation);
            ICutRegMark bl = CutFileUtils.getBottomLeftMark(f, rotation);
            
            // Width and height of the registration-mark frame in file units, used only for the JS
            // job size command.
            int width = tr.x() - tl.x();
            int height = bl.y() - tl.y();
            
            // Applied after rotation so the top-left mark lands at (14, 14) in the rotated frame;
            // for tl at (200, 300) the shift is (-186, -286).
            xform.preConcatenate(AffineTransform.getTranslateInstance(-(tl.x()) + 14, -(tl.y()) + 14));

            port.open();
            isPortOpen = true;

            ByteString out = new ByteString("IN;");

            // Configures the settings in the Job settings
            if (align == CutAlignmentMethod.AUTOMATIC && setting != null) {
                for (HPGLSetting s : setting.getSettings()) {
                    out.add(s.toByteString());
                }
                // Height goes before width: a height of 1000 and a width of 500 file units write
                // JS 400,200;.
                out.add("JS " + convertToUnits(height) + ',' + convertToUnits(width) + ';');
                out.add("JD 5, 1;");

            }

            port.write(out);

        } catch (InterruptedException e) {
            handleInterrupt();
            throw e;

        }

    }

    private void handleInterrupt() throws IOException, CutterException, InterruptedException {

    }


    /**
     * Each level catches InterruptedException only to run handleInterrupt before rethrowing it.
     */
    public void cut(ICutFile f) throws IOException,
                                               CutterException, InterruptedException {
        try {
            for (ICutLayer l : (Collection<ICutLayer>) (Collection) f.getLayers()) {
                cut(l);
            }
        } catch (InterruptedException e) {
            handleInterrupt();
            throw e;
        }
    }


    public void cut(ICutLayer l) throws IOException,
                                               CutterException, InterruptedException {
        try {
            for (ICutPath p : (Collection<ICutPath>) (Collection) l.getPaths()) {
                cut(p);
            }
        } catch (InterruptedException e) {
            handleInterrupt();
            throw e;
        }
    }

    
    public void cut(ICutPath p) throws IOException, CutterException,
                                               InterruptedException {
        ByteString out;

        try {
        out = new ByteString("");
        // driverSupports reports no curve support, so segments come from the flattened path.
        Iterator segments = (driverSupports(ICutterDriver.SupportedFeature.CURVES) ?
                                            p.getPathSegments() :
                                            p.getPathSegmentsFlattened()).iterator();

        while (segments.hasNext()) {
            IPathSegment s = (IPathSegment) segments.next();
            Point endPoint = s.getEndPoint();
            // Writes the transformed coordinates back into the Point returned by getEndPoint.
            xform.transform(endPoint, endPoint);
            int y = convertToUnits(endPoint.y);
            int x = convertToUnits(endPoint.x);
            if (y > bottomPoint)
                bottomPoint = y;
            if (s instanceof MoveToSegment) {
                // Coordinates go out y first, then x: a transformed end point of (100, 250) writes
                // PU 100,40;.
                out = new ByteString("PU " + y + "," + x + ";");
            } else if (s instanceof LineToSegment) {
                out = new ByteString("PD " + y + "," + x + ";");
            } else if (s instanceof CubicToSegment) {
                Point start = s.getStartPoint();
                Point p1 = s.getFirstControlPoint();
                Point p2 = s.getSecondControlPoint();

                xform.transform(start, start);
                xform.transform(p1, p1);
                xform.transform(p2, p2);

                // Produces ZS start.x,start.y,end.x,end.y; from converted points, e.g. start (3,4)
                // and end (5,6) in device units give ZS 3,4,5,6;.
                out = new ByteString("ZS " +
                                     PointEntry(convertToUnits(start), true) +
                                     PointEntry(convertToUnits(endPoint), false) +
                                     ";");
            }
            // One command is written per segment, as soon as it is built.
            port.write(out.getBytes());
        }
        } catch (Exception e) {
            // Sorts the caught exception back into the three declared types before rethrowing.
            if (e instanceof InterruptedException) {
                handleInterrupt();
                throw (InterruptedException)e;
            } else if (e instanceof IOException) {
                throw (IOException)e;
            } else {
                throw (CutterException)e;
            }
        }
    }

    public void close() throws IOException, CutterException,
                                               InterruptedException {

        try {
            // Lifts the pen 20 units past the largest y at x 0: with bottomPoint 400 this sends PU
            // 420,0;JR1,1,0;JE;.
            ByteString zin = new ByteString("PU " + (bottomPoint + 20) + ",0;" +
                                             "JR1,1,0;JE;");
            port.write(zin.getBytes());
            cleanup();
        } catch (IOException e) {
            cleanup();
            throw e;
        }
    }

    private void cleanup() throws IOException {
        if (port != null && isPortOpen){
            port.close();
            isPortOpen = false;
        }
    }

    public boolean hasUI() { return false; }

	public boolean driverSupports(ICutterDriver.SupportedFeature f) {
        if (f.equals(ICutterDriver.SupportedFeature.CURVES))
            return false;
        else if (f.equals(ICutterDriver.SupportedFeature.JOBOPTIONS))
            return true;
        else
            return false;
    }

    public JComponent createProxy(UIProperty p, UIType t) {
        return new JPanel();
    }

    private int convertToUnits(int i) {
        // Multiplies and truncates toward zero: 100 becomes 40, 7 becomes 2 (from 2.8) and -7
        // becomes -2.
        return (int) (i * CONVERSION_FACTOR);
    }

    /**
     * Returns a new point and leaves the argument unchanged.
     */
    private Point convertToUnits(Point p) {
        return new Point(convertToUnits(p.x), convertToUnits(p.y));
    }

    /**
     * Formats x,y, with a leading comma when start is false so two calls join into one list, e.g.
     * ",5,6" for an end point.
     */
    private static ByteString PointEntry(Point p, boolean start)
    {
        ByteString point = new ByteString(10);

        if (!start)
            point.add(",");

        point.add(Integer.valueOf(p.x).toString());

        point.add(",");

        point.add(Integer.valueOf(p.y).toString());

        return point;
    }
}
