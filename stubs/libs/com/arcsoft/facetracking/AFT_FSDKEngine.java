// Stand-in for the ArcSoft face tracking SDK (com.arcsoft.facetracking), which no registry serves.
// A face tracker is not rebuilt: initialising answers MERR_UNSUPPORTED, so callers use their own
// detection; detecting finds no face.
package com.arcsoft.facetracking;

import java.util.List;

public class AFT_FSDKEngine {
    public static final int AFT_FOC_0 = 1;
    public static final int AFT_OPF_0_HIGHER_EXT = 5;

    public AFT_FSDKError AFT_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority, int scale, int maxFaceNum) {
        return new AFT_FSDKError(AFT_FSDKError.MERR_UNSUPPORTED);
    }

    public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format, List<AFT_FSDKFace> faces) {
        return new AFT_FSDKError(AFT_FSDKError.MERR_UNSUPPORTED);
    }

    public AFT_FSDKError AFT_FSDK_UninitialFaceEngine() {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }
}
