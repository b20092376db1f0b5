/*
 * Drives a vinyl cutter over a port by sending PJL job commands wrapped around HP-GL/2-style
 * plotting commands built with HPGL2CommandBuilder. The call order is open, then cut, then close.
 * open writes the job header and sets pointTransformer. cut(ICutFile) runs each layer through
 * cut(ICutLayer), which sends speed, force and offset before it passes every path to
 * cut(ICutPath). cut(ICutPath) maps each point through pointTransformer, swaps x and y, and scales
 * them before it writes pen commands. close lifts the pen, ends the page and resets the job
 * language before it closes the port.
 */
package onyx.cutters.roland.versacamm;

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
import onyx.core.cutter.ManualCutLayerSetting;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.UnitConvert;

public class VersaCAMMCutterDriver extends AbstractCutterDriver {

    private final static byte ESCAPE = 0x1b;
    private final static String PJL_START = "@PJL ";
    /**
     * Newline that ends each PJL command line.
     */
    private final static byte PJL_END = (byte) '\n';
    /**
     * Maps cut-file coordinates to cutter coordinates. It starts as the identity, is replaced in
     * open, and is read by every cut(ICutPath) call.
     */
    private AffineTransform pointTransformer;
    /**
     * Read only in open and only when the file has no alignment, so it must be set before open to
     * have any effect.
     */
    private Rotate rotation = Rotate.ROTATE_0;

    public VersaCAMMCutterDriver(IPort port, ICutterSetting driverSettings, ICutJobSetting jobOptions, Collection<ICutLayerSetting> layerSettings) {
        super(port, driverSettings, jobOptions, layerSettings);
        // Replaces the port that the superclass stored with a BufferedPort built with 1024, so
        // every later write goes through the wrapper.
        this.port = new BufferedPort(port, 1024);
        pointTransformer = new AffineTransform();
    }

    @Override
    public void setRotation(Rotate rotation) {
        this.rotation = rotation;
    }

    @Override
    public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException {
        final RolandCutterSetting sets = (RolandCutterSetting) getCutterSetting();
        port.open();
        ByteString commands = new ByteString(256);
        commands.add(ESCAPE).add("E");

        // The universal exit language sequence, which must come before the PJL commands that
        // follow.
        commands.add(ESCAPE).add("%-12345X");

        // reset
        commands.add(PJL_START).add("RESET").add(PJL_END);

        // calculate cutter offset

        final ICutRegMark topLeftMark = CutFileUtils.getTopLeftMark(cutFile);
        final ICutRegMark topRightMark = CutFileUtils.getTopRightMark(cutFile);
        final ICutRegMark bottomLeftMark = CutFileUtils.getBottomLeftMark(cutFile);

        // Half of the value UnitConvert.inches2mm gives for half an inch. It pads the mark
        // positions in the page size and translation below.
        int roffset = UnitConvert.inches2mm(0.5) >> 1;
        // Vertical distance between the top-left and bottom-left marks, less roffset and 1000 at
        // each end. For example, marks at y=2000 and y=22000 give 18000 - 2*roffset.
        int pageHeight = bottomLeftMark.y() - roffset - 1000 - (topLeftMark.y() + roffset + 1000);
        // Horizontal distance between the top-left and top-right marks, widened by roffset on each
        // side.
        int pageWidth = topRightMark.x() + roffset - (topLeftMark.x() - roffset);

        CutAlignmentMethod method;
        // The alignment is stored in method so the checks below reuse it. With marks, the header
        // so far is sent at once and the buffer cleared, and the rest goes out at the end of open.
        if ((method = cutFile.getAlignment()) != CutAlignmentMethod.NONE) {
            // turn on crop marks
            commands.add(PJL_START).add("SET CROPMARK=ON").add(PJL_END);
            port.write(commands);
            commands.clear();
        }
        // enter vector graphics mode
        commands.add(PJL_START).add("ENTER LANGUAGE=RDGL3").add(PJL_END);

        if (method != CutAlignmentMethod.NONE) {
            // set real page size
            commands.add(HPGL2CommandBuilder.PageSize(convertToUnits(pageHeight), convertToUnits(pageWidth), true));
        }

        commands.add(HPGL2CommandBuilder.BeginPlot(5, 1, true));
        int xoff = sets.xOffsetValue;
        int yoff = sets.yOffsetValue;
        if (method != CutAlignmentMethod.NONE) {
            // Translates points so that the point roffset inside the top-left mark lands at x =
            // xoff + 1275 and y = -(yoff + 1000). For example, with that mark at x=5000, roffset
            // 10, xoff 0 and an input x of 5010, the result is 1275.
            pointTransformer = AffineTransform.getTranslateInstance(
                    -(topLeftMark.x() + roffset - (xoff + 1275)),
                    -(topLeftMark.y() + roffset + (yoff + 1000)));
        } else {
            // Without marks, the only adjustment is the rotation chosen through setRotation.
            pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);
        }

        port.write(commands.getBytes());
    }

    @Override
    public void cut(ICutPath path) throws IOException, CutterException {
        // Layer settings must be a RolandCutLayerSetting, or the cast throws ClassCastException.
        final RolandCutLayerSetting sets = (RolandCutLayerSetting) getLayerSetting();
        // Reused as the output of every transform in this call.
        Point p = new Point(0, 0);

        // True while a deep section is being cut and false during a shallow one. It carries across
        // segments within one call.
        boolean toggle = true;

        // remainder is the unfinished length of the current section carried from the previous
        // line, so the dash pattern continues around corners. cdepth is the length of the current
        // section.
        double remainder = 0.0, cdepth, deep = sets.deepLengthValue, shallow = sets.halfLengthValue;
        cdepth = deep;
        int shallowForce = sets.halfForceValue;
        int deepForce = sets.forceValue;

        Collection<IPathSegment> segments;
        // driverSupports below returns false for CURVES, so flattened segments are used unless
        // that method is overridden.
        if (driverSupports(ICutterDriver.SupportedFeature.CURVES)) {
            segments = path.getPathSegments();
        } else {
            segments = path.getPathSegmentsFlattened();
        }

        if (sets.perfLayer) {
            // perforated cut: lines alternate between deep and shallow sections
            for (final IPathSegment segment : segments) {
                if (segment instanceof MoveToSegment) {
                    // A move starts a new subpath with no carried length, but toggle and cdepth
                    // keep their values.
                    remainder = 0.0;
                    pointTransformer.transform(segment.getEndPoint(), p);
                    // Coordinates go out y first, so the cutter's axes are the file's axes
                    // swapped.
                    ByteString bytes = HPGL2CommandBuilder.PenUp(convertToUnits(p.y), convertToUnits(p.x)).add(HPGL2CommandBuilder.Terminator);
                    port.write(bytes.getBytes());
                } else if (segment instanceof LineToSegment) {
                    ByteString bytes = new ByteString(1024);

                    Point pt0 = segment.getStartPoint();
                    Point pt1 = segment.getEndPoint();

                    int x, lx, y, ly;

                    // The sign and absolute length along each axis let the steps below walk from
                    // pt0 toward pt1 in any direction.
                    if (pt1.x < pt0.x) {
                        x = -1;
                        lx = pt0.x - pt1.x;
                    } else {
                        x = +1;
                        lx = pt1.x - pt0.x;
                    }
                    if (pt1.y < pt0.y) {
                        y = -1;
                        ly = pt0.y - pt1.y;
                    } else {
                        y = +1;
                        ly = pt1.y - pt0.y;
                    }

                    // Squared length is computed in long because an axis length of 50000 already
                    // exceeds int range when squared.
                    long hl2 = (((long) lx * lx) + ((long) ly * ly));

                    // Zero-length lines write nothing.
                    if (hl2 > 0) {
                        double hl = Math.sqrt(hl2);
                        // center walks along the line. Each += below casts back to int, so every
                        // step lands on an integer point.
                        Point center = new Point(Math.round(pt0.x), Math.round(pt0.y));
                        if (remainder > 0.0) {
                            // Finishes the carried section, or as much of it as this line holds.
                            double l = remainder > hl ? hl : remainder;
                            // Projects a length l onto the axes. For example, lx=3, ly=4 (hl=5)
                            // and l=2 give cl=1.2 and ch=1.6.
                            double cl = Math.sqrt((((double) lx * lx) * (l * l)) / hl2);
                            double ch = Math.sqrt((((double) ly * ly) * (l * l)) / hl2);
                            center.x += x * cl;
                            center.y += y * ch;
                            pointTransformer.transform(center, p);
                            bytes = HPGL2CommandBuilder.PenDown(convertToUnits(p.y), convertToUnits(p.x)).add(
                                    HPGL2CommandBuilder.Terminator);

                            hl -= l;
                            remainder -= l;

                            // Because && binds tighter than ||, the section switches when it ended
                            // inside this line, or exactly at its end with nothing left over. If
                            // hl and remainder are both left over, the section continues on the
                            // next line.
                            if (hl > 0.0 || hl == 0.0 && remainder == 0.0) {
                                toggle = !toggle;
                                cdepth = toggle ? deep : shallow;
                                int sets_force = toggle ? deepForce : shallowForce;
                                // The pen lifts at each section boundary so the new force applies
                                // to the next pen-down.
                                bytes.add("PU;");
                                bytes.add("!FS" + sets_force);
                                bytes.add(HPGL2CommandBuilder.Terminator);
                            }
                            port.write(bytes.getBytes());
                        }
                        // Emits whole sections while more line remains than the current section
                        // length. hl is reduced by the section just cut before l takes the new
                        // cdepth. For example, length 9 with deep 3 and shallow 2 cuts 3, 2 and 3,
                        // leaving hl=1 in a shallow section.
                        for (double l = cdepth; hl > cdepth; hl -= l, l = cdepth) {
                            double cl = Math.sqrt((((double) lx * lx) * (l * l)) / hl2);
                            double ch = Math.sqrt((((double) ly * ly) * (l * l)) / hl2);
                            center.x += x * cl;
                            center.y += y * ch;
                            pointTransformer.transform(center, p);
                            bytes = HPGL2CommandBuilder.PenDown(convertToUnits(p.y), convertToUnits(p.x)).add(
                                    HPGL2CommandBuilder.Terminator);
                            toggle = !toggle;
                            cdepth = toggle ? deep : shallow;
                            int sets_force = toggle ? deepForce : shallowForce;
                            bytes.add("PU;");
                            bytes.add("!FS" + sets_force);
                            bytes.add(HPGL2CommandBuilder.Terminator);
                            port.write(bytes.getBytes());
                        }
                        if (hl > 0.0) {
                            // The unfinished part of the current section. In the example above, 2
                            // - 1 = 1 is carried to the next line.
                            remainder = cdepth - hl;
                        }

                        double cl = Math.sqrt((((double) lx * lx) * (hl * hl)) / hl2);
                        double ch = Math.sqrt((((double) ly * ly) * (hl * hl)) / hl2);
                        center.x += x * cl;
                        center.y += y * ch;
                        // The last pen-down goes to the exact end point rather than the
                        // accumulated center.
                        pointTransformer.transform(pt1, p);
                        bytes = HPGL2CommandBuilder.PenDown(convertToUnits(p.y), convertToUnits(p.x)).add(HPGL2CommandBuilder.Terminator);

                        port.write(bytes.getBytes());
                    }

                } else if (segment instanceof CubicToSegment) {
                    Point q0 = segment.getFirstControlPoint();
                    Point q1 = segment.getSecondControlPoint();
                    Point q2 = segment.getEndPoint();

                    // Each transform writes its result back into the same Point object it reads.
                    pointTransformer.transform(q0, q0);
                    pointTransformer.transform(q1, q1);
                    pointTransformer.transform(q2, q2);

                    ByteString bytes = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(q0), convertToUnits(q1), convertToUnits(q2)).add(
                            HPGL2CommandBuilder.Terminator);
                    port.write(bytes.getBytes());
                }
            }
            // Perforated layers return here so the plain loop below does not cut them again.
            return;
        }

        for (final IPathSegment segment : segments) {
            if (segment instanceof MoveToSegment) {
                pointTransformer.transform(segment.getEndPoint(), p);
                ByteString bytes = HPGL2CommandBuilder.PenUp(convertToUnits(p.y), convertToUnits(p.x)).add(HPGL2CommandBuilder.Terminator);
                port.write(bytes.getBytes());
            } else if (segment instanceof LineToSegment) {
                pointTransformer.transform(segment.getEndPoint(), p);
                ByteString bytes = HPGL2CommandBuilder.PenDown(convertToUnits(p.y), convertToUnits(p.x)).add(HPGL2CommandBuilder.Terminator);
                port.write(bytes.getBytes());
            } else if (segment instanceof CubicToSegment) {
                Point q0 = segment.getFirstControlPoint();
                Point q1 = segment.getSecondControlPoint();
                Point q2 = segment.getEndPoint();

                pointTransformer.transform(q0, q0);
                pointTransformer.transform(q1, q1);
                pointTransformer.transform(q2, q2);

                ByteString bytes = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(q0), convertToUnits(q1), convertToUnits(q2)).add(
                        HPGL2CommandBuilder.Terminator);
                port.write(bytes.getBytes());
            }
        }
    }

    public void cut(ICutLayer layer) throws IOException, CutterException {
        final RolandCutLayerSetting sets = (RolandCutLayerSetting) getLayerSetting();

        String layerName = layer.getCutLayerSettingName();

        ByteString bytes = new ByteString(256);
        // Each layer starts with an IN; command before its settings.
        bytes.add("IN;");

        // Paths without their own setting name fall back to the current layer setting's name.
        if (layerName == null) {
            layerName = sets.getName();
        }

        Collection<ICutterSetting> sett = (Collection<ICutterSetting>) (Collection) getLayerSettings();
        for (Iterator it = sett.iterator(); it.hasNext();) {
            final ICutterSetting setting = (ICutterSetting) it.next();
            // For each setting whose name matches, the current layer setting is renamed by that
            // setting's type. If several match, the last one wins.
            if (layerName.equalsIgnoreCase(setting.getName())) {
                if (setting instanceof ManualCutLayerSetting) {
                    sets.setName("Manual/Device Settings");
                } else {
                    sets.setName("Default");
                }
            }
        }

        if (sets != null) {

            bytes.add("VS" + sets.speedValue + ";");
            bytes.add("!FS" + sets.forceValue + ";");
            // The offset is scaled by 1000 and truncated, so 0.25 is sent as 250.
            bytes.add("!ST1," + (int) (sets.offsetValue * 1000.0) + ";");
            bytes.add(0x0d);
            bytes.add(0x0a);
        }

        port.write(bytes);

        Collection<ICutPath> paths = (Collection<ICutPath>) (Collection) layer.getPaths();

        // Every path in the layer is cut with the settings just sent.
        for (final ICutPath path : paths) {
            cut(path);
        }
    }

    @Override
    public void cut(ICutFile cutFile) throws IOException, CutterException {
        // Layers are cut in the order the file returns them.
        Collection<ICutLayer> layers = (Collection<ICutLayer>) (Collection) cutFile.getLayers();
        for (final ICutLayer layer : layers) {
            cut(layer);
        }
    }

    @Override
    public void close() throws IOException, CutterException, InterruptedException {
        ByteString commands = new ByteString(256);
        // Lifts the pen and ends the page before the exit sequence and PJL resets hand the device
        // back.
        commands.add(HPGL2CommandBuilder.PenUp());
        commands.add(HPGL2CommandBuilder.Terminator);
        commands.add("PG;");
        commands.add(ESCAPE).add("%-12345X");
        commands.add(PJL_START).add("RESET").add(PJL_END);
        commands.add(PJL_START).add("ENTER LANGUAGE=RESET").add(PJL_END);
        port.write(commands);

        if (port != null) {
            port.close();
        }
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public boolean driverSupports(SupportedFeature feature) {
        // Only these four features report true, so CURVES and any other feature report false.
        if (feature == SupportedFeature.MULTILAYERSETTINGS) {
            return true;
        }
        if (feature.equals(SupportedFeature.LAYEROPTIONS)) {
            return true;
        }
        if (feature.equals(SupportedFeature.CUTLAYER)) {
            return true;
        }
        if (feature.equals(SupportedFeature.DEVICEOPTIONS)) {
            return true;
        }

        return false;
    }

    /**
     * Returns an empty panel whatever the property or type, consistent with hasUI reporting false.
     */
    public JComponent createProxy(UIProperty uiProperty, UIType layer) {
        return new JPanel();
    }

    private int convertToUnits(int i) {
        // Divides by 2.5 and truncates toward zero, so 1001 becomes 400 and -1001 becomes -400.
        return (int) (i / 2.5);
    }

    private Point convertToUnits(Point p) {
        // Swaps x and y while scaling, matching the y-first order of the pen commands.
        return new Point(convertToUnits(p.y), convertToUnits(p.x));
    }
}
