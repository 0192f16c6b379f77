/*
 * Decodes a drawable into an ImageView at a power-of-two sample size, chosen so the bitmap is not
 * much larger than the screen's longest side.
 */
package com.mivorio.dev117207.app163584;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Sets a screen's background picture, scaled down to the display. */
final class ImageLoader {
    private ImageLoader() {
    }

    static void setImage(ImageView view, Resources res, int drawable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, drawable, options);
        int longest = Math.max(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more would still cover the longest side. For
        // example, a 4000-pixel image on a 1920-pixel screen: 4000/2 = 2000 ≥ 1920 gives 2, then
        // 4000/4 = 1000 stops the loop, so the image is decoded at 2000.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= longest) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // If decoding runs out of memory, the view keeps whatever image it had.
        try {
            view.setImageBitmap(BitmapFactory.decodeResource(res, drawable, options));
        } catch (OutOfMemoryError e) {
        }
    }
}
