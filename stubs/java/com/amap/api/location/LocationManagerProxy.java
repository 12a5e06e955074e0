// Stand-in for the AMap location SDK (com.amap.api.location, old LocationManagerProxy API).
// A request is answered once, on the main thread, from Android's LocationManager: the newest last
// known location of its providers, with city and district read from that Location's extras
// ("city", "district"). With GPS disabled the gps provider's fix is used only when no other
// provider has one. No fix, or no permission to read one, gives an AMapLocation whose
// AMapException carries a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapException;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private static final String PROVIDER = "lbs";

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> mPending = new HashMap<>();
    private boolean mGpsEnable;

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A new proxy for each call: requests of different proxies do not touch each other.
     */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    public void requestLocationData(final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                mPending.remove(listener);
                listener.onLocationChanged(locate());
            }
        };
        mPending.put(listener, delivery);
        mHandler.post(delivery);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable delivery = mPending.remove(listener);
        if (delivery != null) {
            mHandler.removeCallbacks(delivery);
        }
    }

    private AMapLocation locate() {
        Location best = null;
        Location gps = null;
        try {
            for (String provider : mLocationManager.getAllProviders()) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                if (!mGpsEnable && LocationManager.GPS_PROVIDER.equals(provider)) {
                    gps = location;
                } else if (best == null || location.getTime() > best.getTime()) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(PROVIDER,
                    new AMapException(AMapException.CODE_NO_PERMISSION, e.getMessage()));
        }
        if (best == null) {
            best = gps;
        }
        if (best == null) {
            return new AMapLocation(PROVIDER,
                    new AMapException(AMapException.CODE_NO_LOCATION, "no location"));
        }
        Bundle extras = best.getExtras();
        String city = extras == null ? null : extras.getString("city");
        String district = extras == null ? null : extras.getString("district");
        return new AMapLocation(best, city, district);
    }
}
