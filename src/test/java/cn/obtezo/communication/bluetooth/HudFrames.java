package cn.obtezo.communication.bluetooth;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;

/** Waits while the app runs: for frames the HUD got after a mark, or for a condition. */
public final class HudFrames {
	private HudFrames() {
	}

	/** The first frame [CMD, data...] after the first `from` frames that matches; null if none came in time. */
	public static byte[] after(HudPeer hud, int from, Predicate<byte[]> match, long millis) {
		for (long waited = 0; waited <= millis; waited += 50) {
			List<byte[]> frames = hud.frames();
			for (int i = from; i < frames.size(); i++) {
				if (match.test(frames.get(i))) return frames.get(i);
			}
			step();
		}
		return null;
	}

	/** Whether the condition came true in time. */
	public static boolean until(BooleanSupplier condition, long millis) {
		for (long waited = 0; waited <= millis; waited += 50) {
			if (condition.getAsBoolean()) return true;
			step();
		}
		return condition.getAsBoolean();
	}

	private static void step() {
		AppHost.pass(50);
		try {
			Thread.sleep(15); // the link's threads run in real time, sending a frame per 80 ms
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
