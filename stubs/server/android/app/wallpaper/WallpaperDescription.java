// Stand-in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its signatures; SDK 35 lacks it,
// and without it the first WallpaperManager call under Robolectric fails.
package android.app.wallpaper;

/**
 * Empty, unlike the platform class, which carries the wallpaper's details.
 */
public final class WallpaperDescription {
}
