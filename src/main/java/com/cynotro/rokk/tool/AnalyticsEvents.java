/*
 * Collects analytics event names and label strings, and wraps each event in a static method that
 * forwards to EventLogger. Private constants are event names that only the methods below send.
 * Public constants are plain strings exposed to other classes; none of them is passed to
 * EventLogger inside this class. Most methods call trackEvent with a fixed name, or
 * trackEventWithLabel with a name plus one string label, turning numbers into text by
 * concatenation or String.valueOf. A few build the label themselves or call another log method
 * with a fixed label. The class holds no state, so its methods can be called in any order.
 */
package com.cynotro.rokk.tool;

import android.content.pm.PackageManager;

import com.cynotro.common.util.AppInfo;
import com.cynotro.rokk.tool.analytics.EventLogger;

/**
 * 所有统计事件在此集中管理
 */
public class AnalyticsEvents {
    // --------------IAB支付-----------------------------------------
    public static final String IAB_SETUP_ERROR = "iab_setup_error";
    /**
     * These IAB strings are never sent as event names here. logIabPayState and logIabPayMessage
     * accept any string, so values like these can be passed there as the stage or message label.
     */
    public static final String QUERY_INVENTORY_ERROR = "query_inventory_error";
    public static final String LAUNCH_PURCHASE_ERROR = "launch_purchase_flow_error";
    public static final String PAYLOAD_ERROR = "payload_error";
    public static final String PURCHASE_ERROR = "purchase_error";
    public static final String CONSUME_PRODUCT = "consume_product";
    public static final String CONSUME_PRODUCT_ERROR = "consume_product_error";
    public static final String SUCCESS_CONSUME = "success_consume";
    // 商品付款成功
    public static final String SUCCESS_PURCHASE = "success_purchase";
    public static final String SUCCESS_QUERY = "success_query";
    public static final String SUCCESS_ORDER = "success_order";
    public static final String PRODUCT_ID_NOT_MATCH = "productid_not_match";
    public static final String PRODUCT_ID_EMPTY = "productid_empty";
    public static final String GOOGLE_SERVICE_UNAVAILABLE ="google_service_not_available";

    /**
     * Some short action words equal tag values further down: MASK, PROFILE and MATCH have the same
     * text as MASK_TAG, PROFILE_TAG and MATCH_TAG. Once such a value is sent as a label, the two
     * cannot be told apart.
     */
    public static final String REPORT = "report";
    public static final String ADD_FRIEND = "addfriend";
    public static final String REMOVE_BLUR = "removeblur";
    public static final String CAMERA_SWITCH = "cameraswitch";
    public static final String LIKE = "like";
    public static final String MASK = "mask";
    public static final String EXIT = "exit";
    public static final String NEXT = "next";
    /**
     * SWITCH_CAMERA and CAMERA_SWITCH are different strings ("SwitchCamera" and "cameraswitch").
     * String equality is case- and order-sensitive, so one never matches the other.
     */
    public static final String SWITCH_CAMERA = "SwitchCamera";
    public static final String PROFILE = "profile";
    public static final String MATCH = "match";
    public static final String MATCH_DIALOG_MALE = "match_dialog_male";
    public static final String MATCH_DIALOG_FEMALE = "match_dialog_female";
    public static final String RANDOM = "random";
    public static final String MALE = "male";
    public static final String FEMALE = "female";
    public static final String REJECT = "REJECT";

    // --------------发用户行为的event-----------------------------------------
    // 分享视频Event
    private static final String SHARE_VIDEO_EVENT = "event_share_video";
    // 分享照片Event
    private static final String SHARE_PHOTO_EVENT = "event_share_photo";
    // 分享gif Event
    private static final String SHARE_GIF_EVENT = "event_share_gif";
    // 设置视频个人资料Event
    private static final String PROFILE_VIDEO_EVENT = "event_profile_video";
    // 设置照片个人资料Event
    private static final String PROFILE_PHOTO_EVENT = "event_profile_photo";
    // 设置gif个人资料Event
    private static final String PROFILE_GIF_EVENT = "event_profile_gif";
    // 换类别Event
    private static final String MASK_CATE_EVENT = "event_mask_cate";
    // 删除表情Event
    private static final String MASK_DELETE_EVENT = "event_mask_delete";
    // 发起聊天请求Event
    private static final String FACECHAT_REQUEST_EVENT = "event_facechat_request";
    // 清晰/模糊聊天时长Event
    private static final String FACECHAT_CHAT_TIME_EVENT = "event_facechat_chattime";
    // 接收新请求Event
    private static final String FACECHAT_RECEIVE_ROOM_EVENT = "event_facechat_receive_room";
    // 在线/离线 接收请求Event
    private static final String FACECHAT_ACCEPT_EVENT = "event_facechat_acceptinfo";
    // 等待时长Event
    private static final String FACECHAT_WAIT_TIME_EVENT = "event_facechat_waittime";
    // 聊天网络质量Event
    private static final String FACECHAT_QUALITY_DATA = "data_facechat_quality";
    // 加好友Event
    private static final String FRIEND_ADD_EVENT = "event_friend_add";
    // 删除好友Event
    private static final String FRIEND_DELETE_EVENT = "event_friend_delete";
    // 发起好友聊天请求Event
    private static final String FRIEND_CALL_EVENT = "event_friend_call";
    // 点击好友profile Event
    private static final String FRIEND_PROFILE_EVENT = "event_friend_profile";
    // 取消拨打电话Event
    private static final String FRIEND_CALL_CANCEL_EVENT = "event_friend_call_cancel";
    // 钱包Event
    private static final String WALLET_EVENT = "event_wallet";
    // 选择性别Event
    private static final String CHOOSE_GENDER_EVENT = "event_choose_gender";
    // 消费列表Event
    private static final String CONSUME_LIST_EVENT = "event_consume_list";
    // 聊天发表情Event
    private static final String CHAT_MASK_EVENT = "event_chat_mask";
    // 排队时发表情Event
    private static final String MATCH_MASK_EVENT = "event_match_mask";

    // --------------发页面View的event-----------------------------------------
    // 打开Video Chat Fragment
    private static final String PAGE_VIDEOCHAT_EVENT = "event_page_videochat";
    // 打开排队界面
    private static final String PAGE_VIDEO_MATCH_EVENT = "event_page_video_match";
    // 标志类型
    public static final String RECORD_TAG = "record";
    /**
     * Tag values are bare words that can serve as labels for the page and wallet methods. For
     * example, passing WALLET_TAG to logPageView sends the PV_PAGE event with the label wallet.
     */
    public static final String WALLET_TAG = "wallet";
    public static final String HISTORY_TAG = "history";
    public static final String GENDER_TAG = "gender";
    public static final String MASK_TAG = "mask";
    public static final String MATCH_TAG = "match";
    public static final String PROFILE_TAG = "profile";
    public static final String MESSAGE_INDEX_TAG = "message_index";

    // --------------发统计结果的event-----------------------------------------
    // 用户修改个人资料event
    private static final String USER_MODIFY_EVENT = "event_user_modify";
    // 用户登录event
    private static final String USER_LOGIN_EVENT = "event_user_login";
    // 用户注销event
    private static final String USER_LOGOUT_EVENT = "event_user_logout";
    // 用户被挤事件
    private static final String USER_KICKED_EVENT = "event_user_kicked";
    // 用户过期事件
    private static final String USER_EXPIRED_EVENT = "event_user_expired";
    // 用户跳过对方视频事件
    private static final String USER_SKIP_EVENT = "event_user_skip";
    // 取消视频录制事件
    private static final String RECORD_CANCEL_EVENT = "event_record_cancel";
    // 用户选择滤镜event
    private static final String FILTER_SELECTED_EVENT = "event_filter_selected";
    // 用户选择美白event
    private static final String SKIN_LEVEL_EVENT = "event_skin_level_selected";
    // 用户选择大眼event
    private static final String FACE_LEVEL_EVENT = "event_face_level_selected";
    // 切换表情event
    private static final String MASK_SWITCH_EVENT = "event_mask_switch";
    // 使用照片表情
    private static final String MASK_USE_PHOTO_EVENT = "event_mask_use_photo";
    // 使用视频表情
    private static final String MASK_USE_VIDEO_EVENT = "event_mask_use_video";
    // 使用gif表情
    private static final String MASK_USE_GIF_EVENT = "event_mask_use_gif";
    // 权限拒绝事件
    private static final String PERMISSION_DENY_EVENT = "event_permission_deny";
    // 登录页至用户被动行为的渠道绑定
    private static final String LOGIN_FROM_PAGE_KEY = "login_from_page";
    /*************************发放的用户数据*************************/
    // 上传视频文件时长data
    private static final String UPLOAD_VIDEO_TIME_DATA = "data_time_upload_video";
    // 用户录制视频时长data
    private static final String RECORD_VIDEO_TIME_DATA = "data_time_record_video";
    // 视频聊天建立成功接受/拒绝数据统计
    public static final String ACCEPT = "ACCEPT";
    /**
     * Together with REJECT above, these are uppercase outcome strings. logFaceChatAccept does not
     * use them and sends its own lowercase accept or reject, so the two sets are different labels.
     */
    public static final String TIMEOUT = "TIMEOUT";

    // ------------------------登录方式--------------------------------
    public static final String LOGIN_EMAIL = "login_email";
    /**
     * A login type string reaches logUserLogin unchanged. For example, LOGIN_EMAIL yields the
     * label login_email under event_user_login.
     */
    public static final String LOGIN_FACEBOOK = "login_facebook";
    public static final String LOGIN_TWITTER = "login_twitter";
    public static final String LOGIN_PHONE = "login_phone";
    public static final String LOGIN_WEIXIN = "login_weixin";
    public static final String LOGIN_WEIBO = "login_weibo";
    public static final String LOGIN_QQ = "login_qq";

    // ------------------------分享渠道--------------------------------
    public static final String SHARE_WEIBO = "share_weibo";
    /**
     * Share channel strings fit the label of the three share methods. For example, SHARE_LINK
     * passed to onEventSharePhoto records event_share_photo with the label share_link.
     */
    public static final String SHARE_WEIXIN = "share_weixin";
    public static final String SHARE_MOMENT = "share_moment";
    public static final String SHARE_QQ = "share_qq";
    public static final String SHARE_QZONE = "share_qzone";
    public static final String SHARE_FACEBOOK = "share_facebook";
    public static final String SHARE_TWITTER = "share_twitter";
    public static final String SHARE_INSTAGRAM = "share_instagram";
    public static final String SHARE_MESSENGER = "share_messenger";
    public static final String SHARE_LINE = "share_line";
    public static final String SHARE_LINK = "share_link";
    public static final String SHARE_ANDROID = "share_android";

    // ------------------------发页面view宏定义--------------------------------
    // 登录页面
    private static final String PAGE_LOGIN_EVENT = "event_page_login";
    // 登录（邮箱）
    private static final String PAGE_LOGIN_EMAIL_EVENT = "event_page_login_email";
    // 登录（手机）
    private static final String PAGE_LOGIN_MOBILE_EVENT = "event_page_login_mobile";
    // 编辑自己资料页面
    private static final String PAGE_PROFILE_EDIT_EVENT = "event_page_profile_edit";
    // 匹配界面
    private static final String PAGE_MATCH_EVENT = "event_page_match";
    // 发消息页面
    private static final String PAGE_CHAT_HISTORY_EVENT = "event_page_chat_history";
    // 请求列表页面
    private static final String PAGE_FRIEND_REQUEST_EVENT = "event_page_friend_request";
    //朋友列表页面
    private static final String PAGE_FRIENDLIST_EVENT = "event_page_friendlist";
    //手机联系人页面
    private static final String PAGE_CONTACTLIST_EVENT = "event_page_contactlist";
    // 录制视频界面
    private static final String PAGE_RECORD_EVENT = "event_page_record";
    // 播放视频界面
    private static final String PAGE_VIDEO_PLAY_EVENT = "event_page_video_play";
    // 预览图片界面
    private static final String PAGE_PHOTO_PREVIEW_EVENT = "event_page_photo_preview";
    // 消息首页
    private static final String PAGE_MESSAGE_INDEX_EVENT = "event_page_message_index";
    // profile页
    private static final String PAGE_PROFILE_EVENT = "event_page_profile";
    // 设置
    private static final String PAGE_SETTING_EVENT = "event_page_setting";
    // 好友发现
    private static final String PAGE_DISCOVERY_EVENT = "event_page_discovery";
    // 搜索好友
    private static final String PAGE_SEARCH_EVENT = "event_page_search";

    // ------------------------发默认用户数据的宏定义--------------------------------
    // 用户使用的语言及地区
    private static final String USER_LANGUAGE_DATA = "data_user_language";


    // 聊天界面
    private static final String MSG_CHAT_EVENT = "event_msgchat";

    // iab支付过程
    private static final String IABPAY_STATE_EVENT = "event_iabpay_state";
    // iab支付成功
    private static final String IABPAY_MESSAGE_EVENT = "event_iabpay_message";

    // 页面浏览
    private static final String PAGE_KEY = "PV_PAGE";


    /* 记录页面的view
     * @param label
     */


    public static void logPageLoginEmail(String label) {
        // Each page method pairs one fixed event name with the caller's label. The label is
        // forwarded as given, so a null or empty label reaches EventLogger without any check.
        EventLogger.trackEventWithLabel(PAGE_LOGIN_EMAIL_EVENT, label);
    }

    public static void logPageLoginMobile(String label) {
        EventLogger.trackEventWithLabel(PAGE_LOGIN_MOBILE_EVENT, label);
    }

    public static void logPageProfileEdit(String label) {
        EventLogger.trackEventWithLabel(PAGE_PROFILE_EDIT_EVENT, label);
    }

    /**
     * event_page_match is a different name from event_page_video_match, which logPageVideoMatch
     * sends. The two screens are therefore counted under separate events.
     */
    public static void logPageMatch(String label) {
        EventLogger.trackEventWithLabel(PAGE_MATCH_EVENT, label);
    }

    public static void logPageChatHistory(String label) {
        EventLogger.trackEventWithLabel(PAGE_CHAT_HISTORY_EVENT, label);
    }

    public static void logPageFriendRequest(String label) {
        EventLogger.trackEventWithLabel(PAGE_FRIEND_REQUEST_EVENT, label);
    }

    public static void logPageRecord(String label) {
        EventLogger.trackEventWithLabel(PAGE_RECORD_EVENT, label);
    }

    public static void logPageVideoPlay(String label) {
        EventLogger.trackEventWithLabel(PAGE_VIDEO_PLAY_EVENT, label);
    }

    public static void logPagePhotoPreview(String label) {
        EventLogger.trackEventWithLabel(PAGE_PHOTO_PREVIEW_EVENT, label);
    }

    public static void logPageMessageIndex(String label) {
        EventLogger.trackEventWithLabel(PAGE_MESSAGE_INDEX_EVENT, label);
    }

    /**
     * logVideoItemClick, logGifItemClick and logImageItemClick also reach this method. As a
     * result, event_page_profile carries both page-view labels and item-click labels.
     */
    public static void logPageProfile(String label) {
        EventLogger.trackEventWithLabel(PAGE_PROFILE_EVENT, label);
    }

    public static void logPageSetting(String label) {
        EventLogger.trackEventWithLabel(PAGE_SETTING_EVENT, label);
    }

    public static void logPageDiscovery(String label) {
        EventLogger.trackEventWithLabel(PAGE_DISCOVERY_EVENT, label);
    }

    public static void logPageSearch(String label) {
        EventLogger.trackEventWithLabel(PAGE_SEARCH_EVENT, label);
    }

    public static void logPageFriendList(String label) {
        EventLogger.trackEventWithLabel(PAGE_FRIENDLIST_EVENT, label);
    }

    public static void logPageContactList(String label) {
        EventLogger.trackEventWithLabel(PAGE_CONTACTLIST_EVENT, label);
    }

    /**
     * 记录用户被挤
     */
    public static void logUserKicked() {
        // trackEvent sends only the name. Repeated calls therefore count occurrences, with nothing
        // to tell one from another.
        EventLogger.trackEvent(USER_KICKED_EVENT);
    }

    /**
     * 记录美白选择
     *
     * @param skinLevel
     */
    public static void logSkinLevelSelected(int skinLevel) {
        // The int becomes its decimal text through concatenation. For example, level 3 is sent as
        // label "3", and a negative value keeps its minus sign.
        EventLogger.trackEventWithLabel(SKIN_LEVEL_EVENT, "" + skinLevel);
    }

    /**
     * 记录上传视频时长
     *
     * @param videoPackageTime
     */
    public static void logUploadVideoTime(long videoPackageTime) {
        // The value is sent as given, with no unit conversion. logRecordVideoTime, by contrast,
        // divides by 1000 first.
        EventLogger.trackEventWithLabel(UPLOAD_VIDEO_TIME_DATA, "" + videoPackageTime);
    }

    /**
     * 记录用户登录
     */
    public static void logUserLogin(String loginType) {
        EventLogger.trackEventWithLabel(USER_LOGIN_EVENT, loginType);
    }

    public static void logFaceChatAccept(boolean accept) {
        // true maps to label accept and false to reject. There is no third value, so a timeout
        // cannot be reported through this method.
        EventLogger.trackEventWithLabel(FACECHAT_ACCEPT_EVENT, accept ? "accept" : "reject");
    }

    /**
     * 权限拒绝事件
     *
     * @param permissions
     * @param grantResults
     */
    public static void logPermissionDeny(String[] permissions, int[] grantResults) {
        // grantResults must be at least as long as permissions, because the loop indexes both
        // arrays with the same i. A shorter grantResults throws ArrayIndexOutOfBoundsException.
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            // Each entry that was not granted sends its own event. Denying two of three
            // permissions produces two events, each labelled with one permission name. When all
            // are granted, or the arrays are empty, nothing is sent.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                EventLogger.trackEventWithLabel(PERMISSION_DENY_EVENT, permissions[i]);
            }
        }
    }

    /**
     * 用户过期
     */
    public static void logUserExpired() {
        EventLogger.trackEvent(USER_EXPIRED_EVENT);
    }

    /**
     * 记录大眼选择
     *
     * @param eyeLevel
     */
    public static void logFaceLevelSelected(int eyeLevel) {
        // The conversion is the same as in logSkinLevelSelected, so level 2 becomes label "2".
        EventLogger.trackEventWithLabel(FACE_LEVEL_EVENT, "" + eyeLevel);
    }

    /**
     * 记录视频录制时长（秒）
     *
     * @param videoRecordTime
     */
    public static void logRecordVideoTime(long videoRecordTime) {
        // The argument is divided by 1000 with integer division before sending. For example, 2999
        // becomes "2", and any value below 1000 becomes "0".
        EventLogger.trackEventWithLabel(RECORD_VIDEO_TIME_DATA, "" + videoRecordTime / 1000);
    }

    /**
     * 记录滤镜
     *
     * @param filterName
     */
    public static void logFilterSelected(String filterName) {
        EventLogger.trackEventWithLabel(FILTER_SELECTED_EVENT, filterName);
    }

    /**
     * 修改个人资料
     */
    public static void logUserModify() {
        // No label is sent, so which profile field changed is not recorded.
        EventLogger.trackEvent(USER_MODIFY_EVENT);
    }

    /**
     * 删除表情
     *
     * @param id
     */
    public static void logMaskDelete(int id) {
        // String.valueOf gives the same text as concatenation would, so id 42 becomes "42".
        EventLogger.trackEventWithLabel(MASK_DELETE_EVENT, String.valueOf(id));
    }

    /**
     * 切换表情
     *
     * @param maskName
     */
    public static void logMaskSwitch(String maskName) {
        EventLogger.trackEventWithLabel(MASK_SWITCH_EVENT, maskName);
    }

    /**
     * 用户跳过对方视频
     */
    public static void logUserSkip() {
        EventLogger.trackEvent(USER_SKIP_EVENT);
    }

    /**
     * 聊天时长
     */
    public static void logFaceChatTime(int chattime) {
        // chattime is sent unchanged, in whatever unit the caller supplies. For example, 90
        // becomes label "90".
        EventLogger.trackEventWithLabel(FACECHAT_CHAT_TIME_EVENT, "" + chattime);
    }

    /**
     * 使用video做表情
     *
     * @param maskName
     */
    public static void logMaskUseVideo(String maskName) {
        // The photo, video and gif mask methods differ only in event name. The media kind is
        // carried by the event name and the mask by the label.
        EventLogger.trackEventWithLabel(MASK_USE_VIDEO_EVENT, maskName);
    }

    /**
     * 用户注销
     */
    public static void logUserLogout() {
        // Logout, being kicked and expiry each have their own label-less event, so the three
        // endings stay separate in the counts.
        EventLogger.trackEvent(USER_LOGOUT_EVENT);
    }

    /**
     * facechat等待时长
     */
    public static void logFaceChatWaitTime(int waittime) {
        // As in logFaceChatTime, waittime is sent unchanged as decimal text.
        EventLogger.trackEventWithLabel(FACECHAT_WAIT_TIME_EVENT, "" + waittime);
    }

    /**
     * 使用photo做表情
     *
     * @param maskName
     */
    public static void logMaskUsePhoto(String maskName) {
        EventLogger.trackEventWithLabel(MASK_USE_PHOTO_EVENT, maskName);
    }

    /**
     * 用户取消录制视频
     */
    public static void logRecordCancel() {
        // The cancel event carries no duration; only logRecordVideoTime sends a length.
        EventLogger.trackEvent(RECORD_CANCEL_EVENT);
    }

    /**
     * 使用gif做表情
     *
     * @param maskName
     */
    public static void logMaskUseGif(String maskName) {
        EventLogger.trackEventWithLabel(MASK_USE_GIF_EVENT, maskName);
    }

    /**
     * 设置视频个人资料
     */
    public static void logProfileVideo() {
        // The video, photo and gif profile methods send no label. Which media was set is known
        // only from the event name.
        EventLogger.trackEvent(PROFILE_VIDEO_EVENT);
    }

    /**
     * 登录页至用户被动行为的渠道绑定
     */
    public static void logLoginFromPage(String loginFromPage) {
        // LOGIN_FROM_PAGE_KEY is used here as the event name, and the caller's page string becomes
        // the label.
        EventLogger.trackEventWithLabel(LOGIN_FROM_PAGE_KEY, loginFromPage);
    }

    /**
     * 设置头像
     */
    public static void logProfilePhoto() {
        EventLogger.trackEvent(PROFILE_PHOTO_EVENT);
    }

    /**
     * 切换表情类别
     */
    public static void logMaskCate(String catetitle) {
        EventLogger.trackEventWithLabel(MASK_CATE_EVENT, catetitle);
    }

    /**
     * 设置gif
     */
    public static void logProfileGif() {
        EventLogger.trackEvent(PROFILE_GIF_EVENT);
    }

    /**
     * 发起聊天请求
     */
    public static void logFaceChatRequest(String sex) {
        EventLogger.trackEventWithLabel(FACECHAT_REQUEST_EVENT, sex);
    }

    /**
     * 接受新请求
     */
    public static void logFaceChatReceiveRoom() {
        EventLogger.trackEvent(FACECHAT_RECEIVE_ROOM_EVENT);
    }

    /**
     * videochat 网络质量
     */
    public static void logFaceChatQuality(String record) {
        EventLogger.trackEventWithLabel(FACECHAT_QUALITY_DATA, record);
    }

    /**
     * 记录用户上传的语言/地区
     */
    public static void logUserLanguage() {
        // The label is built at call time as language, slash, region. For example, language en and
        // region US give "en/US". A later call after the locale changes sends the new pair.
        EventLogger.trackEventWithLabel(USER_LANGUAGE_DATA, AppInfo.getLanguage() + "/" + AppInfo.getRegion());
    }

    /**
     * 加好友
     */
    public static void logFriendAdd(String record) {
        // The add, delete, call and profile friend methods take a free-form record string as the
        // label. logFriendCallCancel differs by taking a friend id.
        EventLogger.trackEventWithLabel(FRIEND_ADD_EVENT,record);
    }

    /**
     * 消费列表
     */
    public static void logConsumeList() {
        EventLogger.trackEvent(CONSUME_LIST_EVENT);
    }

    /**
     * 删除好友
     */
    public static void logFriendDelete(String record) {
        EventLogger.trackEventWithLabel(FRIEND_DELETE_EVENT,record);
    }

    /**
     * 发起拨打电话
     */
    public static void logFriendCall(String record) {
        EventLogger.trackEventWithLabel(FRIEND_CALL_EVENT,record);
    }
    /**
     * 取消拨打电话
     */
    public static void logFriendCallCancel( String friendId) {
        // The label here is a friend id, so cancel events group by friend rather than by a record
        // string.
        EventLogger.trackEventWithLabel(FRIEND_CALL_CANCEL_EVENT, friendId);
    }

    /**
     * 点击电话或发消息的好友
     */
    public static void logFriendProfile(String record) {
        EventLogger.trackEventWithLabel(FRIEND_PROFILE_EVENT, record);
    }

    /**
     * TrackEvent on sharing gif
     * @param label
     */
    public static void onEventShareGif(String label){
        EventLogger.trackEventWithLabel(SHARE_GIF_EVENT,label);
    }
    /**
     * TrackEvent on sharing photo
     * @param label
     */
    public static void onEventSharePhoto(String label){
        EventLogger.trackEventWithLabel(SHARE_PHOTO_EVENT,label);
    }
    /**
     * TrackEvent on sharing video
     * @param label
     */
    public static void onEventShareVideo(String label){
        EventLogger.trackEventWithLabel(SHARE_VIDEO_EVENT,label);
    }

    /**
     * 排队时发表情
     * @param voiceParam
     */
    public static void logMatchMask(String voiceParam) {
        // logMatchMask and logChatMask both forward voiceParam unchanged. Only the event name
        // tells whether the mask was sent while queuing or during a chat.
        EventLogger.trackEventWithLabel(MATCH_MASK_EVENT, voiceParam);
    }

    /**
     * 聊天时发表情
     * @param voiceParam
     */
    public static void logChatMask(String voiceParam) {
        EventLogger.trackEventWithLabel(CHAT_MASK_EVENT, voiceParam);
    }
    /**
     * 记录iab支付不同阶段
     *
     * @param stage
     */
    public static void logIabPayState(String stage) {
        EventLogger.trackEventWithLabel(IABPAY_STATE_EVENT, stage);
    }

    /**
     * 记录iab支付成功
     *
     * @param message
     */
    public static void logIabPayMessage(String message) {
        EventLogger.trackEventWithLabel(IABPAY_MESSAGE_EVENT, message);
    }

    /**
     * 记录页面view
     *
     * @param fragment
     */
    public static void logPageView(String fragment) {
        // PAGE_KEY is PV_PAGE, which is uppercase and lacks the event_ prefix. Generic page views
        // therefore land in an event separate from the event_page_ methods, with the fragment
        // argument as the label.
        EventLogger.trackEventWithLabel(PAGE_KEY, fragment);
    }

    /**
     * 记录进入视频聊天界面
     * @param label
     */

    public static void logPageVideoChat(String label) {
        EventLogger.trackEventWithLabel(PAGE_VIDEOCHAT_EVENT, label);
    }

    /**
     * 记录进入钱包
     *
     * @param label
     */
    public static void logWallet(String label) {
        // logPayHistoryClick also calls this method, with the label PayHistory.
        EventLogger.trackEventWithLabel(WALLET_EVENT, label);
    }

    /**
     * 记录进入填写性别界面
     * @param label
     */
    public static void logChooseGender(String label) {
        EventLogger.trackEventWithLabel(CHOOSE_GENDER_EVENT, label);
    }

    /**
     * 记录进入匹配界面
     * @param label
     */
    public static void logPageVideoMatch(String label) {
        EventLogger.trackEventWithLabel(PAGE_VIDEO_MATCH_EVENT, label);
    }

    /**
     * 记录发送一条文字消息的用户行为
     * @param label
     */
    public static void logMsgChat(String label) {
        EventLogger.trackEventWithLabel(MSG_CHAT_EVENT, label);
    }

    /**
     * 记录进入登录界面
     * @param label
     */
    public static void logPageLogin(String label) {
        EventLogger.trackEventWithLabel(PAGE_LOGIN_EVENT,label);
    }

    /**
     * 点击profile列表中的视频/gif/图片
     */
    public static void logVideoItemClick() {
        // The click is recorded through logPageProfile as event_page_profile with label VideoItem,
        // not as its own event. The gif and image variants below do the same with GifItem and
        // ImageItem.
        logPageProfile("VideoItem");
    }

    public static void logGifItemClick() {
        logPageProfile("GifItem");
    }

    public static void logImageItemClick() {
        logPageProfile("ImageItem");
    }

    /**
     * 钱包中点击消费记录
     */
    public static void logPayHistoryClick() {
        // This call produces event_wallet with label PayHistory. Passing WALLET_TAG to logWallet
        // instead would send the label wallet under the same event.
        logWallet("PayHistory");
    }

}
