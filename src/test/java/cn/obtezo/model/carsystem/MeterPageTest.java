/*
 * Checks that the meter page follows the car. After the link, the meter page is opened first, so
 * the speed frame updates it live. The speed text, the needle angle and the clock are then
 * checked. Before any heading is known, north is shown. Once navigation runs on GPS, a simulated
 * fix with a bearing must turn the heading, while the speed shown stays the car's.
 */
package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.navi.AMapNavi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J8: the meter page's needle and speed follow the car, with heading and clock. */
@RunWith(RobolectricTestRunner.class)
public class MeterPageTest {
	@Test
	public void meterShowsSpeedHeadingAndTime() {
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		// Opening the page before the frame is sent means the values must update on a page that is
		// already showing.
		Activity page = tapTile(home, R.string.car_meter);
		hud.send(0x3B, 0x01, 0x38, 0x31, 64, 0x20, 0x03, 130, 72, 0xCC, 0x01); // 72 km/h
		expectText("72", page, R.id.meter_speed_value);
		// The needle is drawn at speed minus 30 degrees, so 72 km/h must give a rotation of 42,
		// within 0.01.
		assertEquals(72 - 30, needle(page), 0.01);
		// The minute may roll over between the two readings, so the shown time may match either
		// the time before or the time after.
		String before = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
		// Lets the page's clock update before it is read.
		AppHost.pass(600);
		String shown = text(page, R.id.meter_time);
		String after = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		// With no fix yet, the heading shows north.
		assertEquals("北", text(page, R.id.meter_direction_value));
		// while a navigation runs on GPS its fixes turn the heading
		AMapNavi.getInstance(page).startGPS();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.56);
		fix.setLongitude(106.55);
		// A bearing of 90 degrees is east, which the heading must show once the fix is delivered.
		fix.setBearing(90);
		fix.setSpeed(20);
		shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertEquals("东", text(page, R.id.meter_direction_value));
		assertEquals("the car's speed, not the GPS's, while linked", "72", text(page, R.id.meter_speed_value));
	}

	/** The angle the meter draws its needle at. */
	static float needle(Activity page) {
		// Draws the meter into an off-screen bitmap through a Canvas that records the angle of
		// each rotate call, so the last rotation drawn is returned. It returns NaN if nothing
		// rotates. Width and height are at least 1, because a bitmap cannot be created with a zero
		// size when the view has not been laid out.
		View meter = page.findViewById(R.id.meter_speed_meter);
		final float[] angle = { Float.NaN };
		Bitmap bitmap = Bitmap.createBitmap(Math.max(meter.getWidth(), 1), Math.max(meter.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		meter.draw(new Canvas(bitmap) {
			@Override
			public void rotate(float degrees) {
				angle[0] = degrees;
				super.rotate(degrees);
			}
		});
		return angle[0];
	}
}
