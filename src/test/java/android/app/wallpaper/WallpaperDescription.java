package android.app.wallpaper;

/**
 * A plain stand-in, for tests only. Robolectric 4.18.1's ShadowWallpaperManager names this
 * Android 16 class in its signatures and the SDK 35 android-all jar lacks it, so WallpaperManager
 * could not load. On SDK 35 nothing creates or reads one.
 */
public final class WallpaperDescription {
}
