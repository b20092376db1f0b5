package onyx.security.provider.haspsrm;

public enum KeyType
{
    /**
     * Memory size in bytes for each key type.
     */
    RO(2048), RW(4096);

    private int memorySize;
    
    private KeyType(int memorySize)
    {
        this.memorySize = memorySize;
    }

    public final int getSize()
    {
        return memorySize;
    }
    
}
