/*
 * Writes one debug log line for each file in an event, so an event carrying three files produces
 * three lines.
 */
package onyx.core.hotfolder;

import java.io.File;

import onyx.framework.utils.ErrorLog;

/**
 * Logs every created and deleted file at debug level.
 */
public class LoggingHotFolderListener implements IHotFolderListener {

	@Override
	public void filesCreated(HotFolderChangeEvent event) {
		
		for (File file : event.getFiles()) {
			ErrorLog.getInstance().logDebug("File(s) Created: [" + file + "]");
		}
	}

	@Override
	public void filesDeleted(HotFolderChangeEvent event) {
		
		for (File file : event.getFiles()) {
			ErrorLog.getInstance().logDebug("File(s) Deleted: [" + file + "]");
		}
	}
}
