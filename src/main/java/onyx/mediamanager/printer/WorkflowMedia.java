package onyx.mediamanager.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.impl.basic.BasicMedia;

/**
 * Represents a media in a printer for use by the Media Manager.
 *
 */
public class WorkflowMedia extends BasicMedia implements TreeNode {

	

	/**
	 * A media's tree children are its editable modes; names wrapped in braces count as hidden and
	 * are listed after all visible ones.
	 */
	public WorkflowMedia(String name, IMediaGroup mediagroup) {
		super(name, mediagroup);
	}

	public WorkflowMedia(BasicMedia media) {
		super(media);
	}

    

    public Enumeration<? extends TreeNode> children() {
        return null;
    }

    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * Index runs over visible modes first, then hidden ones, each in list order. With 3 visible
     * and 2 hidden modes, indexes 0-2 are visible and 3-4 hidden. Returns null past the end or
     * when the matching mode is not a WorkflowMode.
     */
    public TreeNode getChildAt(int childIndex) {
		ArrayList<IMode> modes = getEditableModes(false);
		
		// Count the number of hidden resolutions
		int hiddenRes = 0;
		for (IMode mode : modes)
		{
			String name = mode.getName();
			if (name.startsWith("{") && name.endsWith("}"))
			{
				hiddenRes++;
			}
		}
		
		// We run through the visible children first, and then
		// run through the hidden ones -- this preserves indicies, if
		// we have a visible child at the requested index it can't
		// be in the hidden children (they all come after the visible
		// ones)
		if (childIndex < (modes.size() - hiddenRes))
		{
			int index = 0;
			for (int i = 0; i < modes.size(); i++)
			{
				String name = modes.get(i).getName();
				// This is a hidden resolution name -- we want visible names
				if (name.startsWith("{") && name.endsWith("}"))
				{
					continue;
				}
				
				// If it is the requested index
				if (index == childIndex)
				{
					IMode mode = modes.get(i);
					if (mode instanceof WorkflowMode)
					{
						return (WorkflowMode) mode;
					}
				}
				
				// Increment visible index
				index++;
			}
		}
		else
		{
			// Hidden indexes start right after the last visible one, so this counter must begin at
			// the visible count.
			int index = modes.size() - hiddenRes;
			for (int i = 0; i < modes.size(); i++)
			{
				String name = modes.get(i).getName();
				// This is a visible res -- we want hidden names
				if (!name.startsWith("{") || !name.endsWith("}"))
				{
					continue;
				}
				
				// If it is the requested index
				if (index == childIndex)
				{
					IMode mode = modes.get(i);
					if (mode instanceof WorkflowMode)
					{
						return (WorkflowMode) mode;
					}
				}
				
				// Increment hidden index
				index++;
			}
		}

        return null;
    }

    /**
     * Counts every editable mode, hidden ones included, matching the range getChildAt walks.
     */
    public int getChildCount() {
        return getEditableModes(false).size();
    }

    public TreeNode getParent() {
        return (WorkflowMediaGroup) getMediaGroup();
    }

    /**
     * Returns the index in the same visible-then-hidden order getChildAt uses. An unknown node
     * gives 0, the same as the first child.
     */
    public int getIndex(TreeNode node) {
		int count = getChildCount();

		for (int index = 0; index < count; index++) {
            if (node.equals(getChildAt(index))) {
				return index;
            }
        }

        return 0;
    }

    public boolean isLeaf() {
        if (getChildCount() == 0) {
            return true;
        }

        return false;
    }
}
