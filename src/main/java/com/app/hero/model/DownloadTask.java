/*
 * Plain holder for a download task's url, APK URL, APK size, version code and update mode; each
 * setter stores its argument unchanged with no checks.
 */
package com.app.hero.model;

import java.io.Serializable;

/**
 * Serializable, so field changes alter the default stored form. apkSize and updateMode take any int.
 */
public final class DownloadTask implements Serializable
{
	private String url = null;
	private int apkSize = 0;
	private String apkUrl = null;
	private int versionCode = 0;
	/**
	 * Starts at 0, as does versionCode, so an unset task reports 0 for both.
	 */
	private int updateMode = 0;

	public int getApkSize()
	{
		return apkSize;
	}

	public void setApkSize( int apkSize )
	{
		this.apkSize = apkSize;
	}

	public void setUrl( String url )
	{
		this.url = url;
	}

	public String getApkUrl()
	{
		return apkUrl;
	}
	
	public void setVersionCode( int versionCode )
	{
		this.versionCode = versionCode;
	}

	public void setApkUrl( String apkUrl )
	{
		this.apkUrl = apkUrl;
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	public void setUpdateMode( int updateMode )
	{
		this.updateMode = updateMode;
	}

	public int getUpdateMode()
	{
		return updateMode;
	}
}
