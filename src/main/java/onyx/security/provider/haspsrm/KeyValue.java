package onyx.security.provider.haspsrm;

/**
 * A value stored in the key's memory in a fixed binary layout.
 */
public interface KeyValue {

   /**
    * @return the number of bytes encode writes
    */
   public int getSize();

   /**
    * @return the value in its key memory layout
    */
   public byte[] encode();

   /**
    * Reads the value back from its key memory layout.
    */
   public void decode(byte[] data);
}
