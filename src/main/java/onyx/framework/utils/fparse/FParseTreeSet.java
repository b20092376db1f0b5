/*
 * Holds a parsed tree in which each node is a named TreeSet, ordered by the comparator given at
 * construction. A node's members are its child nodes, and it also keeps its own list of values
 * added through addToVector. findTreeByNodeName returns the first node found breadth-first with a
 * given name, and findListByNodeName returns all such nodes; both flatten the descendants through
 * getChildren. The typed getters build on these two, filtering stored values by exact class
 * (Double or String) and by position, while toString prints the tree recursively. Most public
 * methods lock only the node they are called on, and the nodes they walk are read without their
 * own locks.
 */
package onyx.framework.utils.fparse;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import net.jcip.annotations.GuardedBy;

public class FParseTreeSet extends TreeSet<Object> implements Serializable
{
	private static final long serialVersionUID = -3978601664509118052L;	
	/**
	 * Label that the find methods match against; it is copied with new String at construction, so
	 * a null name fails there.
	 */
	@GuardedBy("this")
	private String nodeName;	
	/**
	 * Values stored at this node, kept apart from the child nodes in the set; stays null until the
	 * first addToVector call.
	 */
	@GuardedBy("this")
	private Vector<Object> vector;
	
	public FParseTreeSet(String name, Comparator<Object> comparator)		
	{
		super(comparator);
		nodeName = new String(name);
	}
	public String getNodeName()
	{
		return nodeName;
	}
	public synchronized void setNodeName(String name)
	{
		nodeName = name;
	}
	public Vector<Object> getVector()
	{
		return vector;
	}
	public synchronized void addToVector(Object obj)
	{
		// Created lazily, so a node without values keeps a null vector, which baseString and the
		// getters treat as holding no values.
		if (vector==null) vector = new Vector<Object>();
		vector.add(obj);
	}
	/**
	 * Formats just this node: name pt with values 1.0 and 2.0 gives [pt [1.0, 2.0]], and a node
	 * with no values gives [pt ].
	 */
	public synchronized String baseString()
	{
		String output = new String();
		output += "[";
		output += getNodeName();
		output += " ";
		Vector<Object> vector = getVector();
		if (vector!=null)
			output += vector.toString();
		output += "]";		
		return output;		
	}
	/**
	 * Starts with this node's baseString, then appends each member in comparator order, recursing
	 * into nested nodes and using toString for others, with a closing bracket after each member.
	 */
	public synchronized String toString()
	{
		@SuppressWarnings("unchecked")
		Iterator<Object> iter = this.iterator ();
		String output = baseString(); 
		while (iter.hasNext())
		{
			Object obj;			
			if ((obj = iter.next()) instanceof FParseTreeSet)
			{
				FParseTreeSet subTree = (FParseTreeSet)obj;
				output += subTree.toString();
			}
			else
			{
				output += obj.toString();
			}
			output += "]";
		}		
		return output;
	}	
	
	/**
	 * Returns the direct members of tree as a new vector, or null when tree is empty; each member
	 * is cast to FParseTreeSet, so every member must be a node.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Vector<Object> getChildren (FParseTreeSet tree) 
	{			
		Iterator<java.lang.Object> iter;
		Vector<Object> children = null;
		if ((iter = tree.iterator ()).hasNext ()) children = new Vector<Object> ();			
		while (iter.hasNext ()) children.add ((FParseTreeSet)iter.next ());
		return children; 
	}
	/**
	 * Checks this node first, then searches all descendants breadth-first and returns the first
	 * whose name equals id, or null; id must not be null.
	 */
	public synchronized FParseTreeSet findTreeByNodeName (String id)
	{
		FParseTreeSet node = this;
		Vector<Object> children;		
		if (id.equals (node.getNodeName ())) return node;
		children = getChildren (node);
		if (children==null||children.size()==0) return null;
		// Appends each child's own children to the same vector while walking it, and the loop
		// re-reads size, so appended entries are reached too and every level is flattened
		// breadth-first: for root R with children A and B, and C under A, the vector grows from
		// [A, B] to [A, B, C].
		for (int i = 0; i<children.size (); i++)
		{
			Vector<Object> subChildren;
			if ((children.get (i) instanceof FParseTreeSet)&&
				( (subChildren = getChildren ((FParseTreeSet)children.get (i))) != null)&&
				( subChildren.size ()!=0)) children.addAll (subChildren);		
		}
		for (int i = 0; i<children.size (); i++)
		{			
			FParseTreeSet child = (FParseTreeSet)children.get (i);
			if (id.equals (child.getNodeName ())) return child;							
		}
		return null;
	}
		
	/**
	 * Collects this node and every descendant named id into one vector, this node first and the
	 * rest in breadth-first order, or returns null when none match.
	 */
	public synchronized Vector<Object> findListByNodeName (String id)
	{
		FParseTreeSet node = this;
		Vector<Object> children;					
		Vector<Object> list = null;
		children = getChildren (node);
		// Returns null when this node has no members, even if its own name is id.
		if (children==null||children.size()==0) return null;
		
		if (id.equals (node.getNodeName ()))
		{
			list = new Vector<Object> ();
			list.add (node);
		}
		for (int i = 0; i<children.size (); i++)
		{
			Vector<Object> subChildren;
			if ((children.get (i) instanceof FParseTreeSet)&&
				( (subChildren = getChildren ((FParseTreeSet)children.get (i))) != null)&&
				( subChildren.size ()!=0)) children.addAll (subChildren);		
		}
		for (int i = 0; i<children.size (); i++)
		{			
			FParseTreeSet child = (FParseTreeSet)children.get (i);
			if (id.equals (child.getNodeName ()))
			{
				if (list==null) list = new Vector<Object> ();
				list.add (child);
			}				
		}
		return (list==null||list.size()==0)?null:list;
	}
	
	/**
	 * Gathers values from each node that findListByNodeName matches, walking the matches from last
	 * to first, so nodes found later in breadth-first order contribute first. Class matching uses
	 * getClass equality, so subclasses of c are not taken. Returns null rather than an empty array
	 * when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Object[] getObjects (Class c,String name,int index)
	{				
		Vector<Object> list = null;						
		Object [] output;
		Vector<Object> objects = null;
		 
		if ((list = findListByNodeName (name))==null) return null;			
		for (int i = list.size ()-1; i>=0; i--)
		{
			if (list.get (i) instanceof FParseTreeSet)
			{
				FParseTreeSet subTree = (FParseTreeSet)list.get (i);
				Vector<Object> subObjects = subTree.getVector ();
				if (subObjects == null) continue;										
				// An index of -1 collects every stored value of class c (any class when c is
				// null). Otherwise only the value at that position is taken from each match, and
				// only when it matches c in the same way.
				if (index==-1)
				{
					for (int j = 0; j<subObjects.size (); j++)
					{
						if (subObjects.get (j).getClass ()==c||c==null)
						{
							if (objects == null) objects = new Vector<Object> ();
							objects.add (objects.size (),subObjects.get (j));							
						}	
					}
				}
				else
				{
					// Nodes with too few values are skipped, e.g. index 2 on a node holding two
					// values.
					if (index<subObjects.size ()&&(subObjects.get (index).getClass ()==c||c==null))
					{
						if (objects == null) objects = new Vector<Object> ();
						objects.add (subObjects.get (index));						
					}					
				}						
			}	
		}				
				
		if (objects==null||objects.size()==0) return null;
		output = new Object[objects.size ()];
		for (int i = 0; i<output.length; i++) output[i] = objects.get (i);		
		return output;
	}	
	
	/**
	 * With index -1 returns the first value of class c in tree's vector, otherwise the value at
	 * index if it is in range and matches c; null in every other case, including a null tree or
	 * vector.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Object getObjectFromTree (FParseTreeSet tree, Class c, int index)
	{			
		Vector<Object> objects;		
		
		if (tree == null) return null;
		objects = tree.getVector ();
		
		if (index==-1&&objects != null)
		{
			for (int j = 0; j<objects.size (); j++)
			{
				if (objects.get (j).getClass ()==c||c==null)
					return objects.get (j);							
			}								
		}
		else if (index!=-1&&objects!=null&&index<objects.size ()&&(objects.get (index).getClass ()==c||c==null))
		{			
			return objects.get (index);			
		}
		return null;
	}
	
	/**
	 * Uses only the first node named name; if that node has no matching value, tries its direct
	 * member nodes in comparator order, going no deeper, and returns the first match.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Object getObject (Class c,String name,int index)
	{				
		FParseTreeSet node = null;			
		Object output;		 
		
		if ((node = findTreeByNodeName (name))==null) return null;			
		if ((output = getObjectFromTree (node, c, index)) !=null) return output;
		else
		{
			Iterator<Object> iter = node.iterator ();
			while (iter.hasNext ())
			{
				Object obj;
				if ((obj = iter.next()) instanceof FParseTreeSet)
				{
					FParseTreeSet subTree = (FParseTreeSet)obj;
					if ((output = getObjectFromTree (subTree, c, index))!=null)
						return output;
				}
			}					
		}
		return null;		
	}
		
	/**
	 * The public untyped getters pass a null class, so values of any type are returned.
	 */
	public synchronized Object [] getObjects (String name)
	{
		return getObjects (null,name,-1);
	}
	public synchronized Object [] getObjects (String name, int index)
	{
		return getObjects (null,name,index);
	}
	public synchronized Object getObject (String name)
	{
		return getObject (null,name,-1);
	}
	public synchronized Object getObject (String name, int index)
	{
		return getObject (null,name,index);
	}	
	/**
	 * Collects the Double values of every node named name and unboxes them into a primitive array,
	 * or returns null when there are none.
	 */
	public synchronized double [] getValues (String name)
	{
		double [] values;
		Object objects[];
		if ( (objects = getObjects (Double.class,name,-1))==null) return null;
		values = new double[objects.length];
		for (int i = 0; i<values.length; i++)values[i] = ((Double)objects[i]).doubleValue ();		
		return values;
	}
	public synchronized Double getValue (String name)
	{		
		Object object;
		if ((object = getObject (Double.class,name,-1)) == null) return null;
		return (Double)object;		
	}
	public synchronized Double getValue (String name, int index)
	{		
		Object object;
		if ((object = getObject (Double.class,name,index)) == null) return null;
		return (Double)object;		
	}
	
	public synchronized double [] getValues (String name, int index)
	{
		double [] values;
		Object objects[];
		if ((objects = getObjects (Double.class,name,index))==null) return null;
		values = new double[objects.length];
		for (int i = 0; i<values.length; i++)values[i] = ((Double)objects[i]).doubleValue ();		
		return values;
	}
	/**
	 * The String getters follow the same pattern as the Double ones, selecting only values whose
	 * class is exactly String.
	 */
	public synchronized String [] getStrings (String name)
	{
		String [] values;
		Object objects[];
		if ((objects = getObjects (String.class,name,-1))==null) return null;
		values = new String[objects.length];
		for (int i = 0; i<values.length; i++)values[i] = (String)objects[i];		
		return values;
	}
	public synchronized String [] getStrings (String name, int index)
	{
		String [] values;
		Object objects[];
		if ((objects = getObjects (String.class,name,index))==null) return null;
		values = new String[objects.length];
		for (int i = 0; i<values.length; i++)values[i] = (String)objects[i];		
		return values;
	}
	public synchronized String getString (String name)
	{		
		Object object;
		if ((object = getObject (String.class,name,-1)) == null) return null;
		return (String)object;		
	}
	public synchronized String getString (String name, int index)
	{		
		Object object;
		if ((object = getObject (String.class,name,index)) == null) return null;
		return (String)object;		
	}	
}
