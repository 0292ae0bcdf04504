package com.cynotro.rokk.tool;

import android.net.Uri;

import com.cynotro.common.config.CachePaths;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 缓存器
 */
public class VideoCache {
    private static VideoCache instance;
    /**
     * One proxy server for the process, created on first use.
     */
    private com.danikula.videocache.HttpProxyCacheServer proxy;
    /**
     * The listener currently registered for each URL.
     */
    private static final Map<String, com.cynotro.rokk.tool.CacheListener> LISTENERS = new HashMap<>();

    private VideoCache() {
        this.proxy =
                new com.danikula.videocache.HttpProxyCacheServer.Builder(AppContextHolder.getContext())
                        .fileNameGenerator(new LastSegmentNameGenerator())
                        .cacheDirectory(new File(CachePaths.getVideoCacheDir()))
                        .build();
    }

    public static VideoCache getInstance() {
        if (instance == null) {
            synchronized (VideoCache.class) {
                if (instance == null) {
                    instance = new VideoCache();
                }
            }
        }
        return instance;
    }

    /**
     * Cache files are named by the last path segment, so two URLs ending in the same segment share
     * one file. A URL with no path gives null.
     */
    public class LastSegmentNameGenerator implements com.danikula.videocache.file.FileNameGenerator {
        @Override
        public String generate(String url) {
            Uri uri = Uri.parse(url);
            Logger.logDebug("uri.getLastPathSegment()=" + uri.getLastPathSegment());
            String name = uri.getLastPathSegment();
            return name != null ? new File(name).getName() : null;
        }
    }

    public interface CacheCallback {
        void onCached(File file);
        void onCacheProgress(File file, int percentsAvailable);
    }

    private static void releaseListener(com.cynotro.rokk.tool.CacheListener cacheListener, String url) {
        getInstance().proxy.unregisterCacheListener(cacheListener, url);
        synchronized (LISTENERS) {
            if (LISTENERS.get(url) == cacheListener) {
                LISTENERS.remove(url);
            }
        }
    }

    public static String getProxyUrl(String url) {
        return getProxyUrlWithListener(url, null);
    }

    /**
     * Each call registers a new listener for the URL, replacing the one an earlier call
     * registered; it is unregistered once the file is fully cached.
     */
    public static String getProxyUrlWithListener(String url, CacheCallback listener) {
        final CacheCallback copy = listener;
        com.danikula.videocache.HttpProxyCacheServer proxy = VideoCache.getInstance().proxy;
        com.cynotro.rokk.tool.CacheListener cacheListener =
                new com.cynotro.rokk.tool.CacheListener() {
                    @Override
                    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                        Logger.logDebug("cacheFile=" + cacheFile + "; percentsAvailable=" + percentsAvailable);

                        if (copy != null) {
                            if (percentsAvailable == 100) {
                                // Touched on full download so the file's modification time
                                // reflects when caching finished.
                                cacheFile.setLastModified(System.currentTimeMillis());
                                copy.onCached(cacheFile);
                            } else {
                                copy.onCacheProgress(cacheFile, percentsAvailable);
                            }
                        }
                        if (percentsAvailable == 100) {
                            releaseListener(this, url);
                        }
                    }
                };
        com.cynotro.rokk.tool.CacheListener previous;
        synchronized (LISTENERS) {
            previous = LISTENERS.put(url, cacheListener);
        }
        if (previous != null) {
            proxy.unregisterCacheListener(previous, url);
        }
        proxy.registerCacheListener(cacheListener, url);

        String newUrl = proxy.getProxyUrl(url, true);

        // A fully cached URL can come back as a file URI. Stripping the seven-character scheme
        // gives callers a plain path.
        if (newUrl.startsWith("file://")) {
            newUrl = newUrl.substring(7);
        }

        return newUrl;
    }
}
