package onyx.core.template;

import java.io.File;

import org.w3c.dom.Document;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Reads only the name of an image template file (the name attribute of its ImageTemplate
 * element).
 */
public class TemplateNameParser
{
	/**
	 * @return the template name; the file name without its extension when the file holds none
	 */
	public String parse(File file)
	{
		String fileName = file.getName();
		int dot = fileName.lastIndexOf('.');
		String baseName = (dot > 0) ? fileName.substring(0, dot) : fileName;
		try
		{
			Document document = XMLUtil.loadXML(file);
			if (document != null && document.getDocumentElement() != null
					&& document.getDocumentElement().hasAttribute("name"))
				return document.getDocumentElement().getAttribute("name");
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError(TemplateNameParser.class + ": Could not read the template " + file + ": " + e.getMessage());
		}
		return baseName;
	}
}
