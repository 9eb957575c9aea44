package com.app.hero.model;

import com.app.hero.log.LogActionManager;
import com.app.hero.stats.DownloadCountLog;

import java.io.Serializable;

/**
 * Serializable download record. Changing its fields alters the default stored form.
 */
public final class SongDownloadInfo implements Serializable
{
	private String songId;
	private String songName;
	private String localPath;
	private String sourceUrl;
	private String coverUrl;
	private String lyricUrl;
	private int bitrate;
	private int sampleRate;
	private int fileSize;
	private int duration;
	private String format;
	private String mimeType;
	private String lrcUrl;
	private String albumName;
	private int trackNumber;
	private String artworkUrl;
	private String albumUrl;
	private String artistUrl;
	private String genre;
	private int playCount;
	private String cacheDir;
	private String localName;
	private String extra;
	private int downloadState = 0;
	private int progress;
	private long startTime = 0;

	public String getSongId()
	{
		return songId;
	}

	public void setBitrate( int nBitrate )
	{
		bitrate = nBitrate;
	}

	public void setSongId( String songId )
	{
		this.songId = songId;
	}

	public String getSongName()
	{
		return songName;
	}

	public void setFileSize( int nFileSize )
	{
		fileSize = nFileSize;
	}

	public void setSongName( String songName )
	{
		this.songName = songName;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setDuration( int nDuration )
	{
		duration = nDuration;
	}

	public void setLocalPath( String localPath )
	{
		this.localPath = localPath;
	}

	public String getSourceUrl()
	{
		return sourceUrl;
	}

	public void setTrackNumber( int nTrackNumber )
	{
		trackNumber = nTrackNumber;
	}

	public void setSourceUrl( String sourceUrl )
	{
		this.sourceUrl = sourceUrl;
	}

	public void resetProgress()
	{
		progress = 0;
	}

	public void setPlayCount( int nPlayCount )
	{
		this.playCount = nPlayCount;
	}

	public void setCoverUrl( String coverUrl )
	{
		this.coverUrl = coverUrl;
	}

	public int getBitrate()
	{
		return this.bitrate;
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
	 * Compares against the old downloadState before it is overwritten at the end. Moving that
	 * assignment earlier would stop the 1 to 3 report.
	 */
	public void setDownloadState( int nStatus )
	{
		// Entering state 1 again restarts the timer, so only the last run is measured.
		if ( nStatus == 1 )
		{
			startTime = System.currentTimeMillis();
		}
		else if ( ( downloadState == 1 ) && ( nStatus == 3 ) )
		{
			long endTime = System.currentTimeMillis();
			long useTime = endTime - startTime;
			// report the download time in seconds
			DownloadCountLog logDetail = new DownloadCountLog();
			// Integer division truncates. For example, 2500 ms reports 2 seconds, and anything
			// under 1000 ms reports 0.
			logDetail.setUseSeconds( (int) ( useTime / 1000 ) );
			logDetail.setSongId( songId );
			logDetail.setSongName( songName );
			logDetail.setSinger( format );
			logDetail.setCount( 1 );
			LogActionManager.getInstance().createDownloadSongCountLogAction( logDetail.getContent() );
		}

		downloadState = nStatus;
	}

	public void setArtistUrl( String artistUrl )
	{
		this.artistUrl = artistUrl;
	}

	public int getFileSize()
	{
		return fileSize;
	}

	public void setAlbumName( String albumName )
	{
		this.albumName = albumName;
	}

	public String getArtistUrl()
	{
		return this.artistUrl;
	}

	public void setAlbumUrl( String albumUrl )
	{
		this.albumUrl = albumUrl;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setGenre( String genre )
	{
		this.genre = genre;
	}

	public String getAlbumName()
	{
		return albumName;
	}

	public void setMimeType( String sMimeType )
	{
		mimeType = sMimeType;
	}

	/**
	 * Returns the same field as getSongId.
	 */
	public String getSongId2()
	{
		return songId;
	}

	public void setFormat( String nFormat )
	{
		format = nFormat;
	}

	/**
	 * A null songId gives "cf_null", because Java string concatenation writes null as text.
	 */
	public String getCacheKey()
	{
		return "cf_" + songId;
	}

	public void setCacheDir( String sCacheDir )
	{
		cacheDir = sCacheDir;
	}

	public String getAlbumUrl()
	{
		return albumUrl;
	}

	public void setLocalName( String sLocalName )
	{
		localName = sLocalName;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setArtworkUrl( String sArtworkUrl )
	{
		artworkUrl = sArtworkUrl;
	}

	public String getFormat()
	{
		return format;
	}

	public void setLrcUrl( String sLrcUrl )
	{
		lrcUrl = sLrcUrl;
	}

	public int getPlayCount()
	{
		return playCount;
	}

	public void setExtra( String info )
	{
		extra = info;
	}

	public String getArtworkUrl()
	{
		return artworkUrl;
	}

	public String getLrcUrl()
	{
		return lrcUrl;
	}

	public int getDownloadState()
	{
		return downloadState;
	}
}
