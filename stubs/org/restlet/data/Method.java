// Stand-in for Restlet (org.restlet.data.Method): an HTTP method.
package org.restlet.data;

public final class Method {

    public static final Method GET = new Method("GET");
    public static final Method POST = new Method("POST");
    public static final Method PUT = new Method("PUT");
    public static final Method DELETE = new Method("DELETE");
    public static final Method OPTIONS = new Method("OPTIONS");
    public static final Method HEAD = new Method("HEAD");

    private final String name;

    public Method(String name) {
        this.name = name;
    }

    public static Method valueOf(String name) {
        for (Method m : new Method[] { GET, POST, PUT, DELETE, OPTIONS, HEAD }) {
            if (m.name.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return new Method(name.toUpperCase());
    }

    public String getName() { return name; }

    public boolean equals(Object o) {
        return o instanceof Method && ((Method) o).name.equals(name);
    }

    public int hashCode() { return name.hashCode(); }

    public String toString() { return name; }
}
