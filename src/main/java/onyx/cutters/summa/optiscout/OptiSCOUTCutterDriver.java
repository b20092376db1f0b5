/*
 * Translates a cut file into an HPGL/2-style command stream and writes it through the port
 * inherited from BasicCutterDriver. open must run first: it names the output file on a folder
 * port, opens the port, builds the translation used by every later point, and draws each
 * registration mark as a circle on pen 99. The cut overloads then go from file to layers to paths,
 * writing a pen header per layer and one command per segment. close lifts the pen at the origin
 * and closes the port.
 */
package onyx.cutters.summa.optiscout;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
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
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.summa.summa.SummaCutter;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class OptiSCOUTCutterDriver extends BasicCutterDriver
{
	/**
	 * Shared by open and every cut call; it stays the identity until open replaces it, so points
	 * are only translated after open.
	 */
	private AffineTransform pointTransformer = new AffineTransform();

	public OptiSCOUTCutterDriver(IPort port, ICutterSetting cutterSetting, ICutJobSetting jobSetting, 
								Collection<ICutLayerSetting> layerSettings, boolean disableMultilayer)
	{
		super(port, cutterSetting, jobSetting, layerSettings, disableMultilayer);
	}
	
	/**
	 * Rotation requests are ignored; the only change to orientation is the x/y swap made when
	 * coordinates are emitted.
	 */
	@Override
	public void setRotation(Rotate rotate)
	{
		// do nothing
	}


	@Override
	public void open(ICutFile file) throws IOException, CutterException,
			InterruptedException
	{
		// On a folder port the output name comes from the cut file name: everything up to and
		// including the first underscore is dropped, then everything from the first dot, so
		// "12_sign.pdf" becomes "sign.OXF"; an empty name gives ".OXF".
		if (port.type() == PortType.Folder)
		{
			String name = file.getFileName();
			if (!name.isEmpty()) 
			{
				int idx = name.indexOf('_');
				if (idx >= 0)
					name = name.substring(idx+1);
				idx = name.indexOf('.');
				if (idx >= 0)
					name = name.substring(0,idx);
			}
			name += ".OXF";
			((FolderPort)port).setFile(name);
		}
		
		port.open();
		
		Rectangle bounds = file.calculateBoundingBox(true);
		// Moves the bounding box corner to (500, 500): with bounds at (1200, 800) the offset is
		// (-700, -300), so that corner maps to (500, 500).
		pointTransformer = AffineTransform.getTranslateInstance(-(bounds.x - 500), -(bounds.y - 500));

		// Send Initialization commands
		ByteString data = new ByteString(1024);
		// Sent once per job: a marker, then layer 99 named regmark in black, which holds the
		// registration circles drawn below.
		data.add(";OptiSCOUT;");
		data.add(HPGL2CommandBuilder.SelectPen(99)); // start layer 99
		data.add(HPGL2CommandBuilder.Terminator);
		String penName = "regmark";
		String penColor = "0,0,0";
		data.add(new StringBuilder().append("LN").append(penName).toString());
		data.add(HPGL2CommandBuilder.Terminator);
		data.add(new StringBuilder().append("LC").append(penColor).toString());
		data.add(HPGL2CommandBuilder.Terminator);
		port.write(data);
		
		Point targetPoint = new Point(0,0); 		//for points to be transformed into calculated address
		for (ICutRegMark mark : file.getRegistrationMarks())
		{
			Point p = mark.getPoint();
			pointTransformer.transform(p, targetPoint);
			// Coordinates go out as (y, x), so a mark translated to (500, 500) starts the pen at
			// (750, 500), and arcs centred on (500, 500) trace a circle of radius 250 around the
			// mark.
			targetPoint.y += 250; // fix centering
			data = HPGL2CommandBuilder.PenUp(convertToUnits(targetPoint.y), convertToUnits(targetPoint.x)).add(HPGL2CommandBuilder.Terminator);
			port.write(data.getBytes());
			data = HPGL2CommandBuilder.PenDown().add(HPGL2CommandBuilder.Terminator);
			port.write(data.getBytes());
			// Four -90 degree arcs about the same centre bring the pen back to its start, closing
			// the circle.
			data = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(targetPoint.y) - 250, convertToUnits(targetPoint.x), -90); // add a quarter circle
			port.write(data.getBytes());
			data = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(targetPoint.y) - 250, convertToUnits(targetPoint.x), -90); // add a quarter circle
			port.write(data.getBytes());
			data = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(targetPoint.y) - 250, convertToUnits(targetPoint.x), -90); // add a quarter circle
			port.write(data.getBytes());
			data = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(targetPoint.y) - 250, convertToUnits(targetPoint.x), -90); // add a quarter circle
			port.write(data.getBytes());
		}
	}

	@Override
	public void cut(ICutPath path) throws IOException, CutterException
	{
		Point targetPoint = new Point(0,0); 		//for points to be transformed into calculated address
		Collection<IPathSegment> pathSegments;
		// driverSupports in this class returns false for CURVES, so the flattened segments are the
		// ones taken.
		if (driverSupports(SupportedFeature.CURVES))
		{
			pathSegments = path.getPathSegments();
		}
		else
		{
			pathSegments = path.getPathSegmentsFlattened();
		}
		for(IPathSegment segment : pathSegments)
		{
			// Segments other than move, line and cubic produce no output; y is passed before x,
			// the same swap used for the marks.
			if (segment instanceof MoveToSegment)
			{
				Point p = segment.getEndPoint();
				pointTransformer.transform(p, targetPoint);
				ByteString data = HPGL2CommandBuilder.PenUp(convertToUnits(targetPoint.y), convertToUnits(targetPoint.x)).add(HPGL2CommandBuilder.Terminator);
				
				port.write(data.getBytes());
			}
			else if (segment instanceof LineToSegment)
			{
				Point p = segment.getEndPoint();
				pointTransformer.transform(p, targetPoint);
				ByteString data = HPGL2CommandBuilder.PenDown( convertToUnits(targetPoint.y), 
						convertToUnits(targetPoint.x)).add(HPGL2CommandBuilder.Terminator);
				port.write(data.getBytes());
			}
			else if (segment instanceof CubicToSegment)
			{
				Point b1 = segment.getFirstControlPoint();
				Point b2 = segment.getSecondControlPoint();
				Point b3 = segment.getEndPoint();
				// Each point is transformed into itself, so b1, b2 and b3 hold translated
				// coordinates; convertToUnits(Point) then swaps x and y for the Bezier command.
				pointTransformer.transform(b1, b1);
				pointTransformer.transform(b2, b2);
				pointTransformer.transform(b3, b3);
				ByteString data = HPGL2CommandBuilder.BezierAbsolute(
						convertToUnits(b1),
						convertToUnits(b2),
						convertToUnits(b3)).add(HPGL2CommandBuilder.Terminator);
				port.write(data.getBytes());
			}
		}
	}

	@Override
	public void cut(ICutLayer layer) throws IOException, CutterException
	{
		// Starts from the driver's layer setting. Each layer setting whose name matches the
		// layer's, ignoring case, replaces it, and the last match wins. The two manual names,
		// compared case-sensitively, clear it instead, and then no pen header is written.
		OptiSCOUTCutLayerSetting lms = (OptiSCOUTCutLayerSetting)getLayerSetting();
		String cutLayerSettingName = layer.getCutLayerSettingName();
		for(ICutterSetting setting : getLayerSettings())
		{
			// if the names match and it is not a manual setting, then use it as the setting
			if (cutLayerSettingName != null && cutLayerSettingName.equalsIgnoreCase(setting.getName()))
			{
				if (cutLayerSettingName.equals("Manual/Device Settings"))
				{
					lms = null;
				}
				else if (cutLayerSettingName.equals(SummaCutter.getString("manual_setting_name")))
				{
					lms = null;
				}
				else
				{
					lms = (OptiSCOUTCutLayerSetting)setting;
				}
			}
		}
		if(lms != null)
		{
			// Tools 2 and 3 share pen 19, and tools 14 and 15 share pen 37, but 2 and 3 still get
			// separate names and colours. Any other value, including 0, falls to pen 0 named Pen.
			ByteString data = new ByteString(1024);
			String penName;
			String penColor;
			int penNumber;
			// get pen name and color based on tool number
			switch (lms.toolSelected) 
			{
			case 1:
				penName = "Drag Knife";
				penColor = "0,255,0";
				penNumber = 1;
				break;
			case 2:
				penName = "Cut Out Knife";
				penColor = "255,0,0";
				penNumber = 19;
				break;
			case 3:
				penName = "Cut Out Knife Multipass";
				penColor = "128,0,0";
				penNumber = 19;
				break;
			case 4:
				penName = "Kiss Cutting Knife";
				penColor = "0,0,255";
				penNumber = 20;
				break;
			case 5:
				penName = "Creasing Wheel";
				penColor = "191,191,64";
				penNumber = 21;
				break;
			case 6:
				penName = "Oscillating knife";
				penColor = "39,126,54";
				penNumber = 22;
				break;
			case 7:
				penName = "POT";
				penColor = "153,153,102";
				penNumber = 23;
				break;
			case 8:
				penName = "Rotary Knife";
				penColor = "44,131,79";
				penNumber = 24;
				break;
			case 9:
				penName = "V-Cut 45";
				penColor = "184,170,50";
				penNumber = 32;
				break;
			case 10:
				penName = "V-Cut 30";
				penColor = "167,167,167";
				penNumber = 33;
				break;
			case 11:
				penName = "V-cut 22.5";
				penColor = "121,33,150";
				penNumber = 34;
				break;
			case 12:
				penName = "V-Cut 15";
				penColor = "196,60,11";
				penNumber = 35;
				break;
			case 13:
				penName = "V-Cut 0";
				penColor = "17,4,130";
				penNumber = 36;
				break;
			case 14:
			case 15:
				penName = "Milling Multipass";
				penColor = "255,161,0";
				penNumber = 37;
				break;
			default:// PEN case
				penName = "Pen";
				penColor = "231,71,24";
				penNumber = 0;
			}
			// Same header form as the regmark layer in open: select pen, LN name and LC RGB
			// colour, each terminated.
			data.add(HPGL2CommandBuilder.SelectPen(penNumber));
			data.add(HPGL2CommandBuilder.Terminator);
			data.add(new StringBuilder().append("LN").append(penName).toString());
			data.add(HPGL2CommandBuilder.Terminator);
			data.add(new StringBuilder().append("LC").append(penColor).toString());
			data.add(HPGL2CommandBuilder.Terminator);
			port.write(data);
		}
		for (ICutPath path : layer.getPaths())
		{
			cut(path);
		}
	}

	@Override
	public void cut(ICutFile file) throws IOException, CutterException
	{
		for (ICutLayer layer : file.getLayers())
		{
			cut(layer);
		}
	}

	@Override
	public void close() throws IOException, CutterException, InterruptedException
	{
		ByteString data = HPGL2CommandBuilder.PenUp(0,0).add(HPGL2CommandBuilder.Terminator);
		port.write(data);
		// close the port here
		if(port != null)
			port.close();
	}


	@Override
	public boolean hasUI()
	{
		return false;
	}

	@Override
	public boolean driverSupports(SupportedFeature sf) 
	{
		// Only these three features are reported; every other one, curves included, is reported
		// unsupported.
		if(sf == SupportedFeature.MULTILAYERSETTINGS)	return true;
		if(sf == SupportedFeature.CUTLAYER)				return true;
		if(sf == SupportedFeature.LAYEROPTIONS)			return true;
		return false;		
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		return new JPanel();
	}
	
	private int convertToUnits(int dpi)
	{
		// no conversion is applied
		return dpi;
	}

	// returns the point with x and y swapped
	private Point convertToUnits(Point p)
	{
		// Puts y first to match the (y, x) order the pen commands use elsewhere.
		return new Point(convertToUnits(p.y), convertToUnits(p.x));
	}
}
