package onyx.framework.color.icc;

/**
 * Everything after the 8-byte type header is taken as the text.
 */
public class TextTag extends ProfileTag {

    private String text;

    /**
     * Construct from a byte array that is formatted according
     * to the ICC specification.
     */
    public TextTag(byte[] array) {
        super(array, SignatureType.icSigTextType);
        // An array of exactly 8 bytes gives an empty string. A null or shorter array gives null.
        if (array == null || array.length < 8) {
            return;
        }

        int size = array.length - 8;
        byte[] chars = new byte[size];
        System.arraycopy(array, 8, chars, 0, size);
        text = new String(chars);
    }

    /**
     * Get the content that is associated with this tag
     */
    public String getContent() {
        return text;
    }
}
