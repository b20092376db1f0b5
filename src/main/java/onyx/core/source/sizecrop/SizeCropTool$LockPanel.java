package onyx.core.source.sizecrop;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * This panel holds the lock button and draws bracket lines that join it to the width and height
 * rows.
 */
class LockPanel extends JPanel {

	private static final long serialVersionUID = 1887833988468867103L;

	final SizeCropTool owner;
	
	public LockPanel(SizeCropTool owner) {
		super();
		
		this.owner = owner;
		
		setOpaque(false);
		setLayout(new StackedBorderLayout());
		
		// set our lock button based on default values
		owner.lockButton = new LockButton(owner);
		this.add(owner.lockButton, "CenterNonStretched");
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		owner.lockButton.setEnabled(enabled);
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		Dimension d = getSize();
		Point p = owner.lockButton.getLocation();
		
		g.setColor(isEnabled() ? owner.fg : owner.fgd);
		
		// top connector line down to the lock button
		g.drawLine(0, 0, d.width / 2, 0);
		// The lines stop 3 px above and below the button, which leaves a gap around it.
		g.drawLine(d.width / 2, 0, d.width / 2, p.y - 3);
		
		// bottom connector line up to the lock button
		g.drawLine(0, d.height - 1, d.width / 2, d.height - 1);
		g.drawLine(d.width / 2, d.height - 1, d.width / 2, p.y + owner.lockButton.getHeight() + 3);
	}
}
