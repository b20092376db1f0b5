/*
 * An integer setting with min, max, step and current value, written to the device as its command,
 * a space, the value and the terminator. setValue first offers itself to the active-object
 * delegate. If the call is queued, the queued message re-enters setValue later; otherwise it
 * stores the value and refreshes every proxy registered with the inherited proxy manager. Proxy is
 * a JSpinner that builds its number model from the owner on its first update. It sends user edits
 * back through setValue and ignores the change events caused by its own refreshes.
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

class HPGLBoundedRangeSetting extends HPGLSetting
{
	protected int min;
	protected int max;
	protected int stepSize;
	protected int value;
	/**
	 * Transient, so it is reacquired in initTransients rather than restored.
	 */
	protected transient IActiveObjectDelegate activeDelegate;
	
	/**
	 * When queueActiveMethod returns true, the call has been queued and this invocation stops. The
	 * message later calls setValue again. No range check against min and max is done here.
	 */
	final void setValue(final int value)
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
	
	private HPGLBoundedRangeSetting()
	{
		initTransients();
	}
	
	public HPGLBoundedRangeSetting(ID settingID,
													boolean isUserConfigurable,
													int low,
													int high,
													int current,
													int stepSize)
	{
		// The superclass constructor already calls the overridden initTransients, so the call
		// below replaces the proxy manager and delegate a second time.
		super(settingID, isUserConfigurable);
		
		initTransients();
		
		this.min = low;
		this.max = high;
		this.stepSize = stepSize;
		this.value = current;
	}
	
	public HPGLBoundedRangeSetting(String customCommand, String customName, 
			int low, int high, int current, int stepSize, boolean isUserConfigurable)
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
		// Built by string concatenation, so the command and Terminator contribute their string
		// forms. For a VELOCITY setting holding 30 the text is the VS command, a space, then "30"
		// and the terminator.
		return new ByteString(getCommand() + " " + value + HPGL2CommandBuilder.Terminator);
	}
	
	final static class Proxy extends JSpinner implements ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = 2281940068203455150L;
		final HPGLBoundedRangeSetting owner;
		private boolean constructed = false;
		/**
		 * Set while the proxy pushes the owner's value into the spinner, so stateChanged can skip
		 * the echo.
		 */
		private boolean updating = false;
		
		public Proxy(HPGLBoundedRangeSetting owner)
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
				// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max,
				// so the owner's current value must lie in range.
				setModel(new SpinnerNumberModel(owner.value, owner.min, owner.max, owner.stepSize));
				addChangeListener(this);
				
				return;
			}
			
			// because we need to ignore the update to the setting caused by 
			// us updating the spinner control
			updating = true;
			
			// This is JSpinner.setValue, not the owner's. The change event it fires reaches
			// stateChanged while updating is true and is dropped.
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
			
			// The cast matches the Integer values the model was built from.
			owner.setValue((Integer)getModel().getValue());
		}
		
	}
}
