package onyx.framework.controls.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * <p><b><i><u>Definition:</u></i></b>
 * <br>FlowScrollPaneLayout is similar to <b>FlowLayout</b>, except that its computed size wraps the 
 * components into rows that fit the width of the container (or of its parent while the container 
 * has no width yet), so the height grows with the number of rows.
 * <p><i><b><u>Generic Arguments:</u></b></i>
 * <br><b>Alignment</b> - Each row aligns by LEFT, CENTER or RIGHT.
 * <br><b>Horizontal Gap</b> - Pad between each component horizontally.
 * <br><b>Vertical Gap</b> - Pad between each component vertically.
 *
 * @see java.awt.FlowLayout
 */
public class FlowScrollPaneLayout extends FlowLayout 
{
	private static final long serialVersionUID = -6964470084097971853L;
	/**
	 * Height of the last row found by the most recent computeSize call, whether that was the
	 * minimum or the preferred pass. It is 0 until either has run.
	 */
	private int rowHeight = 0;
	
	public FlowScrollPaneLayout()
	{
		super();
	}
	
	public FlowScrollPaneLayout(int align) 
	{
		super(align);
	}
	
	public FlowScrollPaneLayout(int align, int hgap, int vgap)
	{
		super(align, hgap, vgap);
	}
	
	public Dimension minimumLayoutSize(Container target) 
	{
		return computeSize(target, true);
	}

	public Dimension preferredLayoutSize(Container target) 
	{
		return computeSize(target, false);
	}
	
	private Dimension computeSize(Container target, boolean minimum) 
	{
		synchronized (target.getTreeLock()) 
		{
			// Each row must fit within the width allocated to the container.
			// When the container's width = 0, the width of the container
			// has not yet been calculated so ask the parent or use the maximum.
			int hgap = getHgap();
			int vgap = getVgap();
			Dimension dim = new Dimension(0, 0);
			int targetWidth = target.getWidth();
			// Fallback chain: the container's width, then its parent's width, then
			// Integer.MAX_VALUE, which fits every component on one row.
			if (targetWidth == 0) 
			{
				Container parent = target.getParent();
				if (parent != null) 
				{
					targetWidth = parent.getWidth();
				}
			}
			if (targetWidth == 0) 
			{
				targetWidth = Integer.MAX_VALUE;
			}
			// Find the insets of the container - these define the left, top, right,
			// and bottom margins. Default them if they are null.
			Insets insets = target.getInsets();
			if (insets == null) 
			{
				insets = new Insets(0, 0, 0, 0);
			}
			int maxWidth = 0;
			// One hgap is subtracted for each side, matching FlowLayout's outer margins.
			int columnWidth = targetWidth - (insets.left + insets.right + (hgap * 2));
			int n = target.getComponentCount();
			int rowWidth = 0;
			int top = insets.top;
			int rowHeight = 0;
			for (int i = 0; i < n; i++) 
			{
				Component comp = target.getComponent(i);
				if (comp.isVisible()) 
				{
					Dimension d = minimum ? comp.getMinimumSize() : comp.getPreferredSize();
					// The first component of a row is always accepted even if it is wider than
					// columnWidth, so a row is never empty and the loop always advances.
					if ((rowWidth == 0) || ((rowWidth + d.width) <= columnWidth)) 
					{
						if (rowWidth > 0) 
						{
							rowWidth += hgap;
						}
						rowWidth += d.width;
						rowHeight = Math.max(rowHeight, d.height);
					} 
					else 
					{
						// New row must be added
						rowWidth = d.width;
						top += vgap + rowHeight;
						rowHeight = d.height;
					}
					maxWidth = Math.max(maxWidth, rowWidth);
				}
			}
			// The height is insets.top plus each row's height and one vgap per row. For example,
			// rows 20 and 30 tall with vgap 5 and no top inset give 60.
			top += vgap + rowHeight;
			dim = new Dimension(maxWidth + insets.left + insets.right, top);
			this.rowHeight = rowHeight;
			return dim;
		}
	}
	
	/**
	 * Returns the last row's height, not the tallest row's.
	 */
	public int getRowHeight()
	{
		return rowHeight;
	}
}
