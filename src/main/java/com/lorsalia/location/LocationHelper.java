package com.lorsalia.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * Asks the location service for one fix and hands it to an OnLocationChanged. getInstance gives
 * each caller its own helper, so one caller's stopLocation never cancels another's request;
 * a helper serves one listener at a time (a new getLocationData replaces the pending one).
 */
public class LocationHelper {

    private LocationManagerProxy mLocationManager;
    private AMapLocationListener mRequest;

    private LocationHelper(Context context, boolean gpsEnable) {
        mLocationManager = LocationManagerProxy.getInstance(context);
        mLocationManager.setGpsEnable(gpsEnable);
    }

    /**
     * @param gpsEnable whether the GPS provider's fix may be used
     */
    public static LocationHelper getInstance(Context context, boolean gpsEnable) {
        return new LocationHelper(context, gpsEnable);
    }

    public void getLocationData(final OnLocationChanged listener) {
        stopLocation();
        mRequest = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                listener.onLocated(location);
            }
        };
        mLocationManager.requestLocationData(mRequest);
    }

    public void stopLocation() {
        if (mRequest != null) {
            mLocationManager.removeUpdates(mRequest);
            mRequest = null;
        }
    }
}
