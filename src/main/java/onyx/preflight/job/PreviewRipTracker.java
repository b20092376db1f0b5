/*
 * Ties a submitted rip's future to the ripable, page numbers and rip type it was made for. On
 * completion, loadImages waits for the result and hands the images to the ripable. If the rip
 * failed or was cancelled, it logs the error instead of throwing.
 */
package onyx.preflight.job;

import java.util.concurrent.Future;

import onyx.core.process.IRipable;
import onyx.core.process.RipRequest;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ErrorLog;

class PreviewRipTracker {
	public final Future<ISourceImage[]> ripFuture;
	public final IRipable ripable;
	public final int[] pageNums;
	public final RipRequest.Type ripType;
	
	final PreviewRipManager manager;
	
	@SuppressWarnings("unchecked")
	public PreviewRipTracker(PreviewRipManager manager, Future ripFuture, IRipable ripable, int[] pages, RipRequest.Type ripType) {
		this.manager = manager;
		this.ripFuture = ripFuture;
		this.ripable = ripable;
		this.pageNums = pages;
		this.ripType = ripType;
	}
	
	public void loadImages() {
		try {
			ripable.loadRipImages(this.ripFuture.get(), this.pageNums, this.ripType);
		} catch (Exception e) {
			ErrorLog.getInstance().logError("Could not load Rip Results for "+ripable);
		}
	}
}
