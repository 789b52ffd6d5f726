/*
 * A fixed-capacity Store kept in an array that is allocated on the first accepted set. The size
 * field is one past the highest index that has ever held a non-null item, and it never shrinks.
 */
package com.elmetec.wallpaper.alphabet;

import java.util.Arrays;

public final class ArrayStore implements Store {

   /**
    * Set ignores any index at or above this and the array never grows, so a capacity of zero or
    * less makes every set a no-op.
    */
   private int capacity;
   private StoreItem[] items;
   private int size;


   public ArrayStore() {
      this(10);
   }

   public ArrayStore(int capacity) {
      this.size = 0;
      this.capacity = capacity;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if(other == this) {
         result = true;
      } else {
         if(other == null) {
            result = false;
         } else if(!this.getClass().equals(other.getClass())) {
            result = false;
         } else {
            ArrayStore otherStore = (ArrayStore)other;
            if(EqualityUtils.areEqual(this.size, otherStore.size)) {
               if(Arrays.equals(this.items, otherStore.items)) {
                  result = true;
               } else {
                  result = false;
               }
            } else {
               result = false;
            }
         }
      }

      return result;
   }

   @Override
   public final StoreItem get(int index) {
      StoreItem item;
      // Indexes outside 0 to size minus one, and any index before the first set, give null.
      if(index >= 0 && index < this.size && this.items != null) {
         item = this.items[index];
      } else {
         item = null;
      }

      return item;
   }

   @Override
   public final int hashCode() {
      return HashUtils.hash(HashUtils.hash(23, this.size), this.items);
   }

   @Override
   public final void set(int index, StoreItem item) {
      if(index >= 0 && index < this.capacity) {
         if(this.items == null) {
            this.items = new StoreItem[this.capacity];
         }

         // Example: on an empty store of capacity 10, set(4, x) makes size 5 and leaves slots 0 to
         // 3 null; setting null at 4 afterwards leaves size at 5.
         if(item != null && index >= this.size) {
            this.size = index + 1;
         }

         this.items[index] = item;
      }

   }

   @Override
   public final String toString() {
      String result = this.getClass().getName() + "{";

      // Only indexes below size are listed, with unset ones shown as i:null.
      for(int i = 0; i < this.size; ++i) {
         if(i > 0) {
            result = result + ", ";
         }

         if(this.items[i] == null) {
            result = result + i + ":null";
         } else {
            result = result + i + ":" + this.items[i].toString();
         }
      }

      return result + "}";
   }
}
