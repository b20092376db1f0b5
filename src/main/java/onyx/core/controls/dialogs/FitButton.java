/*
 * Builds a drop-down toggle table for choosing how paragraph text fits: on a single line, wrapped
 * horizontally, or shrunk to fill an area. The constructor hands the three buttons and the initial
 * choice to DropToggleTable, then disables the options the caller does not allow. Each button has
 * on and off icons and a localized tooltip, resolved through the shared ResourceProvider and
 * ImageUtil with FitButton.class as context.
 */
package onyx.core.controls.dialogs;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import onyx.framework.controls.DropToggleTable;
import onyx.framework.controls.ToggleTableButton;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.annotations.ParagraphAnnotation.Fit;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("framework/controls/fonts")
public class FitButton extends DropToggleTable {

	private static final long serialVersionUID = -2853920378073672915L;

	public FitButton(boolean isHorizontalWrapEnabled, boolean isShrinkToFillEnabled, Fit initialSelected) {
		super(getAllFitButtons(), initialSelected);
		if (!isHorizontalWrapEnabled) {
			setEnabled(Fit.WrapX, false);
		}
		// Shrink-to-fill depends on wrapping, so it is disabled whenever horizontal wrap is off,
		// even if isShrinkToFillEnabled is true.
		if (!isHorizontalWrapEnabled || !isShrinkToFillEnabled) {
			setEnabled(Fit.ShrinkFill, false);
		}
	}
	
	/**
	 * Creates the buttons in a fixed order: SingleLine, WrapX, ShrinkFill. They get 0, 1 and 2 as
	 * the first numeric argument and 0 as the second. The icon and toggle variables are reused for
	 * each button.
	 */
	private static Collection<ToggleTableButton> getAllFitButtons() {
		Collection<ToggleTableButton> allItems = new LinkedList<ToggleTableButton>();
		ImageIcon selectedIcon = null;
		ImageIcon unselectedIcon = null;
		ToggleTableButton toggle = null;
		
		selectedIcon = getImageIcon("images/fit_single_line_on.png");
		unselectedIcon = getImageIcon("images/fit_single_line_off.png");
		toggle = new ToggleTableButton(Fit.SingleLine, selectedIcon, unselectedIcon, 0, 0);
		toggle.setToolTipText(getString("fit_single_line"));
		allItems.add(toggle);
		
		selectedIcon = getImageIcon("images/fit_wrap_x_on.png");
		unselectedIcon = getImageIcon("images/fit_wrap_x_off.png");
		toggle = new ToggleTableButton(Fit.WrapX, selectedIcon, unselectedIcon, 1, 0);
		toggle.setToolTipText(getString("fit_horizontal"));
		allItems.add(toggle);
		
		selectedIcon = getImageIcon("images/fit_shrink_fill_on.png");
		unselectedIcon = getImageIcon("images/fit_shrink_fill_off.png");
		toggle = new ToggleTableButton(Fit.ShrinkFill, selectedIcon, unselectedIcon, 2, 0);
		toggle.setToolTipText(getString("fit_area"));
		allItems.add(toggle);
		
		return allItems;
	}
	
	/**
	 * Fetches the text for the key from the shared ResourceProvider instance, passing
	 * FitButton.class as the owner of the strings.
	 */
	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(FitButton.class, key);
	}
	
	private static ImageIcon getImageIcon(String path) {
		return ImageUtil.createImageIcon(FitButton.class, path);
	}
}
