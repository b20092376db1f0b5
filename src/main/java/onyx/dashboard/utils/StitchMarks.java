/*
 * Holds a job's stitch-line settings, fills them from the XML element that describes them, and
 * merges file settings into an update against the current settings. Each value has a matching Set
 * flag that starts false and becomes true only when the XML or a setter supplies that value, so
 * explicit values can be told apart from constructor defaults. The Node overload of
 * setJobStitchMarks writes into job.stitchMarks and raises job.stitchSet. The three-Job overload
 * then reads those flags and copies only the changed, explicitly set values into the update job
 * through the instance setters.
 */
package onyx.dashboard.utils;

import java.util.Vector;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//not everything is set here unless it's set in onx return
public class StitchMarks{
	public int stitchLineType;
	public int stitchLineThickness;
	public int stitchLineColor;
	public double stitchLineLength;
	public double stitchGapLength;
	public int stitchInBleed;
	public int stitchInTrim;
	public int stitchInImage;
	public boolean stitchLineTypeSet;
	public boolean stitchLineThicknessSet;
	public boolean stitchLineColorSet;
	public boolean stitchLineLengthSet;
	public boolean stitchGapLengthSet;
	public boolean stitchInBleedSet;
	public boolean stitchInTrimSet;
	public boolean stitchInImageSet;
 	public Vector<Pair<String, Double>> stitchLines;//key is align string
 	public boolean stitchLinesSet;
 	
 	/**
 	 * These defaults apply until parsing or a setter overrides them; with every Set flag false,
 	 * the three-Job merge copies no value and only marks the update.
 	 */
 	public StitchMarks(){
 		stitchLineType = 2;
 		stitchLineThickness = 1;
 		stitchLineColor = 1;
 		stitchLineLength = 0.1969;
 		stitchGapLength = 0.1969;
 		stitchInBleed = 1;//on
 		stitchInTrim = 1;//on
 		stitchInImage = 1;//on
 		stitchLineTypeSet = false;
 		stitchLineThicknessSet = false;
 		stitchLineColorSet = false;
 		stitchLineLengthSet = false;
 		stitchGapLengthSet = false;
 		stitchInBleedSet = false;
 		stitchInTrimSet = false;
 		stitchInImageSet = false;
 		stitchLines = null;
 		stitchLinesSet = false;
 	}
    /**
     * Returns null both for nodes that carry no attribute map, such as text nodes, and for an
     * absent attribute, so callers test for null before parsing.
     */
    private static String getAttributeValue(Node node, String attrName) {

    	NamedNodeMap attrs=node.getAttributes();
    	if ( attrs == null )
    		return null;
		Node nodeAttr=attrs.getNamedItem(attrName);
		if (nodeAttr==null)
			return null;
		return nodeAttr.getNodeValue();
	}
	public static void setJobStitchMarks(Job job, Node node){

		// Only direct children are examined; text and comment nodes fall through because their
		// names never equal lineStyle or lines.
		NodeList nodes = node.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node currentNode = nodes.item(i);
			String key = currentNode.getNodeName();
			// Each attribute is applied on its own, so a lineStyle with only width changes just
			// the thickness and its flag. A non-numeric type, width, color or length throws
			// NumberFormatException out of this method, leaving the fields handled before it
			// already written.
			if(key.equals("lineStyle")){
				String lineType = StitchMarks.getAttributeValue(currentNode, "type");
				String lineThickness = StitchMarks.getAttributeValue(currentNode, "width");
				String lineColor = StitchMarks.getAttributeValue(currentNode, "color");
				String lineLength = StitchMarks.getAttributeValue(currentNode, "lineLength");
				String gapLength = StitchMarks.getAttributeValue(currentNode, "gapLength");
				String inImageArea  = StitchMarks.getAttributeValue(currentNode, "inImageArea");
				String inBleedArea  = StitchMarks.getAttributeValue(currentNode, "inBleedArea");
				String inTrimArea = StitchMarks.getAttributeValue(currentNode, "inTrimArea");
				
				if(lineType!=null && !lineType.isEmpty()){
					int stitchLineType = Integer.parseInt(lineType);
					job.stitchMarks.stitchLineType = stitchLineType;
					job.stitchMarks.stitchLineTypeSet = true;
					job.stitchSet = true;
				}
				if(lineThickness!=null && !lineThickness.isEmpty()){
					int stitchLineThickness = Integer.parseInt(lineThickness);
					job.stitchMarks.stitchLineThickness = stitchLineThickness;
					job.stitchMarks.stitchLineThicknessSet = true;
					job.stitchSet = true;
				}
				if(lineColor!=null && !lineColor.isEmpty()){
					int stitchLineColor = Integer.parseInt(lineColor);
					job.stitchMarks.stitchLineColor = stitchLineColor;
					job.stitchMarks.stitchLineColorSet = true;
					job.stitchSet = true;
				}
				if(inImageArea!=null && !inImageArea.isEmpty()){
					// Only a case-insensitive true gives 1; any other non-empty text, such as yes
					// or 1, gives 0 and still marks the value as set.
					int stitchInImage = inImageArea.equalsIgnoreCase("true")?1:0;
					job.stitchMarks.stitchInImage = stitchInImage;
					job.stitchMarks.stitchInImageSet = true;
					job.stitchSet = true;
				}
				if(inBleedArea!=null && !inBleedArea.isEmpty()){
					int stitchInBleed = inBleedArea.equalsIgnoreCase("true")?1:0;
					job.stitchMarks.stitchInBleed = stitchInBleed;
					job.stitchMarks.stitchInBleedSet = true;
					job.stitchSet = true;
				}
				if(inTrimArea!=null && !inTrimArea.isEmpty()){
					int stitchInTrim = inTrimArea.equalsIgnoreCase("true")?1:0;
					job.stitchMarks.stitchInTrim = stitchInTrim;
					job.stitchMarks.stitchInTrimSet = true;
					job.stitchSet = true;
				}
				
				if(lineLength!=null && !lineLength.isEmpty()){
					double stitchLineLength = Double.parseDouble(lineLength);
					job.stitchMarks.stitchLineLengthSet = true;
					job.stitchMarks.stitchLineLength = stitchLineLength;
					job.stitchSet = true;
				}
				if(gapLength!=null && !gapLength.isEmpty()){
					double stitchGapLength = Double.parseDouble(gapLength);
					job.stitchMarks.stitchGapLengthSet = true;
					job.stitchMarks.stitchGapLength = stitchGapLength;
					job.stitchSet = true;
				}
			}
			if(key.equals("lines")){
				// The flag is raised before any line is checked, so a lines element with no usable
				// line still counts as set and later makes the merge give the update a null list.
				job.stitchMarks.stitchLinesSet = true;
				NodeList lineNodes = currentNode.getChildNodes();
				for (int j = 0; j < lineNodes.getLength(); j++) {
					Node lineNode = lineNodes.item(j);
					String lineNodeName = lineNode.getNodeName();
					if(lineNodeName.equals("line")){
						String align = StitchMarks.getAttributeValue(lineNode, "align");
						String distance = StitchMarks.getAttributeValue(lineNode, "distance");
						String stitchAlign = (align!=null && !align.isEmpty())?align:"";
						// A missing distance becomes 0.0 and fails the check below, so a line is
						// kept only with a non-empty align and a positive distance: align left
						// with distance 0.5 adds the pair (left, 0.5), while distance 0 is
						// dropped.
						double stitchDistance = (distance!=null && !distance.isEmpty())?Double.parseDouble(distance):0.0;
						if(!stitchAlign.isEmpty() && stitchDistance>0.0){
							// The list is created on the first kept line, so it stays null when
							// none qualify; lines from repeated lines elements are appended to the
							// same list.
							if(job.stitchMarks.stitchLines == null){
								job.stitchMarks.stitchLines = new Vector<Pair<String, Double>>();
							}
							Pair<String, Double> pair = new ImmutablePair(stitchAlign, stitchDistance);
							job.stitchMarks.stitchLines.add(pair);
							job.stitchSet = true;
						}
					}
				}
			}
        }
	}

	public static void setJobStitchMarks(Job file, Job current, Job update){
		// The update is marked as having stitch settings even when no field below differs.
		update.stitchSet = true;
		// A field is copied only when the file set it explicitly and its value differs from
		// current. For example, file type 3 against current 2 sets the update's type to 3 and its
		// flag, while equal values leave the update untouched; lengths are compared as exact
		// doubles.
		if(file.stitchMarks.stitchLineTypeSet && file.stitchMarks.stitchLineType!=current.stitchMarks.stitchLineType){
			update.stitchMarks.setStitchLineType(file.stitchMarks.stitchLineType);
		}
		if(file.stitchMarks.stitchLineThicknessSet && file.stitchMarks.stitchLineThickness!=current.stitchMarks.stitchLineThickness){
			update.stitchMarks.setStitchLineThickness(file.stitchMarks.stitchLineThickness);
		}
		if(file.stitchMarks.stitchLineColorSet && file.stitchMarks.stitchLineColor!=current.stitchMarks.stitchLineColor){
			update.stitchMarks.setStitchLineColor(file.stitchMarks.stitchLineColor);
		}
		if(file.stitchMarks.stitchLineLengthSet && file.stitchMarks.stitchLineLength!=current.stitchMarks.stitchLineLength){
			update.stitchMarks.setStitchLineLength(file.stitchMarks.stitchLineLength);
		}
		if(file.stitchMarks.stitchGapLengthSet && file.stitchMarks.stitchGapLength!=current.stitchMarks.stitchGapLength){
			update.stitchMarks.setStitchGapLength(file.stitchMarks.stitchGapLength);
		}
		if(file.stitchMarks.stitchInBleedSet && file.stitchMarks.stitchInBleed!=current.stitchMarks.stitchInBleed){
			update.stitchMarks.setStitchInBleed(file.stitchMarks.stitchInBleed);
		}
		if(file.stitchMarks.stitchInTrimSet && file.stitchMarks.stitchInTrim!=current.stitchMarks.stitchInTrim){
			update.stitchMarks.setStitchInTrim(file.stitchMarks.stitchInTrim);
		}
		if(file.stitchMarks.stitchInImageSet && file.stitchMarks.stitchInImage!=current.stitchMarks.stitchInImage){
			update.stitchMarks.setStitchInImage(file.stitchMarks.stitchInImage);
		}
		// The line list is copied whenever the file set it, without any comparison against the
		// current list.
		if(file.stitchMarks.stitchLinesSet){
			update.stitchMarks.setStitchLines(file.stitchMarks.stitchLines);
		}
	}	

	/**
	 * Each scalar setter also raises its Set flag, so values copied by the merge are treated as
	 * explicit.
	 */
	public void setStitchLineType(int stitchLineType){
		this.stitchLineType = stitchLineType;
		this.stitchLineTypeSet = true;
	}
	public void setStitchLineThickness(int stitchLineThickness){
		this.stitchLineThickness = stitchLineThickness;
		this.stitchLineThicknessSet = true;
	}
	public void setStitchLineColor(int stitchLineColor){
		this.stitchLineColor = stitchLineColor;
		this.stitchLineColorSet = true;
	}
	public void setStitchLineLength(double stitchLineLength){
		this.stitchLineLength = stitchLineLength;
		this.stitchLineLengthSet = true;
	}
	public void setStitchGapLength(double stitchGapLength){
		this.stitchGapLength = stitchGapLength;
		this.stitchGapLengthSet = true;
	}
	public void setStitchInBleed(int stitchInBleed){
		this.stitchInBleed = stitchInBleed;
		this.stitchInBleedSet = true;
	}
	public void setStitchInTrim(int stitchInTrim){
		this.stitchInTrim = stitchInTrim;
		this.stitchInTrimSet = true;
	}
	public void setStitchInImage(int stitchInImage){
		this.stitchInImage = stitchInImage;
		this.stitchInImageSet = true;
	}
	/**
	 * Copies the vector so the update does not share the file job's list, while the immutable
	 * pairs themselves are shared; stitchLinesSet is left as it was.
	 */
	public void setStitchLines(Vector<Pair<String, Double>> stitchLines){
		// a <lines> element without valid lines leaves the source list null
		this.stitchLines = stitchLines == null ? null : new Vector<Pair<String, Double>>(stitchLines);
	}
	
}
