package onyx.repository;

import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.impl.DefaultFileMonitor;

/**
 * Polls the files of the repositories and reports their changes to the RepositoryMonitor.
 */
public class RepositoryFileMonitor extends DefaultFileMonitor
{
	/** Time between two checks of the watched files, in milliseconds */
	private static final long DELAY = 1000;

	public RepositoryFileMonitor(FileListener listener)
	{
		super(listener);
		setDelay(DELAY);
	}
}
