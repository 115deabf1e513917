// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves.
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    /** The engine is not available (the stand-in has none). */
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 21001;

    private ErrorCode() {
    }
}
