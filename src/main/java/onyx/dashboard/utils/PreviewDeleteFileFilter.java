/*
 * Filename filter that accepts a file only when its name matches none of a set of preview names. A
 * single shared instance is kept, and each getInstance call replaces its names.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.FilenameFilter;

class PreviewDeleteFileFilter implements FilenameFilter 
{
	private static PreviewDeleteFileFilter previewDeleteFileFilterInstance = null;
	private PreviewDeleteFileFilter(String[] exts)
	{
		this.jobNames = exts;
	}
	
    public static synchronized PreviewDeleteFileFilter getInstance(String [] exts)
	{
		if (previewDeleteFileFilterInstance == null)
			previewDeleteFileFilterInstance = new PreviewDeleteFileFilter(exts);
		else
			previewDeleteFileFilterInstance.jobNames = exts;
		
		return previewDeleteFileFilterInstance;
	}

	public boolean accept(File dir, String name) 
	{
		// With no names, nothing is accepted, so an empty list deletes nothing.
		if (jobNames == null || jobNames.length == 0)
			return false;

		// A name is protected if it contains an entry or starts with that entry minus ".jpg", e.g.
		// "P1_scan.jpg" protects "P1_scan_2.jpg"; every entry must contain ".jpg".
		for (int i=0; i < jobNames.length; i++)
		{
			String chopped = jobNames[i].substring(0, jobNames[i].indexOf(".jpg"));
			if((name.indexOf(jobNames[i]) != -1) ||
			   (name.contains(chopped) && name.indexOf(chopped) == 0))
				return false;
		}
		return true;
	}

	private String [] jobNames;

}
