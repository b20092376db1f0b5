// Stand-in for Restlet (org.restlet.data.CacheDirective): a Cache-Control directive.
package org.restlet.data;

public final class CacheDirective {

    private final String name;

    private CacheDirective(String name) {
        this.name = name;
    }

    public static CacheDirective noCache() {
        return new CacheDirective("no-cache");
    }

    public String getName() { return name; }

    public String toString() { return name; }
}
