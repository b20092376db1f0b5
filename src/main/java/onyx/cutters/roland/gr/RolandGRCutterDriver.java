/*
 * Turns a cut file into a byte stream for a Roland GR cutter on an IPort. Call setRotation first,
 * then open. open opens the port, builds the point transform and width offset from the
 * registration marks and the rotation, resets the device and picks its command language, adding
 * crop-mark setup when alignment is used. cut(file) walks the layers; cut(layer) sends speed,
 * force, offset and perforation commands and then cuts each path; cut(path) sends pen-up, pen-down
 * or Bezier moves in converted device coordinates. close lifts the pen and closes the port.
 */
package onyx.cutters.roland.gr;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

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
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

public class RolandGRCutterDriver extends AbstractCutterDriver {
    /**
     * Device orientation used by open for the transform and the mark lookup; it stays ROTATE_180
     * unless setRotation runs before open.
     */
    private Rotate rotation = Rotate.ROTATE_180;
    /**
     * Replaced only in open, and only when alignment is not NONE; a fresh driver without alignment
     * passes points through unchanged.
     */
    private AffineTransform pointTransformer;
    /**
     * Horizontal distance between the top-right and top-left marks, set in open; when it is
     * positive, cut mirrors x as widthOffset minus x.
     */
    private int widthOffset = 0;

    public RolandGRCutterDriver(IPort port, ICutterSetting cutterSetting,
                                ICutJobSetting jobSetting, Collection<ICutLayerSetting> layerSettings, int approximations) {
        super(port, cutterSetting, jobSetting, layerSettings);
        this.pointTransformer = new AffineTransform();
    }

    /* (non-Javadoc)
     * @see onyx.cutter.ICutterDriver#setRotation(onyx.cutter.ICutterDriver.Rotate)
     */
    public void setRotation(Rotate rotation) {
        // the device orientation is one quarter turn ahead of the requested rotation
        switch (rotation) {
            // Example: a request of ROTATE_90 stores ROTATE_180, while ROTATE_0 or any other value
            // falls to the default and stores ROTATE_90.
            case ROTATE_90: this.rotation = Rotate.ROTATE_180; break;
            case ROTATE_180: this.rotation = Rotate.ROTATE_270; break;
            case ROTATE_270: this.rotation = Rotate.ROTATE_0; break;
            default: this.rotation = Rotate.ROTATE_90; break;
        }

    }

    /* (non-Javadoc)
     * @see onyx.cutter.ICutterDriver#open(onyx.cutfile.ICutFile)
     */
    public void open (ICutFile cutfile) throws IOException, CutterException, InterruptedException {

        // The port has to be open before the reset and language commands below are written to it.
        port.open();

        CutAlignmentMethod meth = cutfile.getAlignment();

        if ( meth != CutAlignmentMethod.NONE) {

            // preConcatenate makes the fixed (-500, 500) translation apply after the rotation, not
            // before it.
            this.pointTransformer = CutFileUtils.calculateRotateTransform(this.rotation, cutfile);
            this.pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(-500, 500));


        }


        // The mark lookup runs whatever the alignment; its results feed widthOffset and, when
        // aligned, the crop position.
        ICutRegMark topLeft = CutFileUtils.getTopLeftMark(cutfile, this.rotation);
        ICutRegMark bottomLeft = CutFileUtils.getBottomLeftMark(cutfile, this.rotation);
        ICutRegMark topRight = CutFileUtils.getTopRightMark(cutfile, this.rotation);

        // Example: marks at x 200 and 8200 give widthOffset 8000; if topRight is not to the right
        // of topLeft, the offset is zero or negative and cut leaves x unmirrored.
        this.widthOffset = topRight.x() - topLeft.x();




        // The reset sequence is written on its own, and the buffer is cleared before the language
        // setup is built in it.
        ByteString content = new ByteString(256);
        content.add(27).add("E").add(27).add("%-12345X@PJL RESET").add('\n');
        this.port.write(content);
        content.clear();

        content.add("@PJL SET CAMMGL3 = !FS,ON\n");

        if (meth != (CutAlignmentMethod.NONE)) {
            content.add("@PJL SET CROPMARK = ON\n");
            content.add("@PJL SET SPACE = 40\n");

            // Crop coordinates are mark positions in device units: topRight.x 10000 gives
            // 10000/2.5 = 4000 minus 1308 = 2692, and bottomLeft.y 5000 gives 2000 plus 508 =
            // 2508.
            String x2 = Integer.toString(convertToUnits(topRight.x()) - 1308);
            String y2 = Integer.toString(convertToUnits(bottomLeft.y()) + 508);


            content.add("@PJL ENTER LANGUAGE = RDGL3\n");


            content.add("BP5,1;PS ").add(x2).add(",").add(y2).add(";\n");
            content.add(27).add("%0A").add(27).add("%0A").add(27).add("%0A\n");
            content.add(27).add("*rC").add(27).add("%0B!ST1;;!PE0;!FS;");
            this.port.write(content);
            content.clear();

        } else {
            // Without alignment only this language switch is queued; the write after the branch
            // sends it.
            content.add("@PJL ENTER LANGUAGE=CAMMGL3").add('\n');
        }

        this.port.write(content);


    }

    /* (non-Javadoc)
     * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutPath)
     */
    public void cut(ICutPath path) throws IOException, CutterException {

        // A single Point is reused as the transform target for every move and line segment.
        Point dev = new Point(0, 0);

        Collection<IPathSegment> segments;

        // Bezier commands are used only when driverSupports reports CURVES; otherwise the path
        // comes pre-flattened into move and line segments.
        if (this.driverSupports(SupportedFeature.CURVES)) {
            segments = path.getPathSegments();
        } else {
            segments = path.getPathSegmentsFlattened();
        }


        for (IPathSegment segment : segments) {
            if (segment instanceof MoveToSegment) {
                ErrorLog.getInstance().logInfo("MoveTo");
                Point cutfilePoint = segment.getEndPoint();
                this.pointTransformer.transform(cutfilePoint, dev);
                int x,
                        y = convertToUnits(dev.y + 150);
                if (this.widthOffset > 0) {
                    x = convertToUnits(this.widthOffset - dev.x - 2150);
                } else {
                    x = convertToUnits(dev.x - 2150);
                }
                ByteString command = HPGL2CommandBuilder.PenUp(x, y).add(HPGL2CommandBuilder.Terminator);
                // Each pen move ends with a carriage return and a line feed after the terminator.
                command.add(13);
                command.add('\n');
                this.port.write(command.getBytes());


            } else if (segment instanceof LineToSegment) {
                ErrorLog.getInstance().logInfo("LineTo");
                Point cutfilePoint = segment.getEndPoint();
                // Uses the same coordinate mapping as the move branch, but lowers the pen so the
                // blade cuts to this point.
                this.pointTransformer.transform(cutfilePoint, dev);
                int x,
                        y = convertToUnits(dev.y + 150);
                if (this.widthOffset > 0) {
                    x = convertToUnits(this.widthOffset - dev.x - 2150);
                } else {
                    x = convertToUnits(dev.x - 2150);
                }
                ByteString command = HPGL2CommandBuilder.PenDown(x, y).add(HPGL2CommandBuilder.Terminator);

                command.add(13);
                command.add('\n');
                this.port.write(command.getBytes());

            } else if (segment instanceof CubicToSegment) {
                ErrorLog.getInstance().logInfo("CurveTo");
                Point c1 = ((CubicToSegment) segment).getFirstControlPoint();
                Point c2 = ((CubicToSegment) segment).getSecondControlPoint();
                Point endpoint = segment.getEndPoint();

                // Both control points and the end point get the same transform and width mirroring
                // as the line end points.
                this.pointTransformer.transform(c1, c1);
                this.pointTransformer.transform(c2, c2);
                this.pointTransformer.transform(endpoint, endpoint);

                Point cp1, cp2, end;
                if (this.widthOffset > 0) {
                    cp1 = convertToUnits(new Point(this.widthOffset - c1.x - 2150, c1.y + 150));
                    cp2 = convertToUnits(new Point(this.widthOffset - c2.x - 2150, c2.y + 150));
                    end = convertToUnits(new Point(this.widthOffset - endpoint.x - 2150, endpoint.y + 150));

                } else {
                    cp1 = convertToUnits(new Point(c1.x - 2150, c1.y + 150));
                    cp2 = convertToUnits(new Point(c2.x - 2150, c2.y + 150));
                    end = convertToUnits(new Point(endpoint.x - 2150, endpoint.y + 150));
                }

                ByteString command = HPGL2CommandBuilder.BezierAbsolute(cp1, cp2, end).add(HPGL2CommandBuilder.Terminator);
                // No carriage return or line feed follows a Bezier command, unlike the pen moves.
                this.port.write(command.getBytes());

            }
        }
    }

    /* (non-Javadoc)
     * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutLayer)
     */
    public void cut(ICutLayer layer) throws IOException, CutterException {

        // Starts from the driver's current layer setting; a setting in the list whose name matches
        // the layer's template replaces it.
        RolandGRCutLayerSetting layerSetting = (RolandGRCutLayerSetting) this.getLayerSetting();
        String templateName = layer.getCutLayerSettingName();

        ByteString command = new ByteString(256);
        command.add("IN;");

        // A layer without a setting name falls back to the current setting's own name.
        if (templateName == null) {
            templateName = layerSetting.getName();
        }
        // Names match without regard to case, and the last match wins: with settings "Vinyl" then
        // "VINYL" and template "vinyl", the second is used.
        for (ICutterSetting setting : (Collection<ICutterSetting>) (Collection) this.getLayerSettings()) {
            if (templateName.equalsIgnoreCase(setting.getName())) {
                layerSetting = (RolandGRCutLayerSetting) setting;
            }
        }


        if (layerSetting != null) {


            // Cut settings
            if (!layerSetting.deviceSettingsCut) {
                // Set Speed
                command.add("VS" + layerSetting.speedValue + ";");
                // Set Force
                command.add("!FS" + layerSetting.forceValue + ";");
                // Set Offset
                command.add("!ST1," + (int) (layerSetting.offsetValue * 1000.0) + ";");
                command.add('\r');
                command.add('\n');

            }


            // Perforation mode !PE1 carries half length, half force and deep length only when
            // device perforation settings are off; otherwise it ends with a bare semicolon, and
            // layers without perforation send !PE0.
            if (layerSetting.perfLayer) {
                String extras = ";";
                if (!layerSetting.deviceSettingsPerf) {
                    extras = "," + layerSetting.halfLengthValue + "," + layerSetting.halfForceValue + ","
                            + layerSetting.deepLengthValue + ";";

                }
                command.add("PU;!PE1" + extras);
                command.add('\r');
                command.add('\n');
            } else {
                command.add("PU;!PE0;");
                command.add('\r');
                command.add('\n');
            }


        }

        // The setup goes out before any of this layer's paths; with no setting found, only IN; is
        // sent.
        this.port.write(command);

        Collection<ICutPath> cutPaths = (Collection<ICutPath>) (Collection) layer.getPaths();
        for (ICutPath path : cutPaths) {
            this.cut(path);
        }

    }

    /* (non-Javadoc)
     * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutFile)
     */
    public void cut(ICutFile cutfile) throws IOException, CutterException {

        // Layers are cut in the order getLayers returns them, and each layer sends its own setup
        // first.
        for (ICutLayer layer : (Collection<ICutLayer>) (Collection) cutfile.getLayers()) {
            this.cut(layer);
        }
    }

    /* (non-Javadoc)
     * @see onyx.cutter.ICutterDriver#close()
     */
    public void close() throws IOException, CutterException, InterruptedException {

        ByteString command = new ByteString(256);
        // The pen is raised at (0, 0) in raw units, without the conversion that cut applies.
        this.port.write(HPGL2CommandBuilder.PenUp(0, 0).add(HPGL2CommandBuilder.Terminator));

        command.add(27).add("%-12345X@PJL RESET").add('\n');
        command.add("@PJL ENTER LANGUAGE=RESET").add('\n');

        if (this.port != null) {

            this.port.close();

        }

    }

    /* (non-Javadoc)
     * @see onyx.cutter.ICutterDriver#hasUI()
     */
    public boolean hasUI() {

        return false;
    }

    /* (non-Javadoc)
     * @see onyx.cutter.ICutterDriver#driverSupports(onyx.cutter.ICutterDriver.SupportedFeature)
     */
    public boolean driverSupports(SupportedFeature feature) {
        // Only these three features are reported; every other feature, CURVES included, returns
        // false.
        if (feature == SupportedFeature.MULTILAYERSETTINGS) return true;
        if (feature == SupportedFeature.CUTFILE) return true;
        if (feature.equals(SupportedFeature.LAYEROPTIONS)) return true;
        return false;
    }

    /**
     * Divides by 2.5 and truncates toward zero: 1000 becomes 400, 1001 becomes 400 and -3 becomes
     * -1.
     */
    private static int convertToUnits(int pixels) {
        return (int) (pixels / 2.5);
    }

    /**
     * Applies the -2150 x and +150 y shifts itself before scaling, so (3000, 850) becomes (340,
     * 400).
     */
    private Point convertToUnits(Point point) {
        return new Point(convertToUnits(point.x - 2150), convertToUnits(point.y + 150));
    }

    /**
     * Returns an empty panel whatever property or type is asked for.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return new JPanel();
    }

}
