package onyx.framework.controls;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI of the drop-down buttons; gives the offset by which a pressed button's text moves, so
 * the drop arrow can move with it.
 */
public class DropDownButtonUI extends BasicButtonUI {

	@Override
	public int getTextShiftOffset() {
		return UIManager.getInt("Button.textShiftOffset");
	}
}
