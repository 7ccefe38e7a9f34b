// Stand-in for Play services maps' SupportMapFragment: a blank view over a GoogleMap; a tap clicks the map, a move that starts on a draggable marker drags it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	/**
	 * Always returns a map, made on the first call; the library's getMap returns null while the
	 * fragment's view is not ready.
	 */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a blank View: no tiles are drawn, unlike the library's fragment, which shows a live
		// map.
		View view = new View(getActivity());
		final float touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
		final float markerRadius = 24 * getResources().getDisplayMetrics().density;
		view.setOnTouchListener(new View.OnTouchListener() {
			private Marker dragMarker;
			private boolean dragging;
			private boolean moved;
			private float downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GoogleMap googleMap = getMap();
				float x = event.getX();
				float y = event.getY();
				int width = v.getWidth();
				int height = v.getHeight();
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					moved = false;
					dragging = false;
					dragMarker = googleMap.draggableMarkerAt(x, y, width, height, markerRadius);
					return true;
				case MotionEvent.ACTION_MOVE:
					if (Math.hypot(x - downX, y - downY) > touchSlop) {
						moved = true;
					}
					if (dragMarker != null && moved) {
						if (!dragging) {
							dragging = true;
							googleMap.dragStart(dragMarker);
						}
						googleMap.drag(dragMarker, googleMap.fromScreen(x, y, width, height));
					}
					return true;
				case MotionEvent.ACTION_UP:
					if (dragging) {
						googleMap.dragEnd(dragMarker, googleMap.fromScreen(x, y, width, height));
					} else if (!moved) {
						googleMap.click(googleMap.fromScreen(x, y, width, height));
					}
					dragMarker = null;
					dragging = false;
					return true;
				case MotionEvent.ACTION_CANCEL:
					if (dragging) {
						googleMap.dragEnd(dragMarker, dragMarker.getPosition());
					}
					dragMarker = null;
					dragging = false;
					return true;
				}
				return false;
			}
		});
		return view;
	}
}
