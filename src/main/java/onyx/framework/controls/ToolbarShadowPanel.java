package onyx.framework.controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A strip placed under a tool bar that paints the tool bar's shadow: dark at its top edge, fading
 * out towards its bottom.
 */
public class ToolbarShadowPanel extends JPanel {

	private static final long serialVersionUID = 4420964744707066447L;

	public ToolbarShadowPanel() {
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		g.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 64), 0, Math.max(getHeight(), 1), new Color(0, 0, 0, 0)));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.dispose();
		super.paintComponent(graphics);
	}
}
