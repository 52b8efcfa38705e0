/*
 * Splash screen. While activity_hello is showing, it logs device identifiers and asks
 * DecorateSiteService for page 1 of the site list. After 3000 ms it opens either GuideActivity, on
 * the first run of this app version, or MainActivity. Both are started for a result:
 * onActivityResult moves from the guide to the main screen, and finishes the splash once the main
 * screen returns.
 */
package com.galravia.orchard.decoratelive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galravia.orchard.decoratelive.domain.site.DecorateSite;
import com.galravia.orchard.decoratelive.domain.site.DecorateSiteService;
import com.galravia.orchard.decoratelive.domain.site.LoadDecorateSiteListHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class HelloActivity extends Activity {

    /**
     * Filled in by the load callback; it stays null if the load has not succeeded by the time
     * toMain runs.
     */
    DecorateSiteService siteService;

    ArrayList<DecorateSite> sites;

    /**
     * MAIN and GUIDE are request codes that onActivityResult compares to tell which screen
     * returned.
     */
    private static int MAIN = 0;

    private static int GUIDE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("设备信息", String.valueOf(getDeviceInfo(this)));
        siteService = new DecorateSiteService();
        // The load starts before the 3000 ms delay, so the list has that long to arrive before
        // toMain reads it.
        prepareLoadSites();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left with back during the delay: nothing more opens.
                if(isFinishing()){
                    return;
                }
                if(isFirstRun()){
                    toGuide();
                }else{
                    toMain();
                }
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 是否首次运行，当前版本
     * @return true false
     */
    private Boolean isFirstRun(){
        SharedPreferences sharedPreferences = DecorateSiteApplication.getInstance().getSharedPreferences("guide", MODE_PRIVATE);
        String guideKey = "site" + DecorateSiteApplication.getInstance().getVersion();
        // The key combines "site" with the versionCode, for example site12 for version 12. A
        // missing key reads as "false", so each new version counts as a first run once.
        Boolean firstRun = !sharedPreferences.getString(guideKey, "false").equals("true");
        if(firstRun){
            // The version is marked as seen immediately, so any later call for the same version
            // returns false.
            sharedPreferences.edit().putString(guideKey, "true").commit();
        }
        return firstRun;
    }

    private void prepareLoadSites(){
        // Requests page 1. The handler shows no dialog and ignores failure, which leaves sites
        // null.
        siteService.loadSiteList(1, new LoadDecorateSiteListHandler(this){

            @Override
            public void onSuccess(Object object) {
                Map<String, Object> data = (Map<String, Object>)object;
                // Expects the result map to hold an ArrayList of DecorateSite under the key sites.
                sites = (ArrayList<DecorateSite>) data.get("sites");
            }

            @Override
            public Boolean isShowDialog(){
                return false;
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    private void toGuide(){
        Intent intent=new Intent(); //要跳转的Activity类
        intent.setClass(this, GuideActivity.class);
        startActivityForResult(intent, GUIDE);
    }

    private void toMain(){
        Intent intent=new Intent(); //要跳转的Activity类
        // The sites extra is added only when the list arrived in time; otherwise the intent
        // carries no list.
        if(null != sites){
            Log.d("欢迎页", "初始化数据成功");
            intent.putExtra("sites", sites);
        }
        intent.setClass(this, MainActivity.class);
        startActivityForResult(intent, MAIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the guide closes, the main screen opens. When the main screen closes, the splash
        // finishes too, so leaving the main screen leaves the app instead of returning to the
        // splash.
        if(requestCode == GUIDE){
            toMain();
        }
        if(requestCode == MAIN){
            finish();
        }
    }

    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The device ID falls back first to the Wi-Fi MAC and then to ANDROID_ID whenever the
            // previous value is null or empty.
            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            // Any exception along the way ends in a null return, which onCreate logs as the text
            // "null".
            e.printStackTrace();
        }
        return null;
    }
}
