package com.elmetec.wallpaper.alphabet;

/**
 * What an ArrayStore holds; it uses only Object's equals, hashCode and toString.
 */
public class StoreItem {
}
