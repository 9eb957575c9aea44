package com.app.hero.model;

import android.graphics.drawable.Drawable;

/**
 * Plain metadata holder with no validation. title, artist, album, coverUrl and detailUrl start as
 * null, and count and rank start at 0.
 */
public final class MediaItem
{
	private String title = null;
	private String artist = null;
	private String album = null;
	/**
	 * Stored as given, with no unit conversion or range check.
	 */
	private int duration;
	private int width;
	private int height;
	private int size;
	private String genre;
	private String language;
	private String coverUrl = null;
	private String detailUrl = null;
	private String shareUrl;
	private int count = 0;
	private int rank = 0;
	private String thumbUrl;
	private String previewUrl;
	private String sourceUrl;
	private Drawable icon = null;

	public int getDuration()
	{
		return duration;
	}

	public void setDuration( int nDuration )
	{
		duration = nDuration;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize( int nSize )
	{
		size = nSize;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth( int nWidth )
	{
		width = nWidth;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight( int nHeight )
	{
		height = nHeight;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage( String pLanguage )
	{
		language = pLanguage;
	}

	public String getGenre()
	{
		return genre;
	}

	/**
	 * Despite the parameter name, this stores the genre.
	 */
	public void setGenre( String pGender )
	{
		genre = pGender;
	}

	public String getShareUrl()
	{
		return shareUrl;
	}

	public void setShareUrl( String pShareUrl )
	{
		shareUrl = pShareUrl;
	}

	public String getThumbUrl()
	{
		return thumbUrl;
	}

	public void setThumbUrl( String pThumbUrl )
	{
		thumbUrl = pThumbUrl;
	}

	public String getPreviewUrl()
	{
		return previewUrl;
	}

	public void setPreviewUrl( String pPreviewUrl )
	{
		previewUrl = pPreviewUrl;
	}

	public String getSourceUrl()
	{
		return sourceUrl;
	}

	public void setSourceUrl( String pSourceUrl )
	{
		sourceUrl = pSourceUrl;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public String getArtist()
	{
		return artist;
	}

	public void setArtist( String artist )
	{
		this.artist = artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public void setAlbum( String album )
	{
		this.album = album;
	}

	public String getCoverUrl()
	{
		return coverUrl;
	}

	public void setCoverUrl( String coverUrl )
	{
		this.coverUrl = coverUrl;
	}

	public String getDetailUrl()
	{
		return detailUrl;
	}

	public void setDetailUrl( String detailUrl )
	{
		this.detailUrl = detailUrl;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount( int count )
	{
		this.count = count;
	}

	public int getRank()
	{
		return rank;
	}

	public void setRank( int rank )
	{
		this.rank = rank;
	}
}
