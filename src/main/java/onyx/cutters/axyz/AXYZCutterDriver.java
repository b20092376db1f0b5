/*
 * Turns a cut file into numbered G-code lines and writes them to the port. open names the output
 * file for folder ports, sets up a transform that flips y against the file height, writes a header
 * with tool and spindle commands, then plunges at each registration mark. cut walks the layers and
 * their paths, and close ends the program with M30 and closes the port. The feed, plunge and depth
 * chosen in cut(ICutLayer) are held in fields for the path commands that follow, and lineNumber
 * rises across every command of the job, so the calls must come in the order open, cut, close.
 */
package onyx.cutters.axyz;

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
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutfile.RollJobInfo;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class AXYZCutterDriver extends BasicCutterDriver
{
	//----------------------------------------------------------------------------------- private member variables 
	
	private AffineTransform pointTransformer;
	/**
	 * These three are set per layer in cut(ICutLayer) and stay zero until then, so on a fresh
	 * driver the registration marks in open lift relative to a depth of 0.
	 */
	private double feedSpeedValue = 0;
	private double plungeSpeedValue = 0;
	private double depthAdjustValue = 0;
	/**
	 * Shared counter for the N word of every command; it is never reset after construction.
	 */
	long lineNumber;
	String CRLF;
	
	
	//------------------------------------------------ state tracking
	boolean isPortOpen;
	boolean interrupted;
	
	//------------------------------------------------------------------------------- constructor
	public AXYZCutterDriver(final IPort port, final ICutterSetting cutterSetting, final ICutJobSetting jobSetting, final Collection<ICutLayerSetting> layerSettings, boolean autoCut)
	{
		super(port, cutterSetting, jobSetting, layerSettings, autoCut);
		// Folder ports are kept as they are because open casts them to FolderPort; any other port
		// is wrapped in a BufferedPort.
		if (port.type() == PortType.Folder) {
			this.port = port;
		} else {
			this.port = new BufferedPort(port);
		}
		pointTransformer = new AffineTransform();
		isPortOpen = false;
		interrupted = false;
		lineNumber = 0;
		CRLF = "\r\n";
	}
	//---------------------------------------------------------------------------------ICutterDriver Implementation
	public void setRotation(Rotate rotate) {
		//nothing
	}
	
	public void open(final ICutFile file) throws IOException, CutterException, InterruptedException {
		try {
			String fileName = file.getFileName();
			
			if (port.type() == PortType.Folder) {
				if(!fileName.isEmpty()){
					// Everything from the first dot onward is dropped, so "part.v2.svg" becomes
					// "part.nc", and an empty name becomes ".nc".
					int extension = fileName.indexOf('.');
					if(extension >= 0){
						fileName = fileName.substring(0, extension);
					}
				}
				fileName = fileName + ".nc";
				((FolderPort)port).setFile(fileName);
			}
			
			//---------------------------------------------------------------- open port
			port.open();
			isPortOpen = true;
			
			//---------------------------------------------------------------- setup point transformer
			pointTransformer.scale(1, -1);   // the printer has y coordinates going up
			// Together with the scale, a point (x, y) maps to (x, height - y), which puts the
			// origin at the bottom edge.
			pointTransformer.translate(0, -file.getHeight_mm());
			
			//-------------------------------------------------------- setup printer for the job
			final Point dst = new Point(0, 0);
			ByteString bs = new ByteString(1024);
			// G90 selects absolute positions and G20 selects inch units, matching convertToInches.
			bs.add(commandBuilder("G90G20"));
			bs.add(commandBuilder("(avs camera)"));
			// With fresh numbering the header reads N0G90G20, N10(avs camera), N20M6T1000 and
			// N30M3 S1000.
			bs.add(commandBuilder(toolCommand(1000)));
			bs.add(commandBuilder(spindleCommand(1000)));
			
			port.write(bs);
			bs.clear();
			
			//-------------------------------------------------------- print each registration mark
			final Collection<? extends ICutRegMark> marks = file.getRegistrationMarks();
			
			for (ICutRegMark mark : marks) {
				final Point pt = mark.getPoint();
				
				// The transformed point is stored in dst and rounded to whole units, because dst
				// is a Point.
				pointTransformer.transform(pt, dst);
				
				// Each mark gets a rapid lift to depth+0.7, a rapid move to the mark in inches
				// with no feed, and a plunge to the depth with no F word.
				bs.add(commandBuilder(penUp(depthAdjustValue))).add(commandBuilder(line(convertToInches(dst.x), convertToInches(dst.y), true, true, 0)));
				bs.add(commandBuilder(penDown(depthAdjustValue,0)));
				port.write(bs);
				bs.clear();
			}

		} catch (IOException ex) {
			// The port is left open here; only close runs cleanup.
			interrupted = true;
			throw ex;
		}
	}
	//---------------------------------------------------------------------------------ICutterDriver Implementation
	private void cleanup() throws IOException {
		// Checking isPortOpen means a second close does not close the port again.
		if ((port != null) && isPortOpen) {
			port.close();
			isPortOpen = false;
		}
	}

	public void cut(final ICutFile file) throws IOException, CutterException, InterruptedException {
		final Collection<? extends ICutLayer> layers = file.getLayers();
		
		for (ICutLayer layer : layers) {
			//apply cutLayer settings
			cut(layer);
		}
	}

	public void cut(final ICutLayer layer) throws IOException, CutterException, InterruptedException {
		// Starts from the driver's default layer setting; the cast requires every layer setting to
		// be an AXYZCutLayerSetting.
		AXYZCutLayerSetting rayerSetting = (AXYZCutLayerSetting)getLayerSetting();
		
		ByteString bs = new ByteString(1024);

		//get CutLayerSetting from layer. name here, but pass AXYZCutLayerSetting from AXYZCutter
		String layerName = layer.getCutLayerSettingName();
		for(ICutterSetting setting : getLayerSettings()){
			// Names are matched ignoring case, and the last matching entry wins; a null layer name
			// keeps the default.
			if(layerName != null && layerName.equalsIgnoreCase(setting.getName())){
				// Both manual names are compared exactly, and a match on either keeps the default
				// instead of the matched entry.
				if (layerName.equals("Manual/Device Settings")) {
					rayerSetting = (AXYZCutLayerSetting)getLayerSetting();
				} else if (layerName.equals(AXYZCutter.getString("manual_setting_name"))){
					rayerSetting = (AXYZCutLayerSetting)getLayerSetting();
				}else {
					rayerSetting = (AXYZCutLayerSetting) setting;
				}
			}
		}
		
		// The layer name is written as a G-code comment in parentheses, before the layer's tool
		// change and spindle start.
		bs.add(commandBuilder("("+layer.getName()+")"));
		bs.add(commandBuilder(toolCommand(rayerSetting.toolSelected)));
		bs.add(commandBuilder(spindleCommand(rayerSetting.spindleSpeedValue)));
		
		port.write(bs);
		bs.clear();
		
		// These values are stored only after the header is written, and every path of this layer
		// reads them.
		feedSpeedValue = rayerSetting.feedSpeedValue;
		plungeSpeedValue = rayerSetting.plungeSpeedValue; 
		depthAdjustValue = rayerSetting.depthAdjustValue;
		
		final Collection<? extends ICutPath> paths = layer.getPaths();
		
		for (ICutPath path : paths) {
			cut(path);
		}
		
	}
	
	public void cut(final ICutPath path) throws IOException, CutterException {
		final Point dst = new Point(0, 0);
		Point src;
		Point src2;
		Point src3;
		boolean up = true;
		
		// driverSupports reports false for CURVES, so flattened segments are requested.
		final Collection<? extends IPathSegment> segments = this.driverSupports(SupportedFeature.CURVES) ? path.getPathSegments() : path.getPathSegmentsFlattened();

		ByteString bs = new ByteString(1024);
		// Rapid moves carry the layer feed until one LineTo directly follows another; after that
		// the feed drops to 0 and later rapid moves carry no F word.
		double thisFeedSpeed = feedSpeedValue;
		for (IPathSegment segment : segments) {
			if (segment instanceof MoveToSegment) {
				src = segment.getEndPoint();
				pointTransformer.transform(src, dst);
				// Each move lifts the tool, so the next LineTo plunges first.
				up = true;
				bs.add(commandBuilder(penUp(depthAdjustValue))).add(commandBuilder(line(convertToInches(dst.x), convertToInches(dst.y), true, true, thisFeedSpeed)));
				port.write(bs);
				bs.clear();
			}
			else if (segment instanceof LineToSegment) {
				src = segment.getEndPoint();
				pointTransformer.transform(src, dst);
				if(up){
					up = false;
					
					bs.add(commandBuilder(penDown(depthAdjustValue,plungeSpeedValue)));
					
					// Neither flag is set, so no G word is written and the move relies on the G1
					// from the plunge staying modal. For example, depth -0.25, plunge 20 and point
					// (5080, 2540) give "G1 Z-0.2500 F20.0000", then " X2.0000 Y1.0000 F" followed
					// by the feed.
					bs.add(commandBuilder(line(convertToInches(dst.x), convertToInches(dst.y), false, false, feedSpeedValue)));
				}else{
					thisFeedSpeed = 0;
					// Continued lines omit both the G word and the feed, relying on the G1 and the
					// feed already in effect.
					bs.add(commandBuilder(line(convertToInches(dst.x), convertToInches(dst.y),up,false, 0)));
				}
				port.write(bs);
				bs.clear();
				
			}
			else if (segment instanceof CubicToSegment) {
				src = segment.getFirstControlPoint();
				src2 = segment.getSecondControlPoint();
				src3 = segment.getEndPoint();

				// The control and end points are transformed in place, then written as an HPGL/2
				// Bezier with x and y swapped and scaled by convertToUnits, with no N number.
				pointTransformer.transform(src, src);
				pointTransformer.transform(src2, src2);
				pointTransformer.transform(src3, src3);
				
				final ByteString txt = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(src), convertToUnits(src2), convertToUnits(src3)).add(HPGL2CommandBuilder.Terminator);
				
				port.write(txt.getBytes());
			}
		}
	}
	
	public void close() throws IOException, CutterException, InterruptedException {
		try {
				ByteString bs = new ByteString(1024);
				// M30 ends the program. The port is closed on both the normal and the failing
				// path, and the IOException is then rethrown.
				bs.add(commandBuilder(endCommand()));
				port.write(bs);
				bs.clear();

			
			cleanup();
		} catch (IOException ex) {
			cleanup();
			throw ex;
		}

	}
	//---------------------------------------------------------------------------------Interface implementations
	public boolean enableRollServer() {
		// No roll server is offered: enable and disable report false, and read returns null.
		return false;
	}

	public RollJobInfo readRollServer() {
		return null;
	}

	public boolean disableRollServer() {
		return false;
		
	}

	public boolean hasUI() {
		return false;
	}

	public boolean driverSupports(SupportedFeature feature) {
		// Only multi-layer settings, cut layers and layer options are reported as supported; every
		// other feature, CURVES included, gets false.
		if(feature == SupportedFeature.MULTILAYERSETTINGS)
			return true;
		else if( feature == SupportedFeature.CUTLAYER )
			return true;
		else if( feature.equals(SupportedFeature.LAYEROPTIONS) )
			return true;
		else if( feature.equals(SupportedFeature.CURVES) )
			return false;
		return false;
	}

	
	public JComponent createProxy(UIProperty property, UIType type) {
		// An empty panel is returned, consistent with hasUI reporting false.
		return new JPanel();
	}
	
	//------------------------------------------------------------------------------- class utilities
	private static int convertToUnits(int onyxUnits) {
		// Divides by 2.5 and truncates toward zero, so 7 becomes 2 and -7 becomes -2.
		return (int)(((double)onyxUnits) / 2.5);
	}
	
	private Point convertToUnits(Point onyxPoint) {
		// The axes are swapped: the new x comes from the source y, and the new y from the source
		// x.
		return new Point(convertToUnits(onyxPoint.y), convertToUnits(onyxPoint.x));
	}
	
	private static double convertToInches(int onyxUnits){
	// 2540 units make one inch, so 5080 becomes 2.0.
	return ((double)onyxUnits) / 2540.0;
	}
	
	// prefixes each command with an N line number, counting up in steps of 10
	private ByteString commandBuilder(String command){
		// No space separates the number from the command, as in "N40G0 Z0.7000" followed by CRLF.
		ByteString commandString = new ByteString("N" + lineNumber).add(command).add(CRLF);
		lineNumber+=10;
		return commandString;
	}
	
	private String toolCommand(int toolNumber){
		return new String("M6T" + toolNumber);
	}
	
	private String spindleCommand(int spindleSpeed){
		return new String("M3 S" + spindleSpeed);
	}
	
	private String penUp(double invertedDepthValue){
		// The lift height is 0.7 above the layer depth; in a dot-decimal locale, a depth of -0.25
		// gives "G0 Z0.4500".
		double newZ = invertedDepthValue + 0.7;
		return new String("G0 Z" + String.format("%.4f",newZ));
	}

	private String penDown(double invertedDepthValue, double plungeSpeedValue){
		String speedAddition = new String("");
		// A zero or negative plunge speed leaves out the F word, as happens for the registration
		// marks in open.
		if(plungeSpeedValue > 0){
			speedAddition = " F" + String.format("%.4f", plungeSpeedValue);
		}
		double newZ = invertedDepthValue;
		return new String("G1 Z" + String.format("%.4f",newZ) + speedAddition);
	}
	
	private String line(double x, double y, boolean up, boolean down, double speed){
		String command = "";
		String addSpeed = "";
		// up takes precedence over down; when both are false the command starts with a space and
		// has no G word.
		if(up){
			command = "G0";
		}else if(down){
			command = "G1";
		}
		if(speed > 0){
			// Unlike the coordinates, the feed is not formatted, so 30 prints as "F30.0".
			addSpeed = " F" + speed;
		}
		return new String(command + " X" + String.format("%.4f",x) + " Y" + String.format("%.4f",y) + addSpeed);
	}
	
	private String arc(double centerX, double centerY, double endX, double endY){
		
		return new String("G2 X" + String.format("%.4f",centerX) + " Y" + String.format("%.4f",centerY) + " I" + String.format("%.4f",endX) + " J" + String.format("%.4f",centerY));
	}
	private String endCommand(){
		// M30 is the end-of-program command that close writes.
		return new String("M30");
	}
}
