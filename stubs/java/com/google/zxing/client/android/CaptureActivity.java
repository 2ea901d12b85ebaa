/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity of zxing's Android app (Barcode Scanner),
 * which no registry serves; written from its caller ScanPage. It shows the capture layout, opens the
 * camera (a device: under Robolectric its shadow hands the preview frames), decodes the luminance of
 * each preview frame with zxing core and hands the first result to handleDecodeForWeb.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renrara.android.R;

import java.io.IOException;

public class CaptureActivity extends Activity {
	private static final String TAG = "CaptureActivity";

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	//解码一次后停止，直到下次 onResume
	private boolean decoding;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);
		SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(surfaceCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.w(TAG, "camera not available", e);
		}
		if (camera == null) {
			return;
		}
		camera.setPreviewCallback(previewCallback);
		if (surfaceHolder != null) {
			setPreviewDisplay(surfaceHolder);
		}
		camera.startPreview();
		decoding = true;
	}

	@Override
	protected void onPause() {
		decoding = false;
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/** Receives each decoded code; ScanPage overrides it. */
	protected void handleDecodeForWeb(String text, Result rawResult) {
	}

	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.w(TAG, "no preview display", e);
		}
	}

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			if (camera != null) {
				setPreviewDisplay(holder);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceHolder = null;
		}
	};

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera cam) {
			if (!decoding || data == null) {
				return;
			}
			Camera.Size size = cam.getParameters().getPreviewSize();
			if (data.length < size.width * size.height) {
				return;
			}
			Result result;
			try {
				// Decodes the whole frame on the preview callback itself, unlike zxing's Barcode
				// Scanner app, which hands frames to a decode thread and reads only the framing
				// rectangle.
				result = reader.decode(new BinaryBitmap(new HybridBinarizer(new YPlaneSource(data, size.width, size.height))));
			} catch (NotFoundException e) {
				return;
			}
			decoding = false;
			handleDecodeForWeb(result.getText(), result);
		}
	};

	/** The luminance of a preview frame: its first width*height bytes, the Y plane of NV21. */
	private static final class YPlaneSource extends LuminanceSource {
		private final byte[] frame;

		YPlaneSource(byte[] frame, int width, int height) {
			super(width, height);
			this.frame = frame;
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			int width = getWidth();
			if (row == null || row.length < width) {
				row = new byte[width];
			}
			System.arraycopy(frame, y * width, row, 0, width);
			return row;
		}

		@Override
		public byte[] getMatrix() {
			int area = getWidth() * getHeight();
			if (frame.length == area) {
				return frame;
			}
			byte[] matrix = new byte[area];
			System.arraycopy(frame, 0, matrix, 0, area);
			return matrix;
		}
	}
}
