/*
 * A styled dialog that sends a private message from one user to another. Builder collects sender
 * and recipient ids and names, inflates the private_message layout into a new dialog, and attaches
 * SendPrivateMessage to its send button. At click time the listener reads the typed text and posts
 * it, with the four user fields, as form parameters to the application domain's /send/message
 * endpoint. The dialog is dismissed only when a JSON success response arrives; empty text shows a
 * toast and sends nothing.
 */
package com.galravia.orchard.decoratelive.owner;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class PrivateMessageDialog extends Dialog{

	public PrivateMessageDialog(Context context) {
		// Every instance uses the PrivateMessageDialog style from resources.
		super(context,R.style.PrivateMessageDialog);
	}
	
	/**
	 * Setters return the builder for chaining; any field left unset stays null and goes into the
	 * request as is.
	 */
	public static class Builder{
		private Context context;
		private Long userId;
		private String userName;
		private Long acceptUserId;
		private String acceptUserName;
		
		public Builder(Context context){
			this.context=context;
		}
		
		public Builder setUserId(Long userId) {
			this.userId = userId;
			return this;
		}

		public Builder setUserName(String userName) {
			this.userName = userName;
			return this;
		}

		public Builder setAcceptUserId(Long acceptUserId) {
			this.acceptUserId = acceptUserId;
			return this;
		}

		public Builder setAcceptUserName(String acceptUserName) {
			this.acceptUserName = acceptUserName;
			return this;
		}

		/**
		 * Each call makes a new dialog. Its listener takes the field values current at this
		 * moment, so later setter calls do not change a dialog already built.
		 */
		public PrivateMessageDialog build() {
			final PrivateMessageDialog dialog=new PrivateMessageDialog(context);
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View contentView=layoutInflater.inflate(R.layout.private_message, null);
			dialog.setContentView(contentView);
			// findViewById finds the button only because setContentView has already installed the
			// inflated layout.
			dialog.findViewById(R.id.send_private_message).setOnClickListener(
					new SendPrivateMessage(dialog, userId, userName, acceptUserId, acceptUserName));
			return dialog;
		}
		
	}
	
	/**
	 * Keeps the dialog so it can read the content field on each click and dismiss it after a
	 * successful send.
	 */
	public static class SendPrivateMessage implements View.OnClickListener{
		
		private Dialog dialog;
		private Long userId;
		private String userName;
		private Long acceptUserId;
		private String acceptUserName;
		
		public SendPrivateMessage(Dialog dialog,Long userId,String userName,Long acceptUserId,String acceptUserName){
			this.dialog=dialog;
			this.userId = userId;
			this.userName = userName;
			this.acceptUserId = acceptUserId;
			this.acceptUserName = acceptUserName;
		}
		
		@Override
		public void onClick(View v) {
			EditText mContent=(EditText) dialog.findViewById(R.id.private_message_content);
			String content=mContent.getText().toString();
			// Only an exactly empty string is rejected; text made only of spaces is still sent.
			if(content.equals("")){
				Toast.makeText(DecorateSiteApplication.getInstance(), "请输入私信内容", Toast.LENGTH_SHORT).show();
				return;
			}
			AsyncHttpClient client=HttpClientFactory.createHttpClient();
			RequestParams requestParams=new RequestParams();
			requestParams.put("sendUserId", userId);
			requestParams.put("sendUserName", userName);
			requestParams.put("acceptUserId", acceptUserId);
			requestParams.put("acceptUserName", acceptUserName);
			requestParams.put("message", content);
			// The post is asynchronous. The dialog stays open while the request runs, and each
			// further click starts another request.
			client.post(
					DecorateSiteApplication.getDomain()+"/send/message",
					requestParams,
					new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							dialog.dismiss();
							Toast.makeText(DecorateSiteApplication.getInstance(), "发送成功", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
						}
					});
		}
	}
	
	

}
