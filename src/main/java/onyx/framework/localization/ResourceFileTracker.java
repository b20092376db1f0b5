/*
 * Keeps a list of resource-file URLs in an XML document whose root element is "resourcefiles",
 * each URL stored as the name attribute of a "file" element. Each public operation first loads the
 * document from the given file, or starts an empty one; trackFile then adds the URL and writes the
 * document back, and a successful save drops the in-memory document until the next load. One
 * lazily created instance is shared, by default backed by "resourcefiles.xml" resolved against the
 * working directory.
 */
package onyx.framework.localization;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This singleton class is responsible for tracking the URLs of resource files
 * in an XML file.
 */
public class ResourceFileTracker
{

	/**
	 * instance is read and written only inside the static synchronized getInstance, which locks on
	 * the class object.
	 */
	@GuardedBy(value = "ResourceFileTracker.class")
	private static ResourceFileTracker instance = null;

	private Document doc = null;
	private File file = null;
	private final static String filename = "resourcefiles.xml";

	public static synchronized ResourceFileTracker getInstance()
	{
		if (instance == null)
		{
			instance = new ResourceFileTracker();
		}
		return instance;
	}

	private ResourceFileTracker()
	{
		file = new File(filename);
	}

	private void load()
	{
		load(file);
	}

	private void load(File file)
	{
		Document doc = null;

		try
		{
			// A parse exception and a null result both fall through to building a fresh empty
			// document below.
			doc = XMLUtil.loadXML(file);
		} catch (XMLUtil.XMLParsingException e)
		{
		}

		// if the document can't be loaded, then make a new one
		if (doc == null)
		{
			doc = XMLUtil.createXMLDocument();
			Element resourceFiles = doc.createElement("resourcefiles");
			doc.appendChild(resourceFiles);
		}

		// normalize the document
		doc.getDocumentElement().normalize();
		// assign instance variable
		this.doc = doc;
	}

	private boolean save()
	{
		return save(file);
	}

	private boolean save(File file)
	{
		if (XMLUtil.saveXML(doc, file))
		{
			// Sets doc to null, so any later query needs a load first.
			close();
			return true;
		}
		return false;
	}

	private void close()
	{
		doc = null;
	}

	/**
	 * A new XPath is created for each call; an invalid expression prints its stack trace and
	 * returns null.
	 */
	public static NodeList getNodes(Node context, String expression)
	{
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		NodeList nodes = null;
		try
		{
			nodes = (NodeList)xpath.evaluate(expression, context,
				XPathConstants.NODESET);
		} catch (XPathExpressionException xpee)
		{
			xpee.printStackTrace();
		}
		return nodes;
	}

	private boolean hasResourceFile(URL file)
	{
		String expression = "/resourcefiles";
		// The URL's toString must match a stored name exactly for the file to count as tracked.
		expression += "/file[@name='" + file + "']";

		NodeList nodes;

		nodes = getNodes(doc, expression);
		if (nodes.getLength() > 0) return true;

		return false;
	}

	private boolean addResourceFile(URL file)
	{
		// check to see if it's already tracked
		if (hasResourceFile(file)) return true;

		NodeList parents = getNodes(doc, "/resourcefiles");
		if (parents.getLength() != 1) return false;

		Node parent = parents.item(0);
		Element child = doc.createElement("file");

		// store the URL in the name attribute
		child.setAttribute("name", file.toString());

		// append file node
		parent.appendChild(child);

		return true;
	}

	public File[] getResourceFiles(File file)
	{

		load(file);

		NodeList nodes = getNodes(doc, "/resourcefiles/file");

		File resources[] = new File[nodes.getLength()];

		for (int i = 0; i < nodes.getLength(); i++)
		{
			try
			{

				// A name that is not a valid URI is logged as a warning and leaves a null entry at
				// that index, so the array length always equals the number of file elements.
				resources[i] = new File(
					(new URI(((Element)(nodes.item(i))).getAttribute("name"))));

			} catch (URISyntaxException e)
			{
				ErrorLog.getInstance().logWarning(
					"Unable to parse URI: "
						+ ((Element)(nodes.item(i))).getAttribute("name"));
			}
		}

		return resources;
	}

	public void trackFile(File file, URL resource)
	{
		load(file);
		addResourceFile(resource);
		save(file);
	}

	public void trackFile(URL resource)
	{
		trackFile(this.file, resource);
	}
}
