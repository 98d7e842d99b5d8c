// Host stand-in: an empty SDK 36 class that Robolectric needs to set wallpapers on SDK 35.
package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager stand-in names this SDK 36 class in its method signatures,
 * which the SDK 35 framework jar lacks; without it WallpaperManager cannot even load.
 */
public final class WallpaperDescription {
}
