/*
 * Keeps a text file's contents in memory and rereads the file only when its modification time
 * moves past the last real change, or on every access when the global
 * DashBoardServiceApp.disableCache flag is set. Each public getter calls checkUpdate first, which
 * compares the file time with lastActualChange and prevUpdateSameContent. updateContents then
 * reads the file, keeps the old contents when a read is empty or fails, and records a time whose
 * contents did not differ so that time is not read again.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import onyx.dashboard.DashBoardServiceApp;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.io.FileUtils;

public class CachedTextFile
{
	private File file;
	private String fileContents;
	private long lastActualChange;
	/**
	 * Modification time of a rewrite whose text matched the cache, or -1 when there is none; it
	 * lets a file that was touched but not changed be read only once.
	 */
	private long prevUpdateSameContent;
	private boolean readUTF8 = false;

    public CachedTextFile(String filePathName)
    {
        this(new File(filePathName));
    }

    public CachedTextFile(String filePathName, boolean readUTF8)
    {
        this(new File(filePathName), readUTF8);
    }

	public CachedTextFile(File f)
	{
		file = f;
		fileContents = null;

		// -1 is below any real modification time, so the first checkUpdate loads the file if it
		// exists; until then fileContents stays null.
		lastActualChange = -1;
		prevUpdateSameContent = -1;

		checkUpdate();
	}

    public CachedTextFile(File f, boolean readUTF8)
    {
        file = f;
        fileContents = null;

        lastActualChange = -1;
        prevUpdateSameContent = -1;

        this.readUTF8 = readUTF8;

        checkUpdate();
    }

	public boolean exists()
	{
		if ((file == null) || (file.exists() == false)) {
			return false;
		}

		return true;
	}

	synchronized public String getFileContents()
	{
		checkUpdate();
		return fileContents;
	}

	synchronized public long getLastActualModified()
	{
		checkUpdate();
		return lastActualChange;
	}

	private void checkUpdate()
	{
		if (file.exists() == false) {
			// no contents if file does not exist
			return;
		}

		long currModifyTime = file.lastModified();
        // Example: with lastActualChange 100 and prevUpdateSameContent -1, a file time of 150
        // triggers a read; if the text is unchanged, 150 is stored and later checks at time 150
        // skip the read. A deleted file leaves the last cached text in place.
        if (DashBoardServiceApp.disableCache ||
			((currModifyTime != prevUpdateSameContent) &&
			 (currModifyTime > lastActualChange))) {
                 ErrorLog.getInstance().logVerbose("Cached File Modified Date Changed: (" +
						lastActualChange + "/" + currModifyTime + ") " + file.getPath());
			this.updateContents(currModifyTime);
		}
	}

	synchronized private void updateContents(long currModifyTime)
	{
		String newContents = null;

		try {
		    newContents = readUTF8 ? FileUtils.readFileToString(file, "UTF-8") :
                FileUtils.readFileToString(file, Charset.defaultCharset());
		} catch (IOException e) {
			newContents = null;
		}
		// Both timestamps stay as they were, so every later check rereads the file until it yields
		// non-empty text.
		if ((newContents == null) || (newContents.isEmpty() == true)) {
			// no good contents from file (e.g., empty or unreadable file)
			return;
		}

		if ((fileContents != null) && (fileContents.equals(newContents) == true)) {
			// file updated but contents the same
			prevUpdateSameContent = currModifyTime;
			return;
		}

		ErrorLog.getInstance().logVerbose("Updating cached file: " + file.getPath());
		fileContents = newContents;
		lastActualChange = currModifyTime;
		prevUpdateSameContent = -1;
	}
}
