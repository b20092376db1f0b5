/*
 * Groups the items of one feature under a FeatureDefinition and converts them to and from bytes:
 * two id bytes from KeyUtils.getBytes, one byte holding the item data length, then each item's
 * encoding back to back. decodeItems walks the item bytes and picks the item type from bit 1 of
 * each header. encodeItems sizes its buffer from getSize and copies each encode result in turn, so
 * getSize and encode must agree.
 */
package onyx.security.provider.haspsrm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import onyx.security.provider.FeatureDefinition;

public class Feature implements KeyValue {

   private FeatureDefinition featureId;

   private Set<Item> items;

   public Feature(FeatureDefinition featureId) {
      this.featureId = featureId;
      items = new HashSet<Item>();
   }
   
   public Feature(byte [] encoded) {
      decode(encoded);
   }

   public void addItem(Item item) {
      if (!items.contains(item)) {
         items.add(item);
      }
   }

   public Set<Item> getItems() {
      return items;
   }

   public int getId() {
      // Masking turns the id into an unsigned value from 0 to 65535.
      return featureId.getId() & 0xffff;
   }

   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + featureId.getId();
      result = prime * result + ((items == null) ? 0 : items.hashCode());
      return result;
   }

   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      Feature other = (Feature) obj;
      // Definitions are compared by identity, not with equals.
      if (featureId != other.featureId)
         return false;
      if (items == null) {
         if (other.items != null)
            return false;
      } else if (!items.equals(other.items))
         return false;
      return true;
   }

   public void decode(byte[] data) {
      short id = KeyUtils.getShort(Arrays.copyOfRange(data,0,2));
      featureId = FeatureDefinition.getDefinition(id);
      // Byte 2, the stored length, is skipped, and items are read to the end of the array instead.
      byte[] itemData = Arrays.copyOfRange(data, 3, data.length);
      items = decodeItems(itemData);
   }

   public byte[] encode() {
      byte[] temp = encodeItems(items);

      byte[] idData = KeyUtils.getBytes((short) featureId.getId());

      // The cast keeps the low eight bits, so item data longer than 255 bytes cannot be described
      // by this byte; for one BooleanItem and one ByteItem it is 5, and the result is 8 bytes.
      byte numberOfBytes = (byte) temp.length;

      byte[] result = new byte[idData.length + temp.length + 1];

      result[0] = idData[0];
      result[1] = idData[1];

      result[2] = numberOfBytes;

      for (int i = 0; i < temp.length; i++) {
         result[i + 3] = temp[i];
      }

      return result;
   }

   protected static Set<Item> decodeItems(byte[] data) {
      Set<Item> result = new HashSet<Item>();
      for (int i = 0; i < data.length;) {
         // Bit 1 set means a one-byte BooleanItem and bit 1 clear a four-byte ByteItem;
         // copyOfRange pads a short tail with zeros.
         boolean booleanItem = (data[i] & 2) == 2;
         if (booleanItem) {
            result.add(new BooleanItem(Arrays.copyOfRange(data, i, i + 1)));
            i = i + 1;
         }
         else {
            result.add(new ByteItem(Arrays.copyOfRange(data, i, i + 4)));
            i = i + 4;
         }

      }

      return result;
   }

   protected static byte[] encodeItems(Set<Item> items) {
      int length = 0;
      for (Item i : items) {
         length += i.getSize();
      }
      byte[] result = new byte[length];
      int index = 0;
      // The items are written in HashSet iteration order, and decoding returns them as an
      // unordered set again.
      for (Item i : items) {
         byte[] temp = i.encode();
         for (int j = 0; j < temp.length; j++) {
            result[index+j] = temp[j];
         }
         index = index + temp.length;
      }
      return result;
   }

   public int getSize() {
      int result = 3;
      for (Item item : items) {
         result += item.getSize();
      }
      return result;
   }

   public String toString() {
      String data = "Feature: "+featureId+": items ";
      for (Item item : items) {
         data += item.toString();
      }
      return data;
   }

}
