/*
 * A floating-point setting with min, max, step and current value, written to the device as its
 * command, a space, the value and the terminator. setValue offers itself to the active-object
 * delegate first. If the call is queued, the queued message re-enters setValue later; otherwise it
 * stores the value and refreshes every registered proxy. Proxy is a JSpinner that builds a double
 * number model from the owner on its first update. It sends user edits back through setValue and
 * ignores the change events caused by its own refreshes.
 */
package onyx.cutters.languages.hpgl2;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

class HPGLBoundedRangeSettingDouble extends HPGLSetting
{
	protected double min;
	protected double max;
	protected double stepSize;
	protected double value;
	/**
	 * Transient, so it is reacquired in initTransients rather than restored.
	 */
	protected transient IActiveObjectDelegate activeDelegate;
	
	/**
	 * A true return from queueActiveMethod means the call was queued and re-enters here later. No
	 * range check against min and max is made.
	 */
	final void setValue(final double value)
	{
		if(activeDelegate.queueActiveMethod
		(
			new IActiveMessage()
			{
				public void performAction()
				{
					setValue(value);
				}
			}
		))
			return;
		
		this.value = value;
		proxyManager.updateProxies();
	}
	
	private HPGLBoundedRangeSettingDouble()
	{
		initTransients();
	}
	
	public HPGLBoundedRangeSettingDouble(ID settingID,
													boolean isUserConfigurable,
													double low,
													double high,
													double current,
													double stepSize)
	{
		// The superclass constructor already runs the overridden initTransients, so the call below
		// replaces the proxy manager and delegate once more.
		super(settingID, isUserConfigurable);
		
		initTransients();
		
		this.min = low;
		this.max = high;
		this.stepSize = stepSize;
		this.value = current;
	}
	
	public HPGLBoundedRangeSettingDouble(String customCommand, String customName, 
			double low, double high, double current, double stepSize, boolean isUserConfigurable)
	{
		// With ID CUSTOM, getCommand emits customCommand and getName returns customName.
		super(HPGLSetting.ID.CUSTOM, isUserConfigurable);
		
		initTransients();
		
		this.min = low;
		this.max = high;
		this.stepSize = stepSize;
		this.value = current;
		this.customCommand = customCommand;
		this.customName = customName;
	}
	
	@Override
	public void initTransients()
	{
		super.initTransients();
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}
	
	@Override
	public JComponent createProxy(UIProperty pProperty, UIType pType)
	{
		// Only CONFIGURATION_UI gets a spinner registered with the proxy manager; any other
		// property gets an unregistered empty panel.
		if(pProperty == CONFIGURATION_UI)
		{
			return proxyManager.addProxy(new Proxy(this));
		}
		else
		{
			return new JPanel();
		}
	}
	
	@Override
	public ByteString toByteString()
	{
		// The double is concatenated with Java's default formatting, so a value of 30 is written
		// as "30.0" after the command and a space.
		return new ByteString(getCommand() + " " + value + HPGL2CommandBuilder.Terminator);
	}
	
	final static class Proxy extends JSpinner implements ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = 8373465161438537203L;
		final HPGLBoundedRangeSettingDouble owner;
		private boolean constructed = false;
		/**
		 * Set while the proxy pushes the owner's value into the spinner, so stateChanged can skip
		 * the echo.
		 */
		private boolean updating = false;
		
		public Proxy(HPGLBoundedRangeSettingDouble owner)
		{
			super();
			
			this.owner = owner;
			
			// The first call takes the construction branch; the argument is not used.
			updateProxy(new Object());
		}
		
		@Override
		public JComponent getComponent()
		{
			return this;
		}
		
		@Override
		public void updateProxy(Object pSource)
		{
			if(!constructed)
			{
				constructed = true;
				
				setOpaque(false);
				// The double overload of SpinnerNumberModel is chosen, so values are Doubles. It
				// throws IllegalArgumentException unless min <= value <= max.
				setModel(new SpinnerNumberModel(owner.value, owner.min, owner.max, owner.stepSize));
				addChangeListener(this);
				
				return;
			}
			
			// because we need to ignore the update to the setting caused by 
			// us updating the spinner control
			updating = true;
			
			// This is JSpinner.setValue. The change event it fires arrives while updating is true
			// and is ignored.
			setValue(owner.value);
			
			updating = false;
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			// When the setting is not user-configurable, edits stay in the spinner only and the
			// owner keeps its value.
			if(updating || !owner.userConfigurable)
				return;
			
			// The cast matches the Double values the double model was built from.
			owner.setValue((Double)getModel().getValue());
		}
		
	}
}
