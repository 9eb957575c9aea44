package com.app.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.app.file.AppHelper;
import com.app.hero.model.SongDownloadInfo;

public class SongListHandler extends DefaultHandler {
	private ArrayList<SongDownloadInfo> songs = new ArrayList<SongDownloadInfo>();

	public ArrayList getSongs() {
		return songs;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		String name = localName.length() > 0 ? localName : qName;
		if ("songlist".equals(name)) {
			AppHelper.songListVersion = num(a, "version");
		} else if ("song".equals(name)) {
			SongDownloadInfo song = new SongDownloadInfo();
			song.setSongId(str(a, "id"));
			song.setSongName(str(a, "name"));
			song.setFormat(str(a, "singer"));
			song.setMimeType(str(a, "album"));
			song.setPlayCount(num(a, "singerType"));
			song.setArtworkUrl(str(a, "listType"));
			song.setLrcUrl(str(a, "index"));
			song.setSourceUrl(str(a, "mp3"));
			song.setBitrate(num(a, "mp3Size"));
			song.setLyricUrl(str(a, "lrc"));
			song.setFileSize(num(a, "lrcSize"));
			song.setArtistUrl(str(a, "kr"));
			song.setDuration(num(a, "krSize"));
			song.setAlbumName(str(a, "icon"));
			song.setAlbumUrl(str(a, "cf"));
			song.setCoverUrl(str(a, "orgSong"));
			songs.add(song);
		}
	}

	private static String str(Attributes a, String name) {
		String v = a.getValue(name);
		return v == null ? "" : v.trim();
	}

	private static int num(Attributes a, String name) {
		try {
			return Integer.parseInt(str(a, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
