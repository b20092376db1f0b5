/*
 * Wraps a table file held as a VFS FileObject together with its CMSType, and treats any file whose
 * base name ends in ".Link" as a pointer to another file. getFile and getPath follow that pointer:
 * the link's first line names a file in the same folder. remove and rename act on the stored file
 * itself. update polls for the file to appear when isValid() reports false. Delete logging is
 * switched on for the life of the class when a marker file exists at class load.
 */
package onyx.printer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.impl.DefaultFileMonitor;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Abstract implementation of common table file methods
 */
public abstract class AbstractCMSFile implements ICMSFile
{
	private CMSType type;
	protected FileObject fileObject;
	private boolean isLink;
	
	/**
	 * Read once when the class loads, so creating or removing the marker file later has no effect
	 * until the process restarts.
	 */
	private static final boolean DEBUG_DELETES = debugDeletes();

	
	public AbstractCMSFile( final CMSType type, final FileObject fileObject)
	{
		this.type = type;
		this.fileObject = fileObject;
		// Decided only here; rename replaces fileObject but does not recompute this flag.
		if (fileObject != null)
			isLink = fileObject.getName().getBaseName().endsWith(".Link");
	}
	

	/////////////////////////////////////////////////////////////////////


	public FileObject getFile()
	{
		// Can return null when the link file is missing or cannot be read, because resolveLink
		// returns null in those cases.
		if (isLink())
			return resolveLink(fileObject);
		else
			return fileObject;
	}

	public boolean remove()
	{
		try
		{
			if (fileObject == null || !fileObject.exists())
				return false;

			// Closing first releases any open content handles on the file before the delete.
			fileObject.close();
			if (DEBUG_DELETES)
				ErrorLog.getInstance().logInfo(getName() + " deleting table file: " + fileObject.getName().getPath());
			
			// Deletes the stored file, so for a link this removes the ".Link" file and not its
			// target.
			return fileObject.delete();

		} catch (FileSystemException e)
		{
			return false;
		}
	}
	

	public CMSType getType()
	{
		return type;
	}
	

	public boolean isLink()
	{
		return isLink;
	}

	
	public String getPath()
	{
		return resolvePath(getFile());
	}
	
	
	/**
	 * Returns the decoded full path for the table object
	 * @return decoded full path for the table object
	 */
	public String toString()
	{
		try
		{
			// Turns %xx escapes from the VFS URI back into plain characters; if decoding fails the
			// raw path is shown instead.
			return UriParser.decode(getPath());
		} catch (FileSystemException e)
		{
			return getPath();
		}		
	}
	

	//////////////////////////////////////////////////////////////////////////////////
	// STATIC METHODS
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * resolve a link file to the FileObject that is refered to in the file
	 * 
	 * @param file
	 * @return
	 */
	protected static FileObject resolveLink(FileObject file)
	{
		// Non-link files pass through unchanged, so callers may hand in any file.
		if (!file.getName().getBaseName().endsWith(".Link"))
			return file;

		FileObject linkedFile = null;
		BufferedReader input = null;

		try
		{
			if (!file.exists())
				return null;

			// This is a link file, so we need to obtain the link
			FileContent linkFile = file.getContent();
			input = new BufferedReader(new InputStreamReader(linkFile.getInputStream()));

			// Only the first line is used, and it is resolved against the link file's own parent
			// folder. Encoding it first stops characters such as spaces or "%" from being misread
			// as URI syntax.
			String fileName = input.readLine();
			linkedFile = file.getParent().resolveFile(UriParser.encode(fileName));

			linkFile.close();
			file.close();

		} catch (FileSystemException e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
			linkedFile = null;
		} catch (IOException e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
			linkedFile = null;
		} finally
		{
			// Closes the reader on every path, including after an error.
			try
			{
				if (input != null)
					input.close();
			} catch (IOException e)
			{
			}
		}

		return linkedFile;
	}

	// ----------------------------------------
	
	/**
	 * Strips a leading "file:///" from the URI of the given file and returns the
	 * absolute path.
	 * 
	 * @param file	File to resolve (from VFS FileObject)
	 * @return	Normalized path
	 */
	protected static String resolvePath(FileObject file)
	{
		if (file == null)
			return null;
		
		String uri = file.getName().getURI();
		String fileStr = "file:///";
		if (uri.startsWith(fileStr))
		{
			uri = uri.substring(fileStr.length());
		} 
		return getNormalizedPath(uri);
	}

	// ----------------------------------------
	
	private static String getNormalizedPath(String path)
	{ 
		return new File(path).getAbsolutePath();
	}

	
	//////////////////////////////////////////////////////////////////////////////////
	// INHERITED ICMSFile METHODS
	//////////////////////////////////////////////////////////////////////////////////
	
	public boolean rename(String name)
	{
		try
		{
			if (fileObject == null)
			{
				return false;
			}
			FileObject newFile = fileObject.getParent().resolveFile(UriParser.encode(name));
			// Refuses to overwrite an existing file with the new name.
			if (newFile.exists())
			{
				return false;
			}
			
			fileObject.moveTo(newFile);
			
			// Later calls to getFile, remove and getPath use the new name.
			fileObject = newFile;
		} catch (FileSystemException  e)
		{
			return false;
		}
	
		return true;
	}

	// ----------------------------------------
	
	public boolean update()
	{
		// If the table file is not valid, we need to wait for the file to exist
		if (!isValid())
		{
			try 
			{
				// The listener ignores every event; the polling loop below is what detects the
				// file.
				DefaultFileMonitor monitor = new DefaultFileMonitor(new FileListener()
				{
					@Override
					public void fileCreated(FileChangeEvent event) {}

					@Override
					public void fileDeleted(FileChangeEvent event) {}

					@Override
					public void fileChanged(FileChangeEvent event) {}
				});
				
				FileObject target = getFile();
				// When a link cannot be resolved, the wait falls back to the link file itself.
				if (target == null)
					target = fileObject;
				if (target == null)
					return false;
				FileObject parent = target.getParent();
				String name = target.getName().getBaseName();
				monitor.setRecursive(true);
				monitor.addFile(parent);
				monitor.start();
				
				FileObject file = parent.resolveFile(UriParser.encode(name));
				// Up to 10 checks one second apart, so the wait lasts about ten seconds at most;
				// an interrupt is swallowed and counting continues.
				int count = 10;
				while (count > 0 && (file == null || !file.exists()))
				{
					try 
					{
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					file = parent.resolveFile(UriParser.encode(name));
					count--;
				}
				
				monitor.stop();

				if (file == null || !file.exists())
				{
					ErrorLog.getInstance().logError("Error updating file: " + (file == null ? "Unknown file" : file.getName().getPathDecoded()));
					return false;
				} 
			} catch (FileSystemException e)
			{
				// The exception is only printed, and update still returns true.
				e.printStackTrace();
			}
		} 
		
		return true;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	//////////////////////////////////////////////////////////////////////////////////

	private static boolean debugDeletes()
	{
		boolean debug = false;
		
		File debugFile = new File("..\\db", "debugdeletes.txt");
		if (debugFile.exists())
			debug = true;
		
		return debug;
	}
	
}
