/*
 * Draws 3D models over the tracked face: a head model through renderer, plus one ObjRenderer per
 * added AnimationInfo. On the first draw, loadModels builds the path list (head first, then one
 * model per animation) and requests the meshes from Obj3DManager. The callback stores them and
 * marks the models ready. draw then renders them every frame with depth testing and blending.
 * clear resets everything and bumps requestId so a pending callback is ignored.
 */
package com.cynotro.facear.render;

import android.content.Context;
import android.opengl.GLES20;

import com.cynotro.facear.obj3d.Obj3DManager;
import com.cynotro.facear.obj3d.ObjRenderer;
import com.cynotro.facear.mesh.MeshData;
import com.cynotro.facear.tracker.FaceTrackResult;
import com.cynotro.rokk.datatype.AnimationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelRenderer {
	private final int  sampleCount = 1;
	private boolean modelsReady = false;
	private boolean loading = false;
	private int requestId = 0;
	private List<AnimationInfo> animations = new ArrayList<>();
	private FaceTrackResult faceTracker;
	//本类所有的的模型
	private List<String> modelPaths = new ArrayList<>();     //3dAnimation models的Path
	HashMap<Integer, MeshData> modelsById = new HashMap<>();        //实际生成的3D model data
	private List<ObjRenderer> modelRenderers = new ArrayList<>();
	private ObjRenderer renderer;
	private Context context;
	private int viewWidth, viewHeight;
	private float scale = 1.0f;

	public ModelRenderer(Context context) {
		this.context = context;
		renderer = new ObjRenderer(context);
		renderer.setSkipTexCoords(true);
	}

	/**
	 * Renderer i receives the mesh stored under key i+1, so the key order must follow modelPaths.
	 * A null map leaves modelsReady false while modelPaths stays filled, so nothing is requested
	 * again until clear.
	 */
	private void onModelsLoaded(HashMap<Integer, MeshData> models) {
		if (models != null) {
			modelsById.clear();
			modelsById.putAll(models);
			renderer.setModel(Obj3DManager.getInstance().getHeadModel());
			for (int i = 0; i < modelRenderers.size(); i++) {
				modelRenderers.get(i).setModel(modelsById.get(i + 1));
			}
			modelsReady = true;
		}
		loading = false;
	}

	public void loadModels() {
		// A non-empty path list means a request is already out. Animations added after this point
		// are not loaded until clear runs.
		if (modelsReady || !modelPaths.isEmpty()) {
			return;
		}
		renderer.setTexturePath("");
		modelPaths.add("obj/aligned_full_head.obj");
		for (int i = 0; i < animations.size(); i++) {
			AnimationInfo animation = animations.get(i);
			ObjRenderer r = new ObjRenderer(context);
			// Each model renderer takes the view size current at load time. setViewSize later
			// resizes only the head renderer.
			r.setViewport(viewWidth, viewHeight);
			r.resize(viewWidth, viewHeight);
			modelPaths.add(animation.getModelPath());
			r.setTracker(faceTracker);
			r.setTexturePath(animation.getDiffuseImagePath());
			modelRenderers.add(r);
		}
		// The callback checks this captured value. For example, with request 0 pending, clear
		// raises requestId to 1, so the late callback sees 0 ≠ 1 and returns.
		final int request = requestId;
		Obj3DManager.getInstance().requestModels(modelPaths, new Obj3DManager.ModelListener() {
			@Override
			public void onModelsLoaded(HashMap<Integer, MeshData> models) {
				if (request != requestId) {
					return;
				}
				ModelRenderer.this.onModelsLoaded(models);
			}
		});
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setViewSize(int w, int h) {
		viewWidth = w;
		viewHeight = h;
		renderer.setViewport(w, h);
		renderer.resize(w, h);
	}

	public void setFaceTracker(FaceTrackResult tracker) {
		faceTracker = tracker;
		renderer.setTracker(tracker);
	}

	//每加一个animation 就增加一个ObjRender
	public void addAnimation(AnimationInfo animation) {
		if (animation != null) {
			animations.add(animation);
		}
	}

	//逐帧进行渲染
	public void draw() {
		if (animations.isEmpty()) {
			return;
		}
		loadModels();    //添加3Dmodel的路径  并且创建了 相应的的 objrenders
		if (!modelsReady || modelsById.isEmpty()) {
			return;
		}
		// Only the depth buffer is cleared, so the models draw over the existing colour image.
		// Depth test and blending are switched off again afterwards.
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		renderer.updateFromTracker();
		renderer.setZoom(scale);
		renderer.render();
		for (int i = 0; i < modelRenderers.size(); i++) {
			ObjRenderer model = modelRenderers.get(i);
			// Lighting comes from the animation at the same index. Blocks that are ready keep
			// drawing after clear only until modelRenderers is emptied.
			if (animations.size() > i) {
				AnimationInfo animation = animations.get(i);
				model.setAmbientLight(animation.ambientLight);
				model.setDiffuseLight(animation.diffuseLight);
				model.setSpecularLight(animation.specularLight);
			}
			model.setZoom(scale);
			model.updateFromTracker();
			model.render();
		}

		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
	}

	//清除所有
	public void clear() {
		animations.clear();
		modelRenderers.clear();
		modelPaths.clear();
		modelsById.clear();
		modelsReady = false;
		// Makes any callback still pending from before this call ignore its result, and lets the
		// next draw request models afresh.
		requestId++;
	}
}
