// Stand-in for XPopup's SimpleCallback: popup life-cycle hooks.
package com.lxj.xpopup.interfaces;

public class SimpleCallback {
    public void onShow() {
    }

    public void onDismiss() {
    }

    /** Returns true when the back press was handled and the popup stays. */
    public boolean onBackPressed() {
        return false;
    }
}
