/*
 * Carries a port-name change as an active message: performing it stores the new name on the port
 * and tells the port's proxies to refresh.
 */
package onyx.comm;

import onyx.framework.activeobject.IActiveMessage;

class USBSummaPortChangeMessage implements IActiveMessage {
	final USBSummaPort summaPort; 
    private String newPort;
    public USBSummaPortChangeMessage(USBSummaPort summaPort, String newPort) {
        super();
        this.summaPort = summaPort;
        this.newPort = newPort;
    }
    public void performAction()
    {
        summaPort.portName = newPort;
        // let the UI know we've changed the port
        summaPort.proxyManager.updateProxies();
   }
}
