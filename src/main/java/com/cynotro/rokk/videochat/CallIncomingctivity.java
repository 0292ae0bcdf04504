/*
 * Full-screen incoming-call screen. It reads a RoomInfo from its launch intent, shows the caller's
 * head image and nickname, plays a looping ring and starts a wave animation. The user answers by
 * tapping the accept view or flinging down, and rejects by flinging up. A call with no answer is
 * rejected when the screen stops, or after the ring timeout if the video view is visible. Each
 * answer or rejection goes through respond, which cancels the timeout, stops the ring, sends the
 * request and finishes the screen whatever the request returns; mAnswered limits it to one
 * request.
 */
package com.cynotro.rokk.videochat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.common.tool.audio.MusicPlayer;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.view.WaveView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.datatype.RoomInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.videochat.HandleFriendChatRequest;
import com.cynotro.rokk.tool.AnalyticsEvents;

public class CallIncomingctivity extends BaseActivity {

    private static final String EXTRA_ROOM_INFO = "room_info";

    /**
     * Ring timeout of 19 seconds. The task is posted from initViews and removed in respond.
     */
    private static final int RING_TIMEOUT_MS = 19 * 1000;
    private static final int WAVE_DURATION_MS = 2 * 1000;

    private RoomInfo mRoomInfo;
    private WaveView mWaveView;
    private ImageView mAcceptView;
    private View mVideoView;
    private GestureDetector mGestureDetector;

    /**
     * Used both as the minimum fling speed in pixels per second and as the minimum vertical travel
     * in pixels. It is 100dp converted once when the class initializes, e.g. 200 px at a density
     * of 2.
     */
    private static final int SWIPE_THRESHOLD = DensityUtil.dpToPx(100.0F);
    /**
     * Set once a request is sent. It makes respond ignore a second answer, such as a fling after a
     * tap, or onStop after an accept.
     */
    private boolean mAnswered = false;

    /**
     * Runs on the UI handler after the ring timeout. The ring always stops, but the reject is sent
     * only while the video view is visible.
     */
    final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            MusicPlayer.getInstance().stop();
            if (mVideoView.getVisibility() != View.VISIBLE) {
                return;
            }
            Logger.logDebug("cancel chat task");
            AnalyticsEvents.logFaceChatRequest("TIMEOUT");
            respond(false);
        }
    };

    /**
     * Finishes the top activity only if it is this screen. If another screen is on top, the call
     * does nothing.
     */
    public static void finishIfShowing() {
        if (getTopActivity() instanceof CallIncomingctivity) {
            getTopActivity().finish();
        }
    }

    /**
     * The RoomInfo travels as a Serializable extra and is read back in onCreate. The calling
     * activity plays the slide-in animation.
     */
    public static void start(Activity activity, RoomInfo roomInfo) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ROOM_INFO, roomInfo);
        intent.setClass(activity, CallIncomingctivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_between_interface_top_in, -1);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including those from respond and onStop, so leaving always
        // plays the slide-out animation.
        overridePendingTransition(-1, R.anim.translate_between_interface_top_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocalling);
        // initViews dereferences mRoomInfo and its targetUserInfo, so the intent must carry a
        // RoomInfo with a caller.
        mRoomInfo = (RoomInfo) getIntent().getSerializableExtra(EXTRA_ROOM_INFO);
        Logger.logDebug("mRoomInfo=" + JsonUtil.toJson(mRoomInfo));

        // The detector must exist before any touch event reaches onTouchEvent.
        initGestureDetector();
        initViews();

        MusicPlayer.getInstance().play("ring/call_ring.mp3", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("CallIncoming");
    }

    @Override
    protected void onStop() {
        MusicPlayer.getInstance().stop();
        // Leaving the screen without an answer counts as a reject. The finish below means the call
        // screen does not come back when the user returns.
        if (!mAnswered) {
            respond(false);
        }
        super.onStop();

        finish();
    }

    /**
     * Sends the one answer for this call. If mRoomInfo has no target user, nothing is sent and the
     * screen just finishes; mAnswered then stays false.
     */
    private void respond(final boolean accept) {
        if (mAnswered) {
            return;
        }
        AnalyticsEvents.logFaceChatRequest(accept ? "ACCEPT" : "REJECT");
        HandleFriendChatRequest.HandleFriendChatParams params;

        // Removing the timeout keeps it from logging a TIMEOUT event after the user has already
        // answered.
        getUIHandler().removeCallbacks(mTimeoutTask);
        MusicPlayer.getInstance().stop();

        if (mRoomInfo != null && mRoomInfo.targetUserInfo != null) {
            // Set before the request starts, so taps or flings that arrive while it is in flight
            // return early.
            mAnswered = true;
            params = new HandleFriendChatRequest.HandleFriendChatParams();
            // The server receives 1 for accept and 0 for reject.
            params.isAccept = accept ? 1 : 0;
            params.targetUserId = mRoomInfo.targetUserInfo.userID;

            // Success and both kinds of error all close the screen, so a failed request does not
            // leave the user stuck on it.
            new HandleFriendChatRequest().execute(params, new ResponseListener<BaseType>() {
                @Override
                public void onSuccess(BaseType response) {
                    finish();
                }

                @Override
                public void onBizError(int code, String msg) {
                    finish();
                }

                @Override
                public void onHttpError(int code, String msg) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Must run after setContentView. It also starts the 19 second countdown by scheduling the
     * timeout.
     */
    private void initViews() {
        mVideoView = findViewById(R.id.videocall_view);
        mAcceptView = (ImageView) findViewById(R.id.call_accept);
        mWaveView = (WaveView) findViewById(R.id.calling_waveview);
        mWaveView.setDuration(WAVE_DURATION_MS);
        mWaveView.setInitialRadius(DensityUtil.dpToPx(10.0F));
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(Color.parseColor("#ef3e7c"));
        mWaveView.start();

        TextView nickNameTV = (TextView) findViewById(R.id.call_nickname);
        JDCommonHeadView jdHeadImageView = (JDCommonHeadView) findViewById(R.id.call_headicon);
        jdHeadImageView.setUserInfo(mRoomInfo.targetUserInfo);
        nickNameTV.setText(mRoomInfo.targetUserInfo.nickname);

        getUIHandler().postDelayed(mTimeoutTask, RING_TIMEOUT_MS);
        mAcceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                respond(true);
            }
        });
    }

    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A slow fling is consumed without acting, e.g. 150 px/s is below a 200 px
                // threshold.
                if (Math.abs(velocityY) < SWIPE_THRESHOLD) {
                    return true;
                }

                boolean ret = true;

                // Screen y grows downward. A drag from y=300 to y=600 at density 2 moves 300 px,
                // which is more than 200, so it accepts. The opposite drag rejects, and shorter
                // moves fall through to the default handler.
                if (e2.getRawY() - e1.getRawY() > SWIPE_THRESHOLD) {
                    respond(true);
                } else if (e1.getRawY() - e2.getRawY() > SWIPE_THRESHOLD){
                    respond(false);
                } else {
                    ret =  super.onFling(e1, e2, velocityX, velocityY);
                }

                return ret;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches events; the result from super decides whether the event is
        // consumed.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
