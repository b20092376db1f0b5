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
import javax.swing.border.EmptyBorder;

/**
 * A simple layout manager that can layout components in rows above,
 * below, to the left, and to the right of a centered component.  Supports
 * several alignments and reversing layout direction.  This layout can
 * be considered a more specific version of the {@link java.awt.BorderLayout} 
 * manager where North, South, East and West columns may have multiple panels, 
 * and the center panel can optionally be vertically and horizontally non-stretchy.
 */
public class StackedBorderLayout implements LayoutManager2 {

	/**
	 * A constraint that indicates the component should be layed out as on the 
	 * width of the container above the centered panel.  Reversal of the 
	 * direction will cause the component to be picked up by the previous layout 
	 * directive.
	 */
	public static final String NORTH = "North";

	/**
	 * A constraint that indicates the component should be layed out as on 
	 * the width of the container above the centered panel starting from the 
	 * left.   Reversal of the direction will cause the component to be picked 
	 * up by the previous layout directive.
	 */
	public static final String NORTH_LEFT = "NorthLeft";

	/**
	 * A constraint that indicates the component should be layed out as on the 
	 * width of the container above the centered panel in the center.   
	 * Reversal of the direction will cause the component to be picked up by 
	 * the previous layout directive.
	 */
	public static final String NORTH_CENTER = "NorthCenter";

	/**
	 * A constraint that indicates the component should be layed out as on the 
	 * width of the container above the centered panel starting from the 
	 * right.   Reversal of the direction will cause the component to be 
	 * picked up by the previous layout directive.
	 */
	public static final String NORTH_RIGHT = "NorthRight";

	/**
	 * A constraint that indicates the component should be layed out as on the 
	 * width of the container below the centered panel.  Reversal of the 
	 * direction will cause the component to be picked up by the previous 
	 * layout directive.
	 */
	public static final String SOUTH = "South";

	/**
	 * A constraint that indicates the component should be layed out as on the 
	 * width of the container below the centered panel starting from the left.   
	 * Reversal of the direction will cause the component to be picked up by 
	 * the previous layout directive.
	 */
	public static final String SOUTH_LEFT = "SouthLeft";

	/**
	 * A constraint that indicates the component should be layed out as on the 
	 * width of the container below the centered panel in the center.   Reversal 
	 * of the direction will cause the component to be picked up by the previous 
	 * layout directive.
	 */
	public static final String SOUTH_CENTER = "SouthCenter";

	/**
	 * A constraint that indicates the component should be layed out as on the 
	 * width of the container below the centered panel starting from the right.   
	 * Reversal of the direction will cause the component to be picked up by 
	 * the previous layout directive.
	 */
	public static final String SOUTH_RIGHT = "SouthRight";

	/**
	 * A constraint that indicates the component should be layed out along the 
	 * height of the container to the left of the centered panel.  Reversal of 
	 * the direction will cause the component to be picked up by the previous 
	 * layout directive.
	 */
	public static final String WEST = "West";
	
	/**
	 * A constraint that indicates the component should be layed out along the 
	 * height of the container to the left of the centered panel starting from 
	 * the top.  Reversal of the direction will cause the component to be picked 
	 * up by the previous layout directive.
	 */
	public static final String WEST_TOP = "WestTop";
	
	/**
	 * A constraint that indicates the component should be layed out along the 
	 * height of the container to the left of the centered panel in the center.  
	 * Reversal of the direction will cause the component to be picked up by the 
	 * previous layout directive.
	 */
	public static final String WEST_CENTER = "WestCenter";
	
	/**
	 * A constraint that indicates the component should be layed out along the 
	 * height of the container to the left of the centered panel starting from 
	 * the bottom.  Reversal of the direction will cause the component to be 
	 * picked up by the previous layout directive.
	 */
	public static final String WEST_BOTTOM = "WestBottom";
	
	/**
	 * A constraint that indicates the component should be layed out along the 
	 * height of the container to the right of the centered panel.  Reversal of 
	 * the direction will cause the component to be picked up by the previous 
	 * layout directive.
	 */
	public static final String EAST = "East";
	
	/**
	 * A constraint that indicates the component should be layed out along the 
	 * height of the container to the right of the centered panel starting from 
	 * the top.  Reversal of the direction will cause the component to be picked 
	 * up by the previous layout directive.
	 */
	public static final String EAST_TOP = "EastTop";
	
	/**
	 * A constraint that indicates the component should be layed out along the 
	 * height of the container to the right of the centered panel in the center.  
	 * Reversal of the direction will cause the component to be picked up by the 
	 * previous layout directive.
	 */
	public static final String EAST_CENTER = "EastCenter";
	
	/**
	 * A constraint that indicates the component should be layed out along the 
	 * height of the container to the right of the centered panel starting from 
	 * the bottom.  Reversal of the direction will cause the component to be 
	 * picked up by the previous layout directive.
	 */
	public static final String EAST_BOTTOM = "EastBottom";

	/**
	 * A constraint that indicates the component should be layed out to fit 
	 * entirely into the remaining space not used by other components.
	 */
	public static final String CENTER = "Center";
	
	/**
	 * A constraint that indicates the component should be layed out to fit 
	 * entirely into the remaining space not used by other components.  The 
	 * size of the component will not stretch to fill the remaining space 
	 * vertically, or horizontally.  The component will be aligned into the 
	 * center of the remaining space.
	 */
	public static final String CENTER_NONSTRETCHED = "CenterNonStretched";
	
	
	/**
	 * Each side keeps its components in add order, across all alignment variants of that side;
	 * that order decides which entry sits nearest the container edge.
	 */
	private ArrayList<CompactComponent> northComponents;
	private ArrayList<CompactComponent> southComponents;
	private ArrayList<CompactComponent> westComponents;
	private ArrayList<CompactComponent> eastComponents;
	/**
	 * Only one center entry is kept; adding another CENTER or CENTER_NONSTRETCHED replaces it, and
	 * the replaced component is no longer positioned by this layout.
	 */
	private CompactComponent centerComponent =  null;
	
	/**
	 * Each flag reverses the stacking order of a whole side, including its LEFT/CENTER/RIGHT or
	 * TOP/CENTER/BOTTOM entries. South and east are walked in reverse by default in
	 * layoutContainer, so false gives every side the same add-order reading.
	 */
	private boolean reverseNorth = false;
	private boolean reverseSouth = false;
	private boolean reverseWest = false;
	private boolean reverseEast = false;
	/**
	 * Gaps are used as given with no range check; hgap separates entries across, vgap separates
	 * rows.
	 */
	private int hgap;
	private int vgap;
		
	/**
	 * Creates a border layout manager with horizontal and vertical spacing of zero pixels between widgets.
	 */
	public StackedBorderLayout() {
		this(0,0);
	}
	
	/**
	 * Creates a border layout manager with specified spacing between widgets.
	 */
	public StackedBorderLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;

		this.northComponents = new ArrayList<CompactComponent>();
		this.southComponents = new ArrayList<CompactComponent>();
		this.westComponents = new ArrayList<CompactComponent>();
		this.eastComponents = new ArrayList<CompactComponent>();

	}
	
	/**
	 * Toggles the layout direction for the specified constraint.
	 * @param constraint The constraint for which to flip the layout direction.
	 * @throws IllegalArgumentException if this is not a valid constraint type.
	 */
	public void setReverseLayout(Object constraint) {
		// A null constraint fails the instanceof test too, so null and non-strings get the same
		// exception.
		if (constraint == null || !(constraint instanceof String)) {
			throw new IllegalArgumentException("constraint must be a string");
		}
		// Only the four plain side names are accepted; passing NORTH_LEFT throws even though it
		// lives on the north side. Each call flips the flag, so two calls with the same side undo
		// each other.
		if (constraint.equals(NORTH)) {
			reverseNorth = !reverseNorth;
		}
		else if (constraint.equals(SOUTH)) {
			reverseSouth = !reverseSouth;
		}
		else if (constraint.equals(EAST)) {
			reverseEast = !reverseEast;
		}
		else if (constraint.equals(WEST)) {
			reverseWest = !reverseWest;
		}
		else {
			throw new IllegalArgumentException("invalid or unknown constraint: " + constraint);
		}		
	}

	/**
	 * Adds a component to the stacked layout. 
	 * Each component must have a constraint that is set from a constant.
	 * @param component the component to add to the container
	 * @param constraint a constraint object defining where to add the component 
	 * @throws IllegalArgumentException if the constraint type is invalid
	 */
	public void addLayoutComponent(Component component, Object constraint) {		
		// Holds the AWT tree lock, as Container does while changing its children, so the lists
		// don't change during a layout pass.
		synchronized (component.getTreeLock()) {
			// A null constraint is treated as plain CENTER, the same as java.awt.BorderLayout.
			if (constraint == null) {
				centerComponent = new CompactComponent(this, component, CENTER);
			}
			else if (!(constraint instanceof String)) {
				throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
			}
			else {
				// The wrapper is built before the constraint is checked; an unknown string still
				// throws below and nothing is stored.
				CompactComponent compactComponent = new CompactComponent(this, component, (String) constraint);

				if (constraint.equals(CENTER) || constraint.equals(CENTER_NONSTRETCHED)) {
					centerComponent = compactComponent;
				} else if (constraint.equals(NORTH) || constraint.equals(NORTH_LEFT) || constraint.equals(NORTH_CENTER) || constraint.equals(NORTH_RIGHT)) {
					this.northComponents.add(compactComponent);
				} else if (constraint.equals(SOUTH) || constraint.equals(SOUTH_LEFT) || constraint.equals(SOUTH_CENTER) || constraint.equals(SOUTH_RIGHT)) {
					this.southComponents.add(compactComponent);
				} else if (constraint.equals(WEST) || constraint.equals(WEST_TOP) || constraint.equals(WEST_CENTER) || constraint.equals(WEST_BOTTOM)) {
					this.westComponents.add(compactComponent);
				} else if (constraint.equals(EAST) || constraint.equals(EAST_TOP) || constraint.equals(EAST_CENTER) || constraint.equals(EAST_BOTTOM)) {
					this.eastComponents.add(compactComponent);
				} else {
					throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraint);				
				}
			}
		}
	}
	
	/**
	 * Not supported.
	 */
	@Deprecated
	public void addLayoutComponent(String name, Component component) {
       // Use the LayoutManager2 method instead.
    }
	
	/**
	 * Removes the specified component from the layout.
	 * @param component the component to be removed. 
	 */
	public void removeLayoutComponent(Component component) {
		// The component is looked up in center, north, south, east, west order and removed from
		// the first place it is found only.
		synchronized (component.getTreeLock()) {
			if (centerComponent != null && centerComponent.component.equals(component)) {
				centerComponent = null;
				return;
			}

			for (CompactComponent compactComponent : northComponents) {
				if (compactComponent.component.equals(component)) {
					// Removing inside the for-each works only because the method returns right
					// after; continuing the loop would throw ConcurrentModificationException.
					northComponents.remove(compactComponent);
					return;
				}
			}

			for (CompactComponent compactComponent : southComponents) {
				if (compactComponent.component.equals(component)) {
					southComponents.remove(compactComponent);
					return;
				}
			}

			for (CompactComponent compactComponent : eastComponents) {
				if (compactComponent.component.equals(component)) {
					eastComponents.remove(compactComponent);
					return;
				}
			}

			for (CompactComponent compactComponent : westComponents) {
				if (compactComponent.component.equals(component)) {
					westComponents.remove(compactComponent);
					return;
				}
			}
		}
	}
	
	 /**
	 * Returns the preferred dimensions for this layout given the 
	 * components in the specified target container.
	 * @param container the container that needs to be laid out 
	 * @return the preferred dimensions for laying out the subcomponents of the specified container 
	 */
	public Dimension preferredLayoutSize(Container container)	{
		synchronized (container.getTreeLock()) {
			// West, east and center widths add up into one row whose height is the tallest of
			// them; north and south rows are then stacked above and below, widening the result if
			// one of them is wider than that row.
			Dimension dim = new Dimension(0, 0);
			
			if (this.westComponents.size() > 0) {
				for (CompactComponent compactComponent : this.westComponents) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getPreferredSize();
						// The last entry of a side gets no trailing gap; a separate gap toward the
						// center follows below. Example with hgap 5 and west widths 50 and 30:
						// 50+5+30 = 85, then 90 if a center or east entry exists.
						int adjustedHGap = (this.westComponents.indexOf(compactComponent) == this.westComponents.size() - 1) ? 0 : hgap;
						dim.width += compactDim.width + adjustedHGap;
						dim.height = Math.max(dim.height, compactDim.height);
					}
				}
				// The separating gap depends on the lists holding entries, not on their
				// visibility, and matches the gap layoutContainer adds.
				if (centerComponent != null || this.eastComponents.size() > 0) {
					dim.width += hgap;
				}

			}
			if (this.eastComponents.size() > 0) {
				for (CompactComponent compactComponent : this.eastComponents) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getPreferredSize();
						int adjustedHGap = (this.eastComponents.indexOf(compactComponent) == this.eastComponents.size() - 1) ? 0 : hgap;
						dim.width += compactDim.width + adjustedHGap;
						dim.height = Math.max(dim.height, compactDim.height);
					}
				}

				if (centerComponent != null) {
					dim.width += hgap;
				}
			}
			if (centerComponent != null && centerComponent.isVisible()) {
				Dimension compactDim = centerComponent.getPreferredSize();
				dim.width += compactDim.width;
				dim.height = Math.max(dim.height, compactDim.height);
			}
			if (this.northComponents.size() > 0) {
				for (CompactComponent compactComponent : this.northComponents) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getPreferredSize();
						dim.width = Math.max(dim.width, compactDim.width);
						// Same trailing-gap rule as the sides, using vgap; north adds its
						// separating gap when a center or south entry exists.
						int adjustedVGap = (this.northComponents.indexOf(compactComponent) == this.northComponents.size() - 1) ? 0 : vgap;
						dim.height += compactDim.height + adjustedVGap;
					}
				}
				if (centerComponent != null || this.southComponents.size() > 0) {
					dim.height += vgap;
				}

			}
			if (this.southComponents.size() > 0) {
				for (CompactComponent compactComponent : this.southComponents) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getPreferredSize();
						dim.width = Math.max(dim.width, compactDim.width);
						int adjustedVGap = (this.southComponents.indexOf(compactComponent) == this.southComponents.size() - 1) ? 0 : vgap;
						dim.height += compactDim.height + adjustedVGap;
					}
				}
				if (centerComponent != null) {
					dim.height += vgap;
				}
			}
			// Insets are added last, so all gap arithmetic above is inside the border.
			Insets insets = container.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
			
			return dim;
		}
	}
	
	/**
	 * Returns the minimum dimensions needed to layout the components
	 * contained in the specified target container.
	 * @param container the component which needs to be laid out 
	 * @return the minimum dimensions to lay out the subcomponents of the specified container 
	 */
	public Dimension minimumLayoutSize(Container container)	{
		synchronized (container.getTreeLock()) {
			// Unlike the preferred size, every visible entry adds its gap, including the last one
			// of a side, and no separating gaps between sides are added. Example with hgap 5 and
			// west minimum widths 50 and 30: 50+5+30+5 = 90.
			Dimension dim = new Dimension(0, 0);

			if (this.westComponents != null) {
				for (CompactComponent compactComponent : this.westComponents) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getMinimumSize();
						dim.width += compactDim.width + hgap;
						dim.height = Math.max(dim.height, compactDim.height);
					}
				}
			}
			if (this.eastComponents != null) {
				for (CompactComponent compactComponent : this.eastComponents) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getMinimumSize();
						dim.width += compactDim.width + hgap;
						dim.height = Math.max(dim.height, compactDim.height);
					}
				}
			}
			if (centerComponent != null && centerComponent.isVisible()) {
				Dimension compactDim = centerComponent.getMinimumSize();
				dim.width += compactDim.width;
				dim.height = Math.max(dim.height, compactDim.height);
			}
			if (this.northComponents != null) {
				for (CompactComponent compactComponent : this.northComponents) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getMinimumSize();
						dim.width = Math.max(dim.width, compactDim.width);
						dim.height += compactDim.height + vgap;
					}
				}
			}
			if (this.southComponents != null) {
				for (CompactComponent compactComponent : this.southComponents) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getMinimumSize();
						dim.width = Math.max(dim.width, compactDim.width);
						dim.height += compactDim.height + vgap;
					}
				}
			}
			Insets insets = container.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;

			return dim;
		}
	}

	/**
	 * Maximum layout dimension is not supported for {@link StackedBorderLayout}, a copy of {@link Integer#MAX_VALUE} will be returned.
	 * @param container
	 */
	public Dimension maximumLayoutSize(Container container) {
		// No upper bound, so a LayoutManager2-aware parent may stretch this container as far as it
		// likes.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	/**
	 * Lays out the container. This method lets each component take 
	 * its preferred size by reshaping the components in the 
	 * target container in order to satisfy the constraints of 
	 * this <code>StackedBorderLayout</code> object.
	 * @param container the container to be laid out
	 */
	public void layoutContainer(Container container) {
		synchronized (container.getTreeLock()) { 
			// Space is carved from the outside in: north rows, then south rows take the full inner
			// width, then west and east columns take only the height left between them, and the
			// center gets the rectangle that remains. Changing this order changes which side owns
			// the corners.
			Insets insets = container.getInsets();
			int top = insets.top;
			int bottom = container.getHeight() - insets.bottom;
			int left = insets.left;
			int right = container.getWidth() - insets.right;

			if (this.northComponents.size() > 0) {
				// Iterates a copy so reversal never reorders the stored list.
				ArrayList<CompactComponent> tempList = new ArrayList<CompactComponent>(this.northComponents);

				if (this.reverseNorth) {
					Collections.reverse(tempList);
				}
				for (CompactComponent compactComponent : tempList) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getPreferredSize();
						compactComponent.setSize(compactDim);
						// Every north entry takes its own row, the LEFT/CENTER/RIGHT variants
						// included; two aligned entries never share a row.
						if (compactComponent.position.equals(NORTH_LEFT)) {
							compactComponent.setBounds(left, top, compactDim.width, compactDim.height);
						} else if (compactComponent.position.equals(NORTH_CENTER)) {
							// Centered within the inner width. Example: left 20, right 620, width
							// 100 gives 20 + (300 - 50) = 270.
							compactComponent.setBounds(left + ((right - left) / 2 - compactDim.width / 2), top, compactDim.width, compactDim.height);
						} else if (compactComponent.position.equals(NORTH_RIGHT)) {
							compactComponent.setBounds(right - compactDim.width, top, compactDim.width, compactDim.height);
						} else {
							// Plain NORTH stretches to the full inner width at its preferred
							// height.
							compactComponent.setSize(right - left, compactDim.height);
							compactComponent.setBounds(left, top, right - left, compactDim.height);
						}
						
						// indexOf finds entries by component identity through
						// CompactComponent.equals; the last entry in walk order gets no trailing
						// gap.
						int adjustedVGap = (tempList.indexOf(compactComponent) == tempList.size() - 1) ? 0 : vgap;
						top += compactDim.height + adjustedVGap;
					}
				}
				// Mirrors the separating gap in preferredLayoutSize so the computed size and the
				// placement agree.
				if (centerComponent != null || this.southComponents.size() > 0) {
					top += vgap;
				}

			}
			if (this.southComponents.size() > 0) {
				ArrayList<CompactComponent> tempList = new ArrayList<CompactComponent>(this.southComponents);

				// South is filled from the bottom edge upward, so the list is reversed by default
				// to put the last added entry at the bottom, giving the same top-to-bottom reading
				// order as north.
				if (!this.reverseSouth) {
					Collections.reverse(tempList);
				}

				for (CompactComponent compactComponent : tempList) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getPreferredSize();
						// Height is clamped to the space still free between the north rows and the
						// current bottom, so a south entry never starts above top; bottom still
						// moves up by the full preferred height.
						int availableSpace = bottom - top;
						compactComponent.setSize(compactDim);
						if (compactComponent.position.equals(SOUTH_LEFT)) {
							compactComponent.setBounds(left, bottom - Math.min(availableSpace, compactDim.height), compactDim.width, Math.min(availableSpace, compactDim.height));
						} else if (compactComponent.position.equals(SOUTH_CENTER)) {
							compactComponent.setBounds(left + ((right - left) / 2 - compactDim.width / 2), (bottom - Math.min(availableSpace, compactDim.height)), compactDim.width, Math.min(availableSpace, compactDim.height));
						} else if (compactComponent.position.equals(SOUTH_RIGHT)) {
							compactComponent.setBounds(right - compactDim.width, bottom - Math.min(availableSpace, compactDim.height), compactDim.width, Math.min(availableSpace, compactDim.height));
						} else {
							compactComponent.setSize(right - left, compactDim.height);
							compactComponent.setBounds(left, bottom - Math.min(availableSpace, compactDim.height), (right - left), Math.min(availableSpace, compactDim.height));
						}

						int adjustedVGap = (tempList.indexOf(compactComponent) == tempList.size() - 1) ? 0 : vgap;
						bottom -= compactDim.height + adjustedVGap;
					}
				}
				
				if (centerComponent != null) {
					bottom -= vgap;
				}
			}

			if (this.westComponents.size() > 0) {
				ArrayList<CompactComponent> tempList = new ArrayList<CompactComponent>(this.westComponents);

				if (this.reverseWest) {
					Collections.reverse(tempList);
				}

				for (CompactComponent compactComponent : tempList) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getPreferredSize();
						compactComponent.setSize(compactDim);
						if (compactComponent.position.equals(WEST_TOP)) {
							compactComponent.setBounds(left, top, compactDim.width, compactDim.height);
						} else if (compactComponent.position.equals(WEST_CENTER)) {
							compactComponent.setBounds(left, top + ((bottom - top) / 2 - compactDim.height / 2), compactDim.width, compactDim.height);
						} else if (compactComponent.position.equals(WEST_BOTTOM)) {
							compactComponent.setBounds(left, bottom - compactDim.height, compactDim.width, compactDim.height);
						} else {
							// Plain WEST stretches over the height left between the north and
							// south rows.
							compactComponent.setSize(compactDim.width, bottom - top);
							compactComponent.setBounds(left, top, compactDim.width, bottom - top);
						}

						int adjustedHGap = (tempList.indexOf(compactComponent) == tempList.size() - 1) ? 0 : hgap;
						left += compactDim.width + adjustedHGap;
					}
				}
				
				if (centerComponent != null || this.eastComponents.size() > 0) {
					left += hgap;
				}
			}
			if (this.eastComponents.size() > 0) {
				ArrayList<CompactComponent> tempList = new ArrayList<CompactComponent>(this.eastComponents);

				// Like south, east is filled from the right edge inward and reversed by default so
				// entries read left to right in add order.
				if (!this.reverseEast) {
					Collections.reverse(tempList);
				}

				for (CompactComponent compactComponent : tempList) {
					if (compactComponent.isVisible()) {
						Dimension compactDim = compactComponent.getPreferredSize();
						// The x position is clamped to the free width, but only plain EAST also
						// clamps its width; the aligned variants keep their preferred width.
						int availableSpace = right - left;
						compactComponent.setSize(compactDim);
						if (compactComponent.position.equals(EAST_TOP)) {
							compactComponent.setBounds(right - Math.min(availableSpace, compactDim.width), top, compactDim.width, compactDim.height);
						} else if (compactComponent.position.equals(EAST_CENTER)) {
							// Example: top 50, bottom 450, height 30 gives middleCenter 50 + (200
							// - 15) = 235.
							int empty = (bottom - top);
							int filled = compactDim.height;
							int middleCenter = top + (empty / 2 - filled / 2);
							compactComponent.setBounds(right - Math.min(availableSpace, compactDim.width), middleCenter, compactDim.width, compactDim.height);
						} else if (compactComponent.position.equals(EAST_BOTTOM)) {
							int adjustedBottomY = (bottom - compactDim.height);
							compactComponent.setBounds(right - Math.min(availableSpace, compactDim.width), adjustedBottomY, compactDim.width, compactDim.height);
						} else {
							compactComponent.setSize(compactDim.width, bottom - top);
							compactComponent.setBounds(right - Math.min(availableSpace, compactDim.width), top, Math.min(availableSpace, compactDim.width), bottom - top);
						}

						int adjustedHGap = (tempList.indexOf(compactComponent) == tempList.size() - 1) ? 0 : hgap;
						right -= compactDim.width + adjustedHGap;
					}
				}

				if (centerComponent != null) {
					right -= hgap;
				}
			}
			if (centerComponent != null && centerComponent.isVisible()) {
				// A non-stretched center keeps its preferred size, centered in the remaining
				// rectangle and cut down when it doesn't fit. Example: left 100, right 500,
				// preferred width 500 gives x = max(100, 100 - 50) = 100 and width 400.
				if (centerComponent.position.equals(CENTER_NONSTRETCHED)) {
					Dimension centerDim = centerComponent.getPreferredSize();
					int x = Math.max(left, left + (((right - left) - centerDim.width) / 2));
					int y = Math.max(top, top + (((bottom - top) - centerDim.height) / 2));
					int width = Math.min(centerDim.width, right - left);
					int height = Math.min(centerDim.height, bottom - top);
					centerComponent.setBounds(x, y, width, height);
				} else {
					// Plain center fills exactly the rectangle the sides left over.
					centerComponent.setBounds(left, top, right - left, bottom - top);
				}
			}
		}
	}	

	 /**
	  * Returns the alignment along the x axis. This specifies how
	  * the component would like to be aligned relative to other 
	  * components. The value should be a number between 0 and 1
	  * where 0 represents alignment along the origin, 1 is aligned
	  * the furthest away from the origin, 0.5 is centered, etc.
	  * @return the float alignment for this layout
	  */
	public float getLayoutAlignmentX(Container target) {
		// Centered on both axes.
		return 0.5f;
	}

	/**
	 * Returns the alignment along the y axis. This specifies how
	 * the component would like to be aligned relative to other 
	 * components. The value should be a number between 0 and 1
	 * where 0 represents alignment along the origin, 1 is aligned
	 * the furthest away from the origin, 0.5 is centered, etc.
	 * @return the float alignment for this layout
	 */
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Invalidates the layout. This layout keeps no cached information,
	 * so nothing is done.
	 * @param target the container for which to invalidate the layout
	 */
	public void invalidateLayout(Container target) {
	}

	/**
	 * Demo that places every constraint on one panel with a 20-pixel empty border, 5-pixel gaps
	 * and a non-stretched blue center.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setTitle("Border Layout Test");
		frame.setSize(new Dimension(640,480));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(20,20,20,20));
		panel.setLayout(new StackedBorderLayout(5,5));
		
		panel.add(new JButton("Top Button 1"), StackedBorderLayout.NORTH);
		panel.add(new JButton("North Left"), StackedBorderLayout.NORTH_LEFT);
		panel.add(new JButton("North Center"), StackedBorderLayout.NORTH_CENTER);
		panel.add(new JButton("North Right"), StackedBorderLayout.NORTH_RIGHT);
		panel.add(new JButton("Bottom Button 1"), StackedBorderLayout.SOUTH);
		panel.add(new JButton("South Left"), StackedBorderLayout.SOUTH_LEFT);
		panel.add(new JButton("South Center"), StackedBorderLayout.SOUTH_CENTER);
		panel.add(new JButton("South Right"), StackedBorderLayout.SOUTH_RIGHT);
		panel.add(new JButton("Left Button 1"), StackedBorderLayout.WEST);
		panel.add(new JButton("Left Top"), StackedBorderLayout.WEST_TOP);
		panel.add(new JButton("Left Center"), StackedBorderLayout.WEST_CENTER);
		panel.add(new JButton("Left Bottom"), StackedBorderLayout.WEST_BOTTOM);
		panel.add(new JButton("Right Button 1"), StackedBorderLayout.EAST);
		panel.add(new JButton("East Top"), StackedBorderLayout.EAST_TOP);
		panel.add(new JButton("East Center"), StackedBorderLayout.EAST_CENTER);
		panel.add(new JButton("East Bottom"), StackedBorderLayout.EAST_BOTTOM);

		JPanel centerPanel = new JPanel();
		centerPanel.setBackground(Color.BLUE);
		centerPanel.add(new JButton("Center"));
		
		panel.add(centerPanel, StackedBorderLayout.CENTER_NONSTRETCHED);
		
		frame.getContentPane().add(panel);
		frame.pack();
		frame.setVisible(true);
	}
}
