/*
 * Tests ArrayStore as a fixed number of indexed slots: set and get within range, nothing stored or
 * returned outside it, equality and hash by slot contents, and a toString that lists each slot.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ArrayStoreTest {

   private final StoreItem a = item("a");
   private final StoreItem b = item("b");

   @Test
   public void setAndGetByIndex() {
      ArrayStore store = new ArrayStore(3);
      assertNull(store.get(0));
      store.set(0, a);
      store.set(2, b);
      // Index 3 and -1 fall outside a store of size 3; the later asserts show these sets are
      // ignored and the matching gets return null.
      store.set(3, a);
      store.set(-1, a);

      assertSame(a, store.get(0));
      assertNull(store.get(1));
      assertSame(b, store.get(2));
      assertNull(store.get(-1));
      assertNull(store.get(3));
      assertEquals(stored(a, null, b), store);
   }

   @Test
   public void equalStoresAreEqualAndDifferWhenAnItemDiffers() {
      assertEquals(stored(a, b), stored(a, b));
      assertEquals(stored(a, b).hashCode(), stored(a, b).hashCode());
      assertNotEquals(stored(a, b), stored(a, a));
      assertNotEquals(stored(a, b), stored(a));
      assertNotEquals(stored(a, b), null);
   }

   @Test
   public void toStringListsTheSlots() {
      assertEquals(ArrayStore.class.getName() + "{0:a, 1:null, 2:b}", stored(a, null, b).toString());
      assertEquals(ArrayStore.class.getName() + "{}", new ArrayStore().toString());
   }

   /**
    * Builds a size-3 store with the items in slots 0 onward, leaving later slots null; stored(a)
    * therefore differs from stored(a, b) only in slot 1.
    */
   private static ArrayStore stored(StoreItem... items) {
      ArrayStore store = new ArrayStore(3);
      for(int i = 0; i < items.length; ++i) {
         store.set(i, items[i]);
      }
      return store;
   }

   private static StoreItem item(final String name) {
      // An anonymous StoreItem whose toString is its name, so toString output reads as a, b and
      // null.
      return new StoreItem() {
         @Override
         public String toString() {
            return name;
         }
      };
   }
}
