/*
 * Finishes one cover fetch started by CoverFlowAdapter.getView, running on the thread of the
 * loader's handler. It looks up the gallery child still tagged with the requested URL and does
 * nothing if there is no gallery or the view now shows another cover. A fetched image is shown and
 * saved to the icon cache for the adapter's next disk read; a null result shows the default image.
 */
package com.app.hero.ui.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.ui.lenovo.R;

final class CoverFlowImageCallback implements ImageCallback
{
    private final String cacheKey;
    private CoverFlowAdapter adapter;
    
    CoverFlowImageCallback(CoverFlowAdapter adapter, int position) 
    {
    	this.adapter = adapter;
        this.cacheKey = ((SongDownloadInfo) adapter.songs.get(position)).getCacheKey();
    }    
    @Override
    final public void onImageLoaded(Drawable drawable, String imageUrl)
    {
    	if(adapter.gallery != null){
    		ImageView imageView = (ImageView) adapter.gallery.findViewWithTag(imageUrl);
        	if(imageView == null){
        		return;
        	}
        	if(drawable != null){
        		imageView.setBackgroundDrawable(drawable);
        		// The key is the one of the song whose cover was asked for, even if setSongs has
        		// changed the list since.
        		AppHelper.saveBitmap(FileUtils.getStoragePath() + "heroOK_lenovo/icon" + "/" + cacheKey, ((BitmapDrawable)drawable).getBitmap());
        	}else{
        		imageView.setBackgroundResource(R.drawable.song_produce_default_img);
        	}
    	}
    }
}
