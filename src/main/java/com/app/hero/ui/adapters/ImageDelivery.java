/*
 * Carries one fetch result from a pool thread to the loader's Handler. The Handler runs it on its
 * own thread, so the callback may touch views.
 */
package com.app.hero.ui.adapters;

import android.graphics.drawable.Drawable;

final class ImageDelivery implements Runnable
{
    private final Drawable drawable;    
    private final String url;    
    private final ImageCallback callback;
    private ImageLoadTask task;
    
    ImageDelivery(ImageLoadTask task, ImageCallback callback, 
            Drawable drawable, String url) 
    {
    	this.task = task;
        this.callback = callback;
        this.drawable = drawable;        
        this.url = url;
    }
    
    @Override
    final public void run()
    {
    	callback.onImageLoaded(drawable, url);
    }
}
