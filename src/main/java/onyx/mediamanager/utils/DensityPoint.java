/*
 * Parses swatch-option XML into one list of density points per curve, each sorted by x.
 * getDensityPoints finds the first SwatchSpecialInfo/ChannelSeparations node, then reads its
 * Curve0, Curve1, … children in order until an index is missing. Each child element of a curve
 * whose name starts with "Point" becomes a DensityPoint. The Comparable ordering on x is what
 * Collections.sort uses to order each curve.
 */
package onyx.mediamanager.utils;

import java.util.ArrayList;
import java.util.Collections;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DensityPoint implements Comparable<DensityPoint>{
	private double x;
	private double y;
	private double density;
	/**
	 * Set to -1 by the parser when a point has no "denT" attribute, while the other values default
	 * to 0.
	 */
	private double densityStatT;
	
	public DensityPoint(double x, double y, double density, double densityStatT){
		this.x = x;
		this.y = y;
		this.density = density;
		this.densityStatT = densityStatT;
	}
	
	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getDensity() {
		return density;
	}

	public double getDensityStatT() {
		return densityStatT;
	}

	
	/**
	 * Compares only x, so two points with equal x but different y return 0. Collections.sort is
	 * stable, so such points keep their document order.
	 */
	public int compareTo(DensityPoint o) {
		if (this.x < o.getX()){
			return -1;
		}else if (this.x == o.getX()){
			return 0;
		}else{
			return 1;
		}
	}
	
	/**
	 * Returns an empty outer list when swatchOptions is null or empty, or when no
	 * ChannelSeparations node is found.
	 */
	public static ArrayList<ArrayList<DensityPoint>> getDensityPoints(String swatchOptions){
		ArrayList<ArrayList<DensityPoint>> points = new ArrayList<ArrayList<DensityPoint>>();
		//Load the ChannelSeparations XML
		 Document vDocument;
		 try {
					//Check if the swatchOptions is null or empty
					if (swatchOptions!=null && swatchOptions.length()>0){
						//Load the XML document
						vDocument = XMLUtil.loadXML(swatchOptions);
						//Get the ChannelSeparations tag
						NodeList vSeparations = XMLUtil.getNodes(vDocument, "SwatchSpecialInfo/ChannelSeparations");
						if (vSeparations.getLength()>0){
							Node channelSep = vSeparations.item(0);
							if (channelSep!=null){
								//Load curves
								boolean loadCurve = true;
								// Curves are looked up by consecutive index, so with Curve0,
								// Curve1 and Curve3 present only the first two are read.
								int channelCount = 0;
								while (loadCurve){
									// The lookup is relative to the ChannelSeparations node;
									// vSeparations is reused to hold each curve's result.
									vSeparations = XMLUtil.getNodes(channelSep, "Curve" + channelCount);
									if (vSeparations!=null && vSeparations.getLength()>0){
										Node curve = vSeparations.item(0);
										ArrayList<DensityPoint> curvePoints = new ArrayList<DensityPoint>();
										//Get the list of nodes under the curve that begin with "Point"
										NodeList cs = curve.getChildNodes();
										for (int i=0; i<cs.getLength(); i++){
											Node detailNode = cs.item(i);
											if (detailNode.getNodeType() == Node.ELEMENT_NODE && detailNode.getNodeName().startsWith("Point")){
												//Get values of point
												double x = 0;
												double y = 0;
												double density = 0;
												double densityStatT = -1;
												
												//Read values
												//Get x value
												NamedNodeMap attMap = detailNode.getAttributes();
												Node nameNode = attMap.getNamedItem("x");
												if (nameNode!=null){
													String attValue = nameNode.getNodeValue();
													if (attValue!=null){
														// A decimal comma is turned into a dot, so "0,5"
														// reads as 0.5. A non-numeric value throws
														// NumberFormatException, which the catch below does
														// not handle.
														x = Double.valueOf(attValue.replace(',', '.'));
													}
												}
												
												//Get y value
												nameNode = attMap.getNamedItem("y");
												if (nameNode!=null){
													String attValue = nameNode.getNodeValue();
													if (attValue!=null){
														y = Double.valueOf(attValue.replace(',', '.'));
													}
												}
												
												//Get density value
												nameNode = attMap.getNamedItem("den");
												if (nameNode!=null){
													String attValue = nameNode.getNodeValue();
													if (attValue!=null){
														density = Double.valueOf(attValue.replace(',', '.'));
													}
												}
												
												//Get status T density value
												nameNode = attMap.getNamedItem("denT");
												if (nameNode!=null){
													String attValue = nameNode.getNodeValue();
													if (attValue!=null){
														densityStatT = Double.valueOf(attValue.replace(',', '.'));
													}
												}
												
												//Add the point to the curve
												curvePoints.add(new DensityPoint(x, y, density, densityStatT));
											}
										}
										//Add a fake point to the list of points if no points were found
										if (curvePoints.size()==0){
											// A curve with no Point elements still yields one
											// point at (0, 0) with density 0 and denT -1, so every
											// returned curve list is non-empty.
											curvePoints.add(new DensityPoint(0, 0, 0, -1));
										}
										//Sort the array
										Collections.sort(curvePoints);
										points.add(curvePoints);
									}else{
										loadCurve = false;
									}
									channelCount++;
								}
							}
						}
					}
		 }catch (XMLUtil.XMLParsingException e) {
			// Only XMLParsingException is caught; the curves collected before it was thrown are
			// still returned.
			ErrorLog.getInstance().logError(
					"Could not parse the Ink Restriction options");
			e.printStackTrace();
		}
		
		return points;
	}
}
