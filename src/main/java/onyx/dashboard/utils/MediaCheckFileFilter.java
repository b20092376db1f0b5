/*
 * Commons IO filter that accepts a non-directory file whose absolute path, lower-cased, ends with
 * one of a set of suffixes. A single shared instance is kept, and each getInstance call replaces
 * its suffixes.
 */
package onyx.dashboard.utils;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;

class MediaCheckFileFilter implements IOFileFilter
{
	private static MediaCheckFileFilter mediaCheckFileFilterInstance = null;
	private MediaCheckFileFilter(String[] exts)
	{
		this.ends = exts;
	}
	
    /**
     * Every caller gets the same object, so the suffix array from the latest call applies to all
     * of them.
     */
    public static synchronized MediaCheckFileFilter getInstance(String [] exts)
	{
		if (mediaCheckFileFilterInstance == null)
		{
			mediaCheckFileFilterInstance = new MediaCheckFileFilter(exts);
		}
		else
			mediaCheckFileFilterInstance.ends = exts;
		
		return mediaCheckFileFilterInstance;
	}

	public boolean accept(File dir, String name) 
	{
		if (dir.isDirectory())
			return false;
		
		// With no suffixes, nothing is accepted.
		if (ends == null || ends.length == 0)
			return false;

		for (int i=0; i<ends.length; i++)
			if (dir.getAbsolutePath().toLowerCase().endsWith(ends[i]))
				return true;
		return false;
	}

	public boolean accept(File file) {
		if (file.isDirectory())
			return false;
		
		if (ends == null || ends.length == 0)
			return false;

		// The path is lower-cased but the suffixes are not, so suffixes must be lower case: ".xml"
		// matches "A.XML", but ".XML" matches nothing.
		for (int i=0; i<ends.length; i++)
			if (file.getAbsolutePath().toLowerCase().endsWith(ends[i]))
				return true;
		return false;
	}

	private String [] ends;
}
