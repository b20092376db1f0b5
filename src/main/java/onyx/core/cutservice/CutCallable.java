/*
 * Runs one cut request through its plugin on the calling thread and passes the status listener
 * along. Only when the plugin reports a finished cut does it submit a usage report that names the
 * cutter model used.
 */
package onyx.core.cutservice;

import java.util.HashMap;
import java.util.concurrent.Callable;

import onyx.core.util.UsageReport;
import onyx.framework.utils.ErrorLog;

class CutCallable implements Callable<Boolean>
{
	final CutRequest request;
	final ICutServicePlugin plugin;
	final ICutStatusListener listener;

	CutCallable(CutRequest request, ICutServicePlugin plugin, ICutStatusListener listener)
	{
	    this.request = request;
	    this.plugin = plugin;
	    this.listener = listener;
	}

	@Override
	public Boolean call()
	{
		ErrorLog.getInstance().logDebug("CutService handling CutRequest: " + request);

		boolean didCut = plugin.doCut(this.request, this.listener);
		
		// A false result skips the usage report, so failed or declined cuts are not counted.
		if(didCut)
		{
			String cutterModel = this.request.cutter.getCutterType().getModelName();
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("cutterUsed", cutterModel);
			new UsageReport(parameters).submit();
		}

		return didCut;
	}

}
