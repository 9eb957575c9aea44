/*
 * Supplies cover images for a Gallery, one ImageView per song. getView first tries the cover file
 * in the on-disk icon cache. On a miss it shows a default image and asks an ImageLoader to fetch
 * the cover. The view is tagged with the cover URL so that CoverFlowImageCallback can find it when
 * the fetch ends and write the file that the next getView reads. release stops the loader's
 * threads.
 */
package com.app.hero.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.ui.lenovo.R;

import java.util.ArrayList;

public final class CoverFlowAdapter extends BaseAdapter {
	private ImageLoader loader = null;
	ArrayList songs = null;
	Gallery gallery = null;
	private Context context;

	public CoverFlowAdapter(Context c, Gallery gallery, ArrayList songs) {
		context = c;
		this.songs = songs;
		this.gallery = gallery;
		this.loader = new ImageLoader();
	}

	/**
	 * Picks a decode sample size from the pixel count. It takes the square root of width times
	 * height over 100 and rounds it up. A result of at most 8 is raised to a power of two, and
	 * anything larger to a multiple of 8. For 20x30 that is sqrt(6)≈2.45, then 3, then 4. For
	 * 400x400, sqrt(1600)=40 stays 40. A zero size gives 1.
	 */
	private static int computeSampleSize(BitmapFactory.Options options) {
		int targetDensity = 100;

		double w = options.outWidth;
		double h = options.outHeight;

		double side = Math.sqrt(w * h / targetDensity);

		int r = (int) Math.ceil(side);
		if (r <= 8) {
			int result = 1;
			while (result < r)
				result <<= 1;
			return result;
		}
		return ((r + 7) / 8) * 8;
	}

	private Drawable loadDrawable(int position) {
		String imagePath = FileUtils.getStoragePath() + "heroOK_lenovo/icon" + "/" + ((SongDownloadInfo) songs.get(position)).getCacheKey();
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		options.inSampleSize = computeSampleSize(options);
		// An OutOfMemoryError is handled like a missing or undecodable file: null is returned, and
		// getView falls back to a network fetch.
		try {
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			bitmap = null;
		}
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(bitmap);
	}

	final public void release(){
		if(loader != null){
			loader.shutdown();
		}
	}
	
	final public void setSongs(ArrayList songs) {
		this.songs = songs;
	}
	
	final public int getCount(){
		return songs.size();
	}

	/**
	 * Returns the position itself, not the song object.
	 */
	final public Object getItem(int position){
		return position;
	}

	final public long getItemId(int position){
		return position;
	}

	final public View getView(int position, View convertView,ViewGroup parent) {
		ImageView v;
		if (convertView == null) {
			int w = (int) context.getResources().getDimension(R.dimen.coverflow_icon_w);
			int h = (int) context.getResources().getDimension(R.dimen.coverflow_icon_h);
			v = new ImageView(context);
			v.setLayoutParams(new Gallery.LayoutParams(w, h));
			v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			v = (ImageView) convertView;
		}
		String imgUrl = AppHelper.CF_URL_BASE + ((SongDownloadInfo) songs.get(position)).getCoverflowUrl();
		// The URL tag is how the fetch callback finds this view later. A recycled view gets a new
		// tag, so a late result for its old cover finds nothing.
		v.setTag(imgUrl);
		Drawable drawable = loadDrawable(position);
		if (drawable == null) {
				loader.load(imgUrl, new CoverFlowImageCallback(this, position));
			v.setBackgroundResource(R.drawable.song_produce_default_img);
		} else {
			v.setBackgroundDrawable(drawable);
		}
		return v;
	}
}
