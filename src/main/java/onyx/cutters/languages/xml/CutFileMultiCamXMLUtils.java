/*
 * Serializes a cut file into an XML cut-list streamed to a port, and also offers a parse entry
 * point and a process-ending helper. The writer builds text in one reusable ByteString. It flushes
 * the buffer to the port after the header, the layer settings, the registration marks, each
 * cut-path opening tag and each path segment, and clears it after every flush, so the buffer holds
 * only the latest chunk. Coordinates go through an integer-only DecimalFormat and can have x and y
 * exchanged. I/O failures are logged and reported as false.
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

public class CutFileMultiCamXMLUtils {
	
	/**
	 * Initial size of the shared ByteString; flushing after every section or segment keeps each
	 * chunk small.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;
	
	/**
	 * Convenience overload with rails off and axes unswapped, so every mark is typed regmark and X
	 * is written as x.
	 */
	public static boolean writeMultiCamXML(ICutFile cutFile,IPort port) {
		return writeMultiCamXML(cutFile,port,false,false);
	}
	
	/**
	 * useRails turns marks of type onyx into rail marks; swapXY writes Y as x and X as y for
	 * marks, points and splines alike. Returns true only after the final write and close complete.
	 */
	public static boolean writeMultiCamXML(ICutFile cutFile,IPort port, boolean useRails,boolean swapXY) {
		
		try{
			DecimalFormat decimalFormat = new DecimalFormat();
			// Pattern "0" emits whole numbers only, rounding with DecimalFormat's default
			// half-even mode: 12.5 becomes 12, 13.5 becomes 14, 12.6 becomes 13.
			decimalFormat.applyPattern("0");	
		
			String filename = cutFile.getFileName();
			
			// Cuts at the last occurrence of ".xml" anywhere, case-sensitively: "job.xml" and
			// "job.xml.bak" both give "job", while "JOB.XML" is left whole.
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
			// The defaultsetting attribute is left out entirely, not written empty, when there is
			// no job setting.
			if(cutFile.getCutJobSetting() != null)
				byteStr.add(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.getCutJobSetting()) + '\"');
			byteStr.add(" rotation=\"" + XMLUtil.sanitizeXMLString(Integer.toString(cutFile.getRotation().getRotationValue())) + '\"');
			byteStr.add(" alignment=\"" + XMLUtil.sanitizeXMLString(cutFile.getAlignment().getStorageValue()) + '\"');
			byteStr.add(" filename=\""+ XMLUtil.sanitizeXMLString(filename)+ '\"');
			byteStr.add(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.getSettingsSaved())) + '\"');
			byteStr.add(">\n");
		
			// The header is sent before any layer is read, so the port already holds part of the
			// document if a later step throws.
			port.write(byteStr);
			byteStr.clear();
			
			// Only layers with a setting name get a layersetting line; their paths are still
			// written below either way.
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
				
				String type=null;
				// rail is chosen only when the mark type is exactly "onyx" and useRails is set;
				// any other case gives regmark.
				if(mark.getType().equals("onyx")&&(useRails)){
					type="rail";
				}else{
					type="regmark";
				}
				
				if(swapXY){
					byteStr.add("<reg-mark type=\""+type+"\" x=\"" + decimalFormat.format(mark.getY()) + "\" y=\"" + decimalFormat.format(mark.getX()) + "\"/>\n");
				}else{
					byteStr.add("<reg-mark type=\""+type+"\" x=\"" + decimalFormat.format(mark.getX()) + "\" y=\"" + decimalFormat.format(mark.getY()) + "\"/>\n");
				}
			}
			port.write(byteStr);
			byteStr.clear();
			
			for(ICutLayer layer: cutFile.getLayers()) {
				
				String layerName = layer.getName();
				for(ICutPath path: layer.getPaths()) {
					byteStr.add(getIndentString(1));
					byteStr.add("<cut-path layer=\"" + XMLUtil.sanitizeXMLString(layerName) + "\" visible=\"" + Boolean.toString(path.isVisible())  + "\">\n");
					port.write(byteStr);
					byteStr.clear();	
					
					// Recreated at (0,0) for each path, so a CLOSE before any MOVE_TO writes a
					// point at 0,0.
					Point currentPoint = new Point();
					for(IPathSegment segment: path.getPathSegments()) {
						switch(segment.getSegmentType()) {
							case MOVE_TO:
							
								byteStr.add(getIndentString(2));
								if(swapXY){
									byteStr.add("<point x=\"" + decimalFormat.format(segment.getEndPoint().getY()) + "\" y=\"" + decimalFormat.format(segment.getEndPoint().getX()) + "\"/>\n");
								}else{
									byteStr.add("<point x=\"" + decimalFormat.format(segment.getEndPoint().getX()) + "\" y=\"" + decimalFormat.format(segment.getEndPoint().getY()) + "\"/>\n");
								}
								// Remembers the subpath start for CLOSE; LINE_TO and CUBIC_TO
								// leave it unchanged.
								currentPoint = segment.getEndPoint();
								break;
							case LINE_TO:
								byteStr.add(getIndentString(2));
								if(swapXY){
									byteStr.add("<point x=\"" + decimalFormat.format(segment.getEndPoint().getY()) + "\" y=\"" + decimalFormat.format(segment.getEndPoint().getX()) + "\"/>\n");
								}else{
									byteStr.add("<point x=\"" + decimalFormat.format(segment.getEndPoint().getX()) + "\" y=\"" + decimalFormat.format(segment.getEndPoint().getY()) + "\"/>\n");
								}
								break;
							// A cubic becomes one spline element carrying start, first control,
							// second control and end as x0..y3 in that order.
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
							// Close is written as an explicit point at the last MOVE_TO end, so a
							// square started at 0,0 ends with another point at 0,0.
							case CLOSE:
								byteStr.add(getIndentString(2));
								if(swapXY){
									byteStr.add("<point x=\"" + decimalFormat.format(currentPoint.getY()) + "\" y=\"" + decimalFormat.format(currentPoint.getX()) + "\"/>\n");
								}else{
									byteStr.add("<point x=\"" + decimalFormat.format(currentPoint.getX()) + "\" y=\"" + decimalFormat.format(currentPoint.getY()) + "\"/>\n");
								}
								break;
						}
						// Runs once per segment, even for a segment type none of the cases
						// handles, which adds nothing to the buffer.
						port.write(byteStr);
						byteStr.clear();					
					}
					byteStr.add(getIndentString(1));
					// Left in the buffer, so it goes out with the next path's opening tag or with
					// the closing cut-list tag.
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
			// The two narrower catches are IOException subclasses, so they must come before the
			// IOException catch to compile; each branch logs and returns false.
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
	 * Prints a completion line and ends the whole JVM with status 0, so no code in any thread runs
	 * after the call.
	 */
	public static void done() {
		System.out.println("CutComplete!");
		System.exit(0);
	}	


}
