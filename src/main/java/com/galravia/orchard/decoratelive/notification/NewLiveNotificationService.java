/*
 * Polls one per-user endpoint under /user/ that reports two independent flags: one for new live
 * updates on the owner side and one on the constructor side. Each value of 1 sets the matching
 * application flag and sends its own broadcast, and any other value clears that flag. Polling
 * continues while the user is logged in and at least one of the two flags is unset, so one reply
 * can rewrite both flags.
 */
package com.galravia.orchard.decoratelive.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLiveNotificationService extends Service {

    public static final String ACTION = "com.galravia.orchard.decoratelive.notification.NewLiveNotificationService";

    private static String TAG = "新直播消息提醒";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
            // Only the JSON-object success callback is overridden, so neither flag changes when a
            // request fails.
            client.get(DecorateSiteApplication.getDomain() + "/user/" + DecorateSiteApplication.getInstance().getCurrentUser().getId() + "/isexist/newlive", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Both keys are read before either flag is touched, so if either key is
                        // missing, the JSONException leaves both flags unchanged and no broadcast
                        // is sent.
                        int ownerExistNewLive = response.getInt("ownerExistNewLive");
                        int constructionNewLive = response.getInt("constructionNewLive");
                        Log.d(TAG, "业主是否有新:" + ownerExistNewLive);
                        Log.d(TAG, "直播施工方是否有新直播:" + constructionNewLive);
                        //开启业主新消息提醒
                        if (ownerExistNewLive == 1) {
                            DecorateSiteApplication.getInstance().setupNewLiveByOwnerNotification(true);
                            Intent intent = new Intent("com.galravia.orchard.decoratelive.OWNER_NEW_LIVE");
                            Log.d("业主新直播消息", "发布广播");
                            sendBroadcast(intent);
                        } else {
                            DecorateSiteApplication.getInstance().setupNewLiveByOwnerNotification(false);
                        }
                        //开启直播的施工方新消息提醒
                        if (constructionNewLive == 1) {
                            DecorateSiteApplication.getInstance().setupNewLiveByDecoratorNotification(true);
                            Intent intent = new Intent("com.galravia.orchard.decoratelive.DECORATOR_NEW_LIVE");
                            Log.d("施工方新直播消息", "发布广播");
                            sendBroadcast(intent);
                        } else {
                            DecorateSiteApplication.getInstance().setupNewLiveByDecoratorNotification(false);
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
     * Skips polling only when both flags are set. For example, owner true and constructor false
     * gives true, and the next reply may then clear the owner flag again.
     */
    private Boolean isRun() {
        if (DecorateSiteApplication.getInstance().isLogin()) {
            if (DecorateSiteApplication.getInstance().hasNewLiveByOwnerNotification() && DecorateSiteApplication.getInstance().hasNewLiveByDecoratorNotification()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
