package onyx.mediamanager.utils;

import java.util.HashMap;
import java.util.Set;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ICCRevisedOptions {
	public int tableSize = 1;
	public int gamutMapping = 0;
	public int relativeGamutMapping = 0;
	public boolean improvedInterpolation = false;
	
	/**
	 * Create an xml string of the object.
	 * @return String containing the xml.
	 */
	public String createXMLString () {
		//Create a hash map to save the attributes
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		//Version tag
		attributes.put("CMMName", "ONYXIcc2Step");
		// The stored value is offset by 3, e.g. a tableSize of 1 is written as 4, and
		// createFromDocument subtracts 3 again. Change both together.
		attributes.put("TableSize", (tableSize+3));
		attributes.put("GamutMapping", gamutMapping);
		attributes.put("RelativeGamutMapping", relativeGamutMapping);
		attributes.put("ImprovedInterpolation", (improvedInterpolation?1:0));
		
		//Build the XMLString
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<Swatch>\n");
		xml.append(" <Data>\n");
		
		//Get the collection of attributes
		Set<String> keys = attributes.keySet();
		// HashMap gives no set order, so the element order in the output can vary, and readers
		// must not rely on it.
		for (String key : keys) {
			Object value = attributes.get(key);
			xml.append("  <" + key + " value=\"" + value + "\"/>\n");
		}
		
		xml.append(" </Data>\n");
		xml.append("</Swatch>");
		
		return xml.toString();
	}
	
	/**
	 * Creates an ICCRevisedOptions object from an XML string.
	 * @param xml	String containing the XML.
	 * @return	ICCRevisedOptions object.
	 */
	public static ICCRevisedOptions createFromXML (String xml) {
		try {
			Document vDocument = XMLUtil.loadXML(xml);
			return createFromDocument(vDocument);
		} catch (XMLUtil.XMLParsingException e) {
			//Could not parse the XML
			e.printStackTrace();
		}
		// Returns null on a parse error; it also returns null when the CMMName does not match.
		return null;
	}
	
	/**
	 * Creates an ICCRevisedOptions object from the specified document.
	 * @param document	Document to read the attributes from.
	 * @return	ICCRevisedOptions object containing the read attributes.
	 */
	private static ICCRevisedOptions createFromDocument (Document document) {
		ICCRevisedOptions options = new ICCRevisedOptions();
		//Get the data tags from the header section
		NodeList vData = XMLUtil.getNodes(document, "Swatch/Data");
		//Check if nodes were found
		if (vData.getLength()==1){
			Node dataNode = vData.item(0);
			//Check if the CMMName type is a valid file for this object
			String cmmName = XMLUtil.getAttributeValue(dataNode, "CMMName/@value");
			if (cmmName == null ||
				cmmName.compareToIgnoreCase("ONYXIcc2Step") != 0){
				//Not a valid options file so no data found
				return null;
			}
				
			//Table Size
			String tableSizeValue = XMLUtil.getAttributeValue(dataNode, "TableSize/@value");
			if (tableSizeValue!=null){
				// Non-numeric values throw NumberFormatException, which is not caught here.
				options.tableSize = (Integer.valueOf(tableSizeValue) - 3);
			}
			
			//Gamut Mapping
			String gamutMappingValue = XMLUtil.getAttributeValue(dataNode, "GamutMapping/@value");
			if (gamutMappingValue!=null){
				options.gamutMapping = (Integer.valueOf(gamutMappingValue));
			}
			
			//Relative Gamut Mapping
			String relativeGamutMappingValue = XMLUtil.getAttributeValue(dataNode, "RelativeGamutMapping/@value");
			if (relativeGamutMappingValue!=null){
				options.relativeGamutMapping = (Integer.valueOf(relativeGamutMappingValue));
			}
			
			//Improved Interpolation
			String improvedInterpolation = XMLUtil.getAttributeValue(dataNode, "ImprovedInterpolation/@value");
			if (improvedInterpolation!=null){
				// Any non-zero value counts as true, which matches the 1 or 0 that createXMLString
				// writes.
				options.improvedInterpolation = (Integer.valueOf(improvedInterpolation)!=0);
			}
		}
		return options;
	}
	
	/**
	 * Saves the ICC options to the specified profile.
	 * @param profile Profile to save the options to.
	 */
	public void saveToProfile (Profile profile)
	{
		try 
		{
			profile.setSwatchOptions(createXMLString());
		} 
		catch (ColorProcessException ex) 
		{
			ex.printStackTrace();
		}
	}
}
