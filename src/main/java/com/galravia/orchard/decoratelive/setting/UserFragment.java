/*
 * Shows the user page with the name, the avatar, a new-message badge and four entry buttons, and
 * uploads a new avatar. Each button opens its screen when logged in, or else starts login with its
 * own request code, which onActivityResult maps back so the chosen screen opens once login
 * succeeds. An avatar change runs as a chain of activity results: the camera or the gallery, then
 * a 1:1 crop to 150x150, then setAvatar posts the bitmap to the server. A broadcast receiver
 * refreshes the badge; it is registered in onViewCreated and unregistered in onDestroyView.
 * imageUri is shared between the camera launch and its result, and survives recreation through the
 * saved state.
 */
package com.galravia.orchard.decoratelive.setting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.DisplayImageOptionsFactory;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.ViewFlow;
import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.auth.LoginService;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.galravia.orchard.decoratelive.owner.AddImageDialogFragment;
import com.galravia.orchard.decoratelive.owner.AddImageDialogFragment.AddImageListener;
import com.galravia.orchard.decoratelive.utils.BitmapUtils;
import com.galravia.orchard.decoratelive.utils.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {
	/**
	 * The file the camera writes to. It is set in camera() and read when CAMERA_CODE returns,
	 * because that branch never reads the result intent.
	 */
	Uri imageUri;
	
	/**
	 * A new dialog is created for each upload in setAvatar. It is kept in a field so the response
	 * callbacks can dismiss it.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * After a successful upload it stores the returned logoImageId.
	 */
	LoginService loginService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This needs getActivity(), which already returns the attached activity when onCreate
		// runs.
		loginService = new LoginService(getActivity());
		// Recreated while the camera was open: its target file.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This keeps the camera target, so that after recreation the crop step still finds the
		// photo.
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This looks the view up in the activity's layout, not in this fragment's, so it works
		// before the fragment view is inflated.
		initTitle();
		View mView = inflater.inflate(R.layout.fragment_user, container, false);
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// These calls use getView(), which is only non-null after onCreateView has returned. That
		// is why they run here.
		resetLoginHint();
		initAvatar();
		registerReceiver();
		
		// When logged in, the screen opens directly. Otherwise LoginActivity is started with
		// LOGIN_PERSON_MESSAGE, and onActivityResult opens PersonalMessageListActivity once that
		// login succeeds.
		Button personalMessageButton = (Button)view.findViewById(R.id.personal_message_button);
		personalMessageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				if (DecorateSiteApplication.getInstance().isLogin()) {
					intent.setClass(getActivity(), PersonalMessageListActivity.class);
					startActivity(intent);	
				} else {
					intent.setClass(getActivity(), LoginActivity.class);	
					startActivityForResult(intent, ViewFlow.LOGIN_PERSON_MESSAGE);
				}
			}

			});
		
		// The same pattern applies, with LOGIN_MY_REPLY leading to MyReplyActivity.
		Button myReplyButton = (Button)view.findViewById(R.id.my_reply_button);
		myReplyButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				if (DecorateSiteApplication.getInstance().isLogin()) {
					intent.setClass(getActivity(), MyReplyActivity.class);
					startActivity(intent);	
				} else {
					intent.setClass(getActivity(), LoginActivity.class);	
					startActivityForResult(intent, ViewFlow.LOGIN_MY_REPLY);
				}
			}

			});
		
		// The same pattern applies, with LOGIN_MY_MARK leading to MyMarkActivity.
		Button myMarkButton = (Button)view.findViewById(R.id.my_mark_button);
		myMarkButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				if (DecorateSiteApplication.getInstance().isLogin()) {
					intent.setClass(getActivity(), MyMarkActivity.class);
					startActivity(intent);	
				} else {
					intent.setClass(getActivity(), LoginActivity.class);	
					startActivityForResult(intent, ViewFlow.LOGIN_MY_MARK);
				}
			}

			});
		
		// The same pattern applies, with LOGIN_MY_SETTING leading to SettingActivity.
		Button settingButton = (Button)view.findViewById(R.id.setting_button);
		settingButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				if (DecorateSiteApplication.getInstance().isLogin()) {
					intent.setClass(getActivity(), SettingActivity.class);
					startActivity(intent);	
				} else {
					intent.setClass(getActivity(), LoginActivity.class);	
					startActivityForResult(intent, ViewFlow.LOGIN_MY_SETTING);
				}
			}

			});

		
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * The instance is kept so that onDestroyView unregisters exactly the receiver that
	 * registerReceiver added.
	 */
	MainNotificationBroadcastReceiver receiver;

	@Override
	public void onDestroyView() {
		// Each view creation registers a new receiver. Without this call, earlier receivers would
		// stay registered with the activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void registerReceiver() {
		receiver = new MainNotificationBroadcastReceiver();
		
		IntentFilter messageFilter = new IntentFilter();
		// Only broadcasts with this action reach the receiver.
		messageFilter.addAction("com.galravia.orchard.decoratelive.NEW_MESSAGE");
		getActivity().registerReceiver(receiver, messageFilter);
	}
	
	public class MainNotificationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are ignored, and the flag is read again from the application.
			initMessageBadge();
		}
	}
	
	private void initMessageBadge() {
		View view = getView().findViewById(R.id.personal_message_new);

		// The badge is shown only while the application reports a new message. GONE keeps it out
		// of the layout.
		if (DecorateSiteApplication.getInstance().hasNewMessageNotification()) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	private void initAvatar() {
		// When logged out, nothing is changed here, and resetLoginHint hides the whole user_info
		// block.
		if (DecorateSiteApplication.getInstance().isLogin()) {
			User user = DecorateSiteApplication.getInstance().getCurrentUser();
			
			TextView username = ((TextView) getView().findViewById(R.id.user_name));	
			username.setText(user.getUsername());
			
			// A null logo falls back to the default drawable. Any other value is loaded by
			// ImageLoader with the avatar options.
			if (user.getLogo() == null) {
				((ImageView)getView().findViewById(R.id.user_avatar)).setImageResource(R.drawable.user_portrait_large_default);
			} else {
				ImageView userAvatar = (ImageView)getView().findViewById(R.id.user_avatar);
				ImageLoader.getInstance().displayImage(user.getLogo(), userAvatar, DisplayImageOptionsFactory.getAvatarOptions());
			}
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// The photo is read from imageUri, not from data. The crop asks for a 1:1 square at
    	// 150x150, and return-data=true makes the crop come back as a bitmap extra named "data".
    	if (requestCode == ViewFlow.CAMERA_CODE) {
			if (resultCode == getActivity().RESULT_OK) {
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(imageUri, "image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);

				cropIntent.putExtra("outputX", 150);
				cropIntent.putExtra("outputY", 150);
				cropIntent.putExtra("return-data", true);
				startActivityForResult(cropIntent, ViewFlow.PIC_CROP);
			}
		}

    	if (requestCode == ViewFlow.SELECT_IMAGE_CODE) {
			if (resultCode == getActivity().RESULT_OK) {
				// The gallery returns the picked image's URI in the result intent. That URI is
				// cropped with the same settings as the camera path.
				Uri selectedImageUri = data.getData();
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(selectedImageUri, "image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
				cropIntent.putExtra("outputX", 150);
				cropIntent.putExtra("outputY", 150);
				cropIntent.putExtra("noFaceDetection", false);
				cropIntent.putExtra("return-data", true);
				startActivityForResult(cropIntent, ViewFlow.PIC_CROP);
			}
		}
    	
    	if (requestCode == ViewFlow.PIC_CROP) {
			if (resultCode == getActivity().RESULT_OK) {
				// The cropped 150x150 bitmap comes from the "data" extra that the crop request
				// asked for.
				Bitmap thePic = data.getExtras().getParcelable("data");
				setAvatar(thePic);
			}
		}
    	
		// This is a login started from the hint button, so only the view state is refreshed.
		if (requestCode == ViewFlow.LOGIN_REQUEST) {	// 登录
			if (resultCode == getActivity().RESULT_OK) {		
				resetLoginHint();			
			}
		}
		
		// The LOGIN_ request codes match the buttons in onViewCreated. After a successful login,
		// the screen the user first tapped is opened.
		if (requestCode == ViewFlow.LOGIN_PERSON_MESSAGE) {	// 登录 个人消息
			if (resultCode == getActivity().RESULT_OK) {
				resetLoginHint();
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonalMessageListActivity.class);
				startActivity(intent);	
			}
		}
		
		if (requestCode == ViewFlow.LOGIN_MY_REPLY) {	// 登录 我的回复
			if (resultCode == getActivity().RESULT_OK) {
				resetLoginHint();
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyReplyActivity.class);
				startActivity(intent);	
			}
		}
		
		if (requestCode == ViewFlow.LOGIN_MY_MARK) {	// 登录   我的标注
			if (resultCode == getActivity().RESULT_OK) {
				resetLoginHint();
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyMarkActivity.class);
				startActivity(intent);	
			}
		}
		
		if (requestCode == ViewFlow.LOGIN_MY_SETTING) {	// 登录    设置
			if (resultCode == getActivity().RESULT_OK) {
				resetLoginHint();
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);	
			}
		}
    }
	
	private void initTitle() {
		// The title lives in the activity's layout, so it is set again each time this fragment
		// creates its view.
		TextView title = (TextView) getActivity().findViewById(R.id.custom_title_mid);
		title.setText("我");
	}
	
	@Override
	public void onResume() {
		// resetLoginHint runs first to toggle user_info, then the name and avatar are filled in,
		// then the badge is updated. This picks up a login, logout or new message that happened on
		// another screen.
		resetLoginHint();
		initAvatar();
		initMessageBadge();
		super.onResume();
	}
	
	/**
	 * Uploads a cropped avatar for the current user. It needs a logged-in user, because
	 * getCurrentUser().getId() is read without a check.
	 */
	public void setAvatar(Bitmap avatar) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("上传头像...");
		// The dialog is shown before the request is sent, and it is dismissed from the response
		// callbacks.
		progressDialog.show();
		
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", DecorateSiteApplication.getInstance().getCurrentUser().getId());
		
		Log.i("图片大小", "height:" + avatar.getHeight());
		Log.i("图片大小", "width:" + avatar.getWidth());
		// compressImage returns an in-memory stream. Its bytes are wrapped in an InputStream so
		// that RequestParams sends them as the logoImage part.
		ByteArrayOutputStream byteArrayOutputStream = BitmapUtils.compressImage(avatar);
		InputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		requestParams.put("logoImage", inputStream);
		
		// The callbacks below fire when the POST to the domain plus this path completes.
		client.post(DecorateSiteApplication.getDomain() + "/setup/libauser/logo", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.dismiss();
				
				try {
					// Only a code of "1" counts as success. The avatar is then shown from the
					// local bitmap while the view exists, and the returned logoImageId is stored
					// through loginService.
					if (response.getString("code").equals("1")) {
						if (getView() != null) {
							ImageView userAvatar = (ImageView)getView().findViewById(R.id.user_avatar);
							// The bitmap passed into setAvatar is shown directly, so no download
							// is needed.
							userAvatar.setImageBitmap(avatar);
						}
						loginService.setAvatar(response.getString("logoImageId"));
						Toast.makeText(DecorateSiteApplication.getInstance(), "上传成功", Toast.LENGTH_SHORT).show();
					} else {
						// For any code other than "1", the server's message field is shown.
						Toast.makeText(DecorateSiteApplication.getInstance(), response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// This branch is reached when the code, message or logoImageId key is missing
					// or has the wrong type.
					Toast.makeText(DecorateSiteApplication.getInstance(), "上传失败,数据异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// This handles a non-success HTTP status or a network error.
				progressDialog.dismiss();
				Toast.makeText(DecorateSiteApplication.getInstance(), "上传失败,服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// Also when no answer came at all.
				progressDialog.dismiss();
			}

		});
		
	}
    
    /**
     * When logged in, the hint is hidden and tapping the avatar opens the image picker. When
     * logged out, the hint starts login with LOGIN_REQUEST.
     */
    public void resetLoginHint() {    	
    	// This needs a non-null view. It is called from onViewCreated, onResume and
    	// onActivityResult.
    	Button loginHint = (Button)getView().findViewById(R.id.login_hint);
    	LinearLayout userInfo = (LinearLayout)getView().findViewById(R.id.user_info);

    	if (DecorateSiteApplication.getInstance().isLogin()) { 		
        	loginHint.setVisibility(View.GONE);
        	userInfo.setVisibility(View.VISIBLE);
        	ImageView userAvatar = (ImageView)getView().findViewById(R.id.user_avatar);
        	// The avatar gets its click handler only when logged in. Each call sets a new listener
        	// in place of the earlier one.
        	userAvatar.setOnClickListener(new AddImageOnClickListener());
    	} else {
        	loginHint.setVisibility(View.VISIBLE);
    		// This starts login with LOGIN_REQUEST, whose result only refreshes this view.
    		loginHint.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					Log.d("业主", "跳转到登录");
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, ViewFlow.LOGIN_REQUEST);
				}});
			userInfo.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * Offers the camera (CAMERA_CODE) or the gallery (SELECT_IMAGE_CODE). Both results then go
	 * through the crop (PIC_CROP).
	 */
	public class AddImageOnClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// The dialog calls back either camera() or selectImage(), depending on the user's
			// choice.
			AddImageDialogFragment dialogFragment = new AddImageDialogFragment();
			dialogFragment.setAddImageListener(new AddImageListener() {
				
				@Override
				public void camera() {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// imageUri is assigned before the camera starts, so the CAMERA_CODE branch can
					// crop it. A null value means no file could be created, and the camera is not
					// launched.
					imageUri = FileUtils.getOutputImageFileUri();
					if (imageUri == null) {
						Toast.makeText(DecorateSiteApplication.getInstance(), "无法保存照片", Toast.LENGTH_SHORT).show();
						return;
					}
					Log.i("imageUri", imageUri.getPath());
					// EXTRA_OUTPUT makes the camera write the full image to imageUri, which is why
					// the camera result's data goes unread.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

					startActivityForResult(intent, ViewFlow.CAMERA_CODE);
				}
				
				@Override
				public void selectImage() {
					// The pick covers the external images store, and the chosen item's URI comes
					// back in the result data.
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, ViewFlow.SELECT_IMAGE_CODE);
				}
				
			});
			// The dialog is shown through the activity's getFragmentManager() with the tag
			// "dialog".
			dialogFragment.show(getActivity().getFragmentManager(), "dialog");
		}
		
	}

}
