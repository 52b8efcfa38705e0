/*
 * Performs one check each time the service is started. If a user is logged in and
 * hasApplySiteNotification is not yet set, it sends a GET to a per-user path under /owner/. A
 * reply whose existNewApply is 1 sets the application flag and sends a broadcast, and any other
 * value clears the flag. While the flag stays set on the application object, later start commands
 * log and skip the request.
 */
package com.galravia.orchard.decoratelive.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.domain.BadgeService;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplySiteNotificationService extends Service {
    BadgeService badgeService;

    public static final String ACTION = "com.galravia.orchard.decoratelive.notification.ApplySiteNotificationService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        badgeService = new BadgeService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("申请工地通知提醒服务", "开始轮询");
        if (isRun()) {
            Log.d("申请工地通知提醒服务", "需要轮询");
            // Unlike the other polling services here, this one keeps the factory's 30000 ms
            // timeout.
            AsyncHttpClient client = HttpClientFactory.createHttpClient();
            RequestParams requestParams = new RequestParams();
            // Only the JSON-object success callback is overridden, so the flag is updated only
            // when such a reply arrives.
            client.get(DecorateSiteApplication.getDomain() + "/owner/" + DecorateSiteApplication.getInstance().getCurrentUser().getId() + "/isexist/new/apply", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // This endpoint reports through existNewApply rather than code; a missing
                        // or non-integer value throws and leaves the flag as it was.
                        int code = response.getInt("existNewApply");
                        Log.d("申请工地通知提醒服务", "是否有新消息:" + code);
                        if (code == 1) {
                            DecorateSiteApplication.getInstance().setupApplySiteNotification(true);
                            Intent intent = new Intent("com.galravia.orchard.decoratelive.APPLY_SITE_RECEIVER");
                            Log.d("申请工地广播", "发布广播");
                            sendBroadcast(intent);
                        } else {
                            DecorateSiteApplication.getInstance().setupApplySiteNotification(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.d("申请工地通知提醒服务", "不符合条件，不进行轮询");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("申请工地通知提醒服务", "摧毁服务");
        super.onDestroy();
    }

    /**
     * Returns true only when the user is logged in and the flag is still false.
     */
    private Boolean isRun() {
        if (DecorateSiteApplication.getInstance().isLogin()) {
            if (DecorateSiteApplication.getInstance().hasApplySiteNotification()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

}
