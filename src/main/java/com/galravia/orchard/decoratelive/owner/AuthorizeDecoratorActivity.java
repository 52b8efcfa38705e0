/*
 * Lists join-site applications and lets each pending one be approved. onCreate clears the apply
 * badge and sets up the window, then initData asks DecorateSiteService for the applications. On
 * success the returned list replaces applyList, and the adapter is created once and then
 * refreshed. On failure a retry view appears, and tapping it runs initData again. Each row shows
 * the applicant's avatar, name and memo, plus either an agree button or an agreed label. Tapping
 * agree sends the approval by id and, on success, marks that entry agreed in place and redraws.
 */
package com.galravia.orchard.decoratelive.owner;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.DisplayImageOptionsFactory;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.BadgeService;
import com.galravia.orchard.decoratelive.domain.site.AgreeDecorateSiteApplyHandler;
import com.galravia.orchard.decoratelive.domain.site.DecorateSiteService;
import com.galravia.orchard.decoratelive.domain.site.LoadDecorateSiteApplyHandler;
import com.galravia.orchard.decoratelive.user.JoinSiteApply;
import com.markmao.pulltorefresh.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeDecoratorActivity extends ListActivity {
	// 工地申请列表
	List<JoinSiteApply> applyList = new ArrayList<JoinSiteApply>();
	DecorateSiteService decorateSiteService;
	BadgeService badgeService;

	XListView listView;
	ApplyListAdapter applyListAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		decorateSiteService = new DecorateSiteService();
		badgeService = new BadgeService();

		// 清除申请个数Badge
		badgeService.clearApplyBadge();

		// setTheme comes before super.onCreate, and requestWindowFeature must come before
		// setContentView, because Android throws if a window feature is requested after content is
		// set.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_authorize_decorator);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// initTitle fills the custom title containers, so it runs after setFeatureInt has
		// installed custom_title.
		initTitle();
		initApplyList();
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

	private void initTitle() {
		LinearLayout left = (LinearLayout) findViewById(R.id.custom_title_left);

		left.addView(CustomTitleFactory.createBackButton(this));

		TextView mid = (TextView) findViewById(R.id.custom_title_mid);
		mid.setText("批准申请");
	}

	// 初始化申请列表
	private void initApplyList() {
		listView = (XListView) this.getListView();
		// Pull-to-refresh, load-more and auto-load are all turned off; this screen uses the
		// XListView for its retry view.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);

		View retryView = this.findViewById(R.id.retry_view);
		listView.setRetryView(retryView);

		initData();
	}

	private void initData() {
		this.decorateSiteService
				.findDecorateSiteApply(new LoadDecorateSiteApplyHandler(this) {
					@Override
					public void onSuccess(Object object) {
						// The adapter is built on the first successful load only; later reloads
						// reuse it and just refresh it.
						if (applyListAdapter == null) {
							applyListAdapter = new ApplyListAdapter(
									AuthorizeDecoratorActivity.this);
							listView.setAdapter(applyListAdapter);
						}
						// The cast assumes the handler passes a List<JoinSiteApply>. The adapter
						// reads applyList on every call, so swapping the reference and then
						// notifying is enough to show the new rows.
						applyList = (List<JoinSiteApply>) object;
						listView.hideRetryView();
						applyListAdapter.notifyDataSetChanged();

					}

					@Override
					public void onFailure(Throwable t) {
						// The superclass failure handling runs first. setOnClickListener replaces
						// any earlier listener, so repeated failures leave one retry action, not
						// several.
						super.onFailure(t);
						listView.showRetryView();
						findViewById(R.id.retry_view).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										initData();
									}
								});
					}
				});

	}

	public class ApplyListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public ApplyListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return applyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JoinSiteApply; code that needs the entry reads
			// applyList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ImageLoader imageLoader = ImageLoader.getInstance();
			View view = layoutInflater.inflate(R.layout.authorize_decorator_item,
					null);
			ImageView mAvatar = (ImageView) view.findViewById(R.id.avatar);
			TextView mName = (TextView) view.findViewById(R.id.name);
			TextView mMemo = (TextView) view.findViewById(R.id.memo);
			Button mAgreeButton = (Button) view.findViewById(R.id.agree_button);
			TextView mAgreed = (TextView) view.findViewById(R.id.agreed);

			JoinSiteApply apply = applyList.get(position);
			mName.setText(apply.getUser().getName());
			mMemo.setText(apply.getMemo());

			imageLoader.displayImage(apply.getUser().getAvatar(), mAvatar,
					DisplayImageOptionsFactory.getAvatarOptions());

			// Agreed entries show the label and hide the button. INVISIBLE rather than GONE keeps
			// the row the same size in both states.
			if (apply.getIsAgree()) {
				mAgreed.setVisibility(View.VISIBLE);
				mAgreeButton.setVisibility(View.INVISIBLE);
			} else {
				mAgreeButton.setVisibility(View.VISIBLE);
				// The listener captures the row index, not the entry, so it looks up applyList
				// when the button is clicked.
				mAgreeButton.setOnClickListener(new AgreeButtonListener(
						position));
				mAgreed.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	class AgreeButtonListener implements OnClickListener {
		private int position;

		AgreeButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			JoinSiteApply apply = applyList.get(position);
			decorateSiteService.agreeDecorateSiteApply(apply.getId(),
					new AgreeDecorateSiteApplyHandler(
							AuthorizeDecoratorActivity.this) {
						@Override
						public void onSuccess(Object object) {
							// The local entry is marked agreed instead of reloading the list, so
							// the next redraw swaps this row to the agreed label.
							applyList.get(position).setIsAgree(true);
							applyListAdapter.notifyDataSetChanged();
							Toast.makeText(DecorateSiteApplication.getInstance(),
									"批准申请成功", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

}
