/*
 * Singleton cache of OBJ meshes keyed by the path string as requested. requestModels queues a task
 * on one lazily created single-thread executor, so requests run one after another in call order.
 * For each path the task calls load, which returns the cached MeshData or reads the stream, parses
 * it with ObjLoader and merges its objects through toMeshData before caching it. getHeadModel only
 * reads the cache, so it returns null until a request has loaded the head path. release empties
 * the cache and drops the executor, and the next request creates a fresh one.
 */
package com.cynotro.facear.obj3d;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.mesh.MeshBufferBuilder;
import com.cynotro.facear.mesh.MeshData;
import com.cynotro.facear.mesh.ObjLoader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads OBJ models (assets, or files when the path starts with "/") off the render thread and
 * keeps them by path. The head model, drawn as an occluder under 3D stickers, is one of them.
 */
public class Obj3DManager {

    /**
     * Cache key for the head model; getHeadModel finds it only if a request passed exactly this
     * string.
     */
    private static final String HEAD_MODEL_PATH = "obj/aligned_full_head.obj";

    private static Obj3DManager instance;

    /**
     * Written on the loader thread and read from other threads through getHeadModel, hence a
     * concurrent map; failed loads leave no entry.
     */
    private final Map<String, MeshData> models = new ConcurrentHashMap<>();
    /**
     * Null until the first request, and again after release.
     */
    private ExecutorService loader;

    public interface ModelListener {
        /**
         * Keys are indexes into the requested path list; paths that failed to load are missing.
         */
        void onModelsLoaded(HashMap<Integer, MeshData> models);
    }

    public static synchronized Obj3DManager getInstance() {
        if (instance == null) {
            instance = new Obj3DManager();
        }
        return instance;
    }

    public MeshData getHeadModel() {
        return models.get(HEAD_MODEL_PATH);
    }

    /**
     * The listener is called on the loader thread.
     */
    public synchronized void requestModels(List<String> paths, final ModelListener listener) {
        // Copied so the caller can change its list after the call without changing what the queued
        // task loads.
        final List<String> request = new ArrayList<>(paths);
        // Also recreates the executor after release has shut the old one down.
        if (loader == null) {
            loader = Executors.newSingleThreadExecutor();
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, MeshData> result = new HashMap<>();
                // Keys are positions in the request: for paths [a, b, c] where b fails, the result
                // is {0: a's mesh, 2: c's mesh}.
                for (int i = 0; i < request.size(); i++) {
                    MeshData model = load(request.get(i));
                    if (model != null) {
                        result.put(i, model);
                    }
                }
                // The listener is called even when every path failed; it then gets an empty map.
                if (listener != null) {
                    listener.onModelsLoaded(result);
                }
            }
        });
    }

    /**
     * Drops the loaded models and stops pending loads.
     */
    public synchronized void release() {
        models.clear();
        if (loader != null) {
            loader.shutdownNow();
            loader = null;
        }
    }

    private MeshData load(String path) {
        // A path that loaded before is served from the cache without reading it again.
        MeshData model = models.get(path);
        if (model != null) {
            return model;
        }
        // A leading "/" selects the file system, anything else the app's assets;
        // try-with-resources closes the stream whether parsing succeeds or fails.
        try (InputStream in = path.startsWith("/") ? new FileInputStream(path)
                : AppContextHolder.getContext().getAssets().open(path)) {
            model = toMeshData(path, ObjLoader.loadObjMeshes(in));
            models.put(path, model);
            return model;
        } catch (Exception e) {
            Logger.logError("model not loaded: " + path);
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Joins the objects of one file into a single unindexed triangle list.
     */
    private static MeshData toMeshData(String name, List<MeshBufferBuilder> meshes) {
        int vertexCount = 0;
        // With no objects, both flags start false and every array has length zero.
        boolean hasUvs = !meshes.isEmpty();
        boolean hasNormals = !meshes.isEmpty();
        for (MeshBufferBuilder mesh : meshes) {
            vertexCount += mesh.vertexCount;
            // Uvs and normals are kept only if every object has them, since each shared array must
            // line up with the positions; for objects of 3 and 6 vertices where only the first has
            // normals, normals end up null.
            hasUvs &= mesh.uvs != null;
            hasNormals &= mesh.normals != null;
        }
        MeshData data = new MeshData();
        data.name = name;
        // The list is unindexed, so the element count equals the vertex count.
        data.indexCount = vertexCount;
        data.vertices = new float[vertexCount * 3];
        data.uvs = hasUvs ? new float[vertexCount * 2] : null;
        data.normals = hasNormals ? new float[vertexCount * 3] : null;
        // Running vertex offset: with objects of 3 and 6 vertices, the second object's copy starts
        // at float 9 of vertices and float 6 of uvs.
        int vertex = 0;
        for (MeshBufferBuilder mesh : meshes) {
            // Rewinding makes get copy from the buffer's start even if it was read before.
            mesh.positions.rewind();
            mesh.positions.get(data.vertices, vertex * 3, mesh.vertexCount * 3);
            if (hasUvs) {
                mesh.uvs.rewind();
                mesh.uvs.get(data.uvs, vertex * 2, mesh.vertexCount * 2);
            }
            if (hasNormals) {
                mesh.normals.rewind();
                mesh.normals.get(data.normals, vertex * 3, mesh.vertexCount * 3);
            }
            vertex += mesh.vertexCount;
        }
        return data;
    }
}
