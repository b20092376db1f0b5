/*
 * A panel framed by a TitledBorder whose title spot holds a real button. A SpringLayout pins the
 * button at the top left and an inner content panel below it, inset by padding plus thickness.
 * setLayout and setView are redirected to the inner panel. When painting, the border is clipped
 * around the button so the frame line does not cross it.
 */
package onyx.framework.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Area;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

public class TitledButtonPanel extends JPanel
{
    private static final long serialVersionUID = -4799172066719196027L;
    private int padding = 2;
    private int thickness = 3;
    /**
     * Half the button's preferred height. It is recomputed in setConstraints and getTopMargin and
     * is used as the frame's top edge when painting.
     */
    private int top = 17;
    private boolean enabled = true;    
    private AbstractButton button;
    private JPanel innerPanel;
    SpringLayout layout;
    /**
     * The border is never installed with setBorder. paintComponent paints it by hand so it can be
     * clipped around the button.
     */
    private TitledBorder titledBorder;


    /**
     * Constructor
     *  
     * @param ab - button to be used as a title
     */
    public TitledButtonPanel(AbstractButton ab)
    {
        super();
        
        button = ab;        
        titledBorder = new TitledBorder(ab.getText());
        button.setSelected(true);
        innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        layout = new SpringLayout();
        // super is needed because the overridden setLayout would send this layout to the inner
        // panel, which already exists at this point.
        super.setLayout(layout);
        super.add(button);
        super.add(innerPanel);
        
        setConstraints();
    }
    
    /**
     * With a 20-pixel-high button, top is 10. With padding 2, the gap is max(0, 2 - 10) = 0. The
     * button sits at the top, thickness + 4 pixels from the left. The inner panel is padding +
     * thickness pixels from the east, west and south edges, and its top starts just below the
     * button.
     */
    public void setConstraints(int padding, int thickness)
    {
        this.padding = padding;
        this.thickness = thickness;
        top = (int) button.getPreferredSize().getHeight() / 2;
        int gap = (padding - top) < 0 ? 0 : padding - top;
        
        layout.putConstraint(SpringLayout.NORTH, button, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, button, thickness + 4, SpringLayout.WEST, this);        
                        
        layout.putConstraint(SpringLayout.EAST, innerPanel, -(padding + thickness), SpringLayout.EAST, this);
        layout.putConstraint(SpringLayout.WEST, innerPanel, (padding + thickness), SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.SOUTH, innerPanel, -(padding + thickness), SpringLayout.SOUTH, this);
        layout.putConstraint(SpringLayout.NORTH, innerPanel, gap, SpringLayout.SOUTH, button);
        this.updateUI();
    }
       
    /**
     * max(padding, top) + max(thickness, top). With padding 2, thickness 3 and top 10, the margin
     * is 10 + 10 = 20.
     */
    private int getTopMargin()
    {
        top = (int) button.getPreferredSize().getHeight() / 2;        
        return (this.padding < top ? top : this.padding) + (this.thickness < top ? top : this.thickness);
    }
    
    /**
     * An inner panel of 100x50 with padding 2, thickness 3 and margin 20 gives a height of 50 + 5
     * + 20 = 75 and a width of 110. A 60-wide button needs 65, so the result is 110 x 77.
     */
    public Dimension getPreferredSize()
    {
        Dimension panelDim = innerPanel.getPreferredSize();
        panelDim.height += padding + thickness + getTopMargin();
        panelDim.width += 2*(padding + thickness);
        Dimension titleDim = button.getPreferredSize();
        titleDim.width += padding + thickness;
        
        return new Dimension(Math.max(panelDim.width, titleDim.width), panelDim.height + 2);
    }
    
    private void setConstraints()
    {
        setConstraints(padding, thickness);
    }
        
    public void setPadding(int padding)
    {
        setConstraints(padding, this.thickness);
    }
    
    public void setThickness(int thickness)
    {
        setConstraints(this.padding, thickness);
    }

    public void setView(Component view)
    {
        innerPanel.add(view, BorderLayout.CENTER);
    }
    
    public void addAction(ActionListener al)
    {
    	button.addActionListener(al);
    }
    
    /**
     * A new text can change the button's height, so the constraints and top are recomputed.
     */
    public void setText(String text)
    {
    	button.setText(text);
    	titledBorder.setTitle(text);
    	setConstraints();
    }
    
    public void setLayout(LayoutManager panelLayout)
    {
    	// JPanel's constructor calls setLayout before innerPanel exists. That first call must
    	// reach this panel itself. Later calls go to the inner panel.
    	if (innerPanel == null) {
            super.setLayout(panelLayout);
    	}
    	else
           innerPanel.setLayout(panelLayout);
    }
    
    
    /**
     * Only JPanel children are visited, so the button keeps its state. setEnabledAll covers the
     * button as well. getEnabled reports the stored flag.
     */
    public void setEnabled(boolean b)
    {
    	this.enabled = b;
    	int num = this.getComponentCount();
    	
    	for (int i = 0; i < num; i++) {
    		if (this.getComponent(i) instanceof JPanel) {
    			enableChildren(this.getComponent(i), b);
    		}		
    	}
    }

    public void setEnabledAll(boolean b)
    {
    	setEnabled(b);
    	
    	button.setEnabled(b);
    }
    
    public boolean getEnabled()
    {
    	return this.enabled;
    }
 
    
    /**
     * Recurses down to the leaves. A JComponent child with children is descended into, a leaf is
     * set directly, and a child that is not a JComponent is skipped. The container itself is set
     * last. The argument must be a JComponent, or the cast fails.
     */
    private void enableChildren(Component comp, boolean b)
    {
    	JComponent c = ((JComponent) comp);
    	int num = c.getComponentCount();
    	
    	if (num > 0) {
    		for (int i = 0; i < num; i++) {
    			if (c.getComponent(i) instanceof JComponent) {
    				if (((JComponent) c.getComponent(i)).getComponentCount() > 0) {
    					enableChildren(c.getComponent(i), b);
    				}
    				else {
    					c.getComponent(i).setEnabled(b);
    				}
    			}
    		}
    	}
    	
    	c.setEnabled(b);
    }
    
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        
        // thickness << 1 is twice the thickness. A 200x100 panel with thickness 3 and top 10 gives
        // a 195 x 88 frame rectangle starting at (3,10).
        int cpW = this.getWidth() - (thickness << 1) + 1;
        int cpH = this.getHeight() - this.thickness - top + 1;  

        Rectangle cpRect = new Rectangle(thickness, top, cpW, cpH);
        Color origColor = g2d.getColor();

        if (button != null)
        {                    
            Rectangle clipRect = g2d.getClipBounds();
            // The part of the button that overlaps the frame rectangle is cut out of the clip, so
            // the border line is not painted behind the button. The original clip rectangle is
            // restored afterwards.
            Rectangle buttonRect = (Rectangle) cpRect.createIntersection(button.getBounds());
            Area newClip = new Area(clipRect);   
            newClip.subtract(new Area(buttonRect));

            g2d.setClip(newClip);
            this.titledBorder.paintBorder(this, g2d, 0, 0, this.getWidth(), this.getHeight());            
            g2d.setClip(clipRect);
        }
        else
            this.titledBorder.paintBorder(this, g2d, 0, 0, this.getWidth(), this.getHeight());			      

        g2d.setColor(origColor);
    }   
  
}
