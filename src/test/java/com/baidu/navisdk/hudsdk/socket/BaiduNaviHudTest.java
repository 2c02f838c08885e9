/*
 * Drives the Baidu HUD client from both ends. A HudPeer stands in for the HUD and records the
 * frames it receives, while the client's peer is either a NaviHudServer or a raw ServerSocket.
 * Each test first gets the app running with its HUD link up and the client already refused by the
 * LBS check. It then hands BNSocketClient an open BNRemoteClientSocket through startSession, sends
 * guidance messages and awaits the matching HUD frames. The client is a singleton, so endLink
 * closes it after every test.
 */
package com.baidu.navisdk.hudsdk.socket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.baidu.navi.peer.NaviHudServer;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;

/**
 * J30: the link to the Baidu Navi app's HUD server. CarAssistService's loop runs
 * DeviceModule.connectBaiduNavi once the HUD is linked; its client stops at the LBS key check,
 * which refuses. Behind the check the client is handed an open link to the stand-in server
 * (startSession, as open() would after a passed check), and the guidance reaches the HUD.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduNaviHudTest {
	/**
	 * Stays null in the raw-socket test, which is why endLink checks it before stopping it.
	 */
	private NaviHudServer server;
	private HudPeer hud;

	@After
	public void endLink() throws InterruptedException {
		// The client is a process-wide instance, so without this close a session would carry into
		// the next test.
		BNSocketClient.getInstance().close(400, "test over");
		if (server != null) server.stop();
	}

	@Test
	public void refusedLbsCheckOpensNoSocketAndGuidanceBehindItReachesTheHud() throws Exception {
		// where the client looks first for the navigation app's server
		try (ServerSocket probe = new ServerSocket()) {
			// SO_REUSEPORT lets the probe bind the client's first port even if something already
			// holds it. The 300 ms accept timeout below then shows whether any connection came in.
			probe.setOption(StandardSocketOptions.SO_REUSEPORT, true);
			probe.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), BNSocketClient.NAVI_SERVER_PORTS[0]));
			probe.setSoTimeout(300);
			startApp();
			assertTrue("the client reports the refused check", awaitLog("navi", "onEndLBSAuth result: 2", 15000));
			assertTrue("and closes with its reason", awaitLog("navi", "disconnect, reason = no com.baidu.lbsapi.API_KEY", 2000));
			// Eight seconds of app time let the service's loop retry the link. The retry must
			// still open no socket.
			AppHost.pass(8000); // the loop tries again
			try {
				probe.accept();
				fail("a socket was opened despite the refused LBS check");
			} catch (SocketTimeoutException expected) {
			}
		}
		assertFalse(BNSocketClient.getInstance().isConnect());

		linkBehindTheCheck();
		// naviStart shows on the HUD as command 0x31 0x07 with value 1. Counting from frame 0
		// accepts the first such frame ever received.
		server.naviStart();
		assertNotNull("navigating", awaitAfter(0, frame(0x31, 0x07, 1), 5000));
		server.maneuver("turn_left", 150, "长安大街");
		// 150 fits in the low byte, so the distance bytes are 150, 0; the frame ends with two
		// further zero bytes.
		assertNotNull("turn left in 150 m", hud.await(frame(0x31, 0x01, 2, 150, 0, 0, 0), 5000));
		assertNotNull("next road", hud.await(text(0x31, 0x08, "长安大街"), 5000));
		server.remainInfo(12345, 900);
		// The distance is sent low byte first: 12345 = 0x3039 gives 0x39 then 0x30.
		assertNotNull("12345 m to go", hud.await(frame(0x31, 0x02, 0x39, 0x30, 0, 0), 5000));
		server.speedCamera(1, 60, 280);
		// 280 = 0x0118 splits into 280 & 0xFF = 24 and 280 >> 8 = 1, followed by the limit, 60.
		assertNotNull("limit 60", hud.await(frame(0x31, 0x03, 280 & 0xFF, 280 >> 8, 60), 5000));
		assertNotNull("camera at 280 m", hud.await(frame(0x31, 0x04, 280 & 0xFF, 280 >> 8, 1, 0), 5000));
		// Only frames received after this point count, so the end is not matched against anything
		// sent before naviEnd.
		int before = hud.frames().size();
		server.naviEnd();
		assertNotNull("navigation over", awaitAfter(before, frame(0x31, 0x07, 0), 5000));
	}

	@Test
	public void clearedCameraAndEndedLinkClearTheHud() throws Exception {
		linkBehindTheCheck();
		server.naviStart();
		server.speedCamera(1, 80, 250);
		// 250 fits in one byte, so the distance is 250, 0, and the flag 1 shows the camera.
		assertNotNull(hud.await(frame(0x31, 0x04, 250, 0, 1, 0), 5000));
		// Camera type 3 clears the camera: both frames keep the distance, 120, but the limit and
		// the flag drop to 0.
		server.speedCamera(3, 80, 120);
		assertNotNull("limit cleared", hud.await(frame(0x31, 0x03, 120, 0, 0), 5000));
		assertNotNull("camera hidden", hud.await(frame(0x31, 0x04, 120, 0, 0, 0), 5000));
		int before = hud.frames().size();
		server.stop(); // the navigation app says End_Communication
		assertNotNull("navigation over", awaitAfter(before, frame(0x31, 0x07, 0), 5000));
		// The server's stop ends the client's session as well, not only the navigation on the HUD.
		assertFalse(BNSocketClient.getInstance().isConnect());
	}

	@Test
	public void messagesSplitOrJoinedInTheStreamAllArrive() throws Exception {
		startApp();
		// The test waits for the refusal so that the session opened below is the only link the
		// client has.
		assertTrue(awaitLog("navi", "disconnect, reason =", 15000));
		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// The raw socket plays the server byte by byte, so the stream's framing is tested
			// without NaviHudServer.
			BNSocketClient.getInstance().startSession(new BNRemoteClientSocket("127.0.0.1", raw.getLocalPort(), 2000, 90000));
			Socket peer = raw.accept();
			OutputStream out = peer.getOutputStream();
			// Type 12 carries the server's reply to the handshake; it is sent before any guidance.
			out.write(message(12, "{\"serverType\":1,\"serverVersion\":\"1.0\",\"repMsg\":\"BaiduNavi_LOVE_U\"}"));
			byte[] maneuver = message(100, "{\"maneuverName\":\"turn_right\",\"distance\":300,\"nextRoadName\":\"\",\"laneCount\":0}");
			// The first 9 bytes are the 4-byte length plus 5 bytes of JSON. The client has to keep
			// this partial message until the rest arrives.
			out.write(maneuver, 0, 9);
			out.flush();
			// The pause makes it likely that the two halves reach the client in separate reads.
			Thread.sleep(200);
			out.write(maneuver, 9, maneuver.length - 9);
			byte[] remain = message(103, "{\"remainDistance\":4000,\"remainTime\":300}");
			byte[] end = message(109, "{}");
			byte[] joined = new byte[remain.length + end.length];
			System.arraycopy(remain, 0, joined, 0, remain.length);
			System.arraycopy(end, 0, joined, remain.length, end.length);
			// Two whole messages in one write test the opposite case: the client must split them
			// using each length prefix.
			out.write(joined);
			out.flush();
			// 300 = 0x012C gives the distance bytes 44 and 1.
			assertNotNull("split maneuver", hud.await(frame(0x31, 0x01, 3, 300 & 0xFF, 300 >> 8, 0, 0), 5000));
			// 4000 = 0x0FA0 gives 160 and 15. The end (type 109) must come after this frame, hence
			// the index passed to awaitAfter.
			byte[] first = hud.await(frame(0x31, 0x02, 4000 & 0xFF, 4000 >> 8, 0, 0), 5000);
			assertNotNull("first of two joined", first);
			assertNotNull("second of two joined", awaitAfter(hud.frames().indexOf(first), frame(0x31, 0x07, 0), 5000));
			// A type 109 message ends the navigation but not the link.
			assertTrue(BNSocketClient.getInstance().isConnect());
			peer.close();
		}
	}

	/** A server message: 4-byte big-endian length, UTF-8 JSON, CRLF. */
	private static byte[] message(int type, String messageData) {
		// Wraps the data in the envelope the client parses, with the message type and data under
		// "data" and a zero error under "error".
		byte[] json = ("{\"data\":{\"messageType\":" + type + ",\"messageData\":" + messageData
				+ "},\"error\":{\"errorCode\":0,\"errorMessage\":\"ok\"}}").getBytes(StandardCharsets.UTF_8);
		// The 6 extra bytes are the 4-byte length prefix and the trailing CRLF.
		byte[] m = new byte[json.length + 6];
		// The prefix counts only the JSON: 100 bytes of JSON give 0, 0, 0, 100 and a 106-byte
		// message.
		m[0] = (byte) (json.length >>> 24);
		m[1] = (byte) (json.length >>> 16);
		m[2] = (byte) (json.length >>> 8);
		m[3] = (byte) json.length;
		System.arraycopy(json, 0, m, 4, json.length);
		m[m.length - 2] = '\r';
		m[m.length - 1] = '\n';
		return m;
	}

	private void startApp() throws Exception {
		// A new process is started before each bond, so the HUD link and the service begin from
		// scratch.
		AppHost.newProcess();
		// The peer is bonded before StartApp.start, so the app's HUD link can find it. The 0x30
		// 0x01 command is the sign that the link is up.
		hud = HudPeer.bond();
		StartApp.start();
		assertNotNull("the HUD is linked", hud.await(HudPeer.command(0x30, 0x01), 15000));
	}

	/** The Baidu client the service's loop made, handed an open link to the stand-in server. */
	private void linkBehindTheCheck() throws Exception {
		// The first test has already started the app and seen the refusal, so the app is started
		// here only for a test that has not.
		if (hud == null) {
			startApp();
			assertTrue("the client has been refused", awaitLog("navi", "disconnect, reason =", 15000));
		}
		// Port 0 lets the system choose a free port, which getPort then returns.
		server = new NaviHudServer(0);
		server.start();
		BNSocketClient.getInstance().startSession(new BNRemoteClientSocket("127.0.0.1", server.getPort(), 2000, 90000));
		assertTrue("authenticated", server.awaitAuthenticatedClient(5000));
		// A short pass lets the app handle the authentication before the caller sends any
		// guidance.
		AppHost.pass(100);
	}

	/**
	 * Matches only a frame of exactly this length. Bytes are compared unsigned, so 150 matches the
	 * byte stored as -106.
	 */
	static Predicate<byte[]> frame(int... bytes) {
		return f -> {
			if (f.length != bytes.length) return false;
			for (int i = 0; i < bytes.length; i++) if ((f[i] & 0xFF) != (bytes[i] & 0xFF)) return false;
			return true;
		};
	}

	/**
	 * The command and subcommand are checked by HudPeer.command. The bytes from index 2 to the end
	 * must decode as UTF-8 to exactly the given text.
	 */
	static Predicate<byte[]> text(int cmd, int sub, String text) {
		return f -> HudPeer.command(cmd, sub).test(f)
				&& new String(f, 2, f.length - 2, StandardCharsets.UTF_8).equals(text);
	}

	/** The first matching frame among those the HUD got after the first {@code from}. */
	private byte[] awaitAfter(int from, Predicate<byte[]> match, long millis) {
		// Identity (==) finds the frame's position in the received list. An earlier frame with
		// equal bytes therefore cannot satisfy a wait that starts after it.
		return hud.await(f -> {
			List<byte[]> frames = hud.frames();
			for (int i = from; i < frames.size(); i++) if (frames.get(i) == f) return match.test(f);
			return false;
		}, millis);
	}

	/**
	 * Checks the tag's log every 100 ms of app time. A budget of 15000 gives 151 checks, and the 5
	 * ms real sleep lets the app's own threads run in between.
	 */
	static boolean awaitLog(String tag, String text, long millis) throws InterruptedException {
		for (long waited = 0; waited <= millis; waited += 100) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				if (item.msg.contains(text)) return true;
			}
			AppHost.pass(100);
			Thread.sleep(5);
		}
		return false;
	}
}
