package onyx.framework.onyxlf;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 *  <code>OnyxLFScrollBarButton</code> is a scroll bar button. 
 *  The button is created in the dimensions specified and its icon is 
 *  set based on the orientation. The icons are taken from 
 *  the "icons" folder.
 *  
 */


public class OnyxLFScrollBarButton extends JButton {

	private static final long serialVersionUID = -2577964280756731622L;

	public OnyxLFScrollBarButton(int width, int height, int orientation){
		
		setPreferredSize(new Dimension(width,height));
		setSize(new Dimension(width, height));
		ImageIcon icon = null;

		// Any orientation other than these four leaves the icon null, so the button has no icon.
		if (orientation == SwingConstants.NORTH ){
			icon = createImageIcon("icons/ScrollUpButton.gif");
		}else if (orientation == SwingConstants.SOUTH ){
			icon = createImageIcon("icons/ScrollDownButton.gif");
		}else if (orientation == SwingConstants.WEST ){
			icon = createImageIcon("icons/ScrollLeftButton.gif");
		}else if (orientation == SwingConstants.EAST ){
			icon = createImageIcon("icons/ScrollRightButton.gif");
		}
	
		setIcon(icon);
		
	}
	
	protected static ImageIcon createImageIcon(String path) {
		// getResource is relative to this class's package. A missing image yields a null URL, and
		// the ImageIcon constructor fails on it.
		URL imgURL = OnyxLFScrollBarButton.class.getResource(path);
		return new ImageIcon(imgURL);
	   }
	

}
