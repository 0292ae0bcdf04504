/*
 * Callback interface that hands a single int value to its implementer.
 */
package com.cynotro.rokk.commonview;

public  interface IntCallback {
    void onValue(int val);
}
