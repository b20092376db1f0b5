package onyx.framework.controls.checkboxes;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * DropDownCheckBox which uses a JPopupMenu to display drop actions.  See
 * DropDownCheckBox for more details.
 */
public class DropDownCheckBoxMenu extends DropDownCheckBox implements PopupMenuListener {

	private static final long serialVersionUID = -4358730942443620257L;
	
	/**
	 * JPopupMenu displays the drop actions associated with DropDownCheckBoxMenu.
	 */
	private JPopupMenu menu;
	
	/**
	 * Creates an initially unselected check box with the
     * specified JPopupMenu shown when the drop arrow is clicked and
     * a default arrow location.
	 * 
	 * @param menu  the JPopupMenu to display when performDownAction() is called.
	 */
	public DropDownCheckBoxMenu(JPopupMenu menu) {
		super();
		// menu must not be null, because configure registers a listener on it right away.
		configure(menu);
	}
	/**
	 * Creates an initially unselected check box button
     * with no text with the specified icon and specified 
     * JPopupMenu shown when the drop arrow is clicked and
     * a default arrow location.
	 * 
	 * @param icon  the icon to display for default unchecked state.
	 * @param menu  the JPopupMenu to display when performDownAction() is called.
	 */
	public DropDownCheckBoxMenu(Icon icon, JPopupMenu menu) {
		super(icon);
		configure(menu);
	}
	/**
	 * Creates an initially unselected check box button
     * with the specified text and the specified 
     * JPopupMenu shown when the drop arrow is clicked and
     * a default arrow location.
     * 
	 * @param string  the text to display.
	 * @param menu  the JPopupMenu to display when performDownAction() is called.
	 */
	public DropDownCheckBoxMenu(String string, JPopupMenu menu) {
		super(string);
		configure(menu);
	}
	/**
	 * Creates an initially unselected check box button
     * with properties derived from the specified action and with the specified 
     * JPopupMenu shown when the drop arrow is clicked and
     * a default arrow location.
     * 
	 * @param a  the Action to draw the initial state upon.
	 * @param menu  the JPopupMenu to display when performDownAction() is called.
	 */
	public DropDownCheckBoxMenu(Action a, JPopupMenu menu) {
		super(a);
		configure(menu);
	}
	/**
	 * Creates an initially unselected check box button
     * with the specified text and icon and the specified 
     * JPopupMenu shown when the drop arrow is clicked and
     * a default arrow location.
     * 
	 * @param text  the text to display.
	 * @param icon  the icon to display for default unchecked state.
	 * @param menu  the JPopupMenu to display when performDownAction() is called.
	 */
	public DropDownCheckBoxMenu(String text, Icon icon, JPopupMenu menu) {
		super(text, icon);
		configure(menu);
	}
	
	private void configure(JPopupMenu menu) {
		this.menu = menu;
		// The listener is needed so the pressed state is cleared when the popup closes.
		this.menu.addPopupMenuListener(this);
	}
	
	/**
	 * Sets the JPopupMenu to display when performDownAction() is called.
	 * 
	 * @param menu  the JPopupMenu to use.
	 */
	public void setMenu(JPopupMenu menu) {
		// The replacement menu never gets this popup listener, so closing it does not clear the
		// pressed state; a null menu throws here.
		this.menu = menu;
		// A menu with fewer than two components hides the arrow, which matches the threshold in
		// performDownAction.
		this.setDrawDropArrow(menu.getComponentCount() > 1);
	}
	
	@Override
	public void performDownAction() {
		if(this.menu != null && this.isEnabled()) {
			if(menu.getComponentCount() > 1) { // must have at least 2 elements
				// The popup opens just under the button, lined up with its left edge.
				menu.show(this, 0, this.getHeight());
			}
		}
	}
	
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		
	}
	
	/**
	 * Called when the menu is about to go away; releases the pressed state.
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Clearing pressed stops the button from staying drawn as pressed after the popup takes
		// the mouse release.
		this.getModel().setPressed(false);
	}
	
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		this.getModel().setPressed(false);
	}
}
