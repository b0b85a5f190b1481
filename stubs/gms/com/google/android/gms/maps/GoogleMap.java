/*
 * Stand-in for Google Play services maps (com.google.android.gms), a map renderer plus the Play
 * services app, neither of which can run here. A plain own replacement of only the members that
 * LocalEvents calls: it keeps markers, listeners and the camera, and draws no map.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of a MapFragment: keeps its markers, listeners and camera. Its plain view shows only the
 * info window of the marker that asked for it; a tap on the view is turned into the LatLng under
 * it (Web Mercator around the camera target) and handed to the map click listener.
 */
public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMapClickListener onMapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private Marker infoWindowMarker;
	private FrameLayout view;

	/** Called by MapFragment with its view, or null when the view goes. */
	void attach(FrameLayout view) {
		this.view = view;
		if (view != null) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() == MotionEvent.ACTION_UP && onMapClickListener != null)
						onMapClickListener.onMapClick(pointAt(event.getX(), event.getY()));
					return true;
				}
			});
			showInfoWindow();
		}
	}

	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		showInfoWindow();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, m -> {
			infoWindowMarker = m;
			showInfoWindow();
		});
		markers.add(marker);
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
		showInfoWindow();
	}

	/** Moves the camera at once. */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	private void showInfoWindow() {
		if (view == null)
			return;
		view.removeAllViews();
		if (infoWindowMarker == null)
			return;
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(infoWindowMarker);
			if (window == null)
				window = infoWindowAdapter.getInfoContents(infoWindowMarker);
		}
		if (window == null) {
			if (infoWindowMarker.getTitle() == null)
				return;
			TextView title = new TextView(view.getContext());
			title.setText(infoWindowMarker.getTitle());
			title.setBackgroundColor(0xFFFFFFFF);
			title.setTextColor(0xFF000000);
			window = title;
		}
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** The LatLng at a point of the view, with the camera target at its centre. */
	private LatLng pointAt(float x, float y) {
		double world = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, cameraPosition.zoom);
		LatLng target = cameraPosition.target;
		double sin = Math.sin(Math.toRadians(target.latitude));
		double px = (target.longitude + 180) / 360 * world + x - view.getWidth() / 2.0;
		double py = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + y - view.getHeight() / 2.0;
		double longitude = ((px / world * 360) % 360 + 360) % 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
		return new LatLng(latitude, longitude);
	}
}
