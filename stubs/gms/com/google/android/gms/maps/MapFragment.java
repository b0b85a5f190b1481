/*
 * Stand-in for Google Play services maps (com.google.android.gms), a map renderer plus the Play
 * services app, neither of which can run here. A plain own replacement of only the members that
 * LocalEvents calls: it keeps markers, listeners and the camera, and draws no map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A framework fragment whose view is a plain surface for its GoogleMap. */
public class MapFragment extends Fragment {

	private GoogleMap map;

	/** The fragment's map, made at the first call. */
	public GoogleMap getMap() {
		if (map == null)
			map = new GoogleMap();
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE8E4D8);
		getMap().attach(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		getMap().attach(null);
		super.onDestroyView();
	}
}
