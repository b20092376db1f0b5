/*
 * Turns a Base64-encoded key file into a KeyItem tree. parse decodes the file, loads the text as
 * XML checked against the bundled keyfile schema, and hands each keys/group node to createKeyItem,
 * which recurses through nested groups and options. All items go under one root made in the
 * constructor, so repeated parse calls add to the same tree.
 */
package onyx.keyviewer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import onyx.framework.utils.Base64;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reader for the license key file to separate parsing logic from presentation logic
 */
public class KeyReader
{
	/**
	 * Container root; getKey returns this same object.
	 */
	private	KeyItem	rootItem;

	// C'tor
	public KeyReader() 
	{
		rootItem = new KeyItem("root", false);
	}

	public KeyItem getKey()
	{
		return rootItem;
	}

	/**
	 * Returns false for a null file, a read error or an XML load failure; a document without
	 * groups still returns true with nothing added.
	 */
	public boolean parse(File file)
	{
		if (file == null) return false;

		String fileContent;
		try{
			fileContent = new String(Base64.decodeFromFile(file.getAbsolutePath()));	
		}catch(IOException e){
			ErrorLog.getInstance().logError("IOException: " + e.getMessage());
			return false;
		}

		// load xml:
		InputStream resource 	= ClassLoader.getSystemResourceAsStream("onyx/keyviewer/xsd/keyfile.xsd");
		Document xmlDocument;

		try{
			xmlDocument = XMLUtil.loadXML(fileContent, resource);	
		}catch(XMLParsingException e){
			ErrorLog.getInstance().logError("XMLParsingException: " + e.getMessage());
			return false;
		}

		if(xmlDocument != null)
		{
			// get key item nodes:
			NodeList nodes = XMLUtil.getNodes(xmlDocument, "keys/group");
			if (null != nodes)
			{
				// parse key in xml
				for (int i=0; i<nodes.getLength(); i++)
				{
					Node node = nodes.item(i);
					createKeyItem(rootItem, node);
				}
			}
		}


		return true;
	}

	/**
	 * Only group and option elements produce items; text and other nodes, such as whitespace
	 * between elements, are ignored.
	 */
	private void createKeyItem(KeyItem parent, Node node)
	{
		if (node.getNodeName().equalsIgnoreCase("group"))
		{
			// Names are URL-decoded as UTF-8, so Color%20Check becomes Color Check; on failure the
			// raw name is kept.
			String name = XMLUtil.getAttributeValue(node, "@name");
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ErrorLog.getInstance().logError("Error decoding name attributes in the xml doc: " + e.getMessage());
			}

			// A translated attribute with any value marks the name as translated.
			String translated = XMLUtil.getAttributeValue(node, "@translated");
			// A missing or non-numeric concurrency attribute makes parseInt throw
			// NumberFormatException, which parse does not catch.
			int num = Integer.parseInt(XMLUtil.getAttributeValue(node, "@concurrency"));


			KeyItem keyItem = new KeyItem(name, translated!=null);
			keyItem.setTotalNumOfConcurrencies(num);
			parent.addKeyItem(keyItem);

			// recurse into the child nodes
			NodeList children = node.getChildNodes();
			if (null != children && children.getLength() > 0)
			{
				for (int i=0; i<children.getLength(); i++)
				{
					Node child = children.item(i);
					createKeyItem(keyItem, child);
				}
			}
		}
		else if (node.getNodeName().equalsIgnoreCase("option"))
		{
			KeyItem keyItem = null;

			String name = XMLUtil.getAttributeValue(node, "@name");
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String type = XMLUtil.getAttributeValue(node, "@type");
			String val  = XMLUtil.getAttributeValue(node, "@value");
			String translated  = XMLUtil.getAttributeValue(node, "@translated");

			// An option with both type and value becomes a typed item, and an unknown type leaves
			// keyItem null so nothing is added. Without type or value the option becomes a plain
			// label item.
			if (type != null && type.length() > 0 && val != null && val.length() > 0)
			{
				if (type.equalsIgnoreCase("boolean"))
				{
					Boolean value = Boolean.valueOf(val); 
					keyItem = new KeyItem(name, translated!=null, value);
				}
				else if (type.equalsIgnoreCase("string"))
				{
					String value = val;
					keyItem = new KeyItem(name, translated!=null, value);
				}
				else if (type.equalsIgnoreCase("date"))
				{
					// Date values keep the integer from the attribute; this and the number case
					// throw on non-numeric text.
					KeyDate value = new KeyDate(Integer.parseInt(val));
					keyItem = new KeyItem(name, translated!=null, value);
				}
				else if (type.equalsIgnoreCase("number"))
				{
					Integer value = Integer.parseInt(val);
					keyItem = new KeyItem(name, translated!=null, value);
				}
			}
			else
			{
				keyItem = new KeyItem(name, translated!=null);
			}

			if (null != keyItem)
				parent.addKeyItem(keyItem);
		}

	}

}
