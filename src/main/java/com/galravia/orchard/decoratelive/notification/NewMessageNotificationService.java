/*
 * Performs one check per start command for new private messages. If a user is logged in and
 * hasNewMessageNotification is not yet set, it sends a GET to a per-user path under /my/ with a
 * 5000 ms timeout. A reply code of 1 sets the application flag and broadcasts the new-message
 * action, and any other code clears the flag. While the flag stays set, later start commands skip
 * the request.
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

public class NewMessageNotificationService extends Service {

    public static final String ACTION = "com.galravia.orchard.decoratelive.notification.NewMessageNotificationService";

    private static String TAG = "新私信消息提醒";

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
            client.get(DecorateSiteApplication.getDomain() + "/my/" + DecorateSiteApplication.getInstance().getCurrentUser().getId() + "/exist/new/private", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A reply without an integer code throws here, which leaves the flag
                        // untouched and sends no broadcast.
                        int code = response.getInt("code");
                        Log.d(TAG, "是否有新私信:" + code);
                        if (code == 1) {
                            DecorateSiteApplication.getInstance().setupNewMessageNotification(true);
                            Intent intent = new Intent("com.galravia.orchard.decoratelive.NEW_MESSAGE");
                            Log.d("新私信消息", "发布广播");
                            sendBroadcast(intent);
                        } else {
                            DecorateSiteApplication.getInstance().setupNewMessageNotification(false);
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
     * Returns true only when the user is logged in and no new-message flag is already set; a
     * logged-out user always gives false.
     */
    private Boolean isRun() {
        if (DecorateSiteApplication.getInstance().isLogin()) {
            if (DecorateSiteApplication.getInstance().hasNewMessageNotification()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
