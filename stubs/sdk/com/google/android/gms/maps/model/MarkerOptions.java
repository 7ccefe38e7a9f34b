// Stand-in for Play services maps' MarkerOptions: what a new marker is made from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private boolean draggable = false;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
