package onyx.framework.ui;

import javax.swing.JComponent;

/**
 * A visual view of a model object. The {@link VisualProxyManager} keeps the proxies it is given
 * and calls updateProxy when the model changes.
 */
public interface IVisualProxy {

	/**
	 * @return the component that shows this proxy
	 */
	public JComponent getComponent();

	/**
	 * Brings the view up to date.
	 *
	 * @param host the object that asked for the update, or null
	 */
	public void updateProxy(Object host);
}
