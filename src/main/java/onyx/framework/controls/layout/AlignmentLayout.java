/*
 * Places one child of a Swing/AWT container at one of nine anchor positions, always at the child's
 * preferred size. addLayoutComponent records the latest child and its anchor string;
 * removeLayoutComponent clears it; the size queries and layoutContainer read those two fields
 * under the container's tree lock. Adding a second child replaces the first as the tracked one, so
 * the earlier child keeps whatever bounds it last had.
 */
package onyx.framework.controls.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AlignmentLayout implements LayoutManager2 {
	
	public static final String TOP_LEFT = "TopLeft";
	public static final String TOP = "Top";
	public static final String TOP_RIGHT = "TopRight";
	public static final String LEFT = "Left";
	public static final String CENTER = "Center";
	public static final String RIGHT = "Right";
	public static final String BOTTOM_LEFT = "BottomLeft";
	public static final String BOTTOM = "Bottom";
	public static final String BOTTOM_RIGHT = "BottomRight";
	
	/**
	 * The single child that gets bounds; null before any add and after that child is removed.
	 */
	private Component component;
	/**
	 * Anchor for component; it is not reset on removal, so it only matters while component is
	 * non-null.
	 */
	private String type = CENTER;
	
	@Override
	public void addLayoutComponent(Component child, Object constraints) {
		synchronized(child.getTreeLock()) {
			// Bad constraints throw before either field changes, so a failed add leaves the
			// previous child tracked.
			if(constraints != null && !(constraints instanceof String))
				throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
			// A null constraint places the child at CENTER and makes it the one being laid out.
			if(constraints == null){
				component = child;
				type = CENTER;
			}
			else if(constraints.equals(TOP_LEFT) ||
					constraints.equals(TOP) ||
					constraints.equals(TOP_RIGHT) ||
					constraints.equals(LEFT) ||
					constraints.equals(CENTER) ||
					constraints.equals(RIGHT) ||
					constraints.equals(BOTTOM_LEFT) ||
					constraints.equals(BOTTOM) ||
					constraints.equals(BOTTOM_RIGHT)) {
				// A recognised constraint makes the child the one being laid out.
				component = child;
				type = (String)constraints;
			}
			else
				throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraints);
		}
	}

	/**
	 * Does nothing, so a child handed only to this method is never recorded or given bounds.
	 */
	@Override
	@Deprecated
	public void addLayoutComponent(String name, Component child) {
	}

	@Override
	public void removeLayoutComponent(Component child) {
		synchronized(child.getTreeLock()) {
			// Removing any child other than the tracked one leaves the state unchanged.
			if(component != null && component.equals(child))
				this.component = null;
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container c) {
		synchronized(c.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			if(component != null)
				dim = component.getPreferredSize();
			Insets i = c.getInsets();
			dim.width += i.left + i.right;
			dim.height += i.top + i.bottom;
			return dim;
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container c) {
		synchronized(c.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			if(component != null)
				dim = component.getMinimumSize();
			Insets i = c.getInsets();
			dim.width += i.left + i.right;
			dim.height += i.top + i.bottom;
			return dim;
		}
	}

	@Override
	public Dimension maximumLayoutSize(Container c) {
		// No upper limit, so a parent layout may stretch the container freely.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container c) {
		synchronized(c.getTreeLock()) {
			Insets i = c.getInsets();
			// Start from the area inside the insets; each anchor then narrows one or both axes to
			// the preferred size.
			int top = i.top,
				bottom = c.getHeight() - i.bottom,
				left = i.left,
				right = c.getWidth() - i.right;
			if(component != null) {
				Dimension d = component.getPreferredSize();
				if(type.equals(TOP_LEFT)) {
					right = left + d.width;
					bottom = top + d.height;
				}
				else if(type.equals(TOP)) {
					// Centring example: with left 0, right 640 and width 100, left becomes 0 + 320
					// - 50 = 270 and right becomes 370.
					left = left + (right - left) / 2 - d.width / 2;
					right = left + d.width;
					bottom = top + d.height;
				}
				else if(type.equals(TOP_RIGHT)) {
					// Right-aligned cases measure back from the inner right edge, so a child wider
					// than that area starts left of the left inset.
					left = right - d.width;
					bottom = top + d.height;
				}
				else if(type.equals(LEFT)) {
					right = left + d.width;
					top = top + (bottom - top) / 2 - d.height / 2;
					bottom = top + d.height;
				}
				else if(type.equals(CENTER)) {
					left = left + (right - left) / 2 - d.width / 2;
					right = left + d.width;
					top = top + (bottom - top) / 2 - d.height / 2;
					bottom = top + d.height;
				}
				else if(type.equals(RIGHT)) {
					left = right - d.width;
					top = top + (bottom - top) / 2 - d.height / 2;
					bottom = top + d.height;
				}
				else if(type.equals(BOTTOM_LEFT)) {
					right = left + d.width;
					top = bottom - d.height;
				}
				else if(type.equals(BOTTOM)) {
					left = left + (right - left) / 2 - d.width / 2;
					right = left + d.width;
					top = bottom - d.height;
				}
				else if(type.equals(BOTTOM_RIGHT)) {
					left = right - d.width;
					top = bottom - d.height;
				}
				// Every anchor leaves right - left and bottom - top equal to the preferred width
				// and height along any axis it narrowed.
				component.setBounds(left, top, right - left, bottom - top);
			}
		}
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		// Reports centred alignment on both axes to parent layouts that ask for it.
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached between calls, so there is nothing to discard here.
	 */
	@Override
	public void invalidateLayout(Container target) {
	}
	
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setTitle("Border Layout Test");
		frame.setSize(new Dimension(640, 480));
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new AlignmentLayout());
		// BOTTOM_RIGHT puts the button in the panel's lower right corner at its preferred size.
		topPanel.add(new JButton("Top Button 1"), BOTTOM_RIGHT);
		frame.getContentPane().add(topPanel);
		frame.setVisible(true);
	}
}
