package com.obrania.kanxi;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host reports an empty volume (no blocks) for every path nobody registered, so Aria's free-space check fails
 * every download. As on a phone (robolectric.properties), such a path lies on an 8 GB volume with half of it free;
 * a run can still register other figures with {@link ShadowStatFs#registerStats}.
 */
@Implements(StatFs.class)
public class DeviceStatFs extends ShadowStatFs {
    @Implementation
    @Override
    protected void restat(String path) {
        super.restat(path);
        if (getBlockCountLong() == 0) {
            registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
            super.restat(path);
        }
    }
}
