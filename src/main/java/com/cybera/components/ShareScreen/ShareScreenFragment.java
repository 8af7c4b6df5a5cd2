/*
 * A fragment that inflates fragment_sharescreen and keeps its TXCloudVideoView, so other code can
 * get it through getVideoView.
 */
package com.cybera.components.ShareScreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybera.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The share-screen panel: one video view that shows the shared screen.
 */
public class ShareScreenFragment extends Fragment {

    private TXCloudVideoView videoView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharescreen, container, false);
        videoView = view.findViewById(R.id.sharescreen_video);
        return view;
    }

    /**
     * Returns null until onCreateView has run, so callers must wait for the view to be created.
     */
    public TXCloudVideoView getVideoView() {
        return videoView;
    }
}
