/*
 * Replaces the stock split-pane look with a divider of fixed thickness, light gray one-touch
 * arrows and a dotted grip. The constructor installs the UI on the given pane itself, which
 * creates the single MySplitPaneDivider instance that later calls reuse. The divider's
 * DividerLayout places or hides the arrow buttons, and showButtons lets callers hide either one.
 * While a non-continuous drag is under way, finishedPaintingChildren draws a translucent bar at
 * the drag position instead of moving the real divider.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class RaisedSplitPaneUI extends BasicSplitPaneUI {
	/**
	 * Black at alpha 96 of 255, so the drag preview darkens what lies under it without hiding it.
	 */
	private Color dividerColor = new Color(0, 0, 0, 96);
	private MySplitPaneDivider divider;
	/**
	 * Extra pixels added to the base thickness of 8 that getPreferredSize gives the divider.
	 */
	int deltaSize = 0;

	public RaisedSplitPaneUI(JSplitPane splitPane) {
		this(splitPane, 0);
	}

	public RaisedSplitPaneUI(JSplitPane splitPane, int deltaSize) {
		this.deltaSize = deltaSize;
		// Installing the UI calls createDefaultDivider, so the divider exists once construction
		// ends; deltaSize is assigned first so it is set by then.
		super.installUI(splitPane);
	}

	/**
	 * Shares the lazy creation with createDefaultDivider, so both return the same divider and one
	 * UI never owns two.
	 */
	public BasicSplitPaneDivider getDivider() {
		if (divider == null)
			divider = new MySplitPaneDivider(this);
		return divider;
	}

	public BasicSplitPaneDivider createDefaultDivider() {
		if (divider == null)
			divider = new MySplitPaneDivider(this);
		return divider;
	}

	/**
	 * Needs the divider built during installUI; the divider ignores a button that has not been
	 * created yet.
	 */
	public void showButtons(boolean left, boolean right) {
		divider.showButtons(left, right);
	}

	public void finishedPaintingChildren(JSplitPane sp, Graphics g) {
		// Paints only for this UI's own pane, while a drag is active (last drag location not -1),
		// with continuous layout off and no heavyweight drag in progress.
		if (sp == splitPane && getLastDragLocation() != -1
				&& !isContinuousLayout() && !draggingHW) {
			Dimension size = splitPane.getSize();

			g.setColor(dividerColor);
			// The bar is dividerSize - 1 thick across the pane: a vertical strip at the drag x for
			// a horizontal split, a horizontal strip at the drag y otherwise.
			if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
				g.fillRect(getLastDragLocation(), 0, dividerSize - 1,
						size.height - 1);
			else
				g.fillRect(0, getLastDragLocation(), size.width - 1,
						dividerSize - 1);
		}
	}

	class MySplitPaneDivider extends BasicSplitPaneDivider {
		private static final long serialVersionUID = -72363230217305704L;
		/**
		 * Minimum width and height of both arrow buttons, two pixels under the look-and-feel
		 * one-touch button size.
		 */
		private int oneTouchSize;
		/**
		 * When false, the layout puts the buttons near the divider's start (offset 2 along it, 0
		 * across) instead of around its middle.
		 */
		boolean centerOneTouchButtons = true;

		public MySplitPaneDivider(BasicSplitPaneUI spui) {
			super(spui);
			setLayout(new DividerLayout());
			oneTouchSize = UIManager.getInt("SplitPane.oneTouchButtonSize") - 2;
		}

		public void showButtons(boolean left, boolean right) {
			if (leftButton != null)
				leftButton.setVisible(left);

			if (rightButton != null)
				rightButton.setVisible(right);
		}

		/**
		 * Keeps the base class's length and fixes only the thickness across the split axis, e.g.
		 * deltaSize 4 gives a 12 pixel divider.
		 */
		public Dimension getPreferredSize() {
			Dimension ds = super.getPreferredSize();
			RaisedSplitPaneUI.this.getSplitPane().isOneTouchExpandable();
			if (orientation == JSplitPane.VERTICAL_SPLIT)
				ds.height = 8 + RaisedSplitPaneUI.this.deltaSize;
			else
				ds.width = 8 + RaisedSplitPaneUI.this.deltaSize;
			return ds;
		}

		/**
		 * The button shows only a filled light gray triangle: content fill, border and focus
		 * painting are off, it stays out of focus traversal and it shows a hand cursor.
		 */
		protected JButton createLeftOneTouchButton() {
			JButton b = new JButton() {
				private static final long serialVersionUID = 1834008477333457366L;

				// borders are never applied to this button
				public void setBorder(Border border) {
				}

				public void paint(Graphics g) {
					if (splitPane != null) {
						int[] xs = new int[3];
						int[] ys = new int[3];
						int blockSize;

						g.setColor(this.getBackground());

						g.setColor(Color.lightGray);
						// draw the arrow
						if (orientation == JSplitPane.VERTICAL_SPLIT) {
							// Vertical split: apex at (h,0) and base from (0,h) to (2h,h), an
							// upward arrow twice as wide as the button is high, e.g. h = 6 gives
							// (6,0), (0,6), (12,6).
							blockSize = getHeight();
							xs[0] = blockSize;
							xs[1] = 0;
							xs[2] = blockSize << 1;
							ys[0] = 0;
							ys[2] = blockSize;
							ys[1] = blockSize;
							g.drawPolygon(xs, ys, 3);
						} else {
							// Horizontal split: points (w,0), (0,w), (w,2w), an arrow pointing
							// left that is twice as tall as the button is wide.
							blockSize = getWidth();
							xs[2] = blockSize;
							xs[0] = blockSize;
							xs[1] = 0;
							ys[0] = 0;
							ys[1] = blockSize;
							ys[2] = blockSize << 1;
						}
						g.fillPolygon(xs, ys, 3);
					}
				}

				public boolean isFocusTraversable() {
					return false;
				}

			};
			b.setMinimumSize(new Dimension(oneTouchSize, oneTouchSize));
			b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			b.setFocusPainted(false);
			b.setBorderPainted(false);
			b.setContentAreaFilled(false);
			b.setRequestFocusEnabled(false);
			return b;
		}

		protected JButton createRightOneTouchButton() {
			JButton b = new JButton() {
				private static final long serialVersionUID = -6805753132517980262L;

				// borders are never applied to this button
				public void setBorder(Border border) {
				}

				// Returns the hand cursor whatever cursor was set on the button.
				public Cursor getCursor() {
					return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				}

				public void paint(Graphics g) {
					if (splitPane != null) {
						int[] xs = new int[3];
						int[] ys = new int[3];
						int blockSize;
						g.setColor(this.getBackground());

						// draw the arrow
						if (orientation == JSplitPane.VERTICAL_SPLIT) {
							// Vertical split: base from (0,0) to (2h,0) and apex at (h,h), a
							// downward arrow.
							blockSize = getHeight();
							xs[0] = blockSize;
							xs[1] = blockSize << 1;
							xs[2] = 0;
							ys[0] = blockSize;
							ys[2] = 0;
							ys[1] = 0;
						} else {
							// Horizontal split: points (0,0), (w,w), (0,2w), an arrow pointing
							// right.
							blockSize = getWidth();
							xs[2] = 0;
							xs[0] = 0;
							xs[1] = blockSize;
							ys[0] = 0;
							ys[1] = blockSize;
							ys[2] = blockSize << 1;
						}
						g.setColor(Color.lightGray);
						g.fillPolygon(xs, ys, 3);
					}
				}

				public boolean isFocusTraversable() {
					return false;
				}

			};
			b.setMinimumSize(new Dimension(oneTouchSize, oneTouchSize));
			b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			b.setFocusPainted(false);
			b.setContentAreaFilled(false);
			b.setBorderPainted(false);
			b.setRequestFocusEnabled(false);
			return b;
		}

		@Override
		public void paint(Graphics g) {

			// The base paint runs first so the arrow buttons appear before the grip marks are
			// added.
			super.paint(g);

			int w = (int) getBounds().getWidth();
			int h = (int) getBounds().getHeight();
			Color color = Color.lightGray;

			if (orientation == JSplitPane.VERTICAL_SPLIT) {
				int y = (h / 2) - 1;
				g.setColor(color);
				// Each mark is a tiny L, three pixels from two short lines, repeated every 6
				// pixels over the middle half; e.g. w = 200 puts 17 marks at x = 50, 56, up to
				// 146.
				if (!RaisedSplitPaneUI.this.getSplitPane().isOneTouchExpandable()) {
					for (int i = (int) (w * 0.25); i < (int) (w * 0.75); i += 6) {
						g.drawLine(i, y, i + 1, y);
						g.drawLine(i, y, i, y + 1);
					}
				}
			} else {
				int x = (w / 2) - 1;
				g.setColor(color);
				// With one-touch buttons, two runs of marks leave a gap of three button heights on
				// each side of the centre; e.g. h = 400 with 10 pixel buttons runs upward from 170
				// down to 104 and downward from 230 to 296.
				if (RaisedSplitPaneUI.this.getSplitPane().isOneTouchExpandable()
						&& leftButton != null) {
					for (int i = (int) ((double) getHeight() / 2 - leftButton
							.getHeight() * 3); i > (int) (h * 0.25); i -= 6) {
						g.drawLine(x, i, x + 1, i);
						g.drawLine(x, i, x, i + 1);
					}
					for (int i = (int) ((double) getHeight() / 2 + leftButton
							.getHeight() * 3); i < (int) (h * 0.75); i += 6) {
						g.drawLine(x, i, x + 1, i);
						g.drawLine(x, i, x, i + 1);
					}
				} else {
					for (int i = (int) (h * 0.25); i < (int) (h * 0.75); i += 6) {
						g.drawLine(x, i, x + 1, i);
						g.drawLine(x, i, x, i + 1);
					}
				}
			}
		}

		/**
		 * Lays out the divider.
		 */
		public class DividerLayout implements LayoutManager {

			protected DividerLayout() {
			}

			/**
			 * Acts only on this divider, and only after both buttons exist.
			 */
			public void layoutContainer(Container c) {
				if (leftButton != null && rightButton != null
						&& c == MySplitPaneDivider.this) {

					if (splitPane.isOneTouchExpandable()) {
						// Block size is the divider's own height less 4, so the arrows fit inside
						// a horizontal bar with 2 pixels spare on each side.
						int oneTouchWidth = getHeight() - 4;
						int height = c.getSize().height;

						if (orientation == JSplitPane.VERTICAL_SPLIT) {
							int extraY = (height - oneTouchWidth) / 2;
							int blockSize = oneTouchWidth;
							// Each button is 4 blocks wide and 1 high; both start at centre - 3
							// blocks, e.g. width 400 with block 8 gives xB 176, left 176 to 208,
							// right 208 to 240.
							int xB = centerOneTouchButtons ? c.getSize().width
									/ 2 - blockSize * 3 : 2;
							int yB = centerOneTouchButtons ? extraY : 0;

							// A lone visible button is moved 2 blocks to the right, e.g. to x 192
							// in the example above.
							if (leftButton.isVisible()
									&& rightButton.isVisible()) {
								leftButton.setBounds(xB, yB, blockSize << 2,
										blockSize);
								rightButton.setBounds(xB + (blockSize << 2), yB,
										blockSize << 2, blockSize);
							} else if (leftButton.isVisible())
								leftButton.setBounds(xB + (blockSize << 1), yB,
										blockSize << 2, blockSize);
							else if (rightButton.isVisible())
								rightButton.setBounds(xB + (blockSize << 1), yB,
										blockSize << 2, blockSize);
						}
						else {
							int width = c.getSize().width;
							// Horizontal split: block is the divider width less 4, each button is
							// 1 block wide and 2 high, and the pair starts at centre - 3 blocks.
							int blockSize = getWidth() - 4;
							int extraX = (width - blockSize) / 2;
							int xX = centerOneTouchButtons ? extraX : 0;
							int xY = centerOneTouchButtons ? c.getSize().height
									/ 2 - blockSize * 3 : 2;

							// Both visible leaves a 2 block gap, e.g. height 400 and block 8 give
							// the left button y 176 to 192 and the right one y 208 to 224; a lone
							// button goes to y 192.
							if (leftButton.isVisible()
									&& rightButton.isVisible()) {

								leftButton.setBounds(xX, xY, blockSize,
										blockSize << 1);
								rightButton.setBounds(xX,
										xY + (blockSize << 2), blockSize,
										blockSize << 1);
							} else if (leftButton.isVisible())
								leftButton.setBounds(xX, xY + (blockSize << 1),
										blockSize, blockSize << 1);
							else if (rightButton.isVisible())
								rightButton.setBounds(xX, xY
										+ (blockSize << 1), blockSize, blockSize << 1);
						}
					} else {
						// Moves both buttons to a 1 pixel spot outside the divider so they cannot
						// be seen or clicked when one-touch expansion is off.
						leftButton.setBounds(-5, -5, 1, 1);
						rightButton.setBounds(-5, -5, 1, 1);
					}
				}
			}

			/**
			 * Returns 0 by 0 for any other container or before the split pane is known.
			 */
			public Dimension minimumLayoutSize(Container c) {
				if (c != MySplitPaneDivider.this || splitPane == null)
					return new Dimension(0, 0);
				int width;
				int height;
				Dimension buttonMinSize = null;

				if (splitPane.isOneTouchExpandable()
						&& leftButton != null)
					buttonMinSize = leftButton.getMinimumSize();

				Insets insets = getInsets();

				// Both sides start at the divider size; the cross axis grows to fit the left
				// button's minimum size plus insets only when one-touch is on, and the length
				// along the split is set to 1.
				width = height = getDividerSize();

				if (orientation == JSplitPane.VERTICAL_SPLIT) {
					if (buttonMinSize != null) {
						int th = buttonMinSize.height;
						if (insets != null)
							th += insets.top + insets.bottom;
						height = Math.max(height, th);
					}
					width = 1;
				} else {
					if (buttonMinSize != null) {
						int tw = buttonMinSize.width;
						if (insets != null)
							tw += insets.left + insets.right;
						width = Math.max(width, tw);
					}
					height = 1;
				}
				return new Dimension(width, height);
			}

			/**
			 * Preferred size is the same as the minimum.
			 */
			public Dimension preferredLayoutSize(Container c) {
				return minimumLayoutSize(c);
			}

			public void removeLayoutComponent(Component c) {
			}

			public void addLayoutComponent(String string, Component c) {
			}
		}
	}
}
