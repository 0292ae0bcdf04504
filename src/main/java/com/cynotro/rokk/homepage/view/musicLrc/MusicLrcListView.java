/*
 * A ListView that shows lyric lines through an LrcAdapter and passes playback time and seek
 * requests on to it. setLrcList must run before setPlayTime. It releases any earlier adapter,
 * builds a new one whose scroll callback moves this list, and stores the SeekListener. setPlayTime
 * keeps a local copy of the playback position, and seekBackToTime subtracts from that copy to find
 * its target. The pause, reset and stop methods pass through to the adapter only when one exists.
 */
package com.cynotro.rokk.homepage.view.musicLrc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.cynotro.common.log.DebugLog;
import com.cynotro.common.util.ViewUtil;
import com.cynotro.rokk.datatype.Lrc;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.LrcAdapter;

import java.util.List;

public class MusicLrcListView extends ListView{

    public interface SeekListener {
        void onSeek(int toTime);
    }

    private LrcAdapter lrcAdapter;

    private SeekListener seekListener;
    /**
     * Last time given to setPlayTime, lowered by each seekBackToTime call; it is the base for
     * backward seeks.
     */
    private int playTimePosition;

    public MusicLrcListView(Context context) {
        super(context);
    }

    public MusicLrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicLrcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void stopScroll() {
        if (lrcAdapter != null) {
            lrcAdapter.stopScroll();
        }
    }

    public void setPlayTime(int playTime) {
        // Stored here so seekBackToTime can work out a target without asking the adapter for the
        // current time.
        playTimePosition = playTime;
        lrcAdapter.setPlayTime(playTime);
    }

    /**
     * Each call builds a new adapter; the previous one is released before it is replaced.
     */
    public void setLrcList(List<Lrc> lrcList, SeekListener seekListener) {
        releaseLrc();
        lrcAdapter = new LrcAdapter(BaseActivity.getTopActivity(), new LrcAdapter.ScrollCallback() {
            @Override
            public void scrollTo(int position) {
                // The adapter decides which position to show, and this callback turns that into a
                // smooth scroll of the list.
                smoothScrollToPosition(position);

                // For the first line, the list also jumps straight to position 1 after the smooth
                // scroll has started.
                if (position == 0) {
                    setSelection(1);
                }
            }
        });
        lrcAdapter.setLrcList(lrcList);
        setAdapter(lrcAdapter);

        ViewUtil.applyStyle(this, 3);

        this.seekListener = seekListener;
    }

    public void releaseLrc() {
        if (lrcAdapter != null) {
            lrcAdapter.release();
            lrcAdapter = null;
        }
    }

    public void seekBackToTime(int seekTime) {
        DebugLog.debug("seekBackToTime = " + seekTime + " mPlayTimePosition = " + playTimePosition);

        // Example: with playTimePosition 5000 and seekTime 3000, toTime is 2000. With 2000 and
        // 3000 it is -1000, which the branch below clamps to 0.
        int toTime = playTimePosition - seekTime;
        playTimePosition = playTimePosition - seekTime;

        // Without an adapter or listener nothing is sought, but playTimePosition has already been
        // lowered.
        if (lrcAdapter != null && seekListener != null) {
            // Going back past the start stops the adapter's timer and resets its line index before
            // seeking to 0.
            if (toTime < 0) {
                toTime = 0;

                lrcAdapter.stopTimer();
                lrcAdapter.resetIndex();
            }

            // The adapter moves first, then the listener gets the same clamped time.
            lrcAdapter.seekTo(toTime);
            seekListener.onSeek(toTime);
        }
    }

    public void pauseLrc() {
        if (lrcAdapter != null) {
            lrcAdapter.pause();
        }
    }

    /**
     * The same stop, reset and seek to 0 as a back-seek past the start, but the SeekListener is
     * not called and playTimePosition is left unchanged.
     */
    public void resetLrc() {
        if (lrcAdapter != null) {
            lrcAdapter.stopTimer();
            lrcAdapter.resetIndex();
            lrcAdapter.seekTo(0);
        }
    }
}
