package com.cynotro.facear.mesh;

public class Vertex {
    public float x;
    public float y;
    public float z;

    public Vertex() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    public Vertex(float x, float y, float z) {
        set(x, y, z);
    }

    public Vertex(Vertex other) {
        set(other.x, other.y, other.z);
    }

    /**
     * Limit a vertex to be within a given bounding box.
     *
     * @param minx Minimum x.
     * @param miny Minimum y.
     * @param minz Minimum z.
     * @param maxx Maximum x.
     * @param maxy Maximum y.
     * @param maxz Maximum z.
     */
    public void clampToBounds(float minx, float miny, float minz, float maxx, float maxy, float maxz) {
        // Each axis is clamped separately. For example, x=5 with range [0,1] becomes 1. If min >
        // max, the result is max.
        x = Math.min(Math.max(x, minx), maxx);
        y = Math.min(Math.max(y, miny), maxy);
        z = Math.min(Math.max(z, minz), maxz);
    }

    /**
     * Exact float comparison with no tolerance, unlike Vec3. NaN never matches, and 0 matches -0.
     */
    public final boolean isAt(float x, float y, float z) {
        return this.x == x && this.y == y && this.z == z;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Vertex))
            return false;

        Vertex other = (Vertex) obj;
        return this.isAt(other.x, other.y, other.z);
    }

    /**
     * Throws so that Vertex cannot be used as a hash key or hashed set element.
     */
    @Override
    public int hashCode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
