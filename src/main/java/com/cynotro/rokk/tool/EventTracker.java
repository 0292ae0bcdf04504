/*
 * A static class with no state that sends calls down two paths. The login, kick-out, permission,
 * profile and mask-delete calls pass their arguments unchanged to AnalyticsEvents. The music calls
 * send one of the fixed event names below to EventLogger, and only the category click adds a
 * label.
 */
package com.cynotro.rokk.tool;

import com.cynotro.rokk.tool.analytics.EventLogger;

/**
 * Event names used by the music, mask-edit and older login/profile screens. Where AnalyticsEvents
 * already records the same event, the call goes there; the music events are recorded here.
 */
public class EventTracker {

    /**
     * These strings are sent to EventLogger as they are, so renaming one changes the name the
     * events are recorded under.
     */
    private static final String MUSIC_FAVORITE_EVENT = "event_music_favorite";
    private static final String MUSIC_CATEGORY_EVENT = "event_music_category";
    private static final String MUSIC_RESPONSE_SONG_EVENT = "event_music_response_song";
    private static final String MUSIC_PLAY_EVENT = "event_music_play";
    private static final String MUSIC_COLLECT_EVENT = "event_music_collect";
    private static final String MUSIC_SELECT_EVENT = "event_music_select";

    /**
     * loginType is one of AnalyticsEvents.LOGIN_*.
     */
    public static void track(String loginType) {
        AnalyticsEvents.logUserLogin(loginType);
    }

    public static void trackLogin() {
        // Passes null as the login type, for callers that do not know how the user logged in.
        AnalyticsEvents.logUserLogin(null);
    }

    public static void trackKickedOut() {
        AnalyticsEvents.logUserKicked();
    }

    public static void trackPermissionsResult(String[] permissions, int[] grantResults) {
        // The two arrays are passed on unchanged; AnalyticsEvents decides which entries count as
        // denials.
        AnalyticsEvents.logPermissionDeny(permissions, grantResults);
    }

    public static void trackProfileSaved() {
        AnalyticsEvents.logUserModify();
    }

    public static void trackMaskDelete(int count) {
        AnalyticsEvents.logMaskDelete(count);
    }

    public static void onFavoriteMusicClick() {
        EventLogger.trackEvent(MUSIC_FAVORITE_EVENT);
    }

    public static void onCategoryClick(String categoryName) {
        // The category name is sent as the label, so all categories are counted under one event
        // name.
        EventLogger.trackEventWithLabel(MUSIC_CATEGORY_EVENT, categoryName);
    }

    public static void onResponseSongClick() {
        EventLogger.trackEvent(MUSIC_RESPONSE_SONG_EVENT);
    }

    public static void onPlayClick() {
        EventLogger.trackEvent(MUSIC_PLAY_EVENT);
    }

    public static void onCollectClick() {
        EventLogger.trackEvent(MUSIC_COLLECT_EVENT);
    }

    public static void onMusicSelect() {
        EventLogger.trackEvent(MUSIC_SELECT_EVENT);
    }
}
