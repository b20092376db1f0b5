package onyx.cutters.mutohscpro;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CutFileUtils;
import onyx.cutfile.CutAlignmentMethod;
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
import onyx.cutters.languages.mhgl2.MHGL2;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LineUtils;

/**
 * This class handles communication between the model representation of objects 
 * to be cut and the language that is used to communicate with the Mutoh SC-Pro
 * cutter.
 */

public class ValueCutCutterDriver extends BasicCutterDriver
{
	/**
	 * The Escape Sequence for starting commands with the script interpreter.
	 */
	protected static final ByteString ESC_CHAR = new ByteString(2).add((byte)0x1B).add((byte)0x2E);
	
	/**
	 * The driver to be used to communicate with the plotter
	 */
	private MHGL2 language;
	/**
	 * A transform that is applied to the points before they are sent to the cutter.
	 */
	private AffineTransform pointTransformer;
	/**
	 * A flag that is set when the user interrupts the cut job.
	 */
	private boolean interrupted;
	/**
	 * Tracks whether this driver has opened the port.
	 */
	private boolean isPortOpen;
	
	private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;
	
	/**
	 * The last row of the current pattern definition that has values.
	 */
	private int LastRow;
	/**
	 * Tracks where the current pattern is being defined on the SCPROCutter's line type index
	 */
	private int CurrentPattern = 1;
	//keeps track of the pattern names that are active on the SCPROCutter
	//defines which line indices are associated to which line styles.
	private String[] LinePatternSettings;
	private Point priorEnd = new Point();
	private CutAlignmentMethod alignment;
	
	
	@SuppressWarnings("unused")
    private ValueCutCutterDriver()
	{
		super(null);
		this.language = new MHGL2();
		this.interrupted = false;
		this.isPortOpen = false;
		this.pointTransformer = new AffineTransform();
	}//end constructor
	
	
	/**
	 * Use this constructor to create a new instance of the driver.
	 * @param p The port that the driver should use to send commands to the cutter.
	 */
	public ValueCutCutterDriver(IPort p, ICutterSetting cutterSetting,
		ICutJobSetting jobSetting, Collection<ICutLayerSetting> colLayerSettings,
		boolean bEditMode)
	{
		super(p,cutterSetting, jobSetting, colLayerSettings,bEditMode);
		this.language = new MHGL2();
		this.pointTransformer = new AffineTransform();

		// Folder ports are used directly, because open() casts the port to FolderPort to set the
		// output file; every other port is wrapped in a buffer.
		if(p.type() == PortType.Folder) {
		    	port = p;
		} else {
		        port = new BufferedPort(p);
		}//end if
	}//end constructor

	
	/**
	 * @see onyx.cutter.ICutterDriver#setRotation(ICutterDriver.Rotate)
	 */
	public void setRotation(onyx.cutter.ICutterDriver.Rotate inRotate)
	{
		rotation = inRotate;
	}
	
	/**
	 * @see onyx.cutter.ICutterDriver#open(ICutFile)
	 */
	public void open(ICutFile f) throws IOException, CutterException, InterruptedException
	{
			//set up some local variables
			LinkedList<ICutRegMark> segList = new LinkedList<ICutRegMark>();
			int rows = 0;
			int cols = 0;
			int RMColSpacing = 0;

			ICutFile transf_file;
			
			ICutFile aligned_transf_file;
			
			AffineTransform rotate_tx = new AffineTransform();
			AffineTransform translate_tx = new AffineTransform();
			rotate_tx.rotate(0);
			
			this.alignment = f.getAlignment();
			//set up the line pattern list
			LinePatternSettings = new String[8];
			for(int i = 0; i<8 ; i++){
				LinePatternSettings[i] = new String();
			}
			Collection<ICutRegMark> pRegPoints = f.getRegistrationMarks();
			try
			{
			    // open the port and initialize the cutter
			    if (port.type() == PortType.RS232)
	            {
	                // A serial port is closed before being opened again so that it starts from a
	                // fresh state.
	                port.close();
	            }
			    else if (port.type() == PortType.Folder)
	            {
			        String fileName;
			        fileName = f.getFileName();
			        
			        // Everything from the first underscore onward, including the underscore, is
			        // kept and appended to the job name. A name with no underscore is used whole.
			        if(!fileName.isEmpty() && fileName.indexOf('_')>=0)
                    {
                        fileName = fileName.substring(fileName.indexOf('_'));
                    }//end if
			        
	                ((FolderPort)port).setFile(f.getJobName() + "_MF" + fileName + ".plt");
	            }
			    else if (port.type() == PortType.FILE) 
	            {
                
	            }//end if
			    
			    port.open();
	            isPortOpen = true;
			    language.init(port);
	            
				// figure out the width and height of the job, as well as how many rows or columns               
	            
	            ICutRegMark topLeft = CutFileUtils.getTopLeftMark(f, rotation);
	            ICutRegMark topRight = CutFileUtils.getTopRightMark(f, rotation);
	            ICutRegMark bottomleft = CutFileUtils.getBottomLeftMark(f, rotation);
	            
	            int width = convertToUnits(topRight.x() - topLeft.x());
	            int height = convertToUnits(bottomleft.y() - topLeft.y());
	            ICutRegMark comp = null;
				boolean assigned = true;
				// The first mark is the reference. cols counts marks sharing its x and rows counts
				// marks sharing its y, each including the reference itself. RMColSpacing is the x
				// distance to the first mark in another column. For example, a 2 by 3 grid gives
				// cols 3 and rows 2.
				for(ICutRegMark p : pRegPoints){
					if(assigned) {
						comp = p;
						assigned = false;
					}//end if
					if(p.x() == comp.x()){
						cols++;
					}//end if
					else{
						if(RMColSpacing == 0){
							//only the first differing column sets the spacing
							RMColSpacing = p.x() - comp.x();
						}//end if
					}//end else
					if(p.y() == comp.y()){
						rows++;
					}//end if
				}//end for
				// Frames lie between neighbouring marks down the first column, so there is one
				// fewer frame than marks in that column.
				int FrameCols = cols-1;
				int pointCount = pRegPoints.size();

				// transform the registration marks so that the top left starts at 0,0
				transf_file = f.createTransformedCutFile(rotate_tx);
				ICutRegMark transfTopLeft = CutFileUtils.getTopLeftMark(transf_file);
				translate_tx.translate(-transfTopLeft.x(),-transfTopLeft.y());

				aligned_transf_file = transf_file.createTransformedCutFile(translate_tx);
				CutFileUtils.getTopLeftMark(aligned_transf_file);
	            pRegPoints = aligned_transf_file.getRegistrationMarks();
	            
				// Are we going to use multi frame or automatic alignment?
	            if (this.alignment == CutAlignmentMethod.AUTOMATIC)
	            {
	                // create a linked list from our original collection of register marks that consists only of the
	                // four paired segment corners and get our moves/cuts ready
	                segList = createSegmentList(pRegPoints, pointCount, FrameCols, rows);

	                // now we're going to turn that linked list into an array and calculate where the CutterArrow goes
	                ICutRegMark[] regs = segList.toArray(new ICutRegMark[0]);
	                int startRegX = cols - 1;
	                // The arrow values come from the segment list and the spacing counted above;
	                // regs[1] is the second corner.
	                int ArrowEnd = convertToUnits(regs[1].y());
	                int ArrowStart = convertToUnits(RMColSpacing);

	                // Log what we're about to do
			        ErrorLog.getInstance().logInfo("About to write to port");
			        
			        // two columns with more than 2 rows is column multi frame
	                if(cols == 2 && rows > 2)
	                {

	                    //set up the Cutter Arrow, this will initialize and turn on
	                	//the Multi frame cursor for column alignment
	                    port.write(
	                    		new ByteString(ESC_CHAR + "D2;"+ height +";" + width
	                    				+";"+ArrowEnd+";"+ArrowStart+":").add(13).add(10));
	                }//end if

	                //we need to initialize the multiframe registration using the first position
	                port.write(new ByteString(ESC_CHAR + "D4;" + topLeft.x() + ";" + topLeft.y() + ";1000:"));
	                //Multi frame align
	                if(cols > 2){
	                    //Multi Frame Row/Column
	                	//this initializes the cutter for multi column alignment
	                	//D10;Length;FrameWidth;Start Offset;Column Spacing;Total Columns;Column Number;Direction;Alignment
	                    port.write(new ByteString(ESC_CHAR + "D10;"+height+";"+ width 
	                    			+ ";"+ArrowEnd+";"+ArrowStart+";" + startRegX + ";0;1;0:").add(13).add(10));
	                }
	                //Simple Align
	                else{
	                    //Simple Cutter Arrow Alignment
	                    port.write(new ByteString(ESC_CHAR + "D1;"+ height +";" + width+":").add(13).add(10));
	                }//end else

	                //next we'll turn on Automatic Blade Adjust
	                language.sendAdjustBladeDirection();

	                //the current segment (group of 4 Reg marks) being cut
					Rectangle currentSegment = new Rectangle();
	                Point trEnd = new Point();
	                Point trStart = new Point();
	                //Start the Align sequence
	                language.useAutomaticMultiframeAlignment(FrameCols);

	                //now our Cut/Move loop
	                for (int i = 0; i < FrameCols; i++)
	                {
	                    //the current index into the registration marks array segList.
	                    int index = i << 1;
	                    //transformed end points of the current segment, in machine units
	                    pointTransformer.transform(regs[index + 1].getPoint(), trEnd);
	                    pointTransformer.transform(regs[index].getPoint(), trStart);
	                    int trEndxPix = convertToUnits(trEnd.x);
	                    int trEndyPix = convertToUnits(trEnd.y);
	                    int trStartxPix = convertToUnits(trStart.x);
	                    int trStartyPix = convertToUnits(trStart.y);

	                    //untransformed end points of the current segment, in machine units
	                    int SegEndxPix = convertToUnits(regs[index+1].x());
	                    int SegEndyPix = convertToUnits(regs[index+1].y());
	                    int SegStartxPix = convertToUnits(regs[index].x());
	                    int SegStartyPix = convertToUnits(regs[index].y());
						
						currentSegment.x = SegStartxPix;
						currentSegment.y = SegStartyPix;
						currentSegment.width = SegEndxPix - SegStartxPix;
						currentSegment.height = SegEndyPix - SegStartyPix;
	                    if(Thread.currentThread().isInterrupted()){
	                    	throw new InterruptedException("Cut interrupted");
	                    }
	                    //set up the multiframe alignment for the next Cut/Move section
	                    if (i+1 == FrameCols)
	                    {
	                        language.stopMultiFrameVC(FrameCols);
	                    }
	                    else if (i == 0)
	                    {
	                        language.startMultiFrameVC();
	                    }
	                    else
	                    {
	                        language.normalMultiFrameVC(i + 1);
	                    }//end if
	                    //send the points to the cutter
	                    language.addMultiFrameSegmentVC(trStartxPix, trStartyPix,
							trEndxPix, trEndyPix);
						
	                    // The aligned file is cut against the current frame, so its coordinates
	                    // share the same origin as the frame.
	                    cut(aligned_transf_file,currentSegment);
	                    language.PenUp(true);
	                    language.endMultiFrameVC(i);
	                }//end for
	                language.endAutomaticMultiframeAlignmentVC();
	            }
	            else
	            {
					//cut the whole file without a frame
	                cut(f, null);
	                language.PenUp(true);
	            }//end if
		    }
	        catch (InterruptedException e)
	        {  
	            cleanup();              
	            interrupted = true;
	            throw e;
	        }//end catch
	}//end open
	
	/**
	 * @see onyx.cutter.ICutterDriver#cut(ICutFile)
	 */
	public void cut(ICutFile f) throws IOException, CutterException, InterruptedException
	{
	    try
	    {
		    for(ICutLayer layer : f.getLayers())
	    	{
	    	    cut(layer);
	    	}//end for
	    }//end try
	    catch (InterruptedException e)
	    {              
	        interrupted = true;
	        throw e;
	    }//end catch
	}//end cut	
	
	/**
	 * @see onyx.cutter.ICutterDriver#cut(ICutLayer)
	 */
	public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException
	{   
	    try
	    {
			for(ICutPath p : layer.getPaths())
			{
				cut(p);
			}//end for
		}//end try
	    catch (InterruptedException e)
	    {
	        interrupted = true;
	        throw e;
	    }//end catch        
	}//end cut
	
	/**
	 * @see onyx.cutter.ICutterDriver#cut(ICutPath)
	 */
	public void cut(ICutPath p) throws IOException, CutterException, InterruptedException
	{
	}//end cut
	
	/**
	 * @see onyx.cutter.ICutterDriver#cut(ICutFile, Rectangle)
	 */
	public void cut(ICutFile f, Rectangle unflippedFrame) throws IOException, CutterException, InterruptedException
	{
	    try
	    {
    	    for(ICutLayer layer : f.getLayers())
        	{
        	    cut(layer, unflippedFrame);
        	}//end for
	    }//end try
	    catch (InterruptedException e)
        {                     
            interrupted = true;
            throw e;
        }//end catch
	}//end cut
	
	/**
	 * @see onyx.cutter.ICutterDriver#cut(ICutLayer, Rectangle)
	 */
	public void cut(ICutLayer layer,  Rectangle unflippedFrame) throws IOException, CutterException, InterruptedException
	{
	    try
	    {
			ValueCutCutJobSetting jobSetting = (ValueCutCutJobSetting)this.getJobSetting();
			ValueCutCutLayerSetting valueCutPathSetting = (ValueCutCutLayerSetting)this.getLayerSetting();
			//Check to see if the layer's name is effective
			//The cutLayerSetting name is the Cutter Pen Setting Name whose
			//values are read from the File not the cutLayerSetting list
			String cutLayerSettingName = layer.getCutLayerSettingName();
			// A layer setting whose name matches the layer's setting name, ignoring case, replaces
			// the driver's default; if several match, the last one wins.
			for (ICutterSetting layersetting : this.getLayerSettings()) {
				if (cutLayerSettingName != null && cutLayerSettingName.equalsIgnoreCase(layersetting.getName())){
					valueCutPathSetting = (ValueCutCutLayerSetting) layersetting;
				}//end if
			}//end for
			// the settings may be missing, so we need to check for a null layer setting
			if(valueCutPathSetting != null) {
				if (valueCutPathSetting.UseCutterDefault == false) {
					//Cutter tool
					if (valueCutPathSetting.Tool  >= 5){
						language.setCuttingTool(1);
					}else{
						language.setCuttingTool(0);
					}//end if
	
					//Speed
					language.sendSpeedSetting(valueCutPathSetting.speed);
					//Acceleration
					language.sendAccelerationSetting(valueCutPathSetting.acceleration);
					// Force
					language.sendForceFSSetting( valueCutPathSetting.force);
					// Offset
					language.sendToolOffset(valueCutPathSetting.offset);
				}//end if
	
				else {
					// Speed
					language.sendSpeedSetting();
					// Acceleration
					language.sendAccelerationSetting();
					// Force
					language.sendForceFSSetting();
					// Offset
					language.sendToolOffset();
				}//end else
				

				//Next set the line style pattern
	
				if(valueCutPathSetting.Pattern)
				{
					int indexLine = CurrentPattern;
					double pattern_length = 0;
					LastRow = 0;
					//Check the values against the current values in memory to
					//  determine the most efficient pattern set up
	
					//0..7 correspond to lines 1..8
					int i;
					for(i = 0; i<8; i++){
						// Names are compared by reference, not by equals, so a name matches only
						// if it is the same String object stored earlier; an equal but separate
						// string takes a new slot.
						if(LinePatternSettings[i] == valueCutPathSetting.getName() ){
							indexLine = i+1;
							break;
						}else if (LinePatternSettings[i].isEmpty()){
							LinePatternSettings[i] = valueCutPathSetting.getName();
							indexLine =i+1;
							CurrentPattern++;
							break;
						}//end if
					}//end for
					//no more lines available
					if(i == 8){
						MessageDialog dialog = new MessageDialog(null, 
								SCPROCutter.getString("message_too_many_custom_lines"), 
								SCPROCutter.getString("message_error"), 
								MessageDialog.WARNING_MESSAGE, false);
						dialog.showDialog(true);
						throw new CutterException("Max Lines Exceeded");
					}//end if
					//get the last row with values
					for(int line = 0; line <10; line++)
					{
						if(valueCutPathSetting.PatternDef[2*line] > 0.0 ||
								valueCutPathSetting.PatternDef[2*line+1] > 0.0){
							LastRow = line+1;
						}
					}//end for
					//add the table
					language.startUserLine(indexLine);
	
					for(int line = 0; line < LastRow; line++){
						language.addUserLineGaps(valueCutPathSetting.PatternDef[2*line],
								valueCutPathSetting.PatternDef[2*line+1]);
						// pattern_length is the sum of every value sent. For example, pairs (2,1)
						// and (3,0) give 6.
						pattern_length += valueCutPathSetting.PatternDef[2*line] +
								valueCutPathSetting.PatternDef[2*line+1] ;
					}
					
					language.endUserLine(indexLine,pattern_length,
							valueCutPathSetting.PatternSpreading);
				}//end if
				
				language.sendCRLF();
				language.flush();
			}//end if
			//Then cut the paths
			for(ICutPath p : layer.getPaths())
			{
				cut(p, unflippedFrame);
				language.flush();
			}//end for
			
			if(jobSetting != null && jobSetting.Pattern)
			{
				//the job uses a pattern, so reset the user line
				language.resetUserLine();
			}//end if
		}//end try
        catch (Exception e) 
	    {
		    if (e instanceof InterruptedException)   
		    {
		        interrupted = true;
		        throw (InterruptedException) e;       
		    }//end if
		    else if(e instanceof IOException)
		    {
		    	throw (IOException) e;
		    }//end else if
		    else 
		    {
		        // Any other exception is cast to CutterException, so an unchecked exception that
		        // is not a CutterException surfaces as a ClassCastException.
		        throw (CutterException) e;
		    }//end else
		}//end catch
	}//end cut
	
	
	
	/**
	 * @see onyx.cutter.ICutterDriver#cut(ICutPath, Rectangle)
	 */
	public void cut(ICutPath f, Rectangle unflippedFrame) throws IOException, CutterException, InterruptedException
	{
	    try
	    {
		    Point from_pt = new Point();
		    Point to_pt = new Point();
		    Point seg_start = new Point();
		    Point seg_end = new Point();
		    Line2D.Double segment = new Line2D.Double(seg_start, seg_end);
		    Line2D clipSegment = new Line2D.Double(seg_start, seg_end);
			Iterable<IPathSegment> linesegs;
		    if(driverSupports(ICutterDriver.SupportedFeature.CURVES))
		    {
		        linesegs = f.getPathSegments();
		    }
		    else
		    {
		        linesegs = f.getPathSegmentsFlattened();
		    }//end if
		    // The interrupt check only runs in framed mode, so an unframed path is never stopped
		    // partway.
		    for (IPathSegment s: linesegs)
		    {
		        //Without a frame the points are sent directly
		    	if (unflippedFrame == null)
		        {
			        if (s.getSegmentType() == IPathSegment.Type.MOVE_TO)
			        {
			            language.moveToCRLF(convertToUnits(s.getEndPoint()), false);
			        }//end if
			        else 
			        {
			            language.cutToCRLF(convertToUnits(s.getEndPoint()), false);
			        }//end else
		        }//end if
		        // otherwise only the part of each line inside the frame is cut
		        else
		        {
		        		// In framed mode only LINE_TO segments are cut; moves are implied by the
		        		// gap check below, and curves are skipped.
		        		if(s.getSegmentType() != IPathSegment.Type.MOVE_TO)
		        		{
		            		if(s.getSegmentType() == IPathSegment.Type.LINE_TO)
		            		{
			            		Point ptStart = convertToUnits(s.getStartPoint());
			            		Point ptEnd = convertToUnits(s.getEndPoint());
			            		segment.setLine (ptStart.x, ptStart.y, ptEnd.x, ptEnd.y);

			            		clipSegment = cropToFrame(segment,unflippedFrame);
		            		
			            		if (clipSegment != null)
			            		{
			            		    ptStart.x = (int) clipSegment.getX1();
			            		    ptStart.y = (int) clipSegment.getY1();
			            		    ptEnd.x = (int)  clipSegment.getX2();
			            		    ptEnd.y = (int)  clipSegment.getY2();
			            		    pointTransformer.transform(ptEnd, to_pt);
				            		
			            		    // When this piece starts where the previous clipped piece
			            		    // ended, the pen stays down and only cuts on; otherwise it
			            		    // first moves to the new start. priorEnd is a field, so it
			            		    // carries over between paths and layers.
			            		    if(!((priorEnd.x == ptStart.x) && (priorEnd.y == ptStart.y)))
				            		    {	
					            		    pointTransformer.transform(clipSegment.getP1(), from_pt);
				            		        language.moveToCRLF(from_pt, false);
				            		        language.cutToCRLF(to_pt, false);
				            		    }//end if
				            		    else
				            		    {				            		    
				            		        // A piece that starts and ends at priorEnd has zero
				            		        // length and sends nothing.
				            		        if(!((priorEnd.x == ptEnd.x) && (priorEnd.y == ptEnd.y)))
				            		        {				            		            
				            		            language.cutToCRLF(to_pt, false);
				            		        }//end if
				            	
				            		    }//end else
			            		    priorEnd = ptEnd;				            			
			            		}//end if
                        }//end if
		        	}//end if
		            if(Thread.currentThread().isInterrupted())
		            {
		            	throw new InterruptedException("Cut interrupted");
		            }//end if
	            }//end else
		    }//end for
		}//end try
	    catch (Exception e) 
        {
	        if (e instanceof InterruptedException)   
	        {
	            interrupted = true;
	            throw (InterruptedException) e;            
	        }//end if
		    else if(e instanceof IOException)
		    {
		    	throw (IOException) e;
		    }//end else if
		    else 
	        {
	            throw (CutterException) e;
	        }//end else
		}//end catch
	}//end cut
	
	
	/**
	 * @see onyx.cutter.ICutterDriver#close()
	 */
	public void close() throws IOException, CutterException, InterruptedException
	{
		try
		{
		    language.flush();
	        cleanup();
		}//end try
		catch (IOException e)
	    {
	        // The port is closed even when the final flush fails, and the error is then passed on.
	        cleanup(); 
	        throw e;
	    }//end catch
	}//end close
	
	/**
     * A helper method to clean up any messes you might have made in the process of 
     * cutting. Called by open() if the cut is interrupted, as well as by close().
     * @throws IOException if there was a problem talking to the cutter or port. 
     */
    private void cleanup() throws IOException
    {
    	//halts and closes the port if applicable
    	if(port != null && port.type() == PortType.RS232)
    	{
    		port.close();
    		isPortOpen = false;
    	}//end if
        // A serial port closed above has already cleared the flag, so it is not closed twice.
        if(port != null && isPortOpen){
        	port.close();
        	isPortOpen = false;
        }//end if


    }//end cleanup
	
	
	/**
	 * @see onyx.cutter.ICutterDriver#hasUI()
	 */
	public boolean hasUI()
	{
		return false;
	}//end hasUI
		
	/**
	 * @see onyx.cutter.ICutterDriver#driverSupports(ICutterDriver.SupportedFeature)
	 */
	public boolean driverSupports(ICutterDriver.SupportedFeature feature)
	{
	    if(feature == ICutterDriver.SupportedFeature.MULTILAYERSETTINGS)
        {
            return true;
        }//end if
	    else if(feature.equals(ICutterDriver.SupportedFeature.LAYEROPTIONS))
        {
            return true;
        }//end if
		return false;
	}//end driverSupports
	
	/**
	 * @see onyx.cutter.ICutterDriver#createProxy(UIProperty, UIType)
	 */
	public JComponent createProxy(UIProperty prop, UIType type)
	{
		return new JPanel();
	}//end createProxy
	
	/**
     * Builds the list of registration marks needed for multi-frame mode: the
     *   corners of each frame, plus the first and last marks.
     * 
     * @param pRegPoints  The registration marks of the cut file.
     * 
     * @param pointCount  The number of registration marks.
     * 
     * @param FrameCols   The number of frames.
     * 
     * @param rows        The number of marks sharing the first mark's row.
     * 
     * @return segList    A linked list of the registration marks that mark the
     *                      frame corners.
     */
    public LinkedList<ICutRegMark> createSegmentList(Collection<ICutRegMark> pRegPoints, int pointCount, int FrameCols, int rows) throws IOException
    {
        LinkedList<ICutRegMark> segList = new LinkedList<ICutRegMark>();
        ICutRegMark[] pRegMarks = pRegPoints.toArray(new ICutRegMark[pRegPoints.size()]);
        
        //get the first mark
        segList.add(pRegMarks[0]);
        // With a single frame only the first and last marks are added, giving the two corners used
        // by open().
        if (FrameCols > 1)
        {
            segList.add(pRegMarks[rows + 1]);
            //loop through all but the last frame
            for(int i = 1; i < FrameCols - 1; i++)
            {
                //write the left hand mark
                segList.add(pRegMarks[(rows) + (i<<1) - 2]);
                //write the right hand mark
                segList.add(pRegMarks[(rows) + (i<<1) + 1]);
                
            }//end for
            //write the next to last mark
            segList.add(pRegMarks[pointCount - (rows + 2)]);
        }//end if
        //write the last mark
        segList.add(pRegMarks[pointCount - 1]);

        return segList;
    }//end createSegmentList

    /**
     * Clips a segment to the frame rectangle. Returns the segment itself when both ends lie
     * inside, a new shorter segment when it crosses the frame, and null when no part of it can be
     * found inside. Corners are checked before edges so that a segment passing exactly through a
     * corner is clipped there.
     */
    public static Line2D cropToFrame(Line2D segment, Rectangle frame)
    {
        Point2D p1;
        Point2D p2;
        
        java.awt.Point UL, UR, LL, LR; // upper left, upper right, lower left, lower right
        java.awt.Point[] intersect;
        
        // determine whether the endpoints of the segment intersect the frame
        UL = new java.awt.Point(frame.x, frame.y);
        UR = new java.awt.Point(frame.x + frame.width, frame.y);
        LR = new java.awt.Point(frame.x + frame.width, frame.y + frame.height);
        LL = new java.awt.Point(frame.x, frame.y + frame.height);
        intersect = new java.awt.Point[2];
        
        p1 = segment.getP1();
        p2 = segment.getP2();
        
        // Rectangle.contains treats the right and bottom edges as outside, so an end lying exactly
        // on those edges counts as unbounded and is clipped against that edge.
        boolean p1Bounded = (frame.contains(p1)) ? true : false;
        boolean p2Bounded = (frame.contains(p2)) ? true : false;
        
        if(p1Bounded&&p2Bounded)
        {
            return segment;
        }//end if
        else if((p1Bounded && !p2Bounded) || (!p1Bounded && p2Bounded))
        {
            //First determine if any of the corners overlay with the line we have
            if(segment.ptSegDist(UL)==0)
            {
                if(p1Bounded)
                {
                    return new Line2D.Double(p1, UL);
                }//end if
                else
                {                    
                    return new Line2D.Double(UL, p2);
                }//end else
            }//end if
            else if(segment.ptSegDist(UR)==0)
            {
                if(p1Bounded)
                {
                    return new Line2D.Double(p1, UR);
                }//end if
                else
                {
                    return new Line2D.Double(UR, p2);
                }//end else
            }//end else if
            else if(segment.ptSegDist(LR)==0)
            {
                if(p1Bounded)
                {
                    return new Line2D.Double(p1, LR);
                }//end if
                else
                {
                    return new Line2D.Double(LR, p2);
                }//end else
            }//end else if
            else if(segment.ptSegDist(LL)==0)
            {
                if(p1Bounded)
                {
                    return new Line2D.Double(p1, LL);
                }//end if
                else
                {
                    return new Line2D.Double(LL, p2);
                }//end else
            }//end else if
            // No test margins fell directly on the line
            else
            {
                // Only the first edge the segment crosses is used, in the order top, right,
                // bottom, left; with one end inside there is only one exit point.
                java.awt.Point pt = null;
                if(segment.intersectsLine(UL.getX(), UL.getY(), UR.getX(), UR.getY()))
                {
                    intersect[0] = UL;
                    intersect[1] = UR;
                    pt = LineUtils.findSegIntersectionPoint(p1,p2,intersect[0],intersect[1]);
                }//end else if
                else if(segment.intersectsLine(UR.getX(), UR.getY(), LR.getX(), LR.getY()))
                {
                    intersect[0] = UR;
                    intersect[1] = LR;
                    pt = LineUtils.findSegIntersectionPoint(p1,p2,intersect[0],intersect[1]);
                }//end else if
                else if(segment.intersectsLine(LL.getX(), LL.getY(), LR.getX(), LR.getY()))
                {
                    intersect[0] = LL;
                    intersect[1] = LR;
                    pt = LineUtils.findSegIntersectionPoint(p1,p2,intersect[0],intersect[1]);
                }//end else if
                else if(segment.intersectsLine(UL.getX(), UL.getY(), LL.getX(), LL.getY()))
                {
                    intersect[0] = UL;
                    intersect[1] = LL;
                    pt = LineUtils.findSegIntersectionPoint(p1,p2,intersect[0],intersect[1]);
                }//end else if
                // The segment crossed no edge the helper could resolve, so nothing inside the
                // frame is returned.
                if (pt==null)
                {
                    return null;
                }//end if
                else
                {
                    if(p1Bounded)
                    {
                        return new Line2D.Double(p1, pt);
                    }//end if
                    else
                    {
                        return new Line2D.Double(pt, p2);
                    }//end else
                }//end else
            }//end else
        }//end else if
        else if(!p1Bounded && !p2Bounded)
        {
            //First determine if any of the corners overlay with the line we
            // have
            java.awt.Point OL,OT;
            OL=null;
            OT=null;
            if(segment.ptSegDist(UL)==0)
            {
                OL = UL;
            }//end if
            if(segment.ptSegDist(UR)==0)
            {
                if(OL == null)
                {
                    OL = UR;
                }//end if
                else 
                {
                    OT = UR;
                }//end else
            }//end if
            if(segment.ptSegDist(LR)==0)
            {
                if(OL == null)
                {
                    OL = LR;
                }//end if
                else 
                {
                    OT = LR;
                }//end else
            }//end if

            if(segment.ptSegDist(LL)==0)
            {
                if(OL == null)
                {
                    OL = LL;
                }//end if
                else 
                {
                    OT = LL;
                }//end else
            }//end if
            java.awt.Point pt1;
            
            // Then collect the intersections with the frame edges
            if(segment.intersectsLine(UL.getX(), UL.getY(), UR.getX(), UR.getY()))
            {
                intersect[0] = UL;
                intersect[1] = UR;
                pt1 = LineUtils.findSegIntersectionPoint(p1,p2,intersect[0],intersect[1]);
                if(pt1!=null)
                {
                    if(OL == null)
                    {
                        OL = pt1; 
                    }//end if
                    else 
                    {
                        OT = pt1;
                    }//end else
                }//end if
            }//end else if
            
            if(segment.intersectsLine(UR.getX(), UR.getY(), LR.getX(), LR.getY()))
            {
                intersect[0] = UR;
                intersect[1] = LR;
                pt1 = LineUtils.findSegIntersectionPoint(p1,p2,intersect[0],intersect[1]);
                if(pt1!=null)
                {
                    if(OL == null)
                    {
                        OL = pt1; 
                    }//end if
                    else 
                    {
                        OT = pt1;
                    }//end else
                }//end if
            }//end if
            
            if(segment.intersectsLine(LL.getX(), LL.getY(), LR.getX(), LR.getY()))
            {
                intersect[0] = LL;
                intersect[1] = LR;
                pt1 = LineUtils.findSegIntersectionPoint(p1,p2,intersect[0],intersect[1]);
                if(pt1!=null)
                {
                    if(OL == null)
                    {
                        OL = pt1; 
                    }//end if
                    else 
                    {
                        OT = pt1;
                    }//end else
                }//end if
            }//end else if
            
            if(segment.intersectsLine(UL.getX(), UL.getY(), LL.getX(), LL.getY()))
            {
                intersect[0] = UL;
                intersect[1] = LL;
                pt1 = LineUtils.findSegIntersectionPoint(p1,p2,intersect[0],intersect[1]);
                if(pt1!=null)
                {
                    if(OL == null)
                    {
                        OL = pt1; 
                    }//end if
                    else 
                    {
                        OT = pt1;
                    }//end else
                }//end if
            }//end else if
            // Both crossings are needed to make a segment; a line that only touches the frame at
            // one point yields null.
            if(OL!=null&&OT!=null)
            {
                // Keeps the clipped segment pointing the same way as the original, starting at the
                // crossing nearer p1.
                if(p1.distance(OL )<p1.distance(OT))
                {
                    return new Line2D.Double(OL, OT);
                }//end if
                else
                {
                    return new Line2D.Double(OT, OL);
                }//end else
            }//end if
            else
            {
                return null;
            }//end else
        }//end else if
        else
        {   
            // Unreachable, because the three branches above cover every combination of the two
            // flags; the trailing return only satisfies the compiler.
            assert(false);
        }//end else

        return segment;
    }//end cropToFrame
    
    /**
     * Converts a coordinate to machine units by dividing it by 2.5.
     */
	protected static int convertToUnits(int input) 
	{
		// Integer division truncates toward zero, so 7 becomes 2 (7 / 2.5 = 2.8) and -7 becomes
		// -2; fractions of a unit are dropped, never rounded.
		return (int) ((double) input / 2.5);
	}//end convertToUnits
	
	/**
	 * Returns a new Point with each coordinate converted separately; the input point is not
	 * modified.
	 */
	protected static Point convertToUnits(Point inPoint)
	{
		Point myPoint = new Point ();
		myPoint.x = convertToUnits(inPoint.x);
		myPoint.y = convertToUnits(inPoint.y);
			
		return myPoint;
	}//end convertToUnits
	
}//end class ValueCutCutterDriver
