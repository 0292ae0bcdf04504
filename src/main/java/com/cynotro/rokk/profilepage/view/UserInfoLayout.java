/*
 * Profile header card showing a user's avatar, nickname with age, sex and zodiac icons, location,
 * like count and video card. On the signed-in user's own profile it shows an edit button; on other
 * profiles it shows chat, video-call and add-friend actions. setUserInfo is the entry point: it
 * stores the user, decides isSelf, sets which actions are visible, attaches click listeners and
 * then fills the views in bindUserInfo. The listeners read the stored userInfo and videoCardUrl at
 * click time, so later setUserInfo or setVideoCardUrl calls change what they act on.
 */
package com.cynotro.rokk.profilepage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.MediaScanUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.facetime.ChatCallingActivity;
import com.cynotro.rokk.homepage.friend.FriendApplyHelper;
import com.cynotro.rokk.homepage.message.MessageChatActivity;
import com.cynotro.rokk.homepage.record.PublishManager;
import com.cynotro.rokk.profilepage.ProfileEditActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;

import java.util.Locale;

public class UserInfoLayout extends LinearLayout {

    @BindView(R.id.profile_nickname_text)
    TextView mNicknameText;
    @BindView(R.id.profile_sex_text)
    ImageView mSexView;
    @BindView(R.id.profile_user_constellation)
    ConstellationView mConsetelView;
    @BindView(R.id.profile_address_text)
    TextView mAddressText;
    @BindView(R.id.profile_head_view_image)
    JDCommonHeadView mHeadView;
    @BindView(R.id.videocard_state)
    TextView mVideoCardState;
    @BindView(R.id.profile_videocard_play)
    ImageView mVideoCardPlayBtn;
    @BindView(R.id.profile_nickname_edit)
    ImageView mEditBtn;
    @BindView(R.id.profile_like_text)
    TextView mLikeCntText;

    // 发送信息按钮
    @BindView(R.id.profile_send_message_btn)
    ImageView mSendMessageBtn;
    // 视频聊天按钮
    @BindView(R.id.profile_other_video_chat_btn)
    ImageView mOtherVideoBtn;
    // 加好友
    @BindView(R.id.profile_add_friend)
    TextView mOtherAddFriendBtn;
    // 视频聊天和消息按钮的父ViewGroup
    @BindView(R.id.profile_other_chat_ly)
    View mOtherChatLy;
    // 视频聊天、发送消息和加好友父ViewGroup
    @BindView(R.id.profile_ohter_action_ly)
    View mOtherActionLy;

    /**
     * Read by the click listeners; null until setUserInfo receives a user.
     */
    private UserInfo userInfo;
    // 是否是自己
    private boolean isSelf;
    /**
     * Path or URL the play button opens; filled by bindUserInfo and replaced by any non-empty
     * setVideoCardUrl call.
     */
    private String videoCardUrl;

    public UserInfoLayout(Context context) {
        this(context, null);
    }

    public UserInfoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come before ButterKnife.bind, because binding looks up every annotated id
        // among the inflated children and fails on any missing one.
        LayoutInflater.from(context).inflate(R.layout.profile_user_info_layout, this);
        ButterKnife.bind(this);

    }

    /**
     * On the user's own profile the action row is hidden, the edit button shown and a share icon
     * added right of the like count. For others it is the reverse, and the nickname may be 170dp
     * wide instead of 160dp.
     */
    private void updateActionVisibility() {
        if (isSelf) {
            mOtherActionLy.setVisibility(GONE);
            mEditBtn.setVisibility(VISIBLE);
            mNicknameText.setMaxWidth(DensityUtil.dpToPx(160f));
            TextViewDrawables.setCompoundDrawableRes(mLikeCntText, R.mipmap.profile_like_ic, -1, R.mipmap.profile_like_share_ic, -1);
        } else {
            mOtherActionLy.setVisibility(VISIBLE);
            mEditBtn.setVisibility(GONE);
            mNicknameText.setMaxWidth(DensityUtil.dpToPx(170f));
            TextViewDrawables.setCompoundDrawableRes(mLikeCntText, R.mipmap.profile_like_ic, -1, -1, -1);
        }
    }

    /**
     * Listeners are replaced on every setUserInfo call with a non-null user. Each reads the
     * userInfo field at click time rather than a captured copy.
     */
    private void bindListeners() {

        // 聊天
        mSendMessageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("SendMessage");
                AnalyticsEvents.logMsgChat("profile");
                // 打开消息聊天界面
                MessageChatActivity.start(BaseActivity.getTopActivity(), userInfo);
            }
        });

        // 分享喜欢自拍数
        mLikeCntText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    return;
                }
                AnalyticsEvents.logPageProfile("ShareLikeCnt");
                String msg = ResourceUtil.getString(R.string.profile_like_count_share_text);
                // Appends the user's uuID to a fixed profile page address after the localized
                // share text.
                MediaScanUtil.shareText(BaseActivity.getTopActivity(),  msg + "http://test.api.example/page/user/" + userInfo.uuID);
            }
        });

        mOtherVideoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("VideoCall");
                // friendFlag 3 is the only value that starts a call. Any other value disables this
                // button and sends a friend request with 1 as the second argument.
                if (userInfo.friendFlag == 3) {
                    AnalyticsEvents.logFriendCall("ProfilePage");
                    // 视频聊天
                    ChatCallingActivity.start(BaseActivity.getTopActivity(), userInfo);
                } else {
                    mOtherVideoBtn.setEnabled(false);
                    FriendApplyHelper.addFriend(userInfo.userID, 1);
                }
            }
        });


        mVideoCardPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("VideoCardPlay");
                // The user's own video card opens the player in its update mode, another user's in
                // view mode; both play videoCardUrl.
                if(isSelf){
                    VideoPlayActivity.startWithPath(BaseActivity.getTopActivity(), videoCardUrl, VideoPlayActivity.PAGE_VIDEO_CARD_UPDATE);
                }else{
                    VideoPlayActivity.startWithPath(BaseActivity.getTopActivity(), videoCardUrl, VideoPlayActivity.PAGE_VIDEO_CARD_VIEW);
                }
            }
        });

        mEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("ProfileEdit");
                // Without a valid login, the edit tap opens the login screen instead, passing
                // "ProfilePage" as the source.
                if (UserAccountManager.getInstance().isLoginValid()) {
                    // 打开资料编辑界面
                    ProfileEditActivity.start(BaseActivity.getTopActivity(), userInfo, ProfileEditActivity.EDIT_TYPE_EDIT);
                } else {
                    LoginActivity.startLoginForResult(BaseActivity.getTopActivity(), "ProfilePage");
                }
            }
        });

        mOtherAddFriendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("AddFriend");
                // The button is made unclickable and restyled before the request is sent, so the
                // label changes at once and further taps do nothing.
                mOtherAddFriendBtn.setClickable(false);
                mOtherAddFriendBtn.setBackgroundResource(R.drawable.com_bg_round_st);
                mOtherAddFriendBtn.setText(R.string.friend_request_added);
                FriendApplyHelper.addFriend(userInfo.userID, 5);
            }
        });

    }

    /**
     * Resets only avatar, nickname and address; sex, constellation, like count, video card and
     * button visibility keep what they showed before.
     */
    private void showDefaultInfo() {
        // 头像
        mHeadView.setImageResource(R.mipmap.profile_head_default);
        // 昵称
        mNicknameText.setText(R.string.default_nickname);
        // 地址
        mAddressText.setText(R.string.location_default);
    }

    /**
     * Sex 0 shows the male icon and 1 the female icon; any other value leaves the previous image
     * in place.
     */
    private void setSexTextIcon(int sex) {
        if (sex == 0) {
            mSexView.setImageResource(R.mipmap.discovery_male_ic);
        } else if (sex == 1) {
            mSexView.setImageResource(R.mipmap.discovery_female_ic);
        }
    }

    /**
     * Fills the views from the argument, except the video card URL, which comes from the stored
     * userInfo field. setUserInfo must therefore have stored a user and set isSelf first.
     */
    public void bindUserInfo(UserInfo userInfo) {
        mHeadView.setUserInfo(userInfo);

        // Locale.ENGLISH keeps the age digits ASCII whatever the device locale, giving text such
        // as "nickname, 23".
        mNicknameText.setText(String.format(Locale.ENGLISH, "%s, %d", userInfo.nickname, userInfo.getAge()));
        setSexTextIcon(userInfo.sex);
        // birthday is passed on as seconds since the epoch, the unit ConstellationView.setBirthDay
        // multiplies by 1000.
        mConsetelView.setBirthDay(userInfo.birthday);

        // 喜欢数
        mLikeCntText.setText(String.valueOf(userInfo.likeCnt));

        // With no location, the address text keeps whatever it showed before.
        if (userInfo.locInfo != null) {
            mAddressText.setText(userInfo.locInfo.getLocString());
        }

        Logger.logDebug("mUserInfo.videoCardUrl=" + this.userInfo.videoCardUrl);
        videoCardUrl = this.userInfo.videoCardUrl;
        if (!TextUtils.isEmpty(videoCardUrl)) {
            mVideoCardPlayBtn.setVisibility(VISIBLE);
        } else {
            mVideoCardPlayBtn.setVisibility(GONE);
        }

        // 有视频卡的任务，显示卡的状态
        if (PublishManager.getInstance().hasVideoTask()) {
            mVideoCardState.setVisibility(VISIBLE);
        } else {
            mVideoCardState.setVisibility(GONE);
        }

        // Only other users' profiles need this choice, since updateActionVisibility already hid
        // the whole action row on the user's own profile.
        if (!isSelf) {
            // 好友显示聊天按钮，否则显示加好友按钮
            if (userInfo.isFriend()) {
                mOtherChatLy.setVisibility(VISIBLE);
                mOtherAddFriendBtn.setVisibility(GONE);
            } else {
                mOtherChatLy.setVisibility(GONE);
                mOtherAddFriendBtn.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Null or empty leaves everything unchanged. A value starting with "http" (which includes
     * https) is treated as remote and hides the state label; anything else, such as a local file
     * path, shows it.
     */
    public void setVideoCardUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mVideoCardPlayBtn.setVisibility(VISIBLE);
            if (url.startsWith("http")) {
                mVideoCardState.setVisibility(GONE);
            } else {
                // 非网络地址时显示视频卡状态
                mVideoCardState.setVisibility(VISIBLE);
            }
            videoCardUrl = url;
        }
    }

    /**
     * Empty URLs are ignored, so the head view keeps what it showed before.
     */
    public void loadHeadImage(String imageURL) {
        if (!TextUtils.isEmpty(imageURL)) {
            ImageLoader2.getInstance().displayImage(mHeadView, imageURL);
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A null user shows placeholders and leaves isSelf, listeners and button visibility as
        // they were.
        if (userInfo == null) {
            showDefaultInfo();
        } else {
            // 判断是否是自己
            isSelf = UserAccountManager.getInstance().isCurrentUser(userInfo.userID);

            // 设置按钮和listener
            updateActionVisibility();
            // Runs after isSelf is computed and the visibility update, and before bindUserInfo,
            // which branches on isSelf too.
            bindListeners();
            // 绑定用户信息
            bindUserInfo(userInfo);
        }

    }

}
