/*
 * Holds one model's flattened vertex, UV, normal and index arrays with its name and jassimp
 * meshes.
 */
package com.cynotro.facear.mesh;

import jassimp.AiMesh;

import java.util.List;

public class MeshData {
    public float[] vertices;
    public float[] uvs;
    public float[] normals;
    public short[] indices;
    public int indexCount;
    public String name;
    public AiMesh mesh;
    public List<AiMesh> meshes;

}
