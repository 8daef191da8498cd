// Stand-in for the Facebook Audience Network SDK: why a load failed.
package com.facebook.ads;

/**
 * The Audience Network AdError also has getErrorMessage().
 */
public class AdError {

    /** The error code of a request that got no ad. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
