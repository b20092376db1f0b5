/*
 * Implements a mutable tree node holding a name, a string-to-string attribute map, an ordered
 * child list and a link to its parent. The linking methods addTo, insertInto and addBefore set the
 * parent field and then edit the parent's child list directly, so the parent must also be a
 * BasicNamedNode. detach undoes the link through remove. createNamedNode builds a new, unattached
 * node of the same type.
 */
package onyx.repository;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import onyx.framework.repository.NamedNode;

public class BasicNamedNode implements NamedNode
{
	private String name;
	private HashMap<String, String> attributes;
	private LinkedList<NamedNode> children;
	private NamedNode parent;

	public BasicNamedNode(String name)
	{
		this.name = name;
		attributes = new HashMap<String, String>();
		children = new LinkedList<NamedNode>();
	}

	/**
	 * The given map is stored as is, not copied, so later changes by the caller show up in this
	 * node and the other way round.
	 */
	public BasicNamedNode(String name, HashMap<String, String> attributes)
	{
		this(name);
		this.attributes = attributes;
		children = new LinkedList<NamedNode>();
	}

	public String getName()
	{
		return name;
	}

	public Collection<NamedNode> getChildren()
	{
		// A copy is returned, so adding to or removing from it leaves this node's children
		// unchanged.
		return new LinkedList<NamedNode>(children);
	}

	public NamedNode getChild(String name)
	{
		return getChild(name, false);
	}

	/**
	 * Returns the first child in list order whose name matches, or null when none does; with
	 * duplicate names the later children are never found.
	 */
	public NamedNode getChild(String name, boolean ignoreCase)
	{
		for (NamedNode child : children)
		{
			if (ignoreCase)
			{
				if (child.getName().equalsIgnoreCase(name))
					return child;
			}
			else
			{
				if (child.getName().equals(name))
					return child;
			}
		}
		return null;
	}

	public String getAttribute(String key)
	{
		return attributes.get(key);
	}

	public Map<String, String> getAttributes()
	{
		// Unlike getChildren, this hands out the live map, so edits through it change the node.
		return attributes;
	}

	public void setAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public NamedNode getParent()
	{
		return parent;
	}

	public void addTo(NamedNode parent)
	{
		if (parent == null)
			return;
		if (!(parent instanceof BasicNamedNode))
			throw new UnsupportedOperationException("NamedNode is not instance of BasicNamedNode");
		BasicNamedNode parentBasicNamedNode = (BasicNamedNode)parent;
		// Only the new parent's list is touched; the list of any earlier parent is left as it was.
		this.parent = parent;
		parentBasicNamedNode.children.addLast(this);
	}

	public void insertInto(NamedNode parent)
	{
		if (parent == null)
			return;
		if (!(parent instanceof BasicNamedNode))
			throw new UnsupportedOperationException("NamedNode is not instance of BasicNamedNode");
		BasicNamedNode parentBasicNamedNode = (BasicNamedNode)parent;
		this.parent = parent;
		parentBasicNamedNode.children.addFirst(this);
	}

	public void addBefore(NamedNode parent, NamedNode beforeChild)
	{
		if (parent == null)
			return;
		if (!(parent instanceof BasicNamedNode))
			throw new UnsupportedOperationException("NamedNode is not instance of BasicNamedNode");
		BasicNamedNode parentBasicNamedNode = (BasicNamedNode)parent;
		this.parent = parent;
		// indexOf relies on equals, which this class does not override, so the match is by
		// identity; when beforeChild is not in the list the node is appended at the end instead.
		int index = parentBasicNamedNode.children.indexOf(beforeChild);
		if (index == -1)
			parentBasicNamedNode.children.add(this);
		else
			parentBasicNamedNode.children.add(index, this);
	}

	public void detach()
	{
		// Only a BasicNamedNode parent can drop the node from its list; the parent link is cleared
		// in every case.
		if (parent != null && parent instanceof BasicNamedNode)
			((BasicNamedNode)parent).remove(this);
		this.parent = null;
	}

	public void clearChildren()
	{
		children.clear();
	}

	public boolean isRoot()
	{
		if (parent == null)
			return true;
		return false;
	}

	public boolean isLeaf()
	{
		if (children.size() == 0)
			return true;
		return false;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public NamedNode createNamedNode(String name)
	{
		return new BasicNamedNode(name);
	}

	public void remove(BasicNamedNode child)
	{
		if (child != null)
			children.remove(child);
	}
	
	public String toString()
	{
		// Yields text such as (Root {id=7}), using the map's own toString for the attributes.
		StringBuilder sb = new StringBuilder("(");
		sb.append(this.getName());
		sb.append(" ");
		sb.append(this.getAttributes());
		sb.append(")");
		return sb.toString();
	}
}
