package bravevex.android.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import bravevex.android.sdk.task.BackgroundTask;
import bravevex.android.sdk.task.TaskExecutor;

/**
 * Stand-in for the maker's SDK image loader (not served): shows a local file or resource uri at
 * once, and downloads an http(s) URL in the background; on failure shows the options' error image.
 */
public class ImageLoader {

    public static void load(Context context, final String path, final ImageView view, final Options options) {
        view.setTag(path);
        if (path == null || !path.matches("https?://.*")) {
            view.setImageURI(path == null ? null : Uri.parse(path));
            if (view.getDrawable() == null) {
                showError(view, options);
            }
            return;
        }
        TaskExecutor.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() {
                try (InputStream in = new URL(path).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                if (!path.equals(view.getTag())) {
                    return;
                }
                if (result != null) {
                    view.setImageBitmap((Bitmap) result);
                } else {
                    showError(view, options);
                }
            }
        });
    }

    private static void showError(ImageView view, Options options) {
        if (options != null && options.errorResId != 0) {
            view.setImageResource(options.errorResId);
        }
    }

    /**
     * How an image is shown.
     */
    public static class Options {
        /**
         * Shown when the image cannot be loaded; 0 for none.
         */
        public int errorResId;
    }
}
