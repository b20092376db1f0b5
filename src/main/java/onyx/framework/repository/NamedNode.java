package onyx.framework.repository;

import java.util.Collection;
import java.util.Map;

/**
 * A named node of a settings tree: it carries string attributes and an ordered list of named
 * children. Settings files of a {@link Repository} are read into and saved from these trees.
 */
public interface NamedNode {

	/**
	 * The name of the node (the element name in a settings file).
	 */
	public String getName();

	public void setName(String name);

	/**
	 * The children in order; a copy, so the tree may be changed while it is walked.
	 */
	public Collection<NamedNode> getChildren();

	/**
	 * The first child with the name, or null.
	 */
	public NamedNode getChild(String name);

	/**
	 * The first child with the name, compared ignoring case when asked; null when none.
	 */
	public NamedNode getChild(String name, boolean ignoreCase);

	public int getChildCount();

	public String getAttribute(String key);

	public Map<String, String> getAttributes();

	public void setAttribute(String key, String value);

	/**
	 * The parent node, or null for a root.
	 */
	public NamedNode getParent();

	/**
	 * Appends this node as the last child of the parent.
	 */
	public void addTo(NamedNode parent);

	/**
	 * Removes this node from its parent.
	 */
	public void detach();

	public void clearChildren();

	/**
	 * Creates a new node of the same kind; it is not attached anywhere.
	 */
	public NamedNode createNamedNode(String name);
}
