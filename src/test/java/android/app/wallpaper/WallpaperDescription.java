/*
 * Stand-in for an API 36 class that Robolectric 4.18.1's WallpaperManager shadow names but the
 * SDK 35 jar lacks; without it WallpaperManager can't load under the tests.
 */
package android.app.wallpaper;

/**
 * An empty body is enough: only the class has to exist for loading.
 */
public final class WallpaperDescription {
}
