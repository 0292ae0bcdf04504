package com.cynotro.rokk.callback;

/**
 * Set on the music category page by the screen that holds it: the page asks it to show another of
 * its pages (1 after a track is chosen, or on the page's left button).
 */
public interface CategoryCallback {

    void switchPage(int page);
}
