// Stand-in for the SenseTime SDK (com.sensetime.stmobile), which is proprietary and not served.
package com.sensetime.stmobile.model;

public class STPoint {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
