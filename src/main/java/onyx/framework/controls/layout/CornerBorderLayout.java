/*
 * Arranges a container's children around a center, like a border layout with four extra corner
 * slots. Components register through addLayoutComponent with a string constraint: the center and
 * each corner hold one component, and a later add replaces the earlier one, while north, south,
 * west and east keep lists in add order. preferredLayoutSize and minimumLayoutSize run the same
 * arithmetic on preferred or minimum sizes. layoutContainer places the corners first, then the
 * north and south bands between the side columns, then the west and east bands between the top and
 * bottom rows, then the center in the space that remains. setReverseLayout flips the stacking
 * order of one edge band.
 */
package onyx.framework.controls.layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * constraints ("North", "South", "East", "West", "Center", "NorthWest", "NorthEast", 
 * "SouthWest", "SouthEast")
 */
public class CornerBorderLayout implements LayoutManager2 {
	/**
	 * Constraints are matched with String.equals, so they are case-sensitive and a value such as
	 * "north" is rejected by addLayoutComponent.
	 */
	public static final String NORTH = "North";
	public static final String SOUTH = "South";
	public static final String WEST = "West";
	public static final String EAST = "East";
	public static final String CENTER = "Center";
	public static final String NW = "NorthWest";
	public static final String NE = "NorthEast";
	public static final String SW = "SouthWest";
	public static final String SE = "SouthEast";
	/**
	 * Edge lists keep components in add order; layoutContainer reverses only a copy, so this order
	 * is never changed by reversal.
	 */
	private ArrayList<Component> northComponents;
	private ArrayList<Component> southComponents;
	private ArrayList<Component> westComponents;
	private ArrayList<Component> eastComponents;
	/**
	 * Center and corner slots each hold a single reference, and a null slot contributes zero size
	 * everywhere.
	 */
	private Component centerComponent = null;
	private Component nwComponent = null;
	private Component neComponent = null;
	private Component swComponent = null;
	private Component seComponent = null;
	/**
	 * Flags are toggled by setReverseLayout and read only in layoutContainer, because the size
	 * methods sum or max over a band, which gives the same result in any order.
	 */
	private boolean reverseNorth = false;
	private boolean reverseSouth = false;
	private boolean reverseWest = false;
	private boolean reverseEast = false;
	/**
	 * hgap is added to each corner width and after every west or east component; vgap is added to
	 * each corner height and after every north or south component.
	 */
	private int hgap;
	private int vgap;
	
	
	/**
	 * Delegates with zero gaps in both directions.
	 */
	public CornerBorderLayout() {
		this(0, 0);
	}
	public CornerBorderLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
		northComponents = new ArrayList<Component>();
		southComponents = new ArrayList<Component>();
		westComponents = new ArrayList<Component>();
		eastComponents = new ArrayList<Component>();
		
	}

	/**
	 * Each call toggles the flag, so calling it twice with the same edge restores the default
	 * order. Only the four edge constraints are accepted; center, corner and unknown strings
	 * throw. A null fails the instanceof test and gets the "must be a string" message.
	 */
	public void setReverseLayout(Object constraint) {
		if (constraint != null && constraint instanceof String) {
			if (constraint.equals(NORTH))
				reverseNorth = !reverseNorth;
			else if (constraint.equals(SOUTH))
				reverseSouth = !reverseSouth;
			else if (constraint.equals(EAST))
				reverseEast = !reverseEast;
			else if (constraint.equals(WEST))
				reverseWest = !reverseWest;
			else
				throw new IllegalArgumentException("invalid or unknown constraint: " + constraint);
		}
		else
			throw new IllegalArgumentException("constraint must be a string");
	}

	/**
	 * Adds the specified component to the specified layout constraint.
	 * A null constraint places the component in the center.
	 */
	public void addLayoutComponent(Component comp, Object constraint) {
		// Holds the AWT tree lock, which the size and layout methods also take through the target
		// container, so slot updates do not interleave with a layout pass.
		synchronized (comp.getTreeLock()) {
			if ((constraint != null) && !(constraint instanceof String))
				throw new IllegalArgumentException("cannot add" + " to layout: constraint must be" + " a string (or null)");
			// A second center add overwrites the reference; the earlier component stays in the
			// container but this layout no longer sizes or places it.
			if ((constraint == null) || constraint.equals(CENTER))
				centerComponent = comp;
			else if (constraint.equals(NW))
				nwComponent = comp;
			else if (constraint.equals(NE))
				neComponent = comp;
			else if (constraint.equals(SW))
				swComponent = comp;
			else if (constraint.equals(SE))
				seComponent = comp;
			else if (constraint.equals(NORTH))
				northComponents.add(comp);
			else if (constraint.equals(SOUTH))
				southComponents.add(comp);
			else if (constraint.equals(WEST))
				westComponents.add(comp);
			else if (constraint.equals(EAST))
				eastComponents.add(comp);
			else
				throw new IllegalArgumentException("cannot add" + " to layout: unknown " + "constraint: " + constraint);
		}
	}

	/**
	 * @deprecated replaced by <code>addLayoutComponent(Component, Object)</code>.
	 */
	@Deprecated
	public void addLayoutComponent(String name, Component comp) {
	}

	/**
	 * Removes the specified component from this border layout. Does not throw an exception if the component 
	 * is not already in the layout.
	 */
	public void removeLayoutComponent(Component comp) {
		synchronized (comp.getTreeLock()) {
			// Checks the edge lists first, then the corners, then the center, and clears only the
			// first match. A component that is not found leaves all state unchanged.
			if (northComponents.contains(comp))
				northComponents.remove(comp);
			else if (southComponents.contains(comp))
				southComponents.remove(comp);
			else if (westComponents.contains(comp))
				westComponents.remove(comp);
			else if (eastComponents.contains(comp))
				eastComponents.remove(comp);
			else if (nwComponent == comp)
				nwComponent = null;
			else if (neComponent == comp)
				neComponent = null;
			else if (swComponent == comp)
				swComponent = null;
			else if (seComponent == comp)
				seComponent = null;
			else if (centerComponent == comp)
				centerComponent = null;
		}
	}

	/**
	 * Returns the preferred dimensions for this layout given the components
	 * in the specified target container.
	 */
	public Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			Dimension nwDim = new Dimension(0, 0);
			// The gap is added to the corner's own size, so each corner column and row counts one
			// gap on its inner side. For example, a 150x50 corner with gaps of 5 counts as 155x55.
			if (nwComponent != null) {
				nwDim = nwComponent.getPreferredSize();
				nwDim.width += hgap;
				nwDim.height += vgap;
			}
			Dimension neDim = new Dimension(0, 0);
			if (neComponent != null) {
				neDim = neComponent.getPreferredSize();
				neDim.width += hgap;
				neDim.height += vgap;
			}
			Dimension swDim = new Dimension(0, 0);
			if (swComponent != null) {
				swDim = swComponent.getPreferredSize();
				swDim.width += hgap;
				swDim.height += vgap;
			}
			Dimension seDim = new Dimension(0, 0);
			if (seComponent != null) {
				seDim = seComponent.getPreferredSize();
				seDim.width += hgap;
				seDim.height += vgap;
			}
			Dimension cDim = new Dimension(0, 0);
			if (centerComponent != null) {
				cDim = centerComponent.getPreferredSize();
			}
			Dimension nDim = new Dimension(0, 0);
			if (northComponents != null) {
				for (Component comp : northComponents) {
					Dimension compDim = comp.getPreferredSize();
					nDim.width = Math.max(nDim.width, compDim.width);
					// North components stack vertically: the band is as wide as its widest member
					// and as tall as the sum of the heights plus one vgap each, so three 25-pixel
					// rows with vgap 5 give 90.
					nDim.height += compDim.height + vgap;
				}
			}
			Dimension sDim = new Dimension(0, 0);
			if (southComponents != null) {
				for (Component comp : southComponents) {
					Dimension compDim = comp.getPreferredSize();
					sDim.width = Math.max(sDim.width, compDim.width);
					sDim.height += compDim.height + vgap;
				}
			}
			Dimension wDim = new Dimension(0, 0);
			if (westComponents != null) {
				for (Component comp : westComponents) {
					Dimension compDim = comp.getPreferredSize();
					// West components sit side by side: the band's width is the sum of the widths
					// plus one hgap each, and its height is that of the tallest member.
					wDim.width += compDim.width + hgap;
					wDim.height = Math.max(wDim.height, compDim.height);
				}
			}
			Dimension eDim = new Dimension(0, 0);
			if (eastComponents != null) {
				for (Component comp : eastComponents) {
					Dimension compDim = comp.getPreferredSize();
					eDim.width += compDim.width + hgap;
					eDim.height = Math.max(eDim.height, compDim.height);
				}
			}
			
			dim = new Dimension(0, 0);
			// First case: the west and east bands are no wider than their corner columns, so the
			// layout is treated as three columns. The width is left corner column plus the widest
			// of north, center and south plus right corner column. The height is the tallest of
			// nw+sw, n+c+s and ne+se.
			if (wDim.width <= Math.max(nwDim.width, swDim.width) && eDim.width <= Math.max(neDim.width, seDim.width)) {
				dim.width += Math.max(nwDim.width, swDim.width) + Math.max(Math.max(nDim.width, cDim.width), sDim.width) + Math.max(neDim.width, seDim.width);
				dim.height += Math.max(Math.max(nwDim.height + swDim.height, nDim.height + cDim.height + sDim.height), neDim.height + seDim.height);
			} else if (nDim.height <= Math.max(nwDim.height, neDim.height) && sDim.height <= Math.max(swDim.height, seDim.height)) {
				// Second case: the north and south bands are no taller than the corner rows, so
				// the layout is treated as three rows. The width is the widest of nw+ne, w+c+e and
				// sw+se, and the height is the sum of the three row heights.
				dim.width += Math.max(Math.max(nwDim.width + neDim.width, wDim.width + cDim.width + eDim.width), swDim.width + seDim.width);
				dim.height += Math.max(Math.max(wDim.height, cDim.height), eDim.height) + Math.max(nwDim.height, neDim.height) + Math.max(swDim.height, seDim.height);
			} else {
				// Otherwise the regions form a 3x3 grid, where each column takes its widest member
				// and each row its tallest. For example, side columns of 155 and 140 around a
				// 200-wide middle give 495.
				dim.width += Math.max(Math.max(nwDim.width, swDim.width), wDim.width) + Math.max(Math.max(nDim.width, cDim.width), sDim.width) + Math.max(Math.max(neDim.width, seDim.width), eDim.width);
				dim.height += Math.max(Math.max(nwDim.height, neDim.height), nDim.height) + Math.max(Math.max(wDim.height, cDim.height), eDim.height) + Math.max(Math.max(swDim.height, seDim.height), sDim.height);
			}
			
			// Insets are added after the case analysis, so they never take part in the comparisons
			// above.
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;

			return dim;
		}
	}

	/**
	 * Returns the minimum dimensions needed to layout the components
	 * contained in the specified target container.
	 */
	public Dimension minimumLayoutSize(Container target) {
		// Same computation as preferredLayoutSize, but built from each component's minimum size.
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			Dimension nwDim = new Dimension(0, 0);
			if (nwComponent != null) {
				nwDim = nwComponent.getMinimumSize();
				nwDim.width += hgap;
				nwDim.height += vgap;
			}
			Dimension neDim = new Dimension(0, 0);
			if (neComponent != null) {
				neDim = neComponent.getMinimumSize();
				neDim.width += hgap;
				neDim.height += vgap;
			}
			Dimension swDim = new Dimension(0, 0);
			if (swComponent != null) {
				swDim = swComponent.getMinimumSize();
				swDim.width += hgap;
				swDim.height += vgap;
			}
			Dimension seDim = new Dimension(0, 0);
			if (seComponent != null) {
				seDim = seComponent.getMinimumSize();
				seDim.width += hgap;
				seDim.height += vgap;
			}
			Dimension cDim = new Dimension(0, 0);
			if (centerComponent != null) {
				cDim = centerComponent.getMinimumSize();
			}
			Dimension nDim = new Dimension(0, 0);
			if (northComponents != null) {
				for (Component comp : northComponents) {
					Dimension compDim = comp.getMinimumSize();
					nDim.width = Math.max(nDim.width, compDim.width);
					nDim.height += compDim.height + vgap;
				}
			}
			Dimension sDim = new Dimension(0, 0);
			if (southComponents != null) {
				for (Component comp : southComponents) {
					Dimension compDim = comp.getMinimumSize();
					sDim.width = Math.max(sDim.width, compDim.width);
					sDim.height += compDim.height + vgap;
				}
			}
			Dimension wDim = new Dimension(0, 0);
			if (westComponents != null) {
				for (Component comp : westComponents) {
					Dimension compDim = comp.getMinimumSize();
					wDim.width += compDim.width + hgap;
					wDim.height = Math.max(wDim.height, compDim.height);
				}
			}
			Dimension eDim = new Dimension(0, 0);
			if (eastComponents != null) {
				for (Component comp : eastComponents) {
					Dimension compDim = comp.getMinimumSize();
					eDim.width += compDim.width + hgap;
					eDim.height = Math.max(eDim.height, compDim.height);
				}
			}
			dim = new Dimension(0, 0);
			if (wDim.width <= Math.max(nwDim.width, swDim.width) && eDim.width <= Math.max(neDim.width, seDim.width)) {
				dim.width += Math.max(nwDim.width, swDim.width) + Math.max(Math.max(nDim.width, cDim.width), sDim.width) + Math.max(neDim.width, seDim.width);
				dim.height += Math.max(Math.max(nwDim.height + swDim.height, nDim.height + cDim.height + sDim.height), neDim.height + seDim.height);
			} else if (nDim.height <= Math.max(nwDim.height, neDim.height) && sDim.height <= Math.max(swDim.height, seDim.height)) {
				dim.width += Math.max(Math.max(nwDim.width + neDim.width, wDim.width + cDim.width + eDim.width), swDim.width + seDim.width);
				dim.height += Math.max(Math.max(wDim.height, cDim.height), eDim.height) + Math.max(nwDim.height, neDim.height) + Math.max(swDim.height, seDim.height);
			} else {
				dim.width += Math.max(Math.max(nwDim.width, swDim.width), wDim.width) + Math.max(Math.max(nDim.width, cDim.width), sDim.width) + Math.max(Math.max(neDim.width, seDim.width), eDim.width);
				dim.height += Math.max(Math.max(nwDim.height, neDim.height), nDim.height) + Math.max(Math.max(wDim.height, cDim.height), eDim.height) + Math.max(Math.max(swDim.height, seDim.height), sDim.height);
			}
			
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;

			return dim;
		}
	}

	/**
	 * The maximum is unbounded, so a parent layout may stretch this container as far as it likes.
	 */
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Both alignments report the middle of the container.
	 */
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached between calls; every size or layout call measures the components again, so
	 * there is nothing to discard here.
	 */
	public void invalidateLayout(Container target) {
	}

	/**
	 * Lays out the container. This method lets each component take its preferred size by reshaping the 
	 * components in the target container in order to satisfy the constraints of this layout.
	 */
	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int top = insets.top;
			// bottom and right are absolute coordinates of the inner edges, so corner and band
			// positions are measured back from them.
			int bottom = target.getHeight() - insets.bottom;
			int left = insets.left;
			int right = target.getWidth() - insets.right;

			// Reduce the size to fit neatly between the container's insets.
			int targetWidth = right - left;
			int targetHeight = bottom - top;

			// width and height of the corner components, including the gaps
			Dimension nwDim = new Dimension(0, 0);
			if (nwComponent != null) {
				nwDim = nwComponent.getPreferredSize();
				// Each corner is set at its exact preferred size and anchored to its own corner.
				// The gap is added only after setBounds, so the stored dimension includes the gap
				// but the bounds do not.
				nwComponent.setBounds(left, top, nwDim.width, nwDim.height);
				nwDim.width += hgap;
				nwDim.height += vgap;
			}
			Dimension neDim = new Dimension(0, 0);
			if (neComponent != null) {
				neDim = neComponent.getPreferredSize();
				neComponent.setBounds(right - neDim.width, top, neDim.width, neDim.height);
				neDim.width += hgap;
				neDim.height += vgap;
			}
			Dimension swDim = new Dimension(0, 0);
			if (swComponent != null) {
				swDim = swComponent.getPreferredSize();
				swComponent.setBounds(left, bottom - swDim.height, swDim.width, swDim.height);
				swDim.width += hgap;
				swDim.height += vgap;
			}
			Dimension seDim = new Dimension(0, 0);
			if (seComponent != null) {
				seDim = seComponent.getPreferredSize();
				seComponent.setBounds(right-seDim.width, bottom-seDim.height, seDim.width, seDim.height);
				seDim.width += hgap;
				seDim.height += vgap;
			}
			// The west and east bands are only measured here; they are placed after the north and
			// south bands, once the top and bottom row heights are known.
			Dimension wDim = new Dimension(0, 0);
			if (westComponents != null) {
				for (Component comp : westComponents) {
					Dimension compDim = comp.getPreferredSize();
					wDim.width += compDim.width + hgap;
					wDim.height = Math.max(wDim.height, compDim.height);
				}
			}
			Dimension eDim = new Dimension(0, 0);
			if (eastComponents != null) {
				for (Component comp : eastComponents) {
					Dimension compDim = comp.getPreferredSize();
					eDim.width += compDim.width + hgap;
					eDim.height = Math.max(eDim.height, compDim.height);
				}
			}
			
			// The side columns take the widest of the two corners and the whole band on that side,
			// so the north and south bands span only the space between them.
			int leftCornerWidth = Math.max(Math.max(nwDim.width, swDim.width), wDim.width);
			int rightCornerWidth = Math.max(Math.max(neDim.width, seDim.width), eDim.width);
			Dimension nDim = new Dimension(0, 0);
			if (northComponents.size() > 0) {
				// The copy lets the reverse flag change the placement order without altering the
				// stored add order.
				ArrayList<Component> northComps = new ArrayList<Component>(northComponents);
				if (reverseNorth) Collections.reverse(northComps);
				
				int y = top;
				
				for (Component comp : northComps) {
					Dimension compDim = comp.getPreferredSize();
					comp.setSize(targetWidth - leftCornerWidth - rightCornerWidth, compDim.height);
					// The width is the space between the side columns, the height is the
					// component's preferred height, and each row starts one vgap below the
					// previous one.
					comp.setBounds(left + leftCornerWidth, y, right - rightCornerWidth - (left + leftCornerWidth), compDim.height);
					y += compDim.height + vgap;
					nDim.width = Math.max(nDim.width, compDim.width);
					nDim.height += compDim.height + vgap;
				}
			}

			Dimension sDim = new Dimension(0, 0);
			if (southComponents.size() > 0) {
				ArrayList<Component> southComps = new ArrayList<Component>(southComponents);
				// South components are placed from the bottom edge upward, so the copy is reversed
				// when the flag is off to keep add order from top to bottom. With [B1, B2], B2
				// goes at the bottom and B1 above it; with the flag on, B1 sits at the bottom.
				if (!reverseSouth) Collections.reverse(southComps);
				
				int y = bottom;
				
				for (Component comp : southComps) {
					Dimension compDim = comp.getPreferredSize();
					comp.setSize(targetWidth - leftCornerWidth - rightCornerWidth, compDim.height);
					comp.setBounds(left + leftCornerWidth, y - compDim.height, right - rightCornerWidth - (left + leftCornerWidth), compDim.height);
					y -= compDim.height + vgap;
					sDim.width = Math.max(sDim.width, compDim.width);
					sDim.height += compDim.height + vgap;

				}
			}
			
			// These row heights include the north and south bands just placed, so the side bands
			// start below the taller of the corner or the band.
			int topCornerHeight = Math.max(Math.max(nwDim.height, neDim.height), nDim.height);
			int bottomCornerHeight = Math.max(Math.max(swDim.height, seDim.height), sDim.height);
			if (westComponents.size() > 0) {
				ArrayList<Component> westComps = new ArrayList<Component>(westComponents);
				if (reverseWest) Collections.reverse(westComps);
				
				int x = left;
				int y = top + topCornerHeight;
				
				for (Component comp : westComps) {
					Dimension compDim = comp.getPreferredSize();
					// Each west component is as tall as the space between the top and bottom rows.
					// The setBounds height works out to the same value because y equals top plus
					// topCornerHeight.
					compDim.height = targetHeight - topCornerHeight - bottomCornerHeight;
					comp.setSize(compDim.width, compDim.height);
					comp.setBounds(x, y, compDim.width, bottom - bottomCornerHeight - y);
					x += compDim.width + hgap;
				}	
			}

			if (eastComponents.size() > 0) {
				ArrayList<Component> eastComps = new ArrayList<Component>(eastComponents);
				// East components are placed from the right edge leftward, so the copy is reversed
				// unless the flag is set, which keeps add order from left to right.
				if (!reverseEast) Collections.reverse(eastComps);
				
				int x = right;
				int y = top + topCornerHeight;
				
				for (Component comp : eastComps) {
					Dimension compDim = comp.getPreferredSize();
					compDim.height = targetHeight - topCornerHeight - bottomCornerHeight;
					comp.setSize(compDim.width, compDim.height);
					comp.setBounds(x - compDim.width, y, compDim.width, bottom - bottomCornerHeight - y);
					x -= compDim.width + hgap;
				}	

			}
			if (centerComponent != null) {
				int leftSide = Math.max(nwDim.width, swDim.width);
				int rightSide = Math.max(neDim.width, seDim.width);
				int topSide = Math.max(nwDim.height, neDim.height);
				int bottomSide = Math.max(swDim.height, seDim.height);
				int x;
				int y;
				int w;
				int h;
				// These are the same three cases as in the size methods, but with strict
				// comparisons, so a band exactly as wide as its corner column falls through to a
				// later case here.
				if (wDim.width < leftSide && eDim.width < rightSide) {
					// west and east fit beside the corners: center spans between north and south
					x = left + leftCornerWidth;
					// In the first case the center runs from just under the north band to just
					// above the south band, inside the corner columns. For example, a 400 target
					// height with north 60 and south 30 gives h = 310.
					y = top + nDim.height;
					w = targetWidth - leftCornerWidth - rightCornerWidth;
					h = targetHeight - nDim.height - sDim.height;
				} else if (nDim.height < topSide && sDim.height < bottomSide) {
					// north and south fit beside the corners: center spans between west and east
					x = left + wDim.width;
					// In the second case the center runs from the west band's edge to the east
					// band's edge, between the corner rows.
					y = top + topCornerHeight;
					w = targetWidth - wDim.width - eDim.width;
					h = targetHeight - topCornerHeight - bottomCornerHeight;
				} else {
					// In the third case the center fills the middle cell bounded by the widest
					// side columns and the tallest top and bottom rows.
					x = left + leftCornerWidth;
					y = top + topCornerHeight;
					w = targetWidth - leftCornerWidth - rightCornerWidth;
					h = targetHeight - topCornerHeight - bottomCornerHeight;
				}
				centerComponent.setSize(w, h);
				centerComponent.setBounds(x, y, w, h);
				
			}
			
		}
	}

	/**
	 * Tests the corner border layout manager. Constructs a corner border layout with gaps of 5 pixels, 
	 * adds components to every region, and displays the resulting frame.
	 */
	public static void main(String arg[]) {
		JFrame frame = new JFrame();
		frame.setTitle("Border Layout Test");
		frame.setSize(new Dimension(640, 480));
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		JPanel content = new JPanel();
		// A 5-pixel gap in both directions is used, so each corner counts 5 more than its
		// preferred size.
		CornerBorderLayout layout = new CornerBorderLayout(5, 5);
		content.setLayout(layout);

		// NORTH
		content.add(new JButton("Top Button 1"), NORTH);
		content.add(new JButton("Top Button 2"), NORTH);
		content.add(new JButton("Top Button 3"), NORTH);

		// SOUTH
		content.add(new JButton("Bottom Button 1"), SOUTH);
		content.add(new JButton("Bottom Button 2"), SOUTH);
		// The south flag is flipped once, so the first-added south button ends up at the bottom
		// edge.
		layout.setReverseLayout(SOUTH);

		// WEST
		content.add(new JButton("Left Button 1"), WEST);
		content.add(new JButton("Left Button 2"), WEST);

		// EAST
		content.add(new JButton("Right Button 1"), EAST);
		content.add(new JButton("Right Button 2"), EAST);

		// CENTER
		JButton center = new JButton("Center");
		content.add(center, CENTER);

		// CORNERS
		Dimension cornerSize = new Dimension(250, 130);
		Dimension cornerSize2 = new Dimension(150, 50);
		center.setText("center all");
		JPanel panel;
		panel = new JPanel();
		// Each corner's preferred size is 150x50; with the gaps, the corner columns count 155 wide
		// and the corner rows 55 tall.
		panel.setPreferredSize(cornerSize2);
		panel.setBackground(Color.BLUE );
		content.add(panel, NW);
		panel = new JPanel();
		panel.setPreferredSize(cornerSize2);
		panel.setBackground(Color.BLUE );
		panel.add(new JButton("Top Right"));
		content.add(panel, NE);
		panel = new JPanel();
		panel.setPreferredSize(cornerSize2);
		panel.setBackground(Color.BLUE );
		panel.add(new JButton("Bottom Left"));
		content.add(panel, SW);
		panel = new JPanel();
		panel.setPreferredSize(cornerSize2);
		panel.setBackground(Color.BLUE );
		panel.add(new JButton("Bottom Right"));
		content.add(panel, SE);
		
		frame.getContentPane().add(content);
		frame.setVisible(true);
	}
}
