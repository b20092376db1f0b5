package onyx.framework.controls;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that paints no background of its own, so whatever lies behind it shows through.
 */
public class TransPanel extends JPanel {

	public TransPanel() {
		super();
		setOpaque(false);
	}

	public TransPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
}
