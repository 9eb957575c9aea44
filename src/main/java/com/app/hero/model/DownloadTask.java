package com.app.hero.model;

import java.io.Serializable;

/**
 * Serializable, so field changes alter the default stored form. progress and status take any int.
 */
public final class DownloadTask implements Serializable
{
	private String url = null;
	private int progress = 0;
	private String savePath = null;
	private int retryCount = 0;
	private int status = 0;

	public int getProgress()
	{
		return progress;
	}

	public void setProgress( int progress )
	{
		this.progress = progress;
	}

	public void setUrl( String url )
	{
		this.url = url;
	}

	public String getSavePath()
	{
		return savePath;
	}
	
	public void setRetryCount( int rc )
	{
		retryCount = rc;
	}

	public void setSavePath( String savePath )
	{
		this.savePath = savePath;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public void setStatus( int status )
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
