/*
 * Initializes process-wide singletons once, when the application starts and before any activity
 * runs.
 */
package com.belrevel.malasong.base;

import android.app.Application;

import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.manager.ResourceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动: 图片加载、资源管理与网络请求队列
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ResourceManager.init(this);
        // HttpDataManager keeps its request queue and URLs in static fields, so every request
        // method depends on this call having run first.
        HttpDataManager.init(this);
    }
}
