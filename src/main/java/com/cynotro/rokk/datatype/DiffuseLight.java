/*
 * Position, colour and intensity values for diffuse light, in the same shape as SpecularLight.
 */
package com.cynotro.rokk.datatype;

/**
 * Desription : 漫反射不为0
 */
public class DiffuseLight {

    public float x;
    public float y;
    public float z;
    public float red;
    public float green;
    public float blue;
    public float alpha;
    public float lightIntensity;
}
