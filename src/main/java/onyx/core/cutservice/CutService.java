/*
 * Holds one lazily created shared instance that picks a cut plugin for each request and queues the
 * cut on a single worker thread. Because the executor has one thread, requests run one after
 * another in submission order. The returned future lets callers wait for the plugin's boolean
 * result or cancel the task.
 */
package onyx.core.cutservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.security.OnyxSecurityManager.Application;
import onyx.framework.ui.OnyxApp;

public class CutService
{
	private static CutService instance;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized CutService getInstance()
	{
		if(instance == null)
		{
			instance = new CutService();
		}

		return instance;
	}

	private CutService()
	{
	}
	
	public Future<Boolean> submitRequest(final CutRequest request, final ICutStatusListener listener)
	{
		ICutServicePlugin plugin;
		// Inside the layout application, the XML plugin is used only when Java-only mode is on, or
		// when the provider supports cutting to the cut server, the cut_to_cutserver property is
		// true and the cutter is not flatbed. Every other case, and every other application, uses
		// the driver plugin.
		if(OnyxSecurityManager.getApplication() == Application.LAYOUT) {
			if(!OnyxApp.runJavaOnly() && (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUT_TO_CUTSERVER)||
					!Boolean.parseBoolean(OnyxApp.getProperty("cut_to_cutserver", "false")) || request.cutter.getCutterType().isFlatbed())){
				plugin = new DriverCutServicePlugin();
			}else{
				plugin = new XMLCutServicePlugin(true);
			}
		}else{
			plugin = new DriverCutServicePlugin();
		}
		
		CutServiceFutureTask task = new CutServiceFutureTask(plugin, request, listener);

		//Submit the cut call to the executor.
		executor.execute(task);

		//return the future so it can be observed or canceled.
		return task;
	}

	//runs the plugin's cut for a request on the executor thread
	private static class CutServiceFutureTask extends FutureTask<Boolean>
	{
		CutServiceFutureTask(ICutServicePlugin plugin, CutRequest request, ICutStatusListener listener)
		{
			super(new CutCallable(request, plugin, listener));
		}
	}
}
