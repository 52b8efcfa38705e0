/*
 * Shows one site's live posts as a pull-to-refresh list: the first row is a site header and every
 * other row is a post, with paging, deleting, replying, messaging and image viewing. initList,
 * onRefresh and onLoadMore each ask DecorateLiveService for one page. On success they overwrite
 * site and managers, then replace or extend lives, and the adapter draws its rows from those
 * shared fields. A page holds up to 20 posts: a full page advances page and enables load-more,
 * while a shorter page from a reload or an empty page from load-more marks the list as complete.
 * If the current user is among the managers, the release button and the per-row delete controls
 * appear, and row listeners read lives at position minus one because of the header row.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.galravia.orchard.decoratelive.common.ViewFlow;
import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.live.DecorateLive;
import com.galravia.orchard.decoratelive.domain.live.DecorateLiveService;
import com.galravia.orchard.decoratelive.domain.mark.MarkHandler;
import com.galravia.orchard.decoratelive.domain.mark.MarkService;
import com.galravia.orchard.decoratelive.domain.site.DecorateSite;
import com.galravia.orchard.decoratelive.domain.site.LoadDecorateSiteHandler;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.galravia.orchard.decoratelive.owner.ReleaseDecorateLiveActivity;
import com.galravia.orchard.decoratelive.utils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.markmao.pulltorefresh.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class DecorateLiveActivity extends ListActivity implements XListView.IXListViewListener{
	/**
	 * Stays null while nobody is logged in; onCreate and onActivityResult fill it from the current
	 * user, and every page request sends it.
	 */
	Long userId = null;
	/**
	 * Read from the intent's siteId extra, 0 when absent, and sent with every page request.
	 */
	Long siteId;
	XListView mLiveList;
	/**
	 * Posts without the header row. A reload swaps in the list the handler returns, load-more
	 * appends to it, and adapter row n reads index n-1.
	 */
	List<DecorateLive> lives = new ArrayList<DecorateLive>();
	DecorateSite site;
	/**
	 * Ids of the site's managers from the last successful load; if the current user's id is here,
	 * isManager is set.
	 */
	List<Long> managers;
	LiveListAdapter liveListAdapter;
	DecorateLiveService decorateLiveService;
	MarkService markService;
	/**
	 * Next page to request. It is reset to 1 before a first or refreshed load and raised by one
	 * after each page that does not end the list.
	 */
	int page = 1;
	ImageView releaseLiveButton;
	ImageView markLiveButton;
	Boolean isManager = false;
	/**
	 * onActivityResult appends a newly released post to the list only while this is true.
	 */
	Boolean isLast = false;
	/**
	 * Paired with onPause so the analytics agent sees each resume and pause of this screen.
	 */
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the window is built.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView, and its layout is installed
		// with setFeatureInt only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_decorate_live);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		if (DecorateSiteApplication.getInstance().isLogin()) {
			userId = DecorateSiteApplication.getInstance().getCurrentUser().getId();
		}
		decorateLiveService = new DecorateLiveService();
		markService = new MarkService();
		siteId = getIntent().getLongExtra("siteId", 0);	
		// The title is built before the list because every load handler changes the visibility of
		// releaseLiveButton, which initTitleRight creates.
		initTitle();
		initLiveList();
	}
	private void initLiveList(){
        mLiveList = (XListView) getListView();
        mLiveList.setPullRefreshEnable(true);
        // Loading more stays off until a load returns a full page of 20 posts.
        mLiveList.setPullLoadEnable(false);
        mLiveList.setAutoLoadEnable(false);
        mLiveList.setXListViewListener(this);
        View retryView = findViewById(R.id.retry_view);
        // The retry view is shown in place of the list when the first load fails.
        mLiveList.setRetryView(retryView);
        initList();
	}
	
	private void initTitle(){
		TextView title = (TextView)findViewById(R.id.custom_title_mid);
		title.setText(getResources().getString(R.string.title_live_list));
		LinearLayout left = (LinearLayout)findViewById(R.id.custom_title_left);
		LinearLayout right = (LinearLayout)findViewById(R.id.custom_title_right);				
		initTitleLeft(left);
		initTitleRight(right);
	}	
	protected void initTitleLeft(LinearLayout left){
		left.addView(CustomTitleFactory.createBackButton(this));
	}
	
	protected void initTitleRight(LinearLayout right){
		// Opens the release screen for this site with request code 5, which onActivityResult
		// checks for. It reads site, which the first successful load sets.
		releaseLiveButton = CustomTitleFactory.createButton(this, R.drawable.icon_write, new OnClickListener() {	
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("siteId", site.getId());
				intent.putExtra("siteName", site.getName());
				intent.setClass(DecorateLiveActivity.this, ReleaseDecorateLiveActivity.class);
				startActivityForResult(intent, 5);
			}
		});	
		// Hidden until a load finds the current user among the managers.
		releaseLiveButton.setVisibility(View.GONE);
		markLiveButton = CustomTitleFactory.createButton(this, R.drawable.icon_mark, new OnClickListener() {	
			@Override
			public void onClick(View view) {
				markService.mark(site, new MarkHandler(DecorateLiveActivity.this));
			}
		});
		// Without a login, neither button is added to the title bar.
		if (DecorateSiteApplication.getInstance().isLogin()) {
			right.addView(releaseLiveButton);
			right.addView(markLiveButton);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 5 with RESULT_OK comes back from the release screen, and the new post arrives as
		// the serializable extra named live.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			// While more pages remain, the post is not added here; it is appended only when every
			// page has already been loaded.
			if (isLast) {
				DecorateLive decorateLive = (DecorateLive)data.getSerializableExtra("live");
				lives.add(decorateLive);
				liveListAdapter.notifyDataSetChanged();
			}								
			Toast.makeText(DecorateSiteApplication.getInstance(),
                    "直播成功", Toast.LENGTH_SHORT).show();
		}else{
			if (requestCode == ViewFlow.LOGIN_REQUEST_MESSAGE && resultCode == RESULT_OK) {
				// After a login started from a row's message icon, the adapter is redrawn at once,
				// before the refresh completes.
				liveListAdapter.notifyDataSetChanged();
			}
			if (DecorateSiteApplication.getInstance().isLogin()) {
				userId = DecorateSiteApplication.getInstance().getCurrentUser().getId();			
			}
			onRefresh();
		}
	}
	
	public void initList() {
		page = 1;
		// The first load. The adapter is attached to the list only when this load succeeds.
		decorateLiveService.loadDecorateLives(siteId, userId, page,new LoadDecorateSiteHandler(this, siteId) {		
			@Override
			public void onSuccess(Object object) {
				if (liveListAdapter == null) {
					liveListAdapter = new LiveListAdapter(DecorateLiveActivity.this);
					mLiveList.setAdapter(liveListAdapter);
				}				
				Map<String, Object> result = (Map<String, Object>) object;
				site = (DecorateSite)result.get("site");
				managers = (List<Long>)result.get("managers");
				lives = (List<DecorateLive>)result.get("lives");
				// Exactly 20 posts counts as a full page. For example, 20 posts on page 1 leave
				// page at 2 for the next load-more, while 13 posts mark the list as complete.
				if (lives.size() == 20) {
					mLiveList.setPullLoadEnable(true);
					mLiveList.setAutoLoadEnable(true);
					page += 1;
					isLast = false;
				}else{
					isLast = true;
				}
				// If the logged-in user's id is among the managers, isManager is set, which shows
				// the release button and lets getView draw delete controls.
				if (DecorateSiteApplication.getInstance().isLogin() && managers.contains(DecorateSiteApplication.getInstance().getCurrentUser().getId())) {
					isManager = true;
				}
				if (isManager) {
					releaseLiveButton.setVisibility(View.VISIBLE);
				}else{
					releaseLiveButton.setVisibility(View.GONE);
				}
				// Ends any refresh or load-more animation, stamps the refresh time and removes a
				// retry view left by an earlier failure.
				mLiveList.stopRefresh();
				mLiveList.stopLoadMore();
				mLiveList.setRefreshTime(getTime());
				mLiveList.hideRetryView();
				liveListAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// On failure the retry view is shown, and tapping it runs initList again from page
				// 1.
				mLiveList.showRetryView();
				findViewById(R.id.retry_view).setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						initList();
					}
				});
			}			
		});
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh starts again from page 1 and replaces lives, so posts appended by
		// earlier load-mores are dropped.
		page = 1;
		decorateLiveService.loadDecorateLives(siteId, userId, page,new LoadDecorateSiteHandler(this, siteId) {
			@Override
			public void onSuccess(Object object) {
				Map<String, Object> result = (Map<String, Object>) object;
				site = (DecorateSite)result.get("site");
				managers = (List<Long>)result.get("managers");
				lives = (List<DecorateLive>)result.get("lives");
				// Unlike initList, this branch also switches load-more off, so a refresh that
				// returns fewer than 20 posts ends paging.
				if (lives.size() == 20) {
					mLiveList.setPullLoadEnable(true);
					mLiveList.setAutoLoadEnable(true);
					page += 1;
					isLast = false;
				}else{
					mLiveList.setPullLoadEnable(false);
					mLiveList.setAutoLoadEnable(false);
					isLast = true;
				}
				if (DecorateSiteApplication.getInstance().isLogin() && managers.contains(DecorateSiteApplication.getInstance().getCurrentUser().getId())) {
					isManager = true;
				}
				if (isManager) {
					releaseLiveButton.setVisibility(View.VISIBLE);
				}else{
					releaseLiveButton.setVisibility(View.GONE);
				}
				mLiveList.stopRefresh();
				mLiveList.stopLoadMore();
				mLiveList.setRefreshTime(getTime());
				mLiveList.hideRetryView();
				// Created here too when the first load failed.
				if (liveListAdapter == null) {
					liveListAdapter = new LiveListAdapter(DecorateLiveActivity.this);
					mLiveList.setAdapter(liveListAdapter);
				}
				liveListAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mLiveList.stopRefresh();
				mLiveList.stopLoadMore();			
			}
			@Override
			public Boolean isShowDialog() {
				return false;
			}

		});
	}

	@Override
	public void onLoadMore() {
		// Requests the page stored in page without resetting it, and adds the result to the end of
		// lives.
		decorateLiveService.loadDecorateLives(siteId, userId, page,new LoadDecorateSiteHandler(this, siteId) {
			@Override
			public void onSuccess(Object object) {
				Map<String, Object> result = (Map<String, Object>) object;
				site = (DecorateSite)result.get("site");
				managers = (List<Long>)result.get("managers");
				List<DecorateLive> liveList = (List<DecorateLive>)result.get("lives");
				// Here only an empty page ends paging. For example, after a full page 1, a page 2
				// of 7 posts is appended and page becomes 3; an empty page 3 then switches
				// load-more off.
				if (!liveList.isEmpty()) {
					lives.addAll(liveList);
					liveListAdapter.notifyDataSetChanged();
					page += 1;
					isLast = false;
				}else{
					mLiveList.setPullLoadEnable(false);
					mLiveList.setAutoLoadEnable(false);
					isLast = true;
				}
				if (DecorateSiteApplication.getInstance().isLogin() && managers.contains(DecorateSiteApplication.getInstance().getCurrentUser().getId())) {
					isManager = true;
				}
				if (isManager) {
					releaseLiveButton.setVisibility(View.VISIBLE);
				}else{
					releaseLiveButton.setVisibility(View.GONE);
				}
				mLiveList.stopRefresh();
				mLiveList.stopLoadMore();
				mLiveList.setRefreshTime(getTime());
				liveListAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);		         
	            mLiveList.stopRefresh();
	            mLiveList.stopLoadMore();			
			}
			@Override
			public Boolean isShowDialog() {
				return false;
			}
		});
	}
	private String getTime() {
        // Label for the list's last-refresh time, in month-day hours:minutes form.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
	
	/**
	 * Draws row 0 as the site header and row n as lives.get(n-1). It reads the activity's site,
	 * lives and isManager each time a row is drawn.
	 */
	public class LiveListAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater = null;
		/**
		 * Formats a post's creation time as a two-digit year, unpadded month and day, then hours
		 * and minutes.
		 */
		DateFormat dateFormat = new SimpleDateFormat("yy-M-d HH:mm");
		public LiveListAdapter(Context context){
			this.layoutInflater = LayoutInflater.from(context);
		}
			
		@Override
		public int getCount() {
			// the first row shows the site header
			return site == null ? 0 : lives.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified by position alone, so getItem returns the position itself rather
			// than a post.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			ImageLoader imageLoader;
			if (position == 0) {
				itemView = layoutInflater.inflate(R.layout.live_list_top, null);
				TextView livetitle = (TextView) itemView.findViewById(R.id.live_title);
				livetitle.setText(site.getName());
				TextView siteAttr1 = (TextView) itemView.findViewById(R.id.ItemAttr1);
				// Room, type and way are each shown in square brackets, or their view is hidden
				// when the site has no value for them.
				if (site.getDecorateRoom() == null) {
					siteAttr1.setVisibility(View.GONE);
				}else{
					siteAttr1.setText("["+site.getDecorateRoom()+"]");
				}
				TextView siteAttr2 = (TextView) itemView.findViewById(R.id.ItemAttr2);
				if (site.getDecorateType() == null) {
					siteAttr2.setVisibility(View.GONE);
				}else{
					siteAttr2.setText("["+site.getDecorateType()+"]");
				}
				TextView siteAttr3 = (TextView) itemView.findViewById(R.id.ItemAttr3);
				if (site.getDecorateWay() == null) {
					siteAttr3.setVisibility(View.GONE);
				}else{
					siteAttr3.setText("["+site.getDecorateWay()+"]");
				}
				Log.i("直播列表", "工地信息");
			}else{
				Log.i("直播列表", "楼层:"+position);
				itemView = layoutInflater.inflate(R.layout.live_list_item, null);
				// Row 1 maps to the first post because row 0 is the header.
				final DecorateLive live = lives.get(position-1);
				TextView content = (TextView) itemView.findViewById(R.id.live_content);
				content.setText(live.getDescription());
				TextView userName = (TextView) itemView.findViewById(R.id.username);
				userName.setText(live.getUserName());
				ImageView message = (ImageView) itemView.findViewById(R.id.message);
				//判断是否用户发的帖子需不展示私信
				if (DecorateSiteApplication.getInstance().isLogin()) {
					// A logged-in user gets no message icon on their own posts, and a
					// private-message listener on anyone else's.
					if (DecorateSiteApplication.getInstance().getCurrentUser().getId().equals(live.getUserId())) {
						message.setVisibility(View.GONE);
					}else{
						message.setOnClickListener(new SendPrivateMessageClickListener(DecorateLiveActivity.this, live.getUserId(), live.getUserName()));
						message.setVisibility(View.VISIBLE);
					}
				}else {
					// Without a login the icon opens the login screen, and onActivityResult then
					// redraws and reloads the list.
					NoLoginMessageClickListener noLoginMessageListener = new NoLoginMessageClickListener(position);
					message.setOnClickListener(noLoginMessageListener);
					message.setVisibility(View.VISIBLE);
				}
				
				TextView role = (TextView) itemView.findViewById(R.id.role);	
				// The role appears in parentheses next to the user name, or is hidden when the
				// post has none.
				if (live.getRoleName() != null) {
					role.setText("("+live.getRoleName()+")");
				}else{
					role.setVisibility(View.GONE);
				}
				TextView createTime = (TextView) itemView.findViewById(R.id.createTime);
				createTime.setText(dateFormat.format(live.getCreateTime()));
				imageLoader = ImageLoader.getInstance();
				ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
				imageLoader.displayImage(live.getUserLogo(), avatar, DisplayImageOptionsFactory.getSmallAvatarOptions());     			
				ImageView iv_image1 = (ImageView) itemView.findViewById(R.id.image1);	
				// Each image slot prefers a URL loaded through ImageLoader, then a local bitmap
				// shrunk by BitmapUtils, and is hidden when the post has neither.
				if (live.getImage1()!= null) {
					imageLoader.displayImage(live.getImage1(), iv_image1, DisplayImageOptionsFactory.getLivePictureOptions());
				}else{
					if (live.getBitmap1() != null) {
						Bitmap bitmapSmall1 = BitmapUtils.getSmallBitmap(live.getBitmap1());
						iv_image1.setImageBitmap(bitmapSmall1);
					}else{
						iv_image1.setVisibility(View.GONE);
					}				
				}
				ImageView iv_image2 = (ImageView) itemView.findViewById(R.id.image2);	
				if (live.getImage2()!= null) {
					imageLoader.displayImage(live.getImage2(), iv_image2, DisplayImageOptionsFactory.getLivePictureOptions());
				}else{
					if (live.getBitmap2() != null) {
						Bitmap bitmapSmall2 = BitmapUtils.getSmallBitmap(live.getBitmap2());
						iv_image2.setImageBitmap(bitmapSmall2);
					}else{
						iv_image2.setVisibility(View.GONE);
					}				
				}
				ImageView iv_image3 = (ImageView) itemView.findViewById(R.id.image3);	
				if (live.getImage3()!= null) {
					imageLoader.displayImage(live.getImage3(), iv_image3, DisplayImageOptionsFactory.getLivePictureOptions());
				}else{
					if (live.getBitmap3() != null) {
						Bitmap bitmapSmall3 = BitmapUtils.getSmallBitmap(live.getBitmap3());
						iv_image3.setImageBitmap(bitmapSmall3);
					}else{
						iv_image3.setVisibility(View.GONE);
					}					
				}
				// Each slot's listener carries that slot's URL exactly as stored on the post, and
				// the viewer receives it as the current image.
				iv_image1.setOnClickListener(new ImageOnClickListener(live.getImage1()));
				iv_image2.setOnClickListener(new ImageOnClickListener(live.getImage2()));
				iv_image3.setOnClickListener(new ImageOnClickListener(live.getImage3()));
				// Company details appear only on the first post's row; every other row hides the
				// company block.
				if (position == 1) {
					//公司信息
					TextView companyName = (TextView) itemView.findViewById(R.id.companyName);	
					companyName.setText(site.getCompanyName());
				}else {
					View company_layout = itemView.findViewById(R.id.company_layout);
					company_layout.setVisibility(View.GONE);
				}
				Button replyButton = (Button) itemView.findViewById(R.id.reply_button);	
				replyButton.setText("评论 "+ live.getReplyCount());
				// The reply button shows the post's reply count and opens that post's replies.
				ReplyClickListener replyClickListener = new ReplyClickListener(position);
				replyButton.setOnClickListener(replyClickListener);
				ImageView liveDeleteIcon = (ImageView) itemView.findViewById(R.id.live_delete);
				TextView alreadyDeleted = (TextView) itemView.findViewById(R.id.delete_sign);
				// Only managers see delete controls, and never on the first post. A post whose
				// display flag is false shows the deleted sign instead of the icon.
				if (isManager) {
					if (position ==1) {
						liveDeleteIcon.setVisibility(View.GONE);
						alreadyDeleted.setVisibility(View.GONE);											
					}else{
						if (live.getDisplay()) {
							alreadyDeleted.setVisibility(View.GONE);
							liveDeleteIcon.setVisibility(View.VISIBLE);
							liveDeleteIcon.setOnClickListener(new DeleteClickListener(position));
						}else{
							liveDeleteIcon.setVisibility(View.GONE);
							alreadyDeleted.setVisibility(View.VISIBLE);
						}						
					}									
				}else{
					liveDeleteIcon.setVisibility(View.GONE);
					alreadyDeleted.setVisibility(View.GONE);
				}
				
			}
			return itemView;
		}		
	}

	/**
	 * Asks for confirmation, then posts a removal request for the post at position-1. Success
	 * marks that post hidden locally rather than taking it out of lives, so row positions do not
	 * shift.
	 */
	public class DeleteClickListener implements OnClickListener{	
		ProgressDialog progressDialog;
		int position;
		public DeleteClickListener(int position) {
			this.position = position;			
		}
		@Override
		public void onClick(View v) {
			Log.i("删除直播楼层",""+position);
			AlertDialog.Builder builder = new AlertDialog.Builder(DecorateLiveActivity.this);
	        builder.setMessage("确认删除吗？");
	        builder.setTitle("提示");

	        builder.setPositiveButton("确认",new
	                DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        progressDialog = new ProgressDialog(DecorateLiveActivity.this);
	        				progressDialog.setMessage("正在删除...");
	        				progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_loading));
	        				progressDialog.show();
	        				AsyncHttpClient client = HttpClientFactory.createHttpClient();
	        				RequestParams requestParams = new RequestParams();
	        				// Sends the current user's id and the post's id to the remove path
	        				// under the application's domain.
	        				requestParams.put("userId", DecorateSiteApplication.getInstance().getCurrentUser().getId());
	        				requestParams.put("siteLiveId", lives.get(position-1).getId());
	        				client.post(DecorateSiteApplication.getDomain()+"/site/live/remove", requestParams, new JsonHttpResponseHandler() {
	        					@Override
	        					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	        						// The live is marked deleted only for status 200; onFinish
	        						// dismisses the progress dialog whatever the answer.
	        						if (statusCode == 200) {
	        							DecorateLive live = lives.get(position-1);
										// Once display is false, getView shows the deleted sign
										// for this row on the next redraw.
										live.setDisplay(false);
										liveListAdapter.notifyDataSetChanged();
	        							progressDialog.dismiss();
	        						}       						
	        					}
	        					@Override
	        					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
	        						super.onFailure(statusCode, headers, responseString, throwable);
	        						progressDialog.dismiss();
	        					}
	        					@Override
	        					public void onFinish() {
	        						progressDialog.dismiss();
	        					}
	        				});
	                    }
	                });

	        builder.setNegativeButton("取消",
	                new android.content.DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });

	        builder.create().show();
		}
	}
	
	/**
	 * Opens the reply screen with the id of the post behind this row.
	 */
	public class ReplyClickListener implements OnClickListener{
		int position;
		public ReplyClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent();
			 DecorateLive live = lives.get(position-1);
			 intent.setClass(DecorateLiveActivity.this, DecorateLiveReplyActivity.class);
			 intent.putExtra("liveId", live.getId());
		     startActivity(intent);
		}
		
	}
	
	/**
	 * The stored position is not used; a tap only sends the user to login, with the request code
	 * that onActivityResult uses to redraw the rows.
	 */
	public class NoLoginMessageClickListener implements OnClickListener{
		int position;
		public NoLoginMessageClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DecorateLiveActivity.this, LoginActivity.class);
		    startActivityForResult(intent, ViewFlow.LOGIN_REQUEST_MESSAGE);
		}	
	}
	/**
	 * Opens the image viewer with every non-empty image URL from all loaded posts, in list and
	 * slot order, plus the tapped image as the current one. For example, one post with image1 and
	 * image3 and a second with image2 give three URLs in that order.
	 */
	public class ImageOnClickListener implements OnClickListener{
		String image;
		public ImageOnClickListener(String image) {
			this.image = image;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DecorateLiveActivity.this, ImageListViewActivity.class);
			List<String> imageUrls = new ArrayList<String>();
			for (DecorateLive live:lives) {
				if (!TextUtils.isEmpty(live.getImage1())) {
					imageUrls.add(live.getImage1());
				}
				if (!TextUtils.isEmpty(live.getImage2())) {
					imageUrls.add(live.getImage2());
				}
				if (!TextUtils.isEmpty(live.getImage3())) {
					imageUrls.add(live.getImage3());
				}
			}
			// The array is sized to the list, so toArray fills it directly.
			String[] images = new String[imageUrls.size()];
			intent.putExtra("images", imageUrls.toArray(images));
			intent.putExtra("current", image);
			startActivity(intent);
		}
	}
}
