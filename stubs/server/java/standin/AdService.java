/*
 * Stand-in for the ad service (ads.example .../GetAd): answers "adType|nextId", the type from
 * settings.properties (adType) and the id after the one the request ends with.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class AdService {
	static void handle(HttpExchange ex, StandInServer server) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		int adId = ByteBuffer.wrap(body, body.length - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		StandInServer.reply(ex, 200, server.settings.getProperty("adType") + "|" + (adId + 1));
	}
}
