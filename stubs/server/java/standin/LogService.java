/*
 * Stand-in for the usage-log service (log.example .../UploadStatsDatas): reads the binary packet
 * (header, then type | content | date per entry, little-endian ints), keeps the entries and
 * answers "succ".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LogService {
	/** Entries received, oldest first: {type, content, date}. */
	public static final List<String[]> entries = Collections.synchronizedList(new ArrayList<String[]>());
	/** The network mode of the last upload. */
	public static volatile int netMode;
	/** While a test holds it closed, uploads wait for it once their entries are kept. */
	public static volatile CountDownLatch gate;

	static void handle(HttpExchange ex) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(ex.getRequestBody().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		// channel, imei, platform, version, net mode, model, resolution, area
		in.getInt();
		text(in);
		in.getInt();
		text(in);
		netMode = in.getInt();
		text(in);
		text(in);
		text(in);
		List<String[]> got = new ArrayList<String[]>();
		for (int n = in.getInt(); n > 0; n--) {
			got.add(new String[] {String.valueOf(in.getInt()), text(in), text(in)});
		}
		entries.addAll(got);
		try {
			if (gate != null) gate.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		StandInServer.reply(ex, 200, "succ");
	}

	private static String text(ByteBuffer in) {
		byte[] b = new byte[in.getInt()];
		in.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
