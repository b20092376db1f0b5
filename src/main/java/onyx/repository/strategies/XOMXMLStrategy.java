package onyx.repository.strategies;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;
import onyx.repository.BasicNamedNode;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML settings trees read and written through a whole document object model.
 */
public class XOMXMLStrategy extends XMLStrategy
{
	public NamedNode load(InputStream stream)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(stream);
			return toNode(document.getDocumentElement());
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError("Invalid XML settings: " + e.getMessage());
			return null;
		}
	}

	private NamedNode toNode(Element element)
	{
		String name = element.hasAttribute(ATTR_NAME) ? element.getAttribute(ATTR_NAME) : element.getTagName();
		BasicNamedNode node = new BasicNamedNode(name);
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attribute = (Attr) attributes.item(i);
			if (!ATTR_NAME.equals(attribute.getName()))
				node.setAttribute(attribute.getName(), attribute.getValue());
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				toNode((Element) children.item(i)).addTo(node);
		return node;
	}

	protected void write(OutputStream stream, NamedNode root) throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(toElement(document, root));
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(document), new StreamResult(stream));
	}

	private Element toElement(Document document, NamedNode node)
	{
		Element element = document.createElement(TAG_NODE);
		element.setAttribute(ATTR_NAME, node.getName());
		Map<String, String> attributes = node.getAttributes();
		if (attributes != null)
			for (Map.Entry<String, String> entry : attributes.entrySet())
				if (entry.getValue() != null)
					element.setAttribute(entry.getKey(), entry.getValue());
		for (NamedNode child : node.getChildren())
			element.appendChild(toElement(document, child));
		return element;
	}
}
