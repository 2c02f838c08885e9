// Stand-in for AMap's com.amap.api.services.core.PoiItem: the AMap search SDK is not served here; a found place, Parcelable because the app passes it in Intents.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	/** Filled in by the place list; "" for items the app builds itself. */
	String cityName = "";

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.poiId = id;
		this.latLonPoint = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(poiId);
		dest.writeInt(latLonPoint == null ? 0 : 1);
		if (latLonPoint != null) {
			dest.writeDouble(latLonPoint.getLatitude());
			dest.writeDouble(latLonPoint.getLongitude());
		}
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(cityName);
	}

	public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			String id = in.readString();
			LatLonPoint point = in.readInt() == 0 ? null : new LatLonPoint(in.readDouble(), in.readDouble());
			PoiItem item = new PoiItem(id, point, in.readString(), in.readString());
			item.cityName = in.readString();
			return item;
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
