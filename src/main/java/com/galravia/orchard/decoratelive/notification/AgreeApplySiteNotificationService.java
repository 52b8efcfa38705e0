/*
 * Performs one check each time the service is started. If a user is logged in and the
 * application's hasAgreeApplySiteNotification flag is not yet set, it sends a GET to a per-user
 * path under /construction/. A reply code of 1 sets the flag and sends a broadcast, and any other
 * code clears it. Because the flag lives on the application object, later start commands skip the
 * request while it stays set.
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

public class AgreeApplySiteNotificationService extends Service {

    BadgeService badgeService;

    public static final String ACTION = "com.galravia.orchard.decoratelive.notification.AgreeApplySiteNotificationService";

    private static String TAG = "通过申请工地通知提醒服务";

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
        Log.d(TAG, "开始轮询");
        if (isRun()) {
            Log.d(TAG, "需要轮询");
            AsyncHttpClient client = HttpClientFactory.createHttpClient();
            // Replaces the factory's 30000 ms timeout with 5000 ms.
            client.setTimeout(5 * 1000);
            RequestParams requestParams = new RequestParams();
            // The path includes the current user's id. Only the JSON-object success callback is
            // overridden, so the flag changes only when such a reply arrives.
            client.get(DecorateSiteApplication.getDomain() + "/construction/" + DecorateSiteApplication.getInstance().getCurrentUser().getId() + "/isexist/newagree/apply", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A reply without an integer code throws here, which leaves the flag
                        // unchanged and sends no broadcast.
                        int code = response.getInt("code");
                        Log.d(TAG, "是否有新消息:" + code);
                        if (code == 1) {
                            DecorateSiteApplication.getInstance().setupAgreeApplySiteNotification(true);
                            Intent intent = new Intent("com.galravia.orchard.decoratelive.AGREE_APPLY_SITE_RECEIVER");
                            Log.d("通过申请工地广播", "发布广播");
                            sendBroadcast(intent);
                        } else {
                            DecorateSiteApplication.getInstance().setupAgreeApplySiteNotification(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.d(TAG, "不符合条件，不进行轮询");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "摧毁服务");
        super.onDestroy();
    }

    /**
     * Returns true only when the user is logged in and the flag is not yet set; for example, a
     * logged-in user with the flag already true gives false.
     */
    private Boolean isRun() {
        if (DecorateSiteApplication.getInstance().isLogin()) {
            if (DecorateSiteApplication.getInstance().hasAgreeApplySiteNotification()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
