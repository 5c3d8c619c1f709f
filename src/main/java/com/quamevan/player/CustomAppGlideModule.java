/*
 * Configures the app-wide image loader when the first external cache directory exists. Images are
 * then cached on disk there in glide_images, capped at 256 MiB, and decoded as RGB_565 by default.
 * They are also kept in a memory cache and a bitmap pool, each sized to an eighth of the heap
 * limit. If that directory is missing, every option stays at the library default. Manifest module
 * parsing is switched off.
 */
package com.quamevan.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

@GlideModule
public class CustomAppGlideModule extends AppGlideModule {
    int memorySize;

    public CustomAppGlideModule() {
        super();
        // Example: a 512 MiB heap limit gives 64 MiB for the memory cache and another 64 MiB for
        // the bitmap pool.
        memorySize = (int) Runtime.getRuntime().maxMemory() / 8;
    }


    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        File[]cacheDirs = ContextCompat.getExternalCacheDirs(context);
        if (cacheDirs.length != 0){
            if (cacheDirs[0] != null && cacheDirs[0].exists()) {
                builder.setDiskCache(new DiskLruCacheFactory(cacheDirs[0].getPath(), "glide_images", 256*1048576));
                builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
                builder.setMemoryCache(new LruResourceCache(memorySize));
                builder.setBitmapPool(new LruBitmapPool(memorySize));
            }
        }

    }
}
