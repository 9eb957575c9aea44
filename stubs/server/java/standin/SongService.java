/*
 * Stand-in for the song services: the song-list service (api.example .../GetSongList04: the binary
 * reply with the six base URLs and the list XML, built from songs.txt and the sizes of the files in
 * songs/) and the media hosts (cdn.example, media.example:81) serving those files with Range.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SongService {
	/** Test switch: when not 0, every song route answers with this status. */
	public static int failCode;
	/** Test switch: pause in ms after each KB of a media reply (a slow line). */
	public static int slowMs;
	/** Test switch: media replies ignore Range and send the whole file with 200 (a server without Range). */
	public static boolean noRange;

	public static final String[] BASES = {"http://cdn.example/mp3/bgmusic/", "http://cdn.example/mp3/lead/", "http://cdn.example/pic/icon/",
			"http://cdn.example/pic/cf/", "http://media.example:81/pic/kr/", "http://media.example:81/lyric/lrc/"};

	static boolean serve(StandInServer server, HttpExchange ex, String host, String path) throws IOException {
		boolean list = host.equals("api.example") && path.endsWith("/GetSongList04");
		if (!list && !host.equals("cdn.example") && !host.equals("media.example")) {
			return false;
		}
		if (failCode != 0) {
			StandInServer.reply(ex, failCode, "failed");
		} else if (list) {
			StandInServer.reply(ex, 200, songList(server));
		} else {
			media(ex, new File(server.data, "songs/" + path.substring(path.lastIndexOf('/') + 1)));
		}
		return true;
	}

	/** 0x01, 7 spare bytes, 16 filler bytes, the base URLs (length byte + UTF-8), int LE length, XML. */
	private static byte[] songList(StandInServer server) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<songlist version=\"")
				.append(server.settings.getProperty("songListVersion")).append("\">\n");
		for (String line : Files.readAllLines(new File(server.data, "songs.txt").toPath())) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\\|");
			xml.append(String.format("  <song id=\"%s\" name=\"%s\" singer=\"%s\" album=\"%s\" singerType=\"%s\" listType=\"%s\" index=\"%s\""
					+ " mp3=\"%s\" mp3Size=\"%d\" lrc=\"%s\" lrcSize=\"%d\" kr=\"%s\" krSize=\"%d\" icon=\"%s\" cf=\"%s\" orgSong=\"%s\"/>\n",
					f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], size(server, f[7]), f[8], size(server, f[8]), f[9], size(server, f[9]),
					f[10], f[11], f[12]));
		}
		byte[] body = xml.append("</songlist>\n").toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(new byte[7 + 16]);
		for (String base : BASES) {
			byte[] b = base.getBytes(StandardCharsets.UTF_8);
			out.write(b.length);
			out.write(b);
		}
		for (int i = 0; i < 4; i++) {
			out.write(body.length >> (8 * i));
		}
		out.write(body);
		return out.toByteArray();
	}

	private static long size(StandInServer server, String name) {
		return new File(server.data, "songs/" + name).length();
	}

	/** 200 with the file, 206 + Content-Range for a Range from inside it, 416 past its end, 404 when absent. */
	static void media(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			StandInServer.reply(ex, 404, "not found");
			return;
		}
		byte[] all = Files.readAllBytes(file.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = all.length - 1;
		int code = 200;
		if (range != null && range.startsWith("bytes=") && !noRange) {
			String[] r = range.substring(6).split("-", -1);
			from = Integer.parseInt(r[0].trim());
			if (!r[1].trim().isEmpty()) {
				to = Math.min(to, Integer.parseInt(r[1].trim()));
			}
			if (from >= all.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
				StandInServer.reply(ex, 416, new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		}
		ex.sendResponseHeaders(code, to - from + 1);
		try (OutputStream out = ex.getResponseBody()) {
			for (int at = from; at <= to; at += 1024) {
				out.write(all, at, Math.min(1024, to + 1 - at));
				out.flush();
				if (slowMs > 0) {
					try {
						Thread.sleep(slowMs);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}
}
