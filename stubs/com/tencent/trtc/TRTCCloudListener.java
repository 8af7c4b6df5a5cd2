// Stand-in for the cloud A/V service's listener.
package com.tencent.trtc;

import android.os.Bundle;

/**
 * The real listener has many more callbacks than these four.
 */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }
}
