/*
 * Parses a printer-info XML string into public lists of media, media groups, page sizes and
 * quicksets that callers read directly. updatePrinterInfo is the single entry point: non-empty
 * input empties all five lists, parses the text, then refills each list from its own path under
 * printer_info. Each media name is split into a base name and a group taken from a bracketed part.
 */
package onyx.dashboard.utils;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stores printer data.
 *
 */
public class PrinterInfo {
	
	/**
	 * mediaGroupList holds each distinct group once, in the order first seen among the media.
	 */
	public ArrayList<String> mediaGroupList;
	public ArrayList<Media> mediaList;
	public ArrayList<String> pageSizeList;
	/**
	 * pageSizeDetails runs parallel to pageSizeList: index i holds the indented XML of the page
	 * whose name is at index i.
	 */
	public ArrayList<String> pageSizeDetails;
	public ArrayList<String> quicksetList;
	
	public PrinterInfo() {
		mediaGroupList = new ArrayList<String>();
		mediaList = new ArrayList<Media>();
		pageSizeList = new ArrayList<String>();
		pageSizeDetails = new ArrayList<String>();
		quicksetList = new ArrayList<String> ();
	}
	
	/**
	 * Updates the printer info
	 * @param rawPrinterInfo Raw printer info (xml string).
	 */
	public void updatePrinterInfo(String rawPrinterInfo) {
		Node node;
		NamedNodeMap na;
		NodeList nl;
		Document document;
		// Empty input returns before clearing, leaving the previous data in place.
		if (rawPrinterInfo.isEmpty()) {
			return;
		}
		
		// All five lists are cleared before parsing, so malformed XML leaves them all empty.
		mediaGroupList.clear();
		mediaList.clear();

		pageSizeList.clear();
		pageSizeDetails.clear();

		quicksetList.clear();
		
		document = null;
		try {
			document = XMLUtil.loadXML(rawPrinterInfo);
		} catch (XMLParsingException e) {
			e.printStackTrace();
		}
		if (document == null) {
			return;
		}
		
		nl = XMLUtil.getNodes(document, "printer_info/medias/media");
		for (int i=0; i< nl.getLength(); i++) {
			node = nl.item(i);
			na = node.getAttributes();
			
			Media m = new Media();
			String mediaName = na.getNamedItem("name").getNodeValue();
			m.display_name = mediaName;
			// A bracket splits the name from its group; e.g. "Glossy[Photo]" gives name Glossy and
			// group Photo, while display_name keeps the full text.
			int pos = mediaName.indexOf("[");
			if (pos >=0) { // A printer has media with group name.
				m.name = mediaName.substring(0, pos);
				// Everything from the first bracket on is kept with all square brackets removed,
				// so any text after the closing bracket also ends up in the group.
				m.group = mediaName.substring(pos).replace("[", "").replace("]", "");
			} else {
				m.name = mediaName;
				// Media with no bracket fall into the group <Standard>.
				m.group = "<Standard>";
			}
						
			if (!mediaGroupList.contains(m.group)) {
				mediaGroupList.add(m.group);
			}
			
			// Only direct mode children are collected, each by its name attribute.
			for (Node cnode = node.getFirstChild(); cnode!=null; cnode = cnode.getNextSibling()) {
				if (cnode.getNodeName().equals("mode")) {
					String modeName = XMLUtil.getAttributeValue(cnode, "@name");
					m.modeList.add(new String(modeName));
				}
			}
			
			mediaList.add(m);
		}
		
		NodeList pageSizeNodeList = XMLUtil.getNodes(document, "printer_info/page_sizes/page");
		if (pageSizeNodeList != null) {
			if (pageSizeNodeList.getLength() > 0) {
				for (int i =0; i< pageSizeNodeList.getLength(); i++) {
					Node pagenode = pageSizeNodeList.item(i);
					String pageName = XMLUtil.getAttributeValue(pagenode, "@name", null);
					pageSizeList.add(pageName);
					// format the xml data into an easy to read style.
					StringWriter sw = new StringWriter();
					try {
						// Serializes this page element alone, indented and without an XML
						// declaration.
						Transformer transformer = TransformerFactory.newInstance().newTransformer();
						transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
						transformer.setOutputProperty(OutputKeys.INDENT, "yes");
						transformer.transform(new DOMSource(pagenode), new StreamResult(sw));
					} catch (TransformerException err) {
						ErrorLog.getInstance().logError(err.getMessage());
					}
					// Added even when the transform fails, holding whatever was written before the
					// error, so this list stays index-aligned with pageSizeList.
					pageSizeDetails.add(sw.toString());
				}			
			}
		}
		
		NodeList quicksetNodeList = XMLUtil.getNodes(document, "printer_info/quicksets/quickset");
		if (quicksetNodeList != null) {
			if (quicksetNodeList.getLength() > 0) {
				for (int i =0; i< quicksetNodeList.getLength(); i++) {
					Node setnode = quicksetNodeList.item(i);
					// Quickset names are stored in document order, with duplicates kept.
					String setname = XMLUtil.getAttributeValue(setnode, "@name",null);
					quicksetList.add(setname);
				}			
			}
		}
		
	}

	/**
	 * Associates a "media" XML node with its owner "PrinterInfo".
	 */
	public class Media {
		/**
		 * name is the part before any bracket, group is the bracketed part or <Standard>, and
		 * modeList holds the names of the media's mode children.
		 */
		public String name;
		public String group;
		public String display_name;
		public ArrayList<String> modeList;
		
		public Media() {
			name = "";
			group = "";
			display_name = "";
			modeList = new ArrayList<String>();		
		}
	}
}
