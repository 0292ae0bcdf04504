package com.cynotro.rokk.tool.encoder.util;

/**
 * Reports whether ImageUtil.saveJpeg wrote the file; both results arrive on the UI handler.
 */
public interface SaveCallback {

    void onSaveSucceeded(String savePath);

    void onSaveFailed();
}
