/*
 * Shows one photo or GIF full screen and offers save, share, publish or delete, depending on which
 * page opened it. onCreate reads the source page, and loadImageFromIntent then turns the intent's
 * path, URL or RokkInfo into a local file in imagePath, either at once or after an asynchronous
 * download. After that, updateUiForFromPage toggles the buttons and bindListeners wires them.
 * Save, share and publish all read imagePath and imageName, so they rely on loading having
 * finished. The saved flag is shared by saveToAlbum, publish and the exit logic, and decides
 * whether an editor file is deleted on leaving. The storage-permission and login detours come back
 * in through onRequestPermissionsResult and onActivityResult.
 */
package com.cynotro.rokk.homepage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.download.FileUtils;
import com.cynotro.common.config.CachePaths;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageDownloadListener;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.imageloader.ImageLoadingListener2;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.MediaScanUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.JDGifView;
import com.cynotro.common.view.PopupHelper;
import com.cynotro.common.view.SnackbarHelper;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.JDShareLayout;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.event.RecordPublishEvent;
import com.cynotro.rokk.datatype.event.SwitchPageEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.record.PublishManager;
import com.cynotro.rokk.protocol.NetworkSpeedReport;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.share.JDShareAPIUtil;
import com.cynotro.rokk.tool.share.JDShareInfo;
import com.cynotro.rokk.tool.util.SaveMediaUtil;

import java.io.File;

public class PhotoPreviewActivity extends BaseActivity {

    @BindView(R.id.root_ly)
    FrameLayout mRootLy;

    @BindView(R.id.photo)
    ImageView mPhotoView;

    @BindView(R.id.gif_photo)
    JDGifView mGifView;
    @BindView(R.id.close)
    ImageView mCloseView;
    @BindView(R.id.preview_publish_rokk)
    TextView mPublishView;
    @BindView(R.id.preview_handle_ly)
    View mHandleView;
    @BindView(R.id.preview_save)
    TextView mSaveView;
    @BindView(R.id.preview_share)
    TextView mShareView;
    @BindView(R.id.preview_delete)
    TextView mDeleteView;

    // source pages
    public static final int FROM_EDITOR = 11;
    /**
     * Only these four values change behaviour; any other fromPage loads no image and changes no
     * buttons.
     */
    public static final int FROM_RECORD = 21;
    public static final int FROM_ROKK = 22;
    public static final int FROM_PATH = 31;
    /**
     * For FROM_EDITOR this carries a local file that must exist; for FROM_PATH it is treated as a
     * URL and handed to loadImage.
     */
    private static final String EXTRA_PHOTO_PATH = "photo_path";
    /**
     * The shared-element animation pairs the caller's view with a view in this activity's layout
     * that carries this same transition name.
     */
    private static final String TRANSITION_NAME_PHOTO = "photo";
    private static final String EXTRA_ROKK_INFO = "rokk_info";
    private static final String EXTRA_FROM_PAGE = "from_page";

    private int fromPage;
    /**
     * The local file behind save, share, publish and discard. It is set from the editor path, the
     * cached download path or a loader callback, and stays unset until an asynchronous load
     * completes.
     */
    private String imagePath;
    private String imageUrl;
    /**
     * The last path segment of the image, used as the file name in the save directory.
     */
    private String imageName;
    /**
     * Set only for non-GIF editor images; saveMedia adds the watermark only when this is non-null,
     * so only editor photos are watermarked.
     */
    private Bitmap bitmap;

    private RokkInfo rokkInfo;
    private PopupHelper sharePopup;
    private JDShareLayout shareLayout;

    /**
     * Becomes true once a save to the album succeeds. Later saves then skip the work, and exiting
     * keeps the editor file instead of deleting it.
     */
    private boolean saved = false;
    /**
     * True for the record, rokk and path sources; tapping the image then exits instead of doing
     * nothing.
     */
    private boolean viewOnly = false;
    private boolean isGif = false;
    /**
     * Mirrors the checkbox in the discard dialog; if it is checked when deleting is confirmed,
     * future discard prompts are switched off.
     */
    private boolean neverAskAgain = false;
    /**
     * The upload duration reported in onSuccess is measured from this timestamp.
     */
    private long publishStartTime;

    /**
     * Must run after ButterKnife.bind so the bound views are non-null. The close button, image
     * taps in viewOnly mode and the back key all go through handleExit.
     */
    private void bindListeners() {
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPagePhotoPreview("Close");
                handleExit();
            }
        });

        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOnly) {
                    handleExit();
                }
            }
        });
        mGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOnly) {
                    handleExit();
                }
            }
        });

        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToAlbum(true);
            }
        });
        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGif) {
                    AnalyticsEvents.logPagePhotoPreview("PublishGif");
                } else {
                    AnalyticsEvents.logPagePhotoPreview("PublishPhoto");
                }
                // Publishing goes ahead only when logged in; otherwise login runs first and
                // onActivityResult publishes on its success.
                if (UserAccountManager.getInstance().isLoginValid()) {
                    publish();
                } else {
                    LoginActivity.startLoginForResult(PhotoPreviewActivity.this, "PhotoPreview");
                }
            }
        });
        // updateUiForFromPage shows this button only for FROM_RECORD, the source for which
        // rokkInfo is read from the intent. The activity closes only after the deletion callback
        // reports success.
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPagePhotoPreview("Delete");
                AlertFragment.create(getFragmentManager())
                        .setTitleRes(R.string.delete_confirm_title)
                        .setMessageRes(R.string.delete_photo_content)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PublishManager.getInstance().deleteRokk(rokkInfo, new PublishManager.DeleteCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        Logger.logDebug("result=" + success);
                                        if (success) {
                                            closeActivity();
                                        } else {
                                            ToastUtil.showToast(R.string.delete_fail);
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .showSafely();
            }
        });

    }

    /**
     * Views are only switched to VISIBLE here, and the close button to GONE; any view not named
     * keeps the visibility set by the layout. Editor shows save and publish; record shows save,
     * delete and share and hides close; rokk hides close; path changes only viewOnly.
     */
    private void updateUiForFromPage(int fromPage) {
        switch (fromPage) {
            case FROM_EDITOR:
                mSaveView.setVisibility(View.VISIBLE);
                mPublishView.setVisibility(View.VISIBLE);
                break;
            case FROM_RECORD:
                viewOnly = true;
                mSaveView.setVisibility(View.VISIBLE);
                mDeleteView.setVisibility(View.VISIBLE);
                mShareView.setVisibility(View.VISIBLE);
                mCloseView.setVisibility(View.GONE);
                break;
            case FROM_ROKK:
                viewOnly = true;
                mCloseView.setVisibility(View.GONE);
                break;
            case FROM_PATH:
                viewOnly = true;
                break;
        }
    }

    /**
     * Opens the preview for a RokkInfo's picture, animating transitionView into the photo through
     * the shared transition name.
     */
    public static void startFromRokkWithTransition(Activity activity, View transitionView,
                                                   RokkInfo rokkInfo, int fromPage) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra(EXTRA_ROKK_INFO, rokkInfo);
        intent.putExtra(EXTRA_FROM_PAGE, fromPage);

        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, transitionView, TRANSITION_NAME_PHOTO);
        ActivityCompat.startActivity(activity, intent, optionsCompat.toBundle());
    }

    public static void startFromPathWithTransition(Activity activity, View transitionView,
                                                   String path, int fromPage) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra(EXTRA_PHOTO_PATH, path);
        intent.putExtra(EXTRA_FROM_PAGE, fromPage);

        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, transitionView, TRANSITION_NAME_PHOTO);
        ActivityCompat.startActivity(activity, intent, optionsCompat.toBundle());
    }

    public static void startFromRokk(Activity activity, RokkInfo rokkInfo, int fromPage) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra(EXTRA_ROKK_INFO, rokkInfo);
        intent.putExtra(EXTRA_FROM_PAGE, fromPage);
        activity.startActivity(intent);
        activity.overridePendingTransition(-1, -1);
    }

    /**
     * The meaning of path depends on fromPage: FROM_EDITOR needs an existing local file, while
     * FROM_PATH passes it to loadImage as a URL.
     */
    public static void startFromPath(Activity activity, String path, int fromPage) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra(EXTRA_PHOTO_PATH, path);
        intent.putExtra(EXTRA_FROM_PAGE, fromPage);
        activity.startActivity(intent);
        activity.overridePendingTransition(-1, -1);
    }

    /**
     * Each source branch checks its own input and finishes the activity when that input is
     * missing. finish() only schedules the close, so onCreate still runs updateUiForFromPage and
     * bindListeners after an early return here.
     */
    private void loadImageFromIntent(Intent intent) {
        if (FROM_EDITOR == fromPage) {
            imagePath = intent.getStringExtra(EXTRA_PHOTO_PATH);
            Logger.logDebug("mImageFilePath=" + imagePath);
            if (TextUtils.isEmpty(imagePath) || !FileUtil.exists(imagePath)) {
                ToastUtil.showToast(R.string.error_tips_nopicture);
                finish();
                return;
            }

            // GIF detection is a case-sensitive suffix check, so "a.GIF" takes the bitmap branch.
            isGif = imagePath.endsWith(".gif");
            if (isGif) {
                mGifView.setVisibility(View.VISIBLE);
                mGifView.setGifResource(imagePath);
            } else {
                mPhotoView.setVisibility(View.VISIBLE);
                // The decoded bitmap is kept in the field because saveMedia later draws the
                // watermark on it.
                bitmap = BitmapUtil.decodeFile(imagePath);
                mPhotoView.setImageBitmap(bitmap);
            }
            // For "/sdcard/x/p1.jpg", lastIndexOf gives the index of the last '/', and adding 1
            // yields "p1.jpg". A path with no '/' gives -1 + 1 = 0, which is the whole string.
            imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        } else if (FROM_PATH == fromPage) {
            // No existence check here; loadImage decides whether a cached copy can be used or the
            // image must be loaded.
            imageUrl = intent.getStringExtra(EXTRA_PHOTO_PATH);
            if (TextUtils.isEmpty(imageUrl)) {
                finish();
                return;
            }
            isGif = imageUrl.endsWith(".gif");
            if (isGif) {
                mGifView.setVisibility(View.VISIBLE);
            } else {
                mPhotoView.setVisibility(View.VISIBLE);
            }

            loadImage(imageUrl, isGif);
            imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        } else if (FROM_RECORD == fromPage || FROM_ROKK == fromPage) {
            // Both the record and rokk sources take the picture URL from the serialized RokkInfo
            // and finish if it is absent or empty.
            rokkInfo = (RokkInfo) intent.getSerializableExtra(EXTRA_ROKK_INFO);
            if (rokkInfo == null || TextUtils.isEmpty(rokkInfo.pictureUrl)) {
                Logger.logError("mRokkInfo=null");
                finish();
                return;
            }
            imageUrl = rokkInfo.pictureUrl;
            Logger.logDebug("mImageUrl=" + imageUrl);
            isGif = imageUrl.endsWith(".gif");
            if (isGif) {
                mGifView.setVisibility(View.VISIBLE);
            } else {
                mPhotoView.setVisibility(View.VISIBLE);
            }

            loadImage(imageUrl, isGif);
            imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        }
        Logger.logDebug("mImageName=" + imageName);

    }

    /**
     * Shares the local imagePath as image plus text. The WEIBO, WEIXIN and QQ types get the
     * localized tag string, and every other type gets the fixed hashtag.
     */
    private void shareTo(JDShareAPIUtil.ShareType type) {
        JDShareInfo shareInfo = new JDShareInfo();
        shareInfo.title = ResourceUtil.getString(R.string.share_title);
        shareInfo.imagePath = imagePath;
        if (type == JDShareAPIUtil.ShareType.WEIBO || type == JDShareAPIUtil.ShareType.WEIXIN
                || type == JDShareAPIUtil.ShareType.QQ) {
            shareInfo.content = ResourceUtil.getString(R.string.share_tag);
        } else {
            shareInfo.content = "#Rokkapp";
        }
        shareInfo.infoType = JDShareInfo.InfoType.IMAGE_TEXT;
        JDShareAPIUtil.share(type, shareInfo);
    }

    /**
     * Loads a mask keyed by destPath, applies it, draws the watermark at the margin offset and
     * writes the result over destPath. Reassigning the parameter leaves the bitmap field holding
     * the original decoded image.
     */
    private void saveWithWatermark(String destPath, Bitmap bitmap) {
        // add watermark
        Bitmap waterMark = ResourceUtil.getBitmap(R.mipmap.water_mark_rokkapp);
        // watermark offset
        int margin = DensityUtil.dpToPx(10.0f);
        int waterMarkX = margin;
        int waterMarkY = margin;
        Bitmap mask = BitmapUtil.loadMask(destPath);
        bitmap = BitmapUtil.applyMask(bitmap, mask);
        bitmap = BitmapUtil.addWatermark(bitmap, waterMark, waterMarkX, waterMarkY);
        BitmapUtil.saveBitmap(bitmap, destPath);
        // Only the watermark resource is recycled here.
        BitmapUtil.recycle(waterMark);
    }

    // load image
    private void loadImage(String url, final boolean isGif) {
        String filePath = FileUtils.getDownloadPath(url);
        if (FileUtil.exists(filePath)) {
            imagePath = filePath;
            Logger.logDebug("filePath=" + imagePath);
            if (isGif) {
                mGifView.setGifResource(filePath);
            } else {
                ImageLoader2.getInstance().displayImage(mPhotoView, "file://" + filePath);
            }
            if (fromPage == FROM_EDITOR || fromPage == FROM_RECORD) {
                mSaveView.setVisibility(View.VISIBLE);
            }
        } else {
            WaitingDialog.showWaiting(this);
            if (isGif) {
                ImageLoader2.getInstance().downloadFile(url, new ImageDownloadListener() {
                    @Override
                    public void onFileReady(String path) {
                        WaitingDialog.dismissWaiting();
                        // A download that yields no usable file closes the preview, because save
                        // and share would have no imagePath to work with.
                        if (TextUtils.isEmpty(path) || !FileUtil.exists(path)) {
                            Logger.logDebug("imagePath=" + path);
                            finish();
                            return;
                        }

                        imagePath = path;
                        mGifView.setGifResource(imagePath);
                        if (fromPage == FROM_EDITOR || fromPage == FROM_RECORD) {
                            mSaveView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
            } else {
                ImageLoader2.getInstance().loadImage(url, new ImageLoadingListener2() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, int errorCode) {
                        // A failed photo load closes the preview, whereas a cancelled one only
                        // dismisses the dialog and leaves imagePath unchanged.
                        WaitingDialog.dismissWaiting();
                        finish();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, String loadedPath, View view, Bitmap bitmap) {
                        WaitingDialog.dismissWaiting();
                        // Storing the loader's local path lets save, share and publish use the
                        // cached file rather than the URL.
                        imagePath = loadedPath;
                        Logger.logDebug("filePath=" + loadedPath);
                        mPhotoView.setImageBitmap(bitmap);
                        if (fromPage == FROM_EDITOR || fromPage == FROM_RECORD) {
                            mSaveView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        WaitingDialog.dismissWaiting();
                    }
                });
            }
        }
    }

    // save the photo to the system album
    private void saveToAlbum(boolean showResult) {
        // A previous successful save short-circuits the work but still counts as success. For
        // example, a first tap saves and sets saved; a second tap saves nothing yet shows the
        // snackbar again. When saveMedia returns false because permission is pending, saved stays
        // false, and the permission callback calls this method again.
        boolean result = saved;
        if (!saved) {
            result = saveMedia(showResult);
            saved = result;
        }
        if (result && showResult) {
            SnackbarHelper.showSuccess(mRootLy, R.string.save_album);
        }
    }

    // publish
    private void publish() {
        // Saves to the album silently first, then starts the upload, closes the activity without
        // waiting and posts the two events. The upload callbacks therefore run after the activity
        // has finished, and they touch only imagePath and publishStartTime.
        saveToAlbum(false);
        publishStartTime = System.currentTimeMillis();
        PublishManager.getInstance().publishImage(imagePath, new PublishManager.PublishCallback() {
            @Override
            public void onStart(String posterUrl) {
                Logger.logDebug("posterUrl=" + posterUrl);
                // Copies the image into the poster's download path, so a local file exists at the
                // path that FileUtils.getDownloadPath derives for the poster URL.
                String posterPath = FileUtils.getDownloadPath(posterUrl);
                FileUtil.copyFile(imagePath, posterPath, false);
            }

            @Override
            public void onSuccess(String videoUrl, String rokkShareUrl) {
                Logger.logDebug("rokkShareUrl=" + rokkShareUrl);
                // Speed and time are reported only when a video URL came back. The duration runs
                // from publishStartTime; for example, a start at t and success at t+4500 ms
                // reports 4500.
                if (!TextUtils.isEmpty(videoUrl)) {
                    long duration = System.currentTimeMillis() - publishStartTime;
                    NetworkSpeedReport.reportNetworkSpeed(videoUrl, 2, FileUtil.getFileSize(imagePath), duration);
                    AnalyticsEvents.logUploadVideoTime(duration);
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });

        closeActivity();
        org.greenrobot.eventbus.EventBus.getDefault().post(new RecordPublishEvent());
        org.greenrobot.eventbus.EventBus.getDefault().post(new SwitchPageEvent(105));
    }

    /**
     * requestStorage returns false while permission is missing and registers a callback that
     * retries saveToAlbum with the same showResult. In that case this returns false, so saved is
     * not set. Both branches write to the same destination name in the save directory.
     */
    private boolean saveMedia(final boolean showResult) {
        if (!PermissionHelper.requestStorage(this, new PermissionHelper.DefaultPermissionCallback() {
            @Override
            public void onAllGranted(int requestCode) {
                saveToAlbum(showResult);
            }
        })) {
            return false;
        }
        String mediaPath;
        String destPath;
        if (isGif) {
            destPath = CachePaths.getSaveDir() + "/" + imageName;
            mediaPath = SaveMediaUtil.saveMediaToGallery(imagePath, destPath, SaveMediaUtil.MediaType.GIF);
            AnalyticsEvents.logPagePhotoPreview("SaveGif");
        } else {
            destPath = CachePaths.getSaveDir() + "/" + imageName;
            if (bitmap != null) {
                // For editor photos, the watermarked image is written to destPath before
                // saveMediaToGallery receives imagePath and destPath.
                saveWithWatermark(destPath, bitmap);
            }

            mediaPath = SaveMediaUtil.saveMediaToGallery(imagePath, destPath, SaveMediaUtil.MediaType.IMAGE);
            AnalyticsEvents.logPagePhotoPreview("SavePhoto");
        }

        // Success is judged only by saveMediaToGallery returning a non-empty path.
        return !TextUtils.isEmpty(mediaPath);
    }

    /**
     * show share dialog.
     */
    private void showShareDialog() {
        // The layout and popup are built on the first tap and reused on later taps.
        if (shareLayout == null) {
            shareLayout = createShareLayout();
        }
        if (sharePopup == null) {
            sharePopup = new PopupHelper(this, shareLayout);
        }
        View anchor = getWindow().getDecorView();
        sharePopup.setDimEnabled(true);
        sharePopup.showAtBottom(anchor);
    }

    /**
     * Maps each share type to an analytics event name. Most types go through shareTo, LINK only
     * logs its event, and DEFAULT hands the file to the system share sheet. A type not listed
     * leaves eventName null for the analytics calls.
     */
    private JDShareLayout createShareLayout() {
        JDShareLayout shareLayout = new JDShareLayout(this);
        shareLayout.setOnShareEventListener(new JDShareLayout.OnShareEventListener() {
            @Override
            public void onShare(JDShareAPIUtil.ShareType type) {
                String eventName = null;
                switch (type) {
                    case WEIXIN:
                        eventName = "share_weixin";
                        shareTo(type);
                        break;
                    case WEIBO:
                        eventName = "share_weibo";
                        shareTo(type);
                        break;
                    case QQ:
                        eventName = "share_qq";
                        shareTo(type);
                        break;
                    case QZONE:
                        eventName = "share_qzone";
                        shareTo(type);
                        break;
                    case MOMENT:
                        eventName = "share_moment";
                        shareTo(type);
                        break;
                    case LINK:
                        eventName = "share_link";
                        break;
                    case DEFAULT:
                        eventName = "share_android";
                        MediaScanUtil.shareFile(getApplicationContext(), new File(imagePath));
                        break;
                    case FACEBOOK:
                        eventName = "share_facebook";
                        shareTo(type);
                        break;
                    case TWITTER:
                        eventName = "share_twitter";
                        shareTo(type);
                        break;
                    case INSTAGRAM:
                        eventName = "share_instagram";
                        shareTo(type);
                        break;
                    case MESSENGER:
                        eventName = "share_messenger";
                        shareTo(type);
                        break;
                    case LINE:
                        eventName = "share_line";
                        shareTo(type);
                        break;
                }

                if (isGif) {
                    AnalyticsEvents.onEventShareGif(eventName);
                    AnalyticsEvents.logPagePhotoPreview("ShareGif");
                } else {
                    AnalyticsEvents.onEventSharePhoto(eventName);
                    AnalyticsEvents.logPagePhotoPreview("SharePhoto");
                }
            }
        });

        return shareLayout;
    }

    /**
     * Confirming deletes the editor file only if it was never saved, and also turns off future
     * prompts if the checkbox was ticked. Cancel leaves the activity open.
     */
    private void confirmDiscard() {
        AlertFragment.create(getFragmentManager())
                .setTitleRes(R.string.delete_confirm_title)
                .setMessageRes(R.string.delete_photo_content)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // log
                        AnalyticsEvents.logRecordCancel();
                        if (neverAskAgain) {
                            ConfigPreference.setDeletePhoto(false);
                        }
                        if (!saved) {
                            FileUtil.deleteFile(imagePath);
                        }
                        dialog.dismiss();
                        closeActivity();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .setCheckbox(ResourceUtil.getString(R.string.notify_never), false, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        neverAskAgain = isChecked;
                    }
                })
                .showSafely();
    }

    /**
     * Only editor images are temporary files owned by this screen. An unsaved one triggers the
     * confirmation while the preference asks for it, and is otherwise deleted silently before
     * closing. The other sources' imagePath points at a downloaded or caller-owned file and is
     * never deleted here.
     */
    private void handleExit() {
        if (fromPage == FROM_EDITOR) {
            if (!saved && ConfigPreference.getDeletePhoto()) {
                confirmDiscard();
            } else {
                if (!saved) {
                    FileUtil.deleteFile(imagePath);
                }
                closeActivity();
            }
        } else {
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("requestCode=" + requestCode + "; resultCode=" + resultCode);
        // A successful login started by the publish button (LoginActivity.REQUEST_LOGIN) runs
        // publish again.
        if (requestCode == LoginActivity.REQUEST_LOGIN
                && resultCode == RESULT_OK) {
            publish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsEvents.logPageView("PhotoPreview");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        ButterKnife.bind(this);
        // This replaces the view bound from R.id.root_ly with the window's content frame, which
        // the save snackbar then anchors to.
        mRootLy = (FrameLayout) findViewById(android.R.id.content);
        Intent intent = getIntent();

        // A missing extra yields 0, which matches no source, so nothing is loaded. fromPage must
        // be set before loadImageFromIntent, which branches on it, as does loadImage.
        fromPage = intent.getIntExtra(EXTRA_FROM_PAGE, 0);
        loadImageFromIntent(intent);
        updateUiForFromPage(fromPage);
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back goes through handleExit so editor cleanup and the discard prompt apply, and
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AnalyticsEvents.logPermissionDeny(permissions, grantResults);
        // Forwarded so the onAllGranted callback registered in saveMedia fires.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen is reapplied on every resume, for example after returning from login or a
        // share target.
        setFullScreenEnable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("PhotoPreview");
    }
}
