/*
 * Reports the free space available to the app on the data partition.
 */
package com.example.threelibrary.util;

import android.os.Environment;
import android.os.StatFs;

public final class MemoryStatus {
    /** Free bytes on the internal data partition. */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The long getters keep block count × block size from overflowing int on large partitions.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
