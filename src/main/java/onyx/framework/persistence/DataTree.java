package onyx.framework.persistence;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

/**
 * Abstracts an XML or similar like tree structure.
 */
public class DataTree {	
	// Public
	/**
	 * For loading/storing DataTrees with IDataObjects.
	 */
	public interface IDataTreeStrategy {
		public String loadDataTree( IDataObject dataObject, DataTree tree ) throws IOException, InvalidDataTree;
		public void storeDataTree( IDataObject dataObject, DataTree tree ) throws IOException;
	}
	
	// Internal
	private final String name;
	private final Hashtable<String,DataTree> branches;
	private final Hashtable<String,String[]> nodes;  
	private final Hashtable<String,String> attributes;
	private IDataObject associatedDataObject;
	private DataTree parent;
	
	/**
	 * Create a new branch.
	 * @param name : name of branch.
	 */
	public DataTree( String name ) {		
		this.name = name;
		branches = new Hashtable<String,DataTree>();
		nodes = new Hashtable<String,String[]>();		
		attributes = new Hashtable<String,String>();
	}
	
	/**
	 * Create DataTree from XML or similar. 
	 */
	public DataTree( IDataObject dataObject, IDataTreeStrategy strategy ) throws IOException, InvalidDataTree { 
		branches = new Hashtable<String,DataTree>();
		nodes = new Hashtable<String,String[]>();		
		attributes = new Hashtable<String,String>();
		name = strategy.loadDataTree(dataObject, this);			
	}
	
	/**
	 * Create a new branch that holds a reference to a parent. Useful
	 * for when branches move around their parents.
	 * @param name : name of the branch.
	 * @param parent : parent to hold a reference to.
	 */
	private DataTree( String name, DataTree parent ) {
		this.name = name;
		branches = new Hashtable<String,DataTree>();
		nodes = new Hashtable<String,String[]>();
		attributes = new Hashtable<String,String>();
		this.parent = parent;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Store this DataTree into a data object.
	 * @param dataObject : the data object to store the tree to.
	 * @param strategy : how to store the tree to the data object.
	 */
	public void storeDataTree( IDataObject dataObject, IDataTreeStrategy strategy ) throws IOException {
		strategy.storeDataTree(dataObject, this);
	}
	
	/**
	 * Add all nodes and branches to this tree.
	 * @param tree : tree that holds the nodes and branches to be added to this tree.
	 */
	public void addTree( DataTree tree ) {
		// Work list for walking the source tree's branches depth first without recursion.
		Stack<DataTree> stack = new Stack<DataTree>();
		Stack<DataTree> targets = new Stack<DataTree>();
		
		// Add the nodes to this branch (not recursive)
		for ( String names : tree.getNodeNames() ) {
			this.addNode( names,  tree.getNodeValues(names));
		}
		
		// Add the attributes to this branch
		for ( String names : tree.getAttributeNames() ) {
			this.addAttribute(names, tree.getAttributeValue(names));
		}
		
		// Recursively do the branches (depth first search)
		stack.push( tree );
		targets.push( this );
		while ( !stack.isEmpty() ) {
			DataTree branch = stack.pop();
			DataTree target = targets.pop();
			// Every branch found in the source is re-created under the matching branch of this
			// tree. Same-named branches merge, and a later
			// node with the same name replaces an earlier one.
			for ( DataTree b : branch.getBranchList() ) {
				stack.push(b);
				DataTree saveBranch = target.createBranch( b.getName() );
				targets.push(saveBranch);
				
				// Add the nodes
				for ( String names : b.getNodeNames() ) {
					saveBranch.addNode( names, b.getNodeValues(names));
				}
				
				// Add the attributes 
				for ( String names : b.getAttributeNames() ) {
					saveBranch.addAttribute( names, b.getAttributeValue(names));
				}			
			}
		}
	}
	
	/**
	 * Create a new child branch.
	 * @param name : name of the branch to create.
	 * @return the branch that was just created (can be used to add branches etc to it).
	 */
	public DataTree createBranch( String name ) { 
		// An existing branch with this name is kept and returned, so repeated calls never replace
		// its contents.
		if ( branches.containsKey(name) == false )
			branches.put( name, new DataTree( name, parent == null ? this : parent ) );
			
		return findBranch(name);
	}
	
	/**
	 * Add an existing branch as a child.
	 * @param branch : branch to add as a child to this branch.
	 */
	public void addBranch( DataTree branch ) {
		// A branch whose name is already taken is silently ignored and its parent is left
		// unchanged.
		if ( branches.containsKey(branch.name) == false ) {
			branches.put( branch.name, branch );
			branch.parent =  parent == null ? this : parent;					
		}
	}
	
	/**
	 * Find a child branch that is in this branch.
	 * @param name: name of branch to find.
	 * @return the branch with the name in this branch.
	 */ 
	public DataTree findBranch( String name )  {
		return branches.get( name );
	}
	
	/**
	 * Removes a child branch from this one.
	 * @param name
	 */
	public void removeBranch( String name ) {
		branches.remove( name );
	}
	
	/**
	 * Returns a list of branches that are in this branch.
	 * @return array of all branches that are a child of this branch.
	 */
	public DataTree[] getBranchList() {
		Collection<DataTree> vals = branches.values();
		// The order follows Hashtable iteration, not insertion order; use getSortedBranchList when
		// order matters.
		return vals.toArray( new DataTree[vals.size()] );
	}
	
	/**
	 * Get a list of branches that are sorted using a comparator.
	 * @return the sorted list, or null if the branch list is null.
	 */
	public DataTree[] getSortedBranchList( Comparator<DataTree> comp ) { 
		DataTree[] trees = getBranchList();
		// getBranchList never returns null, so this branch is never taken.
		if ( trees == null )
			return null;
		
		Arrays.sort( trees, comp );
		
		return trees; 
	}
	
	/**
	 * Add a new data node with a single value.
	 * If a node with this name already exists, it will be replaced.
	 * @param name : name of data node to add.
	 * @param value : value of the data node.
	 */
	public void addNode( String name, String value ) {
		nodes.put(name, new String[]{value});
	}
	
	/**
	 * Add a new data node with multiple values.
	 * If a node with this name already exists, it will be replaced.
	 * @param name : name of the data node to add.
	 * @param value : array of values to store at the data node.
	 */
	public void addNode( String name, String[] value ) {
		// The array is stored as given, so later changes by the caller show up in the tree.
		// Passing an empty array makes getNodeValue throw ArrayIndexOutOfBoundsException.
		nodes.put(name, value);
	}
	
	/**
	 * Adds a number as the next item of a data node: the values added before are kept, in order.
	 * @param name : name of the data node.
	 * @param value : value of the new item.
	 */
	public void addItemizedNode( String name, long value ) {
		String[] old = nodes.get(name);
		String[] items = (old == null) ? new String[1] : Arrays.copyOf(old, old.length + 1);
		items[items.length - 1] = String.valueOf(value);
		nodes.put(name, items);
	}
	
	/**
	 * Sets an attribute for this branch.
	 * @param name : name of the attribute.
	 * @param value : value of the attribute.
	 */
	public void addAttribute( String name, String value ) {
		attributes.put(name, value);
	}
	
	/**
	 * Get the value of an attribute.
	 * @param name : name of the attribute to get.
	 * @return the value, or null if none exists with given name.
	 */
	public String getAttributeValue( String name ) {
		// attributes is final and set in every constructor, so only the size check has an effect.
		if ( attributes != null && attributes.size() != 0 ) {
			return attributes.get(name);
		} else {
			return null;
		}
	}
	
	/**
	 * Removes an attribute from this branch.
	 * @param name: name of the attribute to remove.
	 */
	public void removeAttribute( String name ) {
		attributes.remove(name);
	}
	
	/**
	 * Gets a list of all attribute names.
	 * @return array of all attribute names.
	 */
	public String[] getAttributeNames() {
		Set<String> str =  attributes.keySet();
		return str.toArray( new String[str.size()] );		
	} 
	
	/**
	 * Get the first value of a node.
	 * @param name : name of node to get value of.
	 * @return the value, or null if it doesn't exist.
	 */
	public String getNodeValue( String name ) {
		// A missing name makes nodes.get return null, and indexing null is turned into a null
		// result here.
		try {
			return nodes.get(name)[0];
		} catch ( NullPointerException e ) {
			return null;
		}
	}
	
	/**
	 * Get all values associated with a name
	 * @param name : name to get all values of.
	 * @return the array of values, or the array of size 0 if no values. 
	 */
	public String[] getNodeValues( String name ) {
		String[] temp = nodes.get( name );
		// Callers can loop over the result without a null check; a stored array is returned as is,
		// not copied.
		return temp == null ? new String[0] : temp;
	}
	
	/**
	 * Removes a node from this branch.
	 * @param name
	 */
	public void removeNode( String name ) {
		nodes.remove(name);
	}	
	
	/**
	 * Get all names of nodes in this branch (non recursive).
	 * @return array holding all the names of the nodes in this branch.
	 */
	public String[] getNodeNames() {
		Set<String> str = nodes.keySet();
		return str.toArray( new String[str.size()] );
	}
	
	/**
	 * Will return true if this branch is empty.
	 * 
	 * @return true if this branch/tree does not have any nodes or branches
	 * 			underneath it.
	 */
	public boolean isEmpty() {
		// Attributes are not counted, so a branch holding only attributes reports empty.
		if ( nodes.isEmpty() && branches.isEmpty() ) {
			return true;
		}
		return false;
	}
	
	/**
	 * This method binds this branch to a data object. When the branch
	 * is modified and you want to store to the data object, call
	 * <tt>storeToAssociatedDataObject( IDataTreeStrategy )</tt>.
	 * @param dataObject to associate ourself with.
	 * @see #storeToAssociatedDataObject(IDataTreeStrategy)
	 */
	public void associateWithDataObject( IDataObject dataObject ) {
		// Only safe to assign the root node
		if ( parent == null )
			associatedDataObject = dataObject;
	}
	
	/**
	 * Store to a data object that must be defined through an
	 *  <tt>associateWithDataObject( IDataObject )</tt> call.
	 * This will call storeDataTree( IDataObject, IDataTreeStrategy )
	 */
	public void storeToAssociatedDataObject( IDataTreeStrategy strategy ) throws IOException {
		// Only the root holds the data object, so every branch stores the whole tree through it.
		if ( parent != null ) {
			parent.storeToAssociatedDataObject(strategy);
		} else {
			if ( associatedDataObject == null ) {
				// associateWithDataObject must be called on the root first.
				throw new NullPointerException("No Associated Data Object");
			}
			storeDataTree( associatedDataObject, strategy );
		}
	}
	
	/**
	 * Prints out the current DataTree for debugging purposes.
	 */
	public void print( PrintStream stream ) {
		
	    // Iterative walk of the tree.
	    Stack<DataTree> stack = new Stack<DataTree>();
	    stack.push( this );
	    
	    int level = -1;
	    while ( !stack.isEmpty() ) {
	    	DataTree current = stack.pop();
	    	// level rises once per popped branch and never falls, so sibling indents keep growing;
	    	// the output is only a rough debug view.
	    	level++;
	    	for ( int j = 0; j < level; j++ )
	    		stream.print("\t");
	    	stream.println(  "branch: " + current.getName() );	    	
	    	
	    	for ( String nodeName : current.getNodeNames() ) {
	    		
	    		for ( int j = 0; j < level; j++ )
	    			stream.print("\t");
	    		   	
	    		String[] values = current.getNodeValues( nodeName );
	    		stream.print( "\tnode: " + nodeName + " values: ");
	    		for ( String v : values ) {
	    			stream.print( v + ' ');	    			
	    		}
	    		stream.println();
	    	}	    	
	    	
	    	for ( DataTree child : current.getBranchList() ) {
	    		stack.push( child );
	    	}
	    }
	} // end print
	
	@Override
	public String toString() {
		return toStringLocal( this, new StringBuffer(), "" ).toString();
	}
	
	private StringBuffer toStringLocal( DataTree t, StringBuffer buf, String pre ) {
		
		buf.append( pre + "branch: " + t.getName() + "\n" );
	    	
	    
	    for ( String nodeName : t.getNodeNames() ) {
	    		    	
	    	String[] values = t.getNodeValues( nodeName );
	    	buf.append( pre + " node: " + nodeName + " values: ");
	    	for ( String v : values ) {
	    		buf.append( v + ' ');
	    	}
	    	buf.append( "\n" );
	    }	    	

	    for ( DataTree child : t.getBranchList() ) {
	    	toStringLocal( child, buf, pre + " " );
	    }
	    
	    buf.append( pre + "(end branch)\n" );
	    return buf;
	}
	
	/**
	 * Find the first node with a given name and return it's value.
	 * This will search through sub branches.
	 * @param name : name of node to get value of.
	 * @return the value of the node, or null if it does not exist.
	 */
	public String findNodeValue( String name ) {
		Stack<DataTree> branches = new Stack<DataTree>();
		// Depth first through this tree and all sub branches; the first match found wins, and
		// sibling order follows Hashtable order.
		branches.push( this );
		while ( !branches.isEmpty() ) {
			DataTree t = branches.pop();
			String[] list;
			if ( ( list = t.getNodeNames() ) != null ) {
				for ( String cur : list ) {
					if ( cur.equals(name) ) {
						return t.getNodeValue(cur);
					}
				}				
			}
			for ( DataTree leaf : t.getBranchList() ) {
				branches.push(leaf);
			}
		}			
		return null;
	}
}
