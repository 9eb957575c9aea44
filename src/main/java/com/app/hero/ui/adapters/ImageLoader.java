/*
 * Fetches images off the calling thread. load queues an ImageLoadTask on a pool of five threads
 * and returns null at once. The result comes back through the callback on the thread that built
 * the loader, via its Handler. shutdown interrupts and drops the pool, and a later load creates a
 * new one.
 */
package com.app.hero.ui.adapters;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.app.hero.pay.NetworkManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader
{   
	private ExecutorService executor = null;
	final Handler handler = new Handler();
	public ImageLoader()
	{
		executor = Executors.newFixedThreadPool(5);
	}    
	static Drawable fetchDrawable(String urlString)
	{
		Drawable drawable = null;
		NetworkManager manager = new NetworkManager();
		try {
			drawable = manager.getNetDrawable(urlString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
	final public Drawable load(
	        final String imageUrl,                
	        final ImageCallback callback) {
		if(executor == null){
			executor = Executors.newFixedThreadPool(5);
		}
		executor.submit(new ImageLoadTask(this, imageUrl, callback));
		return null;
	}
	final public void shutdown(){
		if(executor != null){
			executor.shutdownNow();
			executor = null;
		}
	}
}
