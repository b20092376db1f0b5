// Stand-in for Bonjour for Java (com.apple.dnssd.DNSSD): no Bonjour daemon here, so operations start but no service is ever found, registered or resolved.
package com.apple.dnssd;

public class DNSSD {

    private DNSSD() {
    }

    /** A handle for an operation that never calls its listener back. */
    private static final class IdleService implements DNSSDRegistration {
        public void stop() {
        }
    }

    public static DNSSDService browse(int flags, int ifIndex, String regType, String domain, BrowseListener listener)
            throws DNSSDException {
        return new IdleService();
    }

    public static DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain,
            String host, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException {
        return new IdleService();
    }

    public static DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
            ResolveListener listener) throws DNSSDException {
        return new IdleService();
    }
}
