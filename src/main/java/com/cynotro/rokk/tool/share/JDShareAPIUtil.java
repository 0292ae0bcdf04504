/*
 * Sends a JDShareInfo to a social app, either through that platform's SDK (QQ, Qzone, WeChat,
 * Facebook, Messenger, the Twitter composer) or through an ACTION_SEND intent. The intent goes to
 * an installed package found by name (Weibo, Instagram, Twitter) or to a fixed activity (LINE).
 * share() is the entry point: it maps a ShareType to the matching method and hands it a callback
 * that only logs. Methods use the foreground activity from BaseActivity.getTopActivity() or one
 * passed in, and most first check that the target app or local media file exists, showing a toast
 * when it does not. The info's infoType decides whether the image path, video path, web URL or
 * plain URL is sent, and for the intent-based targets success is reported as soon as the chooser
 * starts.
 */
package com.cynotro.rokk.tool.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.AppInstallUtil;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.TwitterAccount;
import com.cynotro.rokk.frame.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JDShareAPIUtil {
    /**
     * Request code that share() passes to shareToMessenger for the MESSENGER target.
     */
    public final static int MESSENGER_REQUEST_CODE = 123;

    /**
     * Targets that share() can dispatch; LINK and DEFAULT reach its default branch and do nothing
     * there.
     */
    public enum ShareType {
        WEIBO,
        WEIXIN,
        MOMENT,
        QQ,
        QZONE,
        FACEBOOK,
        TWITTER,
        INSTAGRAM,
        LINE,
        MESSENGER,
        LINK,
        DEFAULT
    }

    public static void shareToWeibo(JDShareInfo shareInfo, ShareCallback viewCallback) {
        if (shareInfo == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        PackageManager pm = BaseActivity.getTopActivity().getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(shareIntent, 0);
        if (!resolveInfoList.isEmpty()) {
            boolean haveResInfo = false;
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo == null) {
                    continue;
                }

                // The match is a case-insensitive substring test on either name, and the first hit
                // in the query's order is used.
                if (!resolveInfo.activityInfo.packageName.toLowerCase().contains("weibo")
                        && !resolveInfo.activityInfo.name.toLowerCase().contains("weibo")) {
                    continue;
                }

                if (JDShareInfo.InfoType.VIDEO_TEXT == shareInfo.infoType) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, ResourceUtil.getString(R.string.share_weibo_title) + " " + shareInfo.webUrl);
                } else {
                    Uri mediaUri = Uri.fromFile(new File(shareInfo.imagePath));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, ResourceUtil.getString(R.string.share_tag));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                }
                // setPackage limits the chooser to the matched app's activities.
                shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                haveResInfo = true;
                break;
            }

            if (!haveResInfo) {
                ToastUtil.showToast(R.string.weibo_not_installed);

                if (viewCallback != null) {
                    viewCallback.onShareFailure();
                }
                return;
            }

            // Success is reported right after the chooser is launched; whether the user actually
            // posts is not known here.
            BaseActivity.getTopActivity().startActivity(
                    Intent.createChooser(shareIntent, shareInfo.title));

            if (viewCallback != null) {
                viewCallback.onShareSuccess();
            }
        }
    }

    /**
     * Shares through the Tencent SDK with a Bundle of QQ keys. A video goes as a link card
     * (targetUrl is webUrl, with the local image as its picture) and an image as an image share;
     * any other infoType adds no req_type. A new Tencent instance is created on every call, and
     * when QQ SSO is not supported only a toast is shown and the callback is not called.
     */
    public static void shareToQQ(JDShareInfo shareInfo, final ShareCallback callback) {
        if (shareInfo == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("title", shareInfo.title);
        params.putString("summary", shareInfo.content);

        switch (shareInfo.infoType) {
            case VIDEO_TEXT:
                Logger.logDebug("shareInfo.webUrl=" + shareInfo.webUrl);
                params.putInt("req_type", 1);
                params.putString("targetUrl", shareInfo.webUrl);
                params.putString("imageLocalUrl", shareInfo.imagePath);
                break;
            case IMAGE_TEXT:
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", shareInfo.imagePath);
                break;
        }

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppContextHolder.getAppContext());
        if (!tencent.isSupportSSOLogin(BaseActivity.getTopActivity())) {
            ToastUtil.showToast(R.string.account_qq_not_support);
        } else {
            tencent.shareToQQ(BaseActivity.getTopActivity(), params, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // 分享成功
                    if (callback != null) {
                        callback.onShareSuccess();
                    }
                }

                @Override
                public void onError(UiError e) {
                    // 分享失败
                    if (DebugFlags.debugEnabled) {
                        ToastUtil.showToast("shareError = " + e.errorMessage);
                    }
                    Logger.logError("shareError = " + e.errorMessage);

                    if (callback != null) {
                        callback.onShareFailure();
                    }
                }

                // A cancel only logs, so the callback hears neither success nor failure.
                @Override
                public void onCancel() {
                    // 分享取消
                    Logger.logError("share cancled");
                }
            });
        }
    }

    /**
     * Publishes to Qzone through Tencent.publishToQzone. A video sends its local videoPath with a
     * fixed localized summary, and an image sends imagePath as a one-element imageUrl list. Both
     * the complete and error paths call the callback directly, while a cancel only logs.
     */
    public static void shareToQZone(JDShareInfo shareInfo, final ShareCallback callback) {
        if (shareInfo == null) {
            return;
        }

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppContextHolder.getAppContext());
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // 分享成功
                Logger.logDebug("onComplete");
                callback.onShareSuccess();
            }

            @Override
            public void onError(UiError e) {
                // 分享失败
                Logger.logDebug("shareQZone error = " + e.errorMessage);
                callback.onShareFailure();
            }
            @Override
            public void onCancel() {
                // 分享取消
                Logger.logDebug("shareQZone onCancel");
            }
        };
        Bundle params = new Bundle();
        params.putString("appName", ResourceUtil.getString(R.string.app_name));
        if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT) {
            Logger.logDebug("shareInfo.videoPath=" + shareInfo.videoPath);
            params.putInt("req_type", 4);
            params.putString("videoPath", shareInfo.videoPath);
            params.putString("summary", ResourceUtil.getString(R.string.share_weibo_title));
        } else if (shareInfo.infoType == JDShareInfo.InfoType.IMAGE_TEXT) {
            params.putInt("req_type", 3);
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(shareInfo.imagePath);
            params.putStringArrayList("imageUrl", imageUrls);
        }

        tencent.publishToQzone(BaseActivity.getTopActivity(), params, listener);
    }

    /**
     * Sends to WeChat, where shareType is the WeChat scene: share() passes WXSceneSession for
     * WEIXIN and WXSceneTimeline for MOMENT. The bitmap comes from imagePath, or from the app logo
     * when that path is null or empty. Only IMAGE_TEXT sends the bitmap itself; every other
     * infoType, LINK_URL included, is sent as a video object with a title and a thumbnail. The
     * callback is used only in the not-installed case.
     */
    public static void shareToWeixin(Context context, JDShareInfo shareInfo, int shareType, ShareCallback viewCallback) {
        if (context == null || shareInfo == null) {
            return;
        }

        if (!AppInstallUtil.isWeixinInstalled(context)) {
            ToastUtil.showToast(R.string.weixin_not_installed);
            viewCallback.onShareFailure();
            return;
        }

        IWXAPI wxapi = WXAPIFactory.createWXAPI(AppContextHolder.getAppContext(), "YOUR_WEIXIN_APP_ID", true);
        wxapi.registerApp("YOUR_WEIXIN_APP_ID");
        WXMediaMessage message = new WXMediaMessage();

        Bitmap bitmap = null;
        if (TextUtils.isEmpty(shareInfo.imagePath)) {
            bitmap = BitmapUtil.decodeResource(context.getResources(), R.mipmap.ic_logo);
        } else {
            bitmap = BitmapUtil.decodeFile(shareInfo.imagePath);
        }
        if (shareInfo.infoType == JDShareInfo.InfoType.IMAGE_TEXT) {
            message.mediaObject = new WXImageObject(bitmap);
        } else {
            WXVideoObject videoObject = new WXVideoObject();
            // The timeline scene gets the local videoPath; every other scene gets the remote
            // webUrl.
            if (shareType == SendMessageToWX.Req.WXSceneTimeline) {
                videoObject.videoUrl = shareInfo.videoPath;
            } else {
                videoObject.videoUrl = shareInfo.webUrl;
            }

            message.title = ResourceUtil.getString(R.string.share_weibo_title);
            // The thumbnail is scaled to exactly 100x100 whatever the source's aspect ratio, so a
            // 1080x1920 frame is squashed into a square.
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
            message.mediaObject = videoObject;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, tags this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = shareType;
        wxapi.sendReq(req);
    }

    /**
     * Shares the local image or video to Instagram with the same find-by-name ACTION_SEND pattern
     * as Weibo. The MIME type is set from infoType so that only apps accepting that media kind are
     * listed. Only VIDEO_TEXT is checked for a missing file before the query.
     */
    public static void shareToInstagram(Activity baseActivity, JDShareInfo shareInfo, final ShareCallback callback) {
        // A video still streaming has no local file to hand on yet.
        if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT && !FileUtil.isFileExist(shareInfo.videoPath)) {
            ToastUtil.showToast(R.string.video_file_not_exist);
            return;
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }
        final PackageManager pm = baseActivity.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
        boolean found = false;
        if (!matches.isEmpty()) {
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.toLowerCase().contains("instagram") || info.activityInfo.name.toLowerCase().contains("instagram")) {
                    if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareInfo.videoPath)));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareInfo.imagePath)));
                    }
                    shareIntent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                ToastUtil.showToast(R.string.instagram_not_installed);
                if (callback != null) {
                    callback.onShareFailure();
                }
                return;
            }

            // As with Weibo, success means only that the chooser was started.
            baseActivity.startActivity(Intent.createChooser(shareIntent, shareInfo.title));

            if (callback != null) {
                callback.onShareSuccess();
            }
        }
    }

    /**
     * Routes a ShareType to its method with a callback that only logs. TWITTER goes to
     * shareToTwitterIntent rather than shareToTwitter, LINE and MESSENGER are called without a
     * callback, and LINK and DEFAULT do nothing.
     */
    public static void share(ShareType shareType, JDShareInfo shareLinkInfo) {
        Logger.logDebug("ShareType=" + shareType);

        ShareCallback callback = new ShareCallback() {
            @Override
            public void onShareSuccess() {
                Logger.logDebug("onShareSuccess");
            }

            @Override
            public void onShareFailure() {
                Logger.logError("onShareFail");
            }
        };
        switch (shareType) {
            case WEIXIN:
                shareToWeixin(BaseActivity.getTopActivity(), shareLinkInfo, SendMessageToWX.Req.WXSceneSession, callback);
                break;
            case MOMENT:
                shareToWeixin(BaseActivity.getTopActivity(), shareLinkInfo, SendMessageToWX.Req.WXSceneTimeline, callback);
                break;
            case QQ:
                shareToQQ(shareLinkInfo, callback);
                break;
            case QZONE:
                shareToQZone(shareLinkInfo, callback);
                break;
            case WEIBO:
                shareToWeibo(shareLinkInfo, callback);
                break;
            case TWITTER:
                shareToTwitterIntent(BaseActivity.getTopActivity(), shareLinkInfo, callback);
                break;
            case FACEBOOK:
                shareToFacebook(BaseActivity.getTopActivity(), shareLinkInfo, callback);
                break;
            case INSTAGRAM:
                shareToInstagram(BaseActivity.getTopActivity(), shareLinkInfo, callback);
                break;
            case LINE:
                shareToLine(BaseActivity.getTopActivity(), shareLinkInfo);
                break;
            case MESSENGER:
                shareToMessenger(BaseActivity.getTopActivity(), MESSENGER_REQUEST_CODE, shareLinkInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a TweetComposer draft with title as its text, imagePath as a file image and url as
     * its link. Fabric is started with TwitterCore and TweetComposer on every call, using
     * TwitterAccount's consumer key and secret. The install check runs before the null checks and
     * uses the top activity rather than context.
     */
    public static void shareToTwitter(Context context, JDShareInfo shareInfo, final ShareCallback callback) {
        if (!TwitterAccount.getInstance().isTwitterInstalled(BaseActivity.getTopActivity())) {
            ToastUtil.showToast(R.string.twitter_not_installed);
            return;
        }

        if (context == null || shareInfo == null) {
            return;
        }

        TwitterAuthConfig authConfig = new TwitterAuthConfig(TwitterAccount.consumerKey, TwitterAccount.consumerSecret);
        Fabric.with(context, new TwitterCore(authConfig), new TweetComposer());

        TweetComposer.Builder builder = new TweetComposer.Builder(context);
        builder.text(shareInfo.title);
        builder.image(Uri.fromFile(new File(shareInfo.imagePath)));
        // A missing or malformed url is only logged. The tweet is still shown, without a URL.
        try {
            builder.url(new URL(shareInfo.url));
        } catch (Exception e) {
            Logger.logException(e);
        }
        builder.show();
    }

    /**
     * Opens Facebook's ShareDialog for a local video, a local photo or a link, chosen by infoType.
     * The callback is registered on a CallbackManager created here, and a cancel is reported as
     * failure just like an error. When the video or image file is missing the method only logs, so
     * no dialog appears and no callback runs.
     */
    public static void shareToFacebook(Activity context, final JDShareInfo shareInfo, final ShareCallback callback) {
        if (context == null || shareInfo == null) {
            return;
        }

        if(!AppInstallUtil.isFacebookInstalled(context)){
            ToastUtil.showToast(R.string.facebook_not_installed);

            return;
        }

        // The SDK is initialized on each call before the dialog is built.
        FacebookSdk.sdkInitialize(context);
        CallbackManager callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    callback.onShareSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onShareFailure();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (callback != null) {
                    callback.onShareFailure();
                }
            }
        });

        if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT) {
            if (!FileUtil.isFileExist(shareInfo.videoPath)) {
                Logger.logDebug("video file is not exist : " + shareInfo.videoPath);
            } else {
                Uri videoPath = Uri.fromFile(new File(shareInfo.videoPath));
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(videoPath)
                        .build();
                Logger.logDebug("videoPath = " + videoPath);
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();
                shareDialog.show(content);
            }

        } else if (shareInfo.infoType == JDShareInfo.InfoType.IMAGE_TEXT) {
            if (!FileUtil.isFileExist(shareInfo.imagePath)) {
                Logger.logDebug("image file is not exist : " + shareInfo.imagePath);
            } else {
                Uri imageUrl = Uri.fromFile(new File(shareInfo.imagePath));
                SharePhoto photo = new SharePhoto.Builder().setImageUrl(imageUrl).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(content);
            }
        }
        else if (shareInfo.infoType == JDShareInfo.InfoType.LINK_URL) {
            // LINK_URL shares url as the content URL, with no file check.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareInfo.url))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * Hands a local image or video to Messenger through MessengerUtils together with requestCode.
     * Only a VIDEO_TEXT share is checked for its file before sending.
     */
    public static void shareToMessenger(Activity context, int requestCode, JDShareInfo shareInfo) {
        if(!AppInstallUtil.isMessengerInstalled(context)){
            ToastUtil.showToast(R.string.messenger_not_installed);
            return;
        }
        // A video still streaming has no local file to hand on yet.
        if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT && !FileUtil.isFileExist(shareInfo.videoPath)) {
            ToastUtil.showToast(R.string.video_file_not_exist);
            return;
        }

        FacebookSdk.sdkInitialize(context.getApplicationContext());
        String videoMimeType = "image/*";
        Uri mediaUri = null;
        if (shareInfo.infoType == JDShareInfo.InfoType.IMAGE_TEXT) {
            mediaUri = Uri.fromFile(new File(shareInfo.imagePath));
        } else if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT) {
            videoMimeType = "video/*";
            mediaUri = Uri.fromFile(new File(shareInfo.videoPath));
        }
        ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams.newBuilder(mediaUri, videoMimeType).build();
        MessengerUtils.shareToMessenger(context, requestCode, shareToMessengerParams);
    }

    public static void shareToLine(Activity context, JDShareInfo shareInfo) {
        if(!AppInstallUtil.isLineInstalled(context)){
            ToastUtil.showToast(R.string.line_not_installed);
            return;
        }
        // A video still streaming has no local file to hand on yet.
        if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT && !FileUtil.isFileExist(shareInfo.videoPath)) {
            ToastUtil.showToast(R.string.video_file_not_exist);
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The explicit component skips package matching, so only the preceding install check
        // stands between this and startActivity.
        shareIntent.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");

        String videoMimeType = "image/*";
        Uri mediaUri = null;
        if (shareInfo.infoType == JDShareInfo.InfoType.IMAGE_TEXT) {
            mediaUri = Uri.fromFile(new File(shareInfo.imagePath));
        } else if (shareInfo.infoType == JDShareInfo.InfoType.VIDEO_TEXT) {
            videoMimeType = "video/*";
            mediaUri = Uri.fromFile(new File(shareInfo.videoPath));
        }

        shareIntent.setType(videoMimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);

        context.startActivity(shareIntent);
    }

    /**
     * Shares the local file plus content text to Twitter with the find-by-name ACTION_SEND
     * pattern; share() uses this for TWITTER.
     */
    public static void shareToTwitterIntent(Activity baseActivity, JDShareInfo bean, final ShareCallback callback) {
        // A video still streaming has no local file to hand on yet.
        if (bean.infoType == JDShareInfo.InfoType.VIDEO_TEXT && !FileUtil.isFileExist(bean.videoPath)) {
            ToastUtil.showToast(R.string.video_file_not_exist);
            return;
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (bean.infoType == JDShareInfo.InfoType.VIDEO_TEXT) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }
        final PackageManager pm = baseActivity.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
        boolean found = false;
        if (!matches.isEmpty()) {
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.toLowerCase().contains("twitter")
                        || info.activityInfo.name.toLowerCase().contains(
                        "twitter")) {
                    File file = null;
                    if (bean.infoType == JDShareInfo.InfoType.VIDEO_TEXT) {
                        file = new File(bean.videoPath);
                        // For example, /v/clip.0 is copied to /v/clip.mp4 and /v/clip.mov to
                        // /v/clip.mov.mp4, while a path that already ends in .mp4 is shared as it
                        // is.
                        boolean endsWithMp4 = bean.videoPath.endsWith(".mp4");
                        if (!endsWithMp4) {
                            // share a copy of the video under an .mp4 name
                            String mp4VideoPath = bean.videoPath.endsWith(".0")
                                    ? bean.videoPath.substring(0, bean.videoPath.length() - 2) + ".mp4"
                                    : bean.videoPath + ".mp4";
                            FileUtil.copyFile(bean.videoPath, mp4VideoPath, false);
                            file = new File(mp4VideoPath);
                        }
                    } else {
                        file = new File(bean.imagePath);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, bean.content + " ");
                    shareIntent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }

            if (!found) {
                ToastUtil.showToast(R.string.twitter_not_installed);
                if (callback != null) {
                    callback.onShareFailure();
                }
                return;
            }

            // Success is reported once the chooser starts.
            baseActivity.startActivity(Intent.createChooser(shareIntent,
                    bean.title));
            if (callback != null) {
                callback.onShareSuccess();
            }
        }
    }

}
