/*
 * Reads Wavefront OBJ text into mesh data. loadTexCoords reads an asset by name and expands each
 * triangle's texture coordinates into a per-corner UV array on a given MeshData. loadObjMeshes
 * parses v, vt, vn, f and o lines from a stream, gathers triangle faces per object as
 * VertexTripleList entries and turns each object into a MeshBufferBuilder. Both paths flip the V
 * coordinate to 1 - v.
 */
package com.cynotro.facear.mesh;

import android.util.Log;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ObjLoader {

    /**
     * Returns the same MeshData it was given; on any read or parse error the exception is logged
     * and meshdata.uvs keeps its prior value.
     */
    public static MeshData loadTexCoords(String objFile,MeshData meshdata) {
        ArrayList<Float> temp = new ArrayList<>();
        ArrayList<Float> uvs = new ArrayList<>();
        long t = System.currentTimeMillis();
        try {
            InputStream input = AppContextHolder.getContext().getResources().getAssets().open(objFile);
            InputStreamReader inputStreamReader = new InputStreamReader(input);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (!line.startsWith("vt") && !line.startsWith("f")) {//只处理纹理坐标和面
                    continue;
                }
                // Splits on runs of spaces only, so data[0] is the keyword and data[1..3] are the
                // first three face corners.
                String[] data = line.split("[ ]+");
                if (data[0].trim().equals("vt")) {
                    temp.add(Float.parseFloat(data[1]));
                    // The V coordinate is flipped, so vt 0.25 0.8 is stored as 0.25 and about 0.2.
                    temp.add(1 - Float.parseFloat(data[2]));
                } else if (data[0].trim().equals("f")) {
                    //读取索引
                    int index1 = Integer.parseInt(data[1].split("/")[1]) - 1;
                    // Corners read as vertex/uv/..., with a 1-based uv index: corner 4/3/1 picks
                    // temp[4] and temp[5], the third stored pair. Only three corners are read,
                    // giving six floats per face.
                    uvs.add(temp.get(index1 * 2));
                    uvs.add(temp.get(index1 * 2 + 1));
                    int index2 = Integer.parseInt(data[2].split("/")[1]) - 1;
                    uvs.add(temp.get(index2 * 2));
                    uvs.add(temp.get(index2 * 2 + 1));
                    int index3 = Integer.parseInt(data[3].split("/")[1]) - 1;
                    uvs.add(temp.get(index3 * 2));
                    uvs.add(temp.get(index3 * 2 + 1));
                }
            }
            Logger.logWithTag("lalala", "lalala time2 =" + (System.currentTimeMillis() - t));
            float[] uvFloats = new float[uvs.size()];
            for (int i = 0, len = uvFloats.length; i < len; ++i) {
                uvFloats[i] = uvs.get(i);
            }
            meshdata.uvs = uvFloats;
        } catch (Exception e) {
            Log.d("load error", "load error");
            e.printStackTrace();
        }
        return meshdata;
    }

    /**
     * Parse an obj file from the given input stream.
     * <p>
     * NOTE: Only triangle style obj is supported!
     * <p>
     * NOTE: vt (texture coordinates) and vn (vertex normals) are optional
     *
     * @param objFileStream An input stream which represents the obj file
     * @return Buffer builders filled with the vertex, uv, and normals given in the file
     */
    public static ArrayList<MeshBufferBuilder> loadObjMeshes(InputStream objFileStream) throws IOException {
        // Each o line closes the faces gathered so far into one builder, and the last object is
        // closed after the loop; faces listed before the first o go into the first object, and a
        // file with no o line returns an empty list.
        long t = System.currentTimeMillis();
        BufferedReader objFileReader = new BufferedReader(new InputStreamReader(objFileStream));
        ArrayList<Vertex> vArray = new ArrayList<Vertex>();
        ArrayList<Vertex> uvArray = new ArrayList<Vertex>();
        ArrayList<Vertex> vnArray = new ArrayList<Vertex>();
        ArrayList<VertexTripleList> tmpFaceList = new ArrayList<>();
        ArrayList<MeshBufferBuilder> faceLists = new ArrayList<>();
        boolean sawFirstObject = false;
        // Reading stops when the reader reports nothing ready or readLine returns null.
        while (objFileReader.ready()) {
            String line = objFileReader.readLine();

            if (line == null) {
                break;
            }

            StringTokenizer tokenizer = new StringTokenizer(line);
            if (!tokenizer.hasMoreTokens()) {
                continue;
            }
            String key = tokenizer.nextToken();

            if (key.equals("o")) {
                if (sawFirstObject) {
                    MeshBufferBuilder faceList = new MeshBufferBuilder();
                    // The v, vt and vn lists are shared across objects, so face indices stay
                    // file-global, and the UV and normal flags reflect every vt and vn line read
                    // so far.
                    faceList.fromFaces(tmpFaceList, uvArray.size() > 0, vnArray.size() > 0);
                    faceLists.add(faceList);
                    tmpFaceList = new ArrayList<>();
                } else {
                    sawFirstObject = true;
                }
            } else if (key.equals("v")) {
                vArray.add(parseVertex(tokenizer));
            } else if (key.equals("vn")) {
                vnArray.add(parseVertex(tokenizer));
            } else if (key.equals("vt")) {
                uvArray.add(parseTexCoord(tokenizer));
            } else if (key.equals("f")) {
                // countTokens counts the corners left after the f keyword, so exactly three must
                // remain; quads and larger polygons throw.
                if (tokenizer.countTokens() != 3) {
                    throw new UnsupportedOperationException("Only triangles supported");
                }

                VertexTripleList faceTriple = new VertexTripleList(3);

                while (tokenizer.hasMoreTokens()) {
                    StringTokenizer faceTokenizer = new StringTokenizer(tokenizer.nextToken(), "/");
                    int v_num = Integer.parseInt(faceTokenizer.nextToken());
                    // A missing uv or normal field is marked -1, which becomes a null entry in the
                    // triple.
                    int vt_num = faceTokenizer.hasMoreTokens() ? Integer.parseInt(faceTokenizer.nextToken()) : -1;
                    int vn_num = faceTokenizer.hasMoreTokens() ? Integer.parseInt(faceTokenizer.nextToken()) : -1;

                    // OBJ indices are 1-based, so index 1 maps to list position 0.
                    Vertex v = vArray.get(v_num - 1);
                    Vertex vt = vt_num == -1 ? null : uvArray.get(vt_num - 1);
                    Vertex vn = vn_num == -1 ? null : vnArray.get(vn_num - 1);

                    faceTriple.add(v, vt, vn);
                }

                tmpFaceList.add(faceTriple);
            }
        }
        if (sawFirstObject) {
            MeshBufferBuilder faceList = new MeshBufferBuilder();
            faceList.fromFaces(tmpFaceList, uvArray.size() > 0, vnArray.size() > 0);
            faceLists.add(faceList);
        }
        Log.d("objload", "objload = " + (System.currentTimeMillis() - t));
        return faceLists;
    }

    /**
     * For (1,0,0) and (0,1,0) this returns (0,0,1).
     */
    public static float[] crossProduct(float x1, float y1, float z1, float x2, float y2, float z2) {
        return new float[]{y1 * z2 - y2 * z1, z1 * x2 - z2 * x1, x1 * y2 - x2 * y1};
    }

    /**
     * Divides each component by the vector length: (3,0,4) has length 5 and becomes (0.6,0,0.8). A
     * zero vector gives NaN components under float division.
     */
    public static float[] normalize(float[] v) {
        float sum = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return new float[]{v[0] / sum, v[1] / sum, v[2] / sum};
    }

    /**
     * Absent fields stay 0, and the 1 - v flip applies only when a second value exists, so vt 0.5
     * yields (0.5,0,0).
     */
    private static Vertex parseTexCoord(StringTokenizer st) {
        Vertex v = new Vertex();
        if (st.hasMoreTokens()) {
            v.x = Float.parseFloat(st.nextToken());
            if (st.hasMoreTokens()) {
                v.y = 1 - Float.parseFloat(st.nextToken());
                if (st.hasMoreTokens()) {
                    v.z = Float.parseFloat(st.nextToken());
                }
            }
        }
        return v;
    }

    private static Vertex parseVertex(StringTokenizer st) {
        Vertex v = new Vertex();
        if (st.hasMoreTokens()) {
            v.x = Float.parseFloat(st.nextToken());
            if (st.hasMoreTokens()) {
                v.y = Float.parseFloat(st.nextToken());
                if (st.hasMoreTokens()) {
                    v.z = Float.parseFloat(st.nextToken());
                }
            }
        }
        return v;
    }
}
