package onyx.preflight;

import onyx.framework.activeobject.IActiveMessage;

/**
 * An active message for shutting down the app.
 */
class PreflightAppShutdownMessage implements IActiveMessage {
	final PreflightApp app;
	
	/**
	 * Create a handler for the shutdown message
	 * @param application
	 */
	PreflightAppShutdownMessage(PreflightApp application) {
		this.app = application;
	}
	
	/**
	 * And the action performs the real invokation.
	 */
	public void performAction() {
		// Re-enters shutdown, which does the real cleanup and exit once it is on the active
		// thread.
		this.app.shutdown();
	}
}
