package onyx.core.cutfile.svg;

import java.awt.Dimension;
import java.io.File;

/**
 * Holds technical information about a CutFile without loading the full file.
 */
public class CutFileInfo
{
	// Source file
	public File file = null;
		
	// Static information parameters
	public String filePath = "";
	public String deviceModel = "";
	public String deviceInstance = "";
	public String applicationName = "";
	public String jobName = "";
	public String mediaName = "";
	public Dimension jobSize = null;
	public String fileName = "";
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append('[').append(filePath).append("] ");
		sb.append("{ Job: ").append(jobName).append(" } ");
		// jobSize is null unless a constructor caller or parser sets it, so the size is
		// only shown for an instance whose size was filled in.
		if( jobSize != null )
			sb.append("{ Size: Width-").append(jobSize.getWidth()).append(" Height-").append(jobSize.getHeight()).append(" } ");
		sb.append("{ App: ").append(applicationName).append(" } ");
		sb.append("{ Device: ").append(deviceModel).append(" }");
		sb.append("{ Instance: ").append(deviceInstance).append(" }");
		sb.append("{ Media: ").append(mediaName).append(" }");
		
		return sb.toString();
	}
	
	/**
	 * Returns the name of the file associated with this instance of the CutFileInfo class,
	 * without a trailing ".xml", or null if the file does not exist.
	 * @return String
	 */
	public String getFileName()
	{
		// Built from filePath rather than the file field, so an instance made with the no-argument
		// constructor looks up "" and returns null.
		File file = new File(filePath);
		if( file.exists() )
		{
			String name = file.getName();
			// Only the lowercase ".xml" suffix is removed; for example "job.XML" comes back
			// unchanged.
			if( name.endsWith(".xml"))
				name = name.substring(0, name.length() - 4);
			return name;
		}
		return null;
	}
	
	/**
	 * Default settings.
	 */
	public CutFileInfo()
	{
		super();
		mediaName = "";
		jobSize = null;
	}

	/**
	 * Sets file path.
	 * @param file
	 */
	public CutFileInfo(File file)
	{
		this();
		this.file = file;
		// Throws NullPointerException when file is null.
		this.filePath = file.getAbsolutePath();
	}
}
