/*
 * Wraps an in-memory XML document whose root element is "resource" and whose "res" children each
 * hold one string, with key, type and optional desc attributes and the text as element content.
 * Entries are read and added through XPath queries on that document, and save writes it out to a
 * file. A failed load is replaced by an empty document, as clearContents builds.
 */
package onyx.framework.localization;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceFile
{

	private Document doc;

	public ResourceFile()
	{
		doc = XMLUtil.createXMLDocument();

		// start with a clean document

		Element resource = doc.createElement("resource");
		doc.appendChild(resource);
	}

	/**
	 * If the XML is missing or cannot be parsed, the document starts empty, as with the no-argument
	 * constructor.
	 */
	public ResourceFile(InputStream stream)
	{
		try
		{
			doc = XMLUtil.loadXML(stream);
		} catch (XMLUtil.XMLParsingException e)
		{
		}
		if (doc == null)
			clearContents();
	}

	public ResourceFile(File file)
	{
		try
		{
			doc = XMLUtil.loadXML(file, null);
		} catch (XMLUtil.XMLParsingException e)
		{
		}
		if (doc == null)
			clearContents();
	}

	public void clearContents()
	{
		// start with a clean document

		doc = XMLUtil.createXMLDocument();
		Element resource = doc.createElement("resource");
		doc.appendChild(resource);
	}

	public ResourceEntry getEntry(String key)
	{

		// Only the first matching res element is used; attributes it lacks come back from
		// getAttribute as empty strings, and the returned entry has no locale.
		NodeList nodes = getNodes("//res[@key='" + key + "']");
		if (nodes.getLength() == 0) return null;

		Element res = (Element)nodes.item(0);
		String type = res.getAttribute("type");
		String value = res.getTextContent();
		String textDesc = res.getAttribute("desc");

		return new ResourceEntry(new ResourceKey(key, type, textDesc), value);
	}

	public ArrayList<ResourceKey> getKeys()
	{

		NodeList nodes = getNodes("//res");
		// A document with no res elements yields null rather than an empty list, so callers must
		// check for null.
		if (nodes.getLength() == 0) return null;

		ArrayList<ResourceKey> list = new ArrayList<ResourceKey>();

		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element res = (Element)nodes.item(i);
			String type = res.getAttribute("type");
			String key = res.getAttribute("key");
			String textDesc = res.getAttribute("desc");

			list.add(new ResourceKey(key, type, textDesc));
		}

		return list;
	}

	public boolean addResource(ResourceEntry resource)
	{
		if (resource == null) return false;

		String parent = "/resource";

		// create the child element
		Element child = doc.createElement("res");
		child.setAttribute("key", resource.getKey().getKeyValue());
		child.setAttribute("type", resource.getKey().getType());
		// desc is written only when the key has a description, so a later getEntry reads "" for a
		// missing one.
		if (resource.getKey().getDescription() != null) child.setAttribute("desc", resource.getKey().getDescription());

		child.setTextContent(resource.getContent());

		NodeList parentNodes = getNodes(parent);
		// The element is built before the parent lookup; if the document does not hold exactly one
		// top-level resource element, it stays unattached and false is returned.
		if (parentNodes.getLength() != 1) return false;

		Node parentNode = parentNodes.item(0);
		parentNode.appendChild(child);

		return true;
	}

	private NodeList getNodes(String xpath)
	{
		// Example: "/resource" is evaluated from the document node and finds the root element,
		// while "//res" is evaluated from the document's first child.
		Node node = doc;

		// paths starting at /resource are evaluated from the document,
		// everything else from the root element
		if (!xpath.startsWith("/resource"))
		{
			node = doc.getFirstChild();
		}

		return XMLUtil.getNodes(node, xpath);
	}

	public void save(File file)
	{
		if (doc != null) XMLUtil.saveXML(doc, file);
	}

}
