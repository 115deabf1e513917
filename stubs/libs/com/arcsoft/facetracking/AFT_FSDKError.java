// Stand-in for the ArcSoft face tracking SDK (com.arcsoft.facetracking), which no registry serves.
package com.arcsoft.facetracking;

public class AFT_FSDKError {
    public static final int MOK = 0;
    /** The engine is not available: the stand-in has no face tracker. */
    public static final int MERR_UNSUPPORTED = 3;
    private int code;

    public AFT_FSDKError() {
    }

    AFT_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
