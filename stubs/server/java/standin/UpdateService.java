/*
 * Stand-in for the software-update service (update.service.example .../GetVersion02: the update XML
 * for the newest APK in its folder, empty when there is none or it is not newer than the client's
 * version) and the APK's download host (update.service.example/apk/<file>, with Range).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

public final class UpdateService {
	/** The folder of the offered APK and its update.properties; null = stubs/data/update. */
	public static File dir;

	static void handle(StandInServer server, HttpExchange ex, String path) throws IOException {
		File folder = dir != null ? dir : new File(server.data, "update");
		if (path.startsWith("/apk/")) {
			apk(ex, new File(folder, path.substring(5)));
			return;
		}
		Properties p = new Properties();
		File props = new File(folder, "update.properties");
		if (props.isFile()) {
			try (InputStream in = new FileInputStream(props)) {
				p.load(in);
			}
		}
		File apk = new File(folder, p.getProperty("apk", "-"));
		String have = ex.getRequestURI().getRawQuery().replaceAll(".*(^|&)version=([^&]*).*", "$2");
		if (!apk.isFile() || !newer(p.getProperty("versionName"), have)) {
			StandInServer.reply(ex, 200, "");
			return;
		}
		StandInServer.reply(ex, 200, "<update><versionCode>" + p.getProperty("versionCode") + "</versionCode><apkUrl>http://update.service.example/apk/"
				+ apk.getName() + "</apkUrl><apkSize>" + apk.length() + "</apkSize><updateMode>" + p.getProperty("updateMode") + "</updateMode></update>");
	}

	private static boolean newer(String offered, String have) {
		String[] a = offered.split("\\.");
		String[] b = have.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	/** 200 with the file, 206 + Content-Range for "bytes=from-[to]" inside it, 416 from its end on. */
	private static void apk(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			StandInServer.reply(ex, 404, "not found");
			return;
		}
		byte[] all = Files.readAllBytes(file.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = all.length - 1;
		if (range != null) {
			String[] r = range.substring(6).split("-", -1);
			from = Integer.parseInt(r[0]);
			to = r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
				StandInServer.reply(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		}
		ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(all, from, to - from + 1);
		}
	}
}
