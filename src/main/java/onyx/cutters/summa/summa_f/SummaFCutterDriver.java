/*
 * Drives a cutter through a port by writing pen, layer and colour commands to the device. open
 * names the output file when the port is a folder, works out a translation that shifts the artwork
 * away from the registration marks, writes the header and draws each mark. cut(ICutFile) then
 * walks the layers, cut(ICutLayer) sends each layer's tool header and then its paths, and
 * cut(ICutPath) writes the pen moves. The translation built in open is shared by every later cut
 * call, so open must run first, and close lifts the pen at the origin and then closes the port.
 */
package onyx.cutters.summa.summa_f;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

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
import onyx.cutter.ICutOption;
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
import onyx.framework.utils.DefaultParser;

public class SummaFCutterDriver extends BasicCutterDriver
{
	// This is used to transform points prior to cutting
	private AffineTransform pointTransformer = new AffineTransform();// identity

	public SummaFCutterDriver(IPort port, ICutterSetting cutterSetting, ICutJobSetting jobSetting, Collection<ICutLayerSetting> layerSettings,
			boolean advancedSettings)
	{

		super(port, cutterSetting, jobSetting, layerSettings, advancedSettings);
	}

	public void setRotation(ICutterDriver.Rotate rotate)
	{
		// not supported
		return;
	}

	public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		// Default mark size, used when the file has no MarkSize option.
		double markLength = 0.197;
		// If the port is a folder then prepare the prd file.
		if (port.type() == PortType.Folder)
		{
			String jobName = cutFile.getFileName();

			// An empty name skips the clean-up and leaves the file named only ".OXF".
			if (!jobName.isEmpty())
			{
				// Clean up the file name a bit
				int index = jobName.indexOf('_');
				if (index >= 0)
				{
					// Takes the ten characters that start two after the first underscore. A
					// shorter name keeps only what remains after that point.
					jobName = jobName.substring(Math.min(index + 2, jobName.length()), Math.min(index + 12, jobName.length()));
				}
				// Anything from the first dot onward is dropped, so "ab_cdefghijklmn.pdf" becomes
				// "defghijklm" and then "defghijklm.OXF".
				index = jobName.indexOf('.');
				if (index >= 0)
				{
					jobName = jobName.substring(0, index);
				}
			}

			jobName = jobName + ".OXF";
			// The cast is only reached when the port reports the Folder type.
			FolderPort fp = (FolderPort) port;
			fp.setFile(jobName);
		}

		port.open();
		// Determine the amount of inset required on the paper for regmarks
		Rectangle bounds = cutFile.calculateBoundingBox(true);
		Collection<ICutOption> co = cutFile.getCutOptions();
		Iterator<ICutOption> it = co.iterator();
		while (it.hasNext())
		{
			ICutOption option = it.next();
			// If several MarkSize options are present, the last one wins.
			if (option.getOptionName().equals("MarkSize"))
			{
				markLength = DefaultParser.parseDouble(option.getOptionValue());
			}
		}
		double units = 2540; // Force inches
		// The mark size is multiplied by 2540 units per inch. The default 0.197 gives 500.38,
		// which truncates to a shift of 500.
		int shift = (int) (markLength * units);
		// Move the contour to avoid regmarks
		pointTransformer = AffineTransform.getTranslateInstance(-(bounds.x - shift), -(bounds.y - shift));
		// send header

		ByteString buffer = new ByteString(1024);
		// The header is collected in one buffer and written with a single write call before any
		// mark is drawn.
		String line = ";OptiSCOUT;";
		buffer.add(line);
		// Select pen 99 before anything else
		buffer.add(HPGL2CommandBuilder.SelectPen(99));

		buffer.add(HPGL2CommandBuilder.Terminator);
		String layerName = "regmark";
		String color = "0,0,0";
		line = "LN" + layerName;
		buffer.add(line);
		buffer.add(HPGL2CommandBuilder.Terminator);
		line = "LC" + color;
		buffer.add(line);
		buffer.add(HPGL2CommandBuilder.Terminator);
		port.write(buffer);

		// Make some regmarks.
		Point ul;
		// One Point receives every transformed mark position, and ul then points at it. The += 250
		// therefore only changes that scratch point, and the next transform overwrites it.
		Point point = new Point(0, 0);
		Collection<ICutRegMark> mc = cutFile.getRegistrationMarks();
		Iterator<ICutRegMark> m = mc.iterator();
		while (m.hasNext())
		{
			ICutRegMark mark = m.next();
			ul = mark.getPoint();
			pointTransformer.transform(ul, point);
			ul = point;
			// 250 is half of the default shift of 500, so the pen starts at the top of a circle
			// whose centre is given to the arcs below.
			ul.y += 250;

			// Start the mark
			buffer = HPGL2CommandBuilder.PenUp(convertToUnits(ul.y), convertToUnits(ul.x)).add(HPGL2CommandBuilder.Terminator);
			port.write(buffer.getBytes());

			// Put the pen down
			buffer = HPGL2CommandBuilder.PenDown().add(HPGL2CommandBuilder.Terminator);
			port.write(buffer.getBytes());
			// draw the marker as four quarter arcs
			buffer = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(ul.y) - (shift / 2), convertToUnits(ul.x), -90);
			port.write(buffer.getBytes());
			buffer = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(ul.y) - (shift / 2), convertToUnits(ul.x), -90);
			port.write(buffer.getBytes());
			buffer = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(ul.y) - (shift / 2), convertToUnits(ul.x), -90);
			port.write(buffer.getBytes());
			buffer = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(ul.y) - (shift / 2), convertToUnits(ul.x), -90);
			port.write(buffer.getBytes());
		}
	}

	public void cut(ICutPath cutPath) throws IOException, CutterException
	{
		// A single scratch point is reused for every move and line segment in the path.
		final Point workPoint = new Point(0, 0);
		// in case the device doesn't support curves, just get the flattened
		// version of the path automatically.
		Collection<IPathSegment> segments = this.driverSupports(ICutterDriver.SupportedFeature.CURVES) ? cutPath.getPathSegments() : cutPath.getPathSegmentsFlattened();

		Iterator<IPathSegment> i = segments.iterator();
		while (i.hasNext())
		{
			IPathSegment segment = i.next();
			// A move lifts the pen to the transformed end point, and a line lowers the pen to its
			// end point. Segments of other kinds are skipped.
			if (segment instanceof MoveToSegment)
			{
				Point endPoint = segment.getEndPoint();
				pointTransformer.transform(endPoint, workPoint);
				ByteString buffer = HPGL2CommandBuilder.PenUp(convertToUnits(workPoint.y), convertToUnits(workPoint.x)).add(HPGL2CommandBuilder.Terminator);
				port.write(buffer.getBytes());
			}
			else if (segment instanceof LineToSegment)
			{
				Point endPoint = segment.getEndPoint();
				pointTransformer.transform(endPoint, workPoint);
				ByteString buffer = HPGL2CommandBuilder.PenDown(convertToUnits(workPoint.y), convertToUnits(workPoint.x)).add(HPGL2CommandBuilder.Terminator);
				port.write(buffer.getBytes());
			}
			else if (segment instanceof CubicToSegment)
			{
				Point c1 = segment.getFirstControlPoint();
				Point c2 = segment.getSecondControlPoint();
				Point p = segment.getEndPoint();
				// The transform writes back into the Point objects that the segment returned.
				pointTransformer.transform(c1, c1);
				pointTransformer.transform(c2, c2);
				pointTransformer.transform(p, p);
				ByteString buffer = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(c1), convertToUnits(c2), convertToUnits(p)).add(
						HPGL2CommandBuilder.Terminator);
				port.write(buffer.getBytes());
			}
		}
	}

	// Swaps x and y into device order
	private Point convertToUnits(Point inches)
	{
		// Builds the device point with y first and x second.
		return new Point(convertToUnits(inches.y), convertToUnits(inches.x));
	}

	private int convertToUnits(int inches)
	{
		// Returns the value unchanged, so coordinates go out in the same units the cut file uses.
		return inches;
	}

	public void cut(ICutLayer layer) throws IOException, CutterException
	{
		// The driver's current layer setting is the default, which a matching named setting below
		// can replace.
		SummaFCutLayerSetting layerSetting = (SummaFCutLayerSetting) getLayerSetting();
		String name = layer.getCutLayerSettingName();

		// need the settings for this layer...
		Collection<? extends ICutterSetting> layerSettings = this.getLayerSettings();
		Iterator<? extends ICutterSetting> i = layerSettings.iterator();
		while (i.hasNext())
		{
			ICutterSetting cutterSetting = i.next();
			// Names match without regard to case, and when several settings match, the last one
			// decides. A match on either manual setting name clears the choice, so no tool header
			// is sent and the device keeps its own settings.
			if (name != null && name.equalsIgnoreCase(cutterSetting.getName()))
			{
				if (name.equals("Manual/Device Settings"))
				{
					layerSetting = null;
					continue;
				}
				if (name.equals(SummaCutter.getString("manual_setting_name")))
				{
					layerSetting = null;
					continue;
				}
				layerSetting = (SummaFCutLayerSetting) cutterSetting;
			}
		}

		if (layerSetting != null)
		{
			// go ahead and send settings to the device
			// first send layer info
			ByteString buffer = new ByteString(1024);

			String toolName = null;
			String toolColor = null;
			int pen = 0;

			// pen number, layer name and layer color for each tool
			switch (layerSetting.toolSelected)
			{
				case 1:
					toolName = "Drag Knife";
					toolColor = "0,255,0";
					pen = 1;
					break;
				case 2:
					toolName = "Cut Out Knife";
					toolColor = "255,0,0";
					pen = 19;
					break;
				case 3:
					toolName = "Cut Out Knife Multipass";
					toolColor = "128,0,0";
					pen = 19;
					break;
				case 4:
					toolName = "Kiss Cutting Knife";
					toolColor = "0,0,255";
					pen = 20;
					break;
				case 5:
					toolName = "Creasing Wheel";
					toolColor = "191,191,64";
					pen = 21;
					break;
				case 6:
					toolName = "Oscillating knife";
					toolColor = "39,126,54";
					pen = 22;
					break;
				case 7:
					toolName = "POT";
					toolColor = "153,153,102";
					pen = 23;
					break;
				case 9:
					toolName = "V-Cut 45";
					toolColor = "184,170,50";
					pen = 32;
					break;
				case 10:
					toolName = "V-Cut 30";
					toolColor = "167,167,167";
					pen = 33;
					break;
				case 11:
					toolName = "V-cut 22.5";
					toolColor = "121,33,150";
					pen = 34;
					break;
				case 12:
					toolName = "V-Cut 15";
					toolColor = "196,60,11";
					pen = 35;
					break;
				case 13:
					toolName = "V-Cut 0";
					toolColor = "17,4,130";
					pen = 36;
					break;
				case 14:
				case 15:
					toolName = "Milling Multipass";
					toolColor = "255,161,0";
					pen = 37;
					break;
				case 8:
					toolName = "Rotary Knife";
					toolColor = "44,131,79";
					pen = 24;
					break;
				case 0:
				default:
					toolName = "Pen";
					toolColor = "231,71,24";
					pen = 0;
					break;
			}
			// The header order matches the one in open: select the pen, then give the layer name
			// (LN) and colour (LC), each followed by the terminator.
			buffer.add(HPGL2CommandBuilder.SelectPen(pen));
			buffer.add(HPGL2CommandBuilder.Terminator);

			String line = "LN" + toolName;
			buffer.add(line);
			buffer.add(HPGL2CommandBuilder.Terminator);
			line = "LC" + toolColor;
			buffer.add(line);
			buffer.add(HPGL2CommandBuilder.Terminator);

			port.write(buffer);
		}

		// Paths are cut after the header, so they use the pen just selected.
		Collection<ICutPath> paths = layer.getPaths();
		Iterator<ICutPath> p = paths.iterator();

		while (p.hasNext())
		{
			ICutPath path = p.next();
			this.cut(path);
		}
	}

	public void cut(ICutFile cutFile) throws IOException, CutterException
	{
		// Layers are cut in the order the collection returns them, and each one may switch tools.
		Collection<ICutLayer> layers = cutFile.getLayers();
		Iterator<ICutLayer> l = layers.iterator();
		while (l.hasNext())
		{
			ICutLayer layer = l.next();
			this.cut(layer);
		}
	}

	public void close() throws IOException, CutterException, InterruptedException
	{
		// The pen is lifted at the origin before the port closes.
		ByteString closeCmd = HPGL2CommandBuilder.PenUp(0, 0).add(HPGL2CommandBuilder.Terminator);
		port.write(closeCmd);
		if (port != null)
		{
			port.close();
		}
	}

	public boolean hasUI()
	{
		return false;
	}

	public boolean driverSupports(ICutterDriver.SupportedFeature feature)
	{
		// Reports CUTLAYER, so callers send whole layers through cut(ICutLayer) rather than single
		// paths. Every feature not listed, CURVES included, returns false.
		if (feature == ICutterDriver.SupportedFeature.MULTILAYERSETTINGS)
		{
			return true;
		}
		else if (feature == ICutterDriver.SupportedFeature.CUTLAYER)
		{
			// an indication that cut layer calls will be used instead
			// of the cut path calls.
			return true;
		}
		else if (feature == ICutterDriver.SupportedFeature.LAYEROPTIONS)
		{
			return true;
		}
		return false;
	}

	public JComponent createProxy(UIProperty context, UIType type)
	{
		return new JPanel(); // empty
	}
}
