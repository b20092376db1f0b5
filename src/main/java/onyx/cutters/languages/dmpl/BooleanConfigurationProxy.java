/*
 * A check box mirrors a boolean setting. updateProxy copies the setting's flag into the box, and
 * user changes write back through setEnabled only when the setting is user-configurable; otherwise
 * the box is also disabled.
 */
package onyx.cutters.languages.dmpl;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.IVisualProxy;

class BooleanConfigurationProxy extends JCheckBox implements ChangeListener, IVisualProxy
{

	private static final long serialVersionUID = -5162133001744731608L;
	final DMPLBooleanSetting owner;

	
	public BooleanConfigurationProxy(DMPLBooleanSetting owner)
	{
		super();
		this.owner = owner;
		addChangeListener(this);
		setEnabled(owner.userConfigurable);
	}

	public JComponent getComponent()
	{
		return this;
	}

	public void updateProxy(Object source)
	{
		setSelected(owner.enabled);
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == this && owner.userConfigurable)
			owner.setEnabled(isSelected());
	}
}
