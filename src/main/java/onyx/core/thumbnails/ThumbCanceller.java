package onyx.core.thumbnails;

import java.awt.image.BufferedImage;
import java.util.concurrent.Future;

/**
 * Cancels the thumbnails a panel is still loading. It runs on the panel scheduler, after any
 * request queued before it.
 */
class ThumbCanceller implements Runnable{
	final ThumbnailPanel panel;

	ThumbCanceller(ThumbnailPanel panel){
		this.panel = panel;
	}

	public void run(){
		//make sure synchronized on futures
		synchronized(panel.futuresLock){
			for(Future<BufferedImage> fu : panel.futures.keySet()){
				fu.cancel(true);
			}
			panel.futures.clear();
		}
	}//end run
}//end ThumbCanceller
