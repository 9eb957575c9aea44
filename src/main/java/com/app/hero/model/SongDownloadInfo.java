/*
 * Carries one song's download record and times the download through its state. setDownloadState
 * stamps startTime when the state becomes 1. On a change from 1 to 3 it reports the elapsed whole
 * seconds, with the song id, name and singer, to LogActionManager as a DownloadCountLog content
 * string. The other members store and return values unchanged, apart from the two cache keys
 * derived from songId.
 */
package com.app.hero.model;

import com.app.hero.log.LogActionManager;
import com.app.hero.stats.DownloadCountLog;

import java.io.Serializable;

public final class SongDownloadInfo implements Serializable
{
	private String songId;
	private String songName;
	private String localPath;
	private String mp3Url;
	private String orgSongUrl;
	private String lyricUrl;
	private int mp3Size;
	private int sampleRate;
	private int lrcSize;
	private int krSize;
	private String singer;
	private String album;
	private String songIndex;
	private String iconUrl;
	private int trackNumber;
	private String listType;
	private String coverflowUrl;
	private String krUrl;
	private String genre;
	private int singerType;
	private String cacheDir;
	private String localName;
	private String extra;
	/**
	 * Starts at 0; setDownloadState compares against this value before overwriting it.
	 */
	private int downloadState = 0;
	private int progress;
	/**
	 * Set only when state 1 is entered, and 0 until then.
	 */
	private long startTime = 0;

	public String getSongId()
	{
		return songId;
	}

	public void setMp3Size( int nMp3Size )
	{
		mp3Size = nMp3Size;
	}

	public void setSongId( String songId )
	{
		this.songId = songId;
	}

	public String getSongName()
	{
		return songName;
	}

	public void setLrcSize( int nLrcSize )
	{
		lrcSize = nLrcSize;
	}

	public void setSongName( String songName )
	{
		this.songName = songName;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setKrSize( int nKrSize )
	{
		krSize = nKrSize;
	}

	public void setLocalPath( String localPath )
	{
		this.localPath = localPath;
	}

	public String getMp3Url()
	{
		return mp3Url;
	}

	public void setTrackNumber( int nTrackNumber )
	{
		trackNumber = nTrackNumber;
	}

	public void setMp3Url( String mp3Url )
	{
		this.mp3Url = mp3Url;
	}

	/**
	 * Clears progress without touching downloadState or startTime.
	 */
	public void resetProgress()
	{
		progress = 0;
	}

	public void setSingerType( int nSingerType )
	{
		this.singerType = nSingerType;
	}

	public void setOrgSongUrl( String orgSongUrl )
	{
		this.orgSongUrl = orgSongUrl;
	}

	public int getMp3Size()
	{
		return this.mp3Size;
	}

	public void setSampleRate( int nSampleRate )
	{
		this.sampleRate = nSampleRate;
	}

	public void setLyricUrl( String lyricUrl )
	{
		this.lyricUrl = lyricUrl;
	}

	public String getLyricUrl()
	{
		return this.lyricUrl;
	}

	/**
	 * The check reads the old downloadState, so the assignment must stay last. Re-entering 1
	 * restarts the clock. A path such as 1, then 2, then 3 logs nothing because the state before 3
	 * is not 1.
	 */
	public void setDownloadState( int nStatus )
	{
		if ( nStatus == 1 )
		{
			startTime = System.currentTimeMillis();
		}
		else if ( ( downloadState == 1 ) && ( nStatus == 3 ) )
		{
			long endTime = System.currentTimeMillis();
			// Example: a start at 1,000 ms and a finish at 13,345 ms give 12,345 ms, which integer
			// division turns into 12 seconds; anything under a second reports 0.
			long useTime = endTime - startTime;
			// report the download time in seconds
			DownloadCountLog logDetail = new DownloadCountLog();
			logDetail.setUseSeconds( (int) ( useTime / 1000 ) );
			logDetail.setSongId( songId );
			logDetail.setSongName( songName );
			logDetail.setSinger( singer );
			// Each completed download reports a count of 1.
			logDetail.setCount( 1 );
			LogActionManager.getInstance().createDownloadSongCountLogAction( logDetail.getContent() );
		}

		downloadState = nStatus;
	}

	public void setKrUrl( String krUrl )
	{
		this.krUrl = krUrl;
	}

	public int getLrcSize()
	{
		return lrcSize;
	}

	public void setIconUrl( String iconUrl )
	{
		this.iconUrl = iconUrl;
	}

	public String getKrUrl()
	{
		return this.krUrl;
	}

	public void setCoverflowUrl( String coverflowUrl )
	{
		this.coverflowUrl = coverflowUrl;
	}

	public int getKrSize()
	{
		return krSize;
	}

	public void setGenre( String genre )
	{
		this.genre = genre;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void setAlbum( String sAlbum )
	{
		album = sAlbum;
	}

	/**
	 * The icon key is the raw songId.
	 */
	public String getIconCacheKey()
	{
		return songId;
	}

	public void setSinger( String nSinger )
	{
		singer = nSinger;
	}

	/**
	 * Prefixes songId so this key differs from the icon key: songId "123" gives "cf_123", and a
	 * null songId gives "cf_null".
	 */
	public String getCacheKey()
	{
		return "cf_" + songId;
	}

	public void setCacheDir( String sCacheDir )
	{
		cacheDir = sCacheDir;
	}

	public String getCoverflowUrl()
	{
		return coverflowUrl;
	}

	public void setLocalName( String sLocalName )
	{
		localName = sLocalName;
	}

	public String getAlbum()
	{
		return album;
	}

	public void setListType( String sListType )
	{
		listType = sListType;
	}

	public String getSinger()
	{
		return singer;
	}

	public void setSongIndex( String sSongIndex )
	{
		songIndex = sSongIndex;
	}

	public int getSingerType()
	{
		return singerType;
	}

	public void setExtra( String info )
	{
		extra = info;
	}

	public String getListType()
	{
		return listType;
	}

	public String getSongIndex()
	{
		return songIndex;
	}

	public int getDownloadState()
	{
		return downloadState;
	}
}
