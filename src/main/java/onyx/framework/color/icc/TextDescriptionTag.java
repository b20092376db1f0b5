package onyx.framework.color.icc;

import onyx.framework.utils.NumberUtils;

/**
 * Reads only the ASCII part of a text description tag. A tag that is too short or has a bad length
 * leaves the content null.
 */
public class TextDescriptionTag extends ProfileTag {

    private String asciiDesc;

    private static final int DESC_LENGTH_OFFSET = 8;
    private static final int DESC_OFFSET = 12;

    /**
     * Construct from a byte array that is formatted according
     * to the ICC specification.
     */
    public TextDescriptionTag(byte[] array, SignatureType sigType) {
        super(array, sigType);

        if (array == null || array.length < 12) {
            return;
        }

        // get the length of ascii description
        int length = NumberUtils.bytesToInt(array[DESC_LENGTH_OFFSET],
                array[DESC_LENGTH_OFFSET + 1],
                array[DESC_LENGTH_OFFSET + 2],
                array[DESC_LENGTH_OFFSET + 3]);
        // Written as a subtraction to avoid overflow. A zero, negative or oversized length gives
        // no description.
        if (length <= 0 || length > array.length - DESC_OFFSET) {
            return;
        }

        byte[] ascii = new byte[length];

        // return ascii string
        System.arraycopy(array, DESC_OFFSET, ascii, 0, length);

        // Decoded with the platform default charset, and any trailing NUL bytes are kept.
        asciiDesc = new String(ascii);
    }

    /**
     * Get the content that is associated with this tag
     */
    public String getContent() {
        return asciiDesc;
    }
}
