/*
 * A SAX handler that reads a song list from attributes only. The songlist element's version goes
 * into the global AppHelper.songListVersion, and each song element becomes one SongDownloadInfo
 * appended in document order. A missing attribute becomes "" and a missing or non-numeric number
 * becomes 0, so no element is rejected.
 */
package com.app.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.app.file.AppHelper;
import com.app.hero.model.SongDownloadInfo;

public class SongListHandler extends DefaultHandler {
	private ArrayList<SongDownloadInfo> songs = new ArrayList<SongDownloadInfo>();

	/**
	 * Returns the handler's own list, which keeps growing if the handler is reused for a second
	 * parse.
	 */
	public ArrayList getSongs() {
		return songs;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if ("songlist".equals(name)) {
			// Set as soon as the element opens, so the global changes even if parsing fails later
			// in the document.
			AppHelper.songListVersion = num(attributes, "version");
		} else if ("song".equals(name)) {
			SongDownloadInfo song = new SongDownloadInfo();
			song.setSongId(str(attributes, "id"));
			song.setSongName(str(attributes, "name"));
			song.setSinger(str(attributes, "singer"));
			song.setAlbum(str(attributes, "album"));
			song.setSingerType(num(attributes, "singerType"));
			song.setListType(str(attributes, "listType"));
			song.setSongIndex(str(attributes, "index"));
			song.setMp3Url(str(attributes, "mp3"));
			song.setMp3Size(num(attributes, "mp3Size"));
			song.setLyricUrl(str(attributes, "lrc"));
			song.setLrcSize(num(attributes, "lrcSize"));
			song.setKrUrl(str(attributes, "kr"));
			song.setKrSize(num(attributes, "krSize"));
			song.setIconUrl(str(attributes, "icon"));
			song.setCoverflowUrl(str(attributes, "cf"));
			song.setOrgSongUrl(str(attributes, "orgSong"));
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
