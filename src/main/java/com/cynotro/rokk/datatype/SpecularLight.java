/*
 * Position, colour and intensity values for specular light, in the same shape as DiffuseLight.
 */
package com.cynotro.rokk.datatype;

/**
 * Desription : 镜面反射 必须不为0
 */
public class SpecularLight {

    public float x;
    public float y;
    public float z;
    public float red;
    public float green;
    public float blue;
    public float alpha;
    public float lightIntensity;
}
