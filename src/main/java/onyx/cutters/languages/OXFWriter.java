/*
 * Writes a cut job to a port as HPGL/2 commands, with registration marks and a pen header for each
 * layer. open must run first: it opens the port, builds a translation that moves the job's
 * bounding box to a margin set by the mark size, and draws each registration mark as a circle.
 * Each layer then goes through doCut(layer), which names a pen for its tool and passes every path
 * to cut. close lifts the pen and closes the port.
 */
package onyx.cutters.languages;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import onyx.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutOption;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.DefaultParser;

/** 
 * <b>OXFWriter</b> writes cut files for OptiSCOUT using HPGL/2 commands.
 * Both layers and paths are supported.
 */ 
public class OXFWriter extends AbstractWriter
{
    /**
     * Set only by open and used for every mark and path point, so any cut made before open finds
     * it null.
     */
    private AffineTransform pointTransformer;

    /**
     * Turns on both layer and path cutting in AbstractWriter.
     */
    public OXFWriter(ICutterDriver driver,IPort port)
    {
	super(driver,port,true,true);
    }
   		
    /**
     * @param driver
     *                The driver.
     * @param port
     *                The i/o port.
     * @param supportLayers
     *                Whether layers are cut.
     * @param supportsPaths
     *                Whether paths are cut.
     */
    public OXFWriter(ICutterDriver driver, IPort port, boolean supportLayers, boolean supportsPaths)
    {
        // With supportsPaths false, doCut(layer) still writes the pen header, but
        // AbstractWriter.cut(path) drops every path, so no geometry is sent.
        super(driver, port, supportLayers, supportsPaths);
    }	
    	
    
    /**
     * Writes the registration-mark header first and then one circle per mark, all in translated
     * coordinates.
     */
    public boolean open(ICutFile f) throws IOException, InterruptedException
    {
	// Sweep angle in degrees; four of these arcs draw a full circle.
	final int semiarcSweep = -90;

	// This default is used unless a MarkSize option is present; if several are present, the last
	// one wins.
	double markWidth = 0.197;
	getPort().open();
	Rectangle r = f.calculateBoundingBox(true);
	for (ICutOption csso: f.getCutOptions())
        {
            if (csso.getOptionName().equals("MarkSize"))
	    {
		markWidth = DefaultParser.parseDouble(csso.getOptionValue());	     
	    }
        }

	// With the default, 0.197 * 2540 = 500.38, which the cast truncates to 500.
	int margin = (int) (markWidth * 2540.0);

	// Moves the bounding box corner to (margin, margin). For example, r = (1200, 800) with margin
	// 500 gives an offset of (-700, -300), so the corner lands at (500, 500).
	pointTransformer = AffineTransform.getTranslateInstance((double) -(convertToUnits(r.x) - margin), (double) -(convertToUnits(r.y) - margin));

	ByteString initCmd = new ByteString(1024);

	// Selects pen 99 and names and colours a layer for the marks before any mark is drawn.
	initCmd.add(";OptiSCOUT;");
	initCmd.add(HPGL2CommandBuilder.SelectPen(99));
	initCmd.add(HPGL2CommandBuilder.Terminator);
	String layerName = "regmark";
	String layerColor = "0,0,0";
	initCmd.add("LN" + layerName);
	initCmd.add(HPGL2CommandBuilder.Terminator);
	initCmd.add("LC" + layerColor);
	initCmd.add(HPGL2CommandBuilder.Terminator);
	getPort().write(initCmd);

	// One output point is reused for every mark, and each transform overwrites it.
	Point out = new Point(0, 0);

	for (ICutRegMark mark: f.getRegistrationMarks())
	{
	    Point inPoint = mark.getPoint();

	    pointTransformer.transform(inPoint, out);
	    // The start point sits 250 units past the mark along y. With margin 500 the arc centre,
	    // out.y - margin/2, falls back on the translated mark itself.
	    out.y += 250;

	    // PenUp receives (y, x), so the axes are swapped in the output. doCut(path) and
	    // convertToUnits(Point) swap them the same way.
	    ByteString viewCommand = HPGL2CommandBuilder.PenUp(convertToUnits(out.y), convertToUnits(out.x)).add(HPGL2CommandBuilder.Terminator);
	    getPort().write(viewCommand.getBytes());

	    viewCommand = HPGL2CommandBuilder.PenDown().add(HPGL2CommandBuilder.Terminator);

	    getPort().write(viewCommand.getBytes());
	    // Four -90 degree arcs about the same centre make a full circle of radius margin/2 that
	    // ends where it began.
	    viewCommand = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(out.y) - margin/2, convertToUnits(out.x), semiarcSweep);
	    getPort().write(viewCommand.getBytes());
	    viewCommand = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(out.y) - margin/2, convertToUnits(out.x), semiarcSweep);
	    getPort().write(viewCommand.getBytes());
	    viewCommand = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(out.y) - margin/2, convertToUnits(out.x), semiarcSweep);
	    getPort().write(viewCommand.getBytes());
	    viewCommand = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(out.y) - margin/2, convertToUnits(out.x), semiarcSweep);
	    getPort().write(viewCommand.getBytes());
	}
	// Returns true on every path that finishes without an exception.
	return true;
    }
	
    @Override
    public void doCut(ICutLayer layer, ICutterSetting setting) throws IOException, InterruptedException
    {
	ICutLayerSetting s;
	// Unknown tools keep the plain pen.
	int penNumber = 0;
	String penName = "Pen";
	String penColor = "231,71,24";

	// A null setting, or one that is not an ICutLayerSetting, writes no pen header at all, so the
	// paths keep whatever pen was selected before.
	if ((setting != null) && (setting instanceof ICutLayerSetting))
	{
	    s = (ICutLayerSetting) setting;

	    // Tools 2 and 3 share pen 19 but differ in name and colour, and tools 14 and 15 are
	    // identical. Any tool without a case keeps the defaults above.
	    switch (s.getToolSelected())
	    {
		case 1:
                    penNumber = 1;
                    penName = "Drag Knife";
                    penColor = "0,255,0";
                    break;
		case 2:
                    penNumber = 19;
                    penName = "Cut Out Knife";
                    penColor = "255,0,0";
                    break;
		case 3:
                    penNumber = 19;
                    penName = "Cut Out Knife Multipass";
                    penColor = "128,0,0";
                    break;
		case 4:
                    penNumber = 20;
                    penName = "Kiss Cutting Knife";
                    penColor = "0,0,255";
                    break;
		case 5:
                    penNumber = 21;
                    penName = "Creasing Wheel";
                    penColor = "191,191,64";
                    break;
		case 6:
                    penNumber = 22;
                    penName = "Oscillating knife";
                    penColor = "39,126,54";
                    break;
		case 7:
                    penNumber = 23;
                    penName = "POT";
                    penColor = "153,153,102";
                    break;
		case 8:
                    penNumber = 24;
                    penName = "Rotary Knife";
                    penColor = "44,131,79";
                    break;
		case 9:
                    penNumber = 32;
                    penName = "V-Cut 45";
                    penColor = "184,170,50";
                    break;
		case 10:
                    penNumber = 33;
                    penName = "V-Cut 30";
                    penColor = "167,167,167";
                    break;
		case 11:
                    penNumber = 34;
                    penName = "V-cut 22.5";
                    penColor = "121,33,150";
                    break;
		case 12:
                    penNumber = 35;
                    penName = "V-Cut 15";
                    penColor = "196,60,11";
                    break;
		case 13:
                    penNumber = 36;
                    penName = "V-Cut 0";
                    penColor = "17,4,130";
                    break;
                case 14:
                case 15:
                    penNumber = 37;
                    penName = "Milling Multipass";
                    penColor = "255,161,0";
                    break;
	    }

	    ByteString command;

	    command = new ByteString(1024);
	    // The header selects the pen, then sets the layer name and colour, each followed by its
	    // terminator.
	    command.add(HPGL2CommandBuilder.SelectPen(penNumber));
	    command.add(HPGL2CommandBuilder.Terminator);
	    command.add("LN" + penName);
	    command.add(HPGL2CommandBuilder.Terminator);
	    command.add("LC" + penColor);
	    command.add(HPGL2CommandBuilder.Terminator);
	    getPort().write(command);
	}

	// Each path goes through AbstractWriter.cut, which calls doCut(path) only when paths are
	// supported.
	for (ICutPath p: layer.getPaths())
	    cut(p);
    }

    @Override
    public void doCut(ICutPath path) throws IOException, InterruptedException
    {
	Point out = new Point(0, 0);
	
	// The full segment list, curves included, is used only when the driver reports CURVES support;
	// otherwise the flattened list is used.
	Collection<IPathSegment> segments = getCutterDriver()
            .driverSupports(ICutterDriver.SupportedFeature.CURVES) ? path.getPathSegments() : path.getPathSegmentsFlattened();
        for (IPathSegment segment : segments)
	{
            // A move lifts the pen and a line lowers it to the end point. Segment types other than
            // move, line and cubic write nothing.
            if (segment instanceof MoveToSegment)
            {
                
                Point p = segment.getEndPoint();
                
                pointTransformer.transform(p, out);
                
                final ByteString viewCommand = HPGL2CommandBuilder.PenUp(convertToUnits(out.y), convertToUnits(out.x)).add(HPGL2CommandBuilder.Terminator);
                
                getPort().write(viewCommand.getBytes());
            }
            else if (segment instanceof LineToSegment)
            {
                Point p = segment.getEndPoint();
                pointTransformer.transform(p, out);
    
                ByteString viewCommand = HPGL2CommandBuilder.PenDown(convertToUnits(out.y), convertToUnits(out.x)).add(HPGL2CommandBuilder.Terminator);
                getPort().write(viewCommand.getBytes());
            }
            else if (segment instanceof CubicToSegment)
            {
                Point p1= segment.getFirstControlPoint();
                Point p2 = segment.getSecondControlPoint();
                Point p3 = segment.getEndPoint();
                
                
                // Each control point is transformed into the same Point object the segment
                // returned.
                pointTransformer.transform(p1, p1);
                pointTransformer.transform(p2, p2);
                pointTransformer.transform(p3, p3);
    
                // convertToUnits(Point) swaps x and y, to match the (y, x) order used for PenUp
                // and PenDown.
                ByteString viewCommand = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(p1), convertToUnits(p2), convertToUnits(p3)).add(HPGL2CommandBuilder.Terminator);
                getPort().write(viewCommand.getBytes());
            }
	}
    }

    public void close() throws IOException, InterruptedException
    {
	// Lifts the pen to the untranslated output origin (0, 0) before closing the port.
	getPort().write(HPGL2CommandBuilder.PenUp(0, 0).add(HPGL2CommandBuilder.Terminator));
	getPort().close();
    }

    /**
     * Returns its argument unchanged, so the translated coordinates reach the port as they are;
     * for example, 500 stays 500.
     */
    private static int convertToUnits(int in)
    {
	return in;
    }

    /**
     * Builds a new point with the axes swapped: (3, 7) becomes (7, 3).
     */
    private Point convertToUnits(Point in)
    {
	return new Point(convertToUnits(in.y), convertToUnits(in.x));
    }
}
