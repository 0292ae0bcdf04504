/*
 * Shares a local video or photo with a hashtag through the Facebook share dialog and reports the
 * outcome to a ShareCallback. A lazily created singleton holds the activity and a CallbackManager.
 * share() registers a callback with that manager on a new ShareDialog, and onActivityResult must
 * be fed the host activity's results so the manager can route the dialog's outcome back. Success,
 * error and cancel each call release(), which drops the singleton so the next getInstance builds a
 * fresh helper with a new manager.
 */
package com.cynotro.rokk.tool.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.cynotro.common.debug.Logger;

import java.io.File;

public class FaceBookShareHelper {
    private static final String TAG = FaceBookShareHelper.class.getSimpleName();
    private static FaceBookShareHelper instance = null;

    /**
     * Double-checked creation locked on the TAG string. The activity argument is used only when no
     * instance exists yet, so later callers get the helper bound to the first activity.
     */
    public static FaceBookShareHelper getInstance(Activity activity) {
        if(instance==null){
            synchronized (TAG){
                if(instance==null) instance = new FaceBookShareHelper(activity);
            }
        }
        return instance;
    }

    /**
     * Called from every share outcome, so each helper serves a single share.
     */
    public static void release(){
        if(instance!=null){
            instance.clear();
            instance=null;
        }
    }

    private void clear(){
        callbackManager = null;
        activity = null;
    }

    CallbackManager callbackManager;
    private Activity activity;

    public FaceBookShareHelper(Activity activity) {
        // The SDK is initialized before the CallbackManager is created, on every construction.
        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();
        this.activity = activity;
    }

    // Forwards activity results to the Facebook SDK so the share callback gets invoked
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }

    public void share(JDShareInfo shareInfo, ShareFrom shareFrom, ShareCallback callback) {
        // A null info returns without showing anything or calling the callback.
        if(shareInfo==null) return;
        ShareDialog shareDialog = new ShareDialog(activity);

        // This callback hears the dialog's outcome only through callbackManager, so it fires only
        // after onActivityResult forwards the result.
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                onShareSuccess((Sharer.Result)result);
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logDebug("videoPath = "+error.getMessage());
                error.printStackTrace();
                if(callback!=null){
                    callback.onShareFailure();
                }
                release();
            }

            @Override
            public void onCancel() {
                if(callback!=null){
                    callback.onShareFailure();
                }
                release();
            }

            public void onShareSuccess(Sharer.Result result) {
                if(callback!=null) callback.onShareSuccess();
                release();
            }
        });
        // Only VIDEO_TEXT shares videoPath as a video. Every other info type shares imagePath as a
        // photo, and both branches attach tag as the hashtag.
        if(shareInfo.infoType== JDShareInfo.InfoType.VIDEO_TEXT) {
            Uri videoPath = Uri.fromFile(new File(shareInfo.videoPath));
            ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(videoPath).build();
            Logger.logDebug("videoPath = " + videoPath);
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(shareInfo.tag).build())
                    .build();
            shareDialog.show(content);
        }else{
            Uri imagePath = Uri.fromFile(new File(shareInfo.imagePath));
            Logger.logDebug("videoPath = " + imagePath);
            SharePhotoContent shareContent;
            shareContent = new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setImageUrl(imagePath).build())
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(shareInfo.tag).build())
                    .build();
            shareDialog.show(shareContent);
        }
    }


    public enum ShareFrom{
        LIVE_PREPARE,
        LIVE_RECORDER,
        LIVE_PLAYER,
        LIVE_FINISH;
    }
}
