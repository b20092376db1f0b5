/*
 * Drives a Summa cutter through the DMPL command language over an IPort. open reads the mark size
 * and layer options from the cut file, moves flex-tool layers to the end, builds pointTransformer
 * from the rotation and the registration marks, and sends mark and flex settings. For a folder
 * port, open first writes a complete rotated front plot file and then switches to a rear plot
 * file. cut(ICutFile) then sends each layer and each path, converting points through the shared
 * pointTransformer. close waits for a device reply on network or USB ports and then closes the
 * port, while the roll server methods open the port and poll it for a barcode reply.
 */
package onyx.cutters.summa;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.core.cutter.ManualCutLayerSetting;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutfile.RollJobInfo;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutOption;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.DefaultParser;

/**
 * Holds one port and one DMPL language object per driver. open must run before cut, since
 * cut(ICutPath) reads pointTransformer and the port is opened only in open or enableRollServer.
 */
public class SummaCutterDriver extends AbstractCutterDriver
{
    /**
     * Set to true whenever an InterruptedException passes through open, cut or close, just before
     * it is rethrown.
     */
    private boolean interrupted;
    /**
     * Tracks whether this driver opened the port, so cleanup closes it at most once and does
     * nothing if the port was never opened.
     */
    private boolean isPortOpen;
    /**
     * Maps cut-file points to device points; rebuilt in open and read for every segment in
     * cut(ICutPath).
     */
    private AffineTransform      pointTransformer;
    /**
     * Layer settings matched by name in open and cut(ICutLayer); every non-manual entry whose name
     * matches a layer is cast to SummaCutLayerSetting. The single-argument constructor leaves it
     * null, while open iterates it for every layer that has a setting name.
     */
    Collection<ICutLayerSetting> layerSettingsList;
    private DMPL                 language;
    /**
     * Read by open when building transforms and choosing corner marks, so setRotation must be
     * called before open to take effect.
     */
    private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;
    /**
     * Mark-mode names sent with the registration marks, indexed by the job setting's OPOSValue,
     * which must be 0 to 4.
     */
    private String[]             OPOS_values = { "OPOS", "XY_ADJUST", "XY_ALIGN",
                                              "X_ALIGN", "OPOS_XY" };
    /**
     * Written only by enableRollServer and disableRollServer; nothing else in this class reads it.
     */
    private boolean rollServerEnabled;

    /**
     * Shared start for the public constructors: passes null to the superclass and leaves the port
     * for the calling constructor to set.
     */
    private SummaCutterDriver ()
    {
        super (null);
        language = new DMPL ();
        interrupted = false;
        isPortOpen = false;
    }

    /**
     * Wraps the port unless it is a folder port, loads the cutter and job settings, and keeps the
     * layer settings for name matching.
     */
    public SummaCutterDriver (IPort port, ICutterSetting setting,
                              ICutJobSetting js,
                              Collection<ICutLayerSetting> layerSettingsList,
                              boolean newlayout)
    {
        this ();
        // Hack Alert: The folder port is special. Don't buffer when using a folder port.
        if (port.type () == PortType.Folder)
            this.port = port;
        else
            this.port = new BufferedPort (port);
        loadCutterSettings (setting);
        loadJobSettings (js);
        this.layerSettingsList = layerSettingsList;
    }

    /**
     * Builds a driver without cutter, job or layer settings; layerSettingsList stays null.
     */
    public SummaCutterDriver (IPort port)
    {
        this ();
        // Hack Alert: The folder port is special. Don't buffer when using a folder port.
        if (port.type () == PortType.Folder)
            this.port = port;
        else
            this.port = new BufferedPort (port);
    }

    /**
     * Affects only transforms computed by later calls to open.
     */
    public void setRotation (ICutterDriver.Rotate rot)
    {
        rotation = rot;
    }

    /**
     * Returns with the port open and the mark and flex settings sent, but with no cut data for
     * cutFile. That data goes out in cut(ICutFile), which must follow, and close comes after that.
     * With a folder port, the rotated front plot is fully written, and its port closed, before the
     * rear file is opened.
     */
    @Override
    public void open (ICutFile cutFile) throws IOException, CutterException,
            InterruptedException
    {
        String plotFileName;
        // Throws ClassCastException unless the current layer setting is a SummaCutLayerSetting;
        // the job setting below has the same requirement.
        SummaCutLayerSetting cls = (SummaCutLayerSetting) getLayerSetting ();
        SummaCutJobSetting js = (SummaCutJobSetting) getJobSetting ();
        try
        {

            // Check for DTP options
            double markSize = 0.11d;
            // markSize starts at 0.11 and takes the value of the last option named MarkSize, if
            // there is one.
            for (ICutOption co : cutFile.getCutOptions ())
            {
                if (co.getOptionName ().equals ("MarkSize"))
                    markSize = DefaultParser.parseDouble (co.getOptionValue ());
            }

            // Example: 0.11 * 2540 = 279.4, truncated to 279; the half width used for the centring
            // shift below is 279 / 2 = 139 by integer division.
            int markWidthUnits = (int) (markSize * 2540);
            // HACK: set flex tool usage correctly
            // Move layers that use the flex tool to the last layer index
            Collection<ICutLayer> layers = cutFile.getLayers ();
            // A layer is moved to index layers.size(), after every other layer, when its setting
            // name matches, ignoring case, a non-manual setting whose flexTool is set. Layers
            // without a setting name keep their place.
            for (ICutLayer cutLayer : layers)
            {
                String csname = cutLayer.getCutLayerSettingName ();
                if (csname == null)
                {
                    cls.getName ();
                    continue;
                }
                for (ICutterSetting cutLS : this.layerSettingsList)
                {
                    // manual cut layers are never flex cut
                    if (csname.equalsIgnoreCase (cutLS.getName ())
                            && !(cutLS instanceof ManualCutLayerSetting)
                            && ((SummaCutLayerSetting) cutLS).flexTool)
                        cutFile.setLayerIndex (cutLayer, layers.size ());
                }
            }

            // At this time, front plot file creation sequence forked into two.
            /////////////////////////////////////////////////////////////////////////////
            // CREATE FRONT PLOT FILE
            ////////////////////////////////////////////////////////////////////////////
            if (this.port.type () == PortType.Folder)
            {

                // Build the plot label from the file name, or the barcode if there is none
                String plotLabel;
                // Example: job_X12345678.pdf becomes job_X12345678 after the extension is stripped
                // just below.
                plotLabel = cutFile.getFileName ();
                if (plotLabel.isEmpty ())
                    plotLabel = cutFile.getBarcode ();
                if (!plotLabel.isEmpty ())
                {
                    int pos = plotLabel.indexOf ('.');

                    if (pos >= 0)
                        plotLabel = plotLabel.substring (0, pos);
                }

                // Create a rotated copy of the plot so that the barcode works properly for REVERSE ROLL PRINTING
                AffineTransform flipTransformer = new AffineTransform ();
                AffineTransform translateTransformer = new AffineTransform ();
                // Rotates 180 degrees about the origin, so every coordinate changes sign.
                flipTransformer.rotate(Math.PI);
                ICutFile flippedCutFile = cutFile.createTransformedCutFile (flipTransformer);

                // Align flipped file's top left mark with the origin of the plotter
                ICutRegMark topleft = CutFileUtils.getTopLeftMark (flippedCutFile);
                // After this translation, the flipped file's top-left mark lies at (0, 0).
                translateTransformer.translate (-topleft.x(), -topleft.y());

                // Create translated file.
                ICutFile flippedAndTranslated = flippedCutFile.createTransformedCutFile(translateTransformer);

                if (!plotLabel.isEmpty ())
                {
                    // The character after the underscore is dropped as well, so job_X12345678
                    // becomes 12345678, and then 912345678 once the leading 9 of the front plot is
                    // added.
                    int pos = plotLabel.indexOf ('_');
                    if (pos >= 0)
                        plotLabel = plotLabel.substring (pos + 2);
                    pos = plotLabel.indexOf ('.');
                    if (pos >= 0)
                        plotLabel = plotLabel.substring (0, pos);
                    plotLabel = "9" + plotLabel;

                    // A label longer than 11 characters keeps its leading digit and the next 10
                    // characters. For a 13-character label this takes characters 0 through 10.
                    if (plotLabel.length() > 11)
                        plotLabel = plotLabel.substring (0, 11);
                }
                // If both the file name and the barcode are empty, the file is named just .plt.
                plotFileName = plotLabel + ".plt";
                ((FolderPort) this.port).setFile (plotFileName);
                // HACK ALERT - duplication of code below except that flippedAndTranslated instead of cutFile
                {
                    // The flipped plot goes through the whole open sequence followed by cut and
                    // cleanup, so its file is complete and the port closed before the rear file is
                    // named and opened.
                    this.port.open ();
                    isPortOpen = true;
                    language.setPort (this.port);
                    language.startCommandInterpreter ();

                    CutAlignmentMethod alignmentMethod = flippedAndTranslated.getAlignment ();

                    // count all registration marks excepting XY ones
                    int markCount = 0;
                    // Marks of type XY are left out of this count, which goes to
                    // setRegistrationMarks, and also out of the offset search.
                    for (ICutRegMark testMarks : flippedAndTranslated.getRegistrationMarks ())
                    {
                        if (!testMarks.getType ().equals ("XY")) markCount++;
                    }

                    // registrtation mark vars
                    double markHeight, markOffset;

                    // calculate an affine transformation incorporating rotation and alignment
                    pointTransformer = CutFileUtils.calculateRotateTransform (rotation, flippedAndTranslated);
                    ICutRegMark leftMark = CutFileUtils.getTopLeftMark (flippedAndTranslated, rotation);
                    ICutRegMark rightMark = CutFileUtils.getTopRightMark (flippedAndTranslated, rotation);
                    // Computed as the x distance between the top-left and top-right marks chosen
                    // for the current rotation.
                    markHeight = rightMark.x() - leftMark.x();

                    // With more than four marks, a mark may sit between the top-left and
                    // bottom-left marks, so the offset is measured to the nearest one below.
                    if (markCount > 4)
                    {
                        ICutRegMark closestMark = null;
                        for (ICutRegMark testMarks : flippedAndTranslated.getRegistrationMarks ())
                        {
                            // ignore XY Markers
                            if (testMarks.getType ().compareTo ("XY") == 0) continue;

                            // skip marks outside of the range we're looking for
                            ICutRegMark testMarks2 = CutFileUtils.transformRegMark (pointTransformer,
                                    testMarks);
                            // Keeps marks whose transformed x is within 10 units of the top-left
                            // mark's x and whose y is strictly greater. Example: with the top-left
                            // mark at (100, 50), marks at (105, 300) and (95, 800) qualify but
                            // (120, 200) does not, so the closest is (105, 300) and markOffset is
                            // 250.
                            if (testMarks2.x() > leftMark.x() + 10
                                    || leftMark.x() - 10 > testMarks2.x ()) continue;
                            if (testMarks2.y() <= leftMark.y()) continue;

                            if (closestMark == null || testMarks2.y () < closestMark.y ())
                            {
                                closestMark = testMarks2;
                            }
                        }

                        // Find the distance from the top left mark to the nearest mark below it,
                        // or to the bottom left mark if there is none.
                        if (closestMark != null)
                        {
                            markOffset = closestMark.y () - leftMark.y ();
                        }
                        else
                        {
                            markOffset = CutFileUtils.getBottomLeftMark (flippedAndTranslated, rotation).y ()
                                    - leftMark.y ();
                        }
                    }
                    else
                    {
                        markOffset = CutFileUtils.getBottomLeftMark (flippedAndTranslated, rotation).y ()
                                - leftMark.y ();
                    }

                    // Recalculate point transformer, but this time aligned to the centerpoint of the markers
                    pointTransformer = CutFileUtils.calculateRotateTransform (rotation, flippedAndTranslated);
                    // preConcatenate applies the shift after the rotate transform. With a 279-unit
                    // mark, a point mapped to (1000, 2000) ends at (1139, 2139).
                    pointTransformer.preConcatenate (AffineTransform.getTranslateInstance (markWidthUnits / 2,
                            markWidthUnits / 2));

                    js = (SummaCutJobSetting) getJobSetting ();
                    if (alignmentMethod == CutAlignmentMethod.AUTOMATIC)
                    {
                        // The last argument halves the non-XY mark count, so 8 marks give 4.
                        language.setRegistrationMarks(OPOS_values[js.OPOSValue], markWidthUnits, markWidthUnits,
                                                        markOffset, markHeight, markCount >> 1);
                    }
                    if (js.flexCutValue)
                        language.setFlexValues (js.cutLength, js.flexLength, js.fullPressure,
                            js.flexPressure);
                    // Sends the flipped plot's layers and its ending commands into the front file.
                    cut (flippedAndTranslated); // real cutting happens here
                    cleanup ();
                }

                // Reset the name of the file for the rear plot
                String rearlabel;
                // Built from the original name, so the same example job_X12345678.pdf gives
                // 612345678 for the rear plot.
                rearlabel = cutFile.getFileName ();
                if (rearlabel.isEmpty ())
                    rearlabel = cutFile.getBarcode ();
                if (!rearlabel.isEmpty ())
                {
                    int pos = rearlabel.indexOf ('_');
                    if (pos >= 0)
                        rearlabel = rearlabel.substring (pos + 2);
                    pos = rearlabel.indexOf ('.');
                    if (pos >= 0)
                        rearlabel = rearlabel.substring (0, pos);
                    rearlabel = "6" + rearlabel;

                    if (rearlabel.length() > 11)
                        rearlabel = rearlabel.substring (0, 11);
                }
                // Switching the folder port's file here makes the block below open the port on the
                // rear file.
                plotFileName = rearlabel + ".plt";
                ((FolderPort) this.port).setFile (plotFileName);
            }
            // HACK ALERT - duplication of code above except that cutFile instead of flippedAndTranslated
            {
                // Runs for every port type; for a folder port it writes to the rear file named
                // above.
                this.port.open ();
                isPortOpen = true;
                language.setPort (this.port);
                language.startCommandInterpreter ();

                CutAlignmentMethod alignmentMethod = cutFile.getAlignment ();

                // count all registration marks excepting XY ones
                int markCount = 0;
                for (ICutRegMark testMarks : cutFile.getRegistrationMarks ())
                {
                    if (!testMarks.getType ().equals ("XY")) markCount++;
                }

                // registrtation mark vars
                double markHeight, markOffset;

                // calculate an affine transformation incorporating rotation and alignment
                pointTransformer = CutFileUtils.calculateRotateTransform (rotation, cutFile);
                ICutRegMark leftMark = CutFileUtils.getTopLeftMark (cutFile, rotation);
                ICutRegMark rightMark = CutFileUtils.getTopRightMark (cutFile, rotation);
                markHeight = rightMark.x() - leftMark.x();

                // Same offset search as for the front plot, applied here to the unflipped file.
                if (markCount > 4)
                {
                    ICutRegMark closestMark = null;
                    for (ICutRegMark testMarks : cutFile.getRegistrationMarks ())
                    {
                        // ignore XY Markers
                        if (testMarks.getType ().compareTo ("XY") == 0) continue;

                        // skip marks outside of the range we're looking for
                        ICutRegMark testMarks2 = CutFileUtils.transformRegMark (pointTransformer,
                                testMarks);
                        if (testMarks2.x() > leftMark.x() + 10
                                || leftMark.x() - 10 > testMarks2.x ()) continue;
                        if (testMarks2.y() <= leftMark.y()) continue;

                        if (closestMark == null || testMarks2.y () < closestMark.y ())
                        {
                            closestMark = testMarks2;
                        }
                    }

                    // Find the distance from the top left mark to the nearest mark below it,
                    // or to the bottom left mark if there is none.
                    if (closestMark != null)
                    {
                        markOffset = closestMark.y () - leftMark.y ();
                    }
                    else
                    {
                        markOffset = CutFileUtils.getBottomLeftMark (cutFile, rotation).y () - leftMark.y ();
                    }
                }
                else
                {
                    markOffset = CutFileUtils.getBottomLeftMark (cutFile, rotation).y () - leftMark.y ();
                }

                // Recalculate point transformer, but this time aligned to the centerpoint of the markers
                pointTransformer = CutFileUtils.calculateRotateTransform (rotation, cutFile);
                // cut(ICutPath) uses this final transform for every point it sends.
                pointTransformer.preConcatenate (AffineTransform.getTranslateInstance (markWidthUnits / 2,
                        markWidthUnits / 2));

                if (alignmentMethod == CutAlignmentMethod.AUTOMATIC)
                {
                    language.setRegistrationMarks(OPOS_values[js.OPOSValue], markWidthUnits, markWidthUnits,
                                                    markOffset, markHeight, markCount >> 1);
                }
                // Flex lengths and pressures are sent only when the job enables flex cutting;
                // which layers actually use the flex tool is decided per layer in cut(ICutLayer).
                if (js.flexCutValue)
                    language.setFlexValues (js.cutLength, js.flexLength, js.fullPressure,
                        js.flexPressure);
            }

        } catch (InterruptedException e)
        {
            // Records the interrupt and rethrows it; if the port was opened it stays open for
            // close to release.
            interrupted = true;
            throw e;
        }
    }

    /**
     * Converts each segment's points through pointTransformer and sends a move without cutting, a
     * straight cut or a Bézier cut. Other segment types are passed over.
     */
    @Override
    public void cut (ICutPath path) throws IOException, CutterException,
            InterruptedException
    {
        try
        {
            Point transPoint = new Point (), transPoint2, transPoint3;
            Collection<IPathSegment> segments = null;
            // As driverSupports is written, CURVES is not listed and returns false, so the
            // flattened segments are used.
            if (driverSupports (SupportedFeature.CURVES))
                segments = path.getPathSegments ();
            else
                segments = path.getPathSegmentsFlattened ();
            for (IPathSegment segment : segments)
            {
                // Send a move, line or curve command for each segment
                if (segment instanceof MoveToSegment)
                {
                    // Get cordinates based on image
                    transPoint = CutFileUtils.transformPoint (pointTransformer,
                            segment.getEndPoint ());

                    // and move
                	language.moveTo (transPoint.x, transPoint.y, false);
                }
                else if (segment instanceof LineToSegment)
                {
                    transPoint = CutFileUtils.transformPoint (pointTransformer,
                            segment.getEndPoint ());
                    language.cutTo (transPoint.x, transPoint.y);
                }
                else if (segment instanceof CubicToSegment)
                {
                    transPoint = CutFileUtils.transformPoint (pointTransformer,
                            segment.getFirstControlPoint ());
                    transPoint2 = CutFileUtils.transformPoint (pointTransformer,
                            segment.getSecondControlPoint ());
                    transPoint3 = CutFileUtils.transformPoint (pointTransformer,
                            segment.getEndPoint ());
                    // The curve is sent as first control point, second control point, end point.
                    language.bezierCurveCutTo (transPoint, transPoint2, transPoint3);
                }
            }

        } catch (Exception e)
        {
            // Interrupts and I/O errors are rethrown as their own types, with the interrupt
            // recorded first.
            if (e instanceof InterruptedException)
            {
                interrupted = true;
                throw (InterruptedException) e;
            }

            if (e instanceof IOException) throw (IOException) e;

            throw (CutterException) e;
        }
    }

    /**
     * Returns the named layer setting when it is an HPLatexCutLayerSetting, otherwise null.
     */
    private HPLatexCutLayerSetting getHPCutLayerSetting (String lsname)
    {
        ICutLayerSetting csl = getLayerSetting (lsname);
        if (csl instanceof HPLatexCutLayerSetting)
            return (HPLatexCutLayerSetting) csl;
        return null;
    }

    /**
     * Same as above for the current layer setting.
     */
    private HPLatexCutLayerSetting getHPCutLayerSetting ()
    {
        ICutLayerSetting csl = getLayerSetting ();
        if (csl instanceof HPLatexCutLayerSetting)
            return (HPLatexCutLayerSetting) csl;
        return null;
    }

    /**
     * Returns the job setting when it is an HPLatexCutJobSetting, otherwise null.
     */
    private HPLatexCutJobSetting getHPCutJobSetting ()
    {
        ICutJobSetting js = getJobSetting ();
        if (js instanceof HPLatexCutJobSetting)
            return (HPLatexCutJobSetting) js;
        return null;
    }

    /**
     * Picks the layer's setting by name, sends its tool, speed and force, raises the pen, and then
     * cuts each path in order.
     */
    @Override
    public void cut (ICutLayer cutLayer) throws IOException,
            CutterException, InterruptedException
    {
        // Starts from the current layer setting, which is used as it is when the layer has no
        // setting name or no entry matches.
        SummaCutLayerSetting cls = (SummaCutLayerSetting) getLayerSetting ();
        int toolToSet;
        try
        {
            {
                String csname = cutLayer.getCutLayerSettingName ();
                if (csname == null)
                    cls.getName ();
                else
                {
                    // The last matching setting in the list wins. A matching ManualCutLayerSetting
                    // sets cls to null, and then no tool, speed or force is sent for
                    // this layer.
                    for (ICutterSetting s : layerSettingsList)
                    {
                        if (csname.equalsIgnoreCase (s.getName ())
                                && !(s instanceof ManualCutLayerSetting))
                        {
                            cls = (SummaCutLayerSetting) s;
                        }
                        else if (s instanceof ManualCutLayerSetting
                                && csname.equalsIgnoreCase (s.getName ()))
                            cls = null;
                    }
                }
                if (cls != null)
                {
                    // A flex-tool layer selects tool 6 and sends neither velocity nor force.
                    // Otherwise the setting's own tool is chosen, and velocity and force are sent
                    // only when their send flags are set.
                    if (cls.flexTool) toolToSet = 6;
                    else
                    {
                        toolToSet = cls.toolSelected;
                        if (cls.sendVelocity)
                            language.setVelocity (cls.knifeVelocity);
                        if (cls.sendPressure)
                            language.setForce (cls.knifePressure);
                    }
                    language.setCut (toolToSet);
                }
            }
            // The pen is raised before the first path even when cls is null.
            language.penUp ();
            for (ICutPath path : cutLayer.getPaths ())
                cut (path);

        } catch (InterruptedException e)
        {
            interrupted = true;
            throw e;
        }

    }

    /**
     * Sends the whole file's cut data between startCutData and the ending chosen by the job
     * setting. Layers go in the file's order, where open placed flex-tool layers last.
     */
    @Override
    public void cut (ICutFile cutfile) throws IOException, CutterException,
            InterruptedException
    {
        SummaCutJobSetting js = (SummaCutJobSetting) getJobSetting ();
        try
        {
            // Marks are loaded before the command interpreter stops, and only when the file uses
            // some form of alignment.
            if (cutfile.getAlignment () != CutAlignmentMethod.NONE)
                language.loadRegistrationMarks ();
            language.stopCommandInterpreter ();
            language.startCutData ();
            for (ICutLayer layer : cutfile.getLayers ())
            {
                cut (layer);
            }
            // Sheet cut-off comes first if the job supports and requests it, ending with endOfPlot
            // and cutOffMedia instead of stopCutData. Otherwise a move back to (0, 0) happens if
            // rewind is set, and if not, a plain stop. A null job setting takes the plain stop.
            if (js != null && js.supportsSheetCutOff && js.cutOffSheetValue)
            {
                language.endOfPlot ();
                language.cutOffMedia ();
            }
            else if (js != null && js.rewindMediaValue)
            {
                language.moveTo (0, 0, false);
                language.stopCutData ();
            }
            else
            {
                language.stopCutData ();
            }

        } catch (InterruptedException e)
        {
            interrupted = true;
            throw e;
        }

    }

    /**
     * For TCPIP and SUMMAUSB ports, waits for any reply before closing the port; the content of
     * the reply is not examined.
     */
    @Override
    public void close () throws IOException, CutterException,
            InterruptedException
    {
        try
        {
            if (port.type() == PortType.TCPIP || port.type() == PortType.SUMMAUSB)
        	{
    	        int i = 0;
    	        String output = "";
    	        // Each pass reads once and then sleeps 2 seconds even if the read returned data,
    	        // so a reply on the first read still costs one 2-second pause.
    	        while (output.isEmpty() && i < 60) // wait for maximum of 2 minutes
    	        {
    	        	ByteString p2 = new ByteString (port.read());
    	        	output = p2.toString();
    	        	i++;
                    Thread.sleep (2000);
    	        }
        	}
            cleanup ();
        } catch (IOException e)
        {
            // The port is closed before I/O and interrupt errors are rethrown.
            cleanup ();
            throw e;
        } catch (InterruptedException e)
        {
            interrupted = true;
            cleanup ();
            throw e;
        }
    }

    /**
     * Closes the port only if this driver opened it, then clears the flag so repeated calls do
     * nothing.
     */
    private void cleanup () throws IOException
    {
        if (port != null && isPortOpen)
        {
            port.close ();
            isPortOpen = false;
        }
    }

	/**
	 * Opens the port and starts the command interpreter. If opening fails it returns false and
	 * leaves rollServerEnabled unchanged.
	 */
	@Override
	public boolean enableRollServer () 
	{
		// Open port
		try 
		{
			this.port.open();
			isPortOpen = true;
			language.setPort (this.port);
			language.startCommandInterpreter();
		} 
		catch (IOException e) 
		{
			return false;
		} 
		catch (InterruptedException e) 
		{
			// Sets the thread's interrupt status again so that callers can still see the interrupt
			// after the false return.
			Thread.currentThread().interrupt();
			return false;
		}
		
		// Set roll settings
		rollServerEnabled = true;
		return rollServerEnabled;
	}

	/**
	 * Polls TCPIP and SUMMAUSB ports for a reply containing <BC>, then returns its barcode and
	 * rotation and closes the port. It returns null after 60 empty polls, for any other port type,
	 * and on an I/O error or interrupt.
	 */
	@Override
	public RollJobInfo readRollServer() 
	{
		try
		{
			RollJobInfo roll = new RollJobInfo ();
			int i = 0;

	    	// Wait for a reply that indicates there is a roll job waiting
	        if (port.type() == PortType.TCPIP || port.type() == PortType.SUMMAUSB)
	        {
	            do	// poll the port up to 60 times, 100 ms apart
	            {	
		        	ByteString bs = new ByteString (port.read());
		        	// The reply is decoded as UTF-16. Fixed offsets then take the barcode as
		        	// characters 5 to 14, and a "9" at index 4 marks the job as rotated
		        	// 180 degrees.
		        	String output = new String(bs.getBytes(),"UTF-16");
		        	
		        	if (output.length() != 0 && output.contains("<BC>"))
		        	{
		        		// extract barcode
		        		roll.barcode = output.substring(5, 15);
		        		// A 9 here is the same digit that open puts in front of the rotated front
		        		// plot's label. Any other character leaves rotate as RollJobInfo's
		        		// constructor set it.
		        		if (output.charAt(4) == '9')
		        			roll.rotate = CutRotation.ROTATE_180;
		        		
		        		// close port
	    				cleanup ();
		        		return roll;
		        	}
		        	
		        	// Checked once per poll so that an interrupt ends the wait; the exception is
		        	// caught below and the method returns null.
		        	if(Thread.currentThread().isInterrupted ())
		        		throw new InterruptedException ("Cut interrupted");
		        	Thread.sleep (100);
		        	i++;
		            } while (i < 60);		
	        	
		        cleanup ();
		        return null;
	        }
	        return null;	        
		} 
		catch (IOException e) 
		{
			return null;
		} 
		catch (InterruptedException e) 
		{
			return null;
		}
	}
	
	/**
	 * Only clears the flag; the port opened by enableRollServer is not closed here.
	 */
	@Override
	public boolean disableRollServer() 
	{
		// Set roll settings
		rollServerEnabled = false;
		return rollServerEnabled;
	}
	
    @Override
    public boolean hasUI ()
    {
        return false;
    }

    /**
     * Returns true for six features (multi-layer settings, cut layer, cut file, layer options, job
     * options and roll server) and false for every other, including curves and device options.
     */
    @Override
    public boolean driverSupports (SupportedFeature feature)
    {
        if (feature == SupportedFeature.MULTILAYERSETTINGS) return true;
        if (feature == SupportedFeature.CUTLAYER) return true;
        if (feature == SupportedFeature.CUTFILE) return true;
        if (feature.equals (SupportedFeature.LAYEROPTIONS)) return true;
        if (feature.equals (SupportedFeature.JOBOPTIONS)) return true;
        if (feature.equals (SupportedFeature.DEVICEOPTIONS)) return false;
        if (feature.equals (SupportedFeature.ROLLSERVER)) return true;
        return false;
    }

    /**
     * Returns a new empty panel for every property.
     */
    @Override
    public JComponent createProxy (UIProperty property, UIType pui)
    {
        return new JPanel ();
    }
}
