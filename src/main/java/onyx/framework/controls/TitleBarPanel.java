/*
 * A panel with a gradient title bar and an optional work panel stacked below it, which can be
 * collapsed. TitlePanel paints the title text, reading this panel's title, icon and mouseOnIcon
 * fields. Mouse events on the title bar toggle setExpanded once setAllowCollapse(true) has been
 * called. setExpanded hides or shows the work panel, swaps the up and down arrow icons, and sends
 * EXPANDED_EVENT or COLLAPSED_EVENT to the registered ActionListeners.
 */
package onyx.framework.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;

/**
 * Collapsible panel.
 */

public class TitleBarPanel extends JPanel implements MouseListener {
	private static final long serialVersionUID = 7638567584993310282L;
	
	public final static String EXPANDED_EVENT = "EXPANDED_EVENT";
	public final static String COLLAPSED_EVENT = "COLLAPSED_EVENT";

	String title;
	ImageIcon icon;
    private TitlePanel titlePanel;
	private JComponent workPanel;
	private Color backgroundColor;
	private JLabel iconLabel;
	private JLabel collapseLabel;
	/**
	 * Package-visible because TitlePanel reads its width to reserve room on the right for the
	 * arrow. It is swapped between the up and down arrow images as the panel expands and
	 * collapses.
	 */
	ImageIcon mouseOnIcon;
	private ImageIcon mouseOffIcon;
	/**
	 * While false, clicks and hover on the title bar do nothing and the arrow label stays hidden.
	 */
	private boolean allowCollapse;
	private boolean collapsed;
	/**
	 * Listeners are told about each expand or collapse, in the order they were added.
	 */
	private Vector<ActionListener> actionListeners;
		
	/** 
	 * Constructor
	 */
	public TitleBarPanel(){
		this("", null);
	}
	
	/**
	 * Constructor
	 * @param title	String
	 */
	public TitleBarPanel(String title){
		this(title, null);
	}
	
	/**
	 * Constructor
	 * @param title	String
	 * @param icon	ImageIcon
	 */
	public TitleBarPanel(String title, ImageIcon icon){
		super();
		
	    this.title = title;
		this.icon = icon;
		this.allowCollapse = false;
		this.collapsed = false;
		backgroundColor = SystemColor.control;
		actionListeners = new Vector<ActionListener>();
		
		this.setOpaque(false);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // The panel starts expanded, so the up-arrow images are loaded first.
        mouseOnIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_up_arrow_on.png");
        mouseOffIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_up_arrow_off.png");
        this.iconLabel = new JLabel(icon);
        this.collapseLabel = new JLabel(mouseOffIcon);
        collapseLabel.setVisible(false);
        
	    // direction 1: horizontal gradient
	    titlePanel = new TitlePanel(this, 1, Color.WHITE, backgroundColor);
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    titlePanel.addMouseListener(this);
	    titlePanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
	    // The title text is not a component. TitlePanel paints it after the icon label, and the
	    // glue pushes the collapse arrow to the right end.
	    titlePanel.add(iconLabel);
	    titlePanel.add(Box.createHorizontalGlue());
	    titlePanel.add(collapseLabel);
	    
	    this.add(titlePanel);
	}
	
	public JComponent getWorkPanel() {
		return this.workPanel;
	}
	
	/**
	 * The work panel is added after the title panel. In the vertical box it therefore appears
	 * below the title bar. A previous work panel is removed first so only one is present.
	 */
	public void setWorkPanel(JComponent panel) {
		if (this.workPanel != null) {
			this.remove(workPanel);
		}
		
		workPanel = panel;
		
		add(workPanel, BorderLayout.CENTER);
	}
	
	public JPanel getTitlePanel() {
		return this.titlePanel;
	}
	
	public boolean getExpanded() {
		if (!this.collapsed)
			return true;
		
		return false;
	}
	
	public void setAllowCollapse(boolean allowCollapse) {
		this.allowCollapse = allowCollapse;
		collapseLabel.setVisible(allowCollapse);
		collapseLabel.updateUI();
	}

	/**
	 * Restarts the title gradient at white and ends it at the new color, matching the work panel's
	 * background.
	 */
	public void setPanelColor(Color color)
	{
		if (workPanel != null)
		{
			workPanel.setBackground(color);
			workPanel.updateUI();
		}
		if (titlePanel != null)
			titlePanel.setColors(Color.WHITE, color);
	}

	public void setBorder() {
		
	}
	
	public void addActionListener(ActionListener listener)
	{
		actionListeners.add(listener);
	}
	
	public void removeActionListener(ActionListener listener)
	{
		actionListeners.remove(listener);
	}
	
		
	/**
	 * The expanded state uses up arrows and the collapsed state uses down arrows. Each listener
	 * gets a new ActionEvent with id 0 and the matching event command. The arrow label ends on the
	 * mouse-off image. mouseClicked then switches it to the mouse-on image because the pointer is
	 * still over the bar.
	 */
	public void setExpanded(boolean newExpanded)
	{
		collapsed = !newExpanded;
		
		if (newExpanded) {
			mouseOnIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_up_arrow_on.png");
			mouseOffIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_up_arrow_off.png");
			
			if (workPanel != null)
				workPanel.setVisible(true);
			
			updateUI();
			
			Dimension dim;
			(dim = titlePanel.getPreferredSize()).width = this.getWidth();
			if (workPanel != null)
				dim.height += workPanel.getPreferredSize().height;
			
			for (int i = 0; i < actionListeners.size(); i++)
				actionListeners.get(i).actionPerformed(new ActionEvent(this, 0, TitleBarPanel.EXPANDED_EVENT));
			updateUI();
		}
		else {
			mouseOnIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_down_arrow_on.png");
			mouseOffIcon = ImageUtil.createImageIcon(TitleBarPanel.class, "images/toolpanel_down_arrow_off.png");
			
			if (workPanel != null)
				workPanel.setVisible(false);
			
			updateUI();
			
			titlePanel.getPreferredSize().width = this.getWidth();
			 
			for (int i = 0; i < actionListeners.size(); i++)
				actionListeners.get(i).actionPerformed(new ActionEvent(this, 0, TitleBarPanel.COLLAPSED_EVENT));
			updateUI();
		}
		
		collapseLabel.setIcon(mouseOffIcon);
	}
	
	
	public void mouseClicked(MouseEvent e)
	{
		// Both the source check and allowCollapse must pass. Clicking flips the state: collapsed
		// calls setExpanded(true), expanded calls setExpanded(false).
		if (e.getSource() == titlePanel && allowCollapse) {
			if (collapsed)
				setExpanded(true);
			else
				setExpanded(false);
			
			collapseLabel.setIcon(mouseOnIcon);
		}
	}
	
	public void mousePressed(MouseEvent e)
	{
	
	}
	
	public void mouseReleased(MouseEvent e)
	{
		
	}

	public void mouseEntered(MouseEvent e)
	{
		// Hover highlight: the arrow shows the mouse-on image while the pointer is over the title
		// bar and reverts on exit.
		if (e.getSource() == titlePanel && allowCollapse) {
			collapseLabel.setIcon(mouseOnIcon);
		}
	}
	
	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() == titlePanel && allowCollapse) {
			collapseLabel.setIcon(mouseOffIcon);
		}
	}

}
