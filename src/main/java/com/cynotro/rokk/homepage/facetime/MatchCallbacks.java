/*
 * Holds MatchListener, through which MatchManager reports a found room, a rejection or a starting
 * chat, and gets the activity it uses for dialogs.
 */
package com.cynotro.rokk.homepage.facetime;

import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;

/**
 * 匹配的回调接口
 */
public class MatchCallbacks
{
    public interface MatchListener
    {
        // 对方拒绝通话时
        void onMatchRejected();

        // 匹配到了人
        void onRoomFound( UserInfo userInfo);

        // 视频聊天即将开始
        void onChatStarting();

        // 获得activity
        BaseActivity getActivity();
    }
}
