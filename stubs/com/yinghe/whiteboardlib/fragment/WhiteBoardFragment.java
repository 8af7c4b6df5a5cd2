// Stand-in for the whiteboard library's fragment: hosts the sketch view.
package com.yinghe.whiteboardlib.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yinghe.whiteboardlib.bean.WhiteboardCallback;
import com.yinghe.whiteboardlib.view.SketchView;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoardFragment extends Fragment {

    public WhiteboardCallback wbcallback;
    public SketchView mSketchView;
    public int strokeType = SketchView.STROKE_TYPE_DRAW;

    public static WhiteBoardFragment newInstance() {
        return new WhiteBoardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSketchView = new SketchView(getContext());
        mSketchView.fragment = this;
        FrameLayout root = new FrameLayout(getContext());
        root.addView(mSketchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Asks before clearing the board; a yes clears it here and reports the clear. */
    public void askForErase() {
        new AlertDialog.Builder(getActivity())
                .setMessage("清空白板？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSketchView.erase();
                        try {
                            report(new JSONObject().put("type", "whiteboardclear"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /** This stand-in's board does not scroll, so there is nothing to turn on or off. */
    public void enableScroll(boolean enabled) {
    }

    /** Gives the board the width beside a bar of navwidth pixels. */
    public void scaledView(int navwidth) {
        if (mSketchView == null) return;
        int width = getResources().getDisplayMetrics().widthPixels - navwidth;
        mSketchView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void report(JSONObject json) {
        if (wbcallback != null) wbcallback.WBCallback(json);
    }
}
