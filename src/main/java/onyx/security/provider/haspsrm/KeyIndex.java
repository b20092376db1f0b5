package onyx.security.provider.haspsrm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Index block: a header followed by variable-length feature records.
 */
public class KeyIndex implements KeyValue
{
    byte             magic;
    byte             version;

    Set<Feature>     features;

    public KeyIndex(byte magic, byte version, Set<Feature> features)
    {
        this.magic = magic;
        this.version = version;
        this.features = features;
    }

    public KeyIndex(byte[] bytes)
    {
        this.decode(bytes);
    }

    public Set<Feature> getFeatures()
    {
        return features;
    }

    /**
     * The size is recomputed from the features each time; the total is cast to short and wraps
     * above 32767.
     */
    public Header getHeader()
    {
        int indexSize = 0;
        if (!features.isEmpty()) {
            for (Feature feature : features) {
                if (feature != null) {
                    indexSize = indexSize + feature.getSize();
                }
            }
        }
        return new Header(magic, version, (short) indexSize);
    }

    @Override
    public void decode(byte[] bytes)
    {
        byte[] headerBytes = Arrays.copyOfRange(bytes, 0, 4);

        Header header = new Header(headerBytes);

        this.magic = header.getMagic();
        this.version = header.getVersion();
        this.features = new HashSet<Feature>();
        for (int i = 4; i < bytes.length;)
        {
            // Byte i+2 holds the value length, and 3 more bytes cover type, id and size. Example:
            // length 5 gives an 8-byte record. The sum is cast to byte, so a length over 124 wraps
            // negative.
            byte valueSize = (byte) (bytes[i + 2] + 3); // +3 which represents
                                                        // the feature type, id
                                                        // and size bytes
            Feature feature = new Feature(Arrays.copyOfRange(bytes, i, i
                    + valueSize));
            // Features are held in a HashSet, so equal records collapse and encode order is not
            // fixed.
            this.features.add(feature);
            i = i + valueSize;
        }
    }

    @Override
    public byte[] encode()
    {
        ArrayList<byte[]> values = new ArrayList<byte[]>();
        for (Feature feature : features)
        {
            if (feature != null)
            {
                values.add(feature.encode());
            }
        }

        short indexSize = 0;
        for (byte[] bytes : values) {
            // A short accumulator, so totals above 32767 wrap.
            indexSize += bytes.length;
        }
        
        Header header = new Header(magic, version, indexSize);
        byte[] indexBytes = new byte[4 + indexSize];
        KeyUtils.copyArray(indexBytes, 0, header.encode(), 0, 4);
        int i = 4;
        for (byte[] bytes : values)
        {
            KeyUtils.copyArray(indexBytes, i, bytes, 0, bytes.length);
            i = i + bytes.length;
        }

        return indexBytes;
    }

    @Override
    public int getSize()
    {
        Header header = this.getHeader();
        
        return 4 + header.getIndexSize();

    }

}
