package bravevex.lonicera.util;

import android.content.Context;
import android.widget.ImageView;

import bravevex.android.sdk.image.ImageLoader;

/**
 * 图片的加载
 */
public class ImageUtils {

    /**
     * Loads a file, resource uri or URL into the view.
     *
     * @param keepOld whether the view keeps its current image until the new one is in
     */
    public static void loadImage(Context context, String path, ImageView view, ImageLoader.Options options, boolean keepOld) {
        if (!keepOld) {
            view.setImageDrawable(null);
        }
        ImageLoader.load(context, path, view, options);
    }
}
