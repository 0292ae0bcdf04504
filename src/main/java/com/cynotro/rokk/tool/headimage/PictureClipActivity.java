/*
 * Crop screen started for a result. The static launchers pass either a photo uri as intent data or
 * a file path extra, together with the wanted output size and whether the fit toggle is shown.
 * onCreate reads these, then initViews loads the picture into ClipPictureView, sizes the on-screen
 * box to the screen width with the requested proportions, and wires the buttons. Confirm crops the
 * box, scales the crop to the requested size, writes it to BitmapLoader.getSavePath() and finishes
 * with RESULT_OK. Cancel, back and a failed load finish with RESULT_CANCELED. Only a result code
 * is returned, with no data Intent.
 */
package com.cynotro.rokk.tool.headimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.tool.util.BitmapLoader;

public class PictureClipActivity extends BaseActivity {

    private final String TAG = PictureClipActivity.class.getSimpleName();


    /**
     * Intent keys shared by the launchers and readIntent; both sides must use the same strings.
     */
    private static final String EXTRA_PHOTO_PATH = "extra_key_photo_path";
    private static final String EXTRA_CLIP_WIDTH = "clip_width";
    private static final String EXTRA_CLIP_HEIGHT = "clip_height";
    private static final String EXTRA_SHOW_ADAPT = "show_adapt";

    private ClipPictureView clipView;     // 裁剪View
    private Button cancelButton;          // 取消按钮
    private Button confirmButton;         // 确定按钮
    private ImageView adapterButton;      // 适配按钮
    private ImageView progressView = null;

    protected Bitmap resultBitmap; // 裁剪好的图片

    private Uri photoUri;
    private String photoPath;

    /**
     * Requested output size in pixels; it also sets the proportions of the on-screen box.
     */
    private int clipWidth = ClipConstants.DEFAULT_CLIP_WIDTH;         // 裁剪框的宽度
    private int clipHeight = ClipConstants.DEFAULT_CLIP_HEIGHT;       // 裁剪框的高度
    private boolean showAdapt;            // 是否显示适配模式

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Uri launchers set the data and path launchers set the path extra;
            // ClipPictureView.loadImage prefers the path when both are present.
            photoUri = intent.getData();
            photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);
            Logger.logDebug("mPhotoPath=" + photoPath);
            // Missing extras fall back to a 512 by 512 output and to showing the fit toggle.
            clipWidth = intent.getIntExtra(EXTRA_CLIP_WIDTH, ClipConstants.DEFAULT_CLIP_WIDTH);
            clipHeight = intent.getIntExtra(EXTRA_CLIP_HEIGHT, ClipConstants.DEFAULT_CLIP_HEIGHT);
            showAdapt = intent.getBooleanExtra(EXTRA_SHOW_ADAPT, true);
        }
    }

    private void finishWithResult(int result){
        // The result code is set before finish so it reaches the caller. Recycling afterwards
        // frees a crop that the confirm path has already saved.
        setResult(result);
        finish();
        recycleResultBitmap();
        // Zero for both animations removes the closing transition.
        overridePendingTransition(0, 0);
    }

    /**
     * 从activity启动裁剪页面，将图片裁剪为512*512
     */
    public static void launchWithUri(
            Activity activity,               // 当前的activity
            Uri uri,                         // 原图片的uri
            int requestCode) {               // startActivityForResult的requestCode
        // Defaults to the 512 square size with the fit toggle shown.
        launchWithUriSize(activity, uri, requestCode, ClipConstants.DEFAULT_CLIP_WIDTH, ClipConstants.DEFAULT_CLIP_HEIGHT);
    }

    /**
     * 从activity启动裁剪页面，将图片裁剪为clipWidth * clipHeight
     */
    public static void launchWithUriSize(
            Activity activity,               // 当前的activity
            Uri uri,                         // 原图片的uri
            int requestCode,                 // startActivityForResult的requestCode
            int clipWidth,                   // 裁剪框的宽度
            int clipHeight) {                // 裁剪框的高度
        launchWithUriOptions(activity, uri, requestCode, clipWidth, clipHeight, true);
    }

    /**
     * 从activity启动裁剪页面，将图片裁剪为clipWidth * clipHeight
     */
    public static void launchWithUriOptions(
            Activity activity,               // 当前的activity
            Uri uri,                         // 原图片的uri
            int requestCode,                 // startActivityForResult的requestCode
            int clipWidth,                   // 裁剪框的宽度
            int clipHeight,                  // 裁剪框的高度
            boolean showAdapt){              // 是否显示适配（将图片缩小，放入裁剪框中，周围留有空白的）
        // The uri travels as the intent data and is read back with getIntent().getData().
        Intent intent = new Intent(activity, PictureClipActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_CLIP_WIDTH, clipWidth);
        intent.putExtra(EXTRA_CLIP_HEIGHT, clipHeight);
        intent.putExtra(EXTRA_SHOW_ADAPT, showAdapt);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从activity启动裁剪页面，将图片裁剪为1080*1080
     */
    public static void launchWithPath(
            Activity activity,               // 当前的activity
            String photoPath,                // 原图片的路径
            int requestCode) {               // startActivityForResult的requestCode
        // Path launches without a size default to the larger 1080 square.
        launchWithPathSize(activity, photoPath, requestCode, ClipConstants.LARGE_CLIP_WIDTH, ClipConstants.LARGE_CLIP_HEIGHT);
    }

    /**
     * 从activity启动裁剪页面，将图片裁剪为clipWidth * clipHeight
     */
    public static void launchWithPathSize(
            Activity activity,               // 当前的activity
            String photoPath,                // 原图片的路径
            int requestCode,                 // startActivityForResult的requestCode
            int clipWidth,                   // 裁剪框的宽度
            int clipHeight) {                // 裁剪框的高度
        launchWithPathOptions(activity, photoPath, requestCode, clipWidth, clipHeight, true);
    }

    /**
     * 从activity启动裁剪页面，将图片裁剪为clipWidth * clipHeight
     */
    public static void launchWithPathOptions(
            Activity activity,               // 当前的activity
            String photoPath,                // 原图片的路径
            int requestCode,                 // startActivityForResult的requestCode
            int clipWidth,                   // 裁剪框的宽度
            int clipHeight,                 // 裁剪框的高度
            boolean showAdapt) {            // 是否显示适配（将图片缩小，放入裁剪框中，周围留有空白的）
        Intent intent = new Intent(activity, PictureClipActivity.class);
        // Path launches leave the data unset, so loadImage decodes from the path.
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(EXTRA_CLIP_WIDTH, clipWidth);
        intent.putExtra(EXTRA_CLIP_HEIGHT, clipHeight);
        intent.putExtra(EXTRA_SHOW_ADAPT, showAdapt);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从fragment启动裁剪页面，将图片裁剪为512*512
     */
    public static void launchFromFragmentWithUri(
            Fragment fragment,               // 当前的fragment
            Uri uri,                         // 原图片的uri
            int requestCode) {               // startActivityForResult的requestCode
        launchFromFragmentWithUriOptions(fragment, uri, requestCode, ClipConstants.DEFAULT_CLIP_WIDTH, ClipConstants.DEFAULT_CLIP_HEIGHT, true);
    }

    /**
     * 从fragment启动裁剪页面，将图片裁剪为clipWidth * clipHeight
     */
    public static void launchFromFragmentWithUriOptions(
            Fragment fragment,                // 当前的fragment
            Uri uri,                         // 原图片的uri
            int requestCode,                 // startActivityForResult的requestCode
            int clipWidth,                   // 裁剪框的宽度
            int clipHeight,                  // 裁剪框的高度
            boolean showAdapt) {             // 是否显示适配（将图片缩小，放入裁剪框中，周围留有空白的）
        // Same intent as the activity launcher, but starting through the fragment sends the result
        // to the fragment's onActivityResult.
        Intent intent = new Intent(fragment.getContext(), PictureClipActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_CLIP_WIDTH, clipWidth);
        intent.putExtra(EXTRA_CLIP_HEIGHT, clipHeight);
        intent.putExtra(EXTRA_SHOW_ADAPT, showAdapt);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 从fragment启动裁剪页面，将图片裁剪为clipWidth * clipHeight
     */
    public static void launchFromFragmentWithPathSize(
            Fragment fragment,               // 当前的fragment
            String photoPath,                // 原图片的路径
            int requestCode,                 // startActivityForResult的requestCode
            int clipWidth,                   // 裁剪框的宽度
            int clipHeight) {                // 裁剪框的高度
        launchFromFragmentWithPathOptions(fragment, photoPath, requestCode, clipWidth, clipHeight, true);
    }

    /**
     * 从fragment启动裁剪页面，将图片裁剪为clipWidth * clipHeight
     */
    public static void launchFromFragmentWithPathOptions(
            Fragment fragment,               // 当前的fragment
            String photoPath,                // 原图片的路径
            int requestCode,                 // startActivityForResult的requestCode
            int clipWidth,                   // 裁剪框的宽度
            int clipHeight,                  // 裁剪框的高度
            boolean showAdapt) {            // 是否显示适配（将图片缩小，放入裁剪框中，周围留有空白的）
        Intent intent = new Intent(fragment.getContext(), PictureClipActivity.class);
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(EXTRA_CLIP_WIDTH, clipWidth);
        intent.putExtra(EXTRA_CLIP_HEIGHT, clipHeight);
        intent.putExtra(EXTRA_SHOW_ADAPT, showAdapt);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void initViews() {
        setContentView(R.layout.activity_clip_picture);

        clipView = (ClipPictureView) findViewById(R.id.clip_pic_view);
        cancelButton = (Button) findViewById(R.id.clip_pic_btn_cancel);
        confirmButton = (Button) findViewById(R.id.clip_pic_btn_confirm);
        adapterButton = (ImageView) findViewById(R.id.clip_pic_btn_adapter);

        // If the decode fails, the screen shows a toast, finishes with RESULT_CANCELED and wires
        // no buttons.
        if (!clipView.loadImage(photoUri, photoPath)) {
            Logger.logDebug(ResourceUtil.getString(R.string.profile_album_select_fail));
            ToastUtil.showToast(R.string.profile_album_select_fail);

            finishWithResult(Activity.RESULT_CANCELED);
        } else {
            // The on-screen box is as wide as the screen, and its height keeps the requested
            // proportions. Example: a 1080 screen and a requested 800x600 give 1080 * 600 / 800 =
            // 810, while the default 512 square gives 1080. This must follow loadImage.
            int clipWidthPixel = ScreenUtils.getScreenWidth(this);
            int clipHeightPixel = (int) (((float) clipWidthPixel) * clipHeight / clipWidth);
            clipView.setClipSize(clipWidthPixel, clipHeightPixel);

            if(showAdapt){
                adapterButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the button but keeps its layout space.
                adapterButton.setVisibility(View.INVISIBLE);
            }

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishWithResult(Activity.RESULT_CANCELED);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }

                    // The crop comes out at box size minus the 2-pixel inset on each side and is
                    // then scaled to clipWidth by clipHeight. Example: 1076 square down to 512
                    // square.
                    resultBitmap = clipView.getClippedBitmap();
                    resultBitmap = BitmapUtil.scaleBitmap(resultBitmap, clipWidth,
                            clipHeight);
                    // Saved before finishWithResult recycles the bitmap.
                    saveResultBitmap();

                    finishWithResult(Activity.RESULT_OK);
                }
            });

            adapterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is chosen from the mode being left, before toggleViewMode switches
                    // it.
                    if(clipView.getMode() == ClipPictureView.ViewMode.ADAPTER){
                        adapterButton.setImageResource(R.mipmap.picture_select_adapter);
                    } else {
                        adapterButton.setImageResource(R.mipmap.picture_select_clip);
                    }

                    clipView.toggleViewMode();
                }
            });
        }
    }

    private void recycleResultBitmap(){
        // Nulls the field after recycling, so repeat calls do nothing.
        if(resultBitmap != null && !resultBitmap.isRecycled()){
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    private void saveResultBitmap(){
        BitmapUtil.saveBitmap(resultBitmap, BitmapLoader.getSavePath());
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED before the default back handling runs.
        finishWithResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreenEnable(false);

        super.onCreate(savedInstanceState);

        // The extras must be read before initViews, which loads the image and sizes the box from
        // them.
        readIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Records the page start before the default onStart work.
        EventLogger.onPageStart("PictureClip");

        super.onStart();
    }
}
