/*
 * Holds one song's metadata: identity and display strings, several URLs with int sizes, and the
 * guage and state ints. Its getters and setters store and return values unchanged.
 */
package com.app.hero.model;

import android.graphics.drawable.Drawable;

/**
 * Plain metadata holder with no validation. songId, songName, singer, album and songIndex start
 * as null, and guage and state start at 0.
 */
public final class MediaItem
{
	private String songId = null;
	private String songName = null;
	private String singer = null;
	/**
	 * The size fields and URL strings have no initializer, so they start at 0 and null by Java
	 * defaults.
	 */
	private int songSize;
	private int orgSongSize;
	private int krSize;
	private int lrcSize;
	private String mp3Url;
	private String orgSongUrl;
	private String album = null;
	private String songIndex = null;
	private String lyricUrl;
	/**
	 * No range check applies: setGuage accepts negative or oversized values as given.
	 */
	private int guage = 0;
	/**
	 * state is a bare int; no constants or transitions are enforced here.
	 */
	private int state = 0;
	private String krUrl;
	private String iconUrl;
	private String coverflowUrl;
	private Drawable icon = null;

	public int getSongSize()
	{
		return songSize;
	}

	public void setSongSize( int nSongSize )
	{
		songSize = nSongSize;
	}

	public int getLrcSize()
	{
		return lrcSize;
	}

	public void setLrcSize( int nLrcSize )
	{
		lrcSize = nLrcSize;
	}

	public int getOrgSongSize()
	{
		return orgSongSize;
	}

	public void setOrgSongSize( int nOrgSongSize )
	{
		orgSongSize = nOrgSongSize;
	}

	public int getKrSize()
	{
		return krSize;
	}

	public void setKrSize( int nKrSize )
	{
		krSize = nKrSize;
	}

	public String getOrgSongUrl()
	{
		return orgSongUrl;
	}

	public void setOrgSongUrl( String pOrgSongUrl )
	{
		orgSongUrl = pOrgSongUrl;
	}

	/**
	 * Each URL getter returns null until its setter is called, and nothing checks the string's
	 * form.
	 */
	public String getMp3Url()
	{
		return mp3Url;
	}

	public void setMp3Url( String pMp3Url )
	{
		mp3Url = pMp3Url;
	}

	public String getLyricUrl()
	{
		return lyricUrl;
	}

	public void setLyricUrl( String pLyricUrl )
	{
		lyricUrl = pLyricUrl;
	}

	public String getKrUrl()
	{
		return krUrl;
	}

	public void setKrUrl( String pKrUrl )
	{
		krUrl = pKrUrl;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void setIconUrl( String pIconUrl )
	{
		iconUrl = pIconUrl;
	}

	public String getCoverflowUrl()
	{
		return coverflowUrl;
	}

	public void setCoverflowUrl( String pCoverflowUrl )
	{
		coverflowUrl = pCoverflowUrl;
	}

	/**
	 * Returns null until setSongId runs.
	 */
	public String getSongId()
	{
		return songId;
	}

	public void setSongId( String songId )
	{
		this.songId = songId;
	}

	public String getSongName()
	{
		return songName;
	}

	public void setSongName( String songName )
	{
		this.songName = songName;
	}

	public String getSinger()
	{
		return singer;
	}

	public void setSinger( String singer )
	{
		this.singer = singer;
	}

	public String getAlbum()
	{
		return album;
	}

	public void setAlbum( String album )
	{
		this.album = album;
	}

	public String getSongIndex()
	{
		return songIndex;
	}

	public void setSongIndex( String songIndex )
	{
		this.songIndex = songIndex;
	}

	/**
	 * Returns whatever setGuage last stored, or 0.
	 */
	public int getGuage()
	{
		return guage;
	}

	public void setGuage( int guage )
	{
		this.guage = guage;
	}

	public int getState()
	{
		return state;
	}

	public void setState( int state )
	{
		this.state = state;
	}
}
