/*
 * Owner tab: lists the logged-in owner's sites below a header row, shows an apply badge and a
 * login hint, and sends the release and authorize buttons through login when no user is set.
 * initLastSite fetches sites over HTTP into decorateSiteList, which MySitePreviewAdapter reads.
 * Tapping a site clears its new-live badge and opens it; a long press offers add-live, rename or
 * delete. onActivityResult chains screens: a successful login reloads the list and opens the
 * requested screen, and a released site goes on to adding a live. A broadcast receiver, held from
 * onViewCreated to onDestroyView, refreshes the apply badge.
 */
package com.galravia.orchard.decoratelive.owner;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.ViewFlow;
import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.domain.BadgeService;
import com.galravia.orchard.decoratelive.domain.site.DecorateSite;
import com.galravia.orchard.decoratelive.domain.site.DecorateSiteService;
import com.galravia.orchard.decoratelive.domain.site.RemoveSiteHandler;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OwnerFragment extends Fragment {
	ListView listView;
	/**
	 * Backs the adapter. Index 0 here is list position 1, because the header view takes position
	 * 0.
	 */
	List<DecorateSite> decorateSiteList = new ArrayList<DecorateSite>();
	MySitePreviewAdapter mySitePreviewAdapter;
	BadgeService badgeService = new BadgeService();
	DecorateSiteService decorateSiteService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		decorateSiteService = new DecorateSiteService();
		badgeService = new BadgeService();

		// initTitle writes into the hosting activity's custom title view, not into this fragment's
		// own view, which is only inflated on the next line.
		initTitle();

		View mView = inflater.inflate(R.layout.fragment_owner, container, false);

		return mView;
	}

	private void initTitle() {
		// 标题
		TextView mid = (TextView) getActivity().findViewById(
				R.id.custom_title_mid);
		mid.setText("业主");
	}

	@Override
	public void onResume() {
		// Both helpers call getView(), so they depend on the fragment's view still existing. They
		// bring the badge and login hint up to date with state that changed while another screen
		// was in front.
		resetApplySiteNotification();
		resetLoginHint();
		super.onResume();
	}

	void resetBadge() {
		// 重设工地Badge
		TextView applyBadge = (TextView) getView().findViewById(R.id.apply_badge);
		// The badge shows whenever the application reports a pending apply-site notification, and
		// is removed from the layout (GONE) otherwise.
		if (DecorateSiteApplication.getInstance().hasApplySiteNotification()) {
			applyBadge.setVisibility(View.VISIBLE);
		} else {
			applyBadge.setVisibility(View.GONE);
		}
	}

	void resetApplySiteNotification() {
		// 重设工地Badge
		TextView applyBadge = (TextView) getView().findViewById(R.id.apply_badge);
		if (DecorateSiteApplication.getInstance().hasApplySiteNotification()) {
			applyBadge.setVisibility(View.VISIBLE);
		} else {
			applyBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Created in onViewCreated and unregistered in onDestroyView, so one receiver is registered
	 * per view lifecycle.
	 */
	ApplySiteNotificationBroadcastReceiver receiver;

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onViewCreated. onReceive calls getView(), which no longer
		// returns this view after it is destroyed.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 注册接收广播
		receiver = new ApplySiteNotificationBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Broadcasts carrying this action string trigger resetApplySiteNotification.
		filter.addAction("com.galravia.orchard.decoratelive.APPLY_SITE_RECEIVER");
		getActivity().registerReceiver(receiver, filter);

		// These calls sit here rather than in onCreateView because getView() returns the view only
		// after onCreateView has returned.
		resetApplySiteNotification();
		resetBadge();
		resetLoginHint();

		listView = (ListView) view.findViewById(R.id.owner_sites);
		View header = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.mysite_list_top, null);
		// The header takes list position 0, so the click handlers subtract 1 to index
		// decorateSiteList. It is added before initData calls setAdapter, which older Android
		// versions require.
		listView.addHeaderView(header);
		initData();

		Button releaseButton = (Button) view.findViewById(R.id.release);
		releaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				DecorateSiteApplication application = (DecorateSiteApplication) OwnerFragment.this
						.getActivity().getApplication();
				// With no user, login opens first with LOGIN_REQUEST_RELEASE. onActivityResult then opens
				// the release screen if the result is RESULT_OK.
				if (application.getCurrentUser() == null) {
					intent.setClass(OwnerFragment.this.getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, ViewFlow.LOGIN_REQUEST_RELEASE);
				} else {
					intent.setClass(OwnerFragment.this.getActivity(),
							ReleaseDecorateSiteActivity.class);
					startActivityForResult(intent, ViewFlow.RELEASE_DECORATE_SITE);
				}
			}
		});
		Button authorizeButton = (Button) view.findViewById(R.id.authorize);
		authorizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				DecorateSiteApplication application = (DecorateSiteApplication) OwnerFragment.this
						.getActivity().getApplication();
				// Same pattern, with LOGIN_REQUEST_AUTHORIZE leading on to the authorize screen.
				if (application.getCurrentUser() == null) {
					intent.setClass(OwnerFragment.this.getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, ViewFlow.LOGIN_REQUEST_AUTHORIZE);
				} else {
					intent.setClass(OwnerFragment.this.getActivity(),
							AuthorizeDecoratorActivity.class);
					startActivityForResult(intent, ViewFlow.AUTHORIZE_DECORATOR);
				}
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Each call builds a new adapter and new listeners and then loads the list; onActivityResult
	 * calls it again after login, replacing the previous adapter.
	 */
	private void initData() {
		mySitePreviewAdapter = new MySitePreviewAdapter(this.getActivity());
		listView.setAdapter(mySitePreviewAdapter);
		// 监听项目点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// 列表头不对应工地
				if (position < 1) {
					return;
				}
				// For example, list position 3 maps to decorateSiteList index 2, because the
				// header holds position 0.
				DecorateSite decorateSite = decorateSiteList.get(position - 1);
				if (decorateSite.getExistNewLive()) {
					// Clears the site's new-live badge through BadgeService and resets the local
					// flag so the row icon hides on redraw. It then rescans every site: if any
					// still has a new live, the global owner notification stays on, otherwise it
					// is turned off.
					badgeService.clearOwnerNewLiveBadge(decorateSite.getId());
					decorateSite.setExistNewLive(false);
					mySitePreviewAdapter.notifyDataSetChanged();
					// 如果全部Badge清除了，隐藏全局Badge
					Boolean isExist = false;
					for (DecorateSite site : decorateSiteList) {
						if (site.getExistNewLive()) {
							isExist = true;
							break;
						}
					}
					if (isExist) {
						DecorateSiteApplication.getInstance()
								.setupNewLiveByOwnerNotification(true);
					} else {
						DecorateSiteApplication.getInstance()
								.setupNewLiveByOwnerNotification(false);
					}
				}
				// The site's live page opens whether or not it had a new live.
				Intent intent = new Intent();
				intent.putExtra("siteId", decorateSite.getId());
				intent.setClass(OwnerFragment.this.getActivity(),
						DecorateLiveActivity.class);
				startActivity(intent);
			}
		});

		// 长监听项目点击事件
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 列表头不对应工地
				if (position < 1) {
					return false;
				}
				// Declared final so the dialog's click handler can still read it after this method
				// returns.
				final DecorateSite decorateSite = decorateSiteList.get(position - 1);
				// 建一个菜单
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OwnerFragment.this.getActivity());

				String[] list;
				list = new String[3];
				// Dialog indices: 0 adds a live, 1 renames with EDIT_SITE_NAME (which reloads the list
				// on return), and 2 deletes.
				list[0] = "添加直播"; // 跳转到ReleaseDecorateLiveActivity
				list[1] = "修改工地名称"; // 修改工地名称
				list[2] = "删除";
				builder.setTitle("操作")
						.setItems(list,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Intent intent = new Intent();
											intent.setClass(
													OwnerFragment.this
															.getActivity(),
													ReleaseDecorateLiveActivity.class);
											intent.putExtra("siteId",
													decorateSite.getId());
											intent.putExtra("siteName",
													decorateSite.getName());
											startActivity(intent);
										}
										if (which == 1) {
											// 修改工地名称
											Intent intent = new Intent();
											intent.setClass(
													OwnerFragment.this
															.getActivity(),
													EditSiteNameActivity.class);
											intent.putExtra("siteId",
													decorateSite.getId());
											intent.putExtra("siteName",
													decorateSite.getName());
											startActivityForResult(intent, ViewFlow.EDIT_SITE_NAME);
										}
										if (which == 2) {
											// 删除
											decorateSiteService
													.removeSite(
															decorateSite
																	.getId(),
															new RemoveSiteHandler(
																	OwnerFragment.this
																			.getActivity()) {
																@Override
																public void onSuccess(
																		Object o) {
																	super
																			.onSuccess(o);
																	// After a delete the list is reloaded from the
																	// server rather than having the row removed locally.
																	initLastSite();
																}
															});
										}
									}
								});
				AlertDialog dialog = builder.create();
				dialog.show();
				// Returning true consumes the long press, so a normal item click does not follow
				// it.
				return true;
			}
		});

		initLastSite();
	}

	/**
	 * When logged in, reloads the owner's sites from GET {domain}/owner/{userId}/latest/site; when
	 * logged out, empties the list. On success the list is cleared before parsing, so a
	 * JSONException leaves only the sites parsed so far. A request failure leaves the old list as
	 * it was.
	 */
	private void initLastSite() {
		if (DecorateSiteApplication.getInstance().isLogin()) {
			AsyncHttpClient client = HttpClientFactory.createHttpClient();
			client.get(DecorateSiteApplication.getDomain() + "/owner/"
					+ DecorateSiteApplication.getInstance().getCurrentUser().getId()
					+ "/latest/site",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							decorateSiteList.clear();
							mySitePreviewAdapter.notifyDataSetChanged();

							try {
								JSONTokener jsonParser = new JSONTokener(
										new String(responseBody));
								// The body must be a JSON object whose "result" field is an array
								// of site objects; DecorateSite.valueOf turns each one into a
								// DecorateSite.
								JSONObject result = (JSONObject) jsonParser
										.nextValue();
								JSONArray mySiteArray = result
										.getJSONArray("result");

								for (int i = 0; i < mySiteArray.length(); i++) {
									JSONObject mySite = (JSONObject) mySiteArray
											.get(i);
									DecorateSite decorateSite = DecorateSite
											.valueOf(mySite);
									decorateSiteList.add(decorateSite);
									mySitePreviewAdapter.notifyDataSetChanged();
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		} else {
			decorateSiteList.clear();
			mySitePreviewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The click listener is attached only while logged out. LOGIN_REQUEST reloads the list and hides
	 * the hint on RESULT_OK.
	 */
	public void resetLoginHint() {
		Button loginHint = (Button) getView().findViewById(R.id.login_hint);
		if (DecorateSiteApplication.getInstance().isLogin()) {
			loginHint.setVisibility(View.GONE);
		} else {
			loginHint.setVisibility(View.VISIBLE);

			// While logged out, each call sets a fresh listener that replaces the previous one.
			loginHint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d("业主", "跳转到登录");
					Intent intent = new Intent();
					intent.setClass(OwnerFragment.this.getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, ViewFlow.LOGIN_REQUEST);
				}
			});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ViewFlow.LOGIN_REQUEST) {
			if (resultCode == getActivity().RESULT_OK) {
				initData();
				resetLoginHint();
			}
		}

		if (requestCode == ViewFlow.LOGIN_REQUEST_RELEASE) {
			if (resultCode == getActivity().RESULT_OK) {
				// The list is reloaded for the newly logged-in user first, and then the same
				// release screen opens as on a direct button tap.
				initData();
				Intent intent = new Intent();
				intent.setClass(getActivity(), ReleaseDecorateSiteActivity.class);
				startActivityForResult(intent, ViewFlow.RELEASE_DECORATE_SITE);
			}
		}

		// 发布工地
		if (requestCode == ViewFlow.RELEASE_DECORATE_SITE) {
			if (resultCode == getActivity().RESULT_OK) {
				initData();
				// 跳转到发布现场
				Long siteId = data.getLongExtra("siteId", 0);
				String siteName = data.getStringExtra("siteName");
				Intent intent = new Intent();
				intent.putExtra("siteId", siteId);
				intent.putExtra("siteName", siteName);
				intent.setClass(getActivity(), ReleaseDecorateLiveActivity.class);
				startActivityForResult(intent, ViewFlow.RELEASE_DECORATE_LIVE);
			}
		}

		if (requestCode == ViewFlow.LOGIN_REQUEST_AUTHORIZE) {
			if (resultCode == getActivity().RESULT_OK) {
				initData();
				Intent intent = new Intent();
				intent.setClass(getActivity(), AuthorizeDecoratorActivity.class);
				startActivityForResult(intent, ViewFlow.AUTHORIZE_DECORATOR);
			}
		}
		if (requestCode == ViewFlow.EDIT_SITE_NAME) {
			// The list reloads whatever the result code, so backing out of the rename screen also
			// triggers a fetch.
			initLastSite();
		}
	}

	public void toReleaseActivity(View view) {
		Log.i("业主", "点击发布工地");

	}

	public class MySitePreviewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public MySitePreviewAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return decorateSiteList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.mysite_list_item, null);
			// Here position is relative to this adapter, so no header offset is needed, unlike in
			// the item click handlers, which receive list positions.
			DecorateSite decorateSite = decorateSiteList.get(position);

			TextView idView = (TextView) view
					.findViewById(R.id.mysite_list_item_id);
			TextView titleView = (TextView) view
					.findViewById(R.id.mysite_list_item_title);
			TextView badge = (TextView) view.findViewById(R.id.icon_read);

			if (decorateSite.getExistNewLive()) {
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setVisibility(View.GONE);
			}

			// toString is called on getId(), so every DecorateSite shown must have a non-null id.
			idView.setText("工地编号： " + decorateSite.getId().toString());
			titleView.setText(decorateSite.getName());

			return view;
		}
	}

	/**
	 * 申请工地广播
	 */
	public class ApplySiteNotificationBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered through registerReceiver without a handler runs on the main
			// thread, so it can update the badge view directly.
			Log.d("申请工地广播", "列表接收到广播");

			// 重设申请工地Badge
			resetApplySiteNotification();
		}
	}
}
