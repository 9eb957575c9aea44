/*
 * Stand-in server: answers, on 127.0.0.1, for the app's remote services (channel licence check,
 * contest info, and the other services' endpoints). The JVM's proxy settings send the app's own URLs
 * here; requests are routed by host and path. It works from the files under stubs/data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class StandInServer {
	public final File data = new File("stubs/data");
	public final Properties settings = new Properties();
	private final HttpServer http;

	private StandInServer() throws IOException {
		try (InputStream in = new FileInputStream(new File(data, "settings.properties"))) {
			settings.load(in);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool()); // a request held back holds no other
		http.start();
	}

	/** Starts the server and points the JVM's proxy settings at it. */
	public static StandInServer start() throws IOException {
		StandInServer server = new StandInServer();
		String port = String.valueOf(server.http.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		AccountService.start(server);
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			route(ex, host, uri.getPath());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, e.toString());
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String host, String path) throws IOException {
		if (host.equals("www.service.example") && path.endsWith("/CheckedChannel")) {
			// The channel check is a licence check: this stand-in always refuses it.
			reply(ex, 200, "1");
		} else if (host.equals("www.musicapp.example") && path.endsWith("/GetInfo")) {
			reply(ex, 200, settings.getProperty("state") + "|" + settings.getProperty("download"));
		} else if (host.equals("update.service.example")) {
			UpdateService.handle(this, ex, path);
		} else if (SongService.serve(this, ex, host, path)) {
		} else if (ShareService.serve(ex, host, path)) {
		} else if (host.equals("log.example") && path.endsWith("/UploadStatsDatas")) {
			LogService.handle(ex);
		} else if (host.equals("ads.example") && path.endsWith("/GetAd")) {
			AdService.handle(ex, this);
		} else if (host.equals("account.service.example") && path.endsWith("/VerifyAccountWy")) {
			AccountService.handle(ex, this);
		} else {
			reply(ex, 404, "not found");
		}
	}

	static void reply(HttpExchange ex, int code, String text) throws IOException {
		reply(ex, code, text.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
