/*
 * Gives a JTabbedPane under the Basic look and feel extra buttons placed in the tab row. The
 * buttons come from the OpenCloseTabbedPane's list: installComponents adds them as children of the
 * pane and uninstallComponents removes them. getTabAreaInsets reserves space for them on the
 * chosen side so the tabs are laid out clear of it. The inner layout then places them there, using
 * the same 3-pixel gaps. tabPane is cast to OpenCloseTabbedPane throughout, so any other pane type
 * fails with a ClassCastException.
 */
package onyx.framework.controls.tabbedpane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Open/Close Button TabbedPane UI - Basic Look/Feel Implementation
 */
public class OpenCloseTabbedPaneUIBasic extends BasicTabbedPaneUI
{
    protected ActionListener[] buttonListeners;
    
    /**
     * Create our LayoutManager which is custom.
     */
    @Override
    protected LayoutManager createLayoutManager()
    {
        // The layout is handed the pane this delegate is installed on and reads the button list,
        // size and placement from it on every layout pass.
        return new OpenCloseTabbedLayout( tabPane );
    }
    
    /**
     * Add the open/close buttons to the TabbedPane..this is our hook to allow us
     * to place buttons in the JTabbedPane.
     */
    @Override
    protected void installComponents()
    {
        ArrayList l = ((OpenCloseTabbedPane)tabPane).getButtons();
        
        for (int i = 0; i < l.size(); i++)
        {
            tabPane.add( (Component)l.get( i ) );
        }
    }
    
    /**
     * Remove the open/close buttons from the tabbedPane.
     */
    @Override
    protected void uninstallComponents()
    {
        // Removes the same buttons installComponents added, so they are not left behind on the
        // pane when this UI is uninstalled.
        ArrayList l = ((OpenCloseTabbedPane)tabPane).getButtons();
        
        for (int i = 0; i < l.size(); i++)
        {
            tabPane.remove( (Component)l.get( i ) );
        }
    }
    
    /**
     * Get tab pane insets.  We adjust this calculation so we don't draw over where the buttons are placed.
     */
    @Override
    protected Insets getTabAreaInsets(int tabPlacement)
    {
        OpenCloseTabbedPane childTP = ((OpenCloseTabbedPane)tabPane);
        Dimension buttonSize = childTP.getButtonPreferredSize();
        int buttonCount = childTP.getButtonCount();
        OpenCloseTabbedPane.ButtonPlacement placement = childTP.getButtonPlacement();
        Insets tabAreaInsets = new Insets(0, 0, 0, 0);
        
        // For TOP the superclass top and bottom insets are kept; for every other placement they
        // are swapped.
        if (tabPlacement == BasicTabbedPaneUI.TOP)
        {
            tabAreaInsets.top = super.tabAreaInsets.top;
            tabAreaInsets.bottom = super.tabAreaInsets.bottom;
        }
        else
        {
            tabAreaInsets.top = super.tabAreaInsets.bottom;
            tabAreaInsets.bottom = super.tabAreaInsets.top;
        }
        
        if (placement == OpenCloseTabbedPane.ButtonPlacement.RIGHT)
        {
            tabAreaInsets.left = super.tabAreaInsets.left;
            // Reserved width equals what layoutContainer consumes: 3 + n*(width + 3), so 3 buttons
            // 20 wide need 3*20 + 3*4 = 72 pixels.
            tabAreaInsets.right = super.tabAreaInsets.right + buttonCount*buttonSize.width + 3*(buttonCount+1);
        }
        else
        {
            tabAreaInsets.left = super.tabAreaInsets.left + buttonCount*buttonSize.width + 3*(buttonCount+1);
            tabAreaInsets.right = super.tabAreaInsets.right;
        }
        
        return tabAreaInsets;
    }
    
    /**
     * Custom TabbedPane Layout class to calculate the position for the buttons when
     * the tabpane needs to re-paint itself.
     */
    class OpenCloseTabbedLayout extends TabbedPaneLayout
    {
        /**
         * This field holds the same pane the outer delegate manages, passed in by
         * createLayoutManager.
         */
        JTabbedPane tabPane;
        
        OpenCloseTabbedLayout(JTabbedPane tabPane)
        {
            this.tabPane = tabPane;
        }
        
        public void layoutContainer(Container parent)
        {
            
            // The superclass lays out tabs and content first; button bounds are set afterwards.
            super.layoutContainer(parent);
            
            // With no child components there is nothing to place.
            if (tabPane.getComponentCount() <= 0)
                return;
            
            int tabPlacement = tabPane.getTabPlacement();
            int maxTabHeight = calculateMaxTabHeight(tabPlacement);
            // This calls the overriding getTabAreaInsets of the enclosing delegate; only top and
            // bottom are read.
            Insets tabAreaInsets = getTabAreaInsets(tabPlacement);
            Insets insets = tabPane.getInsets();
            Rectangle bounds = tabPane.getBounds();
            int buttonPlacementY;
            OpenCloseTabbedPane childTabPane = (OpenCloseTabbedPane)tabPane;
            Dimension buttonSize = childTabPane.getButtonPreferredSize();
            ArrayList buttons = childTabPane.getButtons();
            OpenCloseTabbedPane.ButtonPlacement placement = childTabPane.getButtonPlacement();
            
            if (tabPlacement == BasicTabbedPaneUI.TOP)
            {
                buttonPlacementY = insets.top + tabAreaInsets.top + ((maxTabHeight-buttonSize.height)/2 - 1);
            }
            else
            {
                // For placements other than TOP the tab row is measured up from the pane's bottom
                // edge: with height 300, bottom insets 0 and 2, tabs 24 and buttons 16 high, y =
                // 300 - 0 - 2 - 24 + (4 + 2) = 280.
                buttonPlacementY = bounds.height - insets.bottom - tabAreaInsets.bottom - maxTabHeight + ((maxTabHeight-buttonSize.height)/2 + 2);
            }
            
            if (placement == OpenCloseTabbedPane.ButtonPlacement.RIGHT)
            {
                // The right-hand strip starts 3 pixels inside the right inset, and each button
                // steps left by its width plus 3.
                int buttonPlacementX = bounds.width - insets.right - 3;
                
                // Iterating backwards keeps list order left to right, with the last button nearest
                // the right edge.
                for (int i=buttons.size()-1; i>=0; i--)
                {
                    buttonPlacementX -= (buttonSize.width+3);
                    ((JButton)buttons.get(i)).setBounds(buttonPlacementX, buttonPlacementY, buttonSize.width, buttonSize.height);
                }
            }
            else
            {
                // From the left inset buttons go in list order, each followed by a 3-pixel gap.
                int buttonPlacementX = insets.left + 3;
                
                for (int i=0; i<buttons.size(); i++)
                {
                    ((JButton)buttons.get(i)).setBounds(buttonPlacementX, buttonPlacementY, buttonSize.width, buttonSize.height);
                    buttonPlacementX += (buttonSize.width+3);
                }
            }
        }
    }
}
