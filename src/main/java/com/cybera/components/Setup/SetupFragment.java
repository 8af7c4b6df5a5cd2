/*
 * A fragment with no state or logic; it only inflates fragment_setup for its container.
 */
package com.cybera.components.Setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybera.R;

/**
 * The setup panel that the nav brings to front.
 */
public class SetupFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false because the fragment manager attaches the returned view to the container.
        return inflater.inflate(R.layout.fragment_setup, container, false);
    }
}
