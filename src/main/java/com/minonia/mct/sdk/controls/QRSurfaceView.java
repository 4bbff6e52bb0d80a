/*
 * Camera preview view that scans each preview frame for QR codes with ZXing and reports the
 * decoded text to a Callback. The SurfaceHolder callbacks drive the camera: surfaceChanged opens
 * camera 0 and starts a preview with this view as the frame listener, and surfaceDestroyed stops
 * and releases it. startPreview, restartPreview and stopPreview are synchronized and share the
 * camera, previewing and previewSize fields. restartPreview reuses the size picked by an earlier
 * start, so previewSize must already be set when it is called.
 */
package com.minonia.mct.sdk.controls;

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
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.List;

public class QRSurfaceView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** Told the text of a scanned QR code (null when decoding failed). */
    public interface Callback {
        void onQrCodeResult(String text);
    }

    QRCodeMultiReader reader;
    Camera camera;
    boolean previewing;
    Callback callback = null;
    Camera.Size previewSize = null;

    final String TAG = QRSurfaceView.class.getSimpleName();

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }
    private void initSurfaceHolder() {
        this.getHolder().addCallback(this);
        // Push-buffer type is what older Android versions require for a camera preview surface;
        // newer versions set it automatically and ignore this call.
        this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @SuppressLint("NewApi")
    private synchronized boolean startPreview(int w, int h) {
        // Size kept from an earlier start; when it is set, it is used instead of picking a new
        // size from the supported list.
        Camera.Size parametersSize = previewSize;

        try {
            // The camera is opened only when no preview is running, so repeated surfaceChanged
            // calls leave an active preview alone and just return true.
            if (!previewing) {
                camera = Camera.open(0);
                if (null != camera) {
                    Camera.Parameters params = camera.getParameters();
                    List<String> focusModes = params.getSupportedFocusModes();
                    // Focus modes are tried in order of preference: continuous video, continuous
                    // picture, macro, then auto. If none is supported, the camera keeps its
                    // current mode.
                    if (focusModes.contains("continuous-video")) {
                        params.setFocusMode("continuous-video");

                    } else if (focusModes.contains("continuous-picture")) {
                        params.setFocusMode("continuous-picture");
                    } else if (focusModes.contains("macro")) {
                        params.setFocusMode("macro");
                    } else if (focusModes.contains("auto")) {
                        params.setFocusMode("auto");
                    }

                    // The surface size set here is replaced below whenever a preview size is
                    // chosen.
                    params.setPreviewSize(w, h);
                    // Rotates the on-screen preview 90 degrees for portrait; the byte data passed
                    // to onPreviewFrame stays unrotated.
                    camera.setDisplayOrientation(90);
                    Rect sizeLimit = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
                    if (null != parametersSize) {
                        this.previewSize = parametersSize;
                    } else {
                        // Take the first size that fits the view, else the last supported size
                        Camera.Size lastSize = null;
                        // A size must be strictly smaller than the view on both sides. For
                        // example, in a 1200x1600 view the list 1920x1080, 1280x720, 640x480
                        // rejects the first two (width not under 1200) and picks 640x480.
                        for (Camera.Size ps : camera.getParameters().getSupportedPreviewSizes()) {
                            lastSize = ps;
                            if (ps.width < sizeLimit.width() && ps.height < sizeLimit.height()) {
                                this.previewSize = ps;
                                break;
                            }
                        }
                        // After a break, lastSize equals the fitting size, so this keeps it; with
                        // no fit it holds the last supported size, or null if the list is empty.
                        this.previewSize = lastSize;
                    }
                    if (null != this.previewSize) {
                        // Sets the layout to the view's current pixel size in place of any wrap or
                        // match rule.
                        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                        layoutParams.height = sizeLimit.height();
                        layoutParams.width = sizeLimit.width();
                        this.setLayoutParams(layoutParams);

                        params.setPreviewSize(this.previewSize.width, this.previewSize.height);
                    }
                    camera.setParameters(params);
                    camera.setPreviewDisplay(this.getHolder());
                    camera.setPreviewCallback(this);
                    camera.startPreview();
                    // Set only after startPreview succeeds; onPreviewFrame and stopPreview both
                    // check this flag.
                    previewing = true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "startPreview", ex);
            // A failure before the preview started releases the camera so a later start can open
            // it again; the method then returns false.
            if (!previewing && null != camera) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
        return previewing;
    }

    public synchronized final void restartPreview() {
        startPreview(this.previewSize.width, this.previewSize.height);
    }

    public synchronized final void stopPreview() {
        // Does nothing unless a preview is running, so a second call is a no-op.
        if (previewing) {
            if (null != camera) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            }
            camera = null;
            previewing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each size or format change calls startPreview with the new size, but a preview that is
        // already running keeps its original size.
        startPreview(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive after stopPreview has cleared the flag are ignored.
        if (previewing) {
            try {
                PlanarYUVLuminanceSource source = null;
                if (null != previewSize) {
                    // The luminance source reads the frame at previewSize, which must match the
                    // size set on the camera; this is why the chosen size is kept in a field.
                    source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
                }
                BinaryBitmap bmp = new BinaryBitmap(new HybridBinarizer(source));
                // decode throws NotFoundException when the frame holds no QR code; that is caught
                // below, so such frames produce no callback.
                Result result = reader.decode(bmp);
                // If the callback throws, it is called again with null. With no callback set, that
                // second call throws too, and the outer handler logs it.
                try {
                    callback.onQrCodeResult(result.getText());
                } catch (Exception ex) {
                    callback.onQrCodeResult(null);
                }
            } catch (NotFoundException nfEx) {
                // No QR code in this frame
            } catch (Exception ex) {
                Log.i(TAG, "onPreviewFrame", ex);
            }
        }
    }

    public QRSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor builds the reader and registers the holder callback, so the preview
        // starts once the surface is sized.
        reader = new QRCodeMultiReader();
        initSurfaceHolder();
    }

    public QRSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reader = new QRCodeMultiReader();
        initSurfaceHolder();
    }

    public QRSurfaceView(Context context) {
        super(context);
        reader = new QRCodeMultiReader();
        initSurfaceHolder();
    }

}
