/*
 * Checks two rules apart from any screen: how TimeFormat renders milliseconds, and how
 * RemoteTrackInfoLoader parses a stream status page served by a local HttpServer. load runs the
 * loader and polls the main looper until its callback fires. A shared one-slot body array lets a
 * single server serve several status pages in turn.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

	@Test
	public void timeFormatGivesMinutesAndSecondsThenHours() {
		// Milliseconds are cut to whole seconds, so 999 gives 0:00 and 61000 gives 1:01. Hours
		// appear only from 3600 s, so 3723000 gives 1:02:03.
		assertEquals("0:00", TimeFormat.format(999));
		assertEquals("1:01", TimeFormat.format(61000));
		assertEquals("59:59", TimeFormat.format(3599000));
		assertEquals("1:02:03", TimeFormat.format(3723000));
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 s in all, idling the main looper so the loader's
	 * callback can run, and returns null if the callback never arrives.
	 */
	private static StreamInfo load(String url) throws InterruptedException {
		StreamInfo[] result = new StreamInfo[1];
		new RemoteTrackInfoLoader(info -> result[0] = info).execute(url);
		for (int i = 0; i < 250 && result[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void anUnreadableStatusGivesTheEmptyStreamInfo() throws Exception {
		String[] body = new String[1];
		// Port 0 binds any free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body[0] == null ? new byte[0] : body[0].getBytes(StandardCharsets.UTF_8);
			// A null body is answered with 404. An empty body sends length -1, which means no
			// response body.
			exchange.sendResponseHeaders(body[0] == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
		try {
			body[0] = "<html><body>1,1,2,3,4,128,Song, with comma</body></html>";
			// The seventh field runs to the end of the line, so its comma stays in the title.
			assertEquals("Song, with comma", load(url).getSongTitle());
			// Markup with no numbers, too few fields, a non-number in the second field and a 404
			// must each give the same shared empty instance.
			for (String bad : new String[] { "<html><body>offline</body></html>", "1,1,2,3", "1,x,2,3,4,128,Song", null }) {
				body[0] = bad;
				assertSame(bad, StreamInfo.empty(), load(url));
			}
		} finally {
			server.stop(0);
		}
		// After stop the connection fails, which also gives the empty instance.
		assertSame(StreamInfo.empty(), load("http://127.0.0.1:" + server.getAddress().getPort() + "/stream"));
	}
}
