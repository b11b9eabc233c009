/*
 * Detects shakes from the accelerometer through one shared listener object. getInstance creates it
 * and registers it with the sensor service, onSensorChanged turns each reading into a magnitude in
 * units of g and fires the listener, and stop unregisters and drops it. The singleton, its
 * listener and lastShakeTime are shared state, so after stop a later getInstance builds a new
 * object whose listener has to be set again.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detection on the accelerometer: getInstance starts listening, stop ends it. A shake is an
 * acceleration above 2.5 g; shakes less than a second apart count once.
 */
public class SensorManagerHelper implements SensorEventListener {
    private static final float SHAKE_G = 2.5f;
    private static final long SHAKE_GAP_MS = 1000;
    private static SensorManagerHelper instance;

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private long lastShakeTime;

    private SensorManagerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no accelerometer, nothing is registered and the object never
        // reports a shake.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static synchronized SensorManagerHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived singleton from holding on to an
            // activity.
            instance = new SensorManagerHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            if (instance.sensorManager != null) {
                instance.sensorManager.unregisterListener(instance);
            }
            instance = null;
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The length of the three-axis vector is divided by standard gravity. A phone at rest
        // reads about 9.81 m/s², so g is about 1.0; a reading of 30 m/s² gives about 3.06, which
        // counts as a shake.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so the first shake always passes. It moves only when a shake
        // is reported, so continuous shaking fires at most once per second.
        if (g > SHAKE_G && now - lastShakeTime > SHAKE_GAP_MS) {
            lastShakeTime = now;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
