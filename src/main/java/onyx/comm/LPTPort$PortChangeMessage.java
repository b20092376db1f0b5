package onyx.comm;

import onyx.framework.activeobject.IActiveMessage;

/**
 * Changes the port name through the delegate, then refreshes proxies so all views show the new
 * name.
 */
class LPTPort$PortChangeMessage implements IActiveMessage {

	final LPTPort port;
	private String newPort;

	public LPTPort$PortChangeMessage(LPTPort port, String newPort) {
		this.port = port;
		this.newPort = newPort;
	}

	public void performAction() {
		port.portName = newPort;
		port.proxyManager.updateProxies();
	}
}
