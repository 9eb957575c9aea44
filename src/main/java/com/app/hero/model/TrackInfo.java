package com.app.hero.model;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID. Adding, removing or retyping fields changes the
 * default serialized form, so earlier stored instances may no longer deserialize.
 */
public final class TrackInfo implements Serializable
{
	private int sortOrder = 0;
	private int volume = 0;
	private String title = null;
	private String artist = null;
	private String album = null;
	private String lyricUrl = null;
	private String imageUrl = null;
	private String fileUrl = null;
	private String savePath = null;
	private String author = null;
	private String summary = null;
	private String tags = null;
	private String category = null;
	private int playCount = 0;
	/**
	 * Defaults differ from zero: state starts at 3, and minLevel and maxLevel start at 1.
	 */
	private int state = 3;
	private String note = null;
	private int quality = 0;
	private String extra = null;
	/**
	 * No check keeps minLevel at or below maxLevel. Callers must keep that ordering themselves.
	 */
	private int minLevel = 1;
	private int maxLevel = 1;

	public int getPlayCount()
	{
		return playCount;
	}

	public void setPlayCount( int playCount )
	{
		this.playCount = playCount;
	}

	public int getState()
	{
		return state;
	}

	public void setState( int state )
	{
		this.state = state;
	}

	public int getQuality()
	{
		return quality;
	}

	public void setQuality( int quality )
	{
		this.quality = quality;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor( String author )
	{
		this.author = author;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary( String summary )
	{
		this.summary = summary;
	}

	public String getTags()
	{
		return tags;
	}

	public void setTags( String tags )
	{
		this.tags = tags;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory( String category )
	{
		this.category = category;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote( String note )
	{
		this.note = note;
	}

	public String getExtra()
	{
		return extra;
	}

	public void setExtra( String extra )
	{
		this.extra = extra;
	}

	public int getMinLevel()
	{
		return minLevel;
	}

	public void setMinLevel( int minLevel )
	{
		this.minLevel = minLevel;
	}

	public int getMaxLevel()
	{
		return maxLevel;
	}

	public void setMaxLevel( int maxLevel )
	{
		this.maxLevel = maxLevel;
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

	public String getLyricUrl()
	{
		return lyricUrl;
	}

	public void setLyricUrl( String lyricUrl )
	{
		this.lyricUrl = lyricUrl;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl( String imageUrl )
	{
		this.imageUrl = imageUrl;
	}

	public String getFileUrl()
	{
		return fileUrl;
	}

	public void setFileUrl( String fileUrl )
	{
		this.fileUrl = fileUrl;
	}

	/**
	 * sortOrder can be set here, but no getter reads it.
	 */
	public void setSortOrder( int sortOrder )
	{
		this.sortOrder = sortOrder;
	}

	public int getVolume()
	{
		return volume;
	}

	public void setVolume( int volume )
	{
		this.volume = volume;
	}

	public String getSavePath()
	{
		return savePath;
	}

	public void setSavePath( String savePath )
	{
		this.savePath = savePath;
	}
}
