// Stand-in for XPopup's PopupAnimator: this stand-in shows and hides popups without animation.
package com.lxj.xpopup.animator;

public class PopupAnimator {
}
