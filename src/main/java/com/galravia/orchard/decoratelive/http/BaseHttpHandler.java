/*
 * Turns the asynchronous JSON callbacks into a fixed sequence: onStart may show a blocking
 * progress dialog, then onSuccess checks the HTTP status and asks the subclass through determine
 * whether the body counts as success. A successful body goes through convert to onSuccess(Object);
 * otherwise convertFailure supplies the toast text. Every failure path ends in one of the two
 * onFailure overloads, which show a short toast on the application instance, and onFinish or
 * onCancel dismisses the dialog.
 */
package com.galravia.orchard.decoratelive.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.DialogFactory;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpHandler extends JsonHttpResponseHandler {
    /**
     * Assigned only when isShowDialog returns true; otherwise it stays null, and the null checks
     * in onFinish and onCancel rely on that.
     */
    ProgressDialog progressDialog;
    Context context;

    public BaseHttpHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        // The dialog is shown before onBegin so subclass start work runs while it is visible, and
        // setCancelable(false) stops the user from dismissing it before the request ends.
        if(isShowDialog()) {
            this.progressDialog = DialogFactory.createProgressDialog(context);
            this.progressDialog.setMessage(getDialogMessage());
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
        onBegin();
    }

    public void onBegin() {
    }

    @Override
    public void onFinish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Any status other than 200 is treated as a failure without reading the body; for example,
        // a 204 reply goes straight to the string toast.
        if (statusCode != 200) {
            onFailure("网络异常!");
        } else {
            // Exceptions from determine, convert and convertFailure, and also from the subclass
            // onSuccess(Object), all end up in onFailure(Throwable).
            try {
                if (determine(response)) {
                    onSuccess(convert(response));
                } else {
                    onFailure(convertFailure(response));
                }
            } catch (Exception e) {
                onFailure(e);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(throwable);
    }

    public void onFailure(String memo) {
        Toast.makeText(DecorateSiteApplication.getInstance(), memo, Toast.LENGTH_SHORT).show();
    }

    public void onFailure(Throwable throwable) {
        // SocketTimeoutException is an IOException but not a SocketException, so it has to be
        // tested before the IOException branch to get its own text; any other type, such as a
        // JSONException, falls through to the last branch.
        if(throwable instanceof UnknownHostException) {
            Toast.makeText(DecorateSiteApplication.getInstance(), "您的网络状况不大好，请稍后重试", Toast.LENGTH_SHORT).show();
        } else if(throwable instanceof SocketException) {
            Toast.makeText(DecorateSiteApplication.getInstance(), "您的网络状况不大好，请稍后重试", Toast.LENGTH_SHORT).show();
        } else if(throwable instanceof SocketTimeoutException) {
            Toast.makeText(DecorateSiteApplication.getInstance(), "请求超时", Toast.LENGTH_SHORT).show();
        } else if(throwable instanceof IOException) {
            Toast.makeText(DecorateSiteApplication.getInstance(), "您的网络状况不大好，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            throwable.printStackTrace();
            Toast.makeText(DecorateSiteApplication.getInstance(), "未知错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides whether a 200 body is a success at the application level: true routes it to convert,
     * false to convertFailure.
     */
    public abstract Boolean determine(JSONObject json) throws JSONException;

    public abstract String convertFailure(JSONObject json) throws JSONException;

    public abstract Object convert(JSONObject json) throws Exception;

    public abstract void onSuccess(Object object);

    /**
     * Returning false leaves progressDialog null, so no dialog is shown or dismissed.
     */
    public Boolean isShowDialog() {
        return true;
    }

    public String getDialogMessage() {
        return "";
    }
}
