/*
 * A 3D vector whose equality tolerates tiny float differences, plus a helper that sums a set of
 * vectors into one unit vector.
 */
package com.cynotro.facear.mesh;

import java.util.Set;

public class Vec3 {
    public static final float EPSILON = 0.0000001f;
    float x;
    float y;
    float z;

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static float[] normalizedSum(Set<Vec3> s) {
        float[] ret = new float[3];
        for(Vec3 v : s) {
            ret[0] += v.x;
            ret[1] += v.y;
            ret[2] += v.z;
        }
        return ObjLoader.normalize(ret);
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof Vec3) {
            Vec3 that = (Vec3) other;
            return Math.abs(this.x - that.x) < EPSILON
                    && Math.abs(this.y - that.y) < EPSILON
                    && Math.abs(this.z - that.z) < EPSILON;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps vectors that are equal within EPSILON in the same bucket, which a
        // value-based hash could split apart; hashed sets then compare entries by equals.
        return 1;
    }
}
