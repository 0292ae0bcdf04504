/*
 * Routes an in-app link string to a destination by its scheme prefix. http and https links open
 * SimpleWebviewActivity, and profile links either switch pages or open ProfileOtherActivity. The
 * other known prefixes post a SwitchPageEvent with a fixed code on the default EventBus, which
 * leaves the receiving screen to act; mask links also post a sticky MaskInfoEvent with the id
 * query parameter. A string matching none of the prefixes does nothing.
 */
package com.cynotro.rokk.tool.util;

import android.app.Activity;
import android.text.TextUtils;

import com.cynotro.common.util.UriPathUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.event.MaskInfoEvent;
import com.cynotro.rokk.datatype.event.SwitchPageEvent;
import com.cynotro.rokk.profilepage.ProfileOtherActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.webview.SimpleWebviewActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class PageJumpUtil {
	public static final String HTTP_SCHEME = "http://";
	public static final String HTTPS_SCHEME = "https://";
	public static final String MESSAGE_SCHEME = "message://";
	public static final String PROFILE_SCHEME = "profile://";
	public static final String MATCH_SCHEME = "match://";
	public static final String DISCOVERY_SCHEME = "discovery://";
	public static final String MASK_SCHEME = "mask://";
	public static final String RECORD_SCHEME = "record://";
	public static final String MOMENT_SCHEME = "moment://";
	public static final String VIDEOCARD_SCHEME = "videocard://";
	public static final String FRIEND_SCHEME = "friend://";
	public static final String FRIENDLIST_SCHEME = "friendlist://";
    public static final String FRIENDREQUEST_SCHEME = "friendrequest://";
    public static final String CHATHISTORY_SCHEME = "chathistory://";
	public static final String SEARCH_SCHEME = "search://";
	public static final String WALLET_SCHEME = "wallet://";
	public static final String ROKKMSG_SCHEME = "rokkmsg://";
	public static final String SETTING_SCHEME = "setting://";
	public static final String PROFILEEDIT_SCHEME = "profileedit://";


	public static final String TAG = PageJumpUtil.class.getSimpleName();


	/**
	 * cookie is read only on the web branch, where a String cookie becomes the page title. A
	 * cookie of any other type leaves the title empty.
	 */
	public static void handlePageJumpUri(Activity activity, String uri, Object cookie) {
		Logger.logWithTag(TAG, "handlePageJumpUri uri:" + uri);

		// The uri is logged before this check, so null or empty input still appears in the log.
		if (activity == null || TextUtils.isEmpty(uri)) {
			return;
		}

		// https://, http://
		if (uri.startsWith(HTTP_SCHEME) || uri.startsWith(HTTPS_SCHEME)) {
			String title = "";
			if (cookie != null && cookie instanceof String) {
				title = (String) cookie;
			}
			SimpleWebviewActivity.startActivity(activity, title, uri);
		} else if (uri.startsWith(PROFILE_SCHEME)) {
			// The current-user check is made against an empty string. When it is true the page
			// switches in place; otherwise the visit is recorded with the label "H5" and the
			// profile activity starts with a null argument.
			if (UserAccountManager.getInstance().isCurrentUser("")) {
				EventBus.getDefault().post(new SwitchPageEvent(105));
			} else {
				AnalyticsEvents.logFriendProfile("H5");

				ProfileOtherActivity.start(activity, null);
			}
		} else if (uri.startsWith(FRIEND_SCHEME)) {
			EventBus.getDefault().post(new SwitchPageEvent(102));
		} else if (uri.startsWith(MESSAGE_SCHEME)) {
			EventBus.getDefault().post(new SwitchPageEvent(104));
		} else if (uri.startsWith(MATCH_SCHEME)) {
			EventBus.getDefault().post(new SwitchPageEvent(101));
        } else if (uri.startsWith(SETTING_SCHEME)) {
            EventBus.getDefault().post(new SwitchPageEvent(400));
        } else if (uri.startsWith(WALLET_SCHEME)) {
            EventBus.getDefault().post(new SwitchPageEvent(301));
        } else if (uri.startsWith(SEARCH_SCHEME)) {
            EventBus.getDefault().post(new SwitchPageEvent(302));
        } else if (uri.startsWith(FRIENDLIST_SCHEME)) {
            EventBus.getDefault().post(new SwitchPageEvent(303));
        } else if (uri.startsWith(FRIENDREQUEST_SCHEME)) {
            EventBus.getDefault().post(new SwitchPageEvent(304));
        } else if (uri.startsWith(CHATHISTORY_SCHEME)) {
            EventBus.getDefault().post(new SwitchPageEvent(305));
		} else if (uri.startsWith(RECORD_SCHEME) || uri.startsWith(MOMENT_SCHEME)) {
			EventBus.getDefault().post(new SwitchPageEvent(201));
		} else if (uri.startsWith(VIDEOCARD_SCHEME)) {
			EventBus.getDefault().post(new SwitchPageEvent(201));
		} else if (uri.startsWith(MASK_SCHEME)) {
			EventBus.getDefault().post(new SwitchPageEvent(201));

			// The id query value is cast to String; if the parsed map holds another type for it,
			// this cast throws ClassCastException.
			Map<?, ?> params = UriPathUtils.parseQueryParams(uri);
			String maskId = (String) params.get("id");

			// postSticky keeps this event on the bus, so a subscriber that registers after the
			// page switch still receives the mask id.
			EventBus.getDefault().postSticky(new MaskInfoEvent(maskId, 4));
		} else if (uri.startsWith(DISCOVERY_SCHEME)) {
			EventBus.getDefault().post(new SwitchPageEvent(106));
        } else if (uri.startsWith(ROKKMSG_SCHEME)) {
            EventBus.getDefault().post(new SwitchPageEvent(306));
        } else if (uri.startsWith(PROFILEEDIT_SCHEME)) {
            EventBus.getDefault().post(new SwitchPageEvent(307));
        }
	}

}
