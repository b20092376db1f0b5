package onyx.framework.ui;

import java.awt.Color;

import onyx.framework.ui.IToolkit.FontSize;
import onyx.framework.ui.IToolkit.FontStyle;
import onyx.framework.ui.IToolkit.UIColor;

/**
 * A simple mapping of the IToolkit UI keys to concrete font and color values.
 */
public interface IUIPropertyMapper {
	/**
	 * Turns the token into an int point size for building a Font.
	 */
	public int getFontSize(FontSize size);

	public int getFontStyle(FontStyle style);

	public Color getUIColor(UIColor color);
}
