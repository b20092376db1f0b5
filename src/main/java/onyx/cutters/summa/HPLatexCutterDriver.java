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
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.cutters.summa.summa.SummaCutter;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;

/**
 * The implementation of the ICutterDriver interface specific to the Summa Cutter
 */
public class HPLatexCutterDriver extends BasicCutterDriver {

	private DMPL language;
	  
	// Registration mark modes, indexed by the job setting's OPOSValue
	private String[] OPOS_values = { 
		"OPOS",
		"XY_ADJUST",
		"XY_ALIGN",
		"X_ALIGN",
		"OPOS_XY"
	};

	// RollServer
	private boolean rollServerEnabled;
	
	private boolean interrupted;
	
	private AffineTransform pointTransformer;
	private Rotate rotation = Rotate.ROTATE_0;
	
	private boolean isPortOpen = false;

	/**
	 * Creates the cutter driver interface and initializes
	 * the port that will be used to the language 
	 * 
	 * @param port The communication port to use for communcations with the cutter
	 * @param cutterSetting ICutterSettings for the cutter
	 * @param cutJobSetting The ICutJobSettings for the given cutter
	 * @param layerSettings The list of ICutLayerSettings for the given cutter
	 * @param overrideDistanceValues
	 */
	public HPLatexCutterDriver(IPort port, ICutterSetting cutterSetting,
							ICutJobSetting cutJobSetting, Collection<ICutLayerSetting> layerSettings, 
							boolean overrideDistanceValues) {		
		super(port, cutterSetting, cutJobSetting, layerSettings, overrideDistanceValues);
		language = new DMPL();
		
		if(port.type() == PortType.Folder) {
			this.port = port;
		}
		else {
			// Serial, network and other streamed ports are wrapped in a BufferedPort; a folder
			// port is kept as given because open() casts it to FolderPort to set the output file
			// name.
			this.port = new BufferedPort(port);
		}
	}

	public HPLatexCutterDriver(IPort port, boolean overrideDistanceValues) {
		super(port, overrideDistanceValues);
		language = new DMPL();
		
		// Same port rule as the full constructor: only a folder port stays unwrapped, so the
		// FolderPort cast in open() keeps working.
		if(port.type() == PortType.Folder) {
			this.port = port;
		}
		else {
			this.port = new BufferedPort(port);
		}
	}

	/**
	 * Takes effect at the next open(), where the point transform and the mark lookups are built
	 * from this rotation.
	 */
	public void setRotation(Rotate rot) {
		rotation  = rot;
	}
	
	/**
	 * Prepares the cutter and sends the job setup before the layers are sent to be cut.
	 * 
	 * @param cutFile The ICutFile containing the layers and cut data to send to the cutter
	 * @throws IOException if a port communcation error occurs
	 * @throws CutterException if a general error occurs
	 * @throws InterruptedException if the cutter communication has been interrupted
	 */
	public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException {
		// Any InterruptedException raised while preparing the job sets the interrupted flag before
		// it is rethrown.
		try {
			double markSize = 0.11;
			
			// Grab the mark size from the cutfile 
			for(ICutOption opt : cutFile.getCutOptions()) {
				// The last "MarkSize" option wins; with none, the 0.11 default is used.
				if(opt.getOptionName().equals("MarkSize")) {
					markSize = DefaultParser.parseDouble(opt.getOptionValue());
				}
			}
			
			// Converts the mark size to device units at 2540 per unit, truncating: 0.11 gives 279.
			int markSizeUnits = (int) (markSize * 2540);
			
			// For flex job mark them with a nonzero index
			Collection<ICutLayer> layers = cutFile.getLayers();
		
			// Every layer whose setting has flexTool gets the layer count as its index, so all
			// flex layers share one nonzero index.
			for(ICutLayer layer : layers) {
				ICutLayer cutLayer = layer;
				
				String settingName = cutLayer.getCutLayerSettingName();
				
				// A layer without a setting name falls back to the driver's default layer setting
				// name.
				if(settingName == null) {
					settingName = getHPCutLayerSetting().getName();
				}

				for(ICutLayerSetting beugSetting : getLayerSettings()) {
					if(settingName.equalsIgnoreCase(beugSetting.getName())) {
						// Manual settings are skipped, since any other matching setting is cast to
						// HPLatexCutLayerSetting.
						if (!(beugSetting instanceof ManualCutLayerSetting)) {
							HPLatexCutLayerSetting setting = (HPLatexCutLayerSetting) beugSetting;
							if(setting.flexTool)
							{
								cutFile.setLayerIndex(cutLayer, layers.size());
							}
						}
						
					}
				}
				
			}
			
			// Folder output: write the rotated job to its own .plt file first
			if(port.type() == PortType.Folder)
			{
				
				String name = cutFile.getFileName();
				// An empty file name falls back to the barcode; if both are empty the file name
				// ends up as just ".plt".
				if(name.isEmpty()) {
					name = cutFile.getBarcode();
				}
				if(!name.isEmpty()) {
					int dot = name.indexOf('.');
					if(dot >= 0) {
						name = name.substring(0, dot);
					}
				}
				
				
				AffineTransform mirror = new AffineTransform();
				AffineTransform translate = new AffineTransform();
				
				// A rotation by pi turns the job 180 degrees, moving the marks to negative
				// coordinates.
				mirror.rotate(Math.PI);
				
				ICutFile mirroredFile = cutFile.createTransformedCutFile(mirror);
				
				ICutRegMark topleft = CutFileUtils.getTopLeftMark(mirroredFile);
	
				// Shifts the rotated job so its top-left mark lands on the origin.
				translate.translate(-topleft.x(), -topleft.y());
				mirroredFile = mirroredFile.createTransformedCutFile(translate);
				
				String prefix = "9";
				
				// A non-empty name is trimmed and gets the prefix; an empty name stays empty.
				if(!name.isEmpty()) {
					int underscore = name.indexOf('_');
					if(underscore >= 0) {
						// Drops the underscore and the character after it, so "ab_cd.plt" becomes
						// "d.plt".
						name = name.substring(underscore+2);
					}
					int dot = name.indexOf('.');
					if(dot >= 0) {
						name = name.substring(0, dot);
					}
					if(name.length() > 11) {
						// Long names keep characters 1 to 10, so a 15 character name shrinks to 10
						// characters before the prefix is added.
						name = name.substring(1, 11); 
					}
	
					name = prefix + name;
				}
				
				// Add the .plt file type to the file name.
				String fileName = name + ".plt";
	
				((FolderPort)port).setFile(fileName);
				
				// Open the script port
				port.open();
				// Marks the port as open so that cleanup() will close it after the rotated job is
				// written.
				isPortOpen = true;
				
				// Setup the language port
				language.setPort(port);
				
				// Start the command interpreter
				language.startCommandInterpreter();
				
				CutAlignmentMethod method = mirroredFile.getAlignment();
			
				Collection<ICutRegMark> marks = mirroredFile.getRegistrationMarks();
				
				// Determine the number of marks the file has.
				int numMarks = 0;
				for (ICutRegMark mark : marks)
				{
					if (!mark.getType().equals("XY")) {
						numMarks++;
					}
				}
				
				// Set up the transform for the cut file data
				pointTransformer = CutFileUtils.calculateRotateTransform(rotation, mirroredFile);

				// Margins are measured on the rotated and translated file, using the same rotation
				// as the cut data.
				ICutRegMark topLeft = CutFileUtils.getTopLeftMark(mirroredFile, rotation);

				final double topMargin = CutFileUtils.getTopRightMark(mirroredFile, rotation).x() - topLeft.x();

				double leftMargin = 0;
				
				// With more than four marks, the left margin is the gap from the top-left mark to
				// the nearest mark below it in the same column.
				if(numMarks > 4)
				{
					// Get the distance between the top and bottom marks for the offset value.
					// This offset value marks the width of the marks, which is the distance from top left to bottom left mark
					ICutRegMark nextClosestMark = null; // hint: it's on the left side
					for (ICutRegMark mark : marks)
					{
						if (mark.getType().compareTo("XY") == 0) { 
							continue;
						}
						
						mark = CutFileUtils.transformRegMark(pointTransformer, mark);
						
						// A mark counts as being in the top-left mark's column when it lies within
						// 10 units of it in x, below it in y, and closer than any mark found so
						// far.
						if (mark.x() <= topLeft.x() + 10 && topLeft.x() - 10 <= mark.x() &&
							mark.y() > topLeft.y() && (nextClosestMark == null || mark.y() < nextClosestMark.y())) {
							
								nextClosestMark = mark;
						}
					}
					if (nextClosestMark != null)
					{
						leftMargin = nextClosestMark.y() - topLeft.y();
					}
					else
					{
						// Use a fail-safe calculation.  Mark may not be within 10 units of X value
						leftMargin = CutFileUtils.getBottomLeftMark(mirroredFile, rotation).y() - topLeft.y();
					}
				}
				else
				{
					leftMargin = CutFileUtils.getBottomLeftMark(mirroredFile, rotation).y() - topLeft.y();
				}
				
				
				
				// Setup the total transformer with the rotation
				pointTransformer = CutFileUtils.calculateRotateTransform(rotation, mirroredFile);
				// Offsets every point by half a mark, so with a 279 unit mark each point moves by
				// 139 units in x and y.
				pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(markSizeUnits / 2, markSizeUnits / 2));
				
				HPLatexCutJobSetting setting = getHPCutJobSetting();
			
				// check for marks and turn registration marks on
				if (method == CutAlignmentMethod.AUTOMATIC) {
					// OPOSValue must be a valid index into OPOS_values (0 to 4). The mark count is
					// halved by the shift, so 8 marks give 4.
					language.setRegistrationMarks(OPOS_values[setting.OPOSValue], markSizeUnits, markSizeUnits, leftMargin,
							topMargin, numMarks >> 1);
				}
				
				if(setting.flexCutValue)
				{
					language.setFlexValues(setting.cutLength, setting.flexLength, setting.fullPressure, setting.flexPressure);
				}
				
				// Writes the whole rotated job, including stopCommandInterpreter and the
				// end-of-job commands, before the port is closed.
				cut(mirroredFile);
				
				
				// Cleanup the port after all the data has been sent.
				cleanup();
				
				// The second file takes its name from the file name only, without the barcode
				// fallback, and uses prefix "6"; the port is then reopened below for the unrotated
				// job.
				prefix = "6";
				
				name = cutFile.getFileName();
				if(!name.isEmpty()) {
					int underscore = name.indexOf('_');
					if(underscore >= 0) {
						name = name.substring(underscore+2);
					}
					int dot = name.indexOf('.');
					if(dot >= 0) {
						name = name.substring(0, dot);
					}
					if(name.length() > 11) {
						name = name.substring(1, 11); 
					}
	
					name = prefix + name;
				}
				
				fileName = name + ".plt";

				((FolderPort)port).setFile(fileName);
			}
			
			// Open the script port
			port.open();
			isPortOpen = true;
			
			// Setup the language port
			language.setPort(port);
			
			// Start the command interpreter
			language.startCommandInterpreter();

			// The unrotated job repeats the setup without cutting here; the caller sends the data
			// afterwards through cut(ICutFile).
			CutAlignmentMethod method = cutFile.getAlignment();
			// Collect the regestrations marks and isolate the ones used to cut with 
			Collection<ICutRegMark> marks = cutFile.getRegistrationMarks();
			
			// Determine the number of marks the file has.
			int numMarks = 0;
			for (ICutRegMark mark : marks)
			{
				if (!mark.getType().equals("XY")) {
					numMarks++;
				}
			}
			
			// Setup the cutfile transform
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);

			ICutRegMark topLeft = CutFileUtils.getTopLeftMark(cutFile, rotation);

			final double topMargin = CutFileUtils.getTopRightMark(cutFile, rotation).x() - topLeft.x();

			double leftMargin = 0;
			
			if(numMarks > 4)
			{
				// Get the distance between the top and bottom marks for the offset value.
				// This offset value marks the width of the marks, which is the distance from top left to bottom left mark
				ICutRegMark nextClosestMark = null; // hint: it's on the left side
				for (ICutRegMark mark : marks)
				{
					if (mark.getType().compareTo("XY") == 0) { 
						continue;
					}
					
					mark = CutFileUtils.transformRegMark(pointTransformer, mark);
					
					// Uses the same 10 unit column tolerance as the folder branch.
					if (mark.x() <= topLeft.x() + 10 && topLeft.x() - 10 <= mark.x() &&
						mark.y() > topLeft.y() && (nextClosestMark == null || mark.y() < nextClosestMark.y())) {
						
							nextClosestMark = mark;
					}
				}
				if (nextClosestMark != null)
				{
					leftMargin = nextClosestMark.y() - topLeft.y();
				}
				else
				{
					// Use a fail-safe calculation.  Mark may not be within 10 units of X value
					leftMargin = CutFileUtils.getBottomLeftMark(cutFile, rotation).y() - topLeft.y();
				}
			}
			else
			{
				leftMargin = CutFileUtils.getBottomLeftMark(cutFile, rotation).y() - topLeft.y();
			}
			
			
			
			// Setup the total transformer with the rotation
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);
			pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(markSizeUnits / 2, markSizeUnits / 2));
			
			
			HPLatexCutJobSetting setting = getHPCutJobSetting();
		
			// check for marks and turn registration marks on
			if (method == CutAlignmentMethod.AUTOMATIC) {
				language.setRegistrationMarks(OPOS_values[setting.OPOSValue], markSizeUnits, markSizeUnits, leftMargin,
						topMargin, numMarks >> 1);
			}
			
			if(setting.flexCutValue)
			{
				language.setFlexValues(setting.cutLength, setting.flexLength, setting.fullPressure, setting.flexPressure);
			}
		}
		catch(InterruptedException iex)
		{
			interrupted = true;
			throw iex;
		}
	}

	/**
     * Sends the segments of the path to the cutter as moves, lines and curves.
     * 
     * @param cutFile the path to cut
	 * @throws CutterException 
	 * @throws IOException 
	 * @throws InterruptedException 
     */
	public void cut(ICutPath cutFile) throws IOException, CutterException, InterruptedException {
		
		// Catches everything and rethrows as InterruptedException, IOException or CutterException;
		// any other runtime exception leads to a ClassCastException on the last cast.
		try
		{
			Point current = new Point();
			Collection<IPathSegment> segments;
			
			// If curves are not supported, the path is flattened into moves and lines.
			if (driverSupports(SupportedFeature.CURVES)) {
				segments = cutFile.getPathSegments();
			}
			else {
				segments = cutFile.getPathSegmentsFlattened();
			}

			for (IPathSegment segment : segments) {
				
				if (segment instanceof MoveToSegment) {
					
					Point point = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint());
					
					language.moveTo(point.x, point.y, false);

				}
				else if (segment instanceof LineToSegment) {
				
					Point point = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint());
					
					language.cutTo(point.x, point.y);

				}
				else if (segment instanceof CubicToSegment) {
					
					Point control1 = CutFileUtils.transformPoint(pointTransformer, segment.getFirstControlPoint());
					Point control2 = CutFileUtils.transformPoint(pointTransformer, segment.getSecondControlPoint());
					Point end = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint());
					
					language.bezierCurveCutTo(control1, control2, end);
				}
			}
				
		}
		catch(Exception ex)
		{
			if(ex instanceof InterruptedException) {
				interrupted = true;
				throw (InterruptedException)ex;
			}
			if(ex instanceof IOException) {
				throw (IOException)ex;
			}
			else {
				throw (CutterException)ex;
			}
		}
	}
	
	/**
	 * <b>cut</b> loops through an ICutLayer and begins cutting with the 
	 * appropriate settings for the layer.
	 * 
	 * @param cutLayer the cutLayer
	 * @throws IOException if a port communcation error occurs
	 * @throws CutterException if a general error occurs
	 * @throws InterruptedException if the communcations to the cutter has been interrupted or unable to complete
	 */
 	public void cut(ICutLayer cutLayer) throws IOException, CutterException, InterruptedException
 	{
 		try
 		{
			// Find the layer setting for the given cutLayer.
			// If layerSetting is null this is a manual cutlayer
			
			String settingName = cutLayer.getCutLayerSettingName();
			if(settingName == null) {
				settingName = getHPCutLayerSetting().getName();
			}
	
			HPLatexCutLayerSetting layerSetting = getHPCutLayerSetting(settingName);
			
			// The last setting whose name matches, ignoring case, wins. The two manual setting
			// names clear the setting so the device keeps its current tool.
			for(ICutterSetting beugSetting : getLayerSettings()) {
			
				if(settingName.equalsIgnoreCase(beugSetting.getName())) {
					if(settingName.equals("Manual/Device Settings")){
						layerSetting = null;
					}
					else if(settingName.equals(SummaCutter.getString("manual_setting_name"))) {
						layerSetting = null;
					}
					else {
						layerSetting = (HPLatexCutLayerSetting)beugSetting;
					}
				}
			}
			
			// If we find the layer setting set the tool 
			// (If the setting is null use the device's current tool)
			if(layerSetting != null) {
				
				int tool;
				
				// If we have flex enabled use tool 6
				if(layerSetting.flexTool) {
					// A flex layer always uses tool 6 and skips sending velocity and pressure.
					tool = 6;
				}
				else {
					tool = layerSetting.toolSelected;
					// Load the velocity and pressure values for the layer
					if(layerSetting.sendVelocity)
					{
						language.setVelocity(layerSetting.knifeVelocity);
					}
		
					if(layerSetting.sendPressure)
					{
						language.setForce(layerSetting.knifePressure);
					}
				}
				
				// Set the tool to use for the cutlayer
				language.setCut(tool);
			}
			
			// Always always make sure the pen is up after setting the tool
			language.penUp();
					
			for(ICutPath cutPath : cutLayer.getPaths())
			{
				cut(cutPath);
			}
 		}
 		catch(InterruptedException iex)
 		{
 			interrupted = true;
 			throw iex;
 		}
 	}

	/**
	 * Cuts all layers of the file and finishes the job. 
	 * 
	 * @param cutFile The ICutFile to be cut
	 * @throws IOException  if a port communcation error occurs
	 * @throws CutterException  if a general error occurs
	 * @throws InterruptedException  if the communcations to the cutter has been interrupted or unable to complete
	 */
	public void cut(ICutFile cutFile) throws IOException, CutterException, InterruptedException {
		
		try
		{

			// Load the registration marks before cutting
			if (cutFile.getAlignment() != CutAlignmentMethod.NONE) {
				// Marks are loaded while the command interpreter is still running, before it is
				// stopped for the cut data.
				language.loadRegistrationMarks();
			}
		
			language.stopCommandInterpreter();
	
			language.startCutData();

			// Cut the Data
			Collection<ICutLayer> layers;
			
			layers = cutFile.getLayers();
			
			for(ICutLayer cutLayer : layers)
			{
				cut(cutLayer);
			}
	
			HPLatexCutJobSetting setting = getHPCutJobSetting();
			
			// Check if the sheet should be cutoff
			if(setting != null) {
				// Cutting off the sheet takes priority over rewinding; rewinding moves back to 0,0
				// before the cut data stops.
				if( setting.supportsSheetCutOff && setting.cutOffSheetValue) {
					language.endOfPlot();
					language.cutOffMedia();
				}
				else if(setting != null && setting.rewindMediaValue) {
					language.moveTo(0, 0, false);
					language.stopCutData();
				}
				else { // stop cut data at the end of the job
					language.stopCutData();
				}
			}
			else
			{
				language.stopCutData();
			}
		}
		catch(InterruptedException iex)
		{
			interrupted = true;
			throw iex;
		}
	}
	
	/**
	 * Waits for an answer from the cutter on network and Summa USB ports, then closes the port.
	 * 
	 * @throws IOException if a port communcation error occurs
	 * @throws CutterException if a general error occurs
	 * @throws InterruptedException if the communcations to the cutter has been interrupted or unable to complete
	 */
	public void close() throws IOException, CutterException, InterruptedException {
		
		try
		{
			// Only TCPIP and SUMMAUSB ports are polled: up to 60 reads 2 seconds apart, about 2
			// minutes, stopping at the first non-empty reply. The reply itself is not checked.
			if (port.type() == PortType.TCPIP || port.type() == PortType.SUMMAUSB) {

				// Wait until the cutter answers or the attempts run out
				byte[] b = new byte[0];
				String status = new String(b);

				int count = 0;
				
				while(status.isEmpty() && count < 60) {
					ByteString v = new ByteString(port.read());
									
					status = v.toString();
					
					count++;
					
					Thread.sleep(2000);
				}
			}

			cleanup();
		}
		catch (IOException ioex)
		{
			// The port is closed on an I/O error too, before the error is rethrown.
			cleanup();
			throw ioex;
		}
		finally
		{
			// The port is also closed when the wait is interrupted or any other error occurs.
			cleanup();
		}
	}
	
	/**
	 * Helper method to call close on the port
	 */
	private void cleanup() throws IOException {
		// The isPortOpen flag makes repeated calls harmless, since only the first one closes the
		// port.
		if(port != null && isPortOpen) {
			port.close();
			isPortOpen = false;
		}
	}

	/**
	 * Enables RollServer commands for this cutter.
	 * 
	 * @return true if RollServer can be enabled, otherwise false.
	 */
	@Override
	public boolean enableRollServer() {
		try {
			port.open();
			isPortOpen = true;
			
			language.setPort(port);
			// On failure the port may be left open with isPortOpen set; a later cleanup() will
			// close it.
			language.startCommandInterpreter();
			
			rollServerEnabled = true;
			
			ErrorLog.getInstance().logDebug("RollServer is enabled.");
			
		} catch (IOException ioe) {
			ErrorLog.getInstance().logWarning("Unable to enable Roll Server: " + ioe.getLocalizedMessage());
			rollServerEnabled = false;
			
		} catch (InterruptedException ie) {
			ErrorLog.getInstance().logWarning("Roll Server operation interrupted: " + ie.getLocalizedMessage());
			rollServerEnabled = false;
		}
		
		return rollServerEnabled;
	}

	/**
	 * Reads the roll information from device.  This will instruct the device
	 * to scan for barcodes.
	 */
	@Override
	public RollJobInfo readRollServer() {
		
		try {
			RollJobInfo rollInfo = new RollJobInfo();
			
			String cmd = new String();
			int count = 0;
			
			// Only network and USB ports are polled
			if (port.type() == PortType.TCPIP || port.type() == PortType.USB) {
				
				while (true) {
					ByteString v = new ByteString(port.read());

					if(v.length() > 0) {
						if ( port.type() == PortType.TCPIP) {
							// Network replies are decoded as UTF-16 and USB replies as UTF-8. An
							// empty read keeps the previous command, so it is handled again.
							cmd = new String(v.getBytes(), "UTF-16");
							
						} else {
							cmd = new String(v.getBytes(), "UTF-8");
						}
					}
					
					if (cmd.length() > 0) {
						if (cmd.contains("<BC>")) {
							
							// Read barcode from substring
							rollInfo.barcode = cmd.substring(5, 15);
							if (cmd.charAt(4) == '9') {
								rollInfo.rotate = CutRotation.ROTATE_180;
							}
							
							// Close port, return jobInfo
							cleanup();
							ErrorLog.getInstance().logDebug("Rollserver - Scanned barcode: " + rollInfo.barcode);
							return rollInfo;
						}
						else if (cmd.contains("READY")) {
							ErrorLog.getInstance().logDebug("HPLatex: READY ");
						}
						else if (cmd.contains("MARKERS LOADED")) {
							ErrorLog.getInstance().logDebug("HPLatex: MARKERS LOADED ");
						}
						else {
							if (cmd.contains("<EC>") && cmd.contains("</EC>") ) {
								// The error text ends one character before "</EC>", dropping the
								// last character inside the tag.
								String error = cmd.substring(cmd.indexOf("<EC>") + 4, cmd.indexOf("</EC>") - 1);
								ErrorLog.getInstance().logError("HPLatex: " + error);
							} else {
								ErrorLog.getInstance().logDebug("Rollserver - " + cmd);
							}
						}
					}
					
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException("Cut interrupted");
					}
					
					Thread.sleep(50);
					
					// Gives up after 100 polls of at least 50 ms each, so at least 5 seconds in
					// total.
					if (++count >= 100) {
						break;
					}
				}
				
				// Error: Close port, return null
				cleanup();
				ErrorLog.getInstance().logDebug("Rollserver - No barcode read");
				return null;
			}
			
		} catch (IOException ioe) {
			ErrorLog.getInstance().logDebug("Rollserver - IOException " + ioe.getLocalizedMessage());
			return null;
			
		} catch (InterruptedException e) {
			ErrorLog.getInstance().logDebug("Rollserver - InterruptedException " + e.getLocalizedMessage());
			return null;
		}

		return null;
	}

	/**
	 * Disables RollServer commands for this cutter.
	 * 
	 * @return false if RollServer is successfully disabled. Otherwise
	 * 		   true, indicating that RollServer is still enabled.
	 */
	@Override
	public boolean disableRollServer() {
		rollServerEnabled = false;
		ErrorLog.getInstance().logDebug("Rollserver - Disable roll server");
		return rollServerEnabled;
	}

	
	public boolean hasUI() {
		return false;
	}
	
	/**
	 * Override to indicate if the driver supports particular features of the core package. <br>
	 * Default implementations for(SupportedFeature.MULTILAYERSETTINGS) and
	 * (SupportedFeature.CUTFILE) and (SupportedFeature.CUTLAYER) return false by default
	 * if they are not supported.
	 * 
	 * @param feature A feature that is potentially supported
	 * @return true if the feature is supported otherwise false
	 */
	public boolean driverSupports(SupportedFeature feature) {
		
		if(feature == SupportedFeature.MULTILAYERSETTINGS) {
			return true;
		}
		
		if(feature == SupportedFeature.CUTLAYER) {
			return true;
		}
		
		if(feature == SupportedFeature.CUTFILE) {
			return true;
		}
		
		if(feature.equals(SupportedFeature.LAYEROPTIONS)) {
			return true;
		}

		if(feature.equals(SupportedFeature.JOBOPTIONS)) {
			return true;
		}

		if(feature.equals(SupportedFeature.DEVICEOPTIONS)) {
			return false;
		}
		
		// We currently do support RollServer features
		if(feature.equals(SupportedFeature.ROLLSERVER))
		{
			return true;
		}

		return false;
	}
	
	
	/**
	 * Override to return an instance of any VisualProxy that can be used in the core gui
	 * for this particular driver.
	 * 
	 * @param uiproperty the uiproperty that this proxy will be set on. Cannot be null
	 * @param value the type of the ui property
	 * @return a visual proxy compatible with this driver
	 */
	public JComponent createProxy(UIProperty uiproperty, UIType value) {
		
		// This driver has no UI of its own, so it always returns an empty panel.
		return new JPanel();
	}
	
	
	/**
	 * Pulls the HPLatexCutJobSetting from the ICutJobSetting
	 * @return the hplatex cut job setting
	 */
	private HPLatexCutJobSetting getHPCutJobSetting() {
		ICutJobSetting settings = this.getJobSetting();
		
		if(settings instanceof HPLatexCutJobSetting) {
			return (HPLatexCutJobSetting)settings;
		}
		
		// Returns null when the job setting has a different type; open() would then fail when it
		// reads the setting's fields.
		return null;
	}
	
	/**
	 * Pulls the HPLatexCutLayerSetting from the ICutLayerSetting
	 * @return the hplatex cut layer setting
	 */
	private HPLatexCutLayerSetting getHPCutLayerSetting() {
		ICutLayerSetting settings = this.getLayerSetting();
		
		if(settings instanceof HPLatexCutLayerSetting) {
			return (HPLatexCutLayerSetting)settings;
		}
		
		return null;
	}
	
	/**
	 * Returns the HPLatexCutLayerSetting with the given layersettingName from the ICutterDriver
	 */
	private HPLatexCutLayerSetting getHPCutLayerSetting(String layerSettingName) {
		ICutLayerSetting settings = this.getLayerSetting(layerSettingName);
		
		if(settings instanceof HPLatexCutLayerSetting) {
			return (HPLatexCutLayerSetting)settings;
		}
		
		return null;
	}
	
	
}
