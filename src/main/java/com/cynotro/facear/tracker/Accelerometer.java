package com.cynotro.facear.tracker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Which way up the device is held, from gravity. Direction codes: 1 portrait, 3 portrait upside
 * down, 0 and 2 landscape (top to the left, top to the right). Until a reading arrives the device
 * counts as portrait.
 */
public class Accelerometer {

    private static volatile int direction = 1;

    private SensorManager sensorManager;
    private boolean started;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            // Flat on a table neither axis carries gravity; the last direction stays.
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                if (Math.abs(x) > Math.abs(y)) {
                    direction = x > 0 ? 0 : 2;
                } else {
                    direction = y > 0 ? 1 : 3;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            started = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(listener);
            started = false;
        }
    }

    public static int getDirection() {
        return direction;
    }

    /**
     * The direction code in the form the face tracker takes it (0 to 3, quarter turns).
     */
    public static int getDeviceOrientation() {
        return direction;
    }

    /**
     * The direction in degrees: 90 portrait, 270 upside down, 0 and 180 landscape.
     */
    public static int getOrientation() {
        return direction * 90;
    }
}
