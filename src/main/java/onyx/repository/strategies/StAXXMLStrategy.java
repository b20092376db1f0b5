package onyx.repository.strategies;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;
import onyx.repository.BasicNamedNode;

/**
 * XML settings trees read and written as a stream (StAX), without building a document.
 */
public class StAXXMLStrategy extends XMLStrategy
{
	public NamedNode load(InputStream stream)
	{
		XMLStreamReader reader = null;
		try
		{
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			reader = factory.createXMLStreamReader(stream);

			NamedNode root = null;
			LinkedList<NamedNode> parents = new LinkedList<NamedNode>();
			while (reader.hasNext())
			{
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT)
				{
					String name = reader.getAttributeValue(null, ATTR_NAME);
					BasicNamedNode node = new BasicNamedNode((name != null) ? name : reader.getLocalName());
					for (int i = 0; i < reader.getAttributeCount(); i++)
					{
						String key = reader.getAttributeLocalName(i);
						if (!ATTR_NAME.equals(key))
							node.setAttribute(key, reader.getAttributeValue(i));
					}
					if (parents.isEmpty())
						root = node;
					else
						node.addTo(parents.getLast());
					parents.addLast(node);
				}
				else if (event == XMLStreamConstants.END_ELEMENT)
				{
					parents.removeLast();
				}
			}
			return root;
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError("Invalid XML settings: " + e.getMessage());
			return null;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
					// Ignore
				}
			}
		}
	}

	protected void write(OutputStream stream, NamedNode root) throws Exception
	{
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, ENCODING);
		writer.writeStartDocument(ENCODING, "1.0");
		writer.writeCharacters("\n");
		writeNode(writer, root, 0);
		writer.writeEndDocument();
		writer.flush();
		writer.close();
	}

	private void writeNode(XMLStreamWriter writer, NamedNode node, int level) throws Exception
	{
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < level; i++)
			indent.append("  ");
		writer.writeCharacters(indent.toString());

		boolean leaf = node.getChildCount() == 0;
		if (leaf)
			writer.writeEmptyElement(TAG_NODE);
		else
			writer.writeStartElement(TAG_NODE);
		writer.writeAttribute(ATTR_NAME, node.getName());
		Map<String, String> attributes = node.getAttributes();
		if (attributes != null)
			for (Map.Entry<String, String> entry : attributes.entrySet())
				if (entry.getValue() != null)
					writer.writeAttribute(entry.getKey(), entry.getValue());
		writer.writeCharacters("\n");
		if (!leaf)
		{
			for (NamedNode child : node.getChildren())
				writeNode(writer, child, level + 1);
			writer.writeCharacters(indent.toString());
			writer.writeEndElement();
			writer.writeCharacters("\n");
		}
	}
}
