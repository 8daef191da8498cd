// Stand-in for the IronSource SDK: an error with its code and message.
package com.ironsource.mediationsdk.logger;

/**
 * Lacks IronSource's getErrorCode and getErrorMessage.
 */
public class IronSourceError {

    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
