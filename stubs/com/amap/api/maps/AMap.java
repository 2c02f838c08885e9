// Stand-in for AMap's com.amap.api.maps.AMap: the AMap map SDK has no renderer here; the map keeps its camera, markers, circles and settings and calls the app's listeners.
package com.amap.api.maps;

import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera starts over Beijing at zoom 10 and stays within zoom 3..20; every camera change is
 * reported to OnCameraChangeListener at once (no animation). The LocationSource is activated once
 * the map has loaded with my-location enabled, and deactivated when it is disabled or the view is
 * destroyed.
 */
public class AMap {
	static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

	final MapView view;
	LatLng target = new LatLng(39.90923, 116.397428);
	float zoom = 10;

	private boolean loaded;
	private boolean loadOfflineData;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private Location myLocation;
	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();

	private OnMapLoadedListener mapLoadedListener;
	OnMapClickListener mapClickListener;
	OnMapLongClickListener mapLongClickListener;
	OnPOIClickListener poiClickListener;
	OnMapTouchListener mapTouchListener;
	private OnCameraChangeListener cameraChangeListener;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng position);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng position);
	}

	public interface OnPOIClickListener {
		void onPOIClick(Poi poi);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public void setLoadOfflineData(boolean load) {
		loadOfflineData = load;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnPOIClickListener(OnPOIClickListener listener) {
		poiClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void moveCamera(CameraUpdate update) {
		switch (update.kind) {
		case CameraUpdate.ZOOM_TO:
			zoom = update.zoom;
			break;
		case CameraUpdate.ZOOM_BY:
			zoom += update.zoom;
			break;
		case CameraUpdate.MOVE:
		case CameraUpdate.MOVE_ZOOM:
			if (update.target != null)
				target = update.target;
			if (update.kind == CameraUpdate.MOVE_ZOOM)
				zoom = update.zoom;
			break;
		case CameraUpdate.BOUNDS:
			fitBounds(update);
			break;
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (cameraChangeListener != null) {
			CameraPosition position = new CameraPosition(target, zoom);
			cameraChangeListener.onCameraChange(position);
			cameraChangeListener.onCameraChangeFinish(position);
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** Centres the box and takes the largest zoom at which it fits the view less the padding. */
	private void fitBounds(CameraUpdate update) {
		LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
		target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		double unit = Projection.worldSize(0);
		double w = Math.abs(Projection.worldX(ne.longitude, unit) - Projection.worldX(sw.longitude, unit));
		double h = Math.abs(Projection.worldY(ne.latitude, unit) - Projection.worldY(sw.latitude, unit));
		double viewW = Math.max(1, view.getWidth() - 2 * update.padding);
		double viewH = Math.max(1, view.getHeight() - 2 * update.padding);
		if (w > 0 || h > 0)
			zoom = (float) (Math.log(Math.min(w > 0 ? viewW / w : Double.MAX_VALUE, h > 0 ? viewH / h : Double.MAX_VALUE)) / Math.log(2));
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled && loaded)
			activateLocation();
		else if (!enabled)
			deactivateLocation();
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, circles);
		circles.add(circle);
		return circle;
	}

	void onLoaded() {
		if (loaded)
			return;
		loaded = true;
		if (mapLoadedListener != null)
			mapLoadedListener.onMapLoaded();
		if (myLocationEnabled)
			activateLocation();
	}

	private void activateLocation() {
		if (!locationActive && locationSource != null) {
			locationActive = true;
			locationSource.activate(myLocationListener);
		}
	}

	void deactivateLocation() {
		if (locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}
}
