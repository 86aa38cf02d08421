package com.bratelin.ui.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫一扫基类: shows the back camera's preview and decodes its frames (QR and bar codes, by ZXing)
 * one at a time off the main thread. The first text read stops the camera and goes to
 * onBarcodeResultCallBack. A camera that cannot be opened shows the error view; tapping it
 * tries again.
 */
public abstract class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/** A frame is being decoded, so later frames are skipped until it is done. */
	private boolean mDecoding;

	protected abstract void onBarcodeResultCallBack(String result);

	@Override
	protected int getContentViewId() {
		return R.layout.activity_scan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.scan_title);
		mDecodeThread = new HandlerThread("scan-decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		releaseCamera();
	}

	@Override
	public void onRefresh() {
		if (mHolder != null) {
			openCamera();
		}
	}

	private void openCamera() {
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new RuntimeException("no back camera");
			}
			mCamera.setDisplayOrientation(90);
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			setHidenEmptyView();
		} catch (RuntimeException | IOException e) {
			releaseCamera();
			setErrorView(R.string.scan_camera_unavailable);
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (mDecoding) {
			return;
		}
		mDecoding = true;
		final Camera.Size size = camera.getParameters().getPreviewSize();
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDecoding = false;
						if (text != null && mCamera != null) {
							releaseCamera();
							onBarcodeResultCallBack(text);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads a code from the luminance (Y) plane of a preview frame; null when none is found.
	 */
	static String decode(byte[] yuv, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
		mDecodeThread.quit();
	}
}
