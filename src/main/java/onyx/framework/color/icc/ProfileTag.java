package onyx.framework.color.icc;

import java.nio.charset.StandardCharsets;

/**
 * A tag of an ICC profile: the raw tag bytes (a 4-byte type signature, 4 reserved bytes, then the
 * type's data) and its signature type.
 */
public abstract class ProfileTag {

    private final byte[] data;
    private final SignatureType signatureType;

    /**
     * Construct from a byte array that is formatted according
     * to the ICC specification.
     */
    public ProfileTag(byte[] array, SignatureType sigType) {
        this.data = array;
        this.signatureType = sigType;
    }

    /**
     * Makes the tag object for the type named in the first four bytes of the array. Only the text
     * types are known: multi-localized Unicode, text description and text.
     *
     * @return the tag, or null for a short array or a type not known here
     */
    public static ProfileTag getTag(byte[] array) {
        if (array == null || array.length < 8) {
            return null;
        }
        SignatureType type = SignatureType.getType(new String(array, 0, 4, StandardCharsets.US_ASCII));
        if (type == null) {
            return null;
        }
        switch (type) {
        case icSigMultiLocalizedUnicodeType:
            return new MultiLocalizedProfileTag(array, type);
        case icSigTextDescriptionType:
            return new TextDescriptionTag(array, type);
        case icSigTextType:
            return new TextTag(array);
        default:
            return null;
        }
    }

    /**
     * Get the content that is associated with this tag
     */
    public abstract String getContent();

    public SignatureType getSignatureType() {
        return signatureType;
    }

    /**
     * @return the raw bytes of the tag
     */
    public byte[] getData() {
        return data;
    }
}
