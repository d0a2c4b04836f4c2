/*
 * Application entry that stores the application context in a static field, then initialises the
 * local config store, the LitePal database, the Bluetooth context and the image loader in that
 * order. Config classes rely on BaseLocalConfig.init having run here, and getAppContext returns
 * null until onCreate has run.
 */
package cn.selnorex.l11.app;

import android.app.Application;
import android.content.Context;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;

import org.litepal.LitePal;

import cn.selnorex.l11.utils.UniversalImageLoaderHelper;
import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * 应用入口: 初始化本地配置、数据库、蓝牙和图片加载
 */
public class GlobalApp extends Application {

    private static Context appContext;

    /**
     * 排行榜头像下载后是否重绘(MainActivity 使用)
     */
    public static boolean isRun;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        BaseLocalConfig.init(this);
        LitePal.initialize(this);
        BluetoothApplicationContext.getInstance().init(this);
        UniversalImageLoaderHelper.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
