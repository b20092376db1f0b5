package onyx.core.template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Reads an image template from the XML written by {@link XMLTemplateUtils}: an ImageTemplate
 * element with Size, Rotation, Fit, BackgroundColor and Cell/Placement children. Sizes and
 * placements are in the unit named by the "units" attribute (hundredths of a millimetre).
 */
public class TemplateParser
{
	/**
	 * @return the template, or null when the file cannot be read or is not a template
	 */
	public IImageTemplate parse(String absolutePathToFile)
	{
		return parse(new File(absolutePathToFile));
	}

	/**
	 * @return the template, or null when the file cannot be read or is not a template
	 */
	public IImageTemplate parse(File file)
	{
		try
		{
			return parse(XMLUtil.loadXML(file));
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError(TemplateParser.class + ": Could not read the template " + file + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the template, or null when the stream cannot be read or is not a template
	 */
	public IImageTemplate parse(InputStream inputStream)
	{
		try
		{
			return parse(XMLUtil.loadXML(inputStream));
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError(TemplateParser.class + ": Could not read the template: " + e.getMessage());
			return null;
		}
	}

	private IImageTemplate parse(Document document)
	{
		if (document == null)
			return null;
		Element root = document.getDocumentElement();
		if (root == null || !"ImageTemplate".equals(root.getNodeName()))
			return null;

		Element size = firstChild(root, "Size");
		ImageTemplate template = new ImageTemplate(root.getAttribute("name"),
				new Dimension(intAttribute(size, "width"), intAttribute(size, "height")));

		Element rotation = firstChild(root, "Rotation");
		if (rotation != null && rotation.getAttribute("value").length() > 0)
			template.setRotation(IImageTemplate.Rotation.valueOf(rotation.getAttribute("value")));

		Element fit = firstChild(root, "Fit");
		if (fit != null && fit.getAttribute("value").length() > 0)
			template.setFit(IImageTemplate.Fit.valueOf(fit.getAttribute("value")));

		Element color = firstChild(root, "BackgroundColor");
		if (color != null)
			template.setBackgroundColor(new Color(intAttribute(color, "r"), intAttribute(color, "g"), intAttribute(color, "b")));

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if (node instanceof Element && "Cell".equals(node.getNodeName()))
			{
				Element cell = (Element) node;
				Element placement = firstChild(cell, "Placement");
				Rectangle rect = new Rectangle(intAttribute(placement, "x"), intAttribute(placement, "y"),
						intAttribute(placement, "width"), intAttribute(placement, "height"));
				template.addCell(new TemplateCell(cell.hasAttribute("name") ? cell.getAttribute("name") : null, rect));
			}
		}
		return template;
	}

	private static Element firstChild(Element parent, String name)
	{
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if (node instanceof Element && name.equals(node.getNodeName()))
				return (Element) node;
		}
		return null;
	}

	private static int intAttribute(Element element, String name)
	{
		if (element == null || element.getAttribute(name).length() == 0)
			return 0;
		return (int) Math.round(Double.parseDouble(element.getAttribute(name)));
	}
}
