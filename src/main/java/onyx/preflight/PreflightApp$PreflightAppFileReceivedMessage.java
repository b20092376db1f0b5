package onyx.preflight;

import java.io.File;

import onyx.framework.activeobject.IActiveMessage;

/**
 * An active message for a file received by the app.
 */
class PreflightAppFileReceivedMessage implements IActiveMessage {
	/**
	 * Holds the file until performAction replays fileReceived on the active thread.
	 */
	private File file;
	final PreflightApp app;
	
	/**
	 * Create a handler for one of the file select messages
	 * @param file
	 */
	PreflightAppFileReceivedMessage(PreflightApp application, File file) {
		this.app = application;
		this.file = file;
	}
	
	/**
	 * And the action performs the real invokation.
	 */
	public void performAction() {
		// Calls back into fileReceived. The delegate is expected to run this on the active thread,
		// so the call is not queued again.
		this.app.fileReceived(file);
	}
}
