package cn.obtezo.model.mcuupgrade;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import cn.obtezo.HudPeer;

/**
 * Plays the HUD's MCU over HudPeer for the two upgrade methods (README "HUD frames", 0x37 and 0x3A):
 * answers the app's handshake and device-info request, and once the app has given the file's size
 * it pulls the whole file frame by frame, as the MCU does. Call step() while the app runs.
 */
public final class McuPlayer {
	static final int FRAME_SIZE = 35; // the app then sends 33 data bytes a frame
	static final int WINDOW = 4;

	final HudPeer hud;
	final int method;
	final String magic;
	int version;
	/** What the app gave: the file's size and its CRC (method 1) or MD5 (method 2). */
	int size = -1;
	long crc;
	String md5;
	/** The file as pulled: method 1 the bin (38 frames), method 2 the pak (3A 20 frames). */
	byte[] pulled;
	int pulledBytes;
	/** Method 2: the version the MCU was told to flash (3A 30 01), 0 before. */
	int flashed;

	private int seen;
	private int window;
	/** Method 1: the request for more frames, 31 system or 33 bootloader. */
	private int frameRequest;

	public McuPlayer(HudPeer hud, int method, String magic, int version) {
		this.hud = hud;
		this.method = method;
		this.magic = magic;
		this.version = version;
	}

	/** Answers every frame the app has sent since the last call. */
	public void step() {
		List<byte[]> frames = hud.frames();
		for (; seen < frames.size(); seen++) {
			answer(frames.get(seen));
		}
	}

	private void answer(byte[] f) {
		int cmd = f[0] & 0xFF;
		int sub = f.length > 1 ? f[1] & 0xFF : -1;
		if (cmd == 0x30 && sub == 0x04) { // device info: method pcb storageAD(2) nowAD(2) agency
			hud.send(0x30, concat(new int[] { 0x04, method, 3, 0x23, 0x01, 0x45, 0x01 }, ascii("AG01")));
		} else if ((cmd == 0x38 || cmd == 0x39) && size >= 0) { // idx(2) data
			int idx = (f[1] & 0xFF) | (f[2] & 0xFF) << 8;
			System.arraycopy(f, 3, pulled, idx * (FRAME_SIZE - 2), f.length - 3);
			pulledBytes = Math.max(pulledBytes, idx * (FRAME_SIZE - 2) + f.length - 3);
			if (--window == 0 && pulledBytes < size) requestFrames(idx + 1);
		} else if (cmd == (method == 1 ? 0x37 : 0x3A)) {
			control(cmd, sub, f);
		}
	}

	private void control(int cmd, int sub, byte[] f) {
		if (sub == 0x10 && f.length > 2 && f[2] == 0) { // status: running, magic
			hud.send(cmd, concat(cmd == 0x37 ? new int[] { 0x11, 0 } : new int[] { 0x11 }, ascii(magic)));
		} else if (sub == 0x10 && f.length > 2 && f[2] == 1) { // method 1: to the bootloader, which names the module
			hud.send(0x37, concat(new int[] { 0x21 }, ascii(magic)));
		} else if (sub == 0x12) {
			hud.send(cmd, concat(new int[] { 0x13 }, ascii(String.valueOf(version))));
		} else if (sub == 0x14) {
			hud.send(cmd, 0x15, 0x4D, 0x43, 0x55, 0x00, 0x12, 0xAB);
		} else if (cmd == 0x37 && (sub == 0x20 || sub == 0x28)) { // system or bootloader: size(4) crc(4) flag
			frameRequest = sub == 0x20 ? 0x31 : 0x33;
			size = le(f, 2, 4);
			crc = le(f, 6, 4) & 0xFFFFFFFFL;
			pulled = new byte[size];
			requestFrames(0);
		} else if (cmd == 0x3A && sub == 0x16) { // len(4) md5(32)
			size = le(f, 2, 4);
			md5 = new String(f, 6, 32, StandardCharsets.US_ASCII);
			pulled = new byte[size];
			pulledBytes = 0;
			pullPak();
		} else if (cmd == 0x3A && sub == 0x20) { // off(4) data
			int off = le(f, 2, 4);
			System.arraycopy(f, 6, pulled, off, f.length - 6);
			pulledBytes = off + f.length - 6;
			if (pulledBytes < size) {
				pullPak();
			} else if (md5.equals(md5(pulled))) { // ready to flash the file's version
				int v = le(pulled, 8, 4);
				hud.send(0x3A, 0x31, 0x01, v & 0xFF, v >> 8 & 0xFF, v >> 16 & 0xFF, v >>> 24);
			}
		} else if (cmd == 0x3A && sub == 0x30) { // flash; the HUD then starts again
			flashed = le(pulled, 8, 4);
			version = flashed;
			hud.send(0x30, 0x02);
		}
	}

	private void requestFrames(int idx) {
		window = WINDOW;
		hud.send(0x37, frameRequest, idx & 0xFF, idx >> 8, FRAME_SIZE, 0, 0, WINDOW, 0);
	}

	/** Method 1: the bootloader names the module and asks for its own file (37 29). */
	void askForBootloaderFile() {
		hud.send(0x37, concat(new int[] { 0x29 }, ascii(magic)));
	}

	private void pullPak() {
		int off = pulledBytes;
		int len = Math.min(200, size - off);
		hud.send(0x3A, concat(concat(new int[] { 0x21 }, ascii(magic)),
				new int[] { off & 0xFF, off >> 8 & 0xFF, off >> 16 & 0xFF, off >>> 24, len & 0xFF, len >> 8 }));
	}

	/** The byte sum of what was pulled, as the app gives its CRC. */
	long sum() {
		long s = 0;
		for (byte b : pulled) s += b & 0xFF;
		return s;
	}

	static String md5(byte[] data) {
		try {
			String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
			while (hex.length() < 32) hex = "0" + hex;
			return hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int le(byte[] b, int at, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) v = v << 8 | (b[at + i] & 0xFF);
		return v;
	}

	private static int[] ascii(String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		int[] r = new int[b.length];
		for (int i = 0; i < b.length; i++) r[i] = b[i];
		return r;
	}

	private static int[] concat(int[] a, int[] b) {
		int[] r = new int[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
