/*
 * Title bar of a TitleBarPanel. It paints the inherited gradient and then draws the owner's title
 * text in black. The text sits between the leading icon and the trailing collapse arrow, is
 * clipped to that gap and is vertically centered inside the border insets.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;

class TitlePanel extends CustomGradientPanel {


	private static final long serialVersionUID = 3448540122262425256L;
	/**
	 * Owner whose title, icon and mouseOnIcon fields are read on every paint.
	 */
	final TitleBarPanel titleBarPanel;
	
	public TitlePanel(TitleBarPanel titleBarPanel, int direction, Color cstart, Color cend) {
		super(direction, cstart, cend);
		
		this.titleBarPanel = titleBarPanel;
	}

	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2D = (Graphics2D) g;    
        // A border must be set. TitleBarPanel installs a 5-pixel empty border, and without one
        // getBorder() would return null here.
        Insets insets = this.getBorder().getBorderInsets(this);
        int width = this.getWidth() - (insets.left + insets.right);
        int height = this.getHeight() - (insets.top + insets.bottom);

        g2D.translate(insets.left, insets.top); 

        Shape originalClip = g2D.getClip();
        // Room is reserved for the icon and the arrow, each plus 5 pixels. For example, a 200-wide
        // panel with 5-pixel insets gives width 190. A 16-pixel icon gives leftedge 21, a 12-pixel
        // arrow gives rightedge 17, and titleWidth is 152.
        int leftedge = 0;
        
        if (titleBarPanel.icon != null) {
        	leftedge = titleBarPanel.icon.getIconWidth() + 5;
        }
        
        int rightedge = titleBarPanel.mouseOnIcon.getIconWidth() + 5;
        
        int titleWidth = width - (leftedge + rightedge);
        g2D.setClip(leftedge, originalClip.getBounds().y, titleWidth, originalClip.getBounds().height);
        
        g2D.setColor(Color.BLACK);
        // The baseline is (height - ascent) / 2 + ascent. For example, height 20 and ascent 12
        // give 4 + 12 = 16, which centers the glyphs' ascent in the bar.
        double hgt = g2D.getFontMetrics(g2D.getFont()).getLineMetrics(titleBarPanel.title, g).getAscent();
        g2D.drawString(titleBarPanel.title, leftedge, (int) ((height - hgt) / 2.0 + hgt));
        g2D.setClip(originalClip);        
        // Undoes the inset translation so painting that follows uses the panel's own coordinates.
        g2D.translate(-insets.left, -insets.top);
	}
	
	
}
