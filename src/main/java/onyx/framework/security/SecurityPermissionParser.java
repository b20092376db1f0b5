package onyx.framework.security;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import onyx.framework.security.Definitions.JavaPackage;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Reads the permission set of the layout configuration (permissions.xml):
 * <pre>
 * &lt;permissions&gt;
 *   &lt;permission&gt;
 *     &lt;key&gt;allow_print&lt;/key&gt;
 *     &lt;package&gt;JAVAPACKAGE_LAYOUT&lt;/package&gt;   (one per package granted the permission)
 *   &lt;/permission&gt;
 * &lt;/permissions&gt;
 * </pre>
 * A permission is supported only for the packages it lists.
 */
public class SecurityPermissionParser
{
	/**
	 * The permissions of the configuration for the package; null when the stream cannot be read.
	 */
	public static Collection<Permission> loadPermissionSet(InputStream stream, JavaPackage packageID)
	{
		if (stream == null || packageID == null)
			return null;
		Document document;
		try
		{
			document = XMLUtil.loadXML(stream);
		}
		catch (XMLUtil.XMLParsingException e)
		{
			ErrorLog.getInstance().logError("Invalid permission set: " + e.getMessage());
			return null;
		}
		if (document == null)
			return null;

		Collection<Permission> permissions = new ArrayList<Permission>();
		NodeList nodes = document.getElementsByTagName("permission");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			String key = null;
			boolean supported = false;
			NodeList children = nodes.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++)
			{
				Node child = children.item(j);
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String text = child.getTextContent().trim();
				if (child.getNodeName().equals("key"))
					key = text;
				else if (child.getNodeName().equals("package") && text.equals(packageID.name()))
					supported = true;
			}
			// A permission without a key cannot be looked up and is skipped.
			if (key != null && key.length() > 0)
				permissions.add(new Permission(key, supported));
		}
		return permissions;
	}
}
