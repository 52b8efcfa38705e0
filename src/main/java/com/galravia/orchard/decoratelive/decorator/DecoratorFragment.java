/*
 * Decorator tab that sends the user to apply for a site or to view joined sites, first routing
 * through LoginActivity when no user is logged in. After a successful login, onActivityResult
 * resumes the action that was blocked. A login hint button and a badge are refreshed from
 * DecorateSiteApplication state on view creation and on every resume. The badge is also refreshed
 * while the view exists through a broadcast receiver that is registered in onViewCreated and
 * unregistered in onDestroyView.
 */
package com.galravia.orchard.decoratelive.decorator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.common.ViewFlow;

public class DecoratorFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initTitle();
		// Inflate the layout for this fragment
		View mView=inflater.inflate(R.layout.fragment_decorator, container, false);
		
		return mView;
	}
	private void initTitle() {
		// The title TextView belongs to the host activity's custom title bar, so the host must
		// have installed that layout before this fragment creates its view.
		TextView custom_title_mid = (TextView) getActivity().findViewById(R.id.custom_title_mid);
		custom_title_mid.setText("施工方");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		resetLoginHint();
		Button applyButton = (Button) view.findViewById(R.id.applyButton);
		applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				DecorateSiteApplication application = (DecorateSiteApplication)getActivity().getApplication();
				// Without a current user, a distinct login request code is used, so
				// onActivityResult knows which screen to open once login returns RESULT_OK.
				if (application.getCurrentUser() == null) {
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, ViewFlow.LOGIN_REQUEST_APPLY);
				} else {
					intent.setClass(getActivity(), ApplyActivity.class);
					startActivityForResult(intent, ViewFlow.APPLY_SITE);
				}
			}
		});
		Button joinSites = (Button) view.findViewById(R.id.join_sites);
		joinSites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				DecorateSiteApplication application = (DecorateSiteApplication)getActivity().getApplication();
				if (application.getCurrentUser() == null) {
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, ViewFlow.LOGIN_REQUEST_JOIN_SITES);
				} else {
					intent.setClass(getActivity(), DecoratorSiteActivity.class);
					startActivity(intent);
				}
			}
		});
		initMessageBadge();
		// 注册动作
        registerReceiver();
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * Holds the receiver that is currently registered, so onDestroyView can unregister the same
	 * instance that onViewCreated created.
	 */
	MainNotificationBroadcastReceiver receiver;

	@Override
	public void onDestroyView() {
		// Unregistering here pairs with the registration in onViewCreated. The receiver calls
		// getView(), which is only valid while the view exists.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void registerReceiver(){
		  // 注册 广播动作
		receiver = new MainNotificationBroadcastReceiver();
        IntentFilter filter=new IntentFilter();
        // Broadcasts with these actions refresh the badge while the fragment is showing.
        filter.addAction("com.galravia.orchard.decoratelive.AGREE_APPLY_SITE_RECEIVER");
        filter.addAction("com.galravia.orchard.decoratelive.DECORATOR_NEW_LIVE");
		getActivity().registerReceiver(receiver, filter);
	}
	private void initMessageBadge() {
		View messageBadge = getView().findViewById(R.id.agree_new);
		// The badge stays visible if either notification flag is set and is hidden only when both
		// are false.
		if (!DecorateSiteApplication.getInstance().hasAgreeApplySiteNotification()
				&& !DecorateSiteApplication.getInstance().hasNewLiveByDecoratorNotification()) {
			messageBadge.setVisibility(View.GONE);
		} else {
			messageBadge.setVisibility(View.VISIBLE);
		}
	}
	public void resetLoginHint() {
		Button loginHint = (Button) getView().findViewById(R.id.login_hint);
		if (DecorateSiteApplication.getInstance().isLogin()) {
			loginHint.setVisibility(View.GONE);
		} else {
			loginHint.setVisibility(View.VISIBLE);
			loginHint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("业主", "跳转到登录");
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, ViewFlow.LOGIN_REQUEST);
				}
			});
		}
	};
	@Override
	public void onResume() {
		// Refreshing here picks up a login or new notifications that happened while another
		// activity was in front.
		resetLoginHint(); // 用户登录后，重新设置页面登录提示信息。
		initMessageBadge();
		super.onResume();

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each request code is checked independently. The two login variants below reopen the
		// screen the user originally chose, but only when login ended with RESULT_OK; a cancelled
		// login does nothing.
		if (requestCode == ViewFlow.LOGIN_REQUEST) {
			if (resultCode == getActivity().RESULT_OK) {
				resetLoginHint();
			}
		}
				
		if (requestCode == ViewFlow.LOGIN_REQUEST_APPLY) {
			if (resultCode == getActivity().RESULT_OK) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ApplyActivity.class);
				startActivity(intent);
			}
		}
		if (requestCode == ViewFlow.LOGIN_REQUEST_JOIN_SITES) {
			if (resultCode == getActivity().RESULT_OK) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DecoratorSiteActivity.class);
				startActivity(intent);
			}
		}
		// ApplyActivity sets RESULT_OK only after the service reports success, so this toast
		// appears only for a completed application.
		if (requestCode == ViewFlow.APPLY_SITE) {
			if (resultCode == getActivity().RESULT_OK) {
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), "申请工地成功", Toast.LENGTH_SHORT);
				toast.show();
				
			}
		}
	}
	public class MainNotificationBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
			// Runs on the main thread for either registered action and re-reads both notification
			// flags to update the badge.
			initMessageBadge();
	    }
	}
}
