/*
 * Wraps a PageManager as the CutJob behind the source cut-layers tool. getCutFile checks whether
 * the page manager has a cutter, but both of its branches return null.
 */
package onyx.preflight.nest.tools.cutlayers;

import onyx.cutfile.ICutFile;
import onyx.cutserver.CutJob;
import onyx.preflight.job.PageManager;

public class SourceCutJob extends CutJob {
	private PageManager pageManager;
	
	public SourceCutJob(PageManager pageManager) {
		this.pageManager = pageManager;
		
	}
	

	public ICutFile getCutFile(){
		   
		if (pageManager.getCutter() != null) {
			return null;
		}
		return null;
	}
	
}
