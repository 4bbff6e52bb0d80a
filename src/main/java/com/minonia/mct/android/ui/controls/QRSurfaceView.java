/*
 * Shows a back-camera preview and scans each preview frame for QR codes, reporting the first
 * code's text to an optional Callback. The surface holder's callbacks drive the camera lifecycle:
 * surfaceChanged opens and configures the camera once, and surfaceDestroyed releases it. The
 * synchronized start and stop methods share the camera, previewing and previewSize fields. Each
 * frame is turned into RGB and recoloured pixel by pixel into the pixels buffer before it is
 * handed to a ZXing multi-reader.
 */
package com.minonia.mct.android.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.List;

public class QRSurfaceView extends SurfaceView implements
		Camera.PreviewCallback, SurfaceHolder.Callback {
	/** Told the text of a scanned QR code (null when decoding failed). */
	public interface Callback {
		void onQrCodeResult(String text);
	}

	Camera camera;
	boolean previewing;
	Callback callback = null;
	private int previewWidth;
	private int previewHeight;
	Camera.Size previewSize = null;
	final String tag = QRSurfaceView.class.getSimpleName();
	public QRSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupHolder();
	}

	public QRSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupHolder();
	}

	private void setupHolder() {
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	QRCodeMultiReader reader = new QRCodeMultiReader();
	QRCodeMultiReader multiReader = new QRCodeMultiReader();

	/**
	 * Field initialisers run while both sizes are still 0, so this starts as an empty array;
	 * onPreviewFrame reallocates it once the camera reports a real size.
	 */
	int[] pixels = new int[previewWidth * previewHeight];
	@SuppressLint("NewApi")
	private synchronized boolean startPreview(int width, int height) {
		try {
			if (!previewing) {
				// Opens camera 0; any failure from here on is caught below, which releases the
				// camera so a later surfaceChanged can open it again.
				camera = Camera.open(0);
				if(null == camera)
					return false;
				Camera.Parameters parameters = camera.getParameters();

				List<String> focusModes = parameters.getSupportedFocusModes();
				// Focus modes are tried in order of preference (continuous video, continuous
				// picture, macro, auto), and the first one supported is used; if none is
				// supported, the default focus mode stays.
				if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} else if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				// This request is replaced below whenever a previewSize is chosen.
				parameters.setPreviewSize(width, height);
				// Only the on-screen preview is rotated; the frame bytes passed to onPreviewFrame
				// keep the sensor's orientation.
				camera.setDisplayOrientation(90);
				if (previewSize == null) {
					Rect rcSize = new Rect(getLeft(), getTop(), getRight(),
							getBottom());
					List<Camera.Size> sizes = camera.getParameters()
							.getSupportedPreviewSizes();
					Camera.Size candidate = null;
					// Takes the first listed size smaller than the view in both dimensions; e.g.
					// with sizes 1920x1080, 1280x720, 640x480 and a 1080x1200 view, it stops at
					// 640x480.
					for (Camera.Size size : sizes) {
						candidate = size;
						if ((size.width < rcSize.width() && size.height < rcSize
								.height())) {
							break;
						}
					}
					// falls back to the last supported size when none fits the view
					previewSize = candidate;
				}
				if (previewSize != null) {
					// Resizes the view to the chosen preview size, so the preview is not stretched
					// to fill the original layout.
					ViewGroup.LayoutParams params = getLayoutParams();
					params.height = previewSize.height;
					params.width = previewSize.width;
					setLayoutParams(params);
					parameters.setPreviewSize(previewSize.width,
							previewSize.height);
				}
				camera.setParameters(parameters);
				camera.setPreviewDisplay(getHolder());
				camera.setPreviewCallback(this);

				camera.startPreview();
				previewing = true;
			}
		} catch (Exception e) {
			Log.e(tag, "Exception: startPreview", e);
			if (!previewing && camera != null) {
				camera.release();
				camera = null;
			}
		}
		return previewing;
	}

	private synchronized void stopPreview() {
		if (previewing) {
			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
			}
			camera = null;
			previewing = false;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// surfaceChanged can fire repeatedly, but startPreview does nothing while a preview is
		// already running, so later size changes do not reconfigure the camera.
		startPreview(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		stopPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		if (previewing) {
			try {
				int prevSizeHeight, prevSizeWidth;
				prevSizeHeight = camera.getParameters().getPreviewSize().height;
				prevSizeWidth = camera.getParameters().getPreviewSize().width;
				// The cached dimensions are taken from the camera on every frame; when they differ
				// (always on the first frame), the buffer is dropped and reallocated to
				// width*height.
				if ((prevSizeHeight != previewHeight)
						|| (prevSizeWidth != previewWidth)) {
					pixels = null;
					previewHeight = prevSizeHeight;
					previewWidth = prevSizeWidth;

				}
				if (pixels == null)
					pixels = new int[previewWidth * previewHeight];
				PlanarYUVLuminanceSource source = null;
				if (null != previewSize) {
					source = new PlanarYUVLuminanceSource(data,
							previewSize.width, previewSize.height, 0, 0,
							previewSize.width, previewSize.height, false);

				}

				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						source));
				int R, G, B;
				int y1, u, v;
				int i, j = 0;
				int width = previewWidth;
				int height = previewHeight;

				try {
					multiReader.decodeMultiple(bitmap);
				} catch (NotFoundException e) {
					// the recoloured pass below may still find a faint or tinted code
				}

				int y1192, r, g, b;
				final int frameSizeTest = width * height;
				for (int index = 0; index < height; index++) {
					// Chroma bytes start after the width*height luma plane, with one interleaved
					// row per two luma rows; the first byte of each pair is read as u and the
					// second as v.
					int uvp = frameSizeTest + (index >> 1) * width;
					int indext = index * width;
					u = 0;
					v = 0;
					for (i = 0; i < width; i++) {

						y1 = (data[j] & 0xff) - 16;

						// luma, clamped at zero
						if (y1 < 0)
							y1 = 0;

						if ((i & 1) == 0) {

							// chroma values, shared by each pair of pixels
							if (uvp < data.length) {
								u = (data[uvp++] & 0xff) - 128;
								v = (data[uvp++] & 0xff) - 128;
							} else {
								u = 0;
								v = 0;
							}
						}

						// Calculating RGB values from YUV
						y1192 = 1192 * y1;
						r = (y1192 + 1634 * u);
						g = (y1192 - 833 * u - 400 * v);
						b = (y1192 + 2066 * v);

						// 262143 is 2^18-1, so after the shift by 10 each channel falls in 0..255.
						r = clip(r, 0, 262143);
						g = clip(g, 0, 262143);
						b = clip(b, 0, 262143);

						// update rgb value of the given pixel
						R = (r >> 10) & 0xff;
						G = (g >> 10) & 0xff;
						B = (b >> 10) & 0xff;

						// HSV algorithm, noise elimination, and barcode's
						// probability lower
						int t = Math.abs(G - B);
						// s is the average of green and blue. For example, R=200, G=80, B=60 gives
						// s=70, and 160>70, so the pixel turns white. G=200, B=190, R=100 gives
						// t=10, s=195 and 100<=117, so the pixel turns dark.
						int s = ((G / 2) + (B / 2));
						// strongly red pixels become white
						if ((R - 40) > s) {
							R = B = G = 254;
							// low saturation, bright, weak red: becomes dark
						} else if (t <= 30 && s >= 128 && R <= (int) (s * 0.6)) {
							R = B = G = 10;
						}

						pixels[indext++] = 0xFF000000 | (R << 16) | (G << 8)
								| B;

						j++;

					}
				}
				RGBLuminanceSource rgbSource = new RGBLuminanceSource(previewWidth, previewHeight,
						pixels);
				bitmap = new BinaryBitmap(new HybridBinarizer(rgbSource));
				QRCodeMultiReader reader;
				reader = new QRCodeMultiReader();
				try {

					// Only the first decoded result's text is passed to the callback; the
					// remaining results are ignored.
					Result[] results = reader.decodeMultiple(bitmap);
					if (callback != null && results.length > 0) {
						callback.onQrCodeResult(results[0].getText());
					}

				} catch (NotFoundException e) {
					// When no code is found, this is only logged and the callback is not called
					// for the frame.
					Log.i(tag, "Exception: processResult : NotFoundException ", e);

				} catch (Exception e) {
					Log.i(tag, "Exception: processResult " + e.toString(), e);
				}

			} catch (Exception e) {
				Log.i(tag, "Exception: onPreviewFrame " + e.toString(), e);
			}
		}

	}

	/**
	 * Bounds value to [min, max]; e.g. clip(-5, 0, 262143) returns 0.
	 */
	private int clip(int value, int min, int max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		}
		return value;
	}


}
