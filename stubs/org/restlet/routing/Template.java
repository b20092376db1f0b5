// Stand-in for Restlet (org.restlet.routing.Template): a URI template such as /printers/{printerid}, matched whole or as a prefix.
package org.restlet.routing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {

    public static final int MODE_STARTS_WITH = 1;
    public static final int MODE_EQUALS = 2;

    private final String pattern;
    private final List<String> variables = new ArrayList<String>();
    private final Pattern regex;
    private int matchingMode;

    public Template(String pattern, int matchingMode) {
        this.pattern = pattern;
        this.matchingMode = matchingMode;
        StringBuilder re = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            int open = pattern.indexOf('{', i);
            if (open < 0) {
                re.append(Pattern.quote(pattern.substring(i)));
                break;
            }
            int close = pattern.indexOf('}', open);
            if (close < 0) {
                re.append(Pattern.quote(pattern.substring(i)));
                break;
            }
            if (open > i) {
                re.append(Pattern.quote(pattern.substring(i, open)));
            }
            variables.add(pattern.substring(open + 1, close));
            // a variable is one path segment
            re.append("([^/?#]+)");
            i = close + 1;
        }
        this.regex = Pattern.compile(re.toString());
    }

    public String getPattern() {
        return pattern;
    }

    public int getMatchingMode() {
        return matchingMode;
    }

    public void setMatchingMode(int matchingMode) {
        this.matchingMode = matchingMode;
    }

    /**
     * Length of the part of the path the template matches (the whole path in MODE_EQUALS), or -1;
     * the variables' raw values are put into the map.
     */
    public int parse(String path, Map<String, Object> values) {
        Matcher m = regex.matcher(path);
        boolean ok = matchingMode == MODE_EQUALS ? m.matches() : m.lookingAt();
        if (!ok) {
            return -1;
        }
        for (int v = 0; v < variables.size(); v++) {
            values.put(variables.get(v), m.group(v + 1));
        }
        return m.end();
    }
}
