// Stand-in for Bonjour for Java (com.apple.dnssd.RegisterListener): registration callback.
package com.apple.dnssd;

public interface RegisterListener extends BaseListener {

    void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain);
}
