// Stand-in for Play services maps' Marker: a marker kept by the map.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	private LatLng position;
	private final boolean draggable;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.getPosition();
		this.draggable = options.isDraggable();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
