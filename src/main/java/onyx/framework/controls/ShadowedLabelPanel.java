/*
 * Builds a drop-shadow effect for a label. A copy of the label in the shadow color is shifted
 * right and down by the given offsets and stacked under the original with an OverlayLayout. The
 * copy sits in nested box panels whose leading struts create the offset. The panel is then fixed
 * to its preferred size.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

public class ShadowedLabelPanel extends JPanel {

	private static final long serialVersionUID = -7862381161175942201L;

	
	/**
	 * The label passed in is added to this panel and has its alignment changed to the top-left
	 * corner. If it has an icon, that icon must be an ImageIcon.
	 */
	public ShadowedLabelPanel(JLabel label, Color shadowColor, int horzOffset, int vertOffset)
	{
		super();
	    
	    label.setAlignmentX(Component.LEFT_ALIGNMENT);
	    label.setAlignmentY(Component.TOP_ALIGNMENT);
          
	    JPanel shadowPanel;	    
	    (shadowPanel = new JPanel()).setAlignmentX(Component.LEFT_ALIGNMENT);
	    shadowPanel.setAlignmentY(Component.TOP_ALIGNMENT);
	    shadowPanel.setOpaque(false);
	    shadowPanel.setLayout(new BoxLayout(shadowPanel, BoxLayout.Y_AXIS));
	    // The vertical strut pushes the shadow down by vertOffset pixels. The horizontal strut in
	    // the inner panel pushes it right by horzOffset.
	    shadowPanel.add(Box.createVerticalStrut(vertOffset));
	    
	    JPanel innerPanel;
	    (innerPanel = new JPanel()).setAlignmentX(Component.LEFT_ALIGNMENT);
	    innerPanel.setAlignmentY(Component.TOP_ALIGNMENT);
	    innerPanel.setOpaque(false);
	    innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
	    innerPanel.add(Box.createHorizontalStrut(horzOffset));
	    
	    JLabel shadowLabel;
        (shadowLabel = new JLabel()).setText(label.getText());
        
        if (label.getIcon() != null)
        {
            // The shadow copy gets a grayed version of the label's icon. The text alone takes the
            // shadow color.
            Image img = GrayFilter.createDisabledImage(((ImageIcon)label.getIcon()).getImage());
            shadowLabel.setIcon(new ImageIcon(img));
        } 
        
        shadowLabel.setAlignmentX(label.getAlignmentX());
	    shadowLabel.setAlignmentY(label.getAlignmentY());
	    shadowLabel.setFont(label.getFont());
	    shadowLabel.setForeground(shadowColor);
	    
	    innerPanel.add(shadowLabel);
	    shadowPanel.add(innerPanel);	
	    this.setAlignmentX(Component.CENTER_ALIGNMENT);
	    this.setAlignmentY(Component.CENTER_ALIGNMENT);
	    this.setOpaque(false);
	    // Both children are left and top aligned, so the overlay places them at the same origin.
	    // The label is added first, so Swing paints it above the shadow panel.
	    this.setLayout(new OverlayLayout(this));
	    this.add(label);
	    this.add(shadowPanel);

	    Dimension size;
	    // Pinning minimum, maximum and current size to the preferred size stops parent layouts
	    // from stretching the two layers apart.
	    this.setSize(size = this.getPreferredSize());
	    this.setMaximumSize(size);
	    this.setMinimumSize(size);
	}
	
}
