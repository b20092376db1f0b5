/*
 * Serializes a cut file into an XML cut-list streamed to a port, with the same header,
 * layer-setting, registration-mark and cut-path layout and per-chunk flushing as the MultiCam
 * writer. Instead of rail marks, it can shift points on outline layers. When chipOutline is
 * nonzero, MOVE_TO and LINE_TO points on those layers get a signed offset that cycles through six
 * states, one step per segment. Spline and close coordinates are written without offset. Failures
 * are logged and give false, and parse and exit helpers are also provided.
 */
package onyx.cutters.languages.xml;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import onyx.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.xml.CutFileXMLParser;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

public class CutFileProCutXMLUtils {
	
	private static final int MAX_BUFFER_SIZE = 2048;
	
	public static boolean writeProCutXML(ICutFile cutFile,IPort port) {
		// Defaults give unswapped axes and a chipOutline of 0, which makes the offset 0, so no
		// layer counts as an outline layer.
		return writeProCutXML(cutFile,port, false, 0);
	}
	
	
	
	
	
	public static boolean writeProCutXML(ICutFile cutFile,IPort port, boolean swapXY, double chipOutline) {
		
		try{
			
			// Declared outside every loop, so the six-step cycle carries on from path to path and
			// layer to layer: outline paths of 4 and then 3 segments get states 1 to 4, then 5, 6,
			// 1.
			int polyCount=0;
			// Example: chipOutline 0.5 gives 12.7; chipOutline 0 gives 0, which turns offsets off
			// through the checks below.
			final double polyOffset = chipOutline * 25.4;
			
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.applyPattern("0");	
		
			String filename = cutFile.getFileName();
			
			// Same trimming as the MultiCam writer: it cuts at the last ".xml", case-sensitively.
			int suffixIndex = filename.lastIndexOf(".xml");
			if(suffixIndex >= 0) {
				filename = filename.substring(0, suffixIndex);
			}
			
			ByteString byteStr = new ByteString(MAX_BUFFER_SIZE);
			
			byteStr.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			byteStr.add("<cut-list");
			byteStr.add(" units=\"hundredths_mm\"");
			byteStr.add(" source=\"Creekside\"");
			byteStr.add(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.getJobName()) + '\"');
			byteStr.add(" width=\""+cutFile.getWidth_mm() + '\"');
			byteStr.add(" height=\""+cutFile.getHeight_mm() + '\"');
			byteStr.add(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.getDeviceName()) + '\"');
			byteStr.add(" media=\"" + XMLUtil.sanitizeXMLString(cutFile.getMediaName()) + '\"');
			if(cutFile.getCutJobSetting() != null)
				byteStr.add(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.getCutJobSetting()) + '\"');
			byteStr.add(" rotation=\"" + XMLUtil.sanitizeXMLString(Integer.toString(cutFile.getRotation().getRotationValue())) + '\"');
			byteStr.add(" alignment=\"" + XMLUtil.sanitizeXMLString(cutFile.getAlignment().getStorageValue()) + '\"');
			byteStr.add(" filename=\""+ XMLUtil.sanitizeXMLString(filename)+ '\"');
			byteStr.add(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.getSettingsSaved())) + '\"');
			byteStr.add(">\n");
		
			port.write(byteStr);
			byteStr.clear();
			
			for(ICutLayer layer: cutFile.getLayers()) {
				if(layer.getCutLayerSettingName() != null) {
					byteStr.add(getIndentString(1));
					byteStr.add("<layersetting layer=\"" + XMLUtil.sanitizeXMLString(layer.getName()) + "\" settingname=\"" + XMLUtil.sanitizeXMLString(layer.getCutLayerSettingName()) + "\"/>\n");
				}
			}
			port.write(byteStr);
			byteStr.clear();
		
			for(ICutRegMark mark: cutFile.getRegistrationMarks()) {
				byteStr.add(getIndentString(1));
				
				// Every mark is regmark here; this writer has no rail option.
				String type="regmark";
				
				if(swapXY){
					byteStr.add("<reg-mark type=\""+type+"\" x=\"" + decimalFormat.format(mark.getY()) + "\" y=\"" + decimalFormat.format(mark.getX()) + "\"/>\n");
				}else{
					byteStr.add("<reg-mark type=\""+type+"\" x=\"" + decimalFormat.format(mark.getX()) + "\" y=\"" + decimalFormat.format(mark.getY()) + "\"/>\n");
				}
			}
			port.write(byteStr);
			byteStr.clear();
			
			for(ICutLayer layer: cutFile.getLayers()) {
				// A layer counts as outline only when the offset is nonzero and its name is
				// exactly "CLayer" or contains the literal text "WEED_BORDER_LAYER_NAME" or
				// "TileOutline", case-sensitively.
				boolean polyLayer=false;
				String layerName = layer.getName();
				if(polyOffset!=0 && layerName.equals("CLayer")){
					polyLayer=true;
				}else if(polyOffset!=0 && layerName.contains("WEED_BORDER_LAYER_NAME")){
					polyLayer=true;
				}else if(polyOffset!=0 && layerName.contains("TileOutline")){
					polyLayer=true;
				}
				
				for(ICutPath path: layer.getPaths()) {
					byteStr.add(getIndentString(1));
					byteStr.add("<cut-path layer=\"" + XMLUtil.sanitizeXMLString(layerName) + "\" visible=\"" + Boolean.toString(path.isVisible())  + "\">\n");
					port.write(byteStr);
					byteStr.clear();	
					
					Point currentPoint = new Point();
					double xOffset=0;
					double yOffset=0;

					for(IPathSegment segment: path.getPathSegments()) {
						// Each outline segment advances the state: 1 gives (+,+), 2 gives (+,-), 3
						// gives (-,-), 4 gives (-,+), 5 and 6 give (+,+), then it returns to 1.
						// With an offset of 12.7, state 2 sets xOffset to 12.7 and yOffset to
						// -12.7.
						if(polyLayer){
							polyCount++;
							// Wraps 7 back to 1 so the state stays in the range 1 to 6.
							if(polyCount>6)polyCount=1;
							switch(polyCount){
							case 1:
								xOffset=polyOffset;
								yOffset=polyOffset;
								break;

							case 2:
								xOffset=polyOffset;
								yOffset=-polyOffset;
								break;

							case 3:
								xOffset=-polyOffset;
								yOffset=-polyOffset;
								break;

							case 4:
								xOffset=-polyOffset;
								yOffset=polyOffset;
								break;

							case 5:
								xOffset=polyOffset;
								yOffset=polyOffset;
								break;
							case 6:
								xOffset=polyOffset;
								yOffset=polyOffset;
								break;

							}
						}else{
							// Zeroing here stops an offset from an earlier outline segment
							// carrying into other layers.
							xOffset=0;
							yOffset=0;

						}
						
						
						switch(segment.getSegmentType()) {
							case MOVE_TO:
								byteStr.add(getIndentString(2));

								if(swapXY){
									// With swapXY, the written x is Y plus xOffset and the written
									// y is X plus yOffset.
									byteStr.add("<point x=\"" + decimalFormat.format(segment.getEndPoint().getY()+xOffset) + "\" y=\"" + decimalFormat.format(segment.getEndPoint().getX()+yOffset) + "\"/>\n");
								}else{
									// Unswapped, the written x is X plus yOffset and the written y
									// is Y plus xOffset. Endpoint (100,200) in state 2 with offset
									// 12.7 gives x 87.3, written as "87", and y 212.7, written as
									// "213".
									byteStr.add("<point x=\"" + decimalFormat.format(segment.getEndPoint().getX()+yOffset) + "\" y=\"" + decimalFormat.format(segment.getEndPoint().getY()+xOffset) + "\"/>\n");
								}
								// Stores the raw endpoint with no offset, so CLOSE repeats the
								// unshifted start.
								currentPoint = segment.getEndPoint();
								break;
							case LINE_TO:
								byteStr.add(getIndentString(2));
								if(swapXY){
									byteStr.add("<point x=\"" + decimalFormat.format(segment.getEndPoint().getY()+xOffset) + "\" y=\"" + decimalFormat.format(segment.getEndPoint().getX()+yOffset) + "\"/>\n");
								}else{
									byteStr.add("<point x=\"" + decimalFormat.format(segment.getEndPoint().getX()+yOffset) + "\" y=\"" + decimalFormat.format(segment.getEndPoint().getY()+xOffset) + "\"/>\n");
								}
								break;
							// Spline coordinates get no offset, though the cycle has already
							// advanced for this segment.
							case CUBIC_TO:
								byteStr.add(getIndentString(2));
								final Point startPoint = segment.getStartPoint();
								final Point endPoint = segment.getEndPoint();
								final Point controlPoint1 = segment.getFirstControlPoint();
								final Point controlPoint2 = segment.getSecondControlPoint();
								
								 if(swapXY){
										byteStr.add("<spline x0=\"" + decimalFormat.format(startPoint.getY()) + "\" y0=\"" + decimalFormat.format(startPoint.getX()) +
												"\" x1=\"" + decimalFormat.format(controlPoint1.getY()) + "\" y1=\"" + decimalFormat.format(controlPoint1.getX()) +
												"\" x2=\"" + decimalFormat.format(controlPoint2.getY()) + "\" y2=\"" + decimalFormat.format(controlPoint2.getX()) +
												"\" x3=\"" + decimalFormat.format(endPoint.getY()) + "\" y3=\"" + decimalFormat.format(endPoint.getX()) + "\"/>\n");
								}else{
									byteStr.add("<spline x0=\"" + decimalFormat.format(startPoint.getX()) + "\" y0=\"" + decimalFormat.format(startPoint.getY()) +
										"\" x1=\"" + decimalFormat.format(controlPoint1.getX()) + "\" y1=\"" + decimalFormat.format(controlPoint1.getY()) +
										"\" x2=\"" + decimalFormat.format(controlPoint2.getX()) + "\" y2=\"" + decimalFormat.format(controlPoint2.getY()) +
										"\" x3=\"" + decimalFormat.format(endPoint.getX()) + "\" y3=\"" + decimalFormat.format(endPoint.getY()) + "\"/>\n");
								}
								break;
							case CLOSE:
								byteStr.add(getIndentString(2));
								if(swapXY){
									byteStr.add("<point x=\"" + decimalFormat.format(currentPoint.getY()) + "\" y=\"" + decimalFormat.format(currentPoint.getX()) + "\"/>\n");
								}else{
									byteStr.add("<point x=\"" + decimalFormat.format(currentPoint.getX()) + "\" y=\"" + decimalFormat.format(currentPoint.getY()) + "\"/>\n");
								}
								break;
						}
						// Runs once per segment, so each point or spline reaches the port on its
						// own.
						port.write(byteStr);
						byteStr.clear();					
					}
					byteStr.add(getIndentString(1));
					// Stays buffered until the next path's opening tag or the final cut-list tag
					// is written.
					byteStr.add("</cut-path>\n");
				}
			}
			byteStr.add("</cut-list>\n");
			
			//write contents out
			port.write(byteStr);
			byteStr.clear();
	
			//close port
	
			port.close();
		}
		catch(FileNotFoundException ex) {
			// The narrower catches must come before IOException to compile; each logs a message
			// and returns false.
			ErrorLog.getInstance().logError(CutFileXMLUtils.class+": Could not find the file specified.");
			return false;
		} 
		catch(UnsupportedEncodingException uee) {
			ErrorLog.getInstance().logError(CutFileXMLUtils.class+": Unsupported Encoding Error.");
			return false;
		} 
		catch (IOException ioe) {
			ErrorLog.getInstance().logError(CutFileXMLUtils.class+": I/O Error.");
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Returns level tab characters; zero or a negative level yields an empty string.
	 */
	private static String getIndentString(int level) {
		
		final StringBuffer indentBuffer = new StringBuffer("");
		
		for(int levelIndex=0;levelIndex<level;levelIndex++) {
			indentBuffer.append('\t');
		}
		
		return indentBuffer.toString();
	}
	
	/**
	 * Builds a CutFileXMLParser around the given worker and returns its parse result unchanged.
	 */
	public static CutFile readXML(String filename, Worker worker) {
		
		CutFileXMLParser parser = new CutFileXMLParser(worker);

		CutFile cutFile = parser.parse(filename);
		
		return cutFile;
		
	}

	/**
	 * Prints a completion line and ends the whole JVM with status 0.
	 */
	public static void done() {
		System.out.println("CutComplete!");
		System.exit(0);
	}	


}
