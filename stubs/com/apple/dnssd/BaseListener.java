// Stand-in for Bonjour for Java (com.apple.dnssd.BaseListener): the failure callback shared by all listeners.
package com.apple.dnssd;

public interface BaseListener {

    void operationFailed(DNSSDService service, int errorCode);
}
