package onyx.mediamanager.steps;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import onyx.framework.utils.ImageUtil;

/**
 * A JTree modified for intelligent selection and multi-drag selection
 */
class MediaTree extends JTree {
	
	private static final long serialVersionUID = -4694988907263958446L;

	final ViewMediaLibraryStep step;
	
	/**
	 * Constructor
	 * @param model the TreeModel to navigate
	 */
	public MediaTree(ViewMediaLibraryStep s, final TreeModel model) {
		super(model);
		step = s;
	}
	
    /**
     * Returns an array containing all nodes of a subtree of the tree.
     * @param firstRow the topmost row in the tree
     * @param lastRow the bottommost row in the tree
     * @return an array of tree nodes included in the subtree,
     * or null if rows did not contain anything
     */
	@Override
    public TreePath[] getPathBetweenRows(int firstRow,int lastRow) { 
        return super.getPathBetweenRows(firstRow,lastRow);
    }
    
	Point startDrag;
	Point endDrag;
    private BufferedImage image = null;
    private AlphaComposite alphaComposite = 
		(AlphaComposite) AlphaComposite.getInstance(
    		AlphaComposite.SRC_OVER,0.4f);
    private boolean isPrinting = false;
        
    /**
     * Paints the tree, multi drag rectangle or multi drag images as appropriate
     * @param g the graphics object to paint on
     */
    @Override
    public void paint(Graphics g) {
		// Errors thrown by the base paint are swallowed so the overlay still paints.
		try {
			super.paint(g);
		} catch (NullPointerException npe) {
		} catch (InternalError ie) {
		}	
    	TreePath[] paths = this.getSelectionPaths();
    	
        if (step.draggingHighlight) {
        	// The cached drag image is dropped so a later media drag takes a fresh snapshot.
        	image = null;
            if (startDrag != null && endDrag != null) {
            	int x0 = Math.min(startDrag.x,endDrag.x);
            	int y0 = Math.min(startDrag.y,endDrag.y);
            	// Normalises the corners, e.g. start (50,40) and end (10,90) give (10,40) to
            	// (50,90).
            	int x1 = x0 + Math.abs(startDrag.x-endDrag.x);
            	int y1 = y0 + Math.abs(startDrag.y-endDrag.y);
            	ImageUtil.drawDashedRectangle(g,x0,y0,x1,y1,1f,1f,
                    Color.BLACK,Color.WHITE);
                return;
            }
        } else if (step.draggingMedias) {    
	        // The whole tree is snapshotted once per drag; isPrinting keeps paint calls made
	        // during print from drawing the overlay.
	        if (image == null) {
	            isPrinting = true;
	            image = ImageUtil.createOnscreenImage(this.getWidth(),
	            	this.getHeight(),BufferedImage.TYPE_INT_ARGB_PRE);
	            Graphics gg = image.getGraphics();
	            this.print(image.getGraphics());
	            gg.dispose();
	            isPrinting = false;
	        }
	          
	        // Each selected row is copied from the snapshot and drawn offset by the drag distance
	        // at 40% opacity.
	        int xShift = endDrag.x - startDrag.x;
	        int yShift = endDrag.y - startDrag.y;
	        	
	        if (image != null && !isPrinting) {
	            ((Graphics2D) g).setComposite(alphaComposite);
	                        
	            for (int i = 0; i < paths.length; i++) {
	                Rectangle pathBounds = this.getPathBounds(paths[i]);
	                g.drawImage(image,pathBounds.x+xShift,pathBounds.y+yShift,
	                	pathBounds.x+xShift+pathBounds.width,pathBounds.y
	                	+yShift+pathBounds.height,pathBounds.x,pathBounds.y,
	                	pathBounds.x+pathBounds.width,pathBounds.y
	                	+pathBounds.height,null);
	            }                
	        }
		} else {
        	image = null;
        }
    }
    
}
