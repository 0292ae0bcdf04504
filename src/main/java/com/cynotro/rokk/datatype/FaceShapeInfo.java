/*
 * Holds two path strings for a face shape: the .fsh file and its points file.
 */
package com.cynotro.rokk.datatype;

public class FaceShapeInfo
{
    // .fsh的路径
    public String faceShapeFsh;

    //points路径
    public String faceShapePoints;
}
