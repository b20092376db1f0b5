/*
 * Holds a boolean flag for one item id and packs it into a single byte, with the id shifted left
 * two bits, bit 1 set as the boolean marker and bit 0 holding the value.
 */
package onyx.security.provider.haspsrm;

import onyx.security.provider.ItemDefinitions;

public class BooleanItem
   extends Item {

   private boolean value;

   public BooleanItem(ItemDefinitions.ItemId id, boolean value) {
      super(id);
      this.value = value;
   }

   public BooleanItem(byte[] encoded) {
      decode(encoded);
   }

   public boolean getValue() {
      return value;
   }

   public byte[] encode() {
      // The cast keeps only the low eight bits, so ids 0 to 63 survive; for id 5 and true the byte
      // goes 20, then 22, then 23.
      byte valueByte = (byte) (getId() << 2);
      valueByte = (byte) (valueByte | 2);
      if (getValue()) {
         valueByte = (byte) (valueByte | 1);
      }
      return new byte[] { valueByte };
   }

   public void decode(byte[] data) {
      // A byte with bit 1 clear is not decoded, and the id and value stay unset.
      if ((data[0] & 2) == 2) {
         setId((data[0] & 0xff) >> 2);
         value = ((data[0] & 1) == 1);
      }
   }

   public int hashCode() {
      int prime = 31;
      int result = super.hashCode();
      result = prime * result + (value ? 1231 : 1237);
      return result;
   }

   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (!super.equals(obj))
         return false;
      if (getClass() != obj.getClass())
         return false;
      BooleanItem other = (BooleanItem) obj;
      if (value != other.value)
         return false;
      return true;
   }

   public String toString() {
      return "BooleanItem[id: " + getId() + ", value: " + value + "]";
   }

   public int getSize() {
      return 1;
   }

}
