// Stand-in for the AMap location SDK's AMapLocation (not served): a location fix with its city and area codes and an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String cityCode;
    private String adCode;
    private AMapException exception = new AMapException();

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public AMapException getAMapException() {
        return exception;
    }

    public void setAMapException(AMapException exception) {
        this.exception = exception;
    }
}
