/*
 * A centred XPopup that reads the title and url strings from the JSON it is given. It shows the
 * title, wires the close button to dismiss and loads the url in an embedded WebView with
 * JavaScript on. The popup takes four fifths of the screen in each direction. onDestory stops and
 * destroys that WebView and drops the reference, and it does nothing if the view was never built
 * or is already gone.
 */
package com.cybera.components.File;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cybera.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.json.JSONObject;

/**
 * The browser popup: the title and the page at the url of {title, url}.
 */
public class FilePlayer extends CenterPopupView {

    public Activity activity;
    private JSONObject file;
    private WebView webView;

    public FilePlayer(@NonNull Activity activity, JSONObject file) {
        super(activity);
        this.activity = activity;
        this.file = file;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.fileplayer;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.fileplayer_title)).setText(file.optString("title"));
        findViewById(R.id.fileplayer_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView = findViewById(R.id.fileplayer_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(file.optString("url"));
    }

    @Override
    protected int getPopupWidth() {
        // Integer arithmetic: a 1080-pixel-wide screen gives 1080*4/5 = 864.
        return getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }

    @Override
    protected int getPopupHeight() {
        return getResources().getDisplayMetrics().heightPixels * 4 / 5;
    }

    /**
     * Releases the page when the popup is dismissed.
     */
    public void onDestory() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
