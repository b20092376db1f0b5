/*
 * A radio button for a table grid. It carries a caller-supplied identifier and its row and column
 * as public fields, and uses separate icons for the selected and unselected states.
 */
package onyx.framework.controls;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JRadioButton;

public class ToggleTableButton extends JRadioButton {

	private static final long serialVersionUID = 1988354931032545941L;

	public Object identifier;
	public int row;
	public int col;
	public Icon icon;
	
	
	public ToggleTableButton(Object id, Icon selected, Icon unselected, int row, int col) {
		super();
		
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.setOpaque(false);
		// Not focusable, so clicking it does not take keyboard focus or draw a focus ring.
		this.setFocusable(false);
		this.setSelectedIcon(selected);
		this.setIcon(unselected);
		
		identifier = id;	
		this.row = row;
		this.col = col;
		
		// Keeps the unselected icon passed to the constructor.
		icon = unselected;
	}
	
	
	
}
