/*
 * Reads and writes a DataTree as XML in a fixed vocabulary: tree-branch elements carry a name plus
 * extra attributes, node elements hold one value, and list-node elements hold list-item values.
 * Loading feeds the data object's input stream to a SAX handler. The handler keeps a stack of open
 * branches and a stack of skipped tags, and fills the given tree as events arrive. The first
 * accepted branch's name is returned as the tree name. Storing walks the tree recursively, writes
 * escaped UTF-8 text and then closes the stream, so each reader or writer instance serves a single
 * load or store.
 */
package onyx.framework.persistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Will load from XML files.
 */
public class XMLDataTreeStrategy implements DataTree.IDataTreeStrategy {
	
	static class XMLDataTreeReader extends DefaultHandler {
		
		private BufferedReader reader;
		private String treeName;
		/**
		 * The top of this stack is the branch that receives finished nodes and new child branches.
		 */
		private Stack<DataTree> treeStack;
		/**
		 * Collects values from a node or list-node start tag until its end tag; it is null between
		 * nodes.
		 */
		private DataNode currentNode;
		/**
		 * While this is non-empty, every element is skipped, including children of a skipped one.
		 * Each end tag pops one entry, so skipping stops at the matching close tag.
		 */
		private Stack<String> ignoreTagStack;
		/**
		 * Stays true from readTree until the first accepted branch, so that branch's attributes go
		 * onto the destination tree itself instead of a new child.
		 */
		boolean start;
		static class DataNode {
			public String name;
			public java.util.ArrayList<String> values;
			DataNode( String name ) { 
				this.name = name;
				values = new java.util.ArrayList<String>();
			}
		}
		
		public XMLDataTreeReader( InputStream input ) {
			treeName = null;
			// The input is decoded as UTF-8. Because a character stream is handed to the parser,
			// the encoding named in the XML declaration is not used.
			reader = new BufferedReader( new InputStreamReader( input,  Charset.forName("UTF-8") ) );	
			treeStack = new Stack<DataTree>();
			ignoreTagStack = new Stack<String>();
			currentNode = null;
			start = false;
		}
		
		/**
		 * Pushes dest so the root branch fills it. Returns the first accepted branch's name, or
		 * null if no branch had a name.
		 */
		public String readTree( DataTree dest ) throws IOException, InvalidDataTree {
			treeStack.push( dest );
			start = true;
			
			InputSource source = new InputSource( reader );
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// Keep external entities and DTDs out of the parse
				factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
				factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			} catch ( ParserConfigurationException | SAXException e ) {
				// Parser does not support these features, go on without them
			}
			try {
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				xmlReader.setContentHandler( this );
				xmlReader.parse( source );
			} catch ( ParserConfigurationException e ) {
				// With assertions off, this only prints the trace; parsing is skipped and the
				// returned name is null.
				assert( false ); // Shouldn't get this..
				e.printStackTrace();
			} catch ( SAXException e ) {
				// Malformed XML surfaces as InvalidDataTree, carrying the parser's message.
				throw new InvalidDataTree( e.getMessage() );
			}
			
			reader.close();
			
			return treeName;
		}
		
		public void startElement( String uri, String localName, String qName, Attributes attributes ) {
			
			// Elements inside a skipped subtree are skipped, and so is any element that arrives
			// after the root's end tag has emptied the branch stack.
			if ( ignoreTagStack.size() > 0 || ( treeStack.size() == 0 && start == false ) ) {
				ignoreTagStack.push( qName );
			} else {

				String name = attributes.getValue( ATTR_NAME );
				String value = attributes.getValue( ATTR_VALUE );
			
				if ( qName.equals( TAG_BRANCH ) ) {
					// A branch with no name is skipped together with everything inside it.
					if ( name == null || name.length() == 0 ) {
						// Empty tree, do nothing....
						ignoreTagStack.push( qName );
						return;
					}
					
					// First instance only
					if ( treeName == null ) {
						treeName = name;
					}
					
					// For the root element, its attributes are copied to dest itself and
					// nothing is pushed, so the root's end tag pops dest itself.
					DataTree t = treeStack.peek();
					if ( start == false ) {
						// createBranch returns an existing child of the same name, so sibling
						// branches named "a" merge into one child and their nodes and attributes
						// combine.
						t = t.createBranch( name );
						treeStack.push( t );
					}
						
						for ( int i = 0; i < attributes.getLength(); i++ ) {
							String attName = attributes.getQName( i );
							// Skip first
							if ( attName.equals(ATTR_NAME) && i == 0 )
								continue;						
							
							t.addAttribute( attName, attributes.getValue( i ) );
						}
					// Cleared after the first branch, so every later branch becomes a child of the
					// one on top of the stack.
					start = false;
				}
			
				else if ( qName.equals( TAG_NODE ) ) {
					// A node or list-node opened while another is still open is skipped, which
					// keeps only the outer one.
					if ( name == null || name.length() == 0 || currentNode != null ) {
						// Empty node or two in a row, return ignore node
						ignoreTagStack.push( qName );
						return;
					}
				
					// Value can be null
					if ( value == null )
						value = "";
				
					currentNode = new DataNode( name );
					currentNode.values.add( value );
				}
			
				else if ( qName.equals( TAG_LIST_NODE ) ) {
				
					if ( name == null || name.length() == 0 || currentNode != null ) {
						// Empty node or two in a row, return ignore node
						ignoreTagStack.push( qName );
						return;
					}
					
					// Values come only from list-item children, so a list-node with no items
					// stores an empty array.
					currentNode = new DataNode( name );
				}
			
				else if ( qName.equals( TAG_LIST_ITEM ) ) {
					// A list-item is accepted inside either kind of open node. For example, <node
					// name="n" value="a"><list-item value="b"/></node> stores ["a","b"].
					if ( currentNode == null ) {
						// Invalid format here, ignore it
						ignoreTagStack.push( qName );
						return;
					}
					// Value can be null
					if ( value == null )
						value = "";
					
					currentNode.values.add( value );
				} else {
					// We do NOT know this tag, so we're going to ignore it
					ignoreTagStack.push( qName );
				}
			} // end if
			
		}
		
		public void endElement( String uri, String localName, String qName ) {

			if ( ignoreTagStack.size() > 0 ) {
				ignoreTagStack.pop();
				return;
			}
			
			if ( qName.equals( TAG_BRANCH ) ) {
				// The root's end tag pops dest itself, leaving the stack empty.
				treeStack.pop();
			}
			else if ( qName.equals( TAG_NODE ) || qName.equals( TAG_LIST_NODE ) ) {
				// If we had invalid data, skip this node
				if ( currentNode == null ) {
					return;
				}
				// Now store it
				treeStack.peek().addNode( currentNode.name, currentNode.values.toArray( new String[currentNode.values.size()] ));
				currentNode = null;
			}
		}
	}	// End reader class
	
	static class XMLDataTreeWriter {
		
		private BufferedWriter writer;
		
		public XMLDataTreeWriter( OutputStream output ) {
			writer = new BufferedWriter( new OutputStreamWriter( output, Charset.forName("UTF-8") ) );			
		}
		
		/**
		 * Closing the writer also closes the underlying output stream, so this instance cannot
		 * write again.
		 */
		public void writeTree( DataTree tree ) throws IOException {
			writer.write( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" );
			writer.newLine();
			writeBranch( tree );
			writer.flush();
			writer.close();
		}
				
		private void writeNode( String nodeName, String nodeValues[] ) throws IOException {
			// Exactly one value becomes a self-closing node. Any other count, including zero,
			// becomes a list-node, which the reader loads back as an array of the same length.
			if ( nodeValues.length == 1 ) {
				writer.write("<");	writer.write( TAG_NODE ); writer.write( " ");
				writer.write( ATTR_NAME ); writer.write("=\""); 
				writer.write( validateString( nodeName ) );
				writer.write("\" ");
				writer.write( ATTR_VALUE ); writer.write("=\""); 
				writer.write( validateString( nodeValues[0] ) );
				writer.write("\"/>"); writer.newLine();
			} else {
				writer.write("<");	writer.write( TAG_LIST_NODE ); writer.write( " ");
				writer.write( ATTR_NAME ); writer.write("=\""); 
				writer.write( validateString( nodeName ) );
				// This is intentionally left open, we require data
				// underneath this item
				writer.write( "\">" ); writer.newLine();
				for ( String value : nodeValues ) {
					writer.write("<");	writer.write( TAG_LIST_ITEM ); writer.write( " ");
					writer.write( ATTR_VALUE ); writer.write("=\""); 
					writer.write( validateString( value ) );
					writer.write("\"/>"); writer.newLine();
				}
				writer.write("</"); writer.write( TAG_LIST_NODE); writer.write(">"); writer.newLine();
			}
		}
				
		private void writeBranch( DataTree tree ) throws IOException {
			
			// Open
			writer.write("<");	
			writer.write( TAG_BRANCH );
			writer.write( " " ); 
			
			// Attributes
			writer.write( ATTR_NAME ); writer.write("=\""); 
			writer.write( validateString( tree.getName() ) );
			writer.write("\"");
			writeAttributes( tree );
			writer.write(">");
			writer.newLine();
			
			// Data
			for ( String nodeName : tree.getNodeNames() ) {
				// Nodes and child branches are written in the Hashtable's iteration order, not the
				// order they were added.
				writeNode( nodeName , tree.getNodeValues( nodeName ) );
			}
		
			// Recursively store branches
			for ( DataTree branch : tree.getBranchList() ) {
				// Recursion depth equals the depth of the tree.
				writeBranch( branch );
			}
			
			// Close
			writer.write("</"); writer.write( TAG_BRANCH ); writer.write(">"); 
			writer.newLine();
		}
		
		private void writeAttributes( DataTree tree ) throws IOException {
			String[] names = tree.getAttributeNames();
			if ( names == null || names.length == 0 ) {
				return;
			}
			for ( String attribName : names ) {
				// write(int) emits the character with code 32.
				writer.write( 32 ); // space
				writer.write( attribName );
				writer.write("=\"");
				writer.write( validateString( tree.getAttributeValue( attribName ) ) );
				writer.write("\"");
			}
		}
		
		/**
		 * Null becomes empty text, so a null value reads back as "".
		 */
		private String validateString( String in ) {
			if ( in == null ) {
				return "";
			}
			
			// The & must be replaced first, or the ampersands added by the later replacements
			// would be escaped again. For example, "<" becomes "&lt;" and not "&amp;lt;".
			return in.replaceAll("&", "&amp;")
					.replaceAll("'", "&apos;")
					.replaceAll("\"", "&quot;")
					.replaceAll(">", "&gt;")
					.replaceAll("<", "&lt;");		
		}
	} // End writer class
	
	
	// Definitions for xml tags
	private static final String TAG_BRANCH = "tree-branch";
	/**
	 * The reader and writer share these names. Renaming one changes the file format, and tags in
	 * files written before the change would then be skipped as unknown.
	 */
	private static final String TAG_NODE = "node";
	private static final String TAG_LIST_NODE = "list-node";
	private static final String TAG_LIST_ITEM = "list-item";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";
	
	public XMLDataTreeStrategy() {}
	
	@Override
	public String loadDataTree(IDataObject dataObject, DataTree tree)
			throws IOException, InvalidDataTree {
		// A new reader is built on each call. It closes the input stream once parsing ends without
		// a SAX error.
		return (new XMLDataTreeReader( dataObject.getInputStream() )).readTree( tree );
	}

	/**
	 * A new writer is built on each call and closes the output stream. Closing a
	 * ByteArrayOutputStream has no effect, so its bytes remain readable afterwards.
	 */
	@Override
	public void storeDataTree(IDataObject dataObject, DataTree tree)
			throws IOException {
		(new XMLDataTreeWriter( dataObject.getOutputStream() )).writeTree( tree );
	}

}
