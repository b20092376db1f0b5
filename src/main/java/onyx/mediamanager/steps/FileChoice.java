package onyx.mediamanager.steps;

import java.io.File;
import java.io.IOException;

/**
 * Stores a file as either a existing file or possibly a 
 * file to be created.
 * 
 */
class FileChoice
{
	/** Name of the file (e.g., picture.jpg). */
	public final String name;

	/** The file name = name OR > /folder/folder/name */
	public final File file;

    /**
     * The panel reference is stored but never read by this class.
     */
    final ImageSelectionPanel panel;

	/**
	 * Creates a FileChoice object from a File object
	 * 
	 * @param f The file to create the file choice for.
	 */
	public FileChoice(ImageSelectionPanel what, File f)
	{
        this.panel = what;
		file = f;
		name = f.getName();
	}

	/**
	 * Creates a FileChoice object from a File object
	 *
	 * @param f The file to create the file choice for.
	 * @param nameIn The name of the file.
	 */
	public FileChoice(ImageSelectionPanel what, String nameIn, File f )
	{
        this.panel = what;
		file = f;

		name = nameIn;
	}

	/**
	 * Returns the name of this object.  Used to display this type of
	 * object in any UI.
	 * @return The name of the object.
	 */
	public String toString()
	{
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals( Object o)
	{
		// If it's the same object, signal that they're equal
		if( o instanceof FileChoice )
		{
			FileChoice fc = (FileChoice) o;
			// This throws if the other choice has a null name or file.
			if( fc.name.equals(name) && fc.file.equals(file) )
		    {
			    return true;
		    }
			else
		    {
			    return false;
            }
		}
		else if( o instanceof File )
		{
			File f = (File) o;
			try
			{
				// Paths are compared without regard to case, which differs from the case-sensitive
				// FileChoice branch and from hashCode.
				return f.getCanonicalPath().equalsIgnoreCase(file.getCanonicalPath());
			}
			catch( IOException ioe )
			{
				return false;
			}
		}
		else if( o instanceof String )
        //return true if the string equals the name, false otherwise
		{
			// The String comparison makes equals asymmetric, since a String never equals a
			// FileChoice.
			return name.equals(o);
		}
		
		return super.equals(o);
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode()
	{
		final int PRIME = 37;
		int result = 17;
		result = PRIME * result + ((name == null) ? 0 : name.hashCode());
		result = PRIME * result + ((this.file == null) ? 0 : this.file.hashCode() );
		
		return result;
	}
}
