/*
 * Describes one track: id, name, artist, cover, playback URL, length, hot-time arrays, int flags
 * for new and favourite, lyric text, and a lazily derived local cache path.
 */
package com.cynotro.rokk.datatype;

import android.text.TextUtils;

import com.cynotro.common.download.FileUtils;
import com.cynotro.common.datacenter.network.BaseType;

/**
 * 音乐信息
 */
public class MusicInfo extends BaseType {

    public String musicID;        // 音乐id
    public String name;           // 音乐名称
    public String artist;         // 音乐艺人
    public String coverPage;      // 音乐封面图片
    public String resUrl;         // 播放的文件地址
    public int    length;         // 音频时长
    public int[]  hotTime;
    public int[]  gifHotTime;
    public int[]  gifHotAni;
    public int    isNew;          // 当前音乐是否为最新
    public int    isFav;          // 当前音乐是否用户收藏的
    public String lyric;          // 歌词
    private String mMusicCachePath;

    /**
     * Derives the path from resUrl on the first call and reuses it after that; a null or empty
     * stored path is recomputed on every call, and a value given to the setter is returned until
     * it is cleared.
     */
    public String getMusicCachePath() {
        if (TextUtils.isEmpty(mMusicCachePath)) {
            mMusicCachePath = FileUtils.getDownloadPath(resUrl);
        }
        return mMusicCachePath;
    }

    public void setMusicCachePath(String mMusicCachePath) {
        this.mMusicCachePath = mMusicCachePath;
    }
}
