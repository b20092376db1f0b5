// Stand-in for Restlet (org.restlet.util.NamedValue): a name with a string value.
package org.restlet.util;

public interface NamedValue {

    String getName();

    String getValue();
}
