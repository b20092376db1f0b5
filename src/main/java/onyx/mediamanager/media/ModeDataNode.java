package onyx.mediamanager.media;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import onyx.printer.IModeData;

/**
 * Media library tree leaf for one mode data (table, profile, ...) under its {@link CMS_Mode}.
 */
public class ModeDataNode implements TreeNode
{
	private final CMS_Mode parent;
	private final IModeData modeData;

	public ModeDataNode(CMS_Mode parent, IModeData modeData)
	{
		this.parent = parent;
		this.modeData = modeData;
	}

	public IModeData getModeData()
	{
		return modeData;
	}

	public Enumeration<? extends TreeNode> children()
	{
		return Collections.emptyEnumeration();
	}

	public boolean getAllowsChildren()
	{
		return false;
	}

	public TreeNode getChildAt(int childIndex)
	{
		throw new IndexOutOfBoundsException("a mode data node has no children");
	}

	public int getChildCount()
	{
		return 0;
	}

	public int getIndex(TreeNode node)
	{
		return -1;
	}

	public TreeNode getParent()
	{
		return parent;
	}

	public boolean isLeaf()
	{
		return true;
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof ModeDataNode) && ((ModeDataNode) obj).modeData == modeData;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(modeData);
	}

	@Override
	public String toString()
	{
		return modeData.getName();
	}
}
