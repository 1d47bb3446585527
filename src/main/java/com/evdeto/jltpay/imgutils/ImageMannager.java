/*
 * Turns a signature bitmap into a pure black and white image of the same size, saves it and
 * returns it.
 */
package com.evdeto.jltpay.imgutils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jltpay.utils.Utils;

/**
 * 签名图片处理
 */
public class ImageMannager {

    /**
     * 签名转为同尺寸的黑白图（暗像素为黑，其余为白），无损保存为 JLPAY_PATH 下的 sign_high.png，返回该图
     */
    public static Bitmap saveFileHighQuality(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Integer luminance with weights 0.299/0.587/0.114 scaled by 1000: pure red (255,0,0)
            // gives 76 and becomes black, while gray 128 gives 128 and becomes white.
            int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            // Pixels under half opacity become white, so a transparent background turns white.
            pixels[i] = Color.alpha(c) >= 128 && lum < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Utils.savePic(result, FinalConstant.JLPAY_PATH, FinalConstant.JLPAY_PATH + "sign_high.png");
        return result;
    }
}
