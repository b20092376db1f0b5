/*
 * Describes an item whose data is given by a MemoryLocation and encodes it as four bytes: a header
 * byte with the id in bits 7 to 2, bit 1 clear and bit 0 as the encrypted flag, followed by the
 * first three bytes of the location's encoding. encode never writes the value array, so decoding
 * sets only the id, the encrypted flag and the location.
 */
package onyx.security.provider.haspsrm;

import java.util.Arrays;

import onyx.security.provider.ItemDefinitions;

public class ByteItem
   extends Item {

   private MemoryLocation location;

   private boolean encrypted;

   private byte[] value;

   public ByteItem(ItemDefinitions.ItemId id, boolean encrypted, MemoryLocation location, byte[] value) {
      super(id);
      this.location = location;
      this.encrypted = encrypted;
      this.value = value;
   }

   public ByteItem(ItemDefinitions.ItemId id, boolean encrypted, byte[] value) {
      super(id);
      this.encrypted = encrypted;
      this.value = value;
      this.location = new MemoryLocation(this.value.length,0);
   }

   public ByteItem(byte[] encoded) {
      decode(encoded);
   }

   public MemoryLocation getLocation() {
      return location;
   }

   protected void setLocation(MemoryLocation location) {
      this.location = location;
   }

   protected void setValue(byte[] value) {
      // A one-byte value is carried in the location: it is stored as MemoryLocation(1, value[0]),
      // and getValue reads it back from the offset.
      if (value.length == 1) {
         location = new MemoryLocation(1, value[0]);
      }
      this.value = value;
   }

   public byte[] getValue() {
      // When the data size is 1, the offset cast back to a byte is returned in place of the stored
      // array.
      if (location != null && location.getDataSize() == 1) {
         return new byte[] { (byte) location.getOffset() };
      }
      return value;
   }

   public boolean getEncrypted() {
      return encrypted;
   }

   public byte[] encode() {
      byte firstByte = (byte) (getId() << 2);
      if (getEncrypted()) {
         firstByte = (byte) (firstByte | 1);
      }

      byte[] locBytes = getLocation().encode();
      byte[] result = new byte[] { firstByte, locBytes[0], locBytes[1],
         locBytes[2] };

      return result;
   }

   public void decode(byte[] data) {

      // Only headers with bit 1 clear are decoded; a BooleanItem header leaves this object unset.
      if ((data[0] & 2) == 0) {
         setId((data[0] & 0xff) >> 2);
         encrypted = ((data[0] & 1) == 1);
         location = new MemoryLocation(Arrays.copyOfRange(data, 1, 4));
      }
   }

   public int hashCode() {
      int prime = 31;
      int result = super.hashCode();
      result = prime * result + (encrypted ? 1231 : 1237);
      result = prime * result
         + (location == null ? 0 : location.hashCode());
      return result;
   }

   /**
    * Equality, like hashCode, uses the id, the encrypted flag and the location but not the value
    * array, matching what encode writes.
    */
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (!super.equals(obj))
         return false;

      if (getClass() != obj.getClass()) {
         return false;
      }
      ByteItem other = (ByteItem) obj;

      if (encrypted != other.encrypted) {
         return false;
      }
      if (location == null) {
         if (other.location != null) {
            return false;
         }
      } else if (!location.equals(other.location)) {
         return false;
      }
      return true;
   }

   public String toString() {
      return "ByteItem[id: " + getId() + ", encrypted: " + encrypted + ", "
         + location.toString() + getValueString() + "]";
   }

   private String getValueString() {
      if (value == null) {
         return "";
      }
      StringBuffer buf = new StringBuffer(", value: [");
      for (int i = 0; i < value.length; i++) {
         buf.append(value[i] & 0xff);
         if (i != value.length - 1) {
            buf.append(", ");
         }
      }
      buf.append("]");
      return buf.toString();
   }

   /**
    * Matches the length of encode's output; Feature.encodeItems sizes its buffer from this.
    */
   public int getSize() {
      return 4;
   }

}
