package onyx.framework.json_xml;

import java.util.Iterator;

/**
 * Convert a web browser cookie list string to a JSONObject and back.
 */
public class CookieList {
    /**
     * Convert a cookie list into a JSONObject. A cookie list is a sequence
     * of name/value pairs. The names are separated from the values by '='.
     * The pairs are separated by ';'. The names and the values will be
     * unescaped, possibly converting '+' and '%' sequences.
     * @param string   A cookie list string
     * @return         A JSONObject
     * @throws JSONException
     */
    public static JSONObject toJSONObject(String string) throws JSONException {
        // Names that repeat in the list are put again, so the last value for a name wins.
        JSONObject        jo = new JSONObject();
        JSONTokener    x = new JSONTokener(string);
        while (x.more()) {
            String        name = Cookie.unescape(x.nextTo('='));
            // Fails with a syntax error when a name is not followed by '=', for example "a;b=1".
            x.next('=');
            jo.put(name, Cookie.unescape(x.nextTo(';')));
            // Skips the ';' separator; at the end of the input this reads the terminating zero and
            // the loop stops.
            x.next();
        }
        return jo;
    }


    /**
     * Convert a JSONObject into a cookie list. A cookie list is a sequence
     * of name/value pairs. The names are separated from the values by '='.
     * The pairs are separated by ';'. The characters '%', '+', '=', and ';'
     * in the names and values are replaced by "%hh".
     * @param jo   A JSON object
     * @return     A cookie list string
     * @throws JSONException
     */
    public static String toString(JSONObject jo) throws JSONException {
        // Set after the first pair is written, so ';' goes only between pairs, giving "a=1;b=2"
        // with no trailing separator.
        boolean        b = false;
        Iterator         keys = jo.keys();
        String             s;
        StringBuffer     sb = new StringBuffer();
        while (keys.hasNext()) {
            s = keys.next().toString();
            // Keys with null values are left out of the cookie string entirely.
            if (!jo.isNull(s)) {
                if (b) {
                    sb.append(';');
                }
                sb.append(Cookie.escape(s));
                sb.append("=");
                sb.append(Cookie.escape(jo.getString(s)));
                b = true;
            }
        }
        return sb.toString();
    }
}
