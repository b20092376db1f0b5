/*
 * Renders one feed entry as a clickable row that highlights on hover. A click pushes the entry's
 * description into the owner's editor and its title into the owner's topicLabel pane. It then
 * clears the highlight of every label in owner.labels before highlighting itself.
 */
package onyx.framework.rss;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class TopicLabel extends JLabel implements MouseListener {
	private static final long serialVersionUID = 1882709173198015152L;
	public String title, description;
    private Color mouseOn = new Color(216, 216, 216);
    private Color mouseOff = new Color(255, 255, 255);
    private Color mouseClicked = new Color(216, 216, 255);
    private boolean active = false;
    final RomeTest owner;
    
    public TopicLabel(RomeTest owner, String title, String link, String description)
    {
    	super(title);
    	this.owner = owner;
    	if (link == null)
    	{
    		this.title = title;
    	}
    	else this.title = "<a href=\""+link+"\">"+title+"</a>";
    	this.description = description;
    	// Without opacity a JLabel does not paint its background colour.
    	this.setOpaque(true);
    	setBackground(mouseOff);
    	setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
    	this.addMouseListener(this);
    }

    public void mouseClicked(MouseEvent e) {
    	owner.editor.setText(description);
    	owner.topicLabel.setText(title);
    	// The loop also resets this label, which is then made the only active one.
    	Iterator<TopicLabel> i = owner.labels.iterator();
    	while (i.hasNext()) {
    		TopicLabel l = i.next();
    		l.active = false;
    		l.setBackground(mouseOff);
    	}
    	active = true;
    	setBackground(mouseClicked);
    }
    
    public void mousePressed(MouseEvent e) {
        
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    	// The active check keeps the click highlight while the mouse passes over.
    	if (!active)
    		setBackground(mouseOn);
    }

    public void mouseExited(MouseEvent e) {
    	if (!active)
    		setBackground(mouseOff);
    }
}
