package onyx.mediamanager.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * Media library tree node under a mode that groups the mode's valid mode data of one CMS type
 * (ICC and two-step ICC share one node). Its children are {@link ModeDataNode}s.
 */
public class CMS_Mode implements TreeNode
{
	/** the mode the node belongs to */
	public final IMode mode;

	/** the CMS type of the mode data grouped here */
	public final CMSType type;

	public CMS_Mode(IMode mode, CMSType type)
	{
		this.mode = mode;
		this.type = type;
	}

	/**
	 * @return the valid mode data of this node's type, in the mode's order
	 */
	private ArrayList<ModeDataNode> getNodes()
	{
		ArrayList<ModeDataNode> nodes = new ArrayList<ModeDataNode>();
		for (IModeData modeData : mode.getModeData()) {
			if (modeData.isValid() && matches(modeData.getType()))
				nodes.add(new ModeDataNode(this, modeData));
		}
		return nodes;
	}

	private boolean matches(CMSType other)
	{
		if (isICC(type))
			return isICC(other);
		return type.equals(other);
	}

	private static boolean isICC(CMSType t)
	{
		return CMSType.ICC.equals(t) || CMSType.ICC2STEP.equals(t);
	}

	public Enumeration<? extends TreeNode> children()
	{
		return Collections.enumeration(getNodes());
	}

	public boolean getAllowsChildren()
	{
		return true;
	}

	public TreeNode getChildAt(int childIndex)
	{
		return getNodes().get(childIndex);
	}

	public int getChildCount()
	{
		return getNodes().size();
	}

	public int getIndex(TreeNode node)
	{
		return getNodes().indexOf(node);
	}

	public TreeNode getParent()
	{
		return (mode instanceof TreeNode) ? (TreeNode) mode : null;
	}

	public boolean isLeaf()
	{
		return getChildCount() == 0;
	}

	/**
	 * Nodes are made anew each time the tree asks for them, so two nodes of the same mode and
	 * type are equal (the tree keeps its expansion and selection by equality).
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CMS_Mode))
			return false;
		CMS_Mode other = (CMS_Mode) obj;
		return mode == other.mode && type == other.type;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(mode) * 31 + (type == null ? 0 : type.hashCode());
	}

	@Override
	public String toString()
	{
		return type.getDisplayName();
	}
}
