package onyx.cutters.languages;

import java.awt.Point;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import onyx.comm.IPort;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.framework.utils.ByteString;

/**
 * <b>DXFWriter</b> writes cut files as DXF (AutoCAD R12) drawings: each path becomes a polyline
 * (curves flattened) on a DXF layer named after its cut layer. Both layers and paths are
 * supported. Coordinates are divided by the output scale, so a scale of 100 turns the cut file's
 * 0.01 mm into mm.
 */
public class DXFWriter extends AbstractWriter
{
    /**
     * The cut file's units per DXF unit.
     */
    private final double outputScale;

    /**
     * DXF's y axis points up; when set, y is flipped about the top of the file so the drawing keeps
     * the cut file's orientation.
     */
    private final boolean flipY;

    private final DXFDevice device;

    private final DecimalFormat format = new DecimalFormat("0.0###", new DecimalFormatSymbols(java.util.Locale.US));

    private int fileHeight;
    private String layerName = "0";
    private int layerColor = 7;
    private int layerCount = 0;

    public DXFWriter(ICutterDriver driver, IPort port, double outputScale, boolean flipY, DXFDevice device)
    {
	super(driver, port, true, true);
	this.outputScale = outputScale;
	this.flipY = flipY;
	this.device = device;
    }

    /**
     * Opens the port and writes the DXF header and the start of the entities.
     */
    public boolean open(ICutFile f) throws IOException, InterruptedException
    {
	fileHeight = f.getHeight_mm();
	getPort().open();
	ByteString header = new ByteString(512);
	header.add(group(0, "SECTION")).add(group(2, "HEADER"));
	header.add(group(9, "$ACADVER")).add(group(1, "AC1009"));
	header.add(group(9, "$INSUNITS")).add(group(70, "0"));
	header.add(group(0, "ENDSEC"));
	header.add(group(0, "SECTION")).add(group(2, "ENTITIES"));
	getPort().write(header);
	return true;
    }

    /**
     * Writes the layer's paths on a DXF layer of its name. For the Trotec laser each layer also
     * gets its own colour, which selects its process there.
     */
    @Override
    public void doCut(ICutLayer layer, ICutterSetting setting) throws IOException, InterruptedException
    {
	layerName = (layer.getName() == null || layer.getName().isEmpty()) ? "0" : layer.getName().replace(' ', '_');
	layerColor = (device == DXFDevice.Trotec) ? 1 + (layerCount++ % 7) : 7;
	for (ICutPath path : layer.getPaths())
	{
	    doCut(path);
	}
    }

    /**
     * Writes the path as polylines, one for each run of segments that starts with a move.
     */
    @Override
    public void doCut(ICutPath path) throws IOException, InterruptedException
    {
	ByteString out = new ByteString(1024);
	Point start = null;
	boolean open = false;
	for (IPathSegment segment : path.getPathSegmentsFlattened())
	{
	    Point p = segment.getEndPoint();
	    if (segment.getSegmentType() == IPathSegment.Type.MOVE_TO)
	    {
		if (open)
		    out.add(group(0, "SEQEND")).add(group(8, layerName));
		out.add(group(0, "POLYLINE")).add(group(8, layerName)).add(group(62, Integer.toString(layerColor)));
		out.add(group(66, "1")).add(group(70, "0"));
		out.add(group(10, "0.0")).add(group(20, "0.0")).add(group(30, "0.0"));
		open = true;
		start = p;
	    }
	    else if (!open)
	    {
		continue;
	    }
	    if (p != null)
		out.add(vertex(p));
	}
	if (open)
	    out.add(group(0, "SEQEND")).add(group(8, layerName));
	if (start != null)
	    getPort().write(out);
    }

    /**
     * Ends the entities and the file and closes the port.
     */
    public void close() throws IOException, InterruptedException
    {
	getPort().write(new ByteString(32).add(group(0, "ENDSEC")).add(group(0, "EOF")));
	getPort().close();
    }

    private String vertex(Point p)
    {
	double x = p.x / outputScale;
	double y = (flipY ? fileHeight * 100 - p.y : p.y) / outputScale;
	return group(0, "VERTEX") + group(8, layerName) + group(10, format.format(x)) + group(20, format.format(y)) + group(30, "0.0");
    }

    private static String group(int code, String value)
    {
	return code + "\r\n" + value + "\r\n";
    }
}
