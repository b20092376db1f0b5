/*
 * Paints decorations onto Swing components through subclasses of AbstractComponentDecorator, each
 * of which takes its target in the constructor and draws in paint. Some fill the decoration bounds
 * with a translucent color or rotated text, while the gradient and image backgrounds fill the full
 * component size. The Layer constants give the layer value passed to the base constructor. Pulsor
 * alone animates: its tasks on the shared static Timer advance a step index and repaint.
 */
package onyx.framework.componentdecorator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;

public class DecoratorUtils {

	/**
	 * Shared by every Pulsor, so all their steps run one after another on a single background
	 * thread, not the Swing event thread.
	 */
	static Timer timer = new Timer();
	public final static Layer FOREGROUND = new Layer(0);
	public final static Layer BACKGROUND = new Layer(-1);

	/**
	 * Wraps the int so callers outside this package can only pass FOREGROUND (0) or BACKGROUND
	 * (-1), since the constructor is package-private.
	 */
	static class Layer {

		int layer;
		
		Layer( int layer ) {
			this.layer = layer;
		}
	}

	/**
	 * This decorator dims a component.  It is done by putting a very
	 * transparent version of the component's background color over the
	 * component's background.
	 */
	public static class Dimmer extends AbstractComponentDecorator {

		private Color color;

		public Dimmer( JComponent component, int alpha ) {
			super( component );

			Color componentColor = getComponent().getBackground();

			// For a white background and alpha 150, the fill is white at about 59% opacity (150 /
			// 255).
			color = new Color( componentColor.getRed(), componentColor.getGreen(), componentColor.getBlue(), alpha );
		}

		public Dimmer( JComponent component, Color dimColor ) {
			super( component );

			color = dimColor;
		}

		public void paint(Graphics g) {
			g.setColor( color );
			Rectangle bounds = getDecorationBounds();

			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	public static class GradientBackground extends AbstractComponentDecorator {

		public enum GradientType {

			 VERTICAL,
			 HORIZONTAL,
			 ROUNDED_VERTICAL,
			 ROUNDED_HORIZONTAL
		}

		private Color fromColor;
		private Color toColor;
		private GradientType type;
		
		public GradientBackground( JComponent component, Color fromColor, Color toColor, GradientType type ) {
			
			super( component, DecoratorUtils.BACKGROUND.layer );
			
		    // GradientPaint rejects null colors, so a null end becomes fully transparent black and
		    // the gradient fades to or from nothing.
		    if ( fromColor == null ) {
		        fromColor = new Color( 0, 0, 0, 0 );
		    }
		    if ( toColor == null ) {
		        toColor = new Color(0, 0, 0, 0);
		    }
		    
		    this.fromColor = fromColor;
		    this.toColor = toColor;
		    this.type = type;
		}

		public void paint( Graphics g ) {
			
		    Graphics2D g2 = (Graphics2D)g;
		    Dimension size = getComponent().getSize();

		    GradientPaint gp = null;

		    switch ( type ) {
		        case VERTICAL:
		            gp = new GradientPaint( 0, 0, fromColor, 0, size.height, toColor);
		            break;
		            
		        case HORIZONTAL:
		            gp = new GradientPaint( 0, 0, fromColor, size.width, 0, toColor);
		            break;
		            
		        case ROUNDED_VERTICAL:
		            // Cyclic with its end at half the height, so the colors run from, to, and back
		            // to from; an odd height such as 41 puts the midpoint at 20.
		            gp = new GradientPaint( 0, 0, fromColor, 0, size.height/2, toColor, true );
		            break;
		            
		        case ROUNDED_HORIZONTAL:
		            gp = new GradientPaint( 0, 0, fromColor, size.width/2, 0, toColor, true );
		            break;
		    }
		    

		    if ( gp != null ) {

		    	g2.setPaint(gp);
			    g2.fillRect(0, 0, size.width, size.height);
		    }
		}
	}

	public static class ImageBackground extends AbstractComponentDecorator {

		public enum DisplayType {
			
			NORMAL,
			STRETCHED,
			TILED
		}

		private Image image;
		private float transparency = 1.0f;
		private DisplayType type;

		public ImageBackground( 
			JComponent component, Image image, float transparency, DisplayType type ) {
			
			// the image gets painted on the background
			super( component, DecoratorUtils.BACKGROUND.layer );

			this.image = image;
			this.transparency = transparency;
			this.type = type;
		}

		public void paint(Graphics g) {
			JComponent component = getComponent();
			
			int compWidth = component.getWidth();
			int compHeight = component.getHeight();

			// With a null observer these return -1 while the size is still unknown, which the
			// tiled branch checks for.
			int imgWidth = image.getWidth( null );
			int imgHeight = image.getHeight( null );

			// first fill with component background color
			Color oldColor = g.getColor();
			// Painting the background first makes the translucent image blend over the component's
			// own color.
			g.setColor( component.getBackground() );
			g.fillRect( 0,0,component.getWidth(),component.getHeight() );
			g.setColor( oldColor );
			
			Graphics2D g2 = (Graphics2D)g;
			Composite oldComp = g2.getComposite();
			
			// set transparency
			AlphaComposite comp = 
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.transparency);    			
			// SRC_OVER with the stored transparency scales every later draw; getInstance rejects
			// values outside 0 to 1.
			g2.setComposite( comp );
			
			// Centering uses integer halves, so a 100×100 image on a 200×50 component lands at
			// (50, -25) and is cropped at the top and bottom.
			if ( type == DisplayType.NORMAL ) {
				
				// draw image in the middle
				g.drawImage( image, ( compWidth - imgWidth ) / 2, ( compHeight - imgHeight) / 2, null);
			}
			else if ( type == DisplayType.STRETCHED ) {
				
	    		g.drawImage( image, 0, 0, compWidth, compHeight, null);
			}
			else if ( type == DisplayType.TILED && imgWidth > 0 && imgHeight > 0 ) {
				
	            // The size check above matters here: x and y only advance by the image size, so a
	            // size of -1 or 0 would never end these loops.
	            int x = 0;
	            int y = 0;
	            
	            // draw row by row, top to bottom
	    		while( y < compHeight ) {
	    			
	    			// draw across the row
	    			x = 0;
	    			
	    			while ( x < compWidth ) {
	    				
	    				g.drawImage( image, x, y, null );
	            		x += imgWidth;
	    			}

	        		y += imgHeight;
	    		}
			}
	    		
			// reset the composite back to how it was
			g2.setComposite( oldComp );
		}
	}

	public static class Pulsor extends AbstractComponentDecorator {

	    int pulse = 0;
		/**
		 * Keys 0 to pulseSteps-1 hold the precomputed colors, and paint looks up the current pulse
		 * index.
		 */
		private Map<Integer, Color>colorMap = new HashMap<Integer, Color>();
		private TimerTask task;
		
		public Pulsor( JComponent component, Color color, int pulseSteps, Layer layer ) {
			
			// the pulsor can go anywhere depending on the layer
			// of DecoratorUtils that was passed in
			super( component, layer.layer );
			
			// pre-calculate all the colors we'll need to animate this pulse
			for ( int i = 0; i < pulseSteps; i++ ) {

		        // convert the percentage into a fraction where an input of
		        // 0.0 = 0.0, input = 0.5 => 1.0, and input= 1.0 => 0.0
		        double fraction = (Math.sin((-Math.PI / 2) + (2 * Math.PI) + ((2 * Math.PI * i / pulseSteps))) + 1) / 2.0d;

		        // having calculated the fraction, calculate the alpha based on the
		        // passed in color's alpha
		        int alpha = (int) (color.getAlpha() * fraction);
				
		        // The fraction is (sin(3π/2 + 2πi/N) + 1)/2; with N = 60 and alpha 150, i = 0
		        // gives 0, i = 15 gives 75 and i = 30 gives 150, after which it falls again.
		        Color newColor = new Color( color.getRed(), color.getGreen(),
		        		color.getBlue(), alpha );
		        
				colorMap.put( i, newColor );
			}		
			
			// The pulse runs while the component is displayable: it stops when the component is
			// removed or its window disposed, so the timer no longer holds either, and starts
			// again when the component is made displayable again.
			component.addHierarchyListener( new HierarchyListener() {
				public void hierarchyChanged( HierarchyEvent e ) {
					if ( ( e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED ) != 0 ) {
						schedulePulse( pulseSteps );
					}
				}
			});
			schedulePulse( pulseSteps );
		}

		private void schedulePulse( int pulseSteps ) {
			// Cancelling first keeps at most one task per Pulsor, even when the listener fires
			// more than once.
			if ( task != null ) {
				task.cancel();
				task = null;
			}
			// A component that is not displayable gets no task, so a removed component stops
			// animating until it is displayable again.
			if ( !getComponent().isDisplayable() ) {
				return;
			}
			DecoratorUtils.timer.schedule(
					task = new TimerTask() {
						public void run() {
							
							// Runs at once and then every 40 ms, wrapping to 0 at pulseSteps, so
							// paint always finds a key in colorMap.
							pulse++;
							
							if ( pulse >= pulseSteps ) {
								pulse = 0;
							}

							repaint();
						}
					}, 0, 40 );
		}

		public void paint(Graphics g) {
			g.setColor(colorMap.get(pulse));
			Rectangle bounds = getDecorationBounds();
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	public static class Watermark extends AbstractComponentDecorator {

	    private String text;
	    private Font font;
	    private Color color;
	    private double angle;
	    
	    public Watermark(
	        JComponent component, String text, Font font, Color c, double angle) {
	        
	        super( component );
	        
	        this.text = text;
	        if ( font == null )
	            this.font = component.getFont();
	        else
	            this.font = font;
	        
	        color = c;

	        // Kept in radians for Graphics2D.rotate; -20 degrees becomes about -0.349, which tilts
	        // the text counter-clockwise on screen.
	        this.angle = Math.toRadians( angle );
	    }

	    public void paint(Graphics g) {
	    	
			Rectangle bounds = getDecorationBounds();
	        Graphics2D g2d = (Graphics2D)g;
	        Rectangle2D r = font.getStringBounds( text, g2d.getFontRenderContext() );
	        g2d.setRenderingHint(
	        	RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	        g2d.setFont( font );
	        g2d.setColor( color );
	        // Moves the origin so the measured text box sits centered in the decoration bounds,
	        // truncated to whole pixels.
	        g2d.translate(
	        	(int)((bounds.getWidth() - r.getWidth())/2), 
	        	(int)((bounds.getHeight() - r.getHeight())/2) );
	        // Rotating about the middle of the text box keeps the tilted text centered.
	        g2d.rotate( this.angle, (int)r.getWidth()/2, (int)r.getHeight()/2 );
	        // A baseline at the font size drops the glyphs below the new origin, into the box that
	        // was measured from 0.
	        g.drawString( text, 0, font.getSize() );
	    }
	}
}
