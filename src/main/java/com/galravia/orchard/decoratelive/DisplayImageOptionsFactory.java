/*
 * Builds Universal Image Loader display options in which one drawable is shown while loading, for
 * an empty address and on failure. The avatar and live-picture variants differ only in that
 * drawable.
 */
package com.galravia.orchard.decoratelive;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示参数：加载中、无地址和失败时显示默认图
 */
public class DisplayImageOptionsFactory {

    public static DisplayImageOptions getAvatarOptions() {
        return create(R.drawable.user_portrait_large_default);
    }

    public static DisplayImageOptions getSmallAvatarOptions() {
        return create(R.drawable.user_portrait_large_default);
    }

    public static DisplayImageOptions getLivePictureOptions() {
        return create(R.drawable.add_image_default);
    }

    /**
     * Each call builds a new options object with memory and disk caching both on, so a second
     * display of the same address can come from cache.
     */
    private static DisplayImageOptions create(int defaultImage) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true).build();
    }
}
