/*
 * A centred XPopup confirm dialog whose constructor only stores its texts, listeners and the
 * hide-cancel flag; onCreate copies them into the myconfirm layout when the popup is first built.
 * Each button runs its listener, if one was given, and then dismisses the popup. setContent works
 * before or after the popup is built: it always updates the field that onCreate reads, and it
 * updates the shown text once the content view exists.
 */
package com.cybera.Popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybera.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * A confirm popup whose text can change while it is open.
 */
public class MyConfirmPopupView extends CenterPopupView {

    private String title, content, cancelText, confirmText;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    private boolean isHideCancel;
    /**
     * Kept so setContent can change the shown text; null until onCreate runs.
     */
    private TextView contentView;

    public MyConfirmPopupView(Context context, String title, String content, String cancelText, String confirmText,
                              OnConfirmListener confirmListener, OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.myconfirm;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.myconfirm_title)).setText(title);
        contentView = findViewById(R.id.myconfirm_content);
        contentView.setText(content);
        Button cancel = findViewById(R.id.myconfirm_cancel);
        cancel.setText(cancelText);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space in the layout.
        cancel.setVisibility(isHideCancel ? GONE : VISIBLE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss is called; with no listener the button just
                // closes the popup.
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            }
        });
        Button confirm = findViewById(R.id.myconfirm_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) confirmListener.onConfirm();
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        this.content = content;
        // Before onCreate the view is null, so only the field changes and onCreate shows the new
        // text when it runs.
        if (contentView != null) contentView.setText(content);
    }
}
