/*
 * Groups one mesh's position, UV, normal and index buffers with its counts, texture size and
 * material id; UVs and normals count as present only when their buffer is non-null.
 */
package com.cynotro.facear.mesh;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class VertexBuffers {

    public FloatBuffer positions;

    public FloatBuffer uvBuffer;

    public FloatBuffer normalBuffer;

    public IntBuffer indexBuffer;

    public int vertexCount;

    public int faceCount;

    public int textureWidth;

    public int textureHeight;

    public int materialId;

    public boolean hasUvs() {
        return uvBuffer != null;
    }

    public boolean hasNormals() {
        return normalBuffer != null;
    }
}
