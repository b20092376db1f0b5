// Stand-in for Restlet (org.restlet.util.Series): an ordered list of named values (parameters, headers); names compare without case for headers.
package org.restlet.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class Series<T extends NamedValue> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private final Class<T> entryClass;

    public Series(Class<T> entryClass) {
        this.entryClass = entryClass;
    }

    private boolean matches(T entry, String name) {
        return entry.getName() == null ? name == null : entry.getName().equalsIgnoreCase(name);
    }

    /** The first entry with that name, or null. */
    public T getFirst(String name) {
        for (T e : this) {
            if (matches(e, name)) {
                return e;
            }
        }
        return null;
    }

    /** Adds a new entry of the series' entry class. */
    public boolean add(String name, String value) {
        try {
            Constructor<T> c = entryClass.getConstructor(String.class, String.class);
            return add(c.newInstance(name, value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a " + entryClass.getName(), e);
        }
    }
}
