package onyx.preflight.job;

import onyx.core.printer.PrinterSettings;
import onyx.core.process.IRipable;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;

/**
 * Feeds rip progress to the ripable and, on completion, loads results and moves to the next stage
 * on the manager's executor rather than the rip thread.
 */
class PreviewRipListener implements RipStatus.Listener {
	
	final IRipable ripable;
	final PrinterSettings settings;
	final PreviewRipManager manager;
	
	public PreviewRipListener(PreviewRipManager manager, IRipable ripable, PrinterSettings settings) {
		this.manager = manager;
		this.ripable = ripable;
		this.settings = settings;
	}
	
	public void ripStatusUpdated(RipStatus ripStatus) {
		if (ripable != null) {
			ripable.setRipProgress(ripStatus);
		}
	}
	
	public void ripComplete() {
		this.manager.executor.submit(new Runnable() {
			public void run() {
				PreviewRipTracker ripTracker;
				
				// The manager's lock is held while a rip is submitted and its tracker stored, so
				// the tracker is in the map by now. With no tracker, for example after a reload
				// cancelled it, the completion is ignored.
				synchronized (manager) {
					ripTracker = manager.ripTrackerMap.get(ripable);
				}
				if (ripTracker != null) {
					ripTracker.loadImages();
					
					// After a stub the ripable stays pending, and the preview rip's tracker
					// replaces the stub tracker in the map.
					if (ripTracker.ripType.equals(RipRequest.Type.STUB)) {
						//if we just finished ripping a stub - start a real preview rip!
						manager.startPreviewRip(ripable, settings);
					} else {
						//if we just finished up a preview rip - nothing to do but clear up
						manager.ripTrackerMap.remove(ripable);
						manager.pendingRipables.remove(ripable);
						manager.proxyManager.updateProxies();
					}
				}
			}
		});
	}
	
}
