/*
 * Process-wide map from preview file name to last-modified time, rebuilt every fifteen seconds
 * from ../Preview/. The single instance starts its refresh thread when the class is first used.
 * Each refresh clears the map and reloads it from the folder, so entries set or removed in between
 * last only until the next pass. The map methods are synchronized on the instance, so a reader
 * never sees a half-built map.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PreviewTimestampCache 
{
	private HashMap<String, Long> cache;
	private static PreviewTimestampCache instance=new PreviewTimestampCache();
	private ScheduledExecutorService autoUpdateService=null;
	
	public static PreviewTimestampCache getInstance() 
	{
		return instance;
	}
	
	private PreviewTimestampCache()
	{
		cache = new HashMap<String,Long>();
		// The refresh starts while the single instance is being created, at class initialization.
		startAutoUpdateTimestampService();
	}
	
	/**
	 * Starts the cache update service.
	 */
	public void startAutoUpdateTimestampService()
	{
		// Repeated starts do nothing; after a stop, a start works again because stop clears this
		// field.
		if(autoUpdateService != null) return;
		
		autoUpdateService = Executors.newScheduledThreadPool(1);
		Runnable updater=new TimestampUpdater(this);
		
		long period = 15; // every 15 seconds
		
		autoUpdateService.scheduleWithFixedDelay(updater, 0, period, TimeUnit.SECONDS);
	}
	
	/**
	 * Stops the cache update service
	 */
	public void stopAutoUpdateTimestampService()
	{
		if(autoUpdateService == null) return;
		
		autoUpdateService.shutdownNow();
		autoUpdateService = null;
	}
	public synchronized void setPreviewTimestamp(String previewName, Long timestamp) 
	{
		cache.put(previewName, timestamp);
	}
	
	public synchronized Long getPreviewTimestamp(String previewName) 
	{
		Long l=cache.get(previewName);
		// Names that are not in the map read as 0.
		if (l == null)
			return 0l;
		else
			return l;
	}
	
	public synchronized void removePreviewTimestamp(String previewName) 
	{
		cache.remove(previewName);
	}
	
	public synchronized void clear()
	{
		cache.clear();
	}
	
	public synchronized void loadFromDir(String previewPath)
	{
		// The map is cleared first, so a null, empty or unreadable path leaves it empty rather
		// than stale.
		cache.clear();
		
		if(previewPath == null || previewPath.length() == 0) return;
		
		File dir = new File(previewPath);
		File[] previews = dir.listFiles();
				
		if(previews == null) return;
		
		for(File f : previews)
		{
		    // Only regular files are added; subfolders are skipped.
		    if (f.isFile())
		    {
		    	this.setPreviewTimestamp(f.getName(), f.lastModified());
		    }		
		}
	}

	static class TimestampUpdater implements Runnable
	{
		final PreviewTimestampCache parent;	
	
		TimestampUpdater(PreviewTimestampCache parent)
		{
			this.parent = parent;
		}
	
		public void run()
		{
			// The relative path resolves against the working directory.
			PreviewTimestampCache.getInstance().loadFromDir("../Preview/");
		}
	}
}
