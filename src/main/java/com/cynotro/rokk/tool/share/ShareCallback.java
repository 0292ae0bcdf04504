/*
 * Reports to its caller whether a share attempt succeeded or failed.
 */
package com.cynotro.rokk.tool.share;

public interface ShareCallback {
    void onShareSuccess();

    void onShareFailure();
}
