/*
 * Shows a bitmap behind a fixed crop box that the user can drag and pinch-zoom, then cuts the box
 * region out of a snapshot of the view. The calls must come in this order: loadImage, then
 * setClipSize, then getClippedBitmap. loadImage decodes the bitmap and adds the ImageView,
 * setClipSize stacks a ClipShadowView above it and sets the starting matrix, and the snapshot
 * reads whatever is drawn. On each move, touch handling rebuilds imageMatrix from savedMatrix, and
 * limitScale and keepInBounds then clamp the zoom and pull the image edges back to the box.
 * toggleViewMode switches between covering the box and fitting the whole image, and turns touch
 * off while fitting.
 */
package com.cynotro.rokk.tool.headimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.util.UriPathUtils;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.util.BitmapLoader;

/**
 * 裁剪的View，提供图片移动、缩放的功能，还可以自定义裁剪框的大小、以及裁剪框外面阴影的颜色。
 * <p/>
 * <p/>
 * 使用这个类，需要以下几个步骤，必须按照如下的顺序设置：<br>
 * 1. loadImage：这个方法先加载图片<br>
 * 2. setClipSize：这个方法必须放到loadImage的后面调用：初始化裁剪框大小、和阴影颜色<br>
 * 3. getClippedBitmap：对View截图，然后截取bitmap<br>
 */
public class ClipPictureView extends RelativeLayout {

    /**
     * Gesture state: Drag after one finger goes down, Zoom once a second finger lands far enough
     * away, and None after any finger lifts.
     */
    private enum Mode {Drag, Zoom, None}

    /**
     * FILL covers the whole crop box with the image. ADAPTER fits the whole image inside the box,
     * leaving blank space, and touch is ignored while it is active.
     */
    public static enum ViewMode {FILL, ADAPTER}

    private Uri imageUri;
    private Bitmap bitmap;

    private int clipWidth;                // 裁剪的宽度（像素）
    private int clipHeight;               // 裁剪的高度（像素）
    private int imageWidth;               // 原始图片的宽度
    private int imageHeight;              // 原始图片的高度

    /**
     * Crop box width divided by height, recomputed in setClipSize and compared with the image's
     * own proportions to choose which side to fit.
     */
    private float aspectRatio = 1F;       // 裁剪框的宽高比

    private ImageView imageView;
    private ClipShadowView shadowView;

    /**
     * Matrix at the start of the current gesture. Each move rebuilds imageMatrix from it, so
     * changes are measured from the gesture start rather than added up event by event.
     */
    private Matrix savedMatrix;           // 在缩放开始的时候，保存的原始矩阵
    private Matrix imageMatrix;           // 图片的矩阵变换
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private Mode touchMode;             // 触屏状态

    private float oldDistance;            // 两指按下时的初始距离
    /**
     * Limits on the scaled image side. The height limits are set when the height is fitted and the
     * width limits when the width is fitted, and each maximum is scaleLimit times the box side.
     */
    private double maxScaleWidth;         // 最大宽度变换
    private final float scaleLimit = 2F;  // 缩放的限制倍数

    private int minScaleWidth;		  // 最小宽度变换
    private int minScaleHeight;           // 最小高度变换
    private float maxScaleHeight;         // 最大高度变换
    /**
     * Pixel spacing below which a two-finger touch is ignored, so oldDistance, which is later a
     * divisor, is never tiny.
     */
    private final int minZoomDistance = 10;

    private View centerMask;
    private ViewMode viewMode = ViewMode.FILL;

    /**
     * -2 marks that no shadow color was set, so ClipShadowView keeps its own default.
     */
    private int shadowColor = -2;

    public ClipPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 计算2根手指之间的距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1 only; it is called only for two-finger events.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 根据FILL或者ADAPTER的模式，更新图片的矩阵信息
     * */
    private void updateImageMatrix(int height){
        Logger.logWithTag("View", "image width : " + imageWidth + " height : " + imageHeight);

        // True when the image is relatively wider than the box. Example: a 2000x1000 image with a
        // square box gives 2000 > 1000, so FILL matches the heights and the sides overflow.
        boolean shouldMatchWidth = imageWidth > (int) (imageHeight * aspectRatio);
        if(viewMode == ViewMode.ADAPTER) {
            // ADAPTER fits the other side instead, so the whole image lies inside the box. The
            // 2000x1000 image is scaled to the box width and leaves blank bands above and below.
            shouldMatchWidth = !shouldMatchWidth;
        }

        if (shouldMatchWidth) { // 让图片和裁剪框等高
            // 根据需要显示的大小，计算缩放值
            float scale = (float) clipHeight / imageHeight;
            // Integer math. With a 1080 square box, the 2000x1000 image scales by 1.08 to 2160
            // wide, so initLeft = (1080 - 2160) / 2 = -540, which centres it against the box
            // width.
            int scaledWidth = imageWidth * clipHeight / imageHeight;
            int initLeft = (int) ((clipWidth - scaledWidth) / 2);
            int initTop = (int) ((height - clipHeight) / 2);

            // Built fresh and handed straight to the ImageView, leaving the imageMatrix field
            // alone. The next ACTION_DOWN picks this matrix up from the ImageView.
            Matrix imageMatrix =new Matrix();
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(initLeft, initTop);
            imageView.setImageMatrix(imageMatrix);

            // The image height may range from one to scaleLimit box heights.
            minScaleHeight = clipHeight;
            maxScaleHeight = scaleLimit * clipHeight;
        } else {				// 让图片和裁剪框等宽
            // 根据需要显示的大小，计算缩放值
            float scale = (float) clipWidth / imageWidth;
            // The horizontal offset stays 0, so the box-width image starts at the view's left
            // edge; only the vertical position is centred.
            int initTop = (int) ((height - imageHeight * clipWidth / imageWidth) / 2);

            Matrix imageMatrix = new Matrix();
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(0, initTop);
            imageView.setImageMatrix(imageMatrix);

            minScaleWidth = clipWidth;
            maxScaleWidth = scaleLimit * clipWidth;

            Logger.logWithTag("View", "matirx : " + imageMatrix.toShortString());
        }
    }

    /**
     * 限制移动矩阵，确保图片在裁剪框框的边框内部，不能超出裁剪框区域
     */
    private void keepInBounds(Matrix imageMatrix) {
        float[] imageMatrixValues = new float[9];
        imageMatrix.getValues(imageMatrixValues);

        float imgTransX = imageMatrixValues[Matrix.MTRANS_X];
        float imgTransY = imageMatrixValues[Matrix.MTRANS_Y];
        float imgScaleX = imageMatrixValues[Matrix.MSCALE_X];	//因为图片只会进行缩放操作，而不会进行旋转移动操作
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // The box is centred in the view, the same rectangle that ClipShadowView draws and
        // getClippedBitmap crops.
        float clipTop = (viewHeight - clipHeight) / 2F;
        float clipLeft = (viewWidth - clipWidth) / 2F;
        float clipRight = clipLeft + clipWidth;
        float clipBottom = clipTop + clipHeight;
        float scaleWidth = imageWidth * imgScaleX;
        float scaleHeight = imageHeight * imgScaleX;

        Logger.logWithTag("View", "matirx : " + imageMatrix.toShortString());
        Logger.logWithTag("View", "clipTop : " + clipTop + " clipLeft : " + clipLeft + " clipRight : " + clipRight +
                " clipBotom : " + clipBottom + " scaleWidth : " + scaleWidth + " scaleHeight : " + scaleHeight);

        // If the image's left edge lies right of the box's left edge, it is shifted back.
        // Otherwise, if its right edge falls short of the box's right edge, it is shifted out.
        // Example: clipLeft 0 and imgTransX 30 give a shift of -30.
        if (imgTransX > clipLeft) {
            imageMatrix.postTranslate(clipLeft - imgTransX, 0);
        } else if (imgTransX < clipRight - scaleWidth) {
            imageMatrix.postTranslate(clipRight - scaleWidth - imgTransX, 0);
        }

        // Same rule vertically, against the box's top and bottom.
        if (imgTransY > clipTop) {
            imageMatrix.postTranslate(0, clipTop - imgTransY);
        } else if (imgTransY < clipBottom - scaleHeight) {
            imageMatrix.postTranslate(0, clipBottom - scaleHeight - imgTransY);
        }
    }

    /**
     * 对缩放进行限制，不能无线缩小、放大
     */
    private void scaleAndConstrain(Matrix matrix, PointF midPoint) {
        //限制最大最小缩放比例
        limitScale(matrix, midPoint);
        //限制缩放，不能超出裁剪框的大小
        keepInBounds(matrix);
    }

    /**
     * 计算2根手指缩放中点坐标
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2f;
        float y = (event.getY(0) + event.getY(1)) / 2f;
        point.set(x, y);
    }

    /**
     * 设置辅助的center mask view，方便看出图片应该缩放的位置
     */
    private void setCenterMaskVisible(boolean isVisible) {
        if (isVisible) {
            // Created once and added at index 0, below the ImageView and the shadow. It is a white
            // square of the view's shorter side, centred, so it shows where the fitted image
            // leaves the box uncovered.
            if (centerMask == null) {
                centerMask = new View(getContext());
                centerMask.setBackgroundResource(R.color.com_bg_white);

                int size = Math.min(getWidth(), getHeight());
                LayoutParams lp = new LayoutParams(size, size);
                lp.addRule(CENTER_IN_PARENT);

                addView(centerMask, 0, lp);
            }
        } else {
            if (centerMask != null) {
                // The reference is cleared only when the mask is attached, so the next show call
                // builds a new one.
                if (centerMask.getParent() != null) {
                    ((ViewGroup) centerMask.getParent()).removeView(centerMask);
                    centerMask = null;
                }
            }
        }
    }

    /**
     * 限制缩放大小
     */
    private void limitScale(Matrix matrix, PointF midPoint) {
        Logger.logWithTag("View", "matrix 2: " + imageView.getImageMatrix().toString());

        float[] values = new float[9];
        matrix.getValues(values);
        float imgScaleX = values[Matrix.MSCALE_X];

        // Same proportion test as updateImageMatrix but without the ADAPTER flip. Touch is off in
        // ADAPTER mode, so in FILL mode this picks the limits that updateImageMatrix set.
        boolean shouldMatchWidth = imageWidth > (int) (imageHeight * aspectRatio);

        if (shouldMatchWidth) { // 让图片和裁剪框等高
            // Here scale is the scaled image height in pixels. Example: a 1080 box height gives a
            // maximum of 2160. A height of 3240 is multiplied by 2160/3240 about the pinch
            // midpoint, and a height of 540 is multiplied by 1080/540 = 2.
            float scale = imageHeight * imgScaleX;
            if (scale > maxScaleHeight) {
                float constrainScale = maxScaleHeight / scale;
                matrix.postScale(constrainScale, constrainScale, midPoint.x, midPoint.y);
            } else if (scale < minScaleHeight) {
                float constrainScale = minScaleHeight / scale;
                matrix.postScale(constrainScale, constrainScale, midPoint.x, midPoint.y);
            }
        } else {				// 让图片和裁剪框等宽
            float scale = imageWidth * imgScaleX;
            if (scale > maxScaleWidth) {
                float constrainScale = (float) maxScaleWidth / scale;
                matrix.postScale(constrainScale, constrainScale, midPoint.x, midPoint.y);
            } else if (scale < minScaleWidth) {
                float constrainScale = minScaleWidth / scale;
                matrix.postScale(constrainScale, constrainScale, midPoint.x, midPoint.y);
            }
        }
    }

    /** 显示模式切换 */
    public void toggleViewMode(){
        if(viewMode == ViewMode.FILL){
            viewMode = ViewMode.ADAPTER;
        } else {
            viewMode = ViewMode.FILL;
        }

        // Rebuilds the starting matrix from the current view height, discarding any drag or zoom.
        updateImageMatrix(getHeight());

        if(viewMode == ViewMode.ADAPTER){
            setCenterMaskVisible(true);
        } else {
            setCenterMaskVisible(false);
        }
    }

    /**
     * 设置裁剪的大小和阴影颜色，注意这个必须放到loadImage后面，而且只能在loadImage之后被调用一次。
     */
    public void setClipSize(int clipWidth, int clipHeight) {
        // Without a decoded bitmap, loadImage did not add the ImageView either, so nothing is set
        // up.
        if (bitmap == null) {
            Logger.logWithTag("View", "mBitmap : is null");
            return;
        }

        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;

        // Example: 1080 by 810 gives about 1.333.
        aspectRatio = (float)this.clipWidth / this.clipHeight;

        /* 初始化阴影层 */
        shadowView = new ClipShadowView(getContext());
        shadowView.setClipSize(clipWidth, clipHeight);

        if(this.shadowColor != -2){
            shadowView.setShadowColor(shadowColor);
        }

        // Added after the ImageView that loadImage created, so the shadow draws above the image;
        // this is why the call order matters.
        addView(shadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        /* 设置显示图片 */
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        savedMatrix = new Matrix();
        imageMatrix = new Matrix();

        // Called from the activity's onCreate, before layout, when getHeight() still returns 0, so
        // the screen height minus the status bar is used instead.
        int height = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight();
        updateImageMatrix(height);

        // The MATRIX scale type makes the ImageView draw with the matrix set above instead of its
        // own fitting.
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * 加载图片：路径为空时，从uri中解析图片路径
     *
     * @param uri 加载的图片uri
     * @return 如果图片加载成功，则返回true，否则返回false
     */
    public boolean loadImage(Uri uri, String absoluteImagePath) {
        imageUri = uri;

        // An explicit path wins. Otherwise the path is resolved from the uri, and only if that
        // also yields nothing is the uri decoded directly.
        String realImagePath = absoluteImagePath;
        if (TextUtils.isEmpty(realImagePath)) {
            realImagePath = UriPathUtils.getPath(BaseActivity.getTopActivity(), imageUri);
        }

        if (!TextUtils.isEmpty(realImagePath)) {
            Logger.logDebug("absoluteImagePath : " + realImagePath);
            // Both decoders get 1280 and 1280 as size arguments.
            bitmap = BitmapLoader.decodeFile(realImagePath, 1280, 1280);
        } else if (uri != null) {
            Logger.logDebug("uri : " + uri);
            bitmap = BitmapLoader.decodeUri(getContext(), uri, 1280, 1280);
        }

        // Covers a failed decode as well as the case where there is neither a path nor a uri.
        if (bitmap == null) {
            Logger.logDebug("mBitmap=null");
            return false;
        }

        // The ImageView is added only after a successful decode, as the first child.
        imageView = new ImageView(getContext());
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return true;
    }

    /**
     * 返回裁剪的图片：对View截图，然后截取裁剪框内部的区域
     */
    public Bitmap getClippedBitmap() {
        int viewHeight = getHeight();
        int viewWidth = getWidth();

        // Same centred rectangle that keepInBounds and ClipShadowView use.
        int top = (viewHeight - clipHeight) / 2;
        int left = (viewWidth - clipWidth) / 2;

        // The drawing cache captures everything drawn, shadow and border included, so the crop
        // matches what the user sees.
        setDrawingCacheEnabled(true);
        Bitmap cacheBmp = getDrawingCache();
        // 去掉裁剪框2像素的边框
        Bitmap resultBmp = BitmapUtil.cropBitmap(cacheBmp, left + 2, top + 2, clipWidth - 4, clipHeight - 4);
        setDrawingCacheEnabled(false);
        return resultBmp;
    }

    /**
     * 释放掉加载的原始bitmap
     */
    public void recycleBitmap() {
        // The field keeps its reference after recycling; the isRecycled check makes a second call
        // do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 获取当前的viewMode模式
     * */
    public ViewMode getMode(){
        return viewMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandled = true;

        // Returning false declines the gesture, so the platform sends no further events of it to
        // this view.
        if(viewMode == ViewMode.ADAPTER){
            return false;
        }

        // ACTION_MASK strips the pointer index bits, so events from a second finger match the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:		// 单点移动开始
                // Both matrices start from what is on screen, which picks up any matrix set by
                // updateImageMatrix.
                savedMatrix.set(imageView.getImageMatrix());
                imageMatrix.set(savedMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = Mode.Drag;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:	// 多点移动开始
                oldDistance = spacing(event);
                // A second finger closer than minZoomDistance leaves the mode at Drag.
                if (oldDistance > minZoomDistance) {
                    savedMatrix.set(imageView.getImageMatrix());
                    computeMidPoint(midPoint, event);
                    touchMode = Mode.Zoom;
                }
                break;
            case MotionEvent.ACTION_MOVE:		// 单点或者多点移动
                if (touchMode == Mode.Drag) { // 单点移动
                    // The translation is the total offset from startPoint applied to the saved
                    // matrix, not a step per event.
                    imageMatrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(dx, dy);
                    // Drags are not clamped while moving; the edges snap back on release.
                    imageView.setImageMatrix(imageMatrix);
                } else if (touchMode == Mode.Zoom) { // 多点移动
                    float newDist = spacing(event);
                    if (newDist > minZoomDistance) {
                        // Ratio against the distance when the second finger landed. Example: 300
                        // to 450 pixels gives 1.5, applied to the saved matrix about the midpoint
                        // fixed at that landing.
                        float scale = newDist / oldDistance;
                        imageMatrix.set(savedMatrix);
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        scaleAndConstrain(imageMatrix, midPoint);
                        imageView.setImageMatrix(imageMatrix);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any lifted finger ends the gesture, so after a pinch the remaining finger does
                // nothing until a new ACTION_DOWN.
                touchMode = Mode.None;
                keepInBounds(imageMatrix);
                imageView.setImageMatrix(imageMatrix);
                break;
        }

        return isHandled;
    }

    public void setShadowColor(int color){
        // Stored so setClipSize can apply it to a shadow view created later, and passed at once to
        // a shadow view that already exists.
        this.shadowColor = color;

        if(shadowView != null){
            shadowView.setShadowColor(color);
        }
    }
}
