package com.teldelor.hatimiraq;

import android.content.res.Resources;
import android.widget.ImageView;

/** Puts a screen's background image into its view. */
final class ImageLoader {
    private ImageLoader() {}

    static void load(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
