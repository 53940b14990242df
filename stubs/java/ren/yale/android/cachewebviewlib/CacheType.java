// Stand-in for ren.yale.android.cachewebviewlib.CacheType of the unserved CacheWebView library.
package ren.yale.android.cachewebviewlib;

/**
 * Lacks the real FORCE value.
 */
public enum CacheType {
    /** A stored copy is served for as long as it is in the cache. */
    NORMAL
}
