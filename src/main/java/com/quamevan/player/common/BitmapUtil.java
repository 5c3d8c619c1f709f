package com.quamevan.player.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap crops, blur and shading, and saving a picture to the gallery.
 */
public class BitmapUtil {

    /** A screenshot kept for the cache screen's background; null while none is kept. */
    private static Bitmap cachedScreenShot;

    public static Bitmap getCachedScreenShot() {
        return cachedScreenShot;
    }

    /** From (x, y) to the bitmap's right and bottom edges. */
    public static Bitmap crop(Bitmap source, int x, int y) {
        return crop(source, x, y, source.getWidth() - x, source.getHeight() - y);
    }

    public static Bitmap crop(Bitmap source, int x, int y, int width, int height) {
        return Bitmap.createBitmap(source, x, y, width, height);
    }

    /** Source drawn into result (scaled to fill it) with corners of the given radius. */
    public static Bitmap roundCrop(Bitmap source, Bitmap result, float radius) {
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setScale((float) result.getWidth() / source.getWidth(), (float) result.getHeight() / source.getHeight());
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radius, radius, paint);
        return result;
    }

    /** Blurs a copy shrunk by scale with a box blur of the given radius (pixels of the copy). */
    public static Bitmap fastBlur(Bitmap source, float scale, int radius) {
        int w = Math.max(1, Math.round(source.getWidth() * scale)), h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, false).copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[w * h], out = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        boxBlur(pix, out, w, h, radius, 1, w);
        boxBlur(out, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each line (length len, step between pixels, lineStep between lines) over 2r+1 pixels. */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = in[base + k * step];
                    a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** The bitmap shaded with the colour (its alpha says how dark). */
    public static Drawable darker(Context context, Bitmap bitmap, int color) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(copy).drawColor(color, PorterDuff.Mode.SRC_ATOP);
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        return new BitmapDrawable(res, copy);
    }

    /** Saves a PNG under Pictures and adds it to the gallery; its path, or null on failure. */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
