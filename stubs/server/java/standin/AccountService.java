/*
 * Stand-in for the account check (https account.service.example/interface/VerifyAccountWy) and
 * for the proxy's CONNECT that reaches it: a plain socket takes the CONNECT, ends the TLS with the
 * certificate in stubs/data/standin.p12 (the JVM trusts it) and relays the request to the
 * stand-in server. Accounts: stubs/data/accounts.txt, "user|password" per line; "0|ok" = valid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

final class AccountService {
	private static final String PASS = "standin";

	static void start(StandInServer server) throws IOException {
		File store = new File(server.data, "standin.p12");
		SSLContext tls;
		try (InputStream in = new FileInputStream(store)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASS.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS.toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		} catch (Exception e) {
			throw new IOException(e);
		}
		ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		int httpPort = Integer.parseInt(System.getProperty("http.proxyPort"));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(front.getLocalPort()));
		System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		daemon(() -> {
			while (true) {
				try {
					Socket s = front.accept();
					daemon(() -> tunnel(s, tls, httpPort));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private static void tunnel(Socket s, SSLContext tls, int httpPort) {
		try {
			InputStream in = s.getInputStream();
			for (int tail = 0, c; tail != 0x0d0a0d0a; tail = tail << 8 | c) {
				if ((c = in.read()) < 0) {
					return;
				}
			}
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
			ssl.setUseClientMode(false);
			Socket http = new Socket(InetAddress.getLoopbackAddress(), httpPort);
			daemon(() -> pump(http, ssl));
			pump(ssl, http);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void pump(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side closed
		}
		try {
			from.close();
			to.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static void handle(HttpExchange ex, StandInServer server) throws IOException {
		String user = null;
		String password = null;
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
			if (kv[0].equals("name")) {
				user = value;
			} else if (kv[0].equals("password")) {
				password = value;
			}
		}
		boolean known = Files.readAllLines(new File(server.data, "accounts.txt").toPath()).contains(user + "|" + password);
		StandInServer.reply(ex, 200, known ? "0|ok" : "1|wrong name or password");
	}
}
