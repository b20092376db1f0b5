/*
 * Saves a tree of KeyItem nodes to a file as Base64-encoded XML. write wraps the root's children
 * in a keys element and hands each one to writeKeyItem, which recurses through groups.
 * getObjectType picks the type attribute for option values. The root itself is not written, only
 * its descendants.
 */
package onyx.keyviewer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import onyx.framework.utils.Base64;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

public class KeyWriter {

	private KeyItem parentKey;
	
	public KeyWriter(KeyItem parentKey) {

		this.parentKey = parentKey;
	}

	
	/**
	 * Write out the model to the specified file.
	 * 
	 * @param file The file to be written to.
	 * 
	 * @return true if the file was written
	 */
	
	public boolean write(File file) {

		try {
			
			// With no root, nothing is written and false is returned, the same result as an I/O
			// error.
			if(parentKey == null) {
				return false;
			}

			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			
			sb.append("<keys>");
				
			// A level one tree item
			for(KeyItem key : parentKey.getKeyItems()) {
				writeKeyItem(sb, key);
			}

			sb.append("</keys>");

			// The whole document is built in memory, then Base64-encoded and written in one call,
			// so the file holds the encoded text rather than raw XML.
			String encoded = Base64.encodeBytes((new String(sb)).getBytes());
			
			FileOutputStream fis = new FileOutputStream(file);
			fis.write(encoded.getBytes());
			fis.close();
		}
		catch(FileNotFoundException e) {
			ErrorLog.getInstance().logError("FileNotFoundException: " + e.getMessage());
			return false;
		}
		catch(IOException e) {
			ErrorLog.getInstance().logError("IOException: " + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	private void writeKeyItem(StringBuffer sb, KeyItem keyItem) {
		
		String resourceId = keyItem.getResourceID();
		// Example: the name My Key becomes My+Key, and a double quote becomes %22. If encoding
		// fails, the raw name is written.
		try {
			// Names are URL-encoded so that quotes and spaces cannot break the attribute. Other
			// values are escaped for XML.
			resourceId = URLEncoder.encode(resourceId, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError("Error encoding name attributes in the xml doc: " + e.getMessage());
		}
		
		// Is this a grouping key or an option key
		if (keyItem.getKeyItems() != null && keyItem.getKeyItems().size() > 0) {
			
			// A group
			if (keyItem.isTranslated()) {
				// Any item with at least one child is written as a group, and its value is not
				// written. The concurrency attribute is the total from getTotalNumOfConcurrencies,
				// and translated appears only when true.
				sb.append("<group name=\"" + resourceId + "\" concurrency=\"" + keyItem.getTotalNumOfConcurrencies() + "\" translated=\"true\">");
			}
			else {
				sb.append("<group name=\"" + resourceId + "\" concurrency=\"" + keyItem.getTotalNumOfConcurrencies() + "\" >");
			}
			for(KeyItem key : keyItem.getKeyItems()) {
				writeKeyItem(sb, key);
			}
			sb.append("</group>");
		}
		else if (keyItem.getValue() != null) {
			// A option
			String type = getObjectType(keyItem);
			// For dates, the value attribute is built from the KeyDate's getDate result rather
			// than from the KeyDate itself.
			Object objValue = keyItem.getValue();

			if (type.compareTo("date") == 0) {
				KeyDate d = (KeyDate)keyItem.getValue();
				objValue = d.getDate();
			}
			
			if (keyItem.isTranslated()) {
				// Only the value is XML-escaped; the name is already URL-encoded and the type
				// comes from a fixed set.
				sb.append("<option name=\"" + resourceId + "\" type=\"" + type + "\" value=\"" + XMLUtil.sanitizeXMLString(String.valueOf(objValue)) + "\" translated=\"true\" />");
			}
			else {
				sb.append("<option name=\"" + resourceId + "\" type=\"" + type + "\" value=\"" + XMLUtil.sanitizeXMLString(String.valueOf(objValue)) + "\" />");
			}
		}
		else {
			// Just a simple option without a value
			if (keyItem.isTranslated()) {
				// A childless item with a null value gets neither type nor value attributes.
				sb.append("<option name=\"" + resourceId + "\" translated=\"true\" />");
			}
			else {
				sb.append("<option name=\"" + resourceId + "\" />");
			}
		}
	}
	
	private String getObjectType(KeyItem key) {

		Object object;

		object = key.getValue();

		// The checks run in order; a value of any other type gives an empty type attribute.
		if(object instanceof String) {
			return "string"; 
		}
		else if(object instanceof Number) {
			return "number";
		} 
		else if(object instanceof Boolean) {
			return "boolean";
		} 
		else if(object instanceof KeyDate) {
			return "date";
		}
		return "";
	}
}
