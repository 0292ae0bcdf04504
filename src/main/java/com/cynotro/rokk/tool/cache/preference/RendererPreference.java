/*
 * Persists default renderer values in the "RendererPreference" file: a filter int, a beauty-shape
 * int and a beauty-skin float, with one setter and getter per key. The getters use SharedPrefs
 * overloads without a default, so the value for an unsaved key is decided by that base class.
 */
package com.cynotro.rokk.tool.cache.preference;

import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.tool.AppContextHolder;

public class RendererPreference extends SharedPrefs {

    private static final String PREF_NAME = "RendererPreference";

    public static int getDefaultFilter() {
        return getInt(AppContextHolder.getContext(), PREF_NAME, "defaultfilter");
    }

    public static float getDefaultBeautySkin() {
        return getFloat(AppContextHolder.getContext(), PREF_NAME, "defaultbeautyskin");
    }

    public static void setDefaultBeautyShape(int data) {
        putInt(AppContextHolder.getContext(), PREF_NAME, "defaultbeautyshape", data);
    }

    public static int getDefaultBeautyShape() {
        return getInt(AppContextHolder.getContext(), PREF_NAME, "defaultbeautyshape");
    }

    /**
     * Skin is the only float value, so this key must stay paired with getFloat and putFloat.
     */
    public static void setDefaultBeautySkin(float data) {
        putFloat(AppContextHolder.getContext(), PREF_NAME, "defaultbeautyskin", data);
    }

    public static void setDefaultFilter(int data) {
        putInt(AppContextHolder.getContext(), PREF_NAME, "defaultfilter", data);
    }
}
