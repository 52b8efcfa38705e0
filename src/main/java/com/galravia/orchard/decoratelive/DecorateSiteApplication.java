/*
 * Application object that serves as the process-wide context. On start it records itself for
 * getInstance, restores the logged-in user through LoginService, configures the shared
 * ImageLoader, and starts four polling notification services. It keeps the current user in memory
 * for the IUserContext methods. It also reads and writes five Boolean flags in the notification
 * preferences file, which MainActivity turns into tab badges.
 */
package com.galravia.orchard.decoratelive;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galravia.orchard.decoratelive.auth.IUserContext;
import com.galravia.orchard.decoratelive.auth.LoginService;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.notification.AgreeApplySiteNotificationService;
import com.galravia.orchard.decoratelive.notification.ApplySiteNotificationService;
import com.galravia.orchard.decoratelive.notification.NewLiveNotificationService;
import com.galravia.orchard.decoratelive.notification.NewMessageNotificationService;
import com.galravia.orchard.decoratelive.utils.PollingUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class DecorateSiteApplication extends Application implements IUserContext{

    /**
     * Set first in onCreate, so getInstance returns this object for everything that runs after
     * application start.
     */
    private static DecorateSiteApplication CONTEXT;

    /**
     * Public and not final, so assigning it changes what getDomain returns everywhere.
     */
    public static String DOMAIN = "http://site.example";

    /**
     * The current user is held in memory only; null means logged out, and isLogin tests exactly
     * that.
     */
    User user;


    @Override
    public void onCreate() {
        // Assigned before the other setup steps, so getInstance is already non-null for everything
        // onCreate goes on to call.
        CONTEXT = this;
        resetLogin();
        initImageLoadConfig();
        super.onCreate();

        initNotification();
    }

    private void initNotification(){
        // Four polling services are started with the same interval argument 10. Each class is
        // paired with its ACTION, its full name.
        PollingUtils.startPollingService(this, 10, ApplySiteNotificationService.class, ApplySiteNotificationService.ACTION);

        PollingUtils.startPollingService(this, 10, AgreeApplySiteNotificationService.class, AgreeApplySiteNotificationService.ACTION);

        PollingUtils.startPollingService(this, 10, NewLiveNotificationService.class, NewLiveNotificationService.ACTION);

        PollingUtils.startPollingService(this, 10, NewMessageNotificationService.class, NewMessageNotificationService.ACTION);
    }

    private void resetLogin(){
        // The user becomes whatever LoginService.resetLogin returns; a null result leaves the app
        // logged out.
        LoginService loginService = new LoginService(this);
        user = loginService.resetLogin();
    }

    private void initImageLoadConfig(){
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Sets up 3 loader threads at priority NORM_PRIORITY - 2 = 5 - 2 = 3 and LIFO order, so
        // the newest request loads first. The memory cache is a FIFOLimitedMemoryCache of 2 * 1024
        // * 1024 = 2,097,152 bytes. The disk cache is an UnlimitedDiscCache in the app cache
        // directory, with file names from HashCodeFileNameGenerator.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory().memoryCacheSizePercentage(20).memoryCacheSize(2 * 1024 * 1024).memoryCache(new FIFOLimitedMemoryCache(2 * 1024 * 1024)).diskCache(new UnlimitedDiscCache(cacheDir)).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(200).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(this)).imageDecoder(new BaseImageDecoder(false)).build();
        ImageLoader.getInstance().init(config);
    }

    public int getVersion(){
        // Stays 0 when the package lookup fails. HelloActivity builds its guide key from this
        // value, so version 7 gives key site7, and 0 gives site0.
        int versionCode = 0;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public String getVersionName(){
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String versionName = "未知版本";
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static DecorateSiteApplication getInstance(){
        return CONTEXT;
    }

    /**
     * The getter and setter pairs below share the notification preferences file, one Boolean key
     * each: apply_site, agree_apply_site, owner_new_live, decorator_new_live and new_message.
     */
    public Boolean hasApplySiteNotification(){
        return getNotification("apply_site");
    }

    public void setupApplySiteNotification(Boolean hasNotification){
        SharedPreferences sharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("apply_site", hasNotification);
        // commit writes synchronously, so a read made right after this already sees the new value.
        editor.commit();
    }

    public Boolean hasAgreeApplySiteNotification(){
        return getNotification("agree_apply_site");
    }

    public void setupAgreeApplySiteNotification(Boolean hasNotification){
        SharedPreferences sharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agree_apply_site", hasNotification);
        editor.commit();
    }

    public Boolean hasNewLiveByOwnerNotification(){
        return getNotification("owner_new_live");
    }

    public void setupNewLiveByOwnerNotification(Boolean hasNotification){
        SharedPreferences sharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("owner_new_live", hasNotification);
        editor.commit();
    }

    public Boolean hasNewLiveByDecoratorNotification(){
        return getNotification("decorator_new_live");
    }

    public void setupNewLiveByDecoratorNotification(Boolean hasNotification){
        SharedPreferences sharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("decorator_new_live", hasNotification);
        editor.commit();
    }

    public Boolean hasNewMessageNotification(){
        return getNotification("new_message");
    }

    public void setupNewMessageNotification(Boolean hasNotification){
        SharedPreferences sharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("new_message", hasNotification);
        editor.commit();
    }

    /**
     * A missing key reads as false, and getBoolean returns a primitive, so the boxed result is
     * never null and callers can use it directly in conditions.
     */
    private Boolean getNotification(String notification){
        SharedPreferences sharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
        return sharedPreferences.getBoolean(notification, false);
    }

    public void clearNotification(){
        SharedPreferences sharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in the notification file, so all five flags read false afterward.
        editor.clear();
        editor.commit();
    }

    public static String getDomain(){
        return DecorateSiteApplication.DOMAIN;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void removeUser() {
        // This clears only the in-memory user; the preference files are left untouched.
        this.user = null;
    }

    @Override
    public User getCurrentUser() {
        return this.user;
    }

    @Override
    public Boolean isLogin() {
        // Login state is derived solely from whether a user object is held.
        return null != user;
    }
}
