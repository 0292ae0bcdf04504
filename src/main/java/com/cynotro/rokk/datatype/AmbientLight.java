/*
 * Colour and intensity values for ambient light, with no x, y or z fields like the diffuse and
 * specular types.
 */
package com.cynotro.rokk.datatype;

public class AmbientLight {

    public float red;
    public float green;
    public float blue;
    public float alpha;
    public float lightIntensity;
}
