package onyx.cutters.ioline;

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
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**
 * An integer Ioline setting held between min and max and edited through a spinner. It is sent as
 * its command followed by the value, e.g. "FS100", inside the "!...@" settings command.
 */
public class IolineBoundedRangeSetting implements IVisualProxyProvider
{
	public final static UIProperty CONFIGURATION_UI = new UIProperty(IolineBoundedRangeSetting.class.getCanonicalName() + ".CONFIGURATION_UI");

	private final String command;
	private final String name;
	private final int min;
	private final int max;
	private final int stepSize;
	private int value;
	private final boolean userConfigurable;

	protected transient VisualProxyManager proxyManager;
	protected transient IActiveObjectDelegate activeDelegate;

	public IolineBoundedRangeSetting(String command, String name, int low, int high, int current, int stepSize, boolean isUserConfigurable)
	{
		this.command = command;
		this.name = name;
		this.min = low;
		this.max = high;
		this.value = current;
		this.stepSize = stepSize;
		this.userConfigurable = isUserConfigurable;
		initTransients();
	}

	/**
	 * The transient members are rebuilt after deserialization.
	 */
	public void initTransients()
	{
		proxyManager = new VisualProxyManager();
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Queued on the active delegate's thread when called from another thread.
	 */
	final void setValue(final int value)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setValue(value);
			}
		}))
			return;

		this.value = value;
		proxyManager.updateProxies();
	}

	public ByteString toByteString()
	{
		return new ByteString(command + value);
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		if (property == CONFIGURATION_UI)
		{
			return proxyManager.addProxy(new Proxy(this));
		}
		return new JPanel();
	}

	final static class Proxy extends JSpinner implements ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = 1L;
		final IolineBoundedRangeSetting owner;
		private boolean constructed = false;
		private boolean updating = false;

		public Proxy(IolineBoundedRangeSetting owner)
		{
			super();
			this.owner = owner;
			updateProxy(new Object());
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object source)
		{
			if (!constructed)
			{
				constructed = true;
				setOpaque(false);
				setModel(new SpinnerNumberModel(owner.value, owner.min, owner.max, owner.stepSize));
				setEnabled(owner.userConfigurable);
				addChangeListener(this);
				return;
			}
			updating = true;
			setValue(owner.value);
			updating = false;
		}

		public void stateChanged(ChangeEvent e)
		{
			if (updating || !owner.userConfigurable)
				return;
			owner.setValue((Integer) getModel().getValue());
		}
	}
}
