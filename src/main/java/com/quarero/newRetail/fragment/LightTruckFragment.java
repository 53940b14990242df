package com.quarero.newRetail.fragment;

import android.support.v4.app.Fragment;

/** The car-net page the home shows in place of the browser; it has no content of its own yet. */
public class LightTruckFragment extends Fragment {
}
