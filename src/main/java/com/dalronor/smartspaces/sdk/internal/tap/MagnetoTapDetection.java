/*
 * Detects taps from the magnetometer by comparing each reading's field magnitude with a running
 * value from a SignalAverager, and reports a touch when that ratio first rises above a limit.
 * Adding the first listener resets the state and starts sensor events on the background handler,
 * and removing the last one stops them. onTouchFactor keeps isTouched and touchTime between
 * events, so a new touch needs the ratio to drop back below the limit and a debounce interval to
 * pass since the last reported touch.
 */
package com.dalronor.smartspaces.sdk.internal.tap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

import com.dalronor.smartspaces.domain.internal.bluetooth.averager.SignalAverager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class MagnetoTapDetection {

    /**
     * Sent to listeners: the ratio that crossed the limit and the sensor event's timestamp, which
     * is in nanoseconds rather than the elapsedRealtime milliseconds used for debouncing.
     */
    public static class Touch {
        public final float factor;
        public final long timestamp;

        private Touch(final float factor, final long timestamp) {
            this.factor = factor;
            this.timestamp = timestamp;
        }

    }

    public interface MagnetoTouchListener {
        void onMagnetoTouch(Touch touch);
    }

    /**
     * Whether this set is empty decides whether the sensor is registered.
     */
    private final Set<MagnetoTouchListener> listeners = Collections.synchronizedSet(new HashSet<MagnetoTouchListener>());

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Handler bgHandler;
    @SuppressWarnings("FieldCanBeLocal")
    private final SensorEventListener eventListener;

    private final int kalmanFactor = 250;
    private SignalAverager signalAverager;

    // settings

    private float touchFactorLimit = 2.075f;
    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime.
     */
    private long debounce = 1000;

    // state

    private boolean isTouched = false;
    private long touchTime = 0;

    public MagnetoTapDetection(final Context context) {
        this(context, TapHandler.INSTANCE.getHandler());
    }

    public MagnetoTapDetection(final Context context, final Handler bgHandler) {
        this.eventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(final SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Length of the field vector, e.g. (30, 40, 0) gives 50.
                final float raw = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
                final float average = signalAverager.average(raw);
                // For example, raw 100 over an average of 40 gives 2.5, above the default limit of
                // 2.075. A zero average gives Infinity, which counts as touching, or NaN for 0/0,
                // which never does.
                final float touchFactor = raw / average;
                onTouchFactor(touchFactor, event.timestamp);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        this.bgHandler = bgHandler;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor manager or no magnetometer, sensor stays null, onActive and onInactive do
        // nothing, and listeners are never called.
        this.sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void onActive() {
        if (sensor != null) {
            isTouched = false;
            touchTime = 0;
            // A new averager is made on each activation, so readings from an earlier session do
            // not carry over.
            signalAverager = SignalAverager.Companion.create(kalmanFactor);
            // Passing bgHandler makes onSensorChanged, and so every listener callback, run on that
            // handler's thread.
            sensorManager.registerListener(eventListener, sensor, SensorManager.SENSOR_DELAY_GAME, this.bgHandler);
        }
    }

    private void onInactive() {
        if (sensor != null) {
            sensorManager.unregisterListener(eventListener);
        }
    }

    private void onTouchFactor(final float touchFactor, final long timestamp) {
        final boolean touching = touchFactor > touchFactorLimit;
        final boolean wasTouching = isTouched;
        // This is updated on every event, so a held touch fires only once and the ratio must fall
        // below the limit before another rising edge.
        isTouched = touching;
        if (!wasTouching && touching) {
            // transition from free to touched
            final long time = SystemClock.elapsedRealtime();
            // A rising edge inside the window is dropped and does not move touchTime. With the
            // 1000 ms default, touches at 5000 and 5800 ms give one event, and a third at 6100 ms
            // fires.
            if ((touchTime + debounce) < time) {
                final Touch touch = new Touch(touchFactor, timestamp);
                // Listeners are copied to an array first so that one can add or remove listeners
                // from inside its callback.
                for (MagnetoTouchListener listener : listeners.toArray(new MagnetoTouchListener[0])) {
                    listener.onMagnetoTouch(touch);
                }
                // reset debounce
                touchTime = time;
            }
        }
    }

    public void addListener(final MagnetoTouchListener listener) {
        // This is checked before the add so only the first listener starts the sensor. Adding a
        // listener that is already present leaves the set unchanged.
        if (listeners.isEmpty()) {
            onActive();
        }
        listeners.add(listener);
    }

    public void removeListener(final MagnetoTouchListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            onInactive();
        }
    }

    /**
     * Both values are read on each event, so they apply from the next reading without
     * re-registering.
     */
    public void setSettings(final float touchFactorLimit, final long debounce) {
        this.touchFactorLimit = touchFactorLimit;
        this.debounce = debounce;
    }

}
