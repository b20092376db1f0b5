/*
 * Writes a cut file's layers, paths and registration marks as XML cut jobs, either to a file or
 * streamed to a device port. The file writer produces a cut-list document with whole-number
 * coordinates. The two port writers build a ZCC_cmd job description in a ByteString buffer, send
 * it to the port section by section and after every path segment, then close the port. The port
 * writeZCC first reads a locale directory and a media match table into static fields;
 * getZCCMatchName then uses that table to choose the media XML file that readZCC parses. Text goes
 * through sanitizeXMLString, quadratic segments are turned into cubic form, and each writer logs
 * and returns false when an IOException escapes.
 */
package onyx.cutters.languages.zcc;

import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Random;

import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.QuadToSegment;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

/**
 * Holds only static methods, so no instance is ever needed; the media match fields below are
 * shared by every call in the process.
 */
public class CutFileZCCUtils
{

	/**
	 * Size handed to every ByteString line buffer; the port writers clear the buffer after each
	 * section and each segment, so it only ever holds a few elements at a time.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;
	/**
	 * Resolved once, when the class is loaded, from the working directory at that moment: a
	 * Settings folder one level above it.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
	/**
	 * Subfolder of the settings root that must hold ZCCLocale.txt for the port writeZCC to load a
	 * locale directory and match table.
	 */
	private static final String APP_DATA_STORE = "CutServerAppData";
	
	//static variables
	private static ZCCMediaMatch match = null;
	/**
	 * Both media match fields are replaced together each time the port writeZCC finds the locale
	 * file, and keep their last values otherwise; getZCCMatchName reads match and answers
	 * {undefined} while it is still null.
	 */
	private static MediaMatchZCCUtils MediaMatch =null;
	
	
	/**
	 * Writes the cut file to newZCCFile as UTF-8 XML in a fixed order: root attributes, a
	 * layersetting for each layer with a setting name, the reg-marks, then one cut-path per path.
	 * Coordinates are swapped (the x attribute holds the source Y) and rounded to whole numbers;
	 * returns false after logging if opening or writing fails.
	 */
	public static boolean writeZCC(
			CutFile cutFile, 
			File newZCCFile, 
			String onyxHome,
			String keyString,
			boolean jDivided, 
			int zOrder)
	{
		// The three streams are chained file, buffer, UTF-8 writer; closing the writer at the end
		// pushes the buffered text down to the file.
		FileOutputStream fileOutput = null;
		BufferedOutputStream bufferedOutput = null;
		OutputStreamWriter writer = null;
				
		try
		{
			fileOutput = new FileOutputStream(newZCCFile);
			bufferedOutput = new BufferedOutputStream(fileOutput);
			writer = new OutputStreamWriter(bufferedOutput, "UTF-8");
			
			
			// Pattern "0" writes whole numbers only, rounding half-even as DecimalFormat does by
			// default: 1234.4 gives "1234", 1234.5 gives "1234", 1235.5 gives "1236".
			DecimalFormatSymbols dotFormat = new DecimalFormatSymbols();
			dotFormat.setDecimalSeparator('.');
			DecimalFormat dotPointFormat = new DecimalFormat("0", dotFormat);
	
			
			//============================================
			//Write the header and cut settings
			//============================================
			writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			writer.write("<cut-list");
			writer.write(" units=\"hundredths_mm\"");
			writer.write(" source=\"Postershop\"");
			String fileName = cutFile.getFileName();
			// The job attribute keeps at most the first eight characters of the file name, so
			// "banner_v2.pdf" becomes "banner_v"; Math.min keeps shorter names whole instead of
			// throwing.
			writer.write(" job=" + "\"" + sanitizeXMLString(fileName.substring(0, Math.min(8, fileName.length()))) + "\"");
			// Width and height go out with Java's default double text, not through dotPointFormat,
			// so they may carry a fraction.
			writer.write(" width=" + "\"" + cutFile.getWidth_mm() + "\"");
			writer.write(" height=" + "\"" + cutFile.getHeight_mm() + "\"");
			writer.write(" device=" + "\"" + sanitizeXMLString(cutFile.getDeviceName()) + "\"");
			writer.write(" media=" + "\"" + sanitizeXMLString(cutFile.getMediaName()) + "\"");
			
			//write the file settings entry if the cut file has one
			if(cutFile.getCutJobSetting() != null)
			{
				// The defaultsetting attribute is written only when a job setting exists; a null
				// setting leaves the attribute out entirely.
				writer.write(" defaultsetting=" + "\"" + sanitizeXMLString(cutFile.getCutJobSetting()) + "\"");
			}
			
			// Every attribute value passes through sanitizeXMLString so quotes, ampersands and
			// angle brackets cannot break the attribute.
			writer.write(" rotation=" + "\"" + sanitizeXMLString(Integer.toString(cutFile.getRotation().getRotationValue())) + "\"");
			writer.write(" alignment=" + "\"" + sanitizeXMLString(cutFile.getAlignment().getStorageValue()) + "\"");
			writer.write(" filename=" + "\"" + sanitizeXMLString(newZCCFile.getName()) + "\"");
			writer.write(" settingssaved=" + "\"" + sanitizeXMLString(Boolean.toString(cutFile.getSettingsSaved())) + "\"");
			
			// Closes the root start tag; every element written after this is nested inside
			// cut-list until the final closing tag.
			writer.write(">\n");
			
			//============================================
			//Write Layer Settings
			//============================================
			
			//write the layer settings if they are not null
			Collection<ICutLayer> layers = cutFile.getLayers();
			// This first pass over the layers writes settings only, so all layersetting elements
			// come before any reg-mark or cut-path; a layer whose setting name is null produces
			// nothing here.
			for (ICutLayer layer : layers)
			{
				
				if(layer.getCutLayerSettingName() != null)
				{
					writer.write(getIndentString(1));
					writer.write("<layersetting" + " layer=" + "\"" + sanitizeXMLString(layer.getName()) + "\"" + " settingname=" + "\"" + sanitizeXMLString(layer.getCutLayerSettingName()) + "\"" + "/>\n");
				}
			}
			
			
			//============================================
			//Write the reg mark information
			//============================================
			Collection<ICutRegMark> regMarks = cutFile.getRegistrationMarks();
			for(ICutRegMark regMark : regMarks)
			{
				writer.write(getIndentString(1));
				// Axes are swapped: a mark at x=300, y=4500 is written x="4500" y="300".
				writer.write("<reg-mark type=" + "\"" + regMark.getType() + "\"" + " x=" + "\"" + dotPointFormat.format(regMark.getY()) + "\"" + " y=" + "\"" + dotPointFormat.format(regMark.getX()) + "\"" + "/>\n");
			}
			

			//============================================
			//Now write the file path information
			//============================================
			
			//get the paths in the file
			Collection<ICutLayer> cutPaths = cutFile.getLayers();
			// A second pass over the same layers writes the geometry; each path becomes one
			// cut-path element tagged with its layer name and visibility.
			for (ICutLayer layer : cutPaths)
			{
				String layerName = layer.getName();
				Collection<ICutPath> paths = layer.getPaths();
				
				for(ICutPath path : paths)
				{
					writer.write(getIndentString(1));
					writer.write("<cut-path layer=" + "\"" + sanitizeXMLString(layerName) + "\"" + " visible=" + "\"" + Boolean.toString(path.isVisible()) + "\"" + ">\n");

					// These points are recreated for each path, so a CLOSE never reuses another
					// path's start; a CLOSE that comes before any MOVE_TO writes the point (0,0).
					Point startPoint = new Point();
					Point p0 = new Point();
					Point p1 = new Point();
					Point p2 = new Point();
					Point p3 = new Point();
					//get the points in the path
					Collection<IPathSegment> segments = path.getPathSegments();
					for(IPathSegment segment: segments)
					{
						switch (segment.getSegmentType())
						{
						case MOVE_TO:
							writer.write(getIndentString(2));
							// MOVE_TO and LINE_TO both become a plain point element in this
							// format; only MOVE_TO also records the point that a later CLOSE
							// returns to.
							writer.write("<point" + " x=" + "\"" + dotPointFormat.format(segment.getEndPoint().getY()) + "\"" + " y=" + "\"" + dotPointFormat.format(segment.getEndPoint().getX()) + "\"" + "/>\n");
							
							//keep this point, it is the start point of the path
							startPoint = segment.getEndPoint();
							break; 
						case LINE_TO:
							writer.write(getIndentString(2));
							writer.write("<point" + " x=" + "\"" + dotPointFormat.format(segment.getEndPoint().getY()) + "\"" + " y=" + "\"" + dotPointFormat.format(segment.getEndPoint().getX()) + "\"" + "/>\n");
							break; 
						// Both curve kinds are written as one spline element carrying four points:
						// start, two controls and end.
						case QUAD_TO:
						case CUBIC_TO:
							writer.write(getIndentString(2));
							//get the points on the spline
							p0 = segment.getStartPoint();
							p3 = segment.getEndPoint();
							p1 = segment.getFirstControlPoint();
							p2 = segment.getSecondControlPoint();
							// A quadratic segment is written as the same curve in cubic form: each
							// control point lies two thirds of the way from its end to the quadratic one.
							if (segment.getSegmentType() == IPathSegment.Type.QUAD_TO) {
								// p2 must be computed before p1 is overwritten, because both
								// conversions need the original quadratic control point held in
								// p1.
								p2 = QuadToSegment.cubicControlPoint(p3, p1);
								p1 = QuadToSegment.cubicControlPoint(p0, p1);
							}
							writer.write("<spline" + " x0=" + "\"" + dotPointFormat.format(p0.getY()) + "\"" + " y0=" + "\"" + dotPointFormat.format(p0.getX()) + "\"" +
									" x1=" + "\"" + dotPointFormat.format(p1.getY()) + "\"" + " y1=" + "\"" + dotPointFormat.format(p1.getX()) + "\"" + 
									" x2=" + "\"" + dotPointFormat.format(p2.getY()) + "\"" + " y2=" + "\"" + dotPointFormat.format(p2.getX()) + "\"" + 
									" x3=" + "\"" + dotPointFormat.format(p3.getY()) + "\"" + " y3=" + "\"" + dotPointFormat.format(p3.getX()) + "\"" + 
									"/>\n");
							break;
						// The close step writes the path's start point again so the outline ends
						// where it began.
						case CLOSE:
							//get the start point of this path then write it
							writer.write(getIndentString(2));
							writer.write("<point" + " x=" + "\"" + dotPointFormat.format(startPoint.getY()) + "\"" + " y=" + "\"" + dotPointFormat.format(startPoint.getX()) + "\"" + "/>\n");
							break; 
						}
					}
					
					writer.write(getIndentString(1));
					writer.write("</cut-path>\n");
				}
				
			}
			
			// The root is closed only after every layer and path, so an exception partway through
			// leaves an unfinished document on disk.
			writer.write("</cut-list>\n");

			writer.close();
			bufferedOutput.close();
			fileOutput.close();
		}
		catch(FileNotFoundException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Could not find the file specified.");
			// FileNotFoundException and UnsupportedEncodingException are both subclasses of
			// IOException, so their catches must stay above the IOException catch to keep their
			// own log messages.
			return false;
		}
		catch(UnsupportedEncodingException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
			return false;
		}
		//if it gets here no errors happened and the file was written
		return true;
	}

	/**
	 * Sends one jobdescription command to outPort: it resolves the media from the locale directory
	 * and match table, then writes meta, material, geometry (reg marks and outlines), a Methods
	 * list and fixed copy settings. orientation picks the cutting mode, cutMethod picks the
	 * fallback method for outlines whose layer names match no method, and scaleX/scaleY multiply
	 * the swapped coordinates before the division by 100.
	 */
	public static boolean writeZCC(
			ICutFile cutFile, 
			IPort outPort, 
			int orientation,
			int cutMethod,
			double scaleX,
			double scaleY)
	{
		
		// Becomes 1 once the method search for any outline passes a method that does not match;
		// together with cutMethod it lets Thru-cut or Kiss-cut appear in the Methods list even
		// when no layer was marked with them.
		int foundThruCut = 0;
		
		int bufferLimit = MAX_BUFFER_SIZE;
		// The locale file is read in a single call of at most this many bytes.
		byte[] readBuffer = new byte[1024];
		
		//read local dir string from ZCCLocale.txt
		String zccLocaleDir = "";
		// Only TCP/IP ports get the one-byte terminator after the closing tag.
		boolean networkPort = (outPort.type() == PortType.TCPIP);
		byte[] terminator = new byte[1];
		terminator[0] = (byte) 0xFF;
		
		//Set number format for points
		DecimalFormat decimalFormatter = new DecimalFormat("#.###");

		try
		{

			//Get the cutting mode from the orientation flag
			String cuttingMode;
			// Orientation 0 gives "speed", 2 gives "quality", and any other value, 1 included,
			// gives "standard"; the result is written as CuttingMode on every listed method.
			switch(orientation)
			{
			case 0:
				cuttingMode = "speed";
				break;
			case 2:
				cuttingMode = "quality";
				break;
			default:
				cuttingMode = "standard";
				break;
			}			
			

			
			//Create the FileInputStream to read
			InputStream streamReader = null;
			
			//get the ZCC locale file
			File localeFile = new File(new File(ROOT_DATA_STORE, APP_DATA_STORE), "ZCCLocale.txt");
			// When the locale file exists, its contents name the directory of media XML files and
			// the match table is reloaded; when it is absent, the table from an earlier call, if
			// any, is used.
			if(localeFile.exists())
			{
				streamReader = new FileInputStream(localeFile);
				streamReader.read(readBuffer);
				streamReader.close();
				
				zccLocaleDir = new String(readBuffer).trim();
				
				MediaMatch = new MediaMatchZCCUtils();
				match = MediaMatch.readMediaMatch();
				
			}
			
			
			//***************************************************************
			//Attempt to retrieve the media information for this cut job
			//***************************************************************
			//get the name of the media from the file
			String mediaName = cutFile.getMediaName();
			
			//look for a bracketed suffix in the string
			int open_bracket_index = mediaName.indexOf('[');
			
			String mName = mediaName;
			// A bracketed suffix is cut along with the character before it: "Gloss Vinyl [roll]"
			// has '[' at 12 and becomes "Gloss Vinyl".
			if(open_bracket_index >= 0)
			{
				//drop the suffix and the character before it
				mName = mediaName.substring(0,open_bracket_index - 1);
			}
			
			// Maps the media name through the match table, giving "{undefined}" when there is no
			// table or no entry.
			mName = getZCCMatchName(mName);
			ZCCMedia cutMedia;
			
			// The media file is looked up as the locale directory plus the mapped name plus
			// ".xml"; a null GUID in the result counts as no media and triggers the
			// {undefined}.xml fallback below.
			cutMedia = readZCC(zccLocaleDir + File.separator + mName + ".xml",null);
			if(cutMedia.GUID == null)
			{
				cutMedia = readZCC(zccLocaleDir + File.separator + "{undefined}" + ".xml",null);
			}
			
			
			
			//if there was no file information we need to make some default data to print out
			if(cutMedia.GUID == null)
			{
				// Fixed material values used when neither XML file supplied a GUID.
				cutMedia.Type = "unknown";
				cutMedia.GUID = "{559f334a-9147-4734-8f0e-67bded3d0bc9}";
				cutMedia.Description = "";
				cutMedia.Name = "{undefined}";
				cutMedia.Thickness = "";
				cutMedia.Version = "1021";
				
				//create a link list of methods
				MethodInfo mInfo;
				
				// Each new MethodInfo is pushed on the front, so the finished chain runs in
				// reverse of the code: Draw, Crease, Kiss-cut, Punch, Drill, Engrave, V-cut,
				// Bevel-cut, Thru-cut, Route. That order is both the search order for layer names
				// and the order of the Methods list.
				mInfo = new MethodInfo();
				mInfo.methodName = "Route";
				mInfo.methodColor = "00007f";
				mInfo.used = true;
				
				mInfo.next = null;
				cutMedia.methodInfo = mInfo;
				
				mInfo = new MethodInfo();
				mInfo.methodName = "Thru-cut";
				mInfo.methodColor = "0000ff";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;
				cutMedia.methodInfo = mInfo;
				
				mInfo = new MethodInfo();
				mInfo.methodName = "Bevel-cut";
				mInfo.methodColor = "005500";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;
				cutMedia.methodInfo = mInfo;
				
				mInfo = new MethodInfo();
				mInfo.methodName = "V-cut";
				mInfo.methodColor = "6c6c00";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;	
				cutMedia.methodInfo = mInfo;
				
				mInfo = new MethodInfo();
				mInfo.methodName = "Engrave";
				mInfo.methodColor = "d7d700";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;	
				cutMedia.methodInfo = mInfo;
				
				mInfo = new MethodInfo();
				mInfo.methodName = "Drill";
				mInfo.methodColor = "00557f";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;
				cutMedia.methodInfo = mInfo;
				
				mInfo = new MethodInfo();
				mInfo.methodName = "Punch";
				mInfo.methodColor = "55aaff";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;
				cutMedia.methodInfo = mInfo;
				
				mInfo = new MethodInfo();
				mInfo.methodName = "Kiss-cut";
				mInfo.methodColor = "ff0000";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;
				cutMedia.methodInfo = mInfo;
				
				mInfo = new MethodInfo();
				mInfo.methodName = "Crease";
				mInfo.methodColor = "00aa00";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;
				cutMedia.methodInfo = mInfo;

				mInfo = new MethodInfo();
				mInfo.methodName = "Draw";
				mInfo.methodColor = "ffaa00";
				mInfo.used = true;
				
				mInfo.next = cutMedia.methodInfo;
				cutMedia.methodInfo = mInfo;
				cutMedia.methodInfo = mInfo;
				// currentMethod is left at the head of the chain; the later loops reset it before
				// walking.
				cutMedia.currentMethod = cutMedia.methodInfo;
			}
			
			
			
			//get the date and time information
			DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
			Date dateTime = new Date();
			
			//create a random number
			Random numberGenerator = new Random();
			// A new message number from 0 to 9999 is drawn for each call.
			int MessageID = numberGenerator.nextInt(10000);
			
			//*****************************************************************
			//START THE XML OUTPUT
			//*****************************************************************
			//buffer for assembling a line
			ByteString line = new ByteString(bufferLimit);
			
			//write the XML header information
			line.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");

			//write the zcc command information
			line.add("<ZCC_cmd xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:zcc=\"www.zund.com/ZCC\" ");
			// The command version comes from the media, which is 1021 for the built-in default.
			line.add("CommandID=\"jobdescription\" MessageID=\"" + MessageID + "\" Version=\"" + cutMedia.Version + "\">\n");
			String str = line.toString();
			// The "#.###" formatter uses the default locale's symbols, so in a locale with a
			// decimal comma 12.5 comes out "12,5"; replacing every ',' with '.' before each write
			// turns it into "12.5".
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();//clear the line

			
			//write the job information
			String jobName = cutFile.getJobName() + "_" + cutFile.getFileName();
			
			// Only the last ".xml" is cut, along with anything after it: job "Order7" and file
			// "sign.xml" give "Order7_sign.xml", which becomes "Order7_sign".
			int stripVal = jobName.lastIndexOf(".xml");
			if(stripVal >= 0)
			{
				jobName = jobName.substring(0, stripVal);
			}
			
			line.add(" <Job Name=\"" + sanitizeXMLString(jobName)  + "\" >\n");
			line.add("  <Meta>\n");
			line.add("   <Description>Onyx cut job</Description>\n");
			line.add("   <Priority>High</Priority>\n");
			// Date and time come from the same Date instance and are joined by 'T', in the
			// machine's local time zone.
			line.add("   <Creation Name=\"Postershop\" Date=\"" + dateFormatter.format(dateTime) + "T" + timeFormatter.format(dateTime) + "\" Version=\"" + cutMedia.Version + "\"/>\n");
			line.add("   <OrderID>UserDefined</OrderID>\n");
			line.add("  </Meta>\n");
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();//clear the line
			
			String description = "";
			// When the raw description contains '&', the value written is the raw description with
			// only its first '&' turned into &amp;; otherwise the sanitized description is
			// written.
			if(cutMedia.Description  != null)
			{
				description = sanitizeXMLString(cutMedia.Description );
				int position = cutMedia.Description.indexOf('&');
				if(position >= 0)
				{
					description = cutMedia.Description.substring(0, position) + "&amp;" + cutMedia.Description.substring(position + 1);
				}
			}

			String cutMediaName = "";
			// The material name is set only when the description is non-null, and only its first
			// '&' is escaped.
			if(cutMedia.Description  != null)
			{
				cutMediaName = cutMedia.Name;
				int position = cutMedia.Name.indexOf('&');
				if(position >= 0)
				{
					cutMediaName = cutMedia.Name.substring(0, position) + "&amp;" + cutMedia.Name.substring(position + 1);
				}
			}			
			//write the material information
			line.add("  <Material GUID=\"" + cutMedia.GUID + "\" Description=\"" + description + "\" Name=\"" + cutMediaName + "\">\n");
			line.add("   <MaterialSettings Thickness=\"" + cutMedia.Thickness + "\"/>\n");
			line.add("  </Material>\n");
			
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();//clear the line
			
			
			// Geometry holds the registration points first and then every outline of every layer.
			line.add("  <Geometry>\n");
			
			//write the register marks
			Collection<ICutRegMark> regMarks = cutFile.getRegistrationMarks();
			for(ICutRegMark regMark : regMarks)
			{

				line.add(getIndentString(0));
				
				// Axes are swapped and scaled, then divided by 100: a mark at x=1000, y=5000 with
				// scaleX=2 and scaleY=1 gives X="100" Y="10".
				double x = regMark.getX();
				double y = regMark.getY();
					
				//swap axes
				line.add("   <Point X=\"" + decimalFormatter.format((y * scaleX)/100.0) + "\" Y=\"" + 
									decimalFormatter.format((x * scaleY)/100.0) + "\">\n");
				// Tagging the point with the Register method marks it as a registration point
				// rather than an outline.
				line.add("    <Method Type=\"Register\"/>\n");
				line.add("   </Point>\n");
			}
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();//clear the line
			
			
		    //****************************************************************
		    //Write the path information 
		    //****************************************************************
			//Unset the used flags on the color method chain
			cutMedia.currentMethod = cutMedia.methodInfo;
			while(cutMedia.currentMethod != null)
			{
				cutMedia.currentMethod.used = false;
				cutMedia.currentMethod = cutMedia.currentMethod.next;
			}
			
			// Each path of each layer becomes one Outline with its segments followed by a single
			// Method element.
			Collection<ICutLayer> layers = cutFile.getLayers();
			for (ICutLayer layer : layers)
			{
				//declare the current method
				String methodType = "";
				
				//get the layer name
				String layerName = layer.getName();
				
				// On the first layer this sends nothing, since the reg marks were already flushed;
				// on later layers it sends the previous layer's last Method and closing Outline
				// lines.
				str = line.toString();
				outPort.write(new ByteString(str.replace(',','.')));
				line.clear();
				
				
				//get the paths on the layer
				Collection<ICutPath> paths = layer.getPaths();
				for(ICutPath path : paths)
				{
					// The Outline start tag is sent together with the first segment, because the
					// buffer is flushed only after each segment.
					line.add("   <Outline>\n");
					
					Point startPoint = new Point();
					Point p0 = new Point();
					Point p1 = new Point();
					Point p2 = new Point();
					Point p3 = new Point();
					
					//get the line segments
					Collection<IPathSegment> segments = path.getPathSegments();
					for(IPathSegment segment : segments)
					{
						switch (segment.getSegmentType())
						{
						case MOVE_TO:
							//adding 0.0 turns a negative zero into zero
							line.add("    <MoveTo X=\"" + decimalFormatter.format((segment.getEndPoint().getY() * scaleX)/100.0 + 0.0) + "\" Y=\"" +
									decimalFormatter.format((segment.getEndPoint().getX() * scaleY)/100.0 + 0.0)  + "\"/>\n");
							
									
							// The start is remembered so a later CLOSE can return to it.
							startPoint = segment.getEndPoint();
							break; 
						case LINE_TO:
							// Example with scale 1: an end point at x=200, y=1500 gives X="15"
							// Y="2".
							line.add("    <LineTo X=\"" + decimalFormatter.format((segment.getEndPoint().getY() * scaleX)/100.0 + 0.0) + "\" Y=\"" +
									decimalFormatter.format((segment.getEndPoint().getX() * scaleY)/100.0 + 0.0) + "\"/>\n");
							

														
							break; 
						case QUAD_TO:
						case CUBIC_TO:

							//get the points on the spline
							p0 = segment.getStartPoint();
							// p0 is the segment's own start point, and a MoveTo to it is written
							// before every BezierTo, so each curve begins with a reposition.
							p3 = segment.getEndPoint();
							p1 = segment.getFirstControlPoint();
							p2 = segment.getSecondControlPoint();
							// A quadratic segment is written as the same curve in cubic form: each
							// control point lies two thirds of the way from its end to the quadratic one.
							if (segment.getSegmentType() == IPathSegment.Type.QUAD_TO) {
								// p2 is computed first for the same reason as in the file writer:
								// both conversions need the original control point in p1.
								p2 = QuadToSegment.cubicControlPoint(p3, p1);
								p1 = QuadToSegment.cubicControlPoint(p0, p1);
							}
																				
							//make the segment
							line.add("    <MoveTo X=\"" + decimalFormatter.format((p0.getY() * scaleX)/100.0 ) + "\" Y=\"" + decimalFormatter.format((p0.getX() * scaleY)/100.0) + "\"/>\n");
							line.add("    <BezierTo X1=\"" + decimalFormatter.format((p1.getY() * scaleX)/100.0 ) + "\" Y1=\"" +
														decimalFormatter.format((p1.getX() * scaleY)/100.0) + "\" " +
														"X2=\"" +  decimalFormatter.format((p2.getY() * scaleX)/100.0 ) + "\" Y2=\"" +
														decimalFormatter.format((p2.getX() * scaleY)/100.0)+ "\" " + 
														"X3=\"" + decimalFormatter.format((p3.getY() * scaleX)/100.0) + "\" Y3=\"" +
														decimalFormatter.format((p3.getX() * scaleY)/100.0) + "\"/>\n");		
							break;
						case CLOSE:
							// A close is written as a Point at the last MOVE_TO position, or at
							// (0,0) if the path had none.
							line.add("    <Point X=\"" + decimalFormatter.format((startPoint.getY() * scaleX)/100.0) + "\" Y=\"" +
									decimalFormatter.format((startPoint.getX() * scaleY)/100.0) + "\"/>\n");
							break; 
					 }

					  // Flushing after every segment sends each path to the port piece by piece
					  // instead of holding whole outlines.
					  str = line.toString();
					  outPort.write(new ByteString(str.replace(',','.')));
					  line.clear();
					  
					}
					
					
					// The method for an outline is chosen from its layer name. The chain is walked
					// in order, and the first method name contained in the layer name
					// (case-insensitive) wins and is marked used. The used flags are reset once
					// before the layers, so every matched method stays marked.
					if(cutMedia.methodInfo != null)
					{
						
						cutMedia.currentMethod = cutMedia.methodInfo;
						
						//The used flags were unset before the layers were walked
						
						//Search for method in the layer name
						cutMedia.currentMethod = cutMedia.methodInfo;
						while(cutMedia.currentMethod != null)
						{
							// The match is a case-insensitive substring test: a layer named "outer
							// KISS-CUT" matches Kiss-cut.
							if(layerName.toLowerCase().contains(cutMedia.currentMethod.methodName.toLowerCase()))
							{
								methodType = cutMedia.currentMethod.methodName;
								cutMedia.currentMethod.used = true;
								break;
							}
							
							// This test is case-sensitive and runs only after the current method
							// fails, so "Register Draw" still matches Draw, which heads the chain.
							if(layerName.contains("Register"))
							{
								methodType = "Register";
								break;
							}
							
							// Reaching this point means the current method did not match; the
							// fallback type is kept only if no later method matches. With
							// cutMethod 1, a layer named "Cut 1" matches nothing and ends as
							// "Thru-cut".
							foundThruCut = 1;
							
							//cut method 1 is thru-cut, 2 is kiss-cut
							if(cutMethod == 1)
							{
								methodType = "Thru-cut";
							}
							else if (cutMethod == 2)
							{
								methodType = "Kiss-cut";
							}
							else
							{
								methodType = "{none}";
							}
									
							cutMedia.currentMethod = cutMedia.currentMethod.next;
							
						}
					}
					else
					{
						// Media with an empty method chain tag every outline with the literal type
						// "Null".
						methodType = "Null";
					}
					
					// One Method element follows the segments of each outline.
					line.add("    <Method Type=\"" + methodType + "\"/>\n");
					line.add("   </Outline>\n");
										  
				}

			}
			
			//===================================
			//Now write the method and cutting mode
			//===================================
			line.add("  </Geometry>\n");

			line.add("  <Methods>\n");
			line.add("   <Method RegistrationType=\"bestFit\" Type=\"Register\" Color=\"000000\"/>\n");

			// The Methods list always starts with the Register entry. It then lists, in chain
			// order, each method marked used, plus Thru-cut (cutMethod 1) or Kiss-cut (cutMethod
			// 2) once the fallback step has been reached.
			if(cutMedia.methodInfo != null)
			{
				cutMedia.currentMethod = cutMedia.methodInfo;

				while(cutMedia.currentMethod != null)
				{
					// These patterns contain no special regex characters (a hyphen outside
					// brackets is literal), so matches is an exact string comparison.
					if(cutMedia.currentMethod.used || 
							(cutMedia.currentMethod.methodName.matches("Thru-cut") && cutMethod == 1 && foundThruCut == 1) ||
							(cutMedia.currentMethod.methodName.matches("Kiss-cut") && cutMethod == 2 && foundThruCut == 1))
					{
						line.add("   <Method Type=\"" + cutMedia.currentMethod.methodName + "\" Color=\"" + cutMedia.currentMethod.methodColor + "\" CuttingMode=\"" + cuttingMode + "\"/>\n");
					}

					cutMedia.currentMethod = cutMedia.currentMethod.next;
				}

			}

			
			line.add("  </Methods>\n");

			//===================================
			//Now write the copy information
			//===================================

			line.add(" <Copies>\n");
			// Copies and Orientation are fixed values; the orientation parameter only chooses the
			// cutting mode.
			line.add("  <NCopies>1</NCopies>\n");
			line.add("  <NRepetitionX>1</NRepetitionX>\n");
			line.add("  <NRepetitionY>1</NRepetitionY>\n");
			line.add("  <MinDistanceX>0</MinDistanceX>\n");
			line.add("  <MinDistanceY>0</MinDistanceY>\n");
			line.add("  <PageDistance>0</PageDistance>\n");
			line.add(" </Copies>\n");
			line.add(" <Orientation>1</Orientation>\n");
			
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();

			// The closing tags go out as the last chunk, after which nothing but the terminator is
			// sent.
			line.add(" </Job>\n");
			line.add("</ZCC_cmd>\n");
			
			//write any remaining information
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			
			
			//write eof terminator if the outport is networked
			if(networkPort)
			{
				// The single 0xFF byte is sent only to TCP/IP ports, after the closing tag; other
				// port types end at </ZCC_cmd>.
				outPort.write(terminator);
			}
			
			line.clear();

			
			// The port is closed at the end of the job, so a caller needs a fresh or reopened port
			// for the next one.
			outPort.close();
						
		}
		catch(FileNotFoundException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Could not find the file specified.");
			// Here FileNotFoundException can only come from opening the locale file.
			return false;
		}
		catch(UnsupportedEncodingException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
			return false;
		}
		//if it gets here no errors happened and the job was sent
		return true;
	}

	//=================================================================================
	//Alternative write method
	//=================================================================================
	
	public static boolean writeProCutZCC(
			ICutFile cutFile, 
			IPort outPort, 
			boolean doScaleByHundredth,
			double drawingScaleInPercent)
	{

		// Variant that reads no settings files: the version 1021 and the default material are
		// fixed, there is no Methods section, registration points are tagged Regmarks, and every
		// other outline is tagged Through Cut. Every coordinate is divided by 100 whichever way
		// doScaleByHundredth is set; the flag only decides whether X and Y are swapped.
		boolean networkPort = (outPort.type() == PortType.TCPIP);
		byte[] terminator = new byte[1];
		terminator[0] = (byte) 0xFF;
		
		//Set number format for points
		DecimalFormat decimalFormatter = new DecimalFormat("#.###");

		try
		{

			//get the date and time information
			DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
			Date dateTime = new Date();
			
			//create a random number
			Random numberGenerator = new Random();
			int MessageID = numberGenerator.nextInt(10000);
			
			//*****************************************************************
			//START THE XML OUTPUT
			//*****************************************************************
			//buffer for assembling a line
			ByteString line = new ByteString(MAX_BUFFER_SIZE);
			
			//write the XML header information
			line.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");

			//write the zcc command information
			line.add("<ZCC_cmd xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:zcc=\"www.zund.com/ZCC\" ");
			// The version is fixed because no media file is read in this variant.
			line.add("CommandID=\"jobdescription\" MessageID=\"" + MessageID + "\" Version=\"1021\">\n");

			String str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();//clear the line

			
			//write the job information
			String jobName = cutFile.getJobName() + "_" + cutFile.getFileName();
			
			int stripVal = jobName.lastIndexOf(".xml");
			if(stripVal >= 0)
			{
				jobName = jobName.substring(0, stripVal);
			}
			
			line.add(" <Job Name=\"" + sanitizeXMLString(jobName)  + "\" >\n");
			line.add("  <Meta>\n");
			line.add("   <Description>Onyx cut job</Description>\n");
			line.add("   <Priority>High</Priority>\n");
			line.add("   <Creation Name=\"Postershop\" Date=\"" + dateFormatter.format(dateTime) + "T" + timeFormatter.format(dateTime) + "\" Version=\"1021\"/>\n");
			line.add("   <OrderID>UserDefined</OrderID>\n");
			line.add("  </Meta>\n");
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();//clear the line
			
			//write the material information
			line.add("  <Material GUID=\"{559f334a-9147-4734-8f0e-67bded3d0bc9}\" Description=\"\" Name=\"{undefined}\">\n");
			line.add("   <MaterialSettings Thickness=\"\"/>\n");
			line.add("  </Material>\n");
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();//clear the line
			
			
			line.add("  <Geometry>\n");
			
			//write the register marks
			Collection<ICutRegMark> regMarks = cutFile.getRegistrationMarks();
			for(ICutRegMark regMark : regMarks)
			{

				line.add(getIndentString(0));
				
				double x = regMark.getX();
				double y = regMark.getY();
				// A mark at x=1000, y=5000 is written X="50" Y="10" when the flag is true, and
				// X="10" Y="50" when it is false.
				double newX = x / 100.0;
				double newY = y / 100.0;
					
				//swap axes
				if(doScaleByHundredth)
				{
					
					line.add("   <Point X=\"" + decimalFormatter.format(newY) + "\" Y=\"" + decimalFormatter.format(newX) + "\">\n");
				}
				else
				{
					line.add("   <Point X=\"" + decimalFormatter.format(newX) + "\" Y=\"" + decimalFormatter.format(newY) + "\">\n");
				}
				
				// Registration points here use the method type "Regmarks", not "Register" as in
				// writeZCC.
				line.add("    <Method Type=\"Regmarks\"/>\n");
				line.add("   </Point>\n");
			}
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();
			
		    //****************************************************************
		    //Write the path information 
		    //****************************************************************
			Collection<ICutLayer> layers = cutFile.getLayers();
			
			for (ICutLayer layer : layers)
			{
				//get the layer name
				String layerName = layer.getName();

				// This sends whatever the previous layer left in the buffer before the new layer's
				// paths begin.
				str = line.toString();
				outPort.write(new ByteString(str.replace(',','.')));
				line.clear();

				//get the paths on the layer
				Collection<ICutPath> paths = layer.getPaths();
				for(ICutPath path : paths)
				{
					line.add("   <Outline>\n");
					Point startPoint = new Point();
					Point p0 = new Point();
					Point p1 = new Point();
					Point p2 = new Point();
					Point p3 = new Point();
					
					//get the line segments
					Collection<IPathSegment> segments = path.getPathSegments();
					for(IPathSegment segment : segments)
					{
						switch (segment.getSegmentType())
						{
						case MOVE_TO:
							//adding 0.0 turns a negative zero into zero
							if(doScaleByHundredth)
							{	
								line.add("    <MoveTo X=\"" + decimalFormatter.format((segment.getEndPoint().getY())/100.0 + 0.0) + "\" Y=\"" +
										decimalFormatter.format((segment.getEndPoint().getX())/100.0 + 0.0) + "\"/>\n");
								
							}
							else
							{
								line.add("    <MoveTo X=\"" + decimalFormatter.format((segment.getEndPoint().getX())/100.0 + 0.0) + "\" Y=\"" +
										decimalFormatter.format((segment.getEndPoint().getY())/100.0 + 0.0)  + "\"/>\n");
								
								
							}
							// The start is remembered so a later CLOSE can return to it.
							startPoint = segment.getEndPoint();
							break; 
						case LINE_TO:
							if(doScaleByHundredth)
							{	
								line.add("    <LineTo X=\"" + decimalFormatter.format((segment.getEndPoint().getY())/100.0 + 0.0) + "\" Y=\"" +
										decimalFormatter.format((segment.getEndPoint().getX())/100.0 + 0.0) + "\"/>\n");
							}
							else
							{
								line.add("    <LineTo X=\"" + decimalFormatter.format((segment.getEndPoint().getX())/100.0 + 0.0) + "\" Y=\"" +
										decimalFormatter.format((segment.getEndPoint().getY())/100.0 + 0.0) + "\"/>\n");
							}
														
							break; 
						case QUAD_TO:
						case CUBIC_TO:

							//get the points on the spline
							p0 = segment.getStartPoint();
							p3 = segment.getEndPoint();
							p1 = segment.getFirstControlPoint();
							p2 = segment.getSecondControlPoint();
							// A quadratic segment is written as the same curve in cubic form: each
							// control point lies two thirds of the way from its end to the quadratic one.
							if (segment.getSegmentType() == IPathSegment.Type.QUAD_TO) {
								p2 = QuadToSegment.cubicControlPoint(p3, p1);
								p1 = QuadToSegment.cubicControlPoint(p0, p1);
							}
							
							if(doScaleByHundredth)
							{	
								//make the segment
								line.add("    <MoveTo X=\"" + decimalFormatter.format((p0.getY())/100.0 ) + "\" Y=\"" + decimalFormatter.format((p0.getX())/100.0) + "\"/>\n");
								line.add("    <BezierTo X1=\"" + decimalFormatter.format((p1.getY())/100.0 ) + "\" Y1=\"" +
														decimalFormatter.format((p1.getX())/100.0) + "\" " +
														"X2=\"" +  decimalFormatter.format((p2.getY())/100.0 ) + "\" Y2=\"" +
														decimalFormatter.format((p2.getX())/100.0)+ "\" " + 
														"X3=\"" + decimalFormatter.format((p3.getY())/100.0) + "\" Y3=\"" +
														decimalFormatter.format((p3.getX())/100.0) + "\"/>\n");
														
							}
							else
							{
								
								
								line.add("    <MoveTo X=\"" + decimalFormatter.format((p0.getX())/100.0) + "\" Y=\"" + decimalFormatter.format((p0.getY())/100.0) + "\"/>\n");
								line.add("    <BezierTo X1=\"" + decimalFormatter.format((p1.getX())/100.0) + "\" Y1=\"" +
														decimalFormatter.format((p1.getY())/100.0) + "\" " +
														"X2=\"" +  decimalFormatter.format((p2.getX())/100.0) + "\" Y2=\"" +
														decimalFormatter.format((p2.getY())/100.0)+ "\" " + 
														"X3=\"" + decimalFormatter.format((p3.getX())/100.0) + "\" Y3=\"" +
														decimalFormatter.format((p3.getY())/100.0) + "\"/>\n");
													
							}
							
							break;
						case CLOSE:
							if(doScaleByHundredth)
							{	
								line.add("    <Point X=\"" + decimalFormatter.format((startPoint.getY())/100.0) + "\" Y=\"" +
													decimalFormatter.format((startPoint.getX())/100.0) + "\"/>\n");
							}
							else
							{
								line.add("    <Point X=\"" + decimalFormatter.format((startPoint.getX())/100.0) + "\" Y=\"" +
										decimalFormatter.format((startPoint.getY())/100.0) + "\"/>\n");
							}
							
							break; 
					 }

					  str = line.toString();
					  outPort.write(new ByteString(str.replace(',','.')));
					  line.clear();
					  
					}
					
					//the method is always written as Through Cut
					
					//stop writing the paths of a registration layer
					if(layerName.contains("Register"))
					{
						// The break leaves this layer's path loop after its first path, so a layer
						// whose name contains "Register" (case-sensitive) contributes one outline
						// with no Method element.
						line.add("   </Outline>\n");
						break;
					}
					else
					{
						// Every outline on any other layer is tagged Through Cut, whatever the
						// layer is called.
						line.add("    <Method Type=\"" + "Through Cut" + "\"/>\n");
					}
				
					line.add("   </Outline>\n");
				}
			}
			
			// Copies follow Geometry directly, since this variant writes no Methods section.
			line.add("  </Geometry>\n");

			//===================================
			//Now write the copy information
			//===================================

			line.add(" <Copies>\n");
			line.add("  <NCopies>1</NCopies>\n");
			line.add("  <NRepetitionX>1</NRepetitionX>\n");
			line.add("  <NRepetitionY>1</NRepetitionY>\n");
			line.add("  <MinDistanceX>0</MinDistanceX>\n");
			line.add("  <MinDistanceY>0</MinDistanceY>\n");
			line.add("  <PageDistance>0</PageDistance>\n");
			line.add(" </Copies>\n");
			line.add(" <Orientation>1</Orientation>\n");
			
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			line.clear();

			line.add(" </Job>\n");
			line.add("</ZCC_cmd>\n");
			
			//write any remaining information
			str = line.toString();
			outPort.write(new ByteString(str.replace(',','.')));
			
			
			//write eof terminator if the outport is networked
			if(networkPort)
			{
				// As in writeZCC, the 0xFF byte goes only to TCP/IP ports, after the closing tag.
				outPort.write(terminator);
			}
			
			line.clear();

			
			outPort.close();
						
		}
		catch(FileNotFoundException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Could not find the file specified.");
			return false;
		}
		catch(UnsupportedEncodingException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException e)
		{
			//Log the error
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
			return false;
		}
		//if it gets here no errors happened and the job was sent
		return true;
	}
	
	/**
	 * Returns that many tab characters, so 0 gives an empty string and 2 gives two tabs; the file
	 * writer uses it to indent nested elements.
	 */
	private static String getIndentString(int number)
	{
		StringBuffer buff = new StringBuffer("");
		for(int i = 0; i < number; i++)
		{
			buff.append('\t');
		}
		return buff.toString();
	}
	
	
	/**
	 * Parses the named media XML file with MediaMatchZCCParser, passing the optional worker (the
	 * port writer passes null), and returns the parser's result; writeZCC reads GUID from that
	 * result directly and treats a null GUID as no media loaded.
	 */
	public static ZCCMedia readZCC(String xmlFileName, Worker buildWorker)
	{
			// create the parser object
            MediaMatchZCCParser parser = new MediaMatchZCCParser(buildWorker);
            ZCCMedia media;
            
            media = parser.parse(xmlFileName);			 
			return media;
	}				


	/**
	 * The entry point does nothing; the class is used through its static writers.
	 */
	public static void main(String[] args)
	{
	}
	
	public static void done()
	{
		// System.exit(0) ends the whole JVM, stopping every thread, not just the current job.
		System.out.println("CutComplete!");
		System.exit(0);
	}
	
	

	/**
	 * Walks the three levels of linked lists (printers, their media groups, and each group's
	 * media) and returns the ZCCModeName of the first media whose name equals PSName exactly, case
	 * included. It returns "{undefined}" when no table is loaded or nothing matches, which makes
	 * the caller open {undefined}.xml.
	 */
	private static String getZCCMatchName(String PSName)
	{
		if (match == null)
 		{
 			return "{undefined}";
 		}
 		
 		ZCCPrinterInfo pPrinter;
 		ZCCMediaGroupInfo pMediaGroup;
 		ZCCMediaInfo pMedia;
 		
 		pPrinter = match.printer;
 		while(pPrinter != null)
 		{
 			pMediaGroup = pPrinter.MediaGroup;
 			while(pMediaGroup != null)
 			{
 				pMedia = pMediaGroup.Media;
 				while(pMedia != null)
 				{
 					if(PSName.equals(pMedia.mediaName))
 					{
 						return(pMedia.ZCCModeName);
 					}
 					pMedia = pMedia.next;
 				}
 				pMediaGroup = pMediaGroup.next;
 			}
 			pPrinter = pPrinter.next;
 		}	
 		return("{undefined}");
	}
		
		

	/**
	 * Returns null for null input. The ampersand is replaced first so the ampersands of the new
	 * entities are not escaped again: "A<B" becomes "A&lt;B", not "A&amp;lt;B".
	 */
	public static String sanitizeXMLString(String value)
	{
		if(value == null)
		{
			return value;
		}
		
		String output = value;
		// The contains checks only skip the five replace calls when none of the characters is
		// present; the result is the same either way.
		if(value.contains("&") || value.contains("'") || value.contains("\"") || value.contains(">") 
				|| value.contains("<"))
		{
			output = value.replace("&", "&amp;");
			output = output.replace("'", "&apos;");
			output = output.replace("\"", "&quot;");
			output = output.replace(">", "&gt;");
			output = output.replace("<", "&lt;");
		}

		// Characters 161 to 255 become numeric character references. For example, char 233 is
		// written as "&#233;". Characters outside that range are left as they are.
		for(int i = 161; i < 256; i++)
		{
			char unicodeCharacter = (char)i;
			String character = String.valueOf(unicodeCharacter);
			//check to see if the unicode character is here
			if(output.contains(character))
			{
				output = output.replace(character, "&#" + i + ";");
			}
			
		}
		
		return output;		
	}
	
}
