package onyx.cutters.languages.zcc;

import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

public class CutFileProCutZCCUtils {
	
   private static final int MAX_BUFFER_SIZE = 2048;  // in bytes
   
   /*-------------------------------------------------------------------------*/
   /**
   writeZCC writes the current file to the specified file.
   
   @return true on success, false if the file could not be written.
   */
 public static boolean writeZCC(
		CutFile cutFile,
		File outputFile,
		String jobName,
		String fileName,
		boolean goAggressive,
		int width_mm) {

      try {
         // set up the file stream
         FileOutputStream fos = new FileOutputStream(outputFile);
         BufferedOutputStream bos = new BufferedOutputStream(fos);
         OutputStreamWriter w = new OutputStreamWriter(bos, "UTF-8");

         // set up the number format (use . for decimal point)
         DecimalFormatSymbols dfs = new DecimalFormatSymbols();
         dfs.setDecimalSeparator('.');
         // Pattern "0" rounds each coordinate to a whole number, so hundredths of a millimetre are
         // the smallest unit written. For example, 1234.6 is written as 1235.
         DecimalFormat format = new DecimalFormat("0", dfs);


         //write header information
         w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
         w.write("<cut-list");
         w.write(" units=\"hundredths_mm\"");
         w.write(" source=\"Postershop\"");
         String cutFileName = cutFile.getFileName();
         // The job attribute keeps at most the first 8 characters of the cut file's name; shorter
         // names pass through whole, and an empty name gives job="".
         w.write(" job=\"" + sanitizeXMLString(cutFileName.substring(0, Math.min(8, cutFileName.length()))) + '"');
         w.write(" width=\"" + cutFile.getWidth_mm() + '"');
         w.write(" height=\"" + cutFile.getHeight_mm() + '"');
         w.write(" device=\"" + sanitizeXMLString(cutFile.getDeviceName()) + '"');
         w.write(" media=\"" + sanitizeXMLString(cutFile.getMediaName()) + '"');
         if(cutFile.getCutJobSetting() != null)
         {
            w.write(" defaultsetting=\"" + sanitizeXMLString(cutFile.getCutJobSetting()) + '"');
         }
         w.write(" rotation=\"" + sanitizeXMLString(Integer.toString(cutFile.getRotation().getRotationValue())) + '"');
         w.write(" alignment=\"" + sanitizeXMLString(cutFile.getAlignment().getStorageValue()) + '"');
         w.write(" filename=\"" + sanitizeXMLString(outputFile.getName()) + '"');
         w.write(" settingssaved=\""+ sanitizeXMLString(Boolean.toString(cutFile.getSettingsSaved()))+ '"');
         w.write(">\n");

         // write layer settings
         for(ICutLayer layer : cutFile.getLayers())
         {
            if(layer.getCutLayerSettingName() != null)
            {
               w.write(getIndentString(1));
               // Layer and setting names go into the attributes without passing through
               // sanitizeXMLString, unlike the header attributes.
               w.write("<layersetting layer=\"" + layer.getName() + "\" settingname=\"" + layer.getCutLayerSettingName() + "\"/>\n");
            }
         }
         
         // write reg marks
         for(ICutRegMark regMark : cutFile.getRegistrationMarks())
         {
        		// X and Y are swapped on purpose: the output x takes the mark's Y and the output y
        		// takes its X, and every point written below follows the same swap.
        		final String X = format.format(regMark.getY());
				final String Y = format.format(regMark.getX());
         	w.write(getIndentString(1));
         	w.write("<reg-mark type=\""+ regMark.getType() + "\" x=\"" + X + "\" y=\""+ Y + "\"/>\n");
         	
         }

         // write contents
         for(ICutLayer layer : cutFile.getLayers())
         {
            // get layer name
            String layerName = layer.getName();

        
            for(ICutPath path : layer.getPaths())
            {               
               w.write(getIndentString(1));
               w.write("<cut-path layer=\"" + layerName + "\" visible=\"" + Boolean.toString(path.isVisible()) + "\">\n");
               
               // remember the start point
               Point startPoint = new Point();
               
               for(IPathSegment seg : path.getPathSegments())
               {
                  switch(seg.getSegmentType())
                  {
                     case MOVE_TO:
                     {
                        w.write(getIndentString(2));
                        final String X = format.format(seg.getEndPoint().getY());
                     	final String Y = format.format(seg.getEndPoint().getX());
                     	w.write("<point x=\"" + X + "\" y=\"" + Y + "\"/>\n");
                        // The start point is kept so that a later CLOSE can write the point that
                        // returns the contour to its beginning.
                        startPoint = seg.getEndPoint();
                     }
                     break;
                     case LINE_TO:
                     {
                        w.write(getIndentString(2));
                        final String X = format.format(seg.getEndPoint().getY());
                     	final String Y = format.format(seg.getEndPoint().getX());
                     	w.write("<point x=\"" + X + "\" y=\"" + Y + "\"/>\n");
                     }
                     break;
                     case CUBIC_TO:
                     {
                        w.write(getIndentString(2));
                        Point start = seg.getStartPoint();
                        Point end = seg.getEndPoint();
                        Point control1 = seg.getFirstControlPoint();
                        Point control2 = seg.getSecondControlPoint();
                        
                        final String x0 = format.format(start.getY());
                     	final String y0 = format.format(start.getX());
                     	final String x1 = format.format(control1.getY());
                     	final String y1 = format.format(control1.getX());
                     	final String x2 = format.format(control2.getY());
                     	final String y2 = format.format(control2.getX());
                     	final String x3 = format.format(end.getY());
                     	final String y3 = format.format(end.getX());
                     	w.write("<spline x0=\"" + x0 + "\" y0=\"" + y0 + "\" x1=\"" + x1 + "\" y1=\"" + y1 + "\" x2=\"" + x2 + "\" y2=\"" + y2 + "\" x3=\"" + x3 + "\" y3=\"" + y3 + "\"/>\n");
                     }
                     break;
                     // CLOSE writes a point at the last MOVE_TO position, which closes the contour
                     // explicitly.
                     case CLOSE:
                     {
                        w.write(getIndentString(2));
                        final String X = format.format(startPoint.getY());
                     	final String Y = format.format(startPoint.getX());
                     	w.write("<point x=\"" + X + "\" y=\"" + Y + "\"/>\n");
                     }
                     break;
                  }
               } // end for
               
               w.write(getIndentString(1));
               w.write("</cut-path>\n");
            } // end for
         } // end for
       
         // close stream
         w.write("</cut-list>\n");
         // The writer is closed first, so its buffered characters are flushed through bos and fos.
         // If an exception is thrown before this line, none of the three streams is closed.
         w.close();
         bos.close();
         fos.close();
      } // end try
      catch(FileNotFoundException notFound) {
         // The log message names CutFileZCCUtils, not this class.
         ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Could not find the file specified.");
         return false;
      }
      catch(UnsupportedEncodingException badEncoding) {
         ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Unsupported Encoding Error.");
         return false;
      }
      catch(IOException io) {
         ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
         return false;
      }
      return true;
   } // end WriteZCC method

   /*-------------------------------------------------------------------------*/

    public static boolean writeZCC(
		CutFile cutFile,
		IPort port,
		boolean resonTCPSending,
		int forceMethod,
		double chokeInches,
		double xScaler,
		double yScaler) {

	   boolean methodForced = false;     //set once a path falls back to the forced/default method
	   boolean usedFlagsCleared = false; //set once the used flags have been cleared
	   int killerChokeCount = 0;         //cycles 1..6 over all choked segments of the job
	   // The choke is given in inches and converted here to millimetres. For example, 0.01 in
	   // becomes 0.254 mm.
	   double chokeMm = chokeInches * 25.4;
	   boolean tcpMode = ( port.type() == PortType.TCPIP );
	   // This single 0xFF byte is appended only on TCP/IP ports and marks the end of the ZCC
	   // message.
	   byte[] zccEOF = { (byte)0xFF };

      // set up the number format (use . for decimal point)
      final DecimalFormat format = new DecimalFormat("#.###");

		try {
		
		// set up media record 
		
		ZCCMedia media = new ZCCMedia();
      // Only the defaults below fill the record. Each new MethodInfo is pushed onto the front of
      // the list, so the list runs Draw, Crease, Kiss-cut and so on, ending with Route.
      if (media.GUID == null)
      {
		 media.Type        = "unknown";
		 media.GUID        = "{559f334a-9147-4734-8f0e-67bded3d0bc9}";
		 media.Description = "";
		 media.Name        = "{undefined}";
		 media.Thickness   = "";
		 media.Version     = "1021";
		 
		 //initial list of methods
		 MethodInfo m;
		 
		 m = new MethodInfo();
		 m.methodName  = "Route";
		 m.methodColor = "00007f";
		 m.used = true;
		 m.next = null;
		 
		 media.methodInfo=m;                        
		 
		 m = new MethodInfo();
		 m.methodName  = "Thru-cut";
		 m.methodColor = "0000ff";
		 m.used = true;
		 m.next = media.methodInfo;
		 
		 media.methodInfo=m;                         
		 media.methodInfo=m;                        
		 
		 m = new MethodInfo();
		 m.methodName  = "Bevel-cut";
		 m.methodColor = "005500";
       		 m.used = true;
		 m.next = media.methodInfo;
		 
		 media.methodInfo=m;                          
		 media.methodInfo=m;                        
		 
		 m = new MethodInfo();
		 m.methodName  = "V-cut";
		 m.methodColor = "6c6c00";
		 m.used = true;
		 m.next = media.methodInfo;
		 
		 media.methodInfo=m;                         
		 media.methodInfo=m;                        
		 
		 m = new MethodInfo();
		 m.methodName  = "Engrave";
		 m.methodColor = "d7d700";
		 m.used = true;
		 m.next = media.methodInfo;
		 
		 media.methodInfo=m;                         
		 media.methodInfo=m;                         
		 
		 m = new MethodInfo();
		 m.methodName  = "Drill";
		 m.methodColor = "00557f";
       		 m.used = true;
		 m.next = media.methodInfo;
		 
		 media.methodInfo=m;                         
		 media.methodInfo=m;                         
		 
		 m = new MethodInfo();
		 m.methodName  = "Punch";
		 m.methodColor = "55aaff";
       		 m.used = true;
		 m.next = media.methodInfo;
		 
		 media.methodInfo=m;                         
		 media.methodInfo=m;                           

		 m = new MethodInfo();
		 m.methodName  = "Kiss-cut";
		 m.methodColor = "ff0000";
       		 m.used = true;
		 m.next = media.methodInfo;
                                   
		 media.methodInfo=m;                       
		 media.methodInfo=m;                        
		 
		 m = new MethodInfo();
		 m.methodName  = "Crease";
		 m.methodColor = "00aa00";
       		 m.used = true;
		 m.next = media.methodInfo;
		 
		 media.methodInfo=m;                         
		 media.methodInfo=m;                       
		 
		 m = new MethodInfo();
		 m.methodName  = "Draw";
		 m.methodColor = "ffaa00"; 
       		 m.used = true;
		 m.next = media.methodInfo;
		 
		 media.methodInfo=m;                         
		 // currentMethod is later reused as the cursor for walking the method list.
		 media.currentMethod=m;       
		 
		 
      }

     	//setup date and time for header
     	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
     	SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
     	Date now = new Date();
     	Random random = new Random();		//used to create a randomish messageID
     	// The message ID is a pseudo-random number from 0 to 9999, so two jobs can share the same
     	// ID.
     	int msgID = random.nextInt(10000);	//0 to 9999
     	
     	String hdStr;
     	ByteString hbs = new ByteString(MAX_BUFFER_SIZE);	// start with a buffer of some size
     		
			//write header information
     	hbs.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
     	hbs.add("<ZCC_cmd xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:zcc=\"www.zund.com/ZCC\" ");
     	hbs.add("CommandID=\"jobdescription\" MessageID=\"" + msgID + "\" Version=\"" + media.Version + "\">\n");
     	hdStr = hbs.toString();
     	// Each chunk is sent as soon as it is built, and hbs is cleared so that text already sent
     	// is not sent again.
     	port.write(new ByteString((hdStr.replace(',','.'))));
     	
      hbs.clear();

     	//strip off the ".xml" extension (if present)
     	String jobName = "";
     	
     	// Only the last ".xml" is removed, wherever it falls in the name. For example, "A_b.xml"
     	// becomes "A_b".
     	jobName = cutFile.getJobName()+ "_" + cutFile.getFileName();
     	int dotIdx = jobName.lastIndexOf(".xml");
     	if(dotIdx >= 0)
     		{
     		jobName= jobName.substring(0,dotIdx);
     		}

     	hbs.add(" <Job Name=\"" + sanitizeXMLString(jobName) + "\" >\n");

     	hbs.add("  <Meta>\n");
     	// The comma replacement also rewrites the choke value in this description text.
     	hbs.add("   <Description>Onyx cut job; choke=" + chokeMm + "</Description>\n");
    		hbs.add("   <Priority>High</Priority>\n");
    		hbs.add("   <Creation Name=\"Postershop\" Date=\"" + sdfDate.format(now) + "T" + sdfTime.format(now) + "\" Version=\"" + media.Version + "\"/>\n");
    		hbs.add("   <OrderID>UserDefined</OrderID>\n");
    		hbs.add("  </Meta>\n");

    		hdStr = hbs.toString();
			  port.write(new ByteString((hdStr.replace(',','.'))));
    		
    		  hbs.clear();

 			//add material info
			String fDesc  = "";
			String fName  = "";
			if ( media.Description != null )
			{
		   	fDesc = sanitizeXMLString(media.Description);
		   	//prevent no-record-read on ampersand
			 	int ampIdx; 
				// fDesc has already been escaped, but this branch rebuilds it from the raw
				// description. Only the first '&' becomes "&amp;", and the other characters are
				// left unescaped.
				if( (ampIdx = media.Description.indexOf('&')) >= 0) 
					{
					 fDesc = media.Description.substring(0,ampIdx) + "&amp;" + media.Description.substring(ampIdx+1);
					}
			}
			// This guards on Description, not on Name. A null Name with a non-null Description
			// would throw here.
			if ( media.Description != null )
			{
		   	fName = media.Name;
		   	//prevent no-record-read on ampersand
			 	int ampIdx; 
				if( (ampIdx = media.Name.indexOf('&')) >= 0) 
					{
					fName = media.Name.substring(0,ampIdx) + "&amp;" + media.Name.substring(ampIdx+1);
					}
			}

	 	    hbs.add("  <Material GUID=\"" + media.GUID + "\" Description=\"" + fDesc + "\" Name=\"" + fName + "\">\n");
    		hbs.add("   <MaterialSettings Thickness=\"" + media.Thickness + "\"/>\n");
    		hbs.add("  </Material>\n");
    		
    		hdStr = hbs.toString();
			  port.write(new ByteString((hdStr.replace(',','.'))));
    		
    		  hbs.clear();

			//start the geometry mess here
			hbs.add("  <Geometry>\n");
			//reg marks first

			for(ICutRegMark regMark : cutFile.getRegistrationMarks())
			{
				hbs.add(getIndentString(0));

				double TL_x = regMark.getX();
				double TL_y = regMark.getY();

				double m_x = TL_x;
				double m_y = TL_y;
				
				// The same X/Y swap is used as in the file writer, and the value is divided by 100
				// to turn hundredths of a millimetre into millimetres. For example, Y=12345 with
				// xScaler=1.0 gives X "123.45".
				final String X = format.format((m_y) * xScaler /100.0);
				final String Y = format.format((m_x) * yScaler /100.0);

          hbs.add("   <Point X=\"" + X + "\" Y=\"" + Y + "\">\n");
          hbs.add("    <Method Type=\"Register\"/>\n");
          hbs.add("   </Point>\n");
				
			}
			hdStr = hbs.toString();
			port.write(new ByteString((hdStr.replace(',','.'))));
			hbs.clear();

			
			// set up each layer
			//for each layer; for each contour; first point is MoveTo; others are LineTo
			//contours with names matching methods are added to those methods

			for(ICutLayer layer : cutFile.getLayers())
			{
				 // get layer name
				 String layerName = layer.getName();
				 String methodName;
			
				 boolean killerChokeMode;
				 				 
				 // Choke offsets apply only when chokeMm is non-zero and the layer name matches
				 // one of these three patterns.
				 if( (chokeMm != 0.0 ) && (layerName.equals("CLayer")) )
					 killerChokeMode = true;
				 else if ( (chokeMm != 0.0) && layerName.contains("WEED_BORDER_LAYER_NAME") )
					 killerChokeMode = true;
				 else if ( (chokeMm != 0.0) && layerName.contains("TileOutline") )
					 killerChokeMode = true;
				 else
					 killerChokeMode = false;
				 
				 methodName = "";
				 

				hdStr = hbs.toString();
				port.write(new ByteString((hdStr.replace(',','.'))));
				hbs.clear();
			
				// write contents
				for(ICutPath path : layer.getPaths())
				{
					hbs.add("   <Outline>\n");


					// remember the start point
					Point startPoint = new Point();
					
					double X_offset = 0, Y_offset = 0;
					
					for(IPathSegment seg : path.getPathSegments())
					{
						// for creating a choked CLayer (for killer choke)
						if( killerChokeMode )                   //offset the choked contour
						{
							// The counter is shared across all choked layers and paths, so the
							// offset pattern carries on from one contour to the next and does not
							// restart.
							killerChokeCount++;
							if(killerChokeCount > 6)
								killerChokeCount = 1;

							// Cases 1 to 4 step through the four diagonal offsets. Cases 5 and 6
							// repeat (+choke, +choke), and default is never reached because the
							// counter always stays within 1 to 6.
							switch(killerChokeCount)
							{
									case 1:
										X_offset =    chokeMm;
										Y_offset =    chokeMm;
										break;
									case 2:
										X_offset =    chokeMm;
										Y_offset = -1*chokeMm;
										break;
									case 3:
										X_offset = -1*chokeMm;
										Y_offset = -1*chokeMm;
										break;
									case 4:
										X_offset = -1*chokeMm;
										Y_offset =    chokeMm;
										break;
									case 5:
									case 6:
										X_offset =   chokeMm;
										Y_offset =   chokeMm;
										break;
									default:
										X_offset = 0;
										Y_offset = 0;
										break;
							}
						} // end killer choke
						else
						{
							X_offset = 0;
							Y_offset = 0;
							killerChokeMode = false;
						}

						// put in the correct start command
						switch(seg.getSegmentType())
						{
							case MOVE_TO:
							{
							 final String X = format.format(((seg.getEndPoint().getY())  *  xScaler /100.0) + X_offset);
							 final String Y = format.format(((seg.getEndPoint().getX())  *  yScaler /100.0) + Y_offset);

          				 hbs.add("    <MoveTo X=\"" + X + "\" Y=\"" + Y + "\"/>\n");
								 
							 startPoint = seg.getEndPoint(); //save current MoveTo for closing
							 
							}
							break;    
							case LINE_TO:
							{
							 final String X = format.format(((seg.getEndPoint().getY()  )  *  xScaler /100.0) + X_offset);
							 final String Y = format.format(((seg.getEndPoint().getX()  )  *  yScaler /100.0) + Y_offset);
   
          				 hbs.add("    <LineTo X=\"" + X + "\" Y=\"" + Y + "\"/>\n");
							}
							break;
							case CLOSE:
							{
							 // The closing point is written with no choke offset, even on choked
							 // layers.
							 final String X = format.format(((startPoint.getY()  )  *  xScaler /100.0         ));
							 final String Y = format.format(((startPoint.getX()  )  *  yScaler /100.0         ));

          				 hbs.add("    <Point X=\"" + X + "\" Y=\"" + Y + "\"/>\n");
							}
							break;
							case CUBIC_TO:
							{
							 //for MoveTo of start point
							 Point start =    seg.getStartPoint();
							 
							 //actual data of 4 control points
							 Point end =      seg.getEndPoint();
							 Point control1 = seg.getFirstControlPoint();
							 Point control2 = seg.getSecondControlPoint();
							 
							 //scale each control point
							 final String sX = format.format(start.getY()  *  xScaler /100.0);
							 final String sY = format.format(start.getX()  *  yScaler /100.0);

							 final String X1 = format.format(control1.getY()  *  xScaler /100.0);
							 final String Y1 = format.format(control1.getX()  *  yScaler /100.0);

							 final String X2 = format.format(control2.getY()  *  xScaler /100.0);
							 final String Y2 = format.format(control2.getX()  *  yScaler /100.0);

							 final String X3 = format.format(end.getY()  *  xScaler /100.0);
							 final String Y3 = format.format(end.getX()  *  yScaler /100.0);
							 
          				 // Each cubic starts its own MoveTo at the segment start, so a curve
          				 // begins a new subpath in the output.
          				 hbs.add("    <MoveTo X=\""   + sX +  "\" Y=\""   + sY + "\"/>\n");
							 //Bezier uses 4-valued points by definition, so repeat 1st point in its NURBs calculation
          				 hbs.add("    <BezierTo X1=\"" + X1 + "\" Y1=\"" + Y1 + "\" X2=\"" + X2 + "\" Y2=\"" + Y2 + "\" X3=\"" + X3 + "\" Y3=\"" + Y3 + "\"/>\n");
							}
							break;
						} // end switch
						// Output is flushed once per segment, which keeps each write small.
						hdStr = hbs.toString();
						port.write(new ByteString((hdStr.replace(',','.'))));
						hbs.clear();
					} // end for path seg    
                                   

                                        //change enclosing method type (e.g., route) based on layer name
						if ( media.methodInfo != null)
						{
							// The used flags are cleared once, at the first path, so after all layers
							// every method matched by any path keeps used=true.
							media.currentMethod = media.methodInfo;

							//list of methods printed at tail end of ZCC file depends on whether layer name matches
							//a given methodName (or a forced method); clear the used flags first
							
							while(!usedFlagsCleared && media.currentMethod != null)
								{
								media.currentMethod.used=false;
								media.currentMethod = media.currentMethod.next;
								}
							usedFlagsCleared = true;
							
							media.currentMethod = media.methodInfo;
                     
							while(media.currentMethod != null)
							{
								if( layerName.toLowerCase().contains(media.currentMethod.methodName.toLowerCase()) )
								{
									methodName = media.currentMethod.methodName;
									media.currentMethod.used=true;
									break;
								}
								else
								{
									// A "Register" layer stops at the first method that does not
									// match. Methods later in the list are never checked for it.
									if (layerName.contains("Register"))
								   	{
								   	methodName = "Register";
								   	break;
								   	}
								   	
								   	methodName = "{none}";	//give something for paths propogated from layers with no methods declared
                        		// methodForced stays true for the rest of the job once any path
                        		// fails to match a method in the list.
                        		methodForced = true;    //a forced/default method is in use
                        		if(forceMethod == 1)
                           		methodName = "Thru-cut";
                        		else if(forceMethod==2)
                           		methodName = "Kiss-cut";
								}
                        media.currentMethod = media.currentMethod.next;      //look at next method type if not match
							}
                    	}
                    	else
                    		methodName = "Null";	//just give something for ZCC media w/o methods declared at all
                    
               			hbs.add("    <Method Type=\"" + methodName + "\"/>\n");
               			
               			hbs.add("   </Outline>\n");
               			
					} //end for all ICutpaths in layer
					
				} //end for layers


			//write the Methods part - those Methods were previously specified or matched to a contour abv
			hbs.add("  </Geometry>\n");
			hbs.add("  <Methods>\n");

   			hbs.add("   <Method RegistrationType=\"bestFit\" Type=\"Register\" Color=\"000000\"/>\n");

			//write medium's available cutting methods
			if (media.methodInfo != null)
			{
				media.currentMethod = media.methodInfo;

     			 		while(media.currentMethod != null)
				      	{                           
           	      	// A method is listed if any path used it, or if it is the method forced
           	      	// through forceMethod 1 or 2 after any fallback. matches() works here because
           	      	// the names contain no regex metacharacters.
           	      	if((media.currentMethod.used == true) ||
					      (media.currentMethod.methodName.matches("Thru-cut") && 				   	(forceMethod == 1) && methodForced   )  ||
      		    		 (media.currentMethod.methodName.matches("Kiss-cut")  && (forceMethod == 2) && methodForced  )  
		       	      )
	              
                    	{
      		    			hbs.add("   <Method Type=\"" +  media.currentMethod.methodName  + "\" Color=\"" + media.currentMethod.methodColor + "\" CuttingMode=\"1\"/>\n");
       	      		}
           	      media.currentMethod = media.currentMethod.next;
              		} // end while to find methods
        		}

        		hbs.add("  </Methods>\n");

				hbs.add(" <Copies>\n");
				hbs.add("  <NCopies>1</NCopies>\n");
				hbs.add("  <NRepetitionX>1</NRepetitionX>\n");
				hbs.add("  <NRepetitionY>1</NRepetitionY>\n");
				hbs.add("  <MinDistanceX>0</MinDistanceX>\n");
				hbs.add("  <MinDistanceY>0</MinDistanceY>\n");
				hbs.add("  <PageDistance>0</PageDistance>\n");
				hbs.add(" </Copies>\n");
				hbs.add(" <Orientation>1</Orientation>\n");

				hdStr = hbs.toString();
				port.write(new ByteString((hdStr.replace(',','.'))));
				hbs.clear();

				hbs.add(" </Job>\n");
				hbs.add("</ZCC_cmd>\n");
				
				hdStr = hbs.toString();
				port.write(new ByteString((hdStr.replace(',','.'))));
				
				if(tcpMode)		//add ZCC's EOF marker when sending over TCP/IP
				{
					port.write(zccEOF);
				}

				hbs.clear();		//clear bs or risk getting stacked with data if we write in portion
				// The port is closed only on success. When an exception is thrown, it is left
				// open.
				port.close();

				return true;
		} // end try
		catch(FileNotFoundException notFound)
		{
		   ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Could not find the file specified.");
		   return false;
		}
		catch(UnsupportedEncodingException badEncoding)
		{
		   ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Unsupported Encoding Error.");
		   return false;
		}
		catch(IOException io)
		{
		   ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
		   return false;
		}
   } // end WriteZCC method

   /*-------------------------------------------------------------------------*/
   /**
   getIndentString sets up the indent string given the number of indent levels
   necessary and returns a String of tabs representing those levels.
   
   @param indentLevel     Number of levels to indent.
   @return                The indent string.
   */
   private static String getIndentString(int indentLevel)
   {
      StringBuffer newString = new StringBuffer("");
      for(int i = 0; i < indentLevel; i++)
         newString.append('\t');
      return newString.toString();
   } // end getIndentString method

   /*-------------------------------------------------------------------------*/
   /**
   readZCC reads in a ZCC file.
   
   @param filename     Name of the file to read.
   @param worker       thread
   @return			   current media record
   */
   public static ZCCMedia readZCC(String filename, Worker worker)
   {
	   MediaMatchZCCParser parser = new MediaMatchZCCParser(worker);
	   ZCCMedia m = parser.parse(filename);
	   return(m);
   } // end ReadZCC method

   public static void main(String[] args)
   {
   } // end of main

    public static void done()
    {
      System.out.println("CutComplete!");   
      // This ends the whole JVM, not just the current job.
      System.exit(0);
    }

    public static String sanitizeXMLString(String str) {

        if (str == null)
            return str;

    	// '&' must be replaced first. Otherwise the '&' inside the entities added below would be
    	// escaped a second time.
    	if( (str.contains("&")) || (str.contains("'")) || (str.contains("\"")) || (str.contains(">")) || (str.contains("<")) )
			{
			str = str.replace("&", "&amp;");
			str = str.replace("'", "&apos;");
			str = str.replace("\"", "&quot;");
			str = str.replace(">", "&gt;");
			str = str.replace("<", "&lt;");
			}

    	// Characters 161 to 255 are turned into decimal character references. For example, 'é'
    	// (233) becomes "&#233;". Characters above 255 are left unchanged.
    	for(int r = 161; r < 256; r++)
    	{
    		char rre = (char)r;
    		String rres = String.valueOf(rre);
    		if(str.contains(rres))
    			str = str.replace(rres, "&#" + r + ";");
    	}

        return(str);

    }
} // end CutFileProCutZCCUtils class
