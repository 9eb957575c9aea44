/*
 * Holds one recording's data: song id, name, singer and index, plus the recording's name, author,
 * length, date and time. It also holds a score, share settings with their content, state and key,
 * and two attention values. Every getter returns the last value stored, and every setter stores
 * its argument without checks. It is Serializable, so renaming or retyping a field changes the
 * default serialized form.
 */
package com.app.hero.model;

import java.io.Serializable;

public final class TrackInfo implements Serializable
{
	private int id = 0;
	/**
	 * An int with no range check; it starts at 0.
	 */
	private int score = 0;
	private String songId = null;
	private String songName = null;
	private String singer = null;
	private String songIndex = null;
	private String recordName = null;
	private String author = null;
	/**
	 * Length, date and time are kept as strings, so no format or ordering is checked when they are
	 * set.
	 */
	private String recordLength = null;
	private String date = null;
	private String time = null;
	private String shareContent = null;
	private String singId = null;
	/**
	 * shareState and singOverState start at 0, unlike the share type and attention values.
	 */
	private int shareState = 0;
	/**
	 * Defaults differ from zero: shareType starts at 3, and kuroOkAttention and lenovoAttention start at 1.
	 */
	private int shareType = 3;
	private String tencentKey = null;
	private int singOverState = 0;
	private String areaName = null;
	private int kuroOkAttention = 1;
	private int lenovoAttention = 1;

	public int getShareState()
	{
		return shareState;
	}

	public void setShareState( int shareState )
	{
		this.shareState = shareState;
	}

	public int getShareType()
	{
		return shareType;
	}

	/**
	 * Overwrites the starting value of 3 with any int given.
	 */
	public void setShareType( int shareType )
	{
		this.shareType = shareType;
	}

	public int getSingOverState()
	{
		return singOverState;
	}

	public void setSingOverState( int singOverState )
	{
		this.singOverState = singOverState;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate( String date )
	{
		this.date = date;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime( String time )
	{
		this.time = time;
	}

	public String getShareContent()
	{
		return shareContent;
	}

	public void setShareContent( String shareContent )
	{
		this.shareContent = shareContent;
	}

	public String getSingId()
	{
		return singId;
	}

	public void setSingId( String singId )
	{
		this.singId = singId;
	}

	public String getTencentKey()
	{
		return tencentKey;
	}

	public void setTencentKey( String tencentKey )
	{
		this.tencentKey = tencentKey;
	}

	public String getAreaName()
	{
		return areaName;
	}

	public void setAreaName( String areaName )
	{
		this.areaName = areaName;
	}

	public int getKuroOkAttention()
	{
		return kuroOkAttention;
	}

	/**
	 * Both attention setters accept any int, not just 0 or 1.
	 */
	public void setKuroOkAttention( int kuroOkAttention )
	{
		this.kuroOkAttention = kuroOkAttention;
	}

	public int getLenovoAttention()
	{
		return lenovoAttention;
	}

	public void setLenovoAttention( int lenovoAttention )
	{
		this.lenovoAttention = lenovoAttention;
	}

	/**
	 * songId and the other string fields return null until set.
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

	public String getSongIndex()
	{
		return songIndex;
	}

	public void setSongIndex( String songIndex )
	{
		this.songIndex = songIndex;
	}

	public String getRecordName()
	{
		return recordName;
	}

	public void setRecordName( String recordName )
	{
		this.recordName = recordName;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor( String author )
	{
		this.author = author;
	}

	/**
	 * id can be set here, but no getter reads it.
	 */
	public void setId( int id )
	{
		this.id = id;
	}

	public int getScore()
	{
		return score;
	}

	public void setScore( int score )
	{
		this.score = score;
	}

	public String getRecordLength()
	{
		return recordLength;
	}

	public void setRecordLength( String recordLength )
	{
		this.recordLength = recordLength;
	}
}
