// Stand-in for AMap's com.amap.api.maps.MapView: the AMap map SDK has no renderer here; a plain FrameLayout that holds the AMap, reports it loaded and turns touches into map clicks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.Places;

/**
 * onCreate reports the map loaded on the next turn of the main looper. A tap within 24 pixels of a
 * listed place is a POI click when a POI listener is set, otherwise a map click; a long press is a
 * long click; dragging moves the camera.
 */
public class MapView extends FrameLayout {
	static final int POI_TAP_PIXELS = 24;

	private final AMap map = new AMap(this);
	private final GestureDetector gestures;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(new Point((int) e.getX(), (int) e.getY()));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (map.mapLongClickListener != null)
					map.mapLongClickListener.onMapLongClick(map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
			}

			// Dragging only pans the camera here; AMap's MapView also zooms on pinch and double
			// tap and rotates with two fingers.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				Point centre = new Point((int) (getWidth() / 2f + dx), (int) (getHeight() / 2f + dy));
				map.moveCamera(CameraUpdateFactory.changeLatLng(map.getProjection().fromScreenLocation(centre)));
				return true;
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		post(new Runnable() {
			@Override
			public void run() {
				map.onLoaded();
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	/** Nothing is drawn, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing is drawn, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		map.deactivateLocation();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.mapTouchListener != null)
			map.mapTouchListener.onTouch(event);
		return gestures.onTouchEvent(event);
	}

	private void onTap(Point point) {
		Projection projection = map.getProjection();
		if (map.poiClickListener != null) {
			for (Places.Place p : Places.all()) {
				LatLng position = new LatLng(p.latitude, p.longitude);
				Point at = projection.toScreenLocation(position);
				if (Math.hypot(at.x - point.x, at.y - point.y) <= POI_TAP_PIXELS) {
					map.poiClickListener.onPOIClick(new Poi(p.name, position, p.id));
					return;
				}
			}
		}
		if (map.mapClickListener != null)
			map.mapClickListener.onMapClick(projection.fromScreenLocation(point));
	}
}
