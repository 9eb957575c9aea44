/*
 * A SAX handler that builds one DownloadTask from an update config. Text between tags is
 * collected, and when apkUrl, apkSize, versionCode or updateMode closes, its trimmed text is set
 * on the task. Numbers that fail to parse become 0. config stays null if none of those four
 * elements appear.
 */
package com.app.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.app.hero.model.DownloadTask;

public class ClientConfigHandler extends DefaultHandler {
	private DownloadTask config;
	private StringBuilder text = new StringBuilder();

	public DownloadTask getConfig() {
		return config;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Falls back to qName when the parser is not namespace-aware and passes an empty
		// localName.
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		text.setLength(0);
		if ("apkUrl".equals(name))
			task().setApkUrl(value);
		else if ("apkSize".equals(name))
			task().setApkSize(toInt(value));
		else if ("versionCode".equals(name))
			task().setVersionCode(toInt(value));
		else if ("updateMode".equals(name))
			task().setUpdateMode(toInt(value));
	}

	private DownloadTask task() {
		if (config == null)
			config = new DownloadTask();
		return config;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
