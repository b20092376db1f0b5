/*
 * Paints the wrapped image first, then each added annotation on top of it with the same graphics
 * context.
 */
package onyx.framework.displayannotator;

import com.sun.media.jai.widget.DisplayJAI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.RenderedImage;
import java.util.ArrayList;

public class DisplayAnnotator extends DisplayJAI
{
	private static final long serialVersionUID = -4900393569026883513L;
	/**
	 * Painted in insertion order, so later annotations cover earlier ones.
	 */
	private ArrayList<IDisplayAnnotation> annotations;

	public DisplayAnnotator(RenderedImage source) {
		super(source);
		annotations = new ArrayList<IDisplayAnnotation>();
	}
	
	@Override
	public void paint(Graphics g){
		super.paint(g);
		
		Graphics2D g2 = (Graphics2D)g;
		// Each annotation restores the context state it changes, so one annotation's settings
		// don't carry into the next.
		for(int i=0; i<annotations.size(); i++){
			annotations.get(i).paint(g2);
		}
	}
	
	public void addAnnotation(IDisplayAnnotation annotation){
		annotations.add(annotation);
	}
	
	public int annotationsSize(){
		return annotations.size();
	}

}
