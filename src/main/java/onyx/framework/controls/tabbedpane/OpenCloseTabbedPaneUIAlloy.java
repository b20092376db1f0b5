/*
 * Adds a row of extra buttons beside the tabs of an Alloy-styled JTabbedPane. installComponents
 * makes each button from the OpenCloseTabbedPane's list a child of the pane, getTabAreaInsets
 * widens the left or right tab-area inset by the strip the buttons need, and the inner layout
 * places the buttons in that strip after the normal tab layout. Every method casts tabPane to
 * OpenCloseTabbedPane, so the pane must be of that type.
 */
package onyx.framework.controls.tabbedpane;

import com.incors.plaf.alloy.AlloyTabbedPaneUI;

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

/**
 * 	Open/Close Button TabbedPane UI - Alloy Look/Feel Implementation
 */
public class OpenCloseTabbedPaneUIAlloy extends AlloyTabbedPaneUI {
	protected ActionListener[] buttonListeners;

	/***
	 * 	Create our LayoutManager which is custom.
	 */
	protected LayoutManager createLayoutManager() {
		return new OpenCloseTabbedLayout(tabPane);
	}
	
	/***
	 * 	Add the open/close buttons to the TabbedPane..this is our hook to allow
	 * us to place buttons in the JTabbedPane.
	 */
	protected void installComponents() {
		// The buttons become ordinary children of the pane, which is what lets layoutContainer
		// call setBounds on them.
		ArrayList l = ((OpenCloseTabbedPane)tabPane).getButtons();
		
		for (int i=0; i<l.size(); i++) {
			tabPane.add((Component)l.get(i));
		}
	}
	
	/***
	 * 	Remove the open/close buttons from the tabbedPane.
	 */
	protected void uninstallComponents() {
		ArrayList l = ((OpenCloseTabbedPane)tabPane).getButtons();

		for (int i=0; i<l.size(); i++) {
			tabPane.remove((Component)l.get(i));
		}
	}
	
	/***
	 * 	Get tab pane insets.  We adjust this calculation so we don't draw over where the buttons are placed.
	 */
	protected Insets getTabAreaInsets(int tabPlacement) {
		OpenCloseTabbedPane childTP = ((OpenCloseTabbedPane)tabPane);
		Dimension buttonSize = childTP.getButtonPreferredSize();
		int buttonCount = childTP.getButtonCount();
		OpenCloseTabbedPane.ButtonPlacement placement = childTP.getButtonPlacement();
		Insets tabAreaInsets = new Insets(0, 0, 0, 0);
		
		// For any placement other than TOP the superclass top and bottom values are swapped.
		if (tabPlacement == TOP) {
			tabAreaInsets.top = super.tabAreaInsets.top;
			tabAreaInsets.bottom = super.tabAreaInsets.bottom;
		} else {
			tabAreaInsets.top = super.tabAreaInsets.bottom;
			tabAreaInsets.bottom = super.tabAreaInsets.top;
		}		

		if (placement == OpenCloseTabbedPane.ButtonPlacement.RIGHT) {
			tabAreaInsets.left = super.tabAreaInsets.left;
			// The reserved width is n button widths plus a 3-pixel gap before each button and
			// after the last: 2 buttons 16 wide give 2*16 + 3*3 = 41 pixels, the same span
			// layoutContainer fills.
			tabAreaInsets.right = super.tabAreaInsets.right + buttonCount*buttonSize.width + 3*(buttonCount+1);
		} else {
			tabAreaInsets.left = super.tabAreaInsets.left + buttonCount*buttonSize.width + 3*(buttonCount+1);
			tabAreaInsets.right = super.tabAreaInsets.right;
		}
		
		return tabAreaInsets;
	}
	
	/***
	 * 	Custom TabbedPane Layout class to calculate the position for the buttons when
	 * the tabpane needs to re-paint itself.
	 */
	class OpenCloseTabbedLayout extends TabbedPaneLayout {
		JTabbedPane tabPane;
		
		OpenCloseTabbedLayout(JTabbedPane tabPane) {
			this.tabPane = tabPane;
		}
		
		public void layoutContainer(Container parent) {
			super.layoutContainer(parent);

			if (tabPane.getComponentCount() <= 0)
				return;

			int tabPlacement = tabPane.getTabPlacement();
			int maxTabHeight = calculateMaxTabHeight(tabPlacement);
			// This calls the overriding getTabAreaInsets above, but only its top and bottom values
			// are used here.
			Insets tabAreaInsets = getTabAreaInsets(tabPlacement);
			Insets insets = tabPane.getInsets();
			Rectangle bounds = tabPane.getBounds();
			int buttonPlacementY;
			OpenCloseTabbedPane childTabPane = (OpenCloseTabbedPane)tabPane;
			Dimension buttonSize = childTabPane.getButtonPreferredSize();
			ArrayList buttons = childTabPane.getButtons();
			OpenCloseTabbedPane.ButtonPlacement placement = childTabPane.getButtonPlacement();
			
			if (tabPlacement == TOP) {
				// Centres the button in the tab row and lifts it one pixel: tabs 24 high and
				// buttons 16 high give (24-16)/2 - 1 = 3 pixels below the tab area's top inset.
				buttonPlacementY = insets.top + tabAreaInsets.top + ((maxTabHeight-buttonSize.height)/2 - 1);
			} else {
				buttonPlacementY = bounds.height - insets.bottom - tabAreaInsets.bottom - maxTabHeight + ((maxTabHeight-buttonSize.height)/2 + 1);
			}

			if (placement == OpenCloseTabbedPane.ButtonPlacement.RIGHT) {
				int buttonPlacementX = bounds.width - insets.right - 3;
				
				// Walking the list backwards keeps the buttons in list order from left to right,
				// with the last one nearest the right edge.
				for (int i=buttons.size()-1; i>=0; i--) {
					buttonPlacementX -= (buttonSize.width+3);
					((JButton)buttons.get(i)).setBounds(buttonPlacementX, buttonPlacementY, buttonSize.width, buttonSize.height);
				}
			} else {
				int buttonPlacementX = insets.left + 3;
				
				for (int i=0; i<buttons.size(); i++) {
					((JButton)buttons.get(i)).setBounds(buttonPlacementX, buttonPlacementY, buttonSize.width, buttonSize.height);
					buttonPlacementX += (buttonSize.width+3);	
				}
			}
		}
	}
}
