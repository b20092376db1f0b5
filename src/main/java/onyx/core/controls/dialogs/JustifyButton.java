/*
 * Builds a drop-down toggle table for choosing text justification: a 4 by 4 grid of icon buttons,
 * one for each pairing of a vertical and a horizontal Justify value, and then narrows which cells
 * can be picked. getAllJustifyButtons creates every button with its Justification value, on and
 * off icons, grid position and localized tooltip, with help from getImageIcon and getString. The
 * constructor passes that collection and the current value to DropToggleTable. Only afterwards
 * does it disable rows or columns according to the two allow flags, so the disabling always runs
 * on a fully built table.
 */
package onyx.core.controls.dialogs;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import onyx.framework.controls.DropToggleTable;
import onyx.framework.controls.ToggleTableButton;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Justification.Justify;

/**
 * Custom Justification Button 
 * 
 *
 */
@LanguageResourceKey("framework/controls/fonts")
public class JustifyButton extends DropToggleTable
{
	private static final long serialVersionUID = 1817888348673397070L;

	/**
	 * Constructor 
	 * 
	 * @param allowHorizontalJustify is horizontal justification other than left allowed
	 * @param allowVerticalJustify is vertical justification other than top allowed
	 * @param currentJustification the current justification value
	 */
	public JustifyButton(boolean allowHorizontalJustify, boolean allowVerticalJustify, Justification currentJustification)
	{
		// A static helper is required here because arguments to super() cannot use instance
		// members, so the grid is built before any JustifyButton state exists.
		super(JustifyButton.getAllJustifyButtons(), currentJustification);
		// With both flags false, only the TOP/LEFT cell at grid position 0,0 stays usable.
		if (!allowHorizontalJustify && !allowVerticalJustify)
		{
			this.setOnlyEnabledItem(new Justification(Justify.TOP, Justify.LEFT));
		}
		else
		{
			// Columns 1 to 3 hold the CENTER, RIGHT and FULL horizontal values (see the positions
			// in getAllJustifyButtons), so disabling them leaves only the LEFT column, where any
			// vertical value can still be chosen. When both flags are true, neither branch runs
			// and nothing is disabled.
			if (!allowHorizontalJustify)
			{
				this.setEnabledCol(1, false);
				this.setEnabledCol(2, false);
				this.setEnabledCol(3, false);
			}
			else if (!allowVerticalJustify)
			{
				// Rows 1 to 3 hold the CENTER, BOTTOM and FULL vertical values, so only row 0
				// remains: TOP combined with any horizontal value.
				this.setEnabledRow(1, false);
				this.setEnabledRow(2, false);
				this.setEnabledRow(3, false);
			}
		}
	}

	/**
	 * Creates the sixteen buttons row by row, top row first, and the LinkedList keeps that order.
	 * Each Justification takes the vertical value first and the horizontal value second. The first
	 * grid index follows the vertical value (TOP 0, CENTER 1, BOTTOM 2, FULL 3) and the second
	 * follows the horizontal value (LEFT 0, CENTER 1, RIGHT 2, FULL 3). The constructor's row and
	 * column disabling depends on these indexes.
	 */
	private static Collection<ToggleTableButton> getAllJustifyButtons()
	{
		Collection<ToggleTableButton> buttons = new LinkedList<ToggleTableButton>();
		ImageIcon onIcon;
		ImageIcon offIcon;
		ToggleTableButton widget;

		// Icon files are named after the vertical word, then the horizontal word, with an _on and
		// an _off variant for the two toggle states.
		onIcon = JustifyButton.getImageIcon("images/justify_top_left_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_top_left_off.png");
		widget = new ToggleTableButton(new Justification(Justify.TOP, Justify.LEFT), onIcon, offIcon, 0, 0);
		// The tooltip is three localized words joined by spaces: the justification key, then the
		// vertical key, then the horizontal key. Here those are justification, top and left, and
		// every later cell follows the same pattern.
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("top") + " " + JustifyButton.getString("left"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_top_center_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_top_center_off.png");
		widget = new ToggleTableButton(new Justification(Justify.TOP, Justify.CENTER), onIcon, offIcon, 0, 1);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("top") + " " + JustifyButton.getString("center"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_top_right_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_top_right_off.png");
		widget = new ToggleTableButton(new Justification(Justify.TOP, Justify.RIGHT), onIcon, offIcon, 0, 2);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("top") + " " + JustifyButton.getString("right"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_top_full_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_top_full_off.png");
		widget = new ToggleTableButton(new Justification(Justify.TOP, Justify.FULL), onIcon, offIcon, 0, 3);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("top") + " " + JustifyButton.getString("full"));
		buttons.add(widget);

		onIcon = JustifyButton.getImageIcon("images/justify_center_left_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_center_left_off.png");
		widget = new ToggleTableButton(new Justification(Justify.CENTER, Justify.LEFT), onIcon, offIcon, 1, 0);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("center") + " " + JustifyButton.getString("left"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_center_center_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_center_center_off.png");
		widget = new ToggleTableButton(new Justification(Justify.CENTER, Justify.CENTER), onIcon, offIcon, 1, 1);
		// The center key appears twice, once for each axis, so this tooltip repeats the same
		// localized word.
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("center") + " " + JustifyButton.getString("center"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_center_right_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_center_right_off.png");
		widget = new ToggleTableButton(new Justification(Justify.CENTER, Justify.RIGHT), onIcon, offIcon, 1, 2);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("center") + " " + JustifyButton.getString("right"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_center_full_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_center_full_off.png");
		widget = new ToggleTableButton(new Justification(Justify.CENTER, Justify.FULL), onIcon, offIcon, 1, 3);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("center") + " " + JustifyButton.getString("full"));
		buttons.add(widget);

		onIcon = JustifyButton.getImageIcon("images/justify_bottom_left_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_bottom_left_off.png");
		widget = new ToggleTableButton(new Justification(Justify.BOTTOM, Justify.LEFT), onIcon, offIcon, 2, 0);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("bottom") + " " + JustifyButton.getString("left"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_bottom_center_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_bottom_center_off.png");
		widget = new ToggleTableButton(new Justification(Justify.BOTTOM, Justify.CENTER), onIcon, offIcon, 2, 1);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("bottom") + " " + JustifyButton.getString("center"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_bottom_right_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_bottom_right_off.png");
		widget = new ToggleTableButton(new Justification(Justify.BOTTOM, Justify.RIGHT), onIcon, offIcon, 2, 2);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("bottom") + " " + JustifyButton.getString("right"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_bottom_full_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_bottom_full_off.png");
		widget = new ToggleTableButton(new Justification(Justify.BOTTOM, Justify.FULL), onIcon, offIcon, 2, 3);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("bottom") + " " + JustifyButton.getString("full"));
		buttons.add(widget);

		// FULL also serves as a vertical value, and this last row uses index 3 for it.
		onIcon = JustifyButton.getImageIcon("images/justify_full_left_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_full_left_off.png");
		widget = new ToggleTableButton(new Justification(Justify.FULL, Justify.LEFT), onIcon, offIcon, 3, 0);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("full") + " " + JustifyButton.getString("left"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_full_center_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_full_center_off.png");
		widget = new ToggleTableButton(new Justification(Justify.FULL, Justify.CENTER), onIcon, offIcon, 3, 1);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("full") + " " + JustifyButton.getString("center"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_full_right_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_full_right_off.png");
		widget = new ToggleTableButton(new Justification(Justify.FULL, Justify.RIGHT), onIcon, offIcon, 3, 2);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("full") + " " + JustifyButton.getString("right"));
		buttons.add(widget);
		
		onIcon = JustifyButton.getImageIcon("images/justify_full_full_on.png");
		offIcon = JustifyButton.getImageIcon("images/justify_full_full_off.png");
		widget = new ToggleTableButton(new Justification(Justify.FULL, Justify.FULL), onIcon, offIcon, 3, 3);
		widget.setToolTipText(JustifyButton.getString("justification") + " " + JustifyButton.getString("full") + " " + JustifyButton.getString("full"));
		buttons.add(widget);

		return buttons;
	}
	
	/**
	 * Looks up a localized string through the shared ResourceProvider instance, passing
	 * JustifyButton.class as the owner of the key.
	 */
	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(JustifyButton.class, key);
	}
	
	/**
	 * Loads an icon through ImageUtil, with the path resolved relative to JustifyButton.class.
	 * This is called twice per button, so building one table loads 32 icons.
	 */
	private static ImageIcon getImageIcon(String path)
	{
		return ImageUtil.createImageIcon(JustifyButton.class, path);
	}
}
