/*
 * Renders content as a black-on-white QR bitmap of the given size, optionally stamps a logo in the
 * centre, and sets the result on the ImageView. All inputs are fixed in the constructor, so
 * createImage can be called again to redraw the same code; because it sets a view's image, it
 * belongs on the main thread.
 */
package com.evdeto.jltpay.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import com.evdeto.jltpay.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码（中间可放 logo）并显示在 ImageView 上
 */
public class QRCoder {

    private ImageView imageView;
    private String content;
    private int size;
    private Bitmap logo;

    public QRCoder(ImageView imageView, String content, int size, Bitmap logo) {
        this.imageView = imageView;
        this.content = content;
        this.size = size;
        this.logo = logo;
    }

    /**
     * 生成 size x size 的二维码，logo 缩放到边长的 1/5 画在中间
     */
    public void createImage() {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII content encode correctly, level H adds the most error
            // correction so the code still scans under the logo, and margin 1 keeps a one-module
            // quiet zone.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Pixels are filled row by row at index y * width + x, black for set modules and white
            // for the rest.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // E.g. a 500-pixel code gives a 100-pixel logo in the square (200,200)-(300,300);
                // the null source rect draws the whole logo scaled into that square.
                int logoSize = width / 5;
                int left = (width - logoSize) / 2;
                int top = (height - logoSize) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
            }
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            // Only encoding failures are caught, and the error drawable is then shown in place of
            // the code.
            imageView.setImageResource(R.drawable.error);
        }
    }
}
