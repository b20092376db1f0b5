// Stand-in for Bonjour for Java (com.apple.dnssd.DNSSDRegistration): a registration handle.
package com.apple.dnssd;

public interface DNSSDRegistration extends DNSSDService {
}
