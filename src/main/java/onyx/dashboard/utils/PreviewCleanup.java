/*
 * Every twelve hours, deletes preview images in the Preview folder beside the working directory
 * when they belong to no known job. Names to keep come from two places: each printer's
 * QueueXML.info, giving "printer_job.jpg" with both parts passed through EncodingUtils.decode, and
 * the print-history snapshots. Those names go to PreviewDeleteFileFilter, which lets through only
 * files that match none of them; each such file is removed from PreviewTimestampCache and then
 * deleted.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import onyx.dashboard.AutoServ;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PreviewCleanup {
	private final ScheduledExecutorService scheduler =
		     Executors.newSingleThreadScheduledExecutor();
	private CleanupThread cleanThread;
	
	public void activate() {
		cleanThread = new CleanupThread(this);
		// Runs at once, then twelve hours after each run ends.
		this.scheduler.scheduleWithFixedDelay(this.cleanThread, 0, 12, TimeUnit.HOURS);
	}
	
	public void deactivate() {
		// shutdownNow interrupts a pass that is running as well as cancelling later ones.
		this.scheduler.shutdownNow();
	}

	public static class CleanupThread implements Runnable {

		final PreviewCleanup pc;
	
		public CleanupThread(PreviewCleanup cleanup) {
			this.pc = cleanup;
		}
	
		public void run() 
		{
			cleanupPreviews();
		}

		/**
		 * Cleans out the preview folder of stale preview jpgs
		 */
		public void cleanupPreviews()
		{
			String previewPath = System.getProperty("user.dir") + File.separator +".."+ File.separator +"Preview"; 
			List<String> jobPreviewNames = new ArrayList<String>();
			jobPreviewNames.addAll(getJobPreviewNamesFromAllPrinters());
			jobPreviewNames.addAll(getJobPreviewNamesFromPrintSnapShot());
		
			// PreviewDeleteFileFilter takes an array of prefixes to use for filtering
			String[] nameArray = jobPreviewNames.toArray(new String[jobPreviewNames.size()]);
		
			// get only the files in the 'previewPath' directory that match none of the jobnames
			File dir = new File(previewPath);
			// listFiles returns null when the folder is missing or cannot be read, and then
			// nothing is deleted.
			File[] previewArray = dir.listFiles(PreviewDeleteFileFilter.getInstance(nameArray));
		
			if(previewArray != null)
			{
				for(int k = 0; k < previewArray.length; k++)
				{
					// The cache entry is dropped along with the file; the result of delete is not
					// checked.
					PreviewTimestampCache.getInstance().removePreviewTimestamp(previewArray[k].getName());
					previewArray[k].delete();
				}
			}
		}
	
		public List<String> getJobPreviewNamesFromAllPrinters()
		{
			List<String> jobs = new ArrayList<String>();
		
			for(Printer printer : AutoServ.getPrinters())
			{
				// A printer without this file adds no names.
				File file = new File(printer.inputFolder + "/Info/QueueXML.info");
				if(file.exists())
				{
					try 
					{
						Document doc = XMLUtil.loadXML(file);
						// Only the first jobs element is read, and each job's first id child
						// supplies the job_name attribute.
						NodeList nodeIt = XMLUtil.getNodes(doc, "queue_info/jobs");
						Node n1 = nodeIt.item(0);
						nodeIt = XMLUtil.getNodes(n1, "job");
						for(int i = 0; i < nodeIt.getLength(); i++)
						{
							Node n2 = nodeIt.item(i);
							Node n3 = XMLUtil.getNodes(n2, "id").item(0);
							String name = XMLUtil.getAttributeValue(n3, "@job_name");
							// E.g. printer "P1" and job "scan" give "P1_scan.jpg" after decoding.
							name = new String(EncodingUtils.decode(printer.name) + "_" +EncodingUtils.decode(name) + ".jpg");
							jobs.add(name);						
						}
					} 
					catch (XMLUtil.XMLParsingException e) 
					{
						// ignore, bad queuexml.info file
						e.printStackTrace();
					}
				}
			}
		
			return jobs;
		}
	
		public List<String> getJobPreviewNamesFromPrintSnapShot()
		{
			List<String> jobs = new ArrayList<String>();
		
			// A null filter loads every snapshot.
			List<Job> allSnaps = PrintHistoryJobSnapShot.GetJobSnapShots(null);
			for(Job j : allSnaps) 
			{
				String printerName = j.printer;
				String jobName = j.name;
			
				// strip a trailing "(pooling device)" suffix from the printer name
				String deviceString = j.print_pooling_device;
				if(deviceString.length() > 0)
				{
					deviceString = "(" + deviceString + ")";
					// E.g. printer "Wide(dev2)" with device "dev2" becomes "Wide"; a printer name
					// that is only "(dev2)" is kept whole, because its length must be strictly
					// greater.
					if(printerName.length() > deviceString.length() && printerName.endsWith(deviceString))
					{
						printerName = printerName.substring(0, printerName.length() - (deviceString.length()));
					}
				}
						
				jobs.add(new String(printerName + "_" +jobName + ".jpg"));
			}
			return jobs;
		}
	}
}
