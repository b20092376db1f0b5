package onyx.framework.utils;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Constructor of this class will ensure that {@link #performOnSwingThread()} is called on the
 * Swing Dispatch Thread.
 */
public abstract class SwingExecutor
{
	/**
	 * Constructor.
	 */
	public SwingExecutor()
	{
		// On the dispatch thread this runs the task at once; calling invokeAndWait from there
		// would throw. The task runs while the constructor is still executing, before any subclass
		// fields are set up.
		if (SwingUtilities.isEventDispatchThread())
		{
			performOnSwingThread();
		}
		else
		{
			try
			{
				/** We want to ensure that this only returns when the Swing Dispatch Thread allows it */
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						performOnSwingThread();
					}
				});
			}
			catch (InterruptedException e)
			{
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Implement if logic that must occur on the Swing Dispatch Thread.
	 */
	public abstract void performOnSwingThread();
}
