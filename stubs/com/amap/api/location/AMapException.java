// Stand-in for the AMap location SDK's AMapException (not served): the error code of a location or weather result.
package com.amap.api.location;

public class AMapException extends Exception {

    /**
     * The code this stand-in reports when a run supplied no location or weather.
     */
    public static final int ERROR_NOT_SUPPLIED = 1;

    private final int errorCode;

    /**
     * Success: error code 0.
     */
    public AMapException() {
        this(0, "success");
    }

    public AMapException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
