// Stand-in for the Chartboost SDK: the errors its delegate reports.
package com.chartboost.sdk.Model;

public class CBError {

    /** Why an ad could not be cached or shown. */
    public enum CBImpressionError {
        NO_AD_FOUND,
        SESSION_NOT_STARTED
    }
}
