/*
 * Index-based get and set of StoreItem values, implemented by ArrayStore.
 */
package com.elmetec.wallpaper.alphabet;

public interface Store {

   StoreItem get(int index);

   void set(int index, StoreItem item);
}
