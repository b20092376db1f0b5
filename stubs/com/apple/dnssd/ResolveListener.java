// Stand-in for Bonjour for Java (com.apple.dnssd.ResolveListener): resolve callback.
package com.apple.dnssd;

public interface ResolveListener extends BaseListener {

    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port,
            TXTRecord txtRecord);
}
