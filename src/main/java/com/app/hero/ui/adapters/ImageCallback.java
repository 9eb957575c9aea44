/*
 * Receives a fetched drawable, or null on failure, with its URL.
 */
package com.app.hero.ui.adapters;

import android.graphics.drawable.Drawable;

public interface ImageCallback
{
    public void onImageLoaded(Drawable imageDrawable, String imageUrl);
}
