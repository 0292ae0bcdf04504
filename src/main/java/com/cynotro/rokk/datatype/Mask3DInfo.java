/*
 * Holds a named mask's 3D meshes keyed by integer index; the map starts empty and is never null.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.facear.mesh.MeshData;

import java.util.HashMap;

/**
 * Description : 一个贴纸的二进制obj map
 */
public class Mask3DInfo {

    public String maskName;
    public HashMap<Integer, MeshData> mObj3DHashMap = new HashMap<Integer, MeshData>();
}
