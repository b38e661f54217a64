/* Stand-in for Google Play services Maps' SupportMapFragment (a map renderer, not rebuilt): a blank area holding one GoogleMap. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap(this);

	public GoogleMap getMap() {
		// Never null; the library returns null until the fragment's view is ready.
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(200, 220, 200));
		return view;
	}
}
