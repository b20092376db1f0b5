// Stand-in for Restlet (org.restlet.data.Form): the parameters of a URL-encoded query or request body.
package org.restlet.data;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.representation.Representation;
import org.restlet.util.Series;

public class Form extends Series<Parameter> {

    private static final long serialVersionUID = 1L;

    public Form() {
        super(Parameter.class);
    }

    /** Parses a query string such as a=1&b=x%20y. */
    public Form(String queryString) {
        this();
        parse(queryString);
    }

    /** Parses a URL-encoded entity (read once). */
    public Form(Representation entity) {
        this();
        if (entity != null) {
            try {
                parse(entity.getText());
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read the form", e);
            }
        }
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? null : pair.substring(eq + 1);
            add(new Parameter(decode(name), value == null ? null : decode(value)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Names compare exactly in forms. */
    public Parameter getFirst(String name) {
        for (Parameter p : this) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public String getValues(String name) {
        StringBuilder sb = null;
        for (Parameter p : this) {
            if (p.getName().equals(name)) {
                if (sb == null) {
                    sb = new StringBuilder();
                } else {
                    sb.append(',');
                }
                sb.append(p.getValue());
            }
        }
        return sb == null ? null : sb.toString();
    }
}
