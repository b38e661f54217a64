/*
 * Opens the camera in onResume, shows its preview on the SurfaceView and runs zxing's QR reader on
 * every preview frame until one decodes. The decoded text is then set as the result under "qrcode"
 * and the screen finishes. onPause releases the camera, so every resume opens it again. If no
 * camera opens, or the preview surface cannot be attached, the screen finishes without setting a
 * result.
 */
package com.dratanor.foodchain;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code from the camera preview and returns its text under "qrcode".
 */
@SuppressWarnings("deprecation")
public class CameraTestActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceView surfaceview_camera_preview;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_test);
		surfaceview_camera_preview = (SurfaceView) findViewById(R.id.surfaceview_camera_preview);
		surfaceview_camera_preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() returns null on a device with no back-facing camera, and the screen then
		// closes at once.
		camera = Camera.open();
		if (camera == null) {
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame is read as luminance: the default NV21 preview buffer starts with its Y
		// plane, so width by height bytes from offset 0 form the grey image.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The callback is detached before finishing so that frames still arriving before
			// onPause cannot set the result a second time.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("qrcode", text));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		} finally {
			// The reader is reset after every attempt, decoded or not, so state from this frame
			// does not carry into the next decode.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
