package com.bigtotoro;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UILImageLoader {

    /**
     * Sets up Universal Image Loader once; later calls do nothing.
     */
    public static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }
}
