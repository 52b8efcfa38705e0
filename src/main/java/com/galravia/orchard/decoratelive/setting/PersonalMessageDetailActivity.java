/*
 * Shows the private-message conversation with one other user and lets the signed-in user reply.
 * The other user arrives as a serialized PrivateMessageUser under the "user" intent extra.
 * Messages load from PrivateMessageService in pages driven by the shared page counter: initData
 * and onRefresh reset it to 1 and replace messageList, and onLoadMore appends the next page. The
 * inner adapter reads messageList directly, so every callback that changes the list must then call
 * notifyDataSetChanged on that same adapter. A successful send prepends a locally built message
 * instead of reloading.
 */
package com.galravia.orchard.decoratelive.setting;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.DisplayImageOptionsFactory;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.message.LoadPrivateMessageHandler;
import com.galravia.orchard.decoratelive.domain.message.PrivateMessage;
import com.galravia.orchard.decoratelive.domain.message.PrivateMessageService;
import com.galravia.orchard.decoratelive.domain.message.PrivateMessageUser;
import com.galravia.orchard.decoratelive.domain.message.SendPrivateMessageHandler;
import com.galravia.orchard.decoratelive.utils.DateUtils;
import com.markmao.pulltorefresh.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalMessageDetailActivity extends ListActivity implements XListView.IXListViewListener{
	PrivateMessageService privateMessageService;
	PersonalMessageDetailAdapter personalMessageDetailAdapter;
	/**
	 * Shared by the activity and its adapter. Callbacks either replace it (first load, refresh,
	 * send) or append to it (load more), so the adapter must read the field each time rather than
	 * keep its own reference.
	 */
	List<PrivateMessage> messageList=new ArrayList<PrivateMessage>();
	/**
	 * Next page to request. It advances only after a non-empty load-more page, or after a first
	 * page of exactly 20 items. For example, a 20-item first page leaves it at 2, so the next
	 * pull-up asks for page 2.
	 */
	int page=1;
	XListView listView;
	EditText mMessage;
	
	/**
	 * The conversation partner, set from the intent before anything else in onCreate and read by
	 * every request and by the send handler.
	 */
	PrivateMessageUser privateMessageUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		privateMessageService=new PrivateMessageService();
		
		// This must come before the service call and initData below, which both dereference it, so
		// callers have to supply the "user" extra.
		privateMessageUser=(PrivateMessageUser)this.getIntent().getSerializableExtra("user");
	
		// The theme is set before super.onCreate, and requestWindowFeature runs before
		// setContentView because window features are only accepted before content is set. The
		// custom title layout can only be installed after that.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_personal_message_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		
		// Called once per creation with the partner's id, ahead of the first page request.
		privateMessageService.readMessageForUserId(privateMessageUser.getUserId());
		
		// initData runs before initList assigns listView, yet its callbacks use listView, so they
		// rely on the response being delivered after onCreate returns.
		initTitle();
		initData();
		initList();
		initSend();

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
	
	private void initTitle(){
		LinearLayout left=(LinearLayout)findViewById(R.id.custom_title_left);
		left.addView(CustomTitleFactory.createBackButton(this));
		
		TextView title=(TextView)findViewById(R.id.custom_title_mid);
		title.setText("我的私信");
		
	}
	
	private void initList(){
		listView=(XListView)getListView();
		// Pull-to-refresh is on from the start, but load-more stays off until a full first page
		// suggests more pages may exist.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		View retryView=findViewById(R.id.retry_view);
		// The failure path of initData shows this retry view, and any successful first-page load
		// hides it again.
		listView.setRetryView(retryView);
	
		listView.setRefreshTime(DateUtils.getTime());
	}
	


	private void initData(){
		page=1;
		privateMessageService.findPrivateMessage(privateMessageUser.getUserId(), page,new LoadPrivateMessageHandler(this){

			@Override
			public void onSuccess(Object object) {
				// The adapter is created lazily on the first success, so list rows only appear
				// once a response arrives.
				if(personalMessageDetailAdapter==null){
					personalMessageDetailAdapter=new PersonalMessageDetailAdapter(PersonalMessageDetailActivity.this);
					setListAdapter(personalMessageDetailAdapter);
				}
				
				messageList=(List<PrivateMessage>)object;

				// Exactly 20 items counts as a full page, so more may follow. Anything shorter
				// leaves load-more disabled as initList set it.
				if (messageList.size() == 20) {
					listView.setPullLoadEnable(true);
					listView.setAutoLoadEnable(true);
					page = page + 1;
				}
				listView.hideRetryView();
				personalMessageDetailAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				listView.showRetryView();
				// Sets the click listener again on every failure; tapping the retry view reruns
				// the whole first-page load.
				findViewById(R.id.retry_view).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
					}
				});
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Refresh discards appended pages: the counter restarts and page 1 replaces messageList.
		page=1;
		privateMessageService.findPrivateMessage(privateMessageUser.getUserId(),page,new LoadPrivateMessageHandler(this){

			@Override
			public void onSuccess(Object object) {
				messageList=(List<PrivateMessage>)object;
				
				if (messageList.size() == 20) {
					listView.setPullLoadEnable(true);
					listView.setAutoLoadEnable(true);
	
					page = page+1;
				} else {
					// Unlike initData, a short page here also switches load-more off, since an
					// earlier full page may have turned it on.
					listView.setPullLoadEnable(false);
					listView.setAutoLoadEnable(false);
				}
				if(personalMessageDetailAdapter==null){
					personalMessageDetailAdapter=new PersonalMessageDetailAdapter(PersonalMessageDetailActivity.this);
					setListAdapter(personalMessageDetailAdapter);
				}
				listView.hideRetryView();
				personalMessageDetailAdapter.notifyDataSetChanged();
			}
			
			@Override
			public Boolean isShowDialog(){
				return false;
			};
			
			@Override
			public void onFinish() {
				// Stops both the refresh and the load-more indicators whichever gesture started
				// the request, then stamps the refresh time.
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(DateUtils.getTime());
				super.onFinish();
			}
		});
	}
	
	@Override
	public void onLoadMore() {
		// Requests the current value of page, which the last successful load already advanced.
		privateMessageService.findPrivateMessage(privateMessageUser.getUserId(),page,new LoadPrivateMessageHandler(this){

			@Override
			public void onSuccess(Object object) {
				List<PrivateMessage> privateMessages=(List<PrivateMessage>)object;
				// An empty page leaves page unchanged, so another pull-up asks for the same page
				// again.
				if (!privateMessages.isEmpty()) {
					messageList.addAll(privateMessages);
					personalMessageDetailAdapter.notifyDataSetChanged();
					page = page + 1;
				}
			}
			
			@Override
			public Boolean isShowDialog(){
				return false;
			};
			
			@Override
			public void onFinish() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(DateUtils.getTime());
				super.onFinish();
			}
		});
		
	}
	
	@SuppressLint("WrongViewCast")
	public void initSend() {
		// The text is captured at click time and sent with the partner; on success it is mirrored
		// into the list locally.
		Button mSend = (Button) findViewById(R.id.send);
		mMessage = (EditText)findViewById(R.id.send_private_message);
		
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message=mMessage.getText().toString();
				
				privateMessageService.sendMessage(privateMessageUser, message, new SendPrivateMessageHandler(PersonalMessageDetailActivity.this){
					@Override
					public void onSuccess(Object object) {
						// The local copy uses the signed-in user as sender and the partner as
						// recipient, stamped with the device's current time.
						User user=DecorateSiteApplication.getInstance().getCurrentUser();
						PrivateMessage privateMessage = new PrivateMessage();
						privateMessage.setSendUserName(user.getUsername());
						privateMessage.setSendUserLogo(user.getLogo());
						privateMessage.setSendUserId(user.getId().toString());
						privateMessage.setSendTime(new Date());
						privateMessage.setAcceptUserId(privateMessageUser.getUserId().toString());
						privateMessage.setAcceptUserLogo(privateMessageUser.getUserLogo());
						privateMessage.setAcceptUserName(privateMessageUser.getUserName());
						privateMessage.setMessage(message);
						// A fresh list with the new message first replaces messageList, putting it
						// at position 0 ahead of the loaded messages. The adapter sees it because
						// it reads the field on every call.
						List<PrivateMessage> newPrivateMessages=new ArrayList<PrivateMessage>();
						newPrivateMessages.add(privateMessage);
						newPrivateMessages.addAll(messageList);
						messageList=newPrivateMessages;
						
						if(personalMessageDetailAdapter==null){
							personalMessageDetailAdapter=new PersonalMessageDetailAdapter(PersonalMessageDetailActivity.this);
							setListAdapter(personalMessageDetailAdapter);
						}
						personalMessageDetailAdapter.notifyDataSetChanged();
						// Clearing the input does not affect the stored message, which holds the
						// string captured before sending.
						mMessage.setText("");
						
						Toast.makeText(DecorateSiteApplication.getInstance(), "发送成功", Toast.LENGTH_SHORT).show();
						
					}
				});
			}
		});
	}
	
	/**
	 * Adapter over the outer messageList; getItem and getItemId both return the position itself
	 * rather than a message.
	 */
	public class PersonalMessageDetailAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;
		
		/**
		 * Two-digit year, month, day and 24-hour time.
		 */
		private DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");  

		public PersonalMessageDetailAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call and convertView is ignored. Each row shows the
			// sender's avatar and name, so both sides of the conversation share one layout.
			View itemView = layoutInflater.inflate(R.layout.personal_message_detail_item, null);
			PrivateMessage privateMessage=messageList.get(position);
			
			ImageView mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
			TextView mUserName = (TextView) itemView.findViewById(R.id.user_name);
			TextView mMessage = (TextView) itemView.findViewById(R.id.message);
			TextView mSendTime = (TextView) itemView.findViewById(R.id.send_time);
			
			ImageLoader.getInstance().displayImage(privateMessage.getSendUserLogo(), mAvatar,DisplayImageOptionsFactory.getSmallAvatarOptions());
			mUserName.setText(privateMessage.getSendUserName());
			mMessage.setText(privateMessage.getMessage());
			mSendTime.setText(dateFormat.format(privateMessage.getSendTime()));
			
			return itemView;
		}

	}

}
