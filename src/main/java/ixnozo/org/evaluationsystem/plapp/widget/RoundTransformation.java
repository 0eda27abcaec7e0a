/*
 * Picasso transformation that returns a copy of the source bitmap with its corners rounded to a
 * 5-pixel radius. The switch has only a default branch, so Round and RoundRect both give the same
 * rounded rectangle. The shape changes only key(), which Picasso uses to tell cached results
 * apart. A null shape falls back to Round.
 */
package ixnozo.org.evaluationsystem.plapp.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class RoundTransformation implements Transformation {

    public enum ImageShape {
        Round, RoundRect
    }

    private ImageShape shape;

    public RoundTransformation(ImageShape shape) {
        super();
        this.shape = shape;

        if (this.shape == null) {
            this.shape = ImageShape.Round;
        }

    }

    public ImageShape getImageShape() {
        return shape;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (source == null) {
            return source;
        }

        try {
            // The copy has the same size and config as the source, so it lines up pixel for pixel
            // with the mask rectangle.
            Bitmap squaredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            if (squaredBitmap != null) {
                Canvas canvas = new Canvas(squaredBitmap);
                Rect rect = new Rect(0, 0, squaredBitmap.getWidth(), squaredBitmap.getHeight());
                RectF r = new RectF(rect);

                switch (shape) {
                    default:
                        paint.setAntiAlias(true);
                        canvas.drawARGB(0, 0, 0, 0);
                        //圆角程度
                        int roundPx = 5;
                        paint.setColor(0xff424242);
                        canvas.drawRoundRect(r, roundPx, roundPx, paint);
                        // An opaque rounded rectangle is drawn first as a mask. With SRC_IN, the
                        // source is then kept only where the mask has pixels, which leaves the
                        // corners transparent.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(source, rect, rect, paint);
                        break;
                }

                // Picasso expects the source to be recycled when a different bitmap is returned.
                source.recycle();
                return squaredBitmap;
            }

            return source;
        } catch (Exception e) {
            // Any failure returns the source unchanged.
            e.printStackTrace();
            return source;
        }
    }

    @Override
    public String key() {
        StringBuilder builder = new StringBuilder();
        builder.append("RoundTransformation() + ");
        switch (shape) {
            case Round:
                builder.append("Round");
                break;
            case RoundRect:
                builder.append("RoundRect");
                break;
            default:
                break;
        }


        return builder.toString();
    }
}
