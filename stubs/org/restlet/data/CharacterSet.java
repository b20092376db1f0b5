// Stand-in for Restlet (org.restlet.data.CharacterSet): a character set.
package org.restlet.data;

import java.nio.charset.Charset;

public final class CharacterSet {

    public static final CharacterSet UTF_8 = new CharacterSet("UTF-8");

    private final String name;

    public CharacterSet(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Charset toCharset() { return Charset.forName(name); }

    public String toString() { return name; }
}
