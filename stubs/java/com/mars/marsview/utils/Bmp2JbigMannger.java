package com.mars.marsview.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Stand-in for the native signature encoder Bmp2JbigMannger, which turns the signature bitmap
 * into the bytes uploaded with the receipt (field 62 of the 0820, whose length prefix holds at most
 * 9999 bytes). No JBIG: the picture's 1-bit rows are packed and compressed with zlib (Deflater),
 * which, like JBIG, makes a mostly blank signature small.
 */
public class Bmp2JbigMannger {

    /**
     * The width x height picture as 1-bit rows, top row first: 1 = dark pixel (luminance below
     * half), 8 pixels per byte with the leftmost in the high bit, each row padded to whole bytes;
     * then zlib-compressed. If length is given, length[0] receives the number of bytes.
     */
    public static byte[] getByteDataFromc(Bitmap bitmap, int width, int height, int[] length) {
        int rowBytes = (width + 7) / 8;
        byte[] out = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = bitmap.getPixel(x, y);
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                boolean dark = Color.alpha(c) >= 128 && lum < 128;
                if (dark) {
                    out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(out);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        if (length != null && length.length > 0) {
            length[0] = packed.size();
        }
        return packed.toByteArray();
    }
}
