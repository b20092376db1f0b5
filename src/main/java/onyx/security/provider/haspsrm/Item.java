package onyx.security.provider.haspsrm;

import onyx.security.provider.ItemDefinitions;

/**
 * One permission or value of a key feature, known by its item id.
 */
public abstract class Item
   implements KeyValue {

   private int id;

   /**
    * For decoding: the id is set by decode.
    */
   protected Item() {
   }

   public Item(ItemDefinitions.ItemId id) {
      this.id = id.getId();
   }

   public int getId() {
      return id;
   }

   protected void setId(int id) {
      this.id = id;
   }

   public int hashCode() {
      return 31 + id;
   }

   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      return id == ((Item) obj).id;
   }
}
