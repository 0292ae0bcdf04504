package com.cynotro.rokk.tool;

/**
 * The video cache's progress listener under the app's own name: VideoCache registers one with the
 * proxy server.
 */
public interface CacheListener extends com.danikula.videocache.CacheListener {
}
