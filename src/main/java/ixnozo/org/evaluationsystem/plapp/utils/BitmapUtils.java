/*
 * Loads a network image into an ImageView, cropped to rounded corners.
 */
package ixnozo.org.evaluationsystem.plapp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ixnozo.org.evaluationsystem.plapp.widget.RoundTransformation;

/**
 * Image loading through Picasso.
 */
public class BitmapUtils {

    /**
     * 加载网络图片并裁成圆角
     */
    public static void imageProcessing(Context context, String url, ImageView imageView) {
        // Picasso loads in the background and applies the round-rectangle transformation before it
        // sets the view, so this returns before the image appears.
        Picasso.with(context).load(url)
                .transform(new RoundTransformation(RoundTransformation.ImageShape.RoundRect))
                .into(imageView);
    }
}
