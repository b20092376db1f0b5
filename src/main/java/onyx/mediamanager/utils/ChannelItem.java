package onyx.mediamanager.utils;

import java.awt.Color;
import java.util.ArrayList;

import onyx.mediamanager.controls.InkRestrictionsEditor;
import onyx.mediamanager.steps.NewInkRestrictionsStep;

/**
 * Object used for displaying channel items in JLIsts.
 * 
 *
 */
public class ChannelItem {
	private InkRestrictionsEditor editor;
	private NewInkRestrictionsStep step;
	private ArrayList<ChannelSeparation> channelSeps;
	
	private String name = null;
	private String nameAlias = null;
	private Color color = null;
	private String channelNumber = null;
	private String useInkVol;
	private String linearProcess;
	
	/**
	 * Constructor
	 * @param name	String containing the name of the channel (Cyan, Magenta, etc).
	 * @param nameAlias	String containing the name alias set to the channel.
	 * @param color	Color object containing the color of the channel.
	 * @param channelNumber	String containing the channel number of the channel.
	 * @param useInkVol	String containing the value for the ink volume.
	 */
	public ChannelItem (InkRestrictionsEditor editor, NewInkRestrictionsStep step, String name, String nameAlias,
			Color color, String channelNumber, String useInkVol, String linearProcess){
		// The editor may be null; setters then keep the value in memory but build and send no
		// swatch options, so the change is neither saved nor marks the editor dirty.
		this.editor = editor;
		this.step = step;
		this.name = name;
		this.nameAlias = nameAlias;
		this.color = color;
		this.channelNumber = channelNumber;
		this.useInkVol = useInkVol;
		this.linearProcess = linearProcess;
		// Starts empty; separations are added afterwards through addChannelSep, in the order they
		// should appear in getChannelXML.
		this.channelSeps = new ArrayList<ChannelSeparation>();
	}
	
	/**
	 * Gets the color of the channel.
	 * @return	Color object containing the color of the channel.
	 */
	public Color getColor(){
		return this.color;
	}
	
	/**
	 * Adds a ChannelSeparation object to the list of separations.
	 * @param channelSeparation	ChannelSeparation object.
	 */
	public void addChannelSep (ChannelSeparation channelSeparation){
		channelSeps.add(channelSeparation);
	}
	
	/**
	 * Gets a list of the channel separations.
	 * @return 	ArrayList<ChannelSeparation> containing a list of ChannelSeparation objects for this channel.
	 */
	public ArrayList<ChannelSeparation> getChannelSeps(){
		// Returns the live list, not a copy, so changes made by the caller alter what
		// getChannelXML writes.
		return channelSeps;
	}
	
	/**
	 * Sets the value of the inkVol and saves it.
	 * @param inkVol	String containing the numeric value of the inkVol.
	 */
	public void setInkVol(String inkVol){
		this.useInkVol = inkVol;
		
		// Assign the field first so getInkVol already returns the new value when the saved options
		// are read back.
		this.setChannelAttributeValue("useInkVol", inkVol);
	}	
	
	/**
	 * Gets the value of the inkVol.
	 * @return	String containing the numeric value of the inkVol.
	 */
	public String getInkVol(){
		// An unset volume reads as "0", the same value setChannelAttributeValue writes for a null
		// value.
		if (useInkVol==null){
			return "0";
		}
		return useInkVol;
	}
	
	/**
	 * Sets the value of the linearProcess and saves it.
	 * @param linearProcess	String containing the value of the linearProcess.
	 */
	public void setLinearProcess(String linearProcess){
		this.linearProcess = linearProcess;
		
		this.setChannelAttributeValue("linearProcess", linearProcess);
	}	
	
	/**
	 * Gets the value of the linearProcess.
	 * @return	String containing the value of the linearProcess, "0" if not set.
	 */
	public String getLinearProcessl(){
		if (linearProcess==null){
			return "0";
		}
		return linearProcess;
	}
	
	/**
	 * Builds a Swatch document that holds a single attribute on this channel's element and hands
	 * it to the step. The channel number is used as the element name, so it must be a valid XML
	 * name, and the value is inserted without escaping.
	 */
	private void setChannelAttributeValue(String attributeName, String attributeValue){
		//Build the swatch options
		if (editor!=null){
			editor.setDirty(true);
			StringBuilder swatchOptions = new StringBuilder();
			swatchOptions.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			swatchOptions.append("<Swatch>\n");
			swatchOptions.append(" <Data>\n");
			swatchOptions.append("  <Channels>\n");
			
			// A null value is written as "0", which matches what the getters return for an unset
			// value.
			if (attributeValue!=null){
				swatchOptions.append("   <" + this.channelNumber + " " + attributeName + "=\""
					+ attributeValue + "\"/>\n");
			}else{
				swatchOptions.append("   <" + this.channelNumber + " " + attributeName
					+ "=\"0\"/>\n");
			}
			
			//Close channel group
			swatchOptions.append("  </Channels>\n");
			
			//Add UseTargetDensity tag
			swatchOptions.append("  <UseTargetDensity value=\"0\"/>\n");
			
			
			//Close data and swatch
			swatchOptions.append(" </Data>\n");
			swatchOptions.append("</Swatch>");
			
			// Only the step is given the options; the editor is just marked dirty and its graph is
			// not refreshed here.
			step.setSwatchOptions(swatchOptions.toString());
		}
	}
	
	/**
	 * Unlike setChannelAttributeValue, a null useInkVol is written as the text "null" here, not as
	 * "0".
	 */
	public String getChannelXML(){
		StringBuilder xml = new StringBuilder();
		xml.append("   <"+ channelNumber + " useInkVol=\"" + useInkVol + "\">\n");
		for (ChannelSeparation sep : channelSeps){
			// Each separation supplies its own trailing newline; the prefix only indents it under
			// the channel element.
			xml.append("    " + sep.getSeparationXML());
		}
		xml.append("   </"+ channelNumber + ">\n");
		
		return xml.toString();
	}

	public String getDisplayName() {
		// An alias that is null or empty falls back to the channel name.
		if (nameAlias==null || nameAlias.isEmpty()){
			return this.name;
		} else{
			return this.nameAlias;
		}
	}
	
	/**
	 * Gets a string representation of the ChannelItem object.
	 * @return	String containing the name of the channel.
	 */
	public String toString(){
		// Lists show the plain name even when an alias is set; getDisplayName gives the alias.
		return name;
	}
}
