package onyx.framework.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a data object. It can be an input or 
 * an output stream.
 */
public class FileSystemDO implements IDataObject {
	
	// Attributes
	private final File root;
	
	/**
	 * 
	 * @param file - File that this data object will wrap.
	 */
	public FileSystemDO( File file ) {		
		root = file;
	}

	@Override
	public String getName() {
		return root.getName();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		
		if ( root.exists() ) {
			return new FileInputStream( root );
		}
		
		// Try a second option if createNewFile() is not supported
		try {
			// Could just get the one below if createNewFile is not supported
			root.createNewFile();
			return new FileInputStream( root );
		} catch ( IOException e ) {		
				// getParent is null for a bare file name, which makes this constructor throw
				// NullPointerException.
				File folder = new File( root.getParent() );
				if ( folder.mkdirs() == false ) {
					throw new IOException("Can't find file and can't make directory");
				}			 
		}
		
		// Reached when the directories were just created; the file is made and opened now.
		root.createNewFile();
		return new FileInputStream( root );
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if ( root.exists() ) {
			return new FileOutputStream( root );
		}
		
		try {
			// Could just get the one below if createNewFile is not supported
			root.createNewFile();
			return new FileOutputStream( root );
		} catch ( IOException e ) {
			File folder = new File( root.getParent() );
			if ( folder.mkdirs() == false ) {
				throw new IOException("Can't find file and can't make directory");
			}
			
			root.createNewFile();
			return new FileOutputStream( root );					
		}
		
	}
	
	public File getFile() { 
		return root;
	}

}
