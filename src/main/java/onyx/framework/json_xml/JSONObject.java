package onyx.framework.json_xml;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unordered set of name/value pairs; the values here are strings or null.
 */
public class JSONObject {

    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JSONObject() {
    }

    /**
     * Sets the value of the name; a null value removes the name.
     * @throws JSONException when the name is null
     */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (value != null) {
            map.put(key, value);
        } else {
            map.remove(key);
        }
        return this;
    }

    /**
     * The names.
     */
    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    /**
     * Whether the name has no value.
     */
    public boolean isNull(String key) {
        return map.get(key) == null;
    }

    /**
     * The value of the name as text.
     * @throws JSONException when the name has no value
     */
    public String getString(String key) throws JSONException {
        Object value = map.get(key);
        if (value == null) {
            throw new JSONException("JSONObject[" + key + "] not found.");
        }
        return value.toString();
    }
}
