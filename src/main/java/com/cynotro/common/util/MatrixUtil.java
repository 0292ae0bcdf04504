package com.cynotro.common.util;

public class MatrixUtil {
    // matrix is a column-major 4x4 matrix; point is treated as (x, y, z, 1)
    public static void transformPoint(float[] out, float[] matrix, float[] point) {

        // The translation entries 12 to 14 are added because w is 1; the w row is not computed, so
        // out needs only three slots.
        out[0] = matrix[0] * point[0] + matrix[4] * point[1] + matrix[8] * point[2]
                + matrix[12];
        out[1] = matrix[1] * point[0] + matrix[5] * point[1] + matrix[9] * point[2]
                + matrix[13];
        out[2] = matrix[2] * point[0] + matrix[6] * point[1] + matrix[10] * point[2]
                + matrix[14];
    }
}
