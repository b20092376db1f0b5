package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class MediaModifiedChecker$MediaThread implements Runnable {

	final MediaModifiedChecker checker;
	
	public MediaModifiedChecker$MediaThread(MediaModifiedChecker parent) {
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
		String dbPath = System.getProperty("user.dir") + File.separator +".."+ File.separator +".."+ File.separator +"db"; 
		String[] extensions = {".xml"};
		
		File dbFile = new File(dbPath);
		Collection<File> ls = null;
		try
		{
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
					checkSum += sum.getValue();
				}
				catch (IOException e)
				{
					ErrorLog.getInstance().logError(e.getLocalizedMessage());
				}
			}
			
			if(this.checker.lastMediaChecksum != checkSum)
			{
				this.checker.lastMediaChecksum = checkSum;
				this.checker.setLastModifiedMedia(System.currentTimeMillis());
			}
		}	
		this.checker.bGatheringData = false;
	}

}
