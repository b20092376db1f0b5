package onyx.framework.color.icc;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import onyx.framework.utils.NumberUtils;

/**
 * Parses a multi-localized Unicode tag into one string per language/country pair, and falls back
 * to other entries when the requested locale is missing.
 */
public class MultiLocalizedProfileTag extends ProfileTag {

    /**
     * Stays empty, never null, when the tag is too short or holds no valid records.
     */
    private HashMap<Locale, String> map;

    private static final int NUM_NAMES_OFFSET = 8;
    private static final int LANGUAGE_OFFSET = 0;
    private static final int COUNTRY_OFFSET = 2;
    private static final int NAME_LENGTH_OFFSET = 4;
    private static final int NAME_OFFSET = 8;

    /**
     * Construct from a byte array that is formatted according
     * to the ICC specification.
     */
    public MultiLocalizedProfileTag(byte[] array, SignatureType sigType) {
        super(array, sigType);
        map = new HashMap<Locale, String>();
        // The header plus the record count takes 16 bytes, so a shorter array yields an empty map.
        if (array == null || array.length < 16) {
            return;
        }

        // get the number of text strings in the multi-localized tag
        int numNames = NumberUtils.bytesToInt(array[8], array[9], array[10], array[11]);

        // The count is read as a signed int, so a huge or negative value stops here and does not
        // run the loop.
        if (numNames <= 0) {
            return;
        }

        for (int i = 0; i < numNames; i++) {
            // Each record is 12 bytes and they start at byte 16. For example, record 2 starts at
            // 16 + 2 * 12 = 40.
            int offset = 16 + i * 12;
            // The offset < 0 test catches int overflow from a very large count. Parsing stops at
            // the first record that would run past the array.
            if (offset < 0 || offset > array.length - 12) {
                break;
            }

            // get the language
            String language = new String(new byte[]
                    {array[offset + LANGUAGE_OFFSET],
                    array[offset + LANGUAGE_OFFSET + 1]});

            // get the country
            String country = new String(new byte[]
                    {array[offset + COUNTRY_OFFSET],
                        array[offset + COUNTRY_OFFSET + 1]});

            // get the name length
            int length = NumberUtils.bytesToInt(array[offset + NAME_LENGTH_OFFSET],
                    array[offset + NAME_LENGTH_OFFSET + 1],
                    array[offset + NAME_LENGTH_OFFSET + 2],
                    array[offset + NAME_LENGTH_OFFSET + 3]);

            // get the name offset
            int nameOffset = NumberUtils.bytesToInt(array[offset + NAME_OFFSET],
                    array[offset + NAME_OFFSET + 1],
                    array[offset + NAME_OFFSET + 2],
                    array[offset + NAME_OFFSET + 3]);

            // Written as nameOffset > array.length - length so that nameOffset + length cannot
            // overflow. A bad record is skipped and later records are still read.
            if (length < 0 || nameOffset < 0 || nameOffset > array.length - length) {
                continue;
            }

            // copy the UTF-16 name bytes
            byte[] stringBytes = new byte[length];
            for (int j = 0; j < length; j++) {
                stringBytes[j] = array[nameOffset + j];
            }
            try {
                // A later record with the same language and country replaces an earlier one.
                map.put(new Locale(language, country), new String(stringBytes, "UTF16"));
            } catch (UnsupportedEncodingException e) {
                // Decodes with the platform default charset if the UTF-16 decoder is unavailable.
                map.put(new Locale(language, country), new String(stringBytes));
            }
        }

    }

    /**
     * Get the content that is associated with this tag
     */
    public String getContent() {
        return getContent(Locale.getDefault());
    }

    /**
     * Get the content that is associated with this tag for a specific locale
     */
    public String getContent(Locale locale) {
        String s = map.get(locale);

        // look for US English
        if (s == null) {
            // Lookup order is the exact locale, then US English, then any entry. The result is
            // null only when the map is empty.
            s = map.get(Locale.US);
        }

        if (s == null) {
            Set<Locale> localeSet = map.keySet();
            if (localeSet.size() > 0) {
                Iterator<Locale> it = localeSet.iterator();
                if (it != null && it.hasNext()) {
                    // HashMap order is unspecified, so which entry is used as the last fallback is
                    // not fixed.
                    s = map.get(it.next());
                }
            }
        }

        return s;
    }
}
