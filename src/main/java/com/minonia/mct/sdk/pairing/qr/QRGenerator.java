/*
 * Renders a text message as a width-by-height QR bitmap. ZXing's QRCodeWriter encodes the message
 * into a BitMatrix of that size, and each set module becomes a black pixel while every other pixel
 * becomes white. A WriterException makes it return null.
 */
package com.minonia.mct.sdk.pairing.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRGenerator {

    public static Bitmap generate(String message, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(message, BarcodeFormat.QR_CODE, width, height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // The bitmap and the matrix share one size, so (i, j) maps one to one from
                    // matrix to pixel.
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (WriterException e) {
            return null;
        }

        return bitmap;
    }

}
