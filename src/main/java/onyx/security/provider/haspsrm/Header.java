package onyx.security.provider.haspsrm;

import java.util.Arrays;

/**
 * Four-byte block header: magic, version, then a two-byte index size.
 */
public class Header implements KeyValue
{
    private byte             magic;
    private byte             version;
    private short            indexSize;
    
    
    public Header(byte[] bytes)
    {
        decode(bytes);
    }
    
    public Header(byte magic, byte version, short indexSize)
    {
        this.magic = magic;
        this.version = version;
        this.indexSize = indexSize;
    }

    public short getIndexSize()
    {
        return indexSize;
    }

    public byte getVersion()
    {
        return version;
    }

    public byte getMagic()
    {
        return magic;
    }

    @Override
    public void decode(byte[] bytes)
    {
        // Input that is not exactly 4 bytes is ignored and leaves all fields at their current
        // values.
        if(bytes.length != 4)
            return;
        
        magic = bytes[0];
        version = bytes[1];
        indexSize = KeyUtils.getShort(Arrays.copyOfRange(bytes, 2, 4));

    }

    @Override
    public byte[] encode()
    {
        byte[] ret = new byte[4];
        ret[0] = magic;
        ret[1] = version;
        byte[] shortBytes = KeyUtils.getBytes(indexSize);
        ret[2] = shortBytes[0];
        ret[3] = shortBytes[1];
        
        return ret;
    }

    @Override
    public int hashCode()
    {
        // Only indexSize feeds the hash; equals also compares magic and version, which still stays
        // consistent.
        final int prime = 31;
        int result = 1;
        result = prime * result + indexSize;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Header other = (Header) obj;
        if (magic != other.magic)
            return false;
        if (indexSize != other.indexSize)
            return false;
        if (version != other.version)
            return false;
        return true;
    }

    @Override
    public int getSize()
    {
        return 4;
    }

}
