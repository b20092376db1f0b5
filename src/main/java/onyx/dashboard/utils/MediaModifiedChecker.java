/*
 * Polls the db folder every three seconds and records the time at which its XML content appears to
 * change. MediaThread sums the CRC32 checksums of every .xml file under the folder and compares
 * the sum with the one from the previous pass; when they differ, it stamps lastModifiedMedia with
 * the current time. Callers start polling with activate, read the stamp through
 * getLastModifiedMedia and stop with deactivate.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class MediaModifiedChecker {

	private final ScheduledExecutorService scheduler =
		     Executors.newSingleThreadScheduledExecutor();
	private MediaThread mediaThread;
	/**
	 * Stays -1 until a pass sees a sum that differs from the previous one, which starts at 0.
	 */
	private long lastModifiedMedia = -1;
	long lastMediaChecksum = 0;
	/**
	 * Set for the length of a pass so that run skips starting another one.
	 */
	boolean bGatheringData = false;
	
	public void activate() {
		mediaThread = new MediaThread(this);
		// The first pass runs at once, and each later pass starts three seconds after the previous
		// one ends, all on one thread.
		this.scheduler.scheduleWithFixedDelay(this.mediaThread, 0, 3, TimeUnit.SECONDS);
	}
	
	public void deactivate() {
		this.scheduler.shutdown();
	}
	
	public long getLastModifiedMedia() {
		return this.lastModifiedMedia;
	}
	
	public void setLastModifiedMedia(long l) {
		this.lastModifiedMedia = l;
	}

	public static class MediaThread implements Runnable {

		final MediaModifiedChecker checker;
	
		public MediaThread(MediaModifiedChecker parent) {
			this.checker = parent;
		}
	
		public void run()
		{
			if (!this.checker.bGatheringData)
				checkMedias();
		}

		public void checkMedias()
		{
			long checkSum = 0;
			this.checker.bGatheringData = true;
			// The db folder two levels above the working directory.
			String dbPath = System.getProperty("user.dir") + File.separator +".."+ File.separator +".."+ File.separator +"db"; 
			String[] extensions = {".xml"};
		
			File dbFile = new File(dbPath);
			Collection<File> ls = null;
			try
			{
				// Recursive listing: the suffix filter picks files and TrueFileFilter lets it
				// descend into every subfolder; if listing throws, ls stays null and no change is
				// recorded.
				ls = FileUtils.listFiles(dbFile
						, MediaCheckFileFilter.getInstance(extensions)
						, TrueFileFilter.INSTANCE);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			if(ls != null)
			{
				for(File file : ls)
				{
					try
					{
						Checksum sum = FileUtils.checksum(file, new CRC32());
						// Per-file CRC values are added together, so most edits, additions and
						// removals change the total; a file that cannot be read is logged and left
						// out of the sum.
						checkSum += sum.getValue();
					}
					catch (IOException e)
					{
						ErrorLog.getInstance().logError(e.getLocalizedMessage());
					}
				}
			
				// The first pass that finds any files usually differs from the starting 0 and so
				// stamps a time.
				if(this.checker.lastMediaChecksum != checkSum)
				{
					this.checker.lastMediaChecksum = checkSum;
					this.checker.setLastModifiedMedia(System.currentTimeMillis());
				}
			}	
			this.checker.bGatheringData = false;
		}

	}
}
