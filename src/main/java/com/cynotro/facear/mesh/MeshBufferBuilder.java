/*
 * Packs a list of triangle faces into flat position, UV and normal float buffers, three vertices
 * per face, by letting each face write its own values and then rewinding every buffer so reading
 * starts at the front.
 */
package com.cynotro.facear.mesh;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class MeshBufferBuilder {
    public int vertexCount;

    public FloatBuffer positions;
    public FloatBuffer uvs;
    public FloatBuffer normals;

    public void fromFaces(ArrayList<VertexTripleList> faceList, boolean hasUvs, boolean hasNormals) {
        int faceCount = faceList.size();
        // Sizes follow from three corners per face: 2 faces give 6 vertices, 18 position floats
        // and 12 UV floats.
        this.vertexCount = faceCount * 3;
        positions = FloatBuffer.allocate(faceCount * 9);

        if (hasUvs) {
            this.uvs = FloatBuffer.allocate(faceCount * 6);
        }

        if (hasNormals) {
            this.normals = FloatBuffer.allocate(faceCount * 9);
        }

        for (int i = 0; i < faceCount; ++i) {
            faceList.get(i).fillBuffers(positions, uvs, normals);
        }

        positions.rewind();
        if (uvs != null) {
            uvs.rewind();
        }

        if (normals != null) {
            normals.rewind();
        }
    }
}
