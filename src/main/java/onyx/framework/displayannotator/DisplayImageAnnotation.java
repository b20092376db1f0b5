/*
 * Draws an image at a fixed position and size onto the display, optionally filling its transparent
 * pixels with a background colour.
 */
package onyx.framework.displayannotator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class DisplayImageAnnotation implements IDisplayAnnotation{

	private Image image;
	private int x,y,w,h;
	private Color bgcolor;
	private ImageObserver observer;
	
	
	/**
	 * Width and height default to the image's own size, read without an observer.
	 */
	public DisplayImageAnnotation(Image image, int x, int y){
		this.image = image;
		this.x = x;
		this.y = y;
		w = image.getWidth(null);
		h = image.getHeight(null);
		observer = null;
		bgcolor = null;
	}
	
	public DisplayImageAnnotation(Image image, int x, int y, int w, int h){
		this(image,x, y);
		this.w = w;
		this.h = h;
	}
	
	public DisplayImageAnnotation(Image image, int x, int y, int w, int h, Color bgcolor){
		this(image, x, y, w, h);
		this.bgcolor = bgcolor;
	}
	
	public DisplayImageAnnotation(Image image, int x, int y, int w, int h, Color bgcolor, ImageObserver observer){
		// Chains to the five-argument constructor, then sets both the background colour and the
		// observer.
		this(image, x, y, w, h);
		this.bgcolor = bgcolor;
		this.observer = observer;
	}

	@Override
	public void paint(Graphics2D g) {
		// With a background colour, the colour fills the transparent pixels of the drawn image.
		if(bgcolor != null)
			g.drawImage(image, x, y, w, h, bgcolor, observer);
		else
			g.drawImage(image, x, y, w, h, observer);
	}

	
}
