/*
 * Wraps an AWT component with its position constraint and owning layout, and forwards visibility,
 * size and bounds calls to it. Equality depends only on which component instance is wrapped, so
 * list lookups by wrapper match on component alone.
 */
package onyx.framework.controls.layout;

import java.awt.Component;
import java.awt.Dimension;

class CompactComponent {
	public Component component;
	public String position;
    final StackedBorderLayout layout;

	public CompactComponent(StackedBorderLayout layout, Component component, String position) {
        this.layout = layout;
		this.component = component;
		this.position = position;
	}
	
	public boolean isVisible() {
		return component.isVisible();
	}
	
	public Dimension getPreferredSize() {
		return component.getPreferredSize();
	}

	public Dimension getMinimumSize() {
		return component.getMinimumSize();
	}

	public void setSize(Dimension dim) {
		component.setSize(dim);
	}
	
	public void setSize(int width, int height) {
		component.setSize(width, height);
	}

	public void setBounds(int x, int y, int width, int height) {
		component.setBounds(x, y, width, height);
	}
	
	/**
	 * Position and layout are ignored, so the same component wrapped under two constraints
	 * compares equal.
	 */
	public boolean equals(Object o) {
	    if (o == this) return true;
	    if (o instanceof CompactComponent) {
	        CompactComponent cc = (CompactComponent) o;
	        if (this.component == cc.component)
	        	return true;
	        else
	        	return false;
	    }
	    return false;
	}

	/**
	 * A null component gives 0.
	 */
	public int hashCode() {
		if (component != null)
			return component.hashCode();
		else
			return 0;
	}
}
