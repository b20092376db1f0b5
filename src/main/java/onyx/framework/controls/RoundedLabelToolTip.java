/*
 * Builds a tooltip that draws a rounded white box with a drop shadow, a graded gray frame and a
 * black outline, then draws the text and icon of a caller-supplied JLabel inside it. The tooltip
 * hands painting and sizing to RoundedLabelToolTipUI, so the label, not the tooltip's own tip
 * text, decides what appears and how large the tip is. addNotify clears opacity on the tooltip and
 * its parent so the area outside the rounded corners stays see-through. main shows the tooltip on
 * a button and a text field.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicToolTipUI;

public class RoundedLabelToolTip extends JToolTip {
	private static final long serialVersionUID = -2846723355876482597L;

	public RoundedLabelToolTip(JLabel label) {
		setUI(new RoundedLabelToolTipUI(label));
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());
		setBackground(Color.ORANGE);
	}

	@Override
	public void addNotify() {
		super.addNotify();

		// The parent is the popup container; it is made non-opaque too so its background does not
		// fill the corners around the rounded shape.
		setOpaque(false); // for other PLAFs

		Container parent = getParent();
		if (parent instanceof JComponent)
			((JComponent) parent).setOpaque(false);
	}

	/**
	 * Sets the text shown by the tooltip's label.
	 * 
	 * @param tip
	 *            - text of the tip
	 */
	public void setText(String tip) {
		((RoundedLabelToolTipUI) getUI()).setText(tip);
	}

	/**
	 * setToolTipText registers each component with the tooltip manager; the text shown comes from
	 * the label given in createToolTip, because the UI paints and sizes from that label.
	 */
	public static void main(String a[]) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(300, 300);
		frame.setTitle("Rounded Label ToolTip Example");

		JButton button = new JButton("Hello, world") {
			private static final long serialVersionUID = 5554612602525953202L;

			@Override
			public final JToolTip createToolTip() {

				JLabel label = new JLabel("This is a JButton test", null,
						JLabel.LEFT);
				RoundedLabelToolTip tip = new RoundedLabelToolTip(label);
				tip.setComponent(this);
				return tip;
			}

		};
		button.setToolTipText("duh");
		JTextField tf = new JTextField("Hello there") {
			private static final long serialVersionUID = -2504644430989340073L;

			@Override
			public final JToolTip createToolTip() {
				JLabel label = new JLabel("This is a JTextField test", null,
						JLabel.LEFT);
				RoundedLabelToolTip tip = new RoundedLabelToolTip(label);
				tip.setComponent(this);
				return tip;
			}

		};
		tf.setToolTipText("duh");
		JPanel p = new JPanel();
		p.setBackground(Color.RED);
		p.add(button);
		p.add(tf);
		frame.getContentPane().add(p);
		frame.setVisible(true);
	}

	/**
	 * Paints and sizes the tooltip from the wrapped label; it keeps no state besides the label and
	 * the font read at construction.
	 */
	public static class RoundedLabelToolTipUI extends BasicToolTipUI {

		private static final int BORDER_WIDTH = 5;

		private JLabel label;

		private Font font = null;

		public RoundedLabelToolTipUI(JLabel label) {
			this.label = label;
			// The look-and-feel label font goes on both the label and the Graphics, so the
			// measured layout matches the drawn text.
			font = UIManager.getFont("Label.font");
			if (font != null)
				this.label.setFont(font);

		}

		public void setText(String tip) {
			label.setText(tip);
		}

		/**
		 * The label's icon must be null or an ImageIcon, since paint casts it.
		 */
		public void paint(Graphics g, JComponent c) {

			Graphics2D g2 = (Graphics2D) g;
			if (font != null)
				g2.setFont(font);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			Dimension dim;
			dim = c.getSize();

			// draw shadow
			g2.setColor(new Color(0, 0, 0, 64));
			// The shadow is the same rounded shape moved 4 pixels down and right, so it shows only
			// along the right and bottom edges.
			g2.fillRoundRect(BORDER_WIDTH - 1, BORDER_WIDTH - 1, dim.width
					- BORDER_WIDTH, dim.height - BORDER_WIDTH, BORDER_WIDTH * 2,
					BORDER_WIDTH * 2);

			// draw fill colour
			g2.setColor(Color.WHITE);
			g2.fillRoundRect(0, 0, dim.width - BORDER_WIDTH + 1, dim.height
					- BORDER_WIDTH + 1, BORDER_WIDTH * 2, BORDER_WIDTH * 2);

			// draw frame
			for (int i = 0; i < BORDER_WIDTH; i++) {
				// Five nested rounded rects, each inset by 1 and 2 pixels smaller, with gray 220,
				// 227, 234, 241, 248 going inward, give a frame that lightens toward the centre.
				int factor = 255 - 7 * (BORDER_WIDTH - i);
				g2.setColor(new Color(factor, factor, factor));
				g2.fillRoundRect(i, i, dim.width - BORDER_WIDTH + 1 - i * 2,
						dim.height - BORDER_WIDTH + 1 - i * 2, BORDER_WIDTH * 2,
						BORDER_WIDTH * 2);
			}

			// draw frame2
			g2.setColor(Color.WHITE);
			g2.fillRoundRect(BORDER_WIDTH, BORDER_WIDTH, dim.width
					- BORDER_WIDTH * 3 + 1, dim.height - BORDER_WIDTH * 3 + 1,
					BORDER_WIDTH * 2, BORDER_WIDTH * 2);

			// draw frame3
			g.setColor(Color.BLACK);
			g.drawRoundRect(0, 0, dim.width - BORDER_WIDTH, dim.height
					- BORDER_WIDTH, BORDER_WIDTH * 2, BORDER_WIDTH * 2);
			
			// paint the label
			ImageIcon icon = (ImageIcon) label.getIcon();
			String text = label.getText();

			// compute icon and text rectangles
			Rectangle iconR = new Rectangle();
			Rectangle textR = new Rectangle();
			Rectangle paintViewR = new Rectangle();
			Insets paintViewInsets = new Insets(0, 0, 0, 0);

			// Text area insets are 10 at top and left and 15 at right and bottom, leaving room for
			// the frame and the shadow.
			Insets temp = new Insets(10, 10, BORDER_WIDTH * 3, BORDER_WIDTH * 3);
			paintViewInsets.left = temp.left;
			paintViewInsets.right = temp.right;
			paintViewInsets.top = temp.top;
			paintViewInsets.bottom = temp.bottom;
			paintViewR.x = paintViewInsets.left;
			paintViewR.y = paintViewInsets.top;
			paintViewR.width = dim.width
					- (paintViewInsets.left + paintViewInsets.right);
			paintViewR.height = dim.height
					- (paintViewInsets.top + paintViewInsets.bottom);

			// Works out the icon and text rectangles inside paintViewR using the label's
			// alignment, text position and gap settings.
			SwingUtilities.layoutCompoundLabel(label,
					g.getFontMetrics(),
					text, icon, label.getVerticalAlignment(),
					label.getHorizontalAlignment(),
					label.getVerticalTextPosition(),
					label.getHorizontalTextPosition(), paintViewR, iconR, textR,
					label.getIconTextGap());
			// The text baseline is the top of textR plus the font's point size.
			g.setColor(Color.BLACK);
			// draw text
			g.drawString(text, textR.x, textR.y + g.getFont().getSize());

			// draw icon if exists
			if (icon != null)
				g.drawImage(icon.getImage(), iconR.x, iconR.y, null);
		}

		/**
		 * Empty or null label text gives a zero size, so nothing is drawn; otherwise the label
		 * size grows by 25 in width and 20 in height, e.g. 120 by 16 becomes 145 by 36.
		 */
		public Dimension getPreferredSize(JComponent c) {
			if (label.getText() == null || label.getText().length() == 0)
				return new Dimension(0, 0);
			Dimension d = label.getPreferredSize();
			d.width += 10;
			d.height += 10;
			d.width += BORDER_WIDTH * 3;
			d.height += BORDER_WIDTH * 2;
			return d;
		}
	}
}
