// Stand-in for the AMap location SDK (com.amap.api.location, old LocationManagerProxy API):
// a position with its city and district, and the error of the request that produced it.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapException;

public class AMapLocation extends Location {

    private String mCity;
    private String mDistrict;
    private AMapException mException;

    AMapLocation(Location location, String city, String district) {
        super(location);
        mCity = city;
        mDistrict = district;
        mException = new AMapException(AMapException.CODE_OK, "success");
    }

    AMapLocation(String provider, AMapException exception) {
        super(provider);
        mException = exception;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public AMapException getAMapException() {
        return mException;
    }
}
