/*
 * Builds and applies a rounded-corner drawing for ImageLoader. key() names the settings for the
 * cache key, and transform draws the source through a shader into a new bitmap of the same size,
 * filling only a rounded rectangle.
 */
package cc.dranevan.basephotopicker.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * How ImageLoader draws a picture: with rounded corners of the given radius (pixels), inset by
 * the given margin (pixels).
 */
public class ImageOptions {

    public enum CornerType {
        ALL
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    /**
     * The Context is not kept.
     */
    public ImageOptions(Context context, int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    public String key() {
        // For example, radius 8, margin 2 and ALL give r8m2ALL, so changing any field gives a
        // separate cache entry.
        return "r" + radius + "m" + margin + cornerType;
    }

    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A new ARGB_8888 bitmap starts transparent, so everything outside the rounded rectangle
        // stays see-through.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The margin shrinks every side, so a 100x80 picture with margin 4 is drawn from (4,4) to
        // (96,76).
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }
}
