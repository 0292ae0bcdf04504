/*
 * Holds the logged-in user's info and session in memory and mirrors them in UserStatePreference.
 * saveUserState records a new login, reloadUserState restores a stored one at start-up, and
 * clearUserState wipes both memory and preferences on kick, expiry or logout. AccountStateListener
 * and UserRefreshListener objects are kept in two lists and called in insertion order.
 * registerSyncListener adds one state listener that pushes the session to LoginSession,
 * EventLogger and CrashHelper on login and blanks them on the other events. The manager also
 * reports online, offline and alive status to the server while logged in.
 */
package com.cynotro.rokk.account;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.LoginSession;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.user.HttpNotifyAlive;
import com.cynotro.rokk.protocol.user.HttpNotifyOffline;
import com.cynotro.rokk.protocol.user.HttpNotifyOnline;
import com.cynotro.rokk.tool.ConfigManager;
import com.cynotro.rokk.tool.CrashHelper;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.tool.cache.preference.UserStatePreference;

import java.util.ArrayList;

public class UserAccountManager {

    private static final String TAG = UserAccountManager.class.getSimpleName();
    private static UserAccountManager instance = null;

    /**
     * firstLogin and integrated are written by the login helpers after saveUserState;
     * clearUserState leaves them unchanged.
     */
    public int firstLogin = 0;
    public int integrated = 0;

    private UserInfo mUserInfo;
    private String mSessionId;
    private String mSessionToken;
    private String mSalt;
    private String mInviteCode;
    /**
     * Time in ms of the last successful online report; starting at 0 lets the first notifyOnline
     * pass the throttle.
     */
    private long mLastOnlineReportTime = 0;

    /**
     * Set by saveUserState or a successful reload; cleared only by clearUserState.
     */
    private boolean mIsLogined = false;

    private ArrayList<AccountStateListener> mStateListeners = new ArrayList<>();
    private ArrayList<UserRefreshListener> mUserRefreshListeners = new ArrayList<>();

    /**
     * Set only by a successful reload; once true, isLoginValid no longer attempts to reload.
     */
    private boolean mReloaded = false;

    /**
     * Real ids are pushed only when gotoTrack is true and a user is loaded; gotoTrack true with a
     * null user still writes blanks.
     */
    private void syncUserState(boolean gotoTrack) {
        Logger.logDebug("mUserInfo=" + mUserInfo);

        if (gotoTrack && mUserInfo != null) {
            LoginSession.setSession(mSalt, mUserInfo.userID, mSessionId, mSessionToken);
            EventLogger.onPageStart(mUserInfo.userID);
            CrashHelper.setUserId(mUserInfo.userID);
        } else {
            LoginSession.setSession("", "", "", "");
            EventLogger.onPageStart("");
            CrashHelper.setUserId("");
        }
    }

    /**
     * Clears memory and preferences. Listeners, firstLogin, integrated and mInviteCode are left
     * as they are.
     */
    private void clearUserState() {
        Logger.logDebug("clearUserState");

        mIsLogined = false;
        mUserInfo = null;
        mSessionId = null;
        mSessionToken = null;
        mSalt = null;

        Context context = AppContextHolder.getAppContext();
        // Preferences are cleared along with memory so the next reloadUserState sees logined false
        // and restores nothing.
        UserStatePreference.setLogined(context, false);
        UserStatePreference.saveUserInfoStr(context, "");
        UserStatePreference.saveSessionId(context, "");
        UserStatePreference.saveSessionToken(context, "");
        UserStatePreference.saveSalt(context, "");
    }

    /**
     * Lazily creates the single instance, checking for null both outside and inside the lock.
     */
    public static UserAccountManager getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if(instance == null) {
                    instance = new UserAccountManager();
                }
            }
        }
        return instance;
    }


    private UserAccountManager() {

    }

    /**
     * Requires a loaded user; n of 0 is stored, while -1 is ignored.
     */
    public void setGold(int n) {
        if (n < 0) {
            return;
        }
        mUserInfo.gold = n;
    }

    /**
     * Null and already-present listeners are ignored; presence is checked by identity, not equals.
     */
    public void addStateListener(AccountStateListener listener) {
        if(listener != null) {
            for(AccountStateListener item : mStateListeners) {
                if(item == listener) {
                    // found listener already added!
                    return;
                }
            }

            mStateListeners.add(listener);
        }
    }

    public interface UserInfoRefreshCallback {
        void onRefreshed();
    }

    /**
     * When not logged in, no request is sent and the callback is never called; otherwise the
     * callback runs on business error, success and HTTP error alike.
     */
    public void notifyOffline(final UserInfoRefreshCallback callback) {
        if(mIsLogined) {
            HttpNotifyOffline getter = new HttpNotifyOffline();

            getter.execute(null, new ResponseListener<BaseType>() {
                @Override
                public void onBizError(int rcode, String errMsg) {
                    if(callback != null) {
                        callback.onRefreshed();
                    }
                }

                @Override
                public void onSuccess(BaseType obj) {
                    if(callback != null) {
                        callback.onRefreshed();
                    }
                }

                @Override
                public void onHttpError(int errorNo, String strMsg) {
                    if(callback != null) {
                        callback.onRefreshed();
                    }
                }
            });
        }
    }

    // 用户信息刷新监听接口
    public interface UserRefreshListener {
        void onUserRefreshed();
    }

    public void addUserRefreshListener(UserRefreshListener listener) {
        if(listener != null) {
            for(UserRefreshListener item : mUserRefreshListeners) {
                if(item == listener) {
                    return;
                }
            }

            mUserRefreshListeners.add(listener);
        }
    }

    /**
     * Updates memory and the stored JSON only; the session, the login flag and the refresh
     * listeners are untouched.
     */
    public void setUserInfo(@NonNull UserInfo info) {
        Logger.logDebug("userInfo=" + info);

        mUserInfo = info;
        Gson gson = new Gson();
        String userDataJson = gson.toJson(info);
        Context context = AppContextHolder.getAppContext();
        UserStatePreference.saveUserInfoStr(context, userDataJson);
    }

    /**
     * LoginSession is set directly here, so requests use the new session even before any listener
     * runs. Memory is written first, then preferences, then the upload keys are fetched.
     */
    public void saveUserState(@NonNull UserInfo info, String sessionId, String sessionToken, String salt) {
        Logger.logDebug("userInfo=" + info);

        LoginSession.setSession(salt, info.userID, sessionId, sessionToken);
        mIsLogined = true;
        mUserInfo = info;
        mSessionId = sessionId;
        mSessionToken = sessionToken;
        mSalt = salt;
        Gson gson = new Gson();
        String userDataJson = gson.toJson(info);

        Context context = AppContextHolder.getAppContext();
        UserStatePreference.setLogined(context, true);
        UserStatePreference.saveUserInfoStr(context, userDataJson);
        UserStatePreference.saveSessionId(context, sessionId);
        UserStatePreference.saveSessionToken(context, sessionToken);
        UserStatePreference.saveSalt(context, salt);
        // a first login's profile completion uploads its photo before the session starts
        ConfigManager.getInstance().fetchUploadKeys();

        Logger.logDebug("saveUserState, userInfoStr  = " + userDataJson);
        Logger.logDebug("saveUserState, sessionID    = " + sessionId);
    }

    /**
     * Skipping when not logged in means several kicked responses show the toast and notify
     * listeners only once. State is cleared before listeners run, so they see a logged-out
     * manager.
     */
    public void notifyUserKicked(boolean showTips) {
        Logger.logDebug("mUserInfo=" + mUserInfo);

        if(!mIsLogined) {
            Logger.logDebug("notifyUserKicked skip, as mIsLogined == false");
            return;
        }

        if(showTips) {
            ToastUtil.showToast(R.string.account_kicked);
        }

        clearUserState();

        for(AccountStateListener listener : mStateListeners) {
            listener.onKicked();
        }
    }

    /**
     * With no user loaded, getUserId returns "", so only an empty userId matches.
     */
    public boolean isCurrentUser(String userId){
        return getUserId().equals(userId);
    }

    public void removeStateListener(AccountStateListener listener) {
        mStateListeners.remove(listener);
    }

    public void removeUserRefreshListener(UserRefreshListener listener) {
        mUserRefreshListeners.remove(listener);
    }

    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
    }

    /**
     * Same pattern as notifyUserKicked: skip when logged out, optional toast, clear state, then
     * onSessionExpired on each listener.
     */
    public void notifySessionExpired(boolean showTips) {
        Logger.logDebug("mUserInfo=" + mUserInfo);

        if(!mIsLogined) {
            Logger.logDebug("notifyUserSessionExpired skip, as mIsLogined == false");
            return;
        }

        if(showTips) {
            ToastUtil.showToast(R.string.account_session_expired);
        }

        clearUserState();

        for(AccountStateListener listener : mStateListeners) {
            listener.onSessionExpired();
        }
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Returns true only when the stored logined flag is set, the user info, session id, token and
     * salt are all non-empty, and the JSON parses to a non-null UserInfo. For example, logined
     * true with an empty salt returns false and leaves memory and preferences unchanged. The
     * invite code is loaded only on success.
     */
    public boolean reloadUserState(boolean notifyLogin) {
        Logger.logDebug("call reloadUserState");

        boolean ret = false;
        Context context = AppContextHolder.getAppContext();

        boolean logined = UserStatePreference.isLogined(context);
        String userInfoStr = UserStatePreference.getUserInfoStr(context);
        String sessionId = UserStatePreference.getSessionId(context);
        String sessionToken = UserStatePreference.getSessionToken(context);
        String salt = UserStatePreference.getSalt(context);
        String inviteCode = UserStatePreference.getInviteCode();

        Logger.logDebug("reloadUserState, logined      = " + logined);
        Logger.logDebug("reloadUserState, userInfoStr  = " + userInfoStr);
        Logger.logDebug("reloadUserState, sessionID    = " + sessionId);

        if(!logined) {
            ret = false;
        }else {
            Gson gson = new Gson();
            UserInfo info = gson.fromJson(userInfoStr, UserInfo.class);
            if(!userInfoStr.isEmpty() && !sessionId.isEmpty() && !sessionToken.isEmpty() && info != null && !salt.isEmpty()) {
                mIsLogined = true;
                mUserInfo = info;
                mSessionId = sessionId;
                mSessionToken = sessionToken;
                mSalt = salt;
                mInviteCode = inviteCode;

                mReloaded = true;
                ret = true;

                // With notifyLogin true, every state listener receives onLogin, which for the sync
                // listener pushes the restored session to LoginSession.
                if(notifyLogin) {
                    notifyUserLoaded();
                }
            }else{
                Logger.logDebug("skip reloadUserState as invalid state!");
                ret = false;
            }
        }
        return ret;
    }

    public int getFreeMatchCount() {
        return  (mUserInfo == null) ? 0 : mUserInfo.freeMatchCnt;
    }

    public String getNickname(){
        return  (mUserInfo == null) ? "" : mUserInfo.nickname;
    }

    public String getUserId(){
        return (mUserInfo == null) ? "" : mUserInfo.userID;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    /**
     * Unlike the session id and token getters, the salt getter turns null into "".
     */
    public String getSalt(){
        return (mSalt == null) ? "" : mSalt;
    }

    public String getInviteCode(){
        return mInviteCode;
    }

    /**
     * Each call adds a new anonymous listener, and the identity check cannot catch it as a
     * duplicate, so calling this twice syncs twice.
     */
    public void registerSyncListener() {
        addStateListener(new AccountStateListener() {
            @Override
            public void onSessionExpired() {
                syncUserState(false);
            }

            @Override
            public void onLogout() {
                syncUserState(false);
            }

            @Override
            public void onLogin() {
                syncUserState(true);
            }

            @Override
            public void onKicked() {
                syncUserState(false);
            }
        });
    }

    /**
     * True when already logged in; otherwise it tries a reload only if no earlier reload
     * succeeded, and a successful reload also fires onLogin. On a fresh start with valid
     * preferences this reloads and returns true.
     */
    public boolean isLoginValid() {
        return UserAccountManager.getInstance().isLogined()
                || (!isReloaded() && UserAccountManager.getInstance().reloadUserState(true));
    }

    /**
     * Removes every state listener, including the one added by registerSyncListener.
     */
    public void clearStateListeners() {
        mStateListeners.clear();
    }

    /**
     * Clears preferences only; the in-memory user, session and mIsLogined are left as they are.
     */
    public void clearPreference() {
        Context context = AppContextHolder.getAppContext();
        UserStatePreference.setLogined(context, false);
        UserStatePreference.saveUserInfoStr(context, "");
        UserStatePreference.saveSessionId(context, "");
        UserStatePreference.saveSessionToken(context, "");
        UserStatePreference.saveSalt(context, "");
    }

    public void notifyUserLoaded() {
        Logger.logDebug("mUserInfo=" + mUserInfo);

        for(AccountStateListener listener : mStateListeners) {
            listener.onLogin();
        }
    }

    // 用户登出，需要清理状态
    public void notifyUserLogout() {
        Logger.logDebug("mUserInfo=" + mUserInfo);

        for(AccountStateListener listener : mStateListeners) {
            listener.onLogout();
        }

        clearUserState();
    }

    public void notifyUserRefreshed() {
        Logger.logDebug("mUserInfo=" + mUserInfo);

        for(UserRefreshListener listener : mUserRefreshListeners) {
            listener.onUserRefreshed();
        }
    }

    /**
     * Throttled to one report per 180000 ms: if the last success was at 100000 and now is 250000,
     * the gap of 150000 is smaller and the report is skipped. The timestamp changes only on
     * success, so a failed report does not delay the next attempt.
     */
    public void notifyOnline() {
        Logger.logDebug("mUserInfo=" + mUserInfo);

        if(mUserInfo == null) {
            Logger.logError("mUserInfo == null");
            return;
        }

        long curTime = System.currentTimeMillis();
        // 避免过于频繁的上报
        long MIN_REPORT_SPAN = 180 * 1000;

        if(curTime - mLastOnlineReportTime < MIN_REPORT_SPAN) {
            Logger.logDebug("skip notifyOnline as difTime < MIN_REPORT_SPAN ");
            return;
        }

        HttpNotifyOnline getter = new HttpNotifyOnline();
        getter.execute(null, new ResponseListener<BaseType>() {
            @Override
            public void onBizError(int rcode, String errMsg) {

            }

            @Override
            public void onSuccess(BaseType obj) {
                Logger.logDebug("notifyOnline success!");
                mLastOnlineReportTime = System.currentTimeMillis();
            }

            @Override
            public void onHttpError(int errorNo, String strMsg) {
                Logger.logDebug("notifyOnline faile!");
            }
        });
    }

    /**
     * Sends only while logged in; the null listener means the response is ignored.
     */
    public void notifyAlive() {
        if(mIsLogined) {// logined
            HttpNotifyAlive http = new HttpNotifyAlive();
            http.execute(null, null);
        }
    }

    public boolean isReloaded() {
        return mReloaded;
    }

    /**
     * Implementations are called from notifyUserLoaded, notifyUserLogout, notifyUserKicked and
     * notifySessionExpired.
     */
    public interface AccountStateListener {

        void onSessionExpired();

        void onLogout();

        void onLogin();

        void onKicked();
    }
}
