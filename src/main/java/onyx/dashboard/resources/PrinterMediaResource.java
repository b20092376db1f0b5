/*
 * Serves a printer's media catalogue in three forms, or queues a media refresh. `get` decodes the
 * path attributes and saves the printer, media, group and mode names in instance fields.
 * `GenerateMediasXML` reads those fields, so it depends on `get` having set them first. Without a
 * mode it lists media groups, media and their modes; with media and group it lists the media's
 * inks; with a mode it copies that mode's printer settings. The inks and mode forms read
 * `.Settings.xml` files below `../../db/Printers`, a path relative to the working directory.
 */
package onyx.dashboard.resources;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.PrinterInfo;
import onyx.dashboard.utils.PrinterInfo.Media;
import onyx.dashboard.utils.RQXUtils;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrinterMediaResource extends ServerResource
{
	/**
	 * Request state passed from `get` to `GenerateMediasXML`: when `getInks` is true the inks form
	 * runs, and a null `modeStr` picks the media-group form.
	 */
	boolean getInks = false;
	String printerStr = "";
	String mediaStr = "";
	String groupStr = "";
	String modeStr = "";
	@Override
	protected Representation options()
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	@Override
	protected Representation options(Variant variant)
	{
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	
	@Override
	protected Representation get(Variant variant)
	{
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		
		String printerIdStr = EncodingUtils.decode((String)this.getRequest().getAttributes().get("printerid"));
		String mediaIdStr = EncodingUtils.decode((String)this.getRequest().getAttributes().get("mediaid"));
		String groupIdStr = EncodingUtils.decode((String) this.getRequest().getAttributes().get("groupid"));
		String modeIdStr = EncodingUtils.decode((String)this.getRequest().getAttributes().get("modeid"));
		
		// Only a case-insensitive `true` queues a refresh; on that path none of the media XML is
		// built.
		String refreshMedia = HTTPUtils.getParameter(getRequest(), "refreshMedia");
		boolean refresh = false;
		if (refreshMedia != null)
		{
			refresh = refreshMedia.equalsIgnoreCase("true");
		}

		
		StringBuilder sb = null;
		// This text is the body whenever no printer matches, or when a media query fails with
		// `IOException`. It is sent as text/xml even though it is not an XML document.
		String retval = "Printer Not Found";
		Printer p = AutoServ.getPrinter(printerIdStr);
		
		if (refresh)
		{
			if (p != null)
			{
				RQXUtils.CreateMediaRefreshRequest(p, printerIdStr);
				sb = new StringBuilder();
				sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				sb.append("<printer>");
				sb.append("Refresh Requested");
				sb.append("</printer>");
				retval = sb.toString();
			}
		}
		
		else
		{
			// Reset on every request, then set only when printer, media and group are all present.
			getInks = false;
			if (p != null && mediaIdStr != null && groupIdStr != null)
			{
				getInks = true;
				printerStr = printerIdStr;
				mediaStr = mediaIdStr;
				groupStr = groupIdStr;
			}
			modeStr = modeIdStr;
			// A mode takes priority over inks, so a URI that names group, media and mode gets the
			// mode form.
			if (modeIdStr != null)
			{
				getInks = false;
			}
			if (p != null)
			{
				try 
				{
					
					retval = GenerateMediasXML(p.getPrinterInfo());
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}

		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			
		StringRepresentation rep = new StringRepresentation(retval, MediaType.TEXT_XML);
		rep.setExpirationDate(new Date());

		return rep;
	}
	
	@Override
	public List<Variant> getVariants() {
		List<Variant> retval = new LinkedList<Variant>();
		retval.add(new Variant(MediaType.TEXT_XML));
		return retval;
	}
	
	/**
	 * Returns the named attribute's value, or null when it is missing. DOM gives null attributes
	 * for non-element nodes such as text and whitespace, so those child nodes are skipped quietly.
	 */
	private static String getAttributeValue(Node n, String attr_name)
	{
		String retval = null;
		
		NamedNodeMap attrs = n.getAttributes();
		if (attrs == null)
			return null;
		
		Node attr = attrs.getNamedItem(attr_name);
		if (attr == null)
			return null;
		
		retval = attr.getNodeValue();
		
		return retval;
	}
	
	/**
	 * Builds one of three XML forms from the fields set in `get`. Each form starts with an XML
	 * declaration and ends with its closing tag. If a settings file is missing, empty or fails to
	 * parse, the form is left with little or no content, and no error goes to the client.
	 */
	public String GenerateMediasXML (PrinterInfo p)
	{
		StringBuilder retval = new StringBuilder();
		retval.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		
		// This is an inks list of a specific media.
		if (getInks)
		{
			List<Media> m = p.mediaList;
			for (Iterator<Media> i = m.iterator(); i.hasNext();)
			{
				Media me = i.next();
				
				// Names and groups are compared exactly, while the directory path below uses
				// trimmed copies of them.
				if (mediaStr.equals(me.name) && groupStr.equals(me.group))
				{
						String printerDir = "../../db/Printers/" + printerStr;
						String mediaDir = printerDir + "/Medias/";
						String mediaGroupDir = mediaDir + me.group.trim()+ "/";
						String mediaNameDir = mediaGroupDir + me.name.trim();
						String mediaSettingsDir = mediaNameDir + "/.Settings.xml";

					File f = new File(mediaSettingsDir);
					if (f.exists())
					{
						try 
						{
							String fileStr = FileUtils.readFileToString(f, Charset.defaultCharset());
							
							// An empty file produces no `<inks>` element at all, so the response
							// holds only the XML declaration.
							if (!fileStr.isEmpty())
							{
								retval.append("<inks>\n");
								Document mediaDoc = XMLUtil.loadXML(fileStr);
								Set<String> mlInk = new HashSet<String>();
								XPath xpath = XPathFactory.newInstance().newXPath();
	
								// Get all inks from MLInfo
								try
								{
									// Collects every ink name found two levels under MLInfo,
									// meaning the `name` attributes of the grandchildren, into
									// `mlInk`.
									NodeList matches = (NodeList) xpath.evaluate("/node[@name=\"Media\"]/node[@name=\"InkCfg\"]/node[@name=\"MLInfo\"]", mediaDoc.getDocumentElement(), XPathConstants.NODESET);							
									for (int j = 0; (matches != null) && (j < matches.getLength()); j++ )
									{
										Node n = matches.item(j);
										Node child = n.getFirstChild();
										while (child != null) 
										{
											Node grandchild = child.getFirstChild();
											
											while(grandchild != null)
											{
												String att_name = getAttributeValue(grandchild, "name");

												if (att_name != null && !att_name.isEmpty())
												{
													mlInk.add(att_name);
												}
												
												grandchild = grandchild.getNextSibling();
											}
											
											child = child.getNextSibling();
										}
									}
								}
								catch ( XPathExpressionException e)
								{
									ErrorLog.getInstance().logError(e.getLocalizedMessage());
								}
								
								
								// Use the order of the inks from colorOrder
								try
								{
									// Writes the inks in ColorOrder's sequence, but only those
									// also listed in MLInfo. For example, with MLInfo {C, M, Y, K}
									// and ColorOrder K, C, M, Y, Lc, the output is K, C, M, Y, and
									// Lc is dropped.
									NodeList matches = (NodeList) xpath.evaluate("/node[@name=\"Media\"]/node[@name=\"InkCfg\"]/node[@name=\"ColorOrder\"]", mediaDoc.getDocumentElement(), XPathConstants.NODESET);	

									for (int j = 0; (matches != null) && (j < matches.getLength()); j++ )
									{
										Node n = matches.item(j);

										Node child = n.getFirstChild();
										while (child != null) 
										{
											String att_name = getAttributeValue(child, "name");
									
											if (att_name != null && mlInk.contains(att_name))
												retval.append(String.format("<color name=\"%s\"/>", att_name));

											child = child.getNextSibling();
										}
									}
								}
								catch ( XPathExpressionException e)
								{
									ErrorLog.getInstance().logError(e.getLocalizedMessage());
								}										
								retval.append("</inks>\n");
							}

						} 
						
						catch (IOException e) 
						{
							ErrorLog.getInstance().logError(e.getLocalizedMessage());
						} 
						
						catch (XMLParsingException e1) {
							ErrorLog.getInstance().logError(e1.getLocalizedMessage());
						}
					}
				}
			}
			
		}
	
		else if (modeStr == null) //print media
		{
			retval.append("<media_groups>\n");
	
			// A null group list still gives an empty but well-formed `<media_groups>` element.
			if (p.mediaGroupList != null)
			{
				for (Iterator<String> i = p.mediaGroupList.iterator(); i.hasNext();)
				{
					String group = i.next();
					
					retval.append("\t<media_group name=\"").append(StringEscapeUtils.escapeXml11(group)).append("\">\n");
					
					List<Media> m = p.mediaList;
					for (Iterator<Media> j = m.iterator(); j.hasNext();)
					{
						Media me = j.next();
						
						// The media list is scanned again for each group with a case-sensitive
						// match, so a media whose group is not in `mediaGroupList` is never
						// written.
						if (me.group.compareTo(group) == 0)
						{
							retval.append("\t\t<media name=\"").append(StringEscapeUtils.escapeXml11(me.name)).append("\"");
							retval.append(" group=\"").append(StringEscapeUtils.escapeXml11(me.group)).append("\"");
							retval.append(" display_name=\"").append(StringEscapeUtils.escapeXml11(me.display_name)).append("\"");
							// Links are built from this request's original URI plus the encoded
							// group and media names. They end in `/inks` for the ink form and
							// `/mode/<mode>` for each mode.
							String inks_uri = getRequest().getOriginalRef() + "/" + EncodingUtils.encode(me.group) + "/" + EncodingUtils.encode(me.name) + "/inks";
							retval.append(" inks_uri=\"").append(StringEscapeUtils.escapeXml11(inks_uri)).append("\">\n");
							
							// iterate through list of modes
							List<String> modes = me.modeList;
							for (Iterator<String> l = modes.iterator(); l.hasNext();)
							{
								String modeStrLoop = l.next();
								String mode_uri = getRequest().getOriginalRef() + "/" + EncodingUtils.encode(me.group) + "/" + EncodingUtils.encode(me.name)+ "/mode/" + EncodingUtils.encode(modeStrLoop);
								// The mode URI goes through `XMLUtil.sanitizeXMLString`, and the
								// mode name through `escapeXml11`.
								retval.append(String.format("\t\t\t<mode name=\"%s\" mode_uri=\"%s\" />\n", StringEscapeUtils.escapeXml11(modeStrLoop), XMLUtil.sanitizeXMLString(mode_uri)));
								
							}
							retval.append("\t\t</media>\n");
						}		
					}
					retval.append("\t</media_group>\n");
				}
			}
		
			retval.append("</media_groups>\n");
		}
	
		else//GenerateModeXML
		{
			retval.append("<mode>\n");
			List<Media> m = p.mediaList;
			for (Iterator<Media> i = m.iterator(); i.hasNext();)
			{
				Media me = i.next();
				
				if (mediaStr.equals(me.name) && groupStr.equals(me.group))
				{
						String printerDir = "../../db/Printers/" + printerStr;
						String mediaDir = printerDir + "/Medias/";
						String mediaGroupDir = mediaDir + me.group.trim()+ "/";
						String mediaNameDir = mediaGroupDir + me.name.trim();
						String modeDir = mediaNameDir + "/Modes/";
						// The mode name is trimmed before it becomes a directory name.
						String modeNameDir = modeDir + modeStr.trim();
						String modeSettingsDir = modeNameDir + "/.Settings.xml";
		
						File f = new File(modeSettingsDir);
						// The file is read only if its canonical path lies under the media's
						// `Modes` directory, so a mode name with `..` in it cannot reach files
						// outside that directory.
						if (f.exists() && isInsideFolder(new File(modeDir), f))
						{
							try 
							{
								String fileStr = FileUtils.readFileToString(f, Charset.defaultCharset());
								if (!fileStr.isEmpty())
								{
									Document modeDoc = XMLUtil.loadXML(fileStr);
									XPath xpath = XPathFactory.newInstance().newXPath();

									// Each matching PrinterSettings node is copied into the reply
									// as serialized XML.
									NodeList printerSettings = ((NodeList) xpath.evaluate("/node[@name=\"Mode\"]/node[@name=\"PrinterSettings\"]", modeDoc.getDocumentElement(), XPathConstants.NODESET));
							
									for (int k = 0; k < printerSettings.getLength(); k++) 
									{
										if (printerSettings.item(k) != null)
										{
											Node n = printerSettings.item(k);
										
											retval.append(PrinterMediaResource.nodeToString(n));
										}
									}
								}
							}
							
							catch(Exception e)
							{
								e.printStackTrace();
							}

						}
				}
				
			}	
			retval.append("</mode>\n");
		}
		
		return retval.toString();
	}
	
	/**
	 * Compares canonical paths, which resolve `..` and links, and adds a trailing separator to the
	 * base. Base `/x/Modes` then gives `/x/Modes/`, which rejects `/x/Modes2/a` but accepts
	 * `/x/Modes/a`. An I/O error counts as outside.
	 */
	private static boolean isInsideFolder(File base, File f)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			String filePath = f.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
			return false;
		}
	}
	
	/**
	 * Serializes a DOM node as indented XML without a declaration, so it can sit inside another
	 * document. If the transform fails, it returns whatever text was already written, which may be
	 * empty.
	 */
	public static String nodeToString(Node node) 
	{
	    StringWriter sw = new StringWriter();
	    try
	    {
		    Transformer t = TransformerFactory.newInstance().newTransformer();
		    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		    t.setOutputProperty(OutputKeys.INDENT, "yes");
		    t.transform(new DOMSource(node), new StreamResult(sw));
		} 
	    catch (TransformerException te) 
	    {
		    System.out.println("nodeToString Transformer Exception");
		}
	    return sw.toString();
	}
}
