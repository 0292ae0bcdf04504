/*
 * Fills a recycled discovery card from one UserInfo and wires its taps to a CardActionListener.
 * CardViewHolder looks up the views once and sets up the video view, whose prepared and completion
 * callbacks swap between the avatar and the playing clip. bindCard resets each card to the avatar
 * state and stores the UserInfo on the holder, so listener callbacks can tell which user a tapped
 * card shows.
 */
package com.cynotro.rokk.homepage.discovery;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.profilepage.view.ConstellationView;
import com.cynotro.videoplayer.IjkVideoView;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CardBinder
{
    /**
     * Both methods get the holder, not a position, so callers read holder.userInfo and its views
     * directly.
     */
    public static interface CardActionListener
    {
        void onCardClick(CardViewHolder holder);
        void onReportClick(CardViewHolder holder);
    }

    /**
     * Everything is set on each call because holders are recycled and an untouched view would keep
     * the previous user's content; userInfo and its locInfo must be non-null.
     */
    public static void bindCard(final CardViewHolder holder, final UserInfo userInfo, final CardActionListener listener)
    {
        //用户资料
        holder.userInfo = userInfo;

        //用户头像
        holder.headView.setUserInfo(holder.userInfo);

        //名字和年龄
        holder.nameAgeText.setText(String.format(Locale.ENGLISH, "%s, %d", userInfo.nickname, userInfo.getAge()));

        //性别
        if (userInfo.isFemale())
        {
            holder.sexIcon.setImageResource(R.mipmap.discovery_female_ic);
        }
        else
        {
            holder.sexIcon.setImageResource(R.mipmap.discovery_male_ic);
        }

        //星座
        holder.constellationView.setBirthDay(userInfo.birthday);

        //所在地
        holder.locationText.setText(userInfo.locInfo.getLocString());

        //点赞数
        holder.likeCountText.setText(String.valueOf(userInfo.likeCnt));

        //如果有视频
        if (!TextUtils.isEmpty(userInfo.videoCardUrl))
        {
            //显示播放按钮
            holder.playButton.setVisibility(View.VISIBLE);

            //点击视频阴影区域
            holder.videoShadow.setClickable(false);
        }
        else
        {
            //隐藏播放按钮
            holder.playButton.setVisibility(View.GONE);

            //点击视频阴影区域
            holder.videoShadow.setClickable(true);
        }

        //默认状态
        holder.headView.setVisibility(View.VISIBLE);
        // A recycled holder may still be preparing or playing the previous card's clip, so the
        // video is hidden, paused and released; hiding it also makes a late onPrepared from that
        // clip skip playback.
        holder.videoView.setVisibility(View.GONE);
        holder.videoView.pause();
        holder.videoView.release(true);

        //点击事件
        holder.videoShadow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This is the listener captured when the card was bound; with null, taps do
                // nothing.
                if (listener != null)
                {
                    listener.onCardClick(holder);
                }
            }
        });
        // The play button and the shadow area both lead to onCardClick, so the listener decides
        // what a tap does, video or not.
        holder.playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onCardClick(holder);
                }
            }
        });

        //举报事件
        holder.reportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onReportClick(holder);
                }
            }
        });

    }

    /**
     * Holds one card's views plus the UserInfo last bound to it; fields are public so CardBinder
     * and listeners use them directly.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder
    {
        public View                 rootView;
        public IjkVideoView         videoView;
        public View                 videoShadow;
        public JDCommonHeadView     headView;
        public ImageView            reportButton;
        public TextView             chatTimeText;

        public TextView             nameAgeText;
        public ImageView            sexIcon;
        public ConstellationView    constellationView;
        public TextView             locationText;
        public TextView             likeCountText;
        public ImageView            playButton;

        public UserInfo             userInfo;

        public CardViewHolder(View itemView)
        {
            super(itemView);

            rootView = itemView.findViewById(R.id.card_rootly);
            videoView = (IjkVideoView) itemView.findViewById(R.id.card_videoview);
            videoShadow = itemView.findViewById(R.id.card_videoview_shadow);
            headView = (JDCommonHeadView) itemView.findViewById(R.id.card_user_headview);
            reportButton = (ImageView) itemView.findViewById(R.id.card_report_btn);
            chatTimeText = (TextView) itemView.findViewById(R.id.card_chattime_text);
            nameAgeText = (TextView) itemView.findViewById(R.id.userinfo_name_age);
            sexIcon = (ImageView) itemView.findViewById(R.id.userinfo_sex);
            locationText = (TextView) itemView.findViewById(R.id.userinfo_location);
            likeCountText = (TextView) itemView.findViewById(R.id.userinfo_likecnt);
            playButton = (ImageView) itemView.findViewById(R.id.card_play_btn);
            constellationView = (ConstellationView) itemView.findViewById(R.id.userinfo_constellation);

            // Looping is off so onCompletion fires after one pass and the avatar returns.
            videoView.setAspectRatio(1);
            videoView.setRender(2);
            videoView.setLooping(false);
            videoView.setLogEnabled(false);

            // The card root itself does not react to taps; the shadow, play and report views carry
            // the click handling.
            rootView.setClickable(false);
            rootView.setFocusable(false);

            // bindCard never touches this label, so it stays hidden on every discovery card.
            chatTimeText.setVisibility(View.GONE);

            //圆角裁剪
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Outlines exist only from Lollipop on; the video is clipped to a rounded outline
                // of 12 dp converted to pixels, and older devices keep square corners.
                videoView.setClipToOutline(true);
                videoView.setOutlineProvider(new RoundOutlineProvider(DensityUtil.dp2px(12.0f)));
            }

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer)
                {
                    Logger.logDebug("onPrepared");

                    // When visible, the clip plays muted and replaces the avatar and play button;
                    // while GONE after a rebind, a finished prepare starts nothing.
                    if (videoView.getVisibility() == View.VISIBLE)
                    {
                        iMediaPlayer.setVolume(0,0);
                        headView.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        videoView.start();
                    }
                }
            });

            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer)
                {
                    Logger.logDebug("onCompletion");
                    // Only the avatar and play button come back; the video view's visibility is
                    // left as it is.
                    headView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                }
            });
        }

    }
}
