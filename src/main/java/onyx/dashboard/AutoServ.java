/*
 * Caches the print queue list and display mode read from a shared server configuration file. Each
 * getter first calls loadAutoServ, which parses the Queues block into Printer objects and a
 * DisplayMode setting, rebuilding the cache only when it looks stale.
 */
package onyx.dashboard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.dashboard.utils.CachedTextFile;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.FParseList;
import onyx.dashboard.utils.Printer;

public class AutoServ {
	private static String displayMode = "english";
	private static Vector<Printer> printers = new Vector<Printer>();
	private static long lastModified = -1;
	private static CachedTextFile cfgFile = new CachedTextFile("../../Server/AutoServ.cfg");
	/**
	 * Set for the duration of a load; a call that finds it set returns false without loading.
	 */
	private static boolean loadingAutoServ = false;

	public static synchronized boolean loadAutoServ() {
		if (loadingAutoServ) {
			return false;
		}
		
		loadingAutoServ = true;
		try {
		
		if (cfgFile.exists()) {
			long currentLastModified = cfgFile.getLastActualModified();
			int queueCount = 0;

			String startQueue = "Queues {";
			String fileContents = cfgFile.getFileContents();
			ArrayList<String> queueList = FParseList.findList(fileContents, startQueue);
			
			// determine how many inactive printers are in the queue
			Pattern patt = Pattern.compile("Inactive ");
			for (String s : queueList) {
				Matcher m = patt.matcher(s);
				while(m.find()) {
					++queueCount;
				}
			}
			
			// Rebuild when caching is off, the file changed, nothing is cached, or queues minus
			// "Inactive " matches differs from the cached count; e.g. 5 queues, 1 inactive and 4
			// cached printers skips the reload.
			if ((DashBoardServiceApp.disableCache) || (currentLastModified > lastModified) 
					|| (printers.isEmpty()) || (queueList.size() - queueCount != printers.size())) {
				printers.clear();
				
				for (String queueInfo: queueList) {
					HashMap<String, ArrayList<String>> queue = FParseList.getSettings(queueInfo);
					
					String name = null;
					String srcDir = null;
					String workDir = null;
					String isInactive = null;
					
					ArrayList<String> fromMap = queue.get("Name");
					if (fromMap != null) {
						name = fromMap.get(0);
					}
					fromMap = queue.get("Inactive");
					if (fromMap != null) {
						isInactive = fromMap.get(0);
					}
					fromMap = queue.get("WorkDir");
					if (fromMap != null) {
						workDir = fromMap.get(0);
					}
					fromMap = queue.get("SrcDir");
					if (fromMap != null) {
						srcDir = fromMap.get(0);
					}
					
					
					// Skips queues with Inactive "1" or without SrcDir or WorkDir; printers with
					// an empty or unreadable info string are dropped too.
					if (isInactive == null || isInactive.compareTo("1") != 0) {
						if (srcDir != null && workDir != null) {
							Printer p = new Printer(name, srcDir, workDir);
							try {
								if (!p.getPrinterInfoString().isEmpty()) {
									printers.add(p);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
	
	
				displayMode = "english";
				
				// Mode resets to english above, and only a captured number 3 selects metric, e.g.
				// "DisplayMode = 3".
				String dmRegex = "DisplayMode[\\D]+([0-9]+)";
				Pattern p = Pattern.compile(dmRegex);
				Matcher m = p.matcher(fileContents);
				if (m.find()) {
					String dm = m.group(1);
					if (dm != null && !dm.isEmpty()) {
						int mode = Integer.parseInt(dm);
						if (mode == 3) {
							displayMode = "metric";
						}
					}
				}
					
				lastModified = currentLastModified;
			}
		}
		
		
		} finally {
			loadingAutoServ = false;
		}

		return true;
	}
	
	/**
	 * Returns the trimmed text between the first and last double quote, e.g. ' "Main Queue" '
	 * gives Main Queue; with fewer than two quotes, the whole string trimmed.
	 */
	public static String trimQuotationMarks(String origalStr) {
		int first = origalStr.indexOf('"');
		int last = origalStr.lastIndexOf('"');
		String ret = origalStr.trim();
		
		if ((first != -1) && (last > first)) {
			ret = origalStr.substring(first + 1, last).trim();
		}
	
		return ret;	
	}

	/**
	 * Retries until a load runs, then returns the shared Vector, which later loads clear and
	 * refill in place.
	 */
	public static List<Printer> getPrinters() {
		while (!loadAutoServ()) {
			// wait for load thread to complete and return 
			// the results for the load process started in this thread
			;
		}
		
		return printers;
	}

	/**
	 * Decodes the name, then matches cached printers ignoring case; null when none match.
	 */
	public static Printer getPrinter(String name) {
		name = EncodingUtils.decode(name);
		for (Printer p : getPrinters()) {
			if (p.name != null && p.name.equalsIgnoreCase(name)) {
				return p;
			}
		}

		return null;
	}

	/**
	 * 
	 * @return The Display Mode of the Command Center. Values:
	 * 			"english" or
	 * 			"metric"
	 */
	public static String getDisplayMode() {
		while (!loadAutoServ()) {
			// wait for load thread to complete and return 
			// the results for the load process started in this thread
			;
		}
		
		return displayMode;
	}
}
