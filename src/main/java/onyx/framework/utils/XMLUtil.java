package onyx.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * This static Utility class handles all XML operations like data retrieval and
 * parsing.
 */
public class XMLUtil
{
	/**
	 * The default handler for the parser
	 */
	private static org.xml.sax.ErrorHandler m_ErrorHandler =
			new OnyxErrorHandler();
	
	//The constructor is private because this class is static.
	private XMLUtil()
	{	
	}
	
	/**
	 * Returns the XML document passed in as an InputStream.
	 * @param p_InputStream The input stream to the XML file.
	 * @return The XML document. If the passed-in stream started out as null, returns null.
	 * @throws XMLParsingException 
	 */
	public static Document loadXML(InputStream p_InputStream)
	throws XMLParsingException
	{
		// Delegates with no schema, so the document is parsed without validation and the schema
		// path goes unused.
		return loadXML(p_InputStream, null, "");
	}
	
	/**
	 * @param  p_File The file we want the XML Document formed from.
	 * @return The XML document.
	 * @throws XMLParsingException If something goes wrong with the parsing.
	 */
	public static Document loadXML(File p_File)
	throws XMLParsingException
	{
		// Delegates with no schema stream. A missing file or a directory yields null rather than
		// an exception.
		return loadXML(p_File, null);
	}
	
	/**
	 * @param p_File The apache FileObject containing the XML
	 * @return The XML document
	 * @throws XMLParsingException If something goes wrong with the parsing
	 */
	public static Document loadXML(FileObject p_File)
	throws XMLParsingException
	{		
		// Delegates with no schema. Parse failures still surface as the checked
		// XMLParsingException, smuggled out through rethrow despite the missing throws clause.
		return loadXML(p_File, null);
	}
	
	/**
	 * @param p_XML The XML formatted as a string
	 * @return The XML document
	 * @throws XMLParsingException If something goes wrong with the parsing
	 */
	public static Document loadXML(String p_XML)
	throws XMLParsingException
	{
		// Delegates with no schema, so the string is parsed without validation.
		return loadXML(p_XML, null);
	}
	
	/**
	 * Parses the stream, validating it against the W3C XML Schema read from p_SchemaStream when
	 * that stream is given. p_SchemaPath is not read by this method. The caller keeps ownership of
	 * both streams; neither is closed here.
	 */
	public static Document loadXML(InputStream p_InputStream, InputStream  p_SchemaStream, String p_SchemaPath) throws XMLParsingException
	{
		// A null stream yields null instead of an exception, and the overloads that pass an opened
		// file rely on this.
		if (p_InputStream == null)
		{
			return null;
		}
		
		DocumentBuilderFactory l_Factory;
		DocumentBuilder l_DocumentBuilder;

		try
		{
			l_Factory = DocumentBuilderFactory.newInstance();
			
			// Keep external entities from being resolved
			l_Factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both entity features must be switched off before newDocumentBuilder, because the
			// builder takes its settings from the factory at creation time.
			l_Factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			if (p_SchemaStream != null)
			{
				final String l_SupportedSchema = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
				final String l_SupportedSource = "http://java.sun.com/xml/jaxp/properties/schemaSource";
				final String l_SupportedValue = "http://www.w3.org/2001/XMLSchema";

				// The schema language has to be set before the schema source, since the JAXP
				// schemaSource property only takes effect once schemaLanguage is set.
				l_Factory.setAttribute(l_SupportedSchema, l_SupportedValue);
				l_Factory.setAttribute(l_SupportedSource, p_SchemaStream);
				// Namespace awareness is needed for XML Schema validation. The String overload
				// switches it on as well.
				l_Factory.setNamespaceAware(true);
				l_Factory.setValidating(true);
			}

			// configure the builder...
			l_DocumentBuilder = l_Factory.newDocumentBuilder();
			// The shared handler rethrows warnings as well as errors, so any validation warning
			// aborts the parse with an XMLParsingException.
			l_DocumentBuilder.setErrorHandler(m_ErrorHandler);
			
			return l_DocumentBuilder.parse(p_InputStream);
		}
		catch (org.xml.sax.SAXException context)
		{
			// Notice that this Exception takes a Throwable as it's constructor arg
			throw new XMLParsingException(context);
		}
		catch (javax.xml.parsers.ParserConfigurationException context)
		{
			// Notice that this Exception takes a Throwable as it's constructor arg
			throw new XMLParsingException(context);
		}
		catch (java.io.IOException context)
		{
			// Notice that this Exception takes a Throwable as it's constructor arg
			throw new XMLParsingException(context);
		}
	}
	
	/**
	 * Same as the stream overload, but it never returns null and it wraps every Exception,
	 * including a NullPointerException from a null p_XML. As in the stream overload, namespace
	 * awareness is switched on when a schema is supplied.
	 */
	public static Document loadXML(String p_XML, InputStream  p_SchemaStream) throws XMLParsingException
	{
		DocumentBuilderFactory l_Factory;
		DocumentBuilder l_DocumentBuilder;

		try
		{
			l_Factory = DocumentBuilderFactory.newInstance();
			
			// Keep external entities from being resolved
			l_Factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			l_Factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
			if (p_SchemaStream != null)
			{
				final String l_SupportedSchema = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
				final String l_SupportedSource = "http://java.sun.com/xml/jaxp/properties/schemaSource";
				final String l_SupportedValue = "http://www.w3.org/2001/XMLSchema";

				l_Factory.setAttribute(l_SupportedSchema, l_SupportedValue);
				l_Factory.setAttribute(l_SupportedSource, p_SchemaStream);
				l_Factory.setNamespaceAware(true);
				l_Factory.setValidating(true);
			}
			
			l_DocumentBuilder = l_Factory.newDocumentBuilder();
			l_DocumentBuilder.setErrorHandler(m_ErrorHandler);
			
			// The StringReader supplies characters, so any encoding declared inside the XML text
			// is ignored.
			return l_DocumentBuilder.parse(new org.xml.sax.InputSource(new StringReader(p_XML)));
		}
		catch (Exception l_Ex)
		{
			// Notice that this Exception takes a Throwable as it's constructor arg
			throw new XMLParsingException(l_Ex);
		}
	}
	
	/**
	 * Returns null for a file that is missing or is a directory. p_SourceStream is the schema
	 * stream, or null to skip validation.
	 */
	public static Document loadXML(File p_File, InputStream p_SourceStream)
	throws XMLParsingException
	{
		Document l_Document = null;
    	
    	try
    	{
 
    		if (p_File.exists() && (!p_File.isDirectory()))
    		{
    			// The stream is closed whether or not parsing succeeds.
    			FileInputStream l_Input = new FileInputStream(p_File);
    			
    			try
    			{
    				l_Document = loadXML(l_Input, p_SourceStream, p_File.getAbsolutePath());
    			}
    			finally
    			{
    				l_Input.close();
    			}
    		}
    	}
    	catch (IOException l_Except)
    	{
    		throw new XMLParsingException(l_Except);
    	}
		
		return l_Document;
	}

	
	/**
	 * @param p_File The apache FileObject containing the XML
	 * @return The XML document
	 * @throws XMLParsingException If something goes wrong with the parsing
	 */
	public static Document loadXML(FileObject p_File, InputStream p_SourceStream)
	throws XMLParsingException
	{	
		// Returns null for a null FileObject, for anything that is not a FILE, and when no content
		// or input stream is available.
		Document l_Document = null;
		
		try
		{
			if (p_File == null)
			{
				l_Document =  null;
			}
			else if ((p_File.getType() == FileType.FILE))
			{
				FileContent l_Content = null;
				
				if ((l_Content = p_File.getContent()) == null)
				{
					l_Document =  null;
				}
				else
				{
					InputStream l_Input = l_Content.getInputStream();
					
					if (l_Input == null)
					{
						l_Document =  null;	
					}
					else
					{				
						// Both the input stream and the content are closed whether or not the
						// parse succeeds.
						try
						{
							l_Document = loadXML(l_Input, p_SourceStream, p_File.toString());
						}
						finally
						{
							try
							{
								l_Input.close();
							}
							finally
							{
								l_Content.close();
							}
						}
					}
				}
			}
			else
			{
				l_Document =  null;
			}
		}
		catch (XMLParsingException l_Exc3)
		{
			// rethrow hands back the checked exception unchanged, so callers can receive an
			// XMLParsingException even though this method declares none.
			throw rethrow(l_Exc3);
		}
		catch (FileSystemException l_Exc1)
		{
			// FileSystemException is a subclass of IOException, so this clause has to come before
			// the IOException clause.
			throw rethrow(new XMLParsingException(l_Exc1));
		}
		catch (IOException l_Exc2)
		{
			throw rethrow(new XMLParsingException(l_Exc2));
		}
	
		return l_Document;
	}
	
	/**
	 * Create a new XML Document.
	 * @return An empty Document.
	 */
	public static Document createXMLDocument()
	{
		// Returns null when the builder cannot be configured. The configuration error is
		// swallowed.
		Document l_Document = null;
		DocumentBuilder l_DocumentBuilder;
		DocumentBuilderFactory l_Factory;

		l_Factory = DocumentBuilderFactory.newInstance();	
		l_DocumentBuilder = null;
		
		try
		{
			l_DocumentBuilder = l_Factory.newDocumentBuilder();
		}
		catch (javax.xml.parsers.ParserConfigurationException e)
		{}	
	
		if(l_DocumentBuilder != null)
		{
			l_Document = l_DocumentBuilder.newDocument();	
		}
	
		return l_Document;
	}
	

	/**
	 * Shortcut to saveXML(p_Document, p_OutputStream, true)
	 * @param p_Document The document to be saved.
	 * @param p_OutputStream The stream to which the document is written.
	 * @return true on success.
	 */
	public static boolean saveXML(Document p_Document, OutputStream p_OutputStream)
	{
		// Pretty-printing is on. The stream is closed by the delegate.
		return saveXML(p_Document, p_OutputStream, true);
	}
	
	/**
	 * Shortcut to saveXML(p_Document, p_File, true)
	 * @param p_Document The document to be saved.
	 * @param p_File The file to write to.
	 * @return true on success.
	 */
	public static boolean saveXML(Document p_Document, File p_File)
	{	
		boolean l_Result = false;
		
		try
		{
			// When saveXML fails, the stream stays open because close is skipped.
			FileOutputStream l_OutputStream = new FileOutputStream(p_File);

			l_Result = saveXML(p_Document, l_OutputStream);
			l_OutputStream.close();
		}
		catch (FileNotFoundException e)
		{ 
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return l_Result;
	}
 
	/**
	 * Save out the given document to the given stream.
	 * @param p_Document The document to be saved.
	 * @param p_OutputStream The stream to which the document is written.
	 * @param p_FormatOutput If true then the document is indented in the output.
	 * @return true on success.
	 */
	public static boolean saveXML(Document p_Document, OutputStream p_OutputStream, boolean p_FormatOutput)
	{ 
    	boolean l_Result = false;
    	   	
    	try 
    	{
    		// The Writer encodes in UTF-8, and setEncoding below makes the serializer declare the
    		// same UTF-8 encoding in the XML declaration.
    		OutputStreamWriter l_Writer = new OutputStreamWriter(p_OutputStream, Charset.forName("UTF-8"));
    		// Looking up the DOM Load and Save implementation through the registry can throw the
    		// reflective exceptions caught below.
    		DOMImplementationLS l_Impl = ((DOMImplementationLS)DOMImplementationRegistry.newInstance().getDOMImplementation("LS"));
    		LSOutput l_LSOutput = l_Impl.createLSOutput();
    		
    		l_LSOutput.setEncoding(Charset.forName("UTF-8").name());
    		l_LSOutput.setCharacterStream(l_Writer);

    		final LSSerializer l_Serializer = l_Impl.createLSSerializer();
    		
    		DOMConfiguration l_Config = l_Serializer.getDomConfig();

    		l_Config.setParameter("format-pretty-print", p_FormatOutput);
    		// CDATA sections are written as CDATA instead of being merged into escaped text.
    		l_Config.setParameter("cdata-sections", true);
    		
    		// Every line break in the output is CRLF, whatever the platform.
    		l_Serializer.setNewLine("\r\n");    		
             
    		l_Serializer.write(p_Document, l_LSOutput);        
    		l_Writer.close();
                
    		// The caller's stream is always closed on success, so it cannot be written to
    		// afterwards.
    		p_OutputStream.close();  
    		l_Result = true;
    	}
    	catch (ClassNotFoundException l_Ex1)
    	{
    		ErrorLog.getInstance().logError(l_Ex1.getLocalizedMessage());
    	}
    	catch (InstantiationException l_Ex2)
    	{
    		ErrorLog.getInstance().logError(l_Ex2.getLocalizedMessage());
    	}
    	catch (IllegalAccessException l_Ex3)
    	{
    		ErrorLog.getInstance().logError(l_Ex3.getLocalizedMessage());
    	}
    	catch (ClassCastException l_Ex4)
    	{
    		ErrorLog.getInstance().logError(l_Ex4.getLocalizedMessage());
    	}
    	catch (IOException l_Ex5)
    	{
    		ErrorLog.getInstance().logError(l_Ex5.getLocalizedMessage());
    	}
		// Every failure is logged and returns false. Runtime exceptions from the serializer are
		// not caught.
		return l_Result;
	}

	/**
	 * Save out the given document to the given file.
	 * @param p_Document The document to be saved.
	 * @param p_File The file to write to.
	 * @param p_FormatOutput If true then the document is indented in the output.
	 * @return true on success.
	 */
	public static boolean saveXML(Document p_Document, File p_File, boolean p_FormatOutput)
	{
		// A file that cannot be opened returns false without any log entry.
		boolean l_Result = false;

		try
		{
			OutputStream l_OutputStream = new FileOutputStream(p_File);
			
			l_Result = saveXML(p_Document, l_OutputStream, p_FormatOutput);
		}
		catch(FileNotFoundException l_Excep)
		{
		}
		
		return l_Result;
	}

	/**
	 * Serializes to a String with the declaration saying UTF-8. A failed save leaves the buffer
	 * empty, so the result is "" and not null.
	 */
	public static String writeXML(Document p_Document, boolean p_FormatOutput)
	{
		ByteArrayOutputStream l_OutputStream = new ByteArrayOutputStream();
		
		saveXML(p_Document, l_OutputStream, p_FormatOutput);
		
		String l_Result = null;
		
		try
		{
			l_Result = new String(l_OutputStream.toByteArray(), "UTF-8");
		}
		catch (UnsupportedEncodingException l_Exc)
		{
			// Do nothing
		}
		
		return l_Result;
	}
	
	/**
	 * Create a collection of the child nodes of a node.
	 * @param p_Node The node whose children are collected.
	 * @return The node's child nodes in a Collection; null if the node is null.
	 */
	public static Collection <Node> getChildNodes(Node p_Node)
	{  
		// A null node gives null, while a node with no children gives an empty collection.
		if(p_Node == null)
		{
			return null;
		}
				
		// A snapshot copy, so later DOM changes do not show up in the returned collection, unlike
		// a live NodeList.
		Collection<Node> l_Collection = new ArrayList<Node>();
		NodeList l_ChildNodeList = p_Node.getChildNodes();
		
		for(int l_Index = 0; l_Index < l_ChildNodeList.getLength(); l_Index++)
		{
			l_Collection.add(l_ChildNodeList.item(l_Index));
		} 		
		return l_Collection;
	}
		
	/**
	 * getNodes
	 * The function retrieves a set of nodes specified by the path.
     */
	public static NodeList getNodes(Document p_Document, String p_Path)
	{
		return getNodes((Node) p_Document, p_Path, null);
	}
	
	public static NodeList getNodes(Document p_Document, String p_Path, NamespaceContext p_NamespaceContext)
	{
		return getNodes((Node) p_Document, p_Path, p_NamespaceContext);
	}
	
	
	/**
	 * Retrieves nodes from a specified node.
	 * @param p_Path is a String object containing the content of an expression node
	 * @return Retrieves a set of nodes
	 * @see XPath
	 */
	public static NodeList getNodes(Node p_Node, String p_Path, NamespaceContext p_NamespaceContext)
	{
		// A new XPath is created on every call. Expressions are not compiled or cached.
		XPath l_XPath  = XPathFactory.newInstance().newXPath();
		NodeList l_NodeList = null; 
		
		if(p_NamespaceContext != null)
		{
			l_XPath.setNamespaceContext(p_NamespaceContext);
		}
		
		try
		{
			// An invalid expression, or a null node or path that causes a NullPointerException,
			// yields null instead of an exception.
			l_NodeList = (NodeList) l_XPath.evaluate(p_Path, p_Node, XPathConstants.NODESET) ;
		}
		catch(XPathExpressionException l_Xpee)
		{}
		catch(NullPointerException l_Npe)
		{}
	
		return l_NodeList;
	}
	
	/**
	 * Retrieves nodes from a specified node.
	 * @param p_Path is a String object containing the content of an expression node
	 * @return Retrieves a set of nodes
	 * @see XPath
	 */
	public static NodeList getNodes(Node p_Node, String p_Path)
	{	
		return getNodes(p_Node, p_Path, null);
	}
	
	/**
	 * Finds the value of the first node matching the path, such as an attribute value.
	 * @param p_Path is a String object containing the content of an expression node
	 * @return Returns the value of the node found or null if node is not found
	 * @see XPath
	 */
	public static String getAttributeValue(Node p_Node, String p_Path, NamespaceContext p_NamespaceContext)
	{
		NodeList l_NodeList; 
		String l_AttrValue = null;
		
		if ((l_NodeList = getNodes(p_Node, p_Path, p_NamespaceContext)) != null)
		{
			if (l_NodeList.getLength() > 0)
			{
				Node l_Node = l_NodeList.item(0);

				// getNodeValue gives the value for attribute and text nodes, but null for element
				// nodes. getNodeContent is the variant for elements.
				l_AttrValue = l_Node.getNodeValue();
			}
		}

		return l_AttrValue;
	}
	
	public static String getAttributeValue(Node p_Node, String p_Path)
	{
		return getAttributeValue(p_Node, p_Path, null);
	}


	/**
	 * Finds the content of the node, such as the text inside a <text> node.
	 * @param p_Path is a String object containing the content of an expression node
	 * @param p_NamespaceContext namespace context which allows the user to set user-defined namespaces
	 * @return Returns the content of the node found or null if node is not found
	 * @see XPath
	 */
	public static String getNodeContent(Node p_Node, String p_Path, NamespaceContext p_NamespaceContext)
	{
		NodeList l_NodeList; 
		String l_Content = null;
		
		if ((l_NodeList = getNodes(p_Node, p_Path, p_NamespaceContext)) != null)
		{
			if (l_NodeList.getLength() > 0)
			{
				Node l_Node = l_NodeList.item(0);
				// getTextContent joins all descendant text, so for <a>x<b>y</b></a> it returns
				// "xy".
				l_Content = l_Node.getTextContent();
			}
		}
		
		return l_Content;
	}
	
	/**
	 * Finds the content of the nodes matching the path and stores it in p_Dest.
	 * @param p_Path is a String object containing the content of an expression node
	 * @param p_NamespaceContext namespace context which allows the user to set user-defined namespaces
	 * @param p_Dest the array receiving the contents
	 * @param p_MaxDest the maximum number of entries to store
	 * @return Returns the number of entries stored in p_Dest
	 * @see XPath
	 */
	public static int getNodeContentArray(Node p_Node, String p_Path, NamespaceContext p_NamespaceContext, String p_Dest[], int p_MaxDest)
	{
		NodeList l_NodeList; 
		int l_DestUsed = 0;
		
		if ((l_NodeList = getNodes(p_Node, p_Path, p_NamespaceContext)) != null)
		{
			// Stores at most p_MaxDest entries. p_Dest must have at least that many slots, or an
			// ArrayIndexOutOfBoundsException is thrown.
			l_DestUsed = Math.min(p_MaxDest, l_NodeList.getLength());
			
			for (int i = 0; i < l_DestUsed; i ++)
			{
				p_Dest [i] = l_NodeList.item (i).getTextContent();	
			}
		}
		
		return l_DestUsed;
	}
	
	
	public static String getNodeContent(Node p_Node, String p_Path)
	{
		return getNodeContent(p_Node, p_Path, null);
	}
	
	/**
	 * Replace the characters that have meaning in XML with their
	 * escaped equivalents, per the table below. This method also replaces the characters
	 * 161 to 255 by their decimal representation.
	 * <table>
	 * <tr>
	 * <td>Character</td>
	 * <td>Escape sequence</td>
	 * </tr>
	 * <tr>
	 * <td>&amp;</td>
	 * <td>&amp;amp;</td>
	 * </tr>
	 * <tr>
	 * <td>&lt;</td>
	 * <td>&amp;lt;</td>
	 * </tr>
	 * <tr>
	 * <td>&gt;</td>
	 * <td>&amp;gt;</td>
	 * </tr>
	 * <tr>
	 * <td>&quot;</td>
	 * <td>&amp;quot;</td>
	 * </tr>
	 * <tr>
	 * <td>&apos;</td>
	 * <td>&amp;apos;</td>
	 * </tr>
	 * </table>
	 * @param p_original  The input.
	 * @return The Sanitized representation of the input.
	 */
	public static String sanitizeXMLString(String p_original)
	{
		String l_result = p_original;
		
		// null is returned unchanged.
		if(l_result == null) return l_result;
		
		if ((l_result.contains("&")) ||
			(l_result.contains("'")) || (l_result.contains("\"")) ||
			(l_result.contains(">")) || (l_result.contains("<")))
		{
			// The & must be replaced first. Otherwise the & inside the later &apos; and &lt;
			// entities would itself be escaped, turning "<" into "&amp;lt;".
			l_result = l_result.replace("&", "&amp;");
			l_result = l_result.replace("'", "&apos;");
			l_result = l_result.replace("\"", "&quot;");
			l_result = l_result.replace(">", "&gt;");
			l_result = l_result.replace("<", "&lt;");
		}
		
		// Each char from 161 to 255 becomes a decimal reference, so char 233 becomes "&#233;".
		// Chars above 255 are left as they are.
		for(int l_Loop = 161; l_Loop < 256; l_Loop++)
		{
			String l_TestChar = String.valueOf((char)l_Loop);
			
			if(l_result.contains(l_TestChar))
			{
				l_result = l_result.replace(l_TestChar, "&#" + l_Loop + ";");
			}
		}
	
		return l_result;
	}
	
	/**
	 * Prints the content of the DOM to standard output.
	 * @param p_Document DOM object
	 */
	public static void printXML(Document p_Document)
	{
		StringWriter l_Buffer = new StringWriter();
		
    	try 
    	{
    		// Same serializer settings as saveXML, but the text goes to standard output.
    		DOMImplementationLS l_Impl = ((DOMImplementationLS)DOMImplementationRegistry.newInstance().getDOMImplementation("LS"));
    		LSOutput l_LSOutput = l_Impl.createLSOutput();
    		
    		l_LSOutput.setEncoding(Charset.forName("UTF-8").name());
    		l_LSOutput.setCharacterStream(l_Buffer);
    		
    		final LSSerializer l_Serializer = l_Impl.createLSSerializer();
    		
    		DOMConfiguration l_Config = l_Serializer.getDomConfig();

    		l_Config.setParameter("format-pretty-print", true);
    		l_Config.setParameter("cdata-sections", true);
    		
    		l_Serializer.setNewLine("\r\n");    		
        
    		l_Serializer.write(p_Document, l_LSOutput);        
            
            System.out.println(l_Buffer.toString());
                     
    	}
	    catch (ClassNotFoundException l_Ex1)
	    {
	    	ErrorLog.getInstance().logError(l_Ex1.getLocalizedMessage());
	    }
	    catch (InstantiationException l_Ex2)
	    {
	    	ErrorLog.getInstance().logError(l_Ex2.getLocalizedMessage());
	    }
	    catch (IllegalAccessException l_Ex3)
	    {
	    	ErrorLog.getInstance().logError(l_Ex3.getLocalizedMessage());
	    }
	    catch (ClassCastException l_Ex4)
	    {
	    	ErrorLog.getInstance().logError(l_Ex4.getLocalizedMessage());
	    }	
	}
	
	/**
	 * Throws the given exception without it having to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable p_Throwable) throws T
	{
		// An unchecked cast of a generic type is erased at runtime, so the checked exception
		// escapes without being declared. The RuntimeException return type lets callers write
		// "throw rethrow(...)".
		throw (T) p_Throwable;
	}
	
	/**
	 * Error handler.
	 */
	private static class OnyxErrorHandler implements ErrorHandler
	{
		/**
		 * Shortcut for the ErrorLog.getInstance().logError method.
		 * @see onyx.framework.utils.ErrorLog#logError(String)
		 * @param p_Exception The exception which holds information pertaining to the error.
		 * @throws SAXParseException This error handler does not handle errors; it just tags them.
		 */
		@Override
		public void error(SAXParseException p_Exception) throws SAXParseException
		{
			ErrorLog.getInstance().logError(p_Exception.getMessage());
			
			// Rethrowing stops the parse, so validation errors are fatal and do not pile up.
			throw p_Exception;
		}
		
		/**
		 * Shortcut for the ErrorLog.getInstance().logError method.
		 * @see onyx.framework.utils.ErrorLog#logError(String)
		 * @param p_Exception The exception which holds information pertaining to the error.
		 * @throws SAXParseException This error handler does not handle errors; it just tags them.
		 */
		@Override
		public void fatalError(SAXParseException p_Exception) throws SAXParseException
		{
			ErrorLog.getInstance().logError(p_Exception.getMessage());	
			throw p_Exception;
		}
		
		/**
		 * Shortcut for the ErrorLog.getInstance().logWarning method.
		 * @see onyx.framework.utils.ErrorLog#logWarning(String)
		 * @param p_Exception The exception which holds information pertaining to the warning.
		 * @throws SAXParseException 
		 */
		@Override
		public void warning(SAXParseException p_Exception) throws SAXParseException
		{
			ErrorLog.getInstance().logWarning(p_Exception.getMessage());
			
			// Warnings are fatal too, not only errors.
			throw p_Exception;
		}
	}
	
	/**
	 *  For an XML processing error
	 *
	 */
	public static class XMLParsingException extends Exception
	{

		private static final long serialVersionUID = -6460219164180029446L;
		
		/**
		 * Base class constructor
		 * @param p_Throwable
		 */
		public XMLParsingException(Throwable p_Throwable) 
	    {
			super(p_Throwable);
	    }
	}
}
