/*
 * Swing panel that shows one step at a time: a gradient navigation bar on top shows the breadcrumb
 * from the root ancestor down to the current step, and the step's UI fills the area below.
 * setCurrentStep rebuilds both parts on each switch. Breadcrumb entries are StepLabel panels that
 * switch straight to their step when clicked, and their JLabels are collected in labelList so
 * setEnabled can toggle them together. The bar colours derive from the Customizer
 * "contrast_color", and an optional clickable logo sits at the right end of the bar.
 */
package onyx.mediamanager.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;

/**
 * This is a generic wizard manager for embedding a tree of independent
 * panels. It shows the ancestry of the current step in a navigation bar
 * above the step's UI.
 */
public class BasicAppWizardManager extends JPanel implements IWizardManager
{

    private static final long serialVersionUID = 1403959872150986409L;

    private NavigationPanel navigationPanel;
    private JPanel mainPanel;
    IStep currentStep = null;
    Color normalColor;
    Color lightColor;
    Color darkColor;
    private boolean useLogo;
    private JLabel logoButton;
    
    Collection<JLabel> labelList = new ArrayList<JLabel>();

    /** 
     * The wizard manager that can be embedded anywhere.
     */
    public BasicAppWizardManager()
    {
    	// Precondition: the Customizer must supply this colour, since its channels are read
    	// immediately below.
    	this.normalColor = Customizer.getInstance().getColor("contrast_color");
    	    	
    	int r, g, b;
    	r = normalColor.getRed();
    	g = normalColor.getGreen();
    	b = normalColor.getBlue();
    	// The light shade adds 10 per channel, capped at 255, and the dark shade subtracts 20,
    	// floored at 0; e.g. (250, 100, 10) gives light (255, 110, 20) and dark (230, 80, 0).
    	this.lightColor =  new Color(Math.min(r + 10, 255), Math.min(g + 10, 255), Math.min(b + 10, 255));
    	this.darkColor = new Color(Math.max(r - 20, 0), Math.max(g - 20, 0), Math.max(b - 20, 0));
    	
    	this.setLayout(new StackedBorderLayout());
       
        this.navigationPanel = new NavigationPanel(this);
        this.navigationPanel.setLayout(new BoxLayout(navigationPanel, BoxLayout.X_AXIS));
        this.add(navigationPanel, BorderLayout.NORTH);

        this.mainPanel = new JPanel();
        this.mainPanel.setLayout(new StackedBorderLayout());
        this.mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.add(mainPanel, BorderLayout.CENTER);
        
        // Optionally add the tool logo, scaled to at most 20 pixels high.
        this.useLogo = false;
        String s;
        // Boolean.valueOf yields true only for "true" in any case, so any other value leaves the
        // logo off.
        if ((s = Customizer.getInstance().getString("use_tool_logo")) != null)
        	this.useLogo = Boolean.valueOf(s);
        
        if (useLogo) {
            ImageIcon scaleIcon;
        	scaleIcon = Customizer.getInstance().getImage("MediaManager_tool_logo");
        	if (scaleIcon != null) {
        		// Only icons taller than 20 pixels are shrunk, keeping the aspect ratio; e.g. a
        		// 100x40 icon has scale 0.5 and becomes 50x20, while a 16-pixel icon is left as
        		// is.
        		if (scaleIcon.getIconHeight() > 20) {
        			double scale = 20.0 / ((double) scaleIcon.getIconHeight());
        			int w = (int) ((double) scaleIcon.getIconWidth() * scale);
        			scaleIcon = new ImageIcon(scaleIcon.getImage().getScaledInstance(w, 20, Image.SCALE_SMOOTH));
        		}
	        	this.logoButton = new JLabel(scaleIcon);
	            logoButton.addMouseListener(new MouseAdapter() {
	            	public void mouseClicked(MouseEvent e) {
	            		// Clicks are ignored while this panel reports disabled; otherwise the
	            		// configured tool_logo_url, if any, opens in the browser.
	            		if (!BasicAppWizardManager.this.isEnabled())
	            			return;
	            		URL url;
	            		if ((url = Customizer.getInstance().getURL("tool_logo_url")) != null)
	            			BrowserControl.displayURL(url);
	            	}
	            	public void mouseEntered(MouseEvent e) {             
	        	        BasicAppWizardManager.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));  
	            	}
	            	public void mouseExited(MouseEvent e) {
	        	        BasicAppWizardManager.this.setCursor(Cursor.getDefaultCursor());
	            	}
	            });
	            logoButton.setFocusable(false);
	            logoButton.setBorder(null);
        	}
        }
    }
    
    /*
     * (non-Javadoc)
     * @see onyx.mediamanager.wizard.IWizardManager#setCurrentStep(onyx.mediamanager.wizard.IStep)
     */
    public void setCurrentStep(IStep step) { 
    	// A plain call does not force a rebuild, so selecting the step already shown does nothing.
    	setCurrentStep(step, false); 
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IWizardManager#setCurrentStep(onyx.mediamanager.wizard.IStep, boolean)
     */
    public void setCurrentStep(IStep step, boolean force)
    {
        StepLabel label = null;
        
        // The step must not be null, since equals is called on it; re-selecting the current step
        // is a no-op unless forced.
        if (step.equals(this.currentStep) && !force)
            return;

        /* Start with a clean slate before rebuilding the navigation labels. */
        this.labelList.clear();

        this.currentStep = step;
        // The step prepares itself before the breadcrumb and its UI are fetched.
        this.currentStep.prepareForDisplay();

        
        
        this.navigationPanel.removeAll();

        // Each label is inserted at index 0, so the root ends up first; e.g. current C with parent
        // B and grandparent A: C is added, then a ">" separator before it, then B before that, and
        // so on, giving A > B > C.
        IStep ancestor = this.currentStep;
        // add labels in reverse order to keep panel ancestry in alignment
        while (ancestor != null)
        {
            label = new StepLabel(this, ancestor);
            navigationPanel.add(label, 0);
            
            ancestor = ancestor.getParentStep();

            if (ancestor != null) {
                navigationPanel.add(Box.createHorizontalStrut(6), 0);
                navigationPanel.add(new JLabel(">"), 0);
                navigationPanel.add(Box.createHorizontalStrut(6), 0);
            }
        }
                
        // The glue pushes the logo to the right edge of the bar.
        navigationPanel.add(Box.createHorizontalGlue());

        if (useLogo && logoButton != null)
        	navigationPanel.add(logoButton);

        navigationPanel.updateUI();

        JComponent child = this.currentStep.getUI();

        // A step without a UI leaves the previous content in place while the breadcrumb still
        // changes.
        if (child != null) {

            mainPanel.removeAll();
            
            mainPanel.add(child, BorderLayout.CENTER);
            
            // Relayout and repaint the whole panel.
            mainPanel.validate();
            mainPanel.repaint();
        }

    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IWizardManager#getCurrentStep()
     */
    public IStep getCurrentStep()
    {
        return this.currentStep;
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IWizardManager#updateManagerUI()
     */
    public void updateManagerUI() {
    	
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.IWizardManager#updateWorkflow()
     */
    public void updateWorkflow() {
    	
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        
    	// Only the breadcrumb labels are toggled; JPanel's own setEnabled is not called here.
    	if (labelList != null) 
        	for (JLabel l : labelList)
        		l.setEnabled(enabled);
	}

	/**
	 * Bar drawn with a gray line border and 2/10 pixel padding, painting its own two-band gradient
	 * background.
	 */
	static class NavigationPanel extends JPanel 
    {
    	private static final long serialVersionUID = 8923137833105290793L;

		final BasicAppWizardManager manager;

    	public NavigationPanel(BasicAppWizardManager manager) {
    		super();
    		this.manager = manager;
    		Border whiteSpace = BorderFactory.createEmptyBorder(2, 10, 2, 10); 
    		Border lineBorder = BorderFactory.createLineBorder(Color.GRAY);
    		this.setBorder(BorderFactory.createCompoundBorder(lineBorder, whiteSpace));
    	}

        public void paintComponent(Graphics g) {
        
        	// Paint a background gradient
            Graphics2D g2d = (Graphics2D) g;
            
            int insetSize = 1;
            // Two vertical gradients fill the bar below a one-pixel inset: the top half runs from
            // the normal colour to the light one, the bottom half from light to dark. E.g. height
            // 30 gives h 28, a top band from y 1 with height 14 and a bottom band from y 15 with
            // height 14.
            int h = this.getHeight() - insetSize - 1;
            GradientPaint grad;
            grad = new GradientPaint(0, insetSize, 
            		manager.normalColor, 0, insetSize+h/2, manager.lightColor);
            g2d.setPaint(grad);
            g2d.fillRect(0, insetSize, getWidth(), h / 2);
            grad = new GradientPaint(0, insetSize+h/2, 
            		manager.lightColor, 0, insetSize+h-1, manager.darkColor);
            g2d.setPaint(grad);
            g2d.fillRect(0, insetSize+h/2, getWidth(), h - h / 2);
           
        }    	
    }
    
    /**
     * One breadcrumb entry; its constructor registers the inner JLabel in the manager's labelList.
     */
    static class StepLabel extends JPanel
    {
    	private static final long serialVersionUID = -8315086250129875645L;

		final IStep step;
		JLabel label;
		final BasicAppWizardManager manager;
		
    	public StepLabel(final BasicAppWizardManager manager, final IStep step) {
    		super();
    		this.manager = manager;
    		this.step = step;
    		
    		this.setOpaque(false);
    		
    		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    		
    		label = new JLabel(step.getName());
    		manager.labelList.add(label);
    		if (step.getSmallIcon() != null) {
    			label.setIcon(step.getSmallIcon());
    		}
    		
    		this.add(Box.createHorizontalStrut(6));
    		this.add(label);
    		this.add(Box.createHorizontalStrut(6));
    		
    		// The preferred height is raised by 4 pixels to pad the entry vertically.
    		Dimension d = this.getPreferredSize();
    		d.height += 4;
    		this.setPreferredSize(d);

	        this.addMouseListener(new MouseAdapter()
	        { 
	        	public void mouseReleased(MouseEvent e) { 
	        		// Clicks are ignored while a wait cursor shows or the current step has a modal
	        		// UI; otherwise the manager switches directly, bypassing the wizard's save and
	        		// prerequisite checks.
	        		if (StepLabel.this.getCursor().getType() == Cursor.WAIT_CURSOR ||
	        				manager.currentStep.hasModalUI())
	        			return;

	        		manager.setCurrentStep(step);
	        	}
	        	public void mouseEntered(MouseEvent e) {
	        		// Hover turns the text white except on the current step or under a modal UI;
	        		// leaving always restores black.
	        		if (step.equals(manager.currentStep) ||
	        				manager.currentStep.hasModalUI())
	        			return;
	        		label.setForeground(Color.WHITE);
	        		StepLabel.this.repaint();
	        	}
	        	public void mouseExited(MouseEvent e) {
	        		label.setForeground(Color.BLACK);
	        		StepLabel.this.repaint();
	        	}
	        });    		
    	}
    	
        public void paintComponent(Graphics g) {
        	super.paintComponent(g);
        	// If this is the active step, draw a translucent white tablet to make
        	// it stand out from the others.
        	if (step.equals(manager.currentStep)) {
        		Graphics2D g2d = (Graphics2D) g;
        		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
        				RenderingHints.VALUE_ANTIALIAS_ON);
        		g2d.setColor(new Color(255, 255, 255, 64));
        		g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
        	}
        		
        }    	
    }
}
