/*
 * Drives a Graphtec table cutter by turning a cut file into GPGL commands, written through a
 * BufferedPort that wraps the given port. Calls run in order: setRotation if needed, then open,
 * then cut for a file, a layer or a single path, then close. open opens the port, builds the
 * rotation transform and, when alignment is requested, sends four-mark detection commands. close
 * moves home, resets the mark settings and closes the port. The point transform and the isPortOpen
 * flag carry state between these steps.
 */
package onyx.cutters.graphtec;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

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
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutOption;
import onyx.cutter.ICutterDriver.Rotate;
import onyx.cutter.ICutterDriver.SupportedFeature;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.UnitConvert;

public class GraphtecTableCutterDriver extends AbstractCutterDriver
{
	/**
	 * Maps cut-file points into the cutter's frame; it stays the identity until open replaces it,
	 * so paths cut before open are not rotated.
	 */
	private AffineTransform pointTransformer;
	/**
	 * Read only by open, so setRotation must be called before open to take effect.
	 */
	private Rotate rotation;
	
	/**
	 * Set only after port.open succeeds, so cleanup never writes to or closes a port that failed
	 * to open.
	 */
	boolean isPortOpen;
	/**
	 * Set to true just before open, cut(layer) or cut(path) rethrows a failure; only the
	 * constructors set it back to false.
	 */
	boolean interrupted;

	public GraphtecTableCutterDriver(IPort port)
	{
		super(port);
		// Replaces the port the superclass stored with a buffered wrapper, so every later write
		// goes through the buffer.
		this.port = new BufferedPort(port);
		
		this.pointTransformer = new AffineTransform();
		this.rotation = Rotate.ROTATE_0;
		
		this.isPortOpen = false;
		this.interrupted = false;
	}
	
	public GraphtecTableCutterDriver(IPort port, ICutterSetting cutterSettings,
									 ICutJobSetting jobSetting, Collection<ICutLayerSetting> layerSettings)
	{
		super(port, cutterSettings, jobSetting, layerSettings);
		this.port = new BufferedPort(port);
		
		this.pointTransformer = new AffineTransform();
		this.rotation = Rotate.ROTATE_0;
		
		this.isPortOpen = false;
		this.interrupted = false;
	}

	public void open(ICutFile file) throws IOException, CutterException, InterruptedException
	{
		try
		{
			port.open();

			isPortOpen = true;

			// Grab the mark thickness (inches)
			double markThickness = 0.03;
			// Scans every option; if MarkThickness appears more than once the last value wins, and
			// without it 0.03 inches is used.
			for (ICutOption option : file.getCutOptions())
			{
				if (option.getOptionName().equals("MarkThickness"))
					markThickness = DefaultParser.parseDouble(option.getOptionValue());
			}

			Collection regmarks = file.getRegistrationMarks();

			// Build the rotation transform
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, file);

			// Grab the top left, top right and bottom left marks
			Point topLeft     = CutFileUtils.getTopLeftMark    (file, rotation).getPoint();
			Point topRight    = CutFileUtils.getTopRightMark   (file, rotation).getPoint();
			Point bottomLeft  = CutFileUtils.getBottomLeftMark (file, rotation).getPoint();
			int   markCount   = regmarks.size();
			
			Rotate cutterRotation = Rotate.ROTATE_180;

			// If alignment requested, send alignment commands
			if (file.getAlignment() != CutAlignmentMethod.NONE)
			{
				// Mark commands are sent only when alignment is requested; otherwise just the
				// factor and offset setup below is written.
				port.write(GPGLCommandBuilder.SetStep());
				
				port.write(GPGLCommandBuilder.BeginMarkCommands());
				port.write(GPGLCommandBuilder.Copies(1, 1));
				port.write(GPGLCommandBuilder.MarkArrays(101, 101));
				port.write(GPGLCommandBuilder.MediaLoadDirection(GPGLCommandBuilder.MediaDirection.NORMAL));
				
				port.write(GPGLCommandBuilder.MarkLength(convertToUnits(UnitConvert.inches2mm(0.5))));
				port.write(GPGLCommandBuilder.MarkShape(GPGLCommandBuilder.MarkShape.TYPE2));
				port.write(GPGLCommandBuilder.MarkThickness(convertToUnits(UnitConvert.inches2mm(markThickness))));
				port.write(GPGLCommandBuilder.MarkOffset(0, 0));
				port.write(GPGLCommandBuilder.DistanceCorrecton(true));
				
				// Width and height are the distances from the top-left mark to the top-right and
				// bottom-left marks, scaled by convertToUnits; marks 500 apart give 200.
				int width = convertToUnits(Math.abs(topRight.x - topLeft.x));
				int height = convertToUnits(Math.abs(bottomLeft.y - topLeft.y));
				
				// Height is passed before width.
				port.write(GPGLCommandBuilder.Perform4MarkDetection(height, width));
				
				port.write(GPGLCommandBuilder.EndMarkCommands());
				port.write(GPGLCommandBuilder.LineType(0));
			}			
			
			// Set up initial cutter settings
			port.write(GPGLCommandBuilder.Factor(100, 100, 100));
			port.write(GPGLCommandBuilder.Offset(0, 0));
		}
		catch (final InterruptedException e)
		{
			// Flags the failure and rethrows; if the port already opened it stays open, so the
			// caller still needs close to release it.
			interrupted = true;
			throw e;
		}
		catch (IOException e)
		{
			interrupted = true;
			throw e;
		}
	}

	public void setRotation(Rotate rotate)
	{
		rotation = rotate;
	}
	
	private void cleanup() throws IOException
	{
		// Does nothing unless open succeeded; the finally block closes the port and clears the
		// flag even if writing the reset command fails.
		if (port != null && isPortOpen)
		{
			try
			{
				port.write(GPGLCommandBuilder.ResetMarkCommands());
			}
			finally
			{
				port.close();
				isPortOpen = false;
			}
		}
	}

	public void cut(ICutFile file) throws IOException, CutterException, InterruptedException
	{
		for (ICutLayer layer : file.getLayers())
			cut(layer);
	}

	public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException
	{
		// Starts from the driver's default layer setting, which a named setting below may replace.
		GraphtecCutLayerSetting layerSetting = (GraphtecCutLayerSetting) getLayerSetting();
		
		try
		{
			String settingName  = layer.getCutLayerSettingName();
			String manualName = GraphtecCutter.getString("manual_setting_name");
			
			for (ICutLayerSetting setting : getLayerSettings())
			{
				// Names match ignoring case and the last match wins, but a name equal to the
				// manual setting name keeps the default; that check is case-sensitive.
				if (settingName != null && settingName.equalsIgnoreCase(setting.getName()))
				{
					if (!settingName.equals(manualName))
						layerSetting = (GraphtecCutLayerSetting) setting;
				}
			}
			
			if (layerSetting != null)
			{
				// Mode 1 sends a stored cutting condition. Mode 2 sends speed, then acceleration
				// scaled by ten with force, so acceleration 1.5 becomes 15. Any other mode writes
				// no settings, and the paths are cut as before.
				if (layerSetting.useCuttorOrCondition == 1)
				{
					port.write(GPGLCommandBuilder.Condition(layerSetting.getCondition()));
				}
				else if (layerSetting.useCuttorOrCondition == 2)
				{
					port.write(GPGLCommandBuilder.Speed(layerSetting.getSpeed()));
					port.write(GPGLCommandBuilder.AccelerationAndForce((int) (layerSetting.getAcceleration()*10.0), layerSetting.getForce()));
				}
			}

			for (ICutPath path : layer.getPaths())
				cut(path);
		}
		catch (InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}

	public void cut(ICutPath path) throws IOException, CutterException, InterruptedException
	{
		try
		{
			Collection<IPathSegment> segments;

			// As written, driverSupports reports no CURVES support, so flattened segments are used
			// and the cubic branch is reached only if a subclass overrides driverSupports.
			if (driverSupports(SupportedFeature.CURVES))
				segments = path.getPathSegments();
			else
				segments = path.getPathSegmentsFlattened();

			// One scratch point is reused for move and line targets, since each one is converted
			// and written before the next transform.
			Point transformedPoint = new Point();
			for (IPathSegment segment : segments)
			{
				if (segment instanceof MoveToSegment)
				{
					Point p = segment.getEndPoint();
					pointTransformer.transform(p, transformedPoint);
					// Coordinates are sent as (y, x), swapping axes for the cutter, after each is
					// scaled into cutter units.
					port.write(GPGLCommandBuilder.MoveTo(convertToUnits(transformedPoint.y), convertToUnits(transformedPoint.x)));
				}
				else if (segment instanceof LineToSegment)
				{
					Point p = segment.getEndPoint();
					pointTransformer.transform(p, transformedPoint);
					port.write(GPGLCommandBuilder.CutTo(convertToUnits(transformedPoint.y), convertToUnits(transformedPoint.x)));
				}
				else if (segment instanceof CubicToSegment) // curves supported
				{
					Point p1 = segment.getStartPoint();
					Point p2 = segment.getFirstControlPoint();
					Point p3 = segment.getSecondControlPoint();
					Point p4 = segment.getEndPoint();

					// These transforms write back into the points the segment returned rather than
					// into the scratch point.
					pointTransformer.transform(p1, p1);
					pointTransformer.transform(p2, p2);
					pointTransformer.transform(p3, p3);
					pointTransformer.transform(p4, p4);

					port.write(GPGLCommandBuilder.BezierCurve(convertToUnits(p1), convertToUnits(p2), convertToUnits(p3), convertToUnits(p4), true));
				}
			}
		}
		catch (IOException e)
		{
			interrupted = true;
			throw e;
		}
	}

	public void close() throws IOException, CutterException, InterruptedException
	{
		try
		{
			// Returns the head to the origin; cleanup runs in finally, so the port is closed even
			// if this write fails.
			port.write(GPGLCommandBuilder.MoveTo(0, 0));
		}
		finally
		{
			cleanup();
		}
	}

	public boolean hasUI()
	{
		return false;
	}

	public boolean driverSupports(SupportedFeature feature)
	{
		final SupportedFeature support = feature;

		// Only multi-layer settings, cut layers and layer options are reported as supported; every
		// other feature, curves included, gets false.
		if (support == SupportedFeature.MULTILAYERSETTINGS)
			return true;
		else if (support == SupportedFeature.CUTLAYER)
			return true;
		else if (support.equals(SupportedFeature.LAYEROPTIONS))
			return true;
		else if (support.equals(SupportedFeature.JOBOPTIONS))
			return false;

		return false;
	}

	public JComponent createProxy(UIProperty prop, UIType type)
	{
		return new JPanel();
	}
	
	protected static int convertToUnits(final int mm)
	{
		// Divides by 2.5 and truncates toward zero: 25 gives 10, 7 gives 2 and -7 gives -2.
		return (int) ((float) mm / 2.5F);
	}
	
	// Axes are swapped for the cutter coordinate system
	protected static Point convertToUnits(Point p)
	{
		return new Point(convertToUnits(p.y), convertToUnits(p.x));
	}
	
	protected static int convertFromUnits(final int units)
	{
		// Multiplies by 2.5 and truncates, the inverse of convertToUnits: 10 gives 25 and 3 gives
		// 7. A round trip can lose up to 2, since 7 goes to 2 and back to 5.
		return (int) ((float) units * 2.5F);
	}
}
