// Stand-in for Restlet (org.restlet.engine.header.Header): one HTTP header.
package org.restlet.engine.header;

import org.restlet.util.NamedValue;

public class Header implements NamedValue {

    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }

    public String toString() {
        return name + ": " + value;
    }
}
