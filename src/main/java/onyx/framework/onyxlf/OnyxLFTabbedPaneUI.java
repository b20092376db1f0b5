/*
 * Paints tabbed panes with gradient unselected tabs, a solid background for the selected tab,
 * rounded 1.5 pixel tab borders and no focus indicator. installDefaults reads the colors from
 * TabbedPane.* keys. It also replaces the inherited lightHighlight with the TabbedPane.border
 * color, which the top content edge and the tab borders use. The top, bottom and right content
 * edges each break or paint over the line where the selected tab meets the content, when the tabs
 * sit on that side.
 */
package onyx.framework.onyxlf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class OnyxLFTabbedPaneUI extends BasicTabbedPaneUI {

	protected Color background;
  protected Color gradientLight;
  protected Color gradientDark;


    public static ComponentUI createUI(JComponent c) {
        return new OnyxLFTabbedPaneUI();
    }    

    protected void installDefaults() {
	    super.installDefaults();
	    background = UIManager.getColor("TabbedPane.background");
      gradientLight = UIManager.getColor("TabbedPane.gradientLight");
      gradientDark = UIManager.getColor("TabbedPane.gradientDark");
      // This overwrites the inherited highlight color, so the top content edge and every tab
      // border use TabbedPane.border.
      lightHighlight = UIManager.getColor("TabbedPane.border");
    }

    protected void uninstallDefaults() {
		super.uninstallDefaults();
		background = null;
    gradientLight = null;
    gradientDark = null;
    }

    protected void paintContentBorderTopEdge(Graphics g, int tabPlacement,
                                             int selectedIndex, int x, int y,
                                             int w, int h) {
        g.setColor(lightHighlight);

        // Draw unbroken line if tabs are not on TOP or no tab is selected
        if (tabPlacement != SwingConstants.TOP || selectedIndex < 0) {
            g.drawLine(x, y, x+w-2, y);
        }
        else {
	    // Break line to show visual connection to selected tab
            Rectangle tabBounds = getTabBounds(selectedIndex, new Rectangle());
            // The full line is drawn first, and the part under the selected tab is then painted
            // over in the background color; a tab at x 10 that is 50 wide gets background from x
            // 10 to 59.
            g.drawLine(x, y, x+w-1, y);
            if (tabBounds.x + tabBounds.width < x+w-2) {
                g.drawLine(tabBounds.x + tabBounds.width, y, x+w-2, y);
            }

      g.setColor (background);
      g.drawLine(tabBounds.x, y, tabBounds.x+tabBounds.width-1, y);
        }
    }

    protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement,
						int selectedIndex,
						int x, int y, int w, int h) {
        g.setColor(shadow);

        // Draw unbroken line if tabs are not on BOTTOM or no tab is selected
        if (tabPlacement != SwingConstants.BOTTOM || selectedIndex < 0) {
            g.drawLine(x+1, y+h-1, x+w-1, y+h-1);
        } 
        else {
	    // Break line to show visual connection to selected tab
	    Rectangle tabBounds = rects[selectedIndex];
            // The line stops one pixel left of the selected tab and resumes at its right edge,
            // leaving a gap under the tab.
            g.drawLine(x+1, y+h-1, tabBounds.x-1, y+h-1);
            if (tabBounds.x + tabBounds.width < x + w - 2) {
                g.drawLine(tabBounds.x+tabBounds.width, y+h-1,
			   x+w-2, y+h-1);
            }
        }
    }

    protected void paintContentBorderRightEdge(Graphics g, int tabPlacement,
					       int selectedIndex,
					       int x, int y, int w, int h) {
        g.setColor(shadow);

        // Draw unbroken line if tabs are not on RIGHT or no tab is selected
        if (tabPlacement != SwingConstants.RIGHT || selectedIndex < 0) {
            g.drawLine(x+w-1, y+1, x+w-1, y+h-1);
        } 
        else {
	    // Break line to show visual connection to selected tab
	    Rectangle tabBounds = rects[selectedIndex];
            // The same gap as on the bottom edge, but vertical, beside a selected tab on the
            // right.
            g.drawLine(x+w-1, y+1, x+w-1, tabBounds.y-1);
            if (tabBounds.y + tabBounds.height < y + h - 2) {
                g.drawLine(x+w-1, tabBounds.y+tabBounds.height,
			   x+w-1, y+h-2);
            }
        }
    }

    protected void paintTabBackground(Graphics g, int tabPlacement,
                                      int tabIndex,
                                      int x, int y, int w, int h, boolean isSelected ) {

        Graphics2D g2d = (Graphics2D)g;

        if (isSelected) {
          // The selected tab is filled with the same background color that the top content edge
          // uses under it, so tab and content join.
          g2d.setColor (background);
        }
        else {
          // The gradient ends at y coordinate y+h, so it fades from the top of the tab down to
          // its bottom.
          g2d.setPaint (new GradientPaint(x, y, gradientLight, x, (float) (y + h), gradientDark));
        }
    
        // Each placement trims the fill on the side away from the content; for TOP and BOTTOM, the
        // two short lines inset by 2 and 3 pixels round off the outer corners.
        switch(tabPlacement) {
            case LEFT:
            g2d.fillRect (x+1, y+1, w-1, h-2);
            break;
            case BOTTOM:
            g2d.fillRect (x+1, y, w-2, h-3);

          g2d.drawLine (x+2, y+h-3, x+w-3, y+h-3);
          g2d.drawLine (x+3, y+h-2, x+w-4, y+h-2);
            break;
            case RIGHT:
            g2d.fillRect (x, y+1, w-1, h-2);
            break;
            case TOP:
            default:

            g2d.fillRect (x+1, y+3, w-2, h-3);

          g2d.drawLine (x+2, y+2, x+w-3, y+2);
          g2d.drawLine (x+3, y+1, x+w-4, y+1);

          break;
          
        }
          
    }

    protected void paintTabBorder(Graphics g, int tabPlacement,
				  int tabIndex,
				  int x, int y, int w, int h, boolean isSelected ) {

    Graphics2D g2d = (Graphics2D)g;

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    // Each rectangle is extended 2 pixels toward the content, for example h+2 for TOP, so the
    // rounded corners on that side reach past the tab.
    g2d.setStroke (new BasicStroke (1.5f));
    g2d.setColor (lightHighlight);

        switch(tabPlacement) {
            case LEFT:
            g2d.drawRoundRect (x, y, w+2, h, 6, 6);
            break;
            case BOTTOM:
            g2d.drawRoundRect (x, y-2, w, h+2, 6, 6);
            break;
            case RIGHT:
            g2d.drawRoundRect (x-2, y, w+2, h, 6, 6);
            break;
            case TOP:
            default:
            g2d.drawRoundRect (x, y, w, h+2, 6, 6);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    protected int getTabRunIndent(int tabPlacement, int run) {
	// Each further run is indented 3 more pixels, so run 2 starts 6 pixels in.
	return run * 3;
    }

    protected int getTabRunOverlay(int tabPlacement) {
	// The overlap is also stored in the inherited tabRunOverlay field: 10% of the widest tab for
	// side placements, otherwise 22% of the tallest tab; a tab height of 23 gives round(5.06) = 5.
	tabRunOverlay = (tabPlacement == LEFT || tabPlacement == RIGHT ?
       (int) Math.round (maxTabWidth * 0.1) :
       (int) Math.round (maxTabHeight * 0.22));
	return tabRunOverlay;
    }

  // No focus indicator is painted
  protected void paintFocusIndicator(Graphics g, int tabPlacement,
                                     Rectangle[] rects, int tabIndex,
                                     Rectangle iconRect, Rectangle textRect,
                     boolean isSelected) {
    
  }
}
