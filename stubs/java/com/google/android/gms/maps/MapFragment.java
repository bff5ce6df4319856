// Stand-in for Play services' MapFragment (its served client needs a phone's Play services app): a
// blank view whose GoogleMap draws no tiles, camera or markers.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap(getActivity());
        return map;
    }
}
