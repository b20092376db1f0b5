package onyx.core.printer;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.ui.IVisualProxy;

class PrintProvider$FileServiceProxy extends JPanel implements IVisualProxy
{
	private static final long serialVersionUID = -2415432408490124697L;
	boolean constructed = false;

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Sets up the layout only on the first update; the message itself is ignored.
	 */
	public void updateProxy(Object message) {
		if(!constructed)
		{
			initializeUI();
			constructed = true;
		}		
	}
	
	private void initializeUI()
	{
		setLayout(new BorderLayout());
	}
}
