// Stand-in for Bonjour for Java (com.apple.dnssd.TXTRecord): the key/value entries of a DNS-SD TXT record.
package com.apple.dnssd;

import java.util.ArrayList;
import java.util.List;

public class TXTRecord {

    private final List<String> keys = new ArrayList<String>();

    private final List<String> values = new ArrayList<String>();

    public TXTRecord() {
    }

    /** Sets a key's value, replacing an entry with the same key (keys compare without case). */
    public void set(String key, String value) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equalsIgnoreCase(key)) {
                keys.remove(i);
                values.remove(i);
                break;
            }
        }
        keys.add(key);
        values.add(value);
    }

    public int size() {
        return keys.size();
    }

    public String getKey(int index) {
        return keys.get(index);
    }

    public String getValueAsString(int index) {
        return values.get(index);
    }
}
