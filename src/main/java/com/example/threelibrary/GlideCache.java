/*
 * Glide app module that replaces the default disk cache with one in cache/GlideCache under the
 * path FileUtils.createRootPath returns, and registers no extra components.
 */
package com.example.threelibrary;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.example.threelibrary.util.FileUtils;

@GlideModule
public class GlideCache extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置图片缓存文件地址和大小

        int MB = 1000 * 1000 * 100;   //缓存大小

        String SAVA_FILE_PATH = Environment.getExternalStorageDirectory() + "/GlideCache";

        String SAVA_FILE_PATH2 =FileUtils.createRootPath(BaseApplication.app)+ "/cache/GlideCache";

        // The size cap is 1000 * 1000 * 100 = 100,000,000 bytes; Glide's disk LRU cache evicts the
        // least recently used entries once it is reached.
        builder.setDiskCache(new DiskLruCacheFactory(SAVA_FILE_PATH2, MB));
    }
}
