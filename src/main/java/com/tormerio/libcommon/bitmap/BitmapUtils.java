package com.tormerio.libcommon.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtils {

    /**
     * A circular crop of src's centre: a square bitmap of side min(width, height), transparent
     * outside the circle.
     */
    public static Bitmap getRoundedBitmap(Bitmap src) {
        int side = Math.min(src.getWidth(), src.getHeight());
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts src so its centre lies under the square; e.g. 100x60 gives side 60 and a shift of
        // -20, 0.
        matrix.setTranslate(-(src.getWidth() - side) / 2f, -(src.getHeight() - side) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // A radius of side/2 makes the circle touch all four edges of the square.
        new Canvas(result).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return result;
    }

    /**
     * overlay drawn centred on a copy of base; the result has base's size.
     */
    public static Bitmap mergeBitmaps(Bitmap base, Bitmap overlay) {
        // The copy is mutable, so base itself stays unchanged.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        // e.g. base 100x100 and overlay 40x20 draw at (30, 40); a larger overlay gets negative
        // offsets and is cut at base's edges.
        new Canvas(result).drawBitmap(overlay, (base.getWidth() - overlay.getWidth()) / 2f,
                (base.getHeight() - overlay.getHeight()) / 2f, null);
        return result;
    }
}
