// Stand-in for the Aliyun live pusher SDK enum AlivcResolutionEnum.
package com.alivc.live.pusher;

public enum AlivcResolutionEnum {
    RESOLUTION_360P, RESOLUTION_480P, RESOLUTION_720P
}
