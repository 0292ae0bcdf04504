/*
 * Turns each camera texture into a finished frame by running it through five offscreen
 * framebuffers, indexed by the STAGE_ constants. The stages are camera upload, beauty and colour
 * filter, face-shape warp with masks and animations, custom face-shape shader, and final rotation
 * with stickers. The result is then drawn to the default framebuffer. The expected call order is
 * setFaceTrackListener, init, setSurfaceSize, onTrackResult, then renderFrame once per frame on
 * the GL thread. The first FaceTrackResult becomes a single shared object: the tracker fills it in
 * place and the mask, sticker and animation renderers all read it. markReleased or destroy make
 * renderFrame return its input untouched.
 */
package com.cynotro.facear.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.facear.filter.BeautyCombineFilter;
import com.cynotro.facear.filter.BeautyFaceShapeFilter;
import com.cynotro.facear.filter.FaceShapeFactory;
import com.cynotro.facear.filter.FaceShapeFilter;
import com.cynotro.facear.filter.FilterFactory;
import com.cynotro.facear.filter.GLImageFilter;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.facear.animation.ImageAnimation;
import com.cynotro.facear.obj3d.Obj3DManager;
import com.cynotro.facear.tracker.FacePointUtil;
import com.cynotro.facear.tracker.FaceTracker;
import com.cynotro.facear.tracker.FaceTrackResult;
import com.cynotro.facear.tracker.OnFaceTrackListener;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.AnimationInfo;
import com.cynotro.rokk.datatype.FaceShapeInfo;
import com.cynotro.rokk.tool.cache.preference.RendererPreference;
import com.cynotro.rokk.tool.encode.FrameRenderer;
import com.cynotro.rokk.tool.encoder.util.FrameCallback;
import com.cynotro.rokk.tool.encoder.util.ImageUtil;

import java.nio.ByteBuffer;

public class FaceRenderPipeline {
	private static final boolean debugEnabled = false;
	/**
	 * The STAGE_ values index framebuffers, textures and renderbuffers. passNames has one name per
	 * stage in the same order, and its length of 5 sizes those arrays.
	 */
	private static final int STAGE_CAMERA = 0;
	private static final int STAGE_FILTER = 1;
	private static final int STAGE_MASK = 2;
	private static final int STAGE_FACESHAPE = 3;
	private static final int STAGE_FINAL = 4;
	private String[] passNames = {"camera", "filter", "mask", "faceshape", "final"};
	private Context context;
	private ImageFilterType filterType;
	private FilterWrapper beautyRenderer;
	private WatermarkRenderer watermarkRenderer;
	private MaskAnimationSwitcher maskRenderer;
	private FaceEffectRenderer stickerRenderer;
	private FaceShapeFilter faceShapeFilter;
	private BeautyFaceShapeFilter beautyFaceShapeFilter;
	private GLImageFilter faceShapeRenderer;
	private FaceTracker trackDataProcessor;
	private FaceTrackResult trackResult;
	private GLImageFilter filterRenderer;
	private GLImageFilter filter;
	private BeautyCombineFilter beautyCombineFilter;
	private SecondaryPassRenderer secondaryPassRenderer;
	private PrimaryPassRenderer primaryPassRenderer;
	private OnFaceTrackListener trackListener;
	private AnimationOverlay animationRenderer;
	private boolean mirrored;
	private int viewWidth, viewHeight;
	private int surfaceWidth, surfaceHeight;
	private boolean scaleInitialized;
	private FrameCallback snapshotCallback;
	private float scaleFactor = 1.0f;
	private int[] framebuffers;
	private int[] textures;
	private int[] renderbuffers;
	private boolean useFaceData;
	private boolean snapshotRequested;
	private boolean animationEnabled;
	private boolean faceShapeEnabled;
	private boolean released;
	/**
	 * Lets an encoder redraw the final texture into its own target. Type 1 uses the vertically
	 * flipped geometry, type 2 the standard geometry, and any other type draws nothing. Both
	 * renderers are created lazily here, so this needs a current GL context and buffers already
	 * built by prepareBuffers.
	 */
	private FrameRenderer rendererCallback = new FrameRenderer() {
		@Override
		public void render(int type) {
			if (type == 1) {
				if (secondaryPassRenderer == null) {
					secondaryPassRenderer = new SecondaryPassRenderer();
					secondaryPassRenderer.init();
				}
				secondaryPassRenderer.draw(textures[STAGE_FINAL]);
			} else if (type == 2) {
				if (primaryPassRenderer == null) {
					primaryPassRenderer = new PrimaryPassRenderer();
					primaryPassRenderer.init();
				}
				primaryPassRenderer.draw(textures[STAGE_FINAL]);
			}
		}
	};

	public FaceRenderPipeline(Context context) {
		this.context = context;
	}

	private void trackFaces(byte[] data) {
		if (data == null || data.length <= 0) {
			return;
		}
		// Fetched lazily from the FaceTracker singleton. trackFace writes into the shared
		// trackResult, so every renderer holding that object sees the new faces.
		if (trackDataProcessor == null) {
			trackDataProcessor = FaceTracker.getInstance();
		}
		System.currentTimeMillis();
		trackDataProcessor.trackFace(data, trackResult);
		if (trackResult.faces != null) {
			// trackListener is used without a null check, so setFaceTrackListener must come before
			// any frame in which faces are found.
			trackListener.onActionCount(trackResult.faces.length);
		}
	}

	/**
	 * Draws the raw camera texture, rotated and mirrored per the tracker, into whichever
	 * framebuffer is bound. renderFrame binds STAGE_CAMERA first. setFilterType is the call that
	 * performs the draw.
	 */
	private void uploadCameraFrame(int texture) {
		beautyRenderer.setOption(trackResult.rotation, trackResult.mirrored);
		beautyRenderer.setFilterType(texture);
	}

	private void renderAnimation(int texture) {
		if (animationRenderer != null && animationEnabled) {
			animationRenderer.setCurrentIndex(texture);
			animationRenderer.render();
		}
	}

	/**
	 * faceShapeFilter is sized to the surface but outputs at view size. The other filters use view
	 * size only. Because this runs every frame, a filter replaced by setFilterType gets its size
	 * on the next frame.
	 */
	private void setViewSize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		faceShapeFilter.onSizeChanged(surfaceWidth, surfaceHeight);
		faceShapeFilter.setOutputSize(viewWidth, viewHeight);
		beautyFaceShapeFilter.setOutputSize(viewWidth, viewHeight);
		if (filter != null) {
			filter.onSizeChanged(viewWidth, viewHeight);
		}
		if (beautyCombineFilter != null) {
			beautyCombineFilter.onSizeChanged(viewWidth, viewHeight);
		}
	}

	/**
	 * Draws the final texture into the default framebuffer at surface size, then reads those
	 * pixels back for the callback. The flag is cleared only here, so a request made with no
	 * callback set stays pending.
	 */
	private void takeSnapshot() {
		if (snapshotRequested && snapshotCallback != null) {
			if (primaryPassRenderer == null) {
				primaryPassRenderer = new PrimaryPassRenderer();
				primaryPassRenderer.init();
			}
			GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			primaryPassRenderer.draw(textures[STAGE_FINAL]);
			snapshotRequested = false;
			ByteBuffer buffer = ImageUtil.readPixels(surfaceWidth, surfaceHeight,
					false);
			snapshotCallback.onFrame(buffer, surfaceWidth, surfaceHeight);
		}
	}

	private void renderMaskPass() {
		if (maskRenderer != null) {
			maskRenderer.setScale(scaleFactor);
			maskRenderer.render();
		}
	}

	private void renderStickers() {
		if (stickerRenderer != null) {
			stickerRenderer.setScale(scaleFactor);
			stickerRenderer.render();
		}
	}

	private void renderWatermark() {
		if (watermarkRenderer == null) {
			watermarkRenderer = new WatermarkRenderer(context);
			Bitmap bmp = ResourceUtil.getBitmap(R.mipmap.water_mark_rokkapp);
			watermarkRenderer.setWatermark(bmp);
		}
		watermarkRenderer.setViewSize(viewWidth, viewHeight);
		watermarkRenderer.render();
	}

	/**
	 * Returns the final-stage texture. After markReleased, destroy, before init, or before the
	 * first onTrackResult, it returns the input texture untouched.
	 */
	public int renderFrame(int texture, byte[] data) {
		// init resets released and creates filter and faceShapeFilter, so the early return here
		// stops after init until onTrackResult has supplied trackResult.
		if (released || faceShapeFilter == null || filter == null || trackResult == null) {
			Logger.logDebug("renderers have been relesed");
			return texture;
		}
		System.currentTimeMillis();
		//宽高互换
		setViewSize(trackResult.height, trackResult.width);
		// Allocates only on the first frame. The framebuffer sizes stay fixed at the first frame's
		// view size even if that size changes later.
		prepareBuffers();
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
		updateScale(viewWidth, viewHeight);
		//渲染美颜
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[STAGE_CAMERA]);
		uploadCameraFrame(texture);   //绘制原图
		// Tracking runs only when face data is requested or a face shape with positive strength is
		// set. Otherwise trackResult keeps the faces from the last tracked frame.
		if (useFaceData || faceShapeEnabled) {
			trackFaces(data);
		}
		texture = textures[STAGE_CAMERA];
		{
			// The combined beauty pass returns the texture it produced. The colour filter then
			// draws that texture into STAGE_FILTER.
			texture = beautyCombineFilter.draw(texture);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[STAGE_FILTER]);
			filter.draw(texture);
		}
		texture = textures[STAGE_FILTER];
		//渲染人脸
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[STAGE_MASK]);
		if (trackResult != null) {
			beautyFaceShapeFilter.setFaces(trackResult.faces);   //瘦脸大眼
		}
		texture = textures[STAGE_FILTER];
		// The mask stickers and the face animation draw into STAGE_MASK on top of the warped
		// image. That stage then becomes the input to the custom face-shape pass.
		beautyFaceShapeFilter.draw(texture);
		renderMaskPass();
		//当检测到人脸时
		if (trackResult != null && trackResult.faces != null && trackResult.faces.length > 0) {
			renderAnimation(texture);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[STAGE_FACESHAPE]);
		if (trackResult != null) {
			faceShapeFilter.setFaces(trackResult.faces);
		}
		texture = textures[STAGE_MASK];
		faceShapeFilter.draw(texture);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[STAGE_FINAL]);
		// Attaches this stage's depth renderbuffer so the sticker pass that follows draws with a
		// depth attachment.
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffers[STAGE_FINAL]);
		texture = textures[STAGE_FACESHAPE];
		filterRenderer.setRotation(trackResult.rotation, trackResult.mirrored);
		filterRenderer.draw(texture);
		// Stickers are skipped only when rotation is 270 and the image is mirrored. Every other
		// orientation draws them.
		if (!(trackResult.rotation == 270 && trackResult.mirrored)) {
			renderStickers();    //添加动画部分
		}
		if (snapshotRequested) {
			// The snapshot is taken before the screen draw below, so it captures the final stage
			// including stickers.
			takeSnapshot();
		}
		GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		texture = textures[STAGE_FINAL];
		faceShapeRenderer.draw(texture);
		return texture;
	}

	/**
	 * Creates only members that are still null, so repeated calls are harmless. The mask and
	 * sticker renderers receive trackListener only when they are created, so the listener must be
	 * set first.
	 */
	public void init() {
		if (maskRenderer == null) {
			maskRenderer = new MaskAnimationSwitcher(context);
			maskRenderer.setFaceTrackListener(trackListener);
		}
		if (stickerRenderer == null) {
			stickerRenderer = new FaceEffectRenderer(context);
			stickerRenderer.setFaceTrackListener(trackListener);
		}
		if (beautyRenderer == null) {
			beautyRenderer = new FilterWrapper();
		}
		if (faceShapeFilter == null) {
			// With empty shader and points, the NONE type serves as the default until setFaceShape
			// supplies a shader.
			faceShapeFilter = FaceShapeFactory.create("", "", FaceShapeFactory.FaceShapeFilterType.NONE);
		}
		if (beautyFaceShapeFilter == null) {
			int faceRotation = RendererPreference.getDefaultBeautyShape();
			beautyFaceShapeFilter = new BeautyFaceShapeFilter();
			beautyFaceShapeFilter.setRotation(faceRotation);
		}
		if (faceShapeRenderer == null) {
			faceShapeRenderer = new GLImageFilter();
			faceShapeRenderer.init();
		}
		if (filterRenderer == null) {
			filterRenderer = new GLImageFilter();
			filterRenderer.init();
		}
		if (animationRenderer == null) {
			animationRenderer = new AnimationOverlay(context);
		}
		if (filter == null) {
			if (filterType == null) {
				filterType = ImageFilterType.NONE;
			}
			filter = FilterFactory.createFilter(filterType);
		}
		if (beautyCombineFilter == null) {
			beautyCombineFilter = new BeautyCombineFilter();
		}
		released = false;
	}

	public void setBeautyLevel(int level) {
		if (beautyCombineFilter != null) {
			beautyCombineFilter.setSkinLevel(level);
		}
	}

	/**
	 * Forwards only to renderers that already exist, so this should follow init. updateScale also
	 * reads these dimensions on the first frame.
	 */
	public void setSurfaceSize(int w, int h) {
		surfaceWidth = w;
		surfaceHeight = h;
		if (beautyRenderer != null) {
			beautyRenderer.setSize(w, h);
		}
		if (faceShapeRenderer != null) {
			faceShapeRenderer.onSizeChanged(w, h);
		}
		if (stickerRenderer != null) {
			stickerRenderer.setSize(w, h);
		}
		if (faceShapeFilter != null) {
			faceShapeFilter.onSizeChanged(w, h);
		}
	}

	public void setMaskListener(ImageAnimation anim) {
		if (maskRenderer != null) {
			maskRenderer.setAnimation(anim);
		}
	}

	public void setFilterType(ImageFilterType type) {
		// Does nothing before init, and does nothing if the type is unchanged. Otherwise the old
		// filter is destroyed before its replacement is created.
		if (beautyRenderer == null || type == filterType) {
			return;
		}
		if (filter != null) {
			filter.destroy();
		}
		filter = FilterFactory.createFilter(type);
		filterType = type;
	}

	public void setFaceTrackListener(OnFaceTrackListener listener) {
		trackListener = listener;
	}

	/**
	 * The first result is kept as the shared object and handed to the sticker, mask and animation
	 * renderers, so init must run first. Later results only copy rotation and mirroring into it.
	 * Face data keeps arriving through trackFace.
	 */
	public void onTrackResult(FaceTrackResult result) {
		FacePointUtil.useStandardOrder = result.mirrored;
		if (trackResult == null) {
			trackResult = result;
			stickerRenderer.setFaceTracker(trackResult);
			maskRenderer.setFaceTracker(trackResult);
			animationRenderer.setTrackResult(trackResult);
		} else {
			trackResult.rotation = result.rotation;
			trackResult.mirrored = result.mirrored;
		}
	}

	public void setAnimation(AnimationInfo animation) {
		if (animationRenderer != null) {
			animationRenderer.addAnimation(animation);
		}
	}

	/**
	 * A rotation above zero turns on face tracking for the shape passes. That rotation reaches
	 * beautyFaceShapeFilter only when shapeInfo is null. faceShapeFilter is rebuilt only if init
	 * has created it: without a shader string it falls back to NONE, otherwise it uses OTHRT with
	 * the supplied points.
	 */
	public void setFaceShape(FaceShapeInfo shapeInfo, int rotation) {
		faceShapeEnabled = rotation > 0;
		if (beautyFaceShapeFilter != null) {
			if (shapeInfo == null) {
				beautyFaceShapeFilter.setRotation(rotation);
			}
		}
		if (faceShapeFilter != null) {
			faceShapeFilter.destroy();
			if (shapeInfo == null || TextUtils.isEmpty(shapeInfo.faceShapeFsh)) {
				faceShapeFilter = FaceShapeFactory.create("", "", FaceShapeFactory.FaceShapeFilterType.NONE);
			} else {
				faceShapeFilter = FaceShapeFactory.create(shapeInfo.faceShapeFsh,
						shapeInfo.faceShapePoints, FaceShapeFactory.FaceShapeFilterType.OTHRT);
			}
		}
	}

	public void setSnapshotCallback(FrameCallback callback) {
		snapshotCallback = callback;
	}

	public void setUseFaceData(boolean useFaceData) {
		this.useFaceData = useFaceData;
	}

	public void prepareBuffers() {
		if (framebuffers == null) {
			framebuffers = new int[passNames.length];
			textures = new int[passNames.length];
			renderbuffers = new int[passNames.length];
			FramebufferHelper.createFramebuffers(passNames, framebuffers, textures, renderbuffers, viewWidth, viewHeight);
		}
	}

	/**
	 * Runs once and fits the view into the surface. For example, a 1080x2160 surface and a
	 * 720x1280 view give scale max(1.5, 1.6875) = 1.6875. Then sx = 1215/1080 = 1.125 and sy =
	 * 2160/2160 = 1, so scaleFactor becomes 1.125. A 1080x1920 surface gives 1 for both, and
	 * scaleFactor stays 1.0.
	 */
	public void updateScale(int w, int h) {
		if (!scaleInitialized) {
			float scale = Math.max((float) surfaceWidth / w, (float) surfaceHeight / h);
			float sx = (float) (int) (w * scale) / surfaceWidth;
			float sy = (float) (int) (h * scale) / surfaceHeight;
			if (sx != 1) {
				scaleFactor = sx;
			} else if (sy != 1) {
				scaleFactor = sy;
			}
			beautyRenderer.setScale(sx, sy);
			scaleInitialized = true;
		}
	}

	public void setStickerListener(ImageAnimation listener) {
		if (stickerRenderer != null) {
			stickerRenderer.setAnimation(listener);
		}
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public void addStickerAnimation(AnimationInfo animation) {
		if (stickerRenderer != null) {
			stickerRenderer.addAnimation(animation);
		}
	}

	public FrameRenderer getSnapshotCallback() {
		return rendererCallback;
	}

	public void requestSnapshot(boolean requested) {
		snapshotRequested = requested;
	}

	public boolean hasFaceData() {
		return trackResult != null &&
				trackResult.faces != null &&
				trackResult.faces.length > 0;
	}

	public void enableAnimation() {
		animationEnabled = true;
	}

	/**
	 * Also empties the queued animations, so enableAnimation alone brings nothing back until
	 * setAnimation adds new ones.
	 */
	public void disableAnimation() {
		if (animationRenderer != null) {
			animationRenderer.clearAnimations();
		}
		animationEnabled = false;
	}

	public synchronized void resetMask() {
		if (maskRenderer != null) {
			maskRenderer.clearEffects();
		}
	}

	public synchronized void clearStickers() {
		if (stickerRenderer != null) {
			stickerRenderer.clearEffects();
			stickerRenderer.reset();
		}
	}

	/**
	 * Only sets the flag, so renderFrame passes input through. GL objects are kept, and init
	 * clears the flag again.
	 */
	public synchronized void markReleased() {
		Logger.logDebug("releaseGL");
		released = true;
	}

	/**
	 * Must run with the GL context current, because the beauty program is deleted with onGLThread
	 * set to true. It also releases the global Obj3DManager. The members set to null here are
	 * rebuilt by a later init, while filterRenderer and animationRenderer are kept.
	 */
	public void destroy() {
		released = true;
		if (beautyRenderer != null) {
			beautyRenderer.destroy(true);
		}
		if (stickerRenderer != null) {
			stickerRenderer.release();
		}

		if (beautyCombineFilter != null) {
			beautyCombineFilter.releaseFramebuffers();
		}
		if (filter != null) {
			filter.destroy();
		}
		if (faceShapeFilter != null) {
			faceShapeFilter.destroy();
		}
		if (faceShapeRenderer != null) {
			faceShapeRenderer.destroy();
		}
		if (trackDataProcessor != null) {
			trackDataProcessor.release();
		}
		Obj3DManager.getInstance().release();
		maskRenderer = null;
		stickerRenderer = null;
		beautyRenderer = null;
		filter = null;
		beautyCombineFilter = null;
		faceShapeFilter = null;
		faceShapeRenderer = null;
		trackDataProcessor = null;
	}
}
