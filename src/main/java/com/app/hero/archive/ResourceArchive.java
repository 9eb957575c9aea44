/*
 * Reads a whole file into memory and decrypts it when its first two bytes satisfy
 * PacketCipher.isMarker. It then unpacks each non-directory zip entry into a name-to-bytes map.
 * getIndex and readEntry only look up that map, so open must run first, and close empties it.
 * Opening a second file adds to the same map.
 */
package com.app.hero.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.app.file.PacketCipher;

// The .kr container: a zip holding an "index" text entry and the images it names
// (stored encrypted after download, then it starts FF FF).
public class ResourceArchive {
	private HashMap<String, byte[]> entries = new HashMap<String, byte[]>();

	public void open(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		byte[] data;
		try {
			data = read(in);
		} finally {
			in.close();
		}
		// The length check stops a zero- or one-byte file from indexing past its end.
		if (data.length > 1 && PacketCipher.isMarker(data[0], data[1]))
			data = PacketCipher.getInstance().decrypt(data);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			// A repeated entry name replaces the earlier bytes.
			if (!entry.isDirectory())
				entries.put(entry.getName(), read(zip));
		}
		zip.close();
	}

	public String getIndex() throws Exception {
		byte[] index = entries.get("index");
		// Returns null when no entry is named exactly "index".
		return index == null ? null : new String(index, "UTF-8");
	}

	public byte[] readEntry(String name) {
		return entries.get(name);
	}

	public void close() {
		entries.clear();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads until end of stream, so for a zip stream it returns only the current entry's
		// bytes.
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
