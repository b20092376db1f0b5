package onyx.dashboard.utils;

/**
 * The job log of the RIP server, an XML file that the server writes next to its queue
 * configuration. It is read through a CachedTextFile, so it is re-read only when it changes.
 */
public class JobLog
{
	private static final String JOB_LOG_PATH = "../../Server/JobLog.xml";

	private static CachedTextFile logFile = new CachedTextFile(JOB_LOG_PATH, true);

	/**
	 * Returns the log as it stands in the file, or an empty string when it cannot be read.
	 */
	public static synchronized String getJobLog()
	{
		if (!logFile.exists())
			return "";
		String contents = logFile.getFileContents();
		return contents != null ? contents : "";
	}

	/**
	 * Returns the time of the last change of the log, or -1 when it has not been read.
	 */
	public static synchronized long getLastModified()
	{
		if (!logFile.exists())
			return -1;
		return logFile.getLastActualModified();
	}
}
