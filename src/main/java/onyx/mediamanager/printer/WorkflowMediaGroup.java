/*
 * Exposes a printer's media group as a Swing tree node whose children are the group's editable
 * medias. It sits between a WorkflowPrinter parent and WorkflowMedia children, and every tree call
 * re-reads the media collection.
 */
package onyx.mediamanager.printer;

import java.util.Collection;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import onyx.printer.IMedia;
import onyx.printer.IPrinter;
import onyx.printer.impl.basic.BasicMediaGroup;

/**
 * Represents a media group of a printer for use by the Media Manager.
 *
 */
public class WorkflowMediaGroup extends BasicMediaGroup implements TreeNode {
    public WorkflowMediaGroup(String name, IPrinter printer) {
        super(name, printer);
    }

    public WorkflowMediaGroup(BasicMediaGroup mediagroup) {
        super(mediagroup);
    }

    

    public Enumeration<? extends TreeNode> children() {
        return null;
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public TreeNode getChildAt(int childIndex) {
		// Note
		// we don't use getVisibleMedias in printer information
		Collection<IMedia> medias = getEditableMedias(false);
		// The index follows the collection's iteration order through toArray; an index outside 0
		// to size-1 throws ArrayIndexOutOfBoundsException.
		IMedia temp = (IMedia) medias.toArray()[childIndex];
		if(temp instanceof WorkflowMedia)
		{
			WorkflowMedia media = (WorkflowMedia)temp;
			return media;
		}
		return null;
    }

    public int getChildCount() {
        return getEditableMedias(false).size();
    }

    public TreeNode getParent() {
        return (WorkflowPrinter) getPrinter();
    }

    /**
     * Counts only WorkflowMedia entries while searching. A node that is not found gives 0, the
     * same as the first child.
     */
    public int getIndex(TreeNode node) {
		Collection<IMedia> mediaGroups = getEditableMedias(false);
        int index = 0;

		for (IMedia media : mediaGroups) {
            if (!(media instanceof WorkflowMedia)) {
                continue;
            }
            
            if (node.equals((WorkflowMedia) media)) {
				return index;
            }
            
            ++index;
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
