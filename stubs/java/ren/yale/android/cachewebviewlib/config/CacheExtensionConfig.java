// Stand-in for ren.yale.android.cachewebviewlib.config.CacheExtensionConfig of the unserved
// CacheWebView library: the file extensions whose requests the cache keeps.
package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {

    /**
     * Starts empty, unlike the real config, which presets js, css and image types.
     */
    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
