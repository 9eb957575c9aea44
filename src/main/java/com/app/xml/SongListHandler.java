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
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if ("songlist".equals(name)) {
			AppHelper.songListVersion = num(attributes, "version");
		} else if ("song".equals(name)) {
			SongDownloadInfo song = new SongDownloadInfo();
			song.setSongId(str(attributes, "id"));
			song.setSongName(str(attributes, "name"));
			song.setFormat(str(attributes, "singer"));
			song.setMimeType(str(attributes, "album"));
			song.setPlayCount(num(attributes, "singerType"));
			song.setArtworkUrl(str(attributes, "listType"));
			song.setLrcUrl(str(attributes, "index"));
			song.setSourceUrl(str(attributes, "mp3"));
			song.setBitrate(num(attributes, "mp3Size"));
			song.setLyricUrl(str(attributes, "lrc"));
			song.setFileSize(num(attributes, "lrcSize"));
			song.setArtistUrl(str(attributes, "kr"));
			song.setDuration(num(attributes, "krSize"));
			song.setAlbumName(str(attributes, "icon"));
			song.setAlbumUrl(str(attributes, "cf"));
			song.setCoverUrl(str(attributes, "orgSong"));
			songs.add(song);
		}
	}

	private static String str(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? "" : value.trim();
	}

	private static int num(Attributes attributes, String name) {
		try {
			return Integer.parseInt(str(attributes, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
