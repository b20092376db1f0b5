package onyx.framework.persistence;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Node;

/**
 * Used for storing and retrieving data from a document.
 */
public interface IDataPersistor {
	
	// -------- BEGIN HELPER -----------	
	public static class NamespaceFactory {
        public static NamespaceContext getNamespaceContext( final IDataPersistor persistor ) {
        	
            NamespaceContext nc = new NamespaceContext() {
                @Override
                public final String getNamespaceURI( String prefix ) {
                    // prefix must be non-null or this throws NullPointerException.
                    if ( prefix.equals( persistor.getNodeNSAlias() ) ) {
                    	return persistor.getNodeNamespace();
                    }
                    return "";                	
                }
            
                @Override
                public final String getPrefix( String namespaceURI ) {
                    return null;
                }
            
                @Override
                public final Iterator<String> getPrefixes( String namespaceURI ) {
                    return null;
                }
            };
            
            return nc;
        }
	}
	// -------- END HELPER -------------
	
	/**
	 * Get the namespace for this node. That is, by this I mean
	 * the namespace URI.
	 */
	String getNodeNamespace();
	
	/**
	 * An alias that can be used to point to the namespace.
	 * That is, "ns1" points to the namespace URI.
	 */
	String getNodeNSAlias();
	
	/**
	 * Set a node onto this data persistor.
	 * @param set - node to set.
	 */
	void set( Node set );
	
	/**
	 * Get a node based on XPath.
	 * @param xPath - the node.
	 * @return the first node that has an xPath that matches.
	 */
	Node get( String xPath );
	
	/**
	 * Get all nodes under a root node.
	 * @return
	 */
	List<Node> getNodes();
}
