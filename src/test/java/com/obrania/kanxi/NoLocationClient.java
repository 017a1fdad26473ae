package com.obrania.kanxi;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no location provider and reaches no network: the AMap client (robolectric.properties) answers every
 * start with its failure result, as it does on a device that cannot get a fix, and never calls out.
 */
@Implements(AMapLocationClient.class)
public class NoLocationClient {
    private AMapLocationListener listener;

    @Implementation
    protected void __constructor__(android.content.Context context) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        listener.onLocationChanged(failed);
    }
}
