/*
 * Adds to XPopup's builder an asConfirm that builds the app's MyConfirmPopupView, registers it
 * through asCustom and returns it with its concrete type, so callers can reach setContent.
 */
package com.cybera.Popup;

import android.content.Context;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * XPopup with the app's own confirm popup.
 */
public class MyXPopup {

    public static class Builder extends XPopup.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Overridden just to return this Builder type, so a chained call can still reach
         * asConfirm.
         */
        @Override
        public Builder dismissOnTouchOutside(boolean value) {
            super.dismissOnTouchOutside(value);
            return this;
        }

        public MyConfirmPopupView asConfirm(String title, String content, String cancelText, String confirmText,
                                            OnConfirmListener confirmListener, OnCancelListener cancelListener,
                                            boolean isHideCancel) {
            MyConfirmPopupView popup = new MyConfirmPopupView(context, title, content, cancelText, confirmText,
                    confirmListener, cancelListener, isHideCancel);
            // The popup is registered as the builder's custom view, and the popup itself is
            // returned instead of asCustom's result, so the concrete type is kept.
            asCustom(popup);
            return popup;
        }
    }
}
