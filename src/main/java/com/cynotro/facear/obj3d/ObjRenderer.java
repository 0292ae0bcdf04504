/*
 * Draws one OBJ mesh on the first tracked face. updateFromTracker must run before render on each
 * frame: it rebuilds modelMatrix from the face and sets the faceVisible flag that render requires.
 * render, on the GL thread, builds the program on first use, wraps the mesh arrays in float
 * buffers whenever the model object changes, and loads the texture after the path changes. It then
 * multiplies projection, view and model into the MVP, uploads the lights and draws the whole mesh
 * as unindexed triangles from client-side buffers. Afterwards it resets the attribute, texture and
 * program bindings.
 */
package com.cynotro.facear.obj3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.facear.mesh.MeshData;
import com.cynotro.facear.tracker.FacePointUtil;
import com.cynotro.facear.tracker.FaceTrackResult;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.AmbientLight;
import com.cynotro.rokk.datatype.DiffuseLight;
import com.cynotro.rokk.datatype.SpecularLight;
import com.sensetime.stmobile.model.STMobile106;

import java.nio.FloatBuffer;

/**
 * Draws one OBJ model on the first tracked face, lit by an ambient, a diffuse and a specular
 * light. Model units are eye distances of the face, with the origin on the nose tip (landmark 46);
 * the model turns with the head pose. With skipTexCoords set the model only writes depth, so it
 * hides the parts of other models behind the head. GL work happens in render(), on the GL thread.
 */
public class ObjRenderer {

    /**
     * Index into the landmark array that updateFromTracker uses as the model's origin.
     */
    private static final int NOSE_TIP = 46;

    private Context context;
    private boolean skipTexCoords;
    private MeshData model;
    /**
     * Model whose arrays are in the float buffers; render compares it by reference, so editing the
     * arrays of the same MeshData object does not rebuild them.
     */
    private MeshData uploadedModel;
    private String texturePath;
    /**
     * 0 means no texture, and render then draws with uUseTexture 0.
     */
    private int textureId;
    /**
     * Set by loadTexture before it tries, so a failed load is not repeated every frame;
     * setTexturePath clears it.
     */
    private boolean textureLoaded;

    private int program;
    private int positionLoc, texCoordLoc, normalLoc;
    private int mvpMatrixLoc, modelMatrixLoc, textureLoc, useTextureLoc;
    private int ambientLoc, diffuseLoc, diffusePosLoc, specularLoc, specularPosLoc;

    private FloatBuffer vertexBuffer;
    private FloatBuffer uvBuffer;
    private FloatBuffer normalBuffer;

    private FaceTrackResult tracker;
    /**
     * Set only when updateFromTracker found a usable face; render draws nothing while it is false.
     */
    private boolean faceVisible;
    /**
     * Multiplies the per-face scale in updateFromTracker.
     */
    private float zoom = 1.0f;
    private float aspect = 1.0f;

    /**
     * Rebuilt from scratch on each successful updateFromTracker.
     */
    private final float[] modelMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] viewModelMatrix = new float[16];

    /**
     * Colour in rgb and intensity in the fourth component; the specular default has intensity 0.
     */
    private float[] ambient = {1.0f, 1.0f, 1.0f, 0.6f};
    private float[] diffuse = {1.0f, 1.0f, 1.0f, 0.4f};
    private float[] diffusePosition = {0.0f, 0.0f, 1.0f};
    private float[] specular = {1.0f, 1.0f, 1.0f, 0.0f};
    private float[] specularPosition = {0.0f, 0.0f, 1.0f};

    public ObjRenderer(Context context) {
        this.context = context;
        Matrix.setIdentityM(modelMatrix, 0);
        // The eye sits at z 10 and looks at the origin with y up, so with near 1 and far 20 the
        // box covers world z from 9 down to -10.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 10, 0, 0, 0, 0, 1, 0);
        // Starts square; resize replaces it once the view size is known.
        Matrix.orthoM(projectionMatrix, 0, -aspect, aspect, -1, 1, 1, 20);
    }

    public void setSkipTexCoords(boolean skip) {
        skipTexCoords = skip;
    }

    public void setModel(MeshData model) {
        this.model = model;
    }

    /**
     * Asset path, or a file path starting with "/"; empty for no texture.
     */
    public void setTexturePath(String path) {
        texturePath = path;
        // Makes the next render delete the current texture and load from the new path.
        textureLoaded = false;
    }

    /**
     * The pipeline sets the GL viewport of the target it draws into; only the aspect of this size
     * is used, as in resize.
     */
    public void setViewport(int width, int height) {
        resize(width, height);
    }

    /**
     * The projection keeps the view's aspect: y runs from -1 to 1, x by the width over height.
     */
    public void resize(int width, int height) {
        // A zero or negative size keeps the previous projection and avoids dividing by zero; for
        // 1080x1920, aspect is 0.5625 and x spans -0.5625 to 0.5625.
        if (width > 0 && height > 0) {
            aspect = (float) width / height;
            Matrix.orthoM(projectionMatrix, 0, -aspect, aspect, -1, 1, 1, 20);
        }
    }

    public void setTracker(FaceTrackResult tracker) {
        this.tracker = tracker;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setAmbientLight(AmbientLight light) {
        // A null light keeps the current values; the same holds for the other two lights.
        if (light != null) {
            ambient = new float[]{light.red, light.green, light.blue, light.lightIntensity};
        }
    }

    public void setDiffuseLight(DiffuseLight light) {
        if (light != null) {
            diffuse = new float[]{light.red, light.green, light.blue, light.lightIntensity};
            diffusePosition = new float[]{light.x, light.y, light.z};
        }
    }

    public void setSpecularLight(SpecularLight light) {
        if (light != null) {
            specular = new float[]{light.red, light.green, light.blue, light.lightIntensity};
            specularPosition = new float[]{light.x, light.y, light.z};
        }
    }

    /**
     * Places the model on the first face of the tracker; with no face the model is not drawn.
     */
    public void updateFromTracker() {
        // Cleared first, so every early return below hides the model for this frame.
        faceVisible = false;
        if (tracker == null || tracker.faces == null || tracker.faces.length == 0 || tracker.faces[0] == null) {
            return;
        }
        // The frame is drawn portrait: its width and height are the tracker's swapped.
        int frameWidth = tracker.height;
        int frameHeight = tracker.width;
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        STMobile106 face = tracker.faces[0];
        PointF[] points = FacePointUtil.fromStPoints(face.points_array);
        // Pixels to view units: x is mapped from [0, width] to [-1, 1] and stretched by aspect to
        // the projection's x range, and y is flipped because pixel rows grow downward. In a
        // 720x1280 frame at aspect 0.5625, a nose at (360, 320) gives x 0 and y 0.5.
        float x = (points[NOSE_TIP].x * 2.0f / frameWidth - 1.0f) * aspect;
        float y = 1.0f - points[NOSE_TIP].y * 2.0f / frameHeight;
        // Eye distance in view units, times zoom: 128 px in a 1280-high frame gives 0.2 at zoom 1,
        // so one model unit spans a tenth of the view's height.
        float unit = face.eye_dist * 2.0f / frameHeight * zoom;

        // Each call multiplies on the right, so a vertex is scaled first, then turned by yaw,
        // pitch and roll, then moved to the nose.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x, y, 0);
        // Angles are in degrees, as Matrix.rotateM takes them; the half turn is added to the roll
        // only.
        Matrix.rotateM(modelMatrix, 0, 180 + face.roll, 0, 0, 1);
        Matrix.rotateM(modelMatrix, 0, face.pitch, 1, 0, 0);
        Matrix.rotateM(modelMatrix, 0, face.yaw, 0, 1, 0);
        Matrix.scaleM(modelMatrix, 0, unit, unit, unit);
        faceVisible = true;
    }

    public void render() {
        // Nothing is drawn until a model is set and the latest updateFromTracker found a face.
        if (model == null || model.vertices == null || !faceVisible) {
            return;
        }
        // program stays 0 after a failed build, so the build is tried again on the next frame.
        if (program == 0 && !createProgram()) {
            return;
        }
        // Buffers are built once per model object; a new object from setModel is picked up on the
        // next draw.
        if (uploadedModel != model) {
            vertexBuffer = GlUtil.createFloatBuffer(model.vertices);
            uvBuffer = model.uvs != null ? GlUtil.createFloatBuffer(model.uvs) : null;
            normalBuffer = model.normals != null ? GlUtil.createFloatBuffer(model.normals) : null;
            uploadedModel = model;
        }
        // A depth-only model never loads a texture.
        if (!skipTexCoords && !textureLoaded) {
            loadTexture();
        }

        GLES20.glUseProgram(program);
        // MVP is projection times view times model, which applies model first to a vertex; the
        // model matrix alone also goes to the shader as uModelMatrix.
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, modelMatrix, 0);
        GLES20.glUniform4fv(ambientLoc, 1, ambient, 0);
        GLES20.glUniform4fv(diffuseLoc, 1, diffuse, 0);
        GLES20.glUniform3fv(diffusePosLoc, 1, diffusePosition, 0);
        GLES20.glUniform4fv(specularLoc, 1, specular, 0);
        GLES20.glUniform3fv(specularPosLoc, 1, specularPosition, 0);

        // Texturing needs a loaded texture and uv data; if either is missing, the mesh is drawn
        // with uUseTexture 0.
        boolean textured = !skipTexCoords && textureId != 0 && uvBuffer != null;
        GLES20.glUniform1i(useTextureLoc, textured ? 1 : 0);
        if (textured) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureLoc, 0);
        }

        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        if (uvBuffer != null) {
            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, uvBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLoc);
        }
        if (normalBuffer != null) {
            GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 3 * 4, normalBuffer);
            GLES20.glEnableVertexAttribArray(normalLoc);
        } else {
            // With the normal array disabled, every vertex gets this constant normal (0, 0, 1).
            GLES20.glVertexAttrib3f(normalLoc, 0, 0, 1);
        }

        if (skipTexCoords) {
            // Colour writes are off during the draw, so the mesh can only affect depth; they are
            // turned back on right after so that later draws are not hidden.
            GLES20.glColorMask(false, false, false, false);
        }
        // Vertex count is the number of position floats over 3, which fits an unindexed list like
        // the one toMeshData builds.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, model.vertices.length / 3);
        if (skipTexCoords) {
            GLES20.glColorMask(true, true, true, true);
        }

        // All three arrays are disabled, including ones not enabled this frame, so no array is
        // left enabled for the next renderer.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glDisableVertexAttribArray(normalLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    private boolean createProgram() {
        program = GlUtil.createProgram(context, R.raw.vert_obj, R.raw.frag_obj);
        // Leaves program at 0 on failure, which makes render retry.
        if (program == 0) {
            return false;
        }
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        normalLoc = GLES20.glGetAttribLocation(program, "aNormal");
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        modelMatrixLoc = GLES20.glGetUniformLocation(program, "uModelMatrix");
        textureLoc = GLES20.glGetUniformLocation(program, "uTexture");
        useTextureLoc = GLES20.glGetUniformLocation(program, "uUseTexture");
        ambientLoc = GLES20.glGetUniformLocation(program, "uAmbient");
        diffuseLoc = GLES20.glGetUniformLocation(program, "uDiffuse");
        diffusePosLoc = GLES20.glGetUniformLocation(program, "uDiffusePosition");
        specularLoc = GLES20.glGetUniformLocation(program, "uSpecular");
        specularPosLoc = GLES20.glGetUniformLocation(program, "uSpecularPosition");
        return true;
    }

    private void loadTexture() {
        // Marked first, so an empty path or an undecodable file is not retried every frame.
        textureLoaded = true;
        // The old texture is deleted even when the path is unchanged, so each setTexturePath call
        // costs one reload.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        if (TextUtils.isEmpty(texturePath)) {
            return;
        }
        // Asset paths go through GlUtil.loadTexture; paths starting with "/" are decoded here from
        // the file system.
        if (!texturePath.startsWith("/")) {
            textureId = GlUtil.loadTexture(context, texturePath);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(texturePath);
        if (bitmap == null) {
            Logger.logError("model texture not decoded: " + texturePath);
            return;
        }
        textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The bitmap is copied into level 0 of the bound texture, so it can be recycled right
        // after.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
    }
}
