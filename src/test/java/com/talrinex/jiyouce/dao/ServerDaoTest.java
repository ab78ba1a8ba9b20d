/*
 * Tests how ServerDao.getData delivers a command's reply to the caller's Handler. The reply text
 * arrives as msg.obj under the caller's what, an unreachable server gives what 404, and
 * cancelRequest drops only the reply already on the wire. A recording handler on the main looper
 * collects (what, obj) pairs, and awaitMessages idles that looper while the request threads run.
 * The cancel test binds a raw ServerSocket on the default port in place of ContentServer, so it
 * decides when each reply is sent.
 */
package com.talrinex.jiyouce.dao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ServerDaoTest {
	/** what and obj of each message the screen's handler got */
	private final List<Object[]> got = new ArrayList<Object[]>();
	/**
	 * Bound to the main looper, so messages reach the list only when the test idles the
	 * Robolectric looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(new Object[] { msg.what, msg.obj });
		}
	};

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/**
	 * Idles and sleeps in turn so background replies can post and be handled. The final check is
	 * exact, so extra messages fail too.
	 */
	private void awaitMessages(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (got.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, got.size());
	}

	private static JSONObject page(int size) throws Exception {
		return new JSONObject().put("PageSize", size).put("PageIndex", 1);
	}

	@Test
	public void replyReachesTheHandlerWithTheCallersWhat() throws Exception {
		// The default port is the one the DAO's requests reach.
		ContentServer.start(ContentServer.DEFAULT_PORT);
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());

		dao.getData(1035, "", 0, page(3), handler, 7);

		awaitMessages(1);
		// The what is the last argument passed to getData (7), and obj is the raw reply text with
		// a data object inside.
		assertEquals(7, got.get(0)[0]);
		JSONObject data = new JSONObject((String) got.get(0)[1]).getJSONObject("data");
		assertEquals(3, data.getJSONArray("SearchList").length());
	}

	@Test
	public void unreachableServerGives404() throws Exception {
		// No server is started here, so the connection fails and the DAO reports 404 to the
		// handler.
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());

		dao.getData(1035, "", 0, page(3), handler, 7);

		awaitMessages(1);
		assertEquals(404, got.get(0)[0]);
	}

	@Test
	public void cancelRequestDropsOnlyTheReplyInFlight() throws Exception {
		ServerSocket server = new ServerSocket(ContentServer.DEFAULT_PORT, 5, InetAddress.getByName("127.0.0.1"));
		try {
			ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
			dao.getData(1035, "", 0, page(1), handler, 1);
			Socket first = server.accept();
			// The screen pauses while the first request is on the wire.
			dao.cancelRequest();
			// Request 1 is still answered, so a dropped reply is due to the cancel and not to
			// silence.
			reply(first);
			dao.getData(1035, "", 0, page(1), handler, 2);
			reply(server.accept());

			awaitMessages(1);
			// After the first message, the extra wait and idle give a late reply to request 1 time
			// to show up as a second message.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, got.size());
			assertEquals(2, got.get(0)[0]);
		} finally {
			server.close();
		}
	}

	/** Reads the request (headers, then Content-Length bytes) and answers it. */
	private static void reply(Socket socket) throws Exception {
		java.io.InputStream in = socket.getInputStream();
		StringBuilder head = new StringBuilder();
		// Reads one byte at a time until the blank line ending the headers. This works because
		// header bytes are ASCII.
		while (!head.toString().endsWith("\r\n\r\n")) {
			head.append((char) in.read());
		}
		// The match is case-insensitive. With no Content-Length header the body length is taken as
		// 0.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
		// The request body is drained before answering, so the client's write has finished when
		// the reply comes.
		for (int n = m.find() ? Integer.parseInt(m.group(1)) : 0; n > 0; n--) {
			in.read();
		}
		byte[] body = "{\"cmd\":1035,\"rtn\":0,\"data\":{\"SearchList\":[]}}".getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		// An exact Content-Length plus Connection: close tell the client where the body ends.
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
		socket.close();
	}
}
