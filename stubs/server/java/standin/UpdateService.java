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
import java.util.Properties;

public final class UpdateService {
	/** The folder of the offered APK and its update.properties; null = stubs/data/update. */
	public static File dir;

	static void handle(StandInServer server, HttpExchange ex, String path) throws IOException {
		File folder = dir != null ? dir : new File(server.data, "update");
		if (path.startsWith("/apk/")) {
			SongService.media(ex, new File(folder, path.substring(5)));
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
}
