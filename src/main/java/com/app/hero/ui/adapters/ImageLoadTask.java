/*
 * Runs on an ImageLoader pool thread. It fetches the URL's drawable, which is null on any fetch
 * error, then posts an ImageDelivery through the loader's handler. The callback therefore always
 * runs on that handler's thread, never on the pool thread.
 */
package com.app.hero.ui.adapters;

import android.graphics.drawable.Drawable;

final class ImageLoadTask implements Runnable
{
    private final String url;    
    private final ImageCallback callback;
    private ImageLoader loader;
    
    ImageLoadTask(ImageLoader loader, String url, ImageCallback callback) 
    {
    	this.loader = loader;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        try
        {
            Drawable imageDrawable = ImageLoader.fetchDrawable(url);
            loader.handler.post(new ImageDelivery(this,
                    callback, imageDrawable, url));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
