/*
 * Drives a Graphtec cutter by writing GPGL commands, built by GPGLCommandBuilder, to a buffered
 * port. A job runs as open, then cut on the file, then close. open opens the port, reads the
 * registration-mark options and sends mark-detection and plotting setup. cut walks layers, then
 * paths, then segments, and writes move, cut and curve commands, and close moves the head and
 * shuts the port. The rotation from setRotation, the pointTransformer built in open and job_height
 * are shared state that later calls read, and coordinates are divided by 2.5 with x and y swapped
 * before they are sent.
 */
package onyx.cutters.graphtec;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutPathSorter;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutOption;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.UnitConvert;

/**
 * The driver class for Graphtec cutters
 */
public class GraphtecCutterDriver extends AbstractCutterDriver {

    /**
     * Maps cut-file points to the cutter's frame before unit conversion; it is the identity until
     * open replaces it with a rotate transform that CutFileUtils computes for the file.
     */
    private AffineTransform pointTransformer;
    /**
     * Set through setRotation and read by open and cut(ICutFile), so it must be set before open
     * and left unchanged until the file is cut, or the mark distances and cut points end up in
     * different frames.
     */
    private Rotate rotation;
    /**
     * Guards cleanup so the reset command and port close run only after a successful port.open,
     * and only once.
     */
    boolean isPortOpen;
    /**
     * Set to true whenever open, cut(ICutLayer) or cut(ICutPath) rethrows a caught IOException or
     * InterruptedException; after construction nothing here sets it back to false.
     */
    boolean interrupted;
    /**
     * File height already converted to cutter units by open; close sends it as the first MoveTo
     * coordinate, so it stays 0 if open never ran.
     */
    int job_height;

    /**
     * Constructs a new driver
     * @param port
     */
    public GraphtecCutterDriver(IPort port) {
        super(port);
        // Replaces the port stored by the superclass with a buffering wrapper, so every later
        // write goes through the buffer.
        this.port = new BufferedPort(port);
        pointTransformer = new AffineTransform();
        rotation = Rotate.ROTATE_0;
        isPortOpen = false;
        interrupted = false;
    }

    /**
     * Constructs a new driver
     * @param port
     * @param theCutter
     * @param jobSettings
     * @param layerSettings
     */
    public GraphtecCutterDriver(IPort port, ICutterSetting theCutter,
                                ICutJobSetting jobSettings,
                                Collection<ICutLayerSetting> layerSettings) {
        super(port, theCutter, jobSettings, layerSettings);
        // Same buffering wrapper as the single-argument constructor.
        this.port = new BufferedPort(port);
        pointTransformer = new AffineTransform();
        rotation = Rotate.ROTATE_0;
        isPortOpen = false;
        interrupted = false;
    }

    /**
     * The open procedure: opens the communication port, sets
     * up regmark pattern
     * @param file
     * @throws java.io.IOException
     * @throws onyx.cutter.exceptions.CutterException
     */
    public void open(ICutFile file) throws IOException, CutterException, InterruptedException {
        // The cast requires the job setting to be a GraphtecCutJobSetting; its alignment value
        // picks the detection mode when the file has extra marks.
        GraphtecCutJobSetting theJobSetting =
                (GraphtecCutJobSetting) getJobSetting();

        try {
            port.open();
            // Set right after the port opens so a later close runs cleanup even if a setup write
            // below fails.
            isPortOpen = true;

            // Defaults used when the file has no matching option; length and thickness are in
            // inches, since they are converted with inches2mm below.
            double markLength = 0.5;
            double markThickness = 0.02;
            int markPattern = 2;
            // Mark lookups and the base transform always use no rotation; the driver's own
            // rotation is applied separately below.
            Rotate rotate = Rotate.ROTATE_0;
            CutAlignmentMethod alignment = file.getAlignment();

            AffineTransform rotatetrnsfrm = new AffineTransform();
            AffineTransform aligntrnsfrm = new AffineTransform();

            // Options with any other name fall through and are ignored, and a repeated name keeps
            // its last value.
            for (ICutOption cutOption : (Collection<ICutOption>) (Collection) file.getCutOptions()) {
                if (cutOption.getOptionName().equals("MarkLength")) {
                    markLength = DefaultParser.parseDouble(cutOption.getOptionValue());
                    continue;
                }
                if (cutOption.getOptionName().equals("MarkPattern")) {
                    markPattern = DefaultParser.parseInt(cutOption.getOptionValue());
                    continue;
                }
                // the intermediate mark direction option is ignored
                if (cutOption.getOptionName().equals("IntermediateMarkDirection")) {
                    continue;
                }
                if (cutOption.getOptionName().equals("MarkThickness")) {
                    markThickness = DefaultParser.parseDouble(cutOption.getOptionValue());
                    continue;
                }
            }

            int markCount = 0;

            // Computed for no rotation; the branch without alignment below replaces it with one
            // for the driver's rotation.
            pointTransformer = CutFileUtils.calculateRotateTransform(rotate, file);

            // The height goes through the same divide-by-2.5 conversion as coordinates and is kept
            // for close.
            job_height = convertToUnits(file.getHeight_mm());

            // With registration marks the file geometry itself is rotated, not pointTransformer.
            if (alignment != CutAlignmentMethod.NONE) {
                if (this.rotation != Rotate.ROTATE_0) {
                    if (this.rotation == Rotate.ROTATE_180) {
                        rotatetrnsfrm.rotate(Math.PI);
                    } else if (this.rotation == Rotate.ROTATE_90) {
                        rotatetrnsfrm.rotate(Math.PI / 2);
                    } else if (this.rotation == Rotate.ROTATE_270) {
                        rotatetrnsfrm.rotate((3.0 * Math.PI) / 2.0);
                    }
                    ICutFile tmpFile = file.createTransformedCutFile(rotatetrnsfrm);
                    ICutRegMark markTopLeft = CutFileUtils.getTopLeftMark(tmpFile);
                    ICutRegMark markTopRight = CutFileUtils.getTopRightMark(tmpFile);
                    // Shifts the rotated file so the top-left mark's x and the top-right mark's y
                    // become the origin; cut(ICutFile) applies the same shift so the paths match
                    // the measured marks.
                    aligntrnsfrm.translate(-markTopLeft.x(), -markTopRight.y());
                    ICutFile adjustedForPosCutFile = tmpFile.createTransformedCutFile(aligntrnsfrm);
                    // Copies the job metadata, including the unrotated width and height, onto the
                    // transformed file.
                    adjustedForPosCutFile.setMediaName(file.getMediaName());
                    adjustedForPosCutFile.setJobName(file.getJobName());
                    adjustedForPosCutFile.setFileName(file.getFileName());
                    adjustedForPosCutFile.setApplicationName(file.getApplicationName());
                    adjustedForPosCutFile.setHeight_mm(file.getHeight_mm());
                    adjustedForPosCutFile.setWidth_mm(file.getWidth_mm());
                    adjustedForPosCutFile.setDeviceName(file.getDeviceName());
                    // Only the local reference changes; the caller still holds the original file
                    // and passes that to cut, which repeats this transform.
                    file = adjustedForPosCutFile;
                }
                Collection markCollection = file.getRegistrationMarks();
                Point topLeftMark = CutFileUtils.getTopLeftMark(file, rotate).getPoint();
                Point topRightMark = CutFileUtils.getTopRightMark(file, rotate).getPoint();
                Point bottomLeftMark = CutFileUtils.getBottomLeftMark(file, rotate).getPoint();
                // y1 and y2 keep the y of the first and third marks in iteration order; the second
                // and any later marks are only counted.
                int y1 = 0;
                int y2 = 0;
                Iterator itl = markCollection.iterator();
                ICutRegMark theRegMark = null;
                while (itl.hasNext()) {
                    theRegMark = (ICutRegMark) itl.next();
                    markCount++;
                    if (markCount == 1) {
                        y1 = theRegMark.y();
                        continue;
                    }
                    if (markCount == 2) {
                        continue;
                    }
                    if (markCount == 3) {
                        y2 = theRegMark.y();
                    }
                }
                // Marks beyond the four corners, taken in pairs: 4 marks give 0, 6 give 1 and 8
                // give 2; integer division truncates, so 5 and 3 also give 0.
                int midMarkCount = (markCount - 4) / 2;
                // Everything between BeginMarkCommands and EndMarkCommands sets up mark detection
                // and is sent before any cut data.
                port.write(GPGLCommandBuilder.SetStep());
                port.write(GPGLCommandBuilder.BeginMarkCommands());
                port.write(GPGLCommandBuilder.Copies(1, 1));
                port.write(GPGLCommandBuilder.MarkArrays(101, 101));
                port.write(GPGLCommandBuilder.MediaLoadDirection(GPGLCommandBuilder.MediaDirection.NORMAL));
                // Converted from inches to millimetres, then to cutter units.
                port.write(GPGLCommandBuilder.MarkLength(
                        convertToUnits(UnitConvert.inches2mm(markLength))));
                // Pattern 1 selects TYPE1; every other value, including the default 2, selects
                // TYPE2.
                if (markPattern == 1) {
                    port.write(GPGLCommandBuilder.MarkShape(
                            GPGLCommandBuilder.MarkShape.TYPE1
                    ));
                } else {
                    port.write(GPGLCommandBuilder.MarkShape(
                            GPGLCommandBuilder.MarkShape.TYPE2
                    ));
                }
                port.write(GPGLCommandBuilder.MarkThickness(
                        convertToUnits(UnitConvert.inches2mm(markThickness))));
                port.write(GPGLCommandBuilder.MarkOffset(0, 0));
                port.write(GPGLCommandBuilder.DistanceCorrecton(true));
                // Spans between corner marks are taken as absolute values, so mark order does not
                // matter, and then divided by 2.5; for example 500 becomes 200.
                int distX = Math.abs(topRightMark.x - topLeftMark.x);
                int distY = Math.abs(bottomLeftMark.y - topLeftMark.y);
                distX = convertToUnits(distX);
                distY = convertToUnits(distY);
                // Detection commands take the vertical span first, then the horizontal one.
                if (midMarkCount == 0) {
                    port.write(GPGLCommandBuilder.Perform4MarkDetection(distY, distX));
                } else {
                    // Spacing between the first and third marks in iteration order, passed as the
                    // third detection argument.
                    int distY2 = Math.abs(y2 - y1);
                    distY2 = convertToUnits(distY2);
                    // Job alignment 0 keeps four-mark detection even with extra marks, 1 uses all
                    // marks, and any other value selects segment area correction.
                    if (theJobSetting.alignment == 0) {
                        port.write(GPGLCommandBuilder.Perform4MarkDetection(distY, distX));
                    } else if (theJobSetting.alignment == 1) {
                        port.write(GPGLCommandBuilder.PerformMultiMarkDetection(
                                distY, distX,
                                distY2
                        ));
                    } else {
                        port.write(GPGLCommandBuilder.PerformSegmentAreaCorrection(
                                distY, distX,
                                distY2
                        ));
                    }
                }
                port.write(GPGLCommandBuilder.EndMarkCommands());
            } else {
                if (this.rotation == Rotate.ROTATE_180) {
                    rotatetrnsfrm.rotate(Math.PI);
                } else if (this.rotation == Rotate.ROTATE_90) {
                    rotatetrnsfrm.rotate(Math.PI / 2);
                } else if (this.rotation == Rotate.ROTATE_270) {
                    rotatetrnsfrm.rotate((3.0 * Math.PI) / 2.0);
                }
                // Without marks the driver's rotation is applied to each point through
                // pointTransformer during cut.
                pointTransformer = CutFileUtils.calculateRotateTransform(this.rotation, file);
            }

            // Plot setup sent for every job, after any mark commands.
            port.write(GPGLCommandBuilder.LineType(0));
            port.write(GPGLCommandBuilder.Factor(100, 100, 100));
            port.write(GPGLCommandBuilder.Factor(100, 100, 100));
            port.write(GPGLCommandBuilder.Offset(0,0));
        } catch (InterruptedException ie) {
            // Flags the failure before rethrowing; a CutterException is not caught here and leaves
            // the flag unchanged.
            interrupted = true;
            throw ie;
        } catch (IOException ioe) {
            interrupted = true;
            throw ioe;
        }
    }

    /**
     * Must be called before open; see the rotation field.
     */
    public void setRotation(Rotate rotation) {
        this.rotation = rotation;
    }

    /**
     * Cleanup procedure
     *
     * @exception java.io.IOException
     */
    private void cleanup() throws IOException {
        // ResetMarkCommands is written before closing; if that write throws, the port is not
        // closed and isPortOpen stays true.
        if (port != null && isPortOpen) {
            port.write(GPGLCommandBuilder.ResetMarkCommands());
            port.close();
            isPortOpen = false;
        }
    }

    /**
     * Sends the cut data to the cutter.
     *
     * @param file
     * @throws java.io.IOException
     * @throws onyx.cutter.exceptions.CutterException
     */
    public void cut(ICutFile file) throws IOException, CutterException, InterruptedException {
        // Repeats open's rotation and mark shift so the paths line up with the mark distances sent
        // in open; with no rotation or no marks the file is used as is.
        if (file.getAlignment() != CutAlignmentMethod.NONE) {
            AffineTransform rotatetrnsfrm = new AffineTransform();
            AffineTransform aligntrnsfrm = new AffineTransform();

            if (this.rotation != Rotate.ROTATE_0) {
                if (this.rotation == Rotate.ROTATE_180) {
                    rotatetrnsfrm.rotate(Math.PI);
                } else if (this.rotation == Rotate.ROTATE_90) {
                    rotatetrnsfrm.rotate(Math.PI / 2);
                } else if (this.rotation == Rotate.ROTATE_270) {
                    rotatetrnsfrm.rotate((3.0 * Math.PI) / 2.0);
                }
                ICutFile tmpFile = file.createTransformedCutFile(rotatetrnsfrm);
                ICutRegMark markTopLeft = CutFileUtils.getTopLeftMark(tmpFile);
                ICutRegMark markTopRight = CutFileUtils.getTopRightMark(tmpFile);
                aligntrnsfrm.translate(-markTopLeft.x(), -markTopRight.y());
                ICutFile adjustedForPosCutFile = tmpFile.createTransformedCutFile(aligntrnsfrm);
                adjustedForPosCutFile.setMediaName(file.getMediaName());
                adjustedForPosCutFile.setJobName(file.getJobName());
                adjustedForPosCutFile.setFileName(file.getFileName());
                adjustedForPosCutFile.setApplicationName(file.getApplicationName());
                adjustedForPosCutFile.setHeight_mm(file.getHeight_mm());
                adjustedForPosCutFile.setWidth_mm(file.getWidth_mm());
                adjustedForPosCutFile.setDeviceName(file.getDeviceName());
                file = adjustedForPosCutFile;
            }
        }

        // loop through each layer and cut separately.
        Collection cutlayers = file.getLayers();
        java.util.Iterator itr = cutlayers.iterator();
        ICutLayer nextlayer = null;
        // Layers are cut in the collection's iteration order, each through cut(ICutLayer).
        while (itr.hasNext()) {
            nextlayer = (ICutLayer) itr.next();
            this.cut(nextlayer);
        }
    }

    public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException {
        // Starts from the driver's current layer setting, which is used when no named setting
        // matches the layer.
        GraphtecCutLayerSetting theSetting =
                (GraphtecCutLayerSetting) getLayerSetting();
        try {
            String settingToUse = layer.getCutLayerSettingName();

            // loop through settings
            Iterator<ICutterSetting> itr2 =
                    ((Collection<ICutterSetting>) (Collection) getLayerSettings()).iterator();
            // Every setting is checked and the last name match wins; the name match ignores case,
            // but the manual check uses exact equality, so a differently cased manual name is
            // treated as a normal setting.
            while (itr2.hasNext()) {
                ICutterSetting setting = itr2.next();
                if (settingToUse != null && settingToUse.equalsIgnoreCase(setting.getName())) {
                    // the manual setting sends no layer settings to the cutter
                    if (settingToUse.equals(GraphtecCutter.getString("manual_setting_name"))) {
                        theSetting = null;
                    } else {
                        theSetting = (GraphtecCutLayerSetting) setting;
                    }
                }
            }

            // A null setting, from the manual match or from no setting at all, sends no condition,
            // speed or force commands.
            if (theSetting != null) {
                // Mode 1 sends only the stored condition, mode 2 sends speed, acceleration and
                // force, and any other value sends nothing.
                if (theSetting.useCuttorOrCondition == 1) {
                    //send cut condition
                    port.write(GPGLCommandBuilder.Condition(theSetting.getCondition()));
                } else if (theSetting.useCuttorOrCondition == 2) {
                    //send all the cutter settings
                    port.write(GPGLCommandBuilder.Speed(theSetting.getSpeed()));
                    // Acceleration is scaled by ten and truncated: 1.5 becomes 15, 0.25 becomes 2.
                    port.write(GPGLCommandBuilder.AccelerationAndForce(
                            (int) (theSetting.getAcceleration() * 10.0),
                            theSetting.getForce()
                    ));
                }
            }

            // Copied into a new list so sorting works on that list rather than on the layer's own
            // collection.
            Collection paths = new LinkedList();
            paths.addAll(layer.getVisiblePaths());
            Collection sortedPaths = new LinkedList();

            // Sorting stays on unless the property holds something other than exactly "true", so a
            // value of "TRUE" turns it off.
            if (OnyxApp.getProperty("sort_cut_paths", "true").equals("true")) {
                sortedPaths = CutPathSorter.sortPaths(CutPathSorter.SortType.TOP_TO_BOTTOM,
                        paths);
                paths = sortedPaths;
            }
            for (Iterator itr = paths.iterator(); itr.hasNext(); /* NOOP */) {
                cut((ICutPath) itr.next());
            }
        } catch (InterruptedException ie) {
            // An IOException from a path is already flagged in cut(ICutPath), so only interruption
            // is caught here.
            interrupted = true;
            throw ie;
        }
    }

    /**
     * @param path the ICutPath to cut
     * @throws java.io.IOException if an IOException happens
     * @see onyx.cutter.impl.AbstractCutterDriver#cut(onyx.cutfile.ICutPath)
     */
    public void cut(ICutPath path) throws IOException, CutterException, InterruptedException {
        try {
            Point transformedPoint = new Point();
            Collection segments = null;

            // driverSupports below returns false for CURVES, so flattened segments are used unless
            // a subclass overrides it.
            if (driverSupports(SupportedFeature.CURVES)) {
                segments = path.getPathSegments();
            } else {
                segments = path.getPathSegmentsFlattened();
            }

            Iterator it = segments.iterator();
            IPathSegment currentSegment = null;

            while (it.hasNext()) {
                currentSegment = (IPathSegment) it.next();
                // Segment types other than the three handled here are skipped.
                if (currentSegment instanceof MoveToSegment) {
                    Point movePoint = currentSegment.getEndPoint();
                    // The result lands in one reused Point, so fractional transformed coordinates
                    // are rounded to ints before conversion.
                    pointTransformer.transform(movePoint, transformedPoint);
                    // Arguments go y first, then x, each divided by 2.5; a transformed point (100,
                    // 250) is sent as 100, 40.
                    port.write(GPGLCommandBuilder.MoveTo(convertToUnits(transformedPoint.y),
                            convertToUnits(transformedPoint.x)
                    ));
                } else if (currentSegment instanceof LineToSegment) {
                    Point cutPoint = currentSegment.getEndPoint();
                    pointTransformer.transform(cutPoint, transformedPoint);
                    port.write(GPGLCommandBuilder.CutTo(convertToUnits(transformedPoint.y),
                            convertToUnits(transformedPoint.x)
                    ));
                } else if (currentSegment instanceof CubicToSegment) {
                    Point startPoint = currentSegment.getStartPoint();
                    Point controlP1 = currentSegment.getFirstControlPoint();
                    Point controlP2 = currentSegment.getSecondControlPoint();
                    Point endPoint = currentSegment.getEndPoint();
                    // Each point is transformed in place, overwriting the Point objects the
                    // segment returned.
                    pointTransformer.transform(startPoint, startPoint);
                    pointTransformer.transform(controlP1, controlP1);
                    pointTransformer.transform(controlP2, controlP2);
                    pointTransformer.transform(endPoint, endPoint);

                    // convertToUnits(Point) swaps x and y, giving the same y-then-x order as
                    // MoveTo and CutTo.
                    port.write(GPGLCommandBuilder.BezierCurve(convertToUnits(startPoint),
                            convertToUnits(controlP1),
                            convertToUnits(controlP2),
                            convertToUnits(endPoint), true));
                }
            }
        } catch (IOException ioe) {
            // Flags the failure before rethrowing, so cut(ICutLayer) does not need to catch
            // IOException.
            interrupted = true;
            throw ioe;
        }
    }

    /**
     * Close the driver
     *
     * @throws java.io.IOException if an IOException happens
     * @see onyx.cutter.impl.AbstractCutterDriver#close()
     */
    public void close() throws IOException, CutterException, InterruptedException {
        GraphtecCutJobSetting theJobSetting =
                (GraphtecCutJobSetting) getJobSetting();
        try {
            // Action 0 moves to the origin, 1 moves to job_height on the first axis, and any other
            // value sends no move.
            if (theJobSetting.afterCutAction == 0) {
                port.write(GPGLCommandBuilder.MoveTo(0, 0));
            } else if (theJobSetting.afterCutAction == 1) {
                port.write(GPGLCommandBuilder.MoveTo(job_height, 0));
            }
        } finally {
            // cleanup runs even if the move fails, so the port is still reset and closed.
            cleanup();
        }
    }

    public boolean hasUI() {
        return false;
    }

    /**
     * @param feature is the ICutterDriver.SupportedFeature
     * @return true if this driver supports the given feature, false otherwise.
     * @see onyx.cutter.impl.AbstractCutterDriver#driverSupports(onyx.cutter.ICutterDriver.SupportedFeature)
     */
    public boolean driverSupports(SupportedFeature feature) {
        // MULTILAYERSETTINGS, CUTFILE, LAYEROPTIONS and JOBOPTIONS return true; every other
        // feature, CURVES included, returns false.
        if (feature == SupportedFeature.MULTILAYERSETTINGS) {
            return true;
        } else if (feature == SupportedFeature.CUTFILE) {
            return true;
        } else if (feature.equals(SupportedFeature.DEVICEOPTIONS)) {
            return false;
        } else if (feature.equals(SupportedFeature.LAYEROPTIONS)) {
            return true;
        } else if (feature.equals(SupportedFeature.JOBOPTIONS)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param prop is the UIProperty to associate with
     * @param type is the UIType of the property
     * @return javax.swing.JPanel(the proxy for the property's value)
     */
    public JComponent createProxy(UIProperty prop, UIType type) {
        // Returns a new empty panel for every property and type, in line with hasUI returning
        // false.
        return new JPanel();
    }

    /**
     * Divides by 2.5 and truncates toward zero: 253 gives 101, and -3 gives -1.
     */
    protected static int convertToUnits(int dpi) {
        return (int) (dpi / 2.5f);
    }

    //converts a point to units, swapping x and y
    protected static Point convertToUnits(Point values) {
        // Point(3, 10) becomes Point(4, 1), since y=10 gives 4 and x=3 gives 1.
        return new Point(convertToUnits(values.y), convertToUnits(values.x));
    }

    protected static int convertFromUnits(int units) {
        // Multiplies by 2.5 and truncates, so it does not exactly undo convertToUnits: 41 gives
        // 102, and 101 converted to units and back gives 100.
        float ppi = units * 2.5f;
        return (int) ppi;
    }

}
