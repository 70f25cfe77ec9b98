/*
 * Drives CaptureActivity with Robolectric's camera shadow: a surface change starts the preview on
 * the SurfaceView's holder, then a QR code made by ZXing's QRCodeWriter is drawn into an NV21
 * frame and passed through the preview callback, and the decoded text must show in mResult.
 */
package com.lorrefen.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void previewFrameWithQrCodeShowsDecodedText() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowCamera camera = Shadows.shadowOf(activity.mCamera);

        // The surface arrives: the preview runs on the SurfaceView's holder.
        SurfaceHolder holder = activity.mPreview.getHolder();
        // Reports the surface as changed to 480 by 800 with format 0.
        Shadows.shadowOf(activity.mPreview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 800);
        assertTrue(camera.isPreviewing());
        assertSame(holder, camera.getPreviewDisplay());

        String text = "追剧王 http://127.0.0.1/album/1001";
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The frame uses the camera's own preview size, so its dimensions match what the preview
        // callback hands the decoder.
        Camera.Size size = activity.mCamera.getParameters().getPreviewSize();
        camera.invokePreviewCallback(toNv21(matrix, size.width, size.height));

        assertEquals(text, activity.mResult.getText().toString());
        assertTrue(activity.mResult.isShown());
    }

    /** Draws the matrix scaled into a centred square of a white width x height NV21 frame. */
    private static byte[] toNv21(BitMatrix matrix, int width, int height) {
        // NV21 holds a width * height luma plane followed by half as many interleaved chroma
        // bytes; luma 255 is white and chroma 128 is neutral, so the frame starts plain white.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // For a 640 by 480 frame and a 33-module matrix: scale = 480 / 33 = 14, side = 462, left =
        // (640 - 462) / 2 = 89, top = (480 - 462) / 2 = 9, which centres the code.
        int scale = Math.min(width, height) / matrix.getWidth();
        int side = scale * matrix.getWidth();
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each pixel maps back to its module by integer division, and dark modules set
                // luma to 0, which is black.
                if (matrix.get(x / scale, y / scale)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
