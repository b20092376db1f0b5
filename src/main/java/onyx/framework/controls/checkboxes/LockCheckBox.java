/*
 * A checkbox that shows an open lock image when unchecked and a closed lock image when checked,
 * with a main method that displays one in a frame.
 */
package onyx.framework.controls.checkboxes;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;

/**
 * LockCheckBox implements the lock icon.
 * It is simply a checkbox with predetermined lock images.
 */
public class LockCheckBox extends JCheckBox {
	
	private static final long serialVersionUID = -7263776662052855138L;
	
	/**
	 * Static, so the two images are loaded once and shared by every LockCheckBox.
	 */
	private static final ImageIcon openIcon   = ImageUtil.createImageIcon(LockCheckBox.class, "images/openLock.png");
	private static final ImageIcon closedIcon = ImageUtil.createImageIcon(LockCheckBox.class, "images/closedLock.png");
	
	public LockCheckBox() {
		super();
		// The selected icon shows when checked; the plain icon covers the unchecked state and
		// replaces the usual check glyph.
		this.setSelectedIcon(closedIcon);
		this.setIcon(openIcon);
	}
	
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		JPanel panel;
		(panel = new JPanel()).add(new LockCheckBox());
		frame.add(panel);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
