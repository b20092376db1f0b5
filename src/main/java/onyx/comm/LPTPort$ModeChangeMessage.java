package onyx.comm;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Runs on the active-object delegate so the mode changes on that thread, then refreshes every
 * proxy.
 */
class LPTPort$ModeChangeMessage implements IActiveMessage {

	final LPTPort port;
	private int newMode;

	public LPTPort$ModeChangeMessage(LPTPort port, int newMode) {
		this.port = port;
		this.newMode = newMode;
	}

	public void performAction() {
		port.mode = newMode;
		port.proxyManager.updateProxies();
	}
}
