/*
 * Holds cutter-level settings for the multi-vision cutter and supplies a Swing panel that edits
 * the rotate180 flag through one checkbox. createProxy registers a new ConfigurationProxy with the
 * shared proxyManager. That proxy's updateProxy builds its widgets on the first call, reading
 * rotate180 at that moment. The checkbox's action handler writes each click straight back to the
 * field. setName and setForceConstraints both end by asking the proxy manager to update its
 * proxies.
 */
package onyx.cutters.icut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MultiVisionCutterSetting extends AbstractCutterSetting
{
	public boolean rotate180;
	public boolean useRailFiducials;

	/**
	 * rotate180 starts off; useRailFiducials is not set here and keeps Java's default of false.
	 */
	public MultiVisionCutterSetting()
	{
		this.initTransients();
		settingName = "Default";

		this.rotate180 = false;
	}

	public void setForceConstraints(final int min, final int max, final int step)
	{
		// re-run on the active object's thread if called from elsewhere
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
			MultiVisionCutterSetting.this.setForceConstraints(min, max, step);
		}
	}))
	{
		// Only a false result from the delegate reaches the proxy update below; the queued message
		// calls this same method again with the same three arguments.
		return;
	}

	this.proxyManager.updateProxies();
}

public void setName(String settingName)
{
	this.settingName = settingName;
	this.proxyManager.updateProxies();
}

public JComponent createProxy(UIProperty property, UIType uitype)
{
	// Each call adds a fresh panel to the proxy manager, so several views can show the same
	// setting; the panel stays empty until its updateProxy runs.
	return this.proxyManager.addProxy(new MultiVisionCutterSetting.ConfigurationProxy());
}

private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
{
	private ConfigurationProxy()
	{
		super();
	}

	private static final long serialVersionUID = -1405177521154076697L;
	private boolean constructed = false;
	private boolean updating = false;

	private JLabel rotate180Label;
	private JCheckBox rotate180Check;

	@Override
	public void focusGained(FocusEvent e)
	{

	}

	@Override
	public void focusLost(FocusEvent e)
	{

	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public void updateProxy(Object source)
	{
		this.updating = true;

		// Widgets are built only on the first call and reused on later ones.
		if (!this.constructed)
		{
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.setOpaque(false);

			JPanel configPanel = null;
			configPanel = new JPanel();
			configPanel.setLayout(new SpringLayout());
			configPanel.setOpaque(false);

			//create rotate180
			this.rotate180Label = new JLabel(ZCCCutter.getString("rotate_180"));
			this.rotate180Check = new JCheckBox();
			this.rotate180Check.addActionListener(this);

			configPanel.add(this.rotate180Check);
			configPanel.add(this.rotate180Label);

			this.rotate180Check.setSelected(MultiVisionCutterSetting.this.rotate180);

			//make grid
			LayoutUtil.makeCompactGrid(configPanel, 1, 2, 5, 5, 3, 3);

			this.add(Box.createVerticalStrut(5));
			this.add(configPanel);
			this.add(Box.createVerticalStrut(5));

			this.constructed = true;
		}

		this.updating = false;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (this.updating)
		{
			return;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if ((e.getSource() == this.rotate180Check) && (this.rotate180Check != null))
		{
			// Each click copies the checkbox state to the outer setting's public field at once;
			// nothing else is notified here.
			MultiVisionCutterSetting.this.rotate180 = this.rotate180Check.isSelected();
		}
	}
}
}
