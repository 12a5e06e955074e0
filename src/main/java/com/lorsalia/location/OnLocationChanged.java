/*
 * Callback through which a location fix is handed over as an AMap AMapLocation.
 */
package com.lorsalia.location;

import com.amap.api.location.AMapLocation;

public interface OnLocationChanged {
    public void onLocated(AMapLocation location);
}
