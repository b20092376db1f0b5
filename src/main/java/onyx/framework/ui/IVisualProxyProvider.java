package onyx.framework.ui;

import javax.swing.JComponent;

/**
 * An object that builds the user interfaces it offers on request, selected by a {@link UIProperty}
 * and a {@link UIType}.
 */
public interface IVisualProxyProvider {

	/**
	 * @param property which user interface is wanted
	 * @param type the kind of user interface wanted
	 * @return the built component, or null when this provider has no such user interface
	 */
	public JComponent createProxy(UIProperty property, UIType type);
}
