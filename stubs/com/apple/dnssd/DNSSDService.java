// Stand-in for Bonjour for Java (com.apple.dnssd.DNSSDService): a browse/resolve handle.
package com.apple.dnssd;

public interface DNSSDService {

    void stop();
}
