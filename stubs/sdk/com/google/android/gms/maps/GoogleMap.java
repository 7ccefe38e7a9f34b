// Stand-in for Play services maps' GoogleMap: keeps markers, map type and camera, and turns touches on its blank view into map clicks and marker drags.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private int mapType = 1;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private OnMarkerDragListener onMarkerDragListener;
	private OnMapClickListener onMapClickListener;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	/**
	 * This does nothing here, whereas the real map shows the my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
		cameraPosition = new CameraPosition(update.target, zoom);
	}

	/**
	 * The camera jumps at once here, whereas the real map animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	// The view shows the camera target at its centre, 256 * 2^zoom pixels for 360 degrees.
	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, cameraPosition.zoom));
	}

	/**
	 * Latitude maps linearly to pixels here, whereas the real map uses a Mercator projection, so
	 * away from the centre the two give different points.
	 */
	LatLng fromScreen(float x, float y, int width, int height) {
		double step = degreesPerPixel();
		return new LatLng(cameraPosition.target.latitude - (y - height / 2f) * step,
				cameraPosition.target.longitude + (x - width / 2f) * step);
	}

	/** The draggable marker within radius pixels of (x, y), or null. */
	Marker draggableMarkerAt(float x, float y, int width, int height, float radius) {
		double step = degreesPerPixel();
		for (int index = markers.size() - 1; index >= 0; index--) {
			Marker marker = markers.get(index);
			if (!marker.isDraggable() || marker.getPosition() == null) {
				continue;
			}
			double markerX = width / 2f + (marker.getPosition().longitude - cameraPosition.target.longitude) / step;
			double markerY = height / 2f - (marker.getPosition().latitude - cameraPosition.target.latitude) / step;
			if (Math.hypot(markerX - x, markerY - y) <= radius) {
				return marker;
			}
		}
		return null;
	}

	void click(LatLng latLng) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(latLng);
		}
	}

	void dragStart(Marker marker) {
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDragStart(marker);
		}
	}

	void drag(Marker marker, LatLng position) {
		marker.setPosition(position);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDrag(marker);
		}
	}

	void dragEnd(Marker marker, LatLng position) {
		marker.setPosition(position);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}
