// Stand-in for Restlet (org.restlet.data.Parameter): a form or query parameter.
package org.restlet.data;

import org.restlet.util.NamedValue;

public class Parameter implements NamedValue {

    private final String name;
    private final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }

    public String toString() {
        return name + "=" + value;
    }
}
