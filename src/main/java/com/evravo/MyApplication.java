/*
 * Sets up process-wide services once, in onCreate: the image loader, the messaging SDK, the app's
 * own helpers, a repeating Baidu location client, a location service and a crash handler. The
 * static singleton field lets static helpers such as isLogin, setLoginStatus and exit reach the
 * context, so onCreate must have run before they are called. The inner listener copies each
 * location fix into static fields of Constants, where other screens read the newest position.
 * Screens register through addActivity, so exit can finish them all before ending the process.
 */
package com.evravo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evravo.activities.service.LocationService;
import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.CrashHandler;
import com.evravo.util.FileUtil;
import com.evravo.util.LogUtil;
import com.evravo.util.NetworkUtil;
import com.evravo.util.RongCloudEvent;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Filled by addActivity, and exit finishes its entries in insertion order. Nothing in this
     * class removes entries.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    /**
     * Set in onCreate. isLogin, isFirstLogin and setLoginStatus dereference it, so calling them
     * before onCreate throws NullPointerException.
     */
    public static MyApplication singleton = null;

    public LocationClient locationClient;

    //定位接口
    public MyLocationLisenter myLocationLisenter;


    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so any init call below that reads singleton already sees this instance.
        singleton = this;

        // 配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                .taskExecutor(null)
                .taskExecutorForCachedImages(null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .memoryCacheSize(10 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .discCache(new UnlimitedDiscCache(getCacheDir()))
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // The configuration above caps decoded images in memory at 480x800 and uses a 10 MB (10 *
        // 1024 * 1024 bytes) LRU memory cache. Files are stored in getCacheDir() under hash-code
        // names. init must run before any ImageLoader display call.
        ImageLoader.getInstance().init(config);

        RongIM.init(this);

        RongCloudEvent.init(this);

        ServiceManager.init(this);

        FileUtil.initFileSystem();

        NetworkUtil.init(this);

        locationClient = new LocationClient(this);
        myLocationLisenter = new MyLocationLisenter();
        // The listener is registered before start below, so it receives every fix from the first
        // scan on.
        locationClient.registerLocationListener(myLocationLisenter);
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClientOption.setCoorType("gcj02");
        // Asks for a fix every 10000 ms, with the address string included, so the listener can
        // fill Constants.address.
        locationClientOption.setScanSpan(10000);
        locationClientOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationClientOption);
        // Begins the repeating scan. It runs until exit calls stop.
        locationClient.start();

        Intent intent = new Intent(this, LocationService.class);
        this.startService(intent);

        /**
         * 创建程序的异常处理实例
         */
        CrashHandler crashHandler = CrashHandler.getInstance();
        /**
         * 注册异常捕获处理
         */
        crashHandler.init(this);
    }
    /**
     * 记录已打开的Activity，以便退出时全部结束
     */
    public static void addActivity(Activity a) {
        // The list is not a set: adding the same activity twice keeps both entries, and exit calls
        // finish on each of them.
        activities.add(a);
    }

    /**
     * Finishes every registered activity, reports the process kill to analytics and stops the
     * location client. System.exit(0) then ends the process, so no code after a call to exit runs.
     */
    public static void exit() {
        for (Activity a : activities) {
            a.finish();
        }

        MobclickAgent.onKillProcess(singleton);

        if (singleton != null) {
            singleton.locationClient.stop();
        }

        System.exit(0);
    }

    public int getVersionCode() {
        // Stays -1 when the package manager cannot find this app's own package, because the
        // exception is swallowed.
        int versionCode = -1;
        try {
            versionCode = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Reads "is_login" from the "evravo" preferences. It is false until setLoginStatus writes
     * it.
     */
    public static Boolean isLogin() {
        SharedPreferences pre = singleton.getSharedPreferences("evravo", MODE_PRIVATE);
        Boolean is_login = pre.getBoolean("is_login", false);
        return is_login;
    }

    /**
     * Reads "isFirstIn" from the "evravo" preferences. It is true until something writes it.
     */
    public static Boolean isFirstLogin(){
        SharedPreferences pre = singleton.getSharedPreferences("evravo", MODE_PRIVATE);
        Boolean isFirstIn = pre.getBoolean("isFirstIn", true);
        return isFirstIn;
    }

    public static void setLoginStatus(Boolean loginStatus) {
        SharedPreferences pre = singleton.getSharedPreferences("evravo", MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("is_login", loginStatus);
        // commit writes synchronously, so the isLogin read in the log line below already sees the
        // new value.
        editor.commit();
        LogUtil.d("setLoginStatus:" + loginStatus + ",result:" + isLogin());
    }

    /**
     * Runs on every fix from locationClient and overwrites all four Constants fields.
     * lastUpdateTime is epoch milliseconds from Date.getTime, so readers can compare it with the
     * current time to judge how old the position is.
     */
    class MyLocationLisenter implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Constants.longitude_newest = bdLocation.getLongitude();
            Constants.latitude_newest = bdLocation.getLatitude();
            Constants.address = bdLocation.getAddrStr();
            Constants.lastUpdateTime = new Date().getTime();
            LogUtil.d("new long and lati:" + bdLocation.getLongitude() + ":" + bdLocation.getLatitude() + ",address:" + Constants.address);
        }
    }

}
