/*
 * A plain stand-in for a framework class of Android 16 that Robolectric 4.18.1's wallpaper shadow
 * names while the SDK 35 framework jar lacks it; without it WallpaperManager cannot load in tests.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
