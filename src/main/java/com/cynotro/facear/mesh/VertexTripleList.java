/*
 * Holds a fixed number of face corners, each a position with an optional UV and normal, and writes
 * them into shared float buffers.
 */
package com.cynotro.facear.mesh;

import java.nio.FloatBuffer;

public class VertexTripleList {
    int size;
    int capacity;

    Vertex[] vertices;
    Vertex[] uvs;
    Vertex[] normals;

    public VertexTripleList(int capacity) {
        this.capacity = capacity;
        this.size = 0;

        this.vertices = new Vertex[capacity];
        this.uvs = new Vertex[capacity];
        this.normals = new Vertex[capacity];
    }

    public void fillBuffers(FloatBuffer vbuffer, FloatBuffer uvbuffer, FloatBuffer nbuffer) {
        // Loops over the full capacity rather than size, so every slot must be filled by add
        // first; each corner writes 3 position floats, 2 UV floats and 3 normal floats, skipping a
        // null UV or normal.
        for (int i = 0; i < capacity; ++i) {
            vbuffer.put(vertices[i].x);
            vbuffer.put(vertices[i].y);
            vbuffer.put(vertices[i].z);

            if ((uvbuffer != null) && (uvs[i] != null)) {
                uvbuffer.put(uvs[i].x);
                uvbuffer.put(uvs[i].y);
            }

            if ((nbuffer != null) && (normals[i] != null)) {
                nbuffer.put(normals[i].x);
                nbuffer.put(normals[i].y);
                nbuffer.put(normals[i].z);
            }
        }
    }

    public boolean add(Vertex vertex, Vertex uv, Vertex normal) {
        // Once size reaches capacity, further corners are refused with false and not stored.
        if (size >= capacity) {
            return false;
        }

        this.vertices[size] = vertex;
        this.uvs[size] = uv;
        this.normals[size] = normal;

        ++size;

        return true;
    }
}
