package onyx.framework.utils;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.ArchiveException;
import de.schlichtherle.io.ArchiveWarningException;
import de.schlichtherle.io.DefaultArchiveDetector;
import de.schlichtherle.io.File;

/**
 * Zip file helper functions
 *
 */
public final class ZipUtils 
{
	static
	{
		// Registers the "PrnInst", "job" and "LOJ" suffixes as ZIP archives. This lets the virtual
		// File treat those files as directories. The registration is global and happens when the
		// class loads.
		File.setDefaultArchiveDetector(new DefaultArchiveDetector(
	             ArchiveDetector.DEFAULT,
	             new String[]{ 
	            	 "PrnInst",
	            	 "de.schlichtherle.io.archive.zip.Zip32Driver",
	            	 "job", "de.schlichtherle.io.archive.zip.Zip32Driver",
	            	 "LOJ", "de.schlichtherle.io.archive.zip.Zip32Driver" }));
	}
	
	/**
	 * Extracts a zip file
	 * @param p_zipFile the zip file to extract
	 * @param p_destination where to put the contents
	 * @return true if the contents were successfully extracted
	 */
	public static boolean extractZipContents(java.io.File p_zipFile, java.io.File p_destination)
	{
		boolean l_result = false;
		
		if(p_zipFile != null && p_destination != null)
		{
			if(!p_zipFile.exists())
			{
				ErrorLog.getInstance().logError("Unable to extract zip file: " + p_zipFile.getAbsolutePath() + " does not exist");
			}
			else
			{
				if(!p_destination.exists())
				{
					//If the directory doesn't exist, create it
					if(!p_destination.mkdirs())
					{
						ErrorLog.getInstance().logError("Unable to extract zip file to " + p_destination.getAbsolutePath() + ": Can not create directory");
						return false;
					}
				}
				// Copies every entry out of the archive into p_destination, which is created if it
				// is missing.
				l_result = new File(p_zipFile).archiveCopyAllTo(new File(p_destination));
			}
		}
		else
		{
			ErrorLog.getInstance().logWarning("null passed to extractZipContents");
		}
		
		return l_result;
	}
	
	/**
	 * List the contents of the zip file
	 * @param p_zipFile the file to list in
	 * @return a string array listing the contents
	 */
	public static String[] listZipContents(java.io.File p_zipFile)
	{
		String[] l_result = null;
		
		if(p_zipFile != null)
		{
			if(!p_zipFile.exists())
			{
				ErrorLog.getInstance().logError("Unable to list zip file: " + p_zipFile.getAbsolutePath() + " does not exist");
			}
			else
			{
				// Lists only the top level of the archive. A file that is not recognised as an
				// archive may give null.
				l_result = new File(p_zipFile).list();
			}
		}
		//Return null instead of a warning
		
		return l_result;
	}
	
	/**
	 * Adds a file to the zip file
	 * @param p_zipFile the zip file to add to
	 * @param p_addFile the file to add
	 * @param p_destination the path of the destination
	 * @return true if the file was successfully added
	 */
	public static boolean addFileToZip(java.io.File p_zipFile, java.io.File p_addFile, String p_destination)
	{
		boolean l_result = false;
		
		if(p_zipFile != null && p_addFile != null)
		{
			if(!p_addFile.exists())
			{
				ErrorLog.getInstance().logError("Unable to add file: " + p_addFile.getAbsolutePath() + " does not exist");
			}
			else
			{
				// p_destination is not checked for null and throws a NullPointerException if it is
				// null. Backslashes are turned into '/' so the virtual paths work.
				String l_zipFile = p_zipFile.getAbsolutePath();
				//fix any windows directories
				p_destination = p_destination.replaceAll("\\\\","/");
	
				//Make sure a directory to put p_addFile exists...
				String[] l_directories = p_destination.split("/");
				  
				String l_directoryName = "";
	
				// Creates every parent directory inside the archive, leaving out the last segment,
				// which is the file name. So "a/b/c.txt" creates "a/" and then "a/b/".
				for(int l_index = 0; l_index < l_directories.length - 1; l_index++)
				{
					l_directoryName += l_directories[l_index] + "/";
					new File(l_zipFile+"/"+l_directoryName+"/").mkdir();
				}
	
				l_result =  new File(p_zipFile.getAbsolutePath()+"/"+p_destination).archiveCopyAllFrom(p_addFile);
				
				// Unmounting writes the changes into the real archive file and releases it. An
				// unmount error makes the result false.
				l_result &= umountChecked();
			}
		}
		else
		{
			ErrorLog.getInstance().logWarning("null passed to addFileToZip");
		}
		
		return l_result;
	}
	
	/**
	 * removes files that are the zip file
	 * @param p_zipFile the zip file to remove files from
	 * @param p_removeFiles a string array of files to remove
	 * @return true if every name in the string array was successfully removed
	 */
	public static boolean removeFilesFromZip(java.io.File p_zipFile, String[] p_removeFiles)
	{
		boolean l_result = true;		
		
		if(p_zipFile != null)
		{
			String l_zipFile = p_zipFile.getAbsolutePath().replaceAll("\\\\","/");
			// delete files
			for(String l_fileName: p_removeFiles)
			{
				l_result &= new File(l_zipFile+"/"+l_fileName).deleteAll();
			}
			
			l_result &= umountChecked();
		}
		else
		{
			ErrorLog.getInstance().logWarning("null passed to removeFilesFromZip");
			l_result = false;
		}
		
		return l_result;
	}
	
	/**
	 * Add the contents of a directory to a zip file directory
	 * @param p_zipFile zip file to add to
	 * @param p_addFile directory that has the contents to add to the zip file
	 * @param p_destination path that the contents are to be added to
	 * @return true if the contents were added successfully
	 */
	public static boolean addZipToZip(java.io.File p_zipFile, java.io.File p_addFile, String p_destination)
	{
		boolean l_result = false;
		
		if(p_zipFile != null && p_addFile != null)
		{
			//create zip file if it doesn't already exist
			if(!p_zipFile.exists() && !new File(p_zipFile).mkdir())
			{
				ErrorLog.getInstance().logError("Error adding to " + p_zipFile.getAbsolutePath() + ": file does not exist");
			}
			else if(!p_addFile.exists())
			{
				ErrorLog.getInstance().logError("Error adding files from " + p_addFile.getAbsolutePath() + ": file does not exist");
			}
			else
			{
				//fix windows directories
				p_destination = p_destination.replaceAll("\\\\","/");
				// The trailing slash is needed because split drops trailing empty strings, so
				// every segment is created as a directory.
				if(!p_destination.endsWith("/"))
				{
					p_destination += "/";
				}
	
				String l_directoryName = "";
	
				//create directory if it doesn't exist
	    
				String[] l_directoryNames = p_destination.split("/");
	
				for(String l_directory:l_directoryNames)
				{
					l_directoryName += l_directory + "/";                     
					new File(p_zipFile.getAbsolutePath()+"/"+l_directoryName+"/").mkdir();
				}
	
				// Copies the contents of p_addFile, whether a directory or an archive, into the
				// destination path inside the zip.
				l_result =  new File(p_zipFile.getAbsolutePath()+"/"+p_destination).archiveCopyAllFrom(new File(p_addFile));
				
				l_result &= umountChecked();
			}
		}
		else
		{
			ErrorLog.getInstance().logWarning("null passed to addZipToZip");
		}
		
		return l_result;
	}
	
	/**
	 * Creates a zip file from the given directory
	 * @param p_original Directory to zip from
	 * @param p_destination File to put the contents into
	 * @return True if the file was successfully created
	 */
	public static boolean createZip(java.io.File p_original, java.io.File p_destination)
	{
		boolean l_result = false;

		if(p_original != null && p_destination != null)
		{
			if(!p_original.exists())
			{
				ErrorLog.getInstance().logError("Unable to zip " + p_original.getAbsolutePath() + ": directory does not exist");
			}
			else
			{
				if(!p_original.isDirectory())
				{
					// A single file is copied into the archive under its own name.
					l_result = new File(p_destination.getAbsolutePath() + "/" + p_original.getName()).
							archiveCopyFrom(p_original);
				}
				else
				{				
					l_result = new File(p_destination).archiveCopyAllFrom(p_original);
				}
				
				l_result &= umountChecked();
			}
		}
		else
		{
			ErrorLog.getInstance().logWarning("null passed to createZip");
		}

		return l_result;
	}
	
	
	/**
	 * Umounts the zip files and reports whether the changes were written.
	 * @return true if the unmount succeeded
	 */
	private static boolean umountChecked()
	{
		try
		{
			File.umount();
			return true;
		}
		catch (ArchiveWarningException e)
		{
			return true;
		}
		catch (ArchiveException e)
		{
			ErrorLog.getInstance().logError("Unable to write zip file changes: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Shortcut to umount the zip files.
	 */
	private static void umount()
	{
		// Umount for clean up.
		try 
		{
			// This unmounts every archive, not only the one the caller used. An ArchiveException
			// is swallowed, so the caller's result can be true even when writing the archive
			// failed.
			File.umount();
		} 
		catch (ArchiveException e) 
		{
		}
	}
}
