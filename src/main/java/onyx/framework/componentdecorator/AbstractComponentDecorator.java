package onyx.framework.componentdecorator;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * Paints a decoration over (or under) a component without changing the component: a transparent
 * painter lying in the window's layered pane follows the component's place and size and calls
 * paint with the component's coordinates. A layer of 0 or more paints above the component; a
 * negative layer paints behind the window's content, so it shows where the components above it
 * are not opaque.
 */
public abstract class AbstractComponentDecorator {

	private final JComponent component;
	private final int layerOffset;
	private final Painter painter = new Painter();
	private JLayeredPane layeredPane;

	public AbstractComponentDecorator(JComponent component) {
		this(component, 0);
	}

	/**
	 * @param component the component decorated
	 * @param layerOffset 0 or more to paint above the component, negative to paint behind it
	 */
	public AbstractComponentDecorator(JComponent component, int layerOffset) {
		this.component = component;
		this.layerOffset = layerOffset;
		component.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				attach();
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				attach();
			}

			@Override
			public void componentShown(ComponentEvent e) {
				attach();
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				attach();
			}
		});
		component.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				attach();
			}
		});
		component.addHierarchyBoundsListener(new HierarchyBoundsListener() {
			public void ancestorMoved(HierarchyEvent e) {
				attach();
			}

			public void ancestorResized(HierarchyEvent e) {
				attach();
			}
		});
		attach();
	}

	/**
	 * @return the component decorated
	 */
	public JComponent getComponent() {
		return component;
	}

	/**
	 * @return the area to decorate, in the component's coordinates: the whole component
	 */
	public Rectangle getDecorationBounds() {
		return new Rectangle(0, 0, component.getWidth(), component.getHeight());
	}

	/**
	 * Paints the decoration again.
	 */
	public void repaint() {
		painter.repaint();
	}

	/**
	 * Paints the decoration, in the component's coordinates.
	 */
	public abstract void paint(Graphics g);

	/**
	 * Puts the painter into the layered pane of the component's window, over the component, or
	 * takes it out while the component is not showing.
	 */
	private void attach() {
		JLayeredPane pane = component.isShowing() ? JLayeredPane.getLayeredPaneAbove(component) : null;
		if (pane == null && component.isShowing()) {
			javax.swing.JRootPane root = SwingUtilities.getRootPane(component);
			if (root != null) pane = root.getLayeredPane();
		}
		if (pane != layeredPane) {
			if (layeredPane != null) {
				Rectangle old = painter.getBounds();
				layeredPane.remove(painter);
				layeredPane.repaint(old.x, old.y, old.width, old.height);
			}
			layeredPane = pane;
			if (pane != null) {
				Component top = topIn(pane);
				int layer = top instanceof JComponent ? JLayeredPane.getLayer((JComponent) top) : JLayeredPane.DEFAULT_LAYER;
				if (layerOffset >= 0) {
					pane.add(painter, Integer.valueOf(layer + 1));
				} else {
					// Behind everything else of the component's layer.
					pane.add(painter, Integer.valueOf(layer), -1);
				}
			}
		}
		if (layeredPane != null) {
			Rectangle old = painter.getBounds();
			Rectangle r = SwingUtilities.convertRectangle(component.getParent(), component.getBounds(), layeredPane);
			painter.setBounds(r);
			layeredPane.repaint(old.x, old.y, old.width, old.height);
			painter.repaint();
		}
	}

	/**
	 * @return the ancestor of the component that is a direct child of the layered pane
	 */
	private Component topIn(JLayeredPane pane) {
		Component c = component;
		while (c != null && c.getParent() != pane) c = c.getParent();
		return c;
	}

	/**
	 * The transparent component that paints the decoration. It takes no mouse events.
	 */
	private class Painter extends JComponent {

		private static final long serialVersionUID = 1L;

		Painter() {
			setOpaque(false);
		}

		@Override
		public boolean contains(int x, int y) {
			return false;
		}

		@Override
		protected void paintComponent(Graphics g) {
			if (!component.isShowing()) return;
			// Only the part of the component that can be seen is decorated.
			Rectangle visible = component.getVisibleRect();
			Graphics g2 = g.create();
			g2.clipRect(visible.x, visible.y, visible.width, visible.height);
			AbstractComponentDecorator.this.paint(g2);
			g2.dispose();
		}
	}
}
