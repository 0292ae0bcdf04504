/*
 * Wraps a single MusicInfo in an event object that carries just that track.
 */
package com.cynotro.rokk.datatype.event;

import com.cynotro.rokk.datatype.MusicInfo;

public class MusicInfoEvent {

    public MusicInfo musicInfo;

    public MusicInfoEvent(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

}
