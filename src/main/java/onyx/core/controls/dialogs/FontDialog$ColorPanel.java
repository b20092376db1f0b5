package onyx.core.controls.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import onyx.framework.color.colorchooser.OnxColorChooser;
import onyx.framework.controls.layout.StackedBorderLayout;

/** A panel subclass which provides a simple means to update and render a color for the UI.**/
@SuppressWarnings("serial")
class FontDialog$ColorPanel extends JPanel implements MouseListener {	
	/** The panel within this panel used to render the color.**/
	private JPanel colorPanel = new JPanel();
	/**
	 * Null means no color; the panel then shows a fully transparent swatch.
	 */
	Color color;
	final FontDialog owner;
	
	/**
	 * Creates the panel showing the given color.
	 * @param color The color to be shown.
	 */
	public FontDialog$ColorPanel(FontDialog owner, Color color) {
		this.owner = owner;
		colorPanel.setPreferredSize(new Dimension(10, 15));
		colorPanel.setOpaque(true);
		colorPanel.addMouseListener(this);
		setColor(color);

		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), 
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		this.setLayout(new StackedBorderLayout());
		this.add(colorPanel);
	}
		
	/** Sets the color for the associated component and draws it on the panel.**/
	public void setColor(Color c) {
		this.color = c;	
		// Copying through getRGB keeps the alpha of the chosen color, and the new instance is what
		// the swatch paints.
		this.colorPanel.setBackground(c == null ? new Color(255, 255, 255, 0) : new Color(c.getRGB()));
		this.colorPanel.repaint();	  
	}
	
	/** Opens a color chooser and applies the chosen color to the panel and the preview.**/
	@Override
	public void mouseClicked(MouseEvent e) {
		// Builds a new chooser on each click and stores it on the owner, replacing any earlier
		// one.
		owner.colorChooser = new OnxColorChooser(owner.getDialog(), color, null, true, null, false, true, null);
        owner.colorChooser.setColor(color);
        owner.colorChooser.setVisible(true);
        if (owner.colorChooser.acceptPressed()) {
        	// A null color from an accepted chooser is ignored, so this panel cannot be cleared
        	// back to null by clicking.
        	if (owner.colorChooser.getColor() != null) {
        		this.setColor(owner.colorChooser.getColor());
    	        owner.previewPanel.updatePreview();
        	}
        }
	}
	
	@Override public void mousePressed(MouseEvent e) {}
	@Override public void mouseReleased(MouseEvent e) {}
	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}
	
	private static final long serialVersionUID = 2118573876167676251L;
}
