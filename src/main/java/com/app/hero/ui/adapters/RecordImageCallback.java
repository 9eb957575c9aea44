package com.app.hero.ui.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.ui.lenovo.R;

final class RecordImageCallback implements ImageCallback
{
    private final SongDownloadInfo song;
    private SongListAdapter adapter;
    
    RecordImageCallback(SongListAdapter adapter, SongDownloadInfo song) 
    {
    	this.adapter = adapter;
        this.song = song;        
    }    
    @Override
    final public void onImageLoaded(Drawable drawable, String imageUrl)
    {
    	// Looks the view up by URL tag because the row may since have been recycled for another
    	// song. No match means nothing is drawn or saved.
    	ImageView imageView = (ImageView)adapter.listView.findViewWithTag(imageUrl);
    	if(imageView != null){
    		if(drawable != null){
    			imageView.setImageDrawable(drawable);
    			// Casts to BitmapDrawable and caches the bitmap under the song's icon cache key, which
    			// is where getView reads it from disk next time.
    			AppHelper.saveBitmap(FileUtils.getStoragePath() + "heroOK_lenovo/icon" + "/" + song.getIconCacheKey(), (((BitmapDrawable)drawable).getBitmap()));
    		}else{
    			imageView.setImageResource(R.drawable.icon_def);
    		}
    	}
    }
}
