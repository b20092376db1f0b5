// Stand-in for Bonjour for Java (com.apple.dnssd.DNSSDException).
package com.apple.dnssd;

public class DNSSDException extends Exception {

    private static final long serialVersionUID = 1L;

    public DNSSDException(String message) {
        super(message);
    }
}
