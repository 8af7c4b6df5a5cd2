// Stand-in for the Aliyun live pusher SDK's push configuration.
package com.alivc.live.pusher;

public class AlivcLivePushConfig {
    public AlivcPreviewOrientationEnum previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
    public AlivcResolutionEnum resolution = AlivcResolutionEnum.RESOLUTION_480P;
    public AlivcQualityModeEnum qualityMode = AlivcQualityModeEnum.QM_RESOLUTION_FIRST;

    public void setPreviewOrientation(AlivcPreviewOrientationEnum orientation) {
        previewOrientation = orientation;
    }

    public void setResolution(AlivcResolutionEnum resolution) {
        this.resolution = resolution;
    }

    public void setQualityMode(AlivcQualityModeEnum mode) {
        qualityMode = mode;
    }
}
