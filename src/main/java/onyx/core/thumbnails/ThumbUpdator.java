package onyx.core.thumbnails;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ThumbUpdator implements Runnable{
	final ThumbnailPanel panel;

	ThumbUpdator(ThumbnailPanel panel){
		this.panel = panel;
	}

	public void run(){
		//futures which are done, with the labels they belong to
		HashMap<Future<BufferedImage>, ThumbLabel> completed =
			new HashMap<Future<BufferedImage>, ThumbLabel>();
		// Done futures are removed from the shared map under the lock, then read outside it, so a
		// slow get never blocks new requests.
		synchronized(panel.futuresLock){
			//get all the futures which are done so we can attempt to retrieve
			//their values
			for(Map.Entry<Future<BufferedImage>, ThumbLabel> entry :
				panel.futures.entrySet()){
				if(entry.getKey().isDone()){
					completed.put(entry.getKey(), entry.getValue());
				}
			}

			//remove the completed futures from the pending ones
			for(Future<BufferedImage> key : completed.keySet()){
				panel.futures.remove(key);
			}
		}//end sync

		//try to pull 'done' values for futures
		for(Map.Entry<Future<BufferedImage>, ThumbLabel> f  : completed.entrySet()){
			try{
				if(f.getKey().isDone()){
					// get does not block here because only futures already done are in this map.
					panel.setPreview(f.getValue(), f.getKey().get());
				}
			}catch(InterruptedException ie){
				panel.setPreview(f.getValue(), null);
			}catch(ExecutionException ee){
				panel.setPreview(f.getValue(), null);
			}
		}
		completed.clear();

		//let's check if we need to reschedule ourself
		synchronized(panel.futuresLock){
			// When nothing is left pending, polling stops until the next ThumbRequestor starts it
			// again.
			if(panel.futures.size() > 0){
				onyx.core.thumbnails.ThumbnailPanel.scheduler.schedule(
						new ThumbUpdator(panel), 500, TimeUnit.MILLISECONDS);
			}
		}
	}
}
