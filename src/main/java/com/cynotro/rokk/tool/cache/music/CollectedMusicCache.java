package com.cynotro.rokk.tool.cache.music;

import com.cynotro.rokk.datatype.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's collected tracks as last known, newest first: the collection page shows them at once,
 * a collect or uncollect changes them before the server has answered, and the server's collection
 * replaces them when it arrives. Kept in memory only.
 */
public class CollectedMusicCache {

    private static CollectedMusicCache instance;

    private final List<MusicInfo> collected = new ArrayList<>();

    public static synchronized CollectedMusicCache getInstance() {
        if (instance == null) {
            instance = new CollectedMusicCache();
        }
        return instance;
    }

    /**
     * A copy; never null.
     */
    public synchronized List<MusicInfo> getCollectedList() {
        return new ArrayList<>(collected);
    }

    public synchronized void setCollectedList(List<MusicInfo> list) {
        collected.clear();
        collected.addAll(list);
    }

    /**
     * Adds the track first unless it is held already; true when added.
     */
    public synchronized boolean add(MusicInfo musicInfo) {
        if (indexOf(musicInfo.musicID) >= 0) {
            return false;
        }
        collected.add(0, musicInfo);
        return true;
    }

    /**
     * True when the track was held.
     */
    public synchronized boolean remove(MusicInfo musicInfo) {
        int index = indexOf(musicInfo.musicID);
        if (index < 0) {
            return false;
        }
        collected.remove(index);
        return true;
    }

    private int indexOf(String musicId) {
        for (int i = 0; i < collected.size(); i++) {
            if (collected.get(i).musicID.equals(musicId)) {
                return i;
            }
        }
        return -1;
    }
}
