/*
 * A spinner bound to a bounded integer setting. Its model starts at the setting's value within the
 * setting's minimum, maximum and step. updateProxy pushes the stored value into the model, and
 * edits write back only when the setting is user-configurable.
 */
package onyx.cutters.languages.dmpl;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.IVisualProxy;

class BoundedRangeConfigurationProxy extends JSpinner implements ChangeListener, IVisualProxy
{
	private static final long serialVersionUID = 5684191122158208636L;
	// Spinner Model
	SpinnerNumberModel model;
	final DMPLBoundedRangeSetting owner;

	public BoundedRangeConfigurationProxy(DMPLBoundedRangeSetting owner)
	{
		super();
		this.owner = owner;
		model = new SpinnerNumberModel(owner.value, owner.minValue, owner.maxValue, owner.increment);
		setModel(model);
		addChangeListener(this);
		setEnabled(owner.userConfigurable);
	}

	public JComponent getComponent()
	{
		return this;
	}

	public void updateProxy(Object source)
	{
		model.setValue(owner.value);
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// The cast holds because the model was built from int arguments, so it stores Integer
		// values.
		if (e.getSource() == this && owner.userConfigurable)
			owner.value = (Integer) model.getValue();
	}
}
