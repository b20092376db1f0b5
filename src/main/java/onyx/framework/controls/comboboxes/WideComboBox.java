/*
 * JComboBox whose reported width can grow to its preferred width, so a narrow combo can still
 * expose its full content width outside layout. doLayout raises a flag around the superclass
 * layout so that during layout getSize returns the real bounds. Outside layout, with wide enabled,
 * getSize returns the larger of the actual and preferred widths, capped at the screen width. The
 * main method places a plain and a wide combo side by side in a deliberately narrow frame.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WideComboBox<E> extends JComboBox<E> {

	/**
	 * True only while doLayout runs; getSize checks it to decide whether to widen.
	 */
	private boolean layingOut = false;

	private boolean wide = true;

	private static final long serialVersionUID = 5878697853534844644L;

	public WideComboBox(final E[] items) {
		super(items);
	}

	public WideComboBox(final Vector<E> items) {
		super(items);
	}

	public WideComboBox() {
		super();
	}

	public WideComboBox(final ComboBoxModel<E> aModel) {
		super(aModel);
	}

	public boolean isWide() {
		return wide;
	}

	public void setWide(boolean wide) {
		this.wide = wide;
	}

	/**
	 * The try/finally resets the flag even if layout throws, so later getSize calls are not stuck
	 * reporting the unwidened size.
	 */
	@Override
	public void doLayout() {
		try {
			layingOut = true;
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	/**
	 * Example: actual width 50, preferred 180, screen 1920 gives 180; with preferred 2500 the
	 * width is capped at 1920. Height is never changed.
	 */
	@Override
	public Dimension getSize() {
		Dimension dim = super.getSize();
		if (!layingOut && isWide()) {
			// getPreferredSize is read each call, so the widened width follows item changes
			// without extra bookkeeping.
			dim.width = Math.max(dim.width, getPreferredSize().width);
			// Restrict to the screen size
			dim.width = Math.min(dim.width, Toolkit.getDefaultToolkit().getScreenSize().width);
		}
		return dim;
	}

	/**
	 * The 50-pixel-wide frame is narrower than the item strings, so the two combos show the
	 * difference between the plain and the widened size.
	 */
	public static void main(final String[] args) {
		final JFrame frame = new JFrame();
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		final Vector<String> strings = new Vector<String>();
		strings.add("This is the first string");
		strings.add("This is the second string");
		strings.add("This is the third string");
		final JComboBox<String> combo = new JComboBox<String>(strings);
		combo.setAlignmentX(Component.LEFT_ALIGNMENT);
		final WideComboBox<String> wideCombo = new WideComboBox<String>(strings);
		wideCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		final JLabel normalLabel = new JLabel("Normal");
		normalLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(Box.createVerticalGlue());
		panel.add(normalLabel);
		panel.add(combo);
		panel.add(Box.createVerticalStrut(5));
		final JLabel wideLabel = new JLabel("Wide");
		wideLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(wideLabel);
		panel.add(wideCombo);
		panel.add(Box.createVerticalGlue());
		frame.add(panel);
		frame.setSize(50, 200);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
