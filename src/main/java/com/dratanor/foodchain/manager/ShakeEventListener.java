/*
 * Turns accelerometer readings into shake callbacks: the reading's magnitude less standard gravity
 * must exceed SHAKE_THRESHOLD, and a further report waits until MIN_INTERVAL_NS has passed since
 * the last one by event timestamp.
 */
package com.dratanor.foodchain.manager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Reports a shake: an acceleration well above gravity, at most once a second.
 */
public class ShakeEventListener implements SensorEventListener {
	/** Acceleration beyond gravity, in m/s², that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 8f;
	private static final long MIN_INTERVAL_NS = 1000000000L;

	private OnShakeListener onShakeListener;
	/**
	 * Half of Long.MIN_VALUE lets the first event pass the interval check: at timestamp 0 the
	 * difference is about 4.6e18, while Long.MIN_VALUE itself would overflow to a negative
	 * difference.
	 */
	private long lastShake = Long.MIN_VALUE / 2;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) - 9.81;
		if (force > SHAKE_THRESHOLD && event.timestamp - lastShake > MIN_INTERVAL_NS) {
			lastShake = event.timestamp;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
