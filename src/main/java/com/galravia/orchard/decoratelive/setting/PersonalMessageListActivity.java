/*
 * Lists the users the signed-in user has private conversations with. Each row shows the partner's
 * last message and its time, plus a badge when something is unread. Pages come from
 * PrivateMessageService.findPrivateMessageUsers through the shared page counter: first load and
 * refresh restart at page 1 and replace messageList, while load-more appends. Tapping a row opens
 * PersonalMessageDetailActivity for that partner and clears the row's unread state locally. The
 * inner adapter reads messageList directly, so each change is followed by notifyDataSetChanged.
 */
package com.galravia.orchard.decoratelive.setting;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.DisplayImageOptionsFactory;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.message.LoadPrivateMessageUserHandler;
import com.galravia.orchard.decoratelive.domain.message.PrivateMessageService;
import com.galravia.orchard.decoratelive.domain.message.PrivateMessageUser;
import com.galravia.orchard.decoratelive.utils.DateUtils;
import com.markmao.pulltorefresh.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonalMessageListActivity extends ListActivity implements XListView.IXListViewListener{
	PrivateMessageService privateMessageService;
	PersonalMessageListAdapter personalMessageListAdapter;
	/**
	 * Holds conversation partners, not messages. First load and refresh replace it; load-more
	 * extends it.
	 */
	List<PrivateMessageUser> messageList=new ArrayList<PrivateMessageUser>();
	/**
	 * Next page to request; it reaches 2 only after a first page of exactly 20 rows.
	 */
	int page=1;
	XListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		privateMessageService=new PrivateMessageService();
		
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_personal_message_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		
		initTitle();
		// initData starts before initList assigns listView, and its callbacks use listView, so
		// they rely on the response arriving after onCreate returns.
		initData();
		initList();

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
		title.setText(getText(R.string.title_my_message));
		
	}
	
	private void initList(){
		listView=(XListView)getListView();
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		View retryView=findViewById(R.id.retry_view);
		listView.setRetryView(retryView);
		listView.setRefreshTime(DateUtils.getTime());
		// Row taps map the list position back into messageList, then hand the whole partner object
		// to the detail screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		    	  // position is offset by the list header
		    	  PrivateMessageUser privateMessageUser = messageList.get(position-1); 
		    	  Intent intent=new Intent();
		  		  intent.setClass(PersonalMessageListActivity.this, PersonalMessageDetailActivity.class);
		  		  // Passed as a Serializable extra under the "user" key, which the detail activity
		  		  // reads.
		  		  intent.putExtra("user", privateMessageUser);
		  		  startActivity(intent); 
		  		  
		  		  // Clearing the flag in memory keeps the badge hidden if the adapter rebuilds
		  		  // this row later. Nothing is reloaded here.
		  		  privateMessageUser.setExistNewPrivate(false);
		  		  
		  		  // The row already on screen is updated directly, because getView would only
		  		  // change it on the next rebuild.
		  		  view.findViewById(R.id.message_badge).setVisibility(View.GONE);
		      }
		    }); 
	}
	
	private void initData(){
		// Each first load restarts at page 1 with the handler's default isShowDialog behaviour.
		page=1;
		privateMessageService.findPrivateMessageUsers(page,new LoadPrivateMessageUserHandler(this){

			@Override
			public void onSuccess(Object object) {
				if(personalMessageListAdapter==null){
					personalMessageListAdapter=new PersonalMessageListAdapter(PersonalMessageListActivity.this);
					setListAdapter(personalMessageListAdapter);
				}
				
				messageList=(List<PrivateMessageUser>)object;
				// Exactly 20 rows counts as a full page. That enables pull and auto load-more and
				// advances page to 2; a shorter first page leaves load-more off.
				if (messageList.size() == 20) {
					listView.setPullLoadEnable(true);
					listView.setAutoLoadEnable(true);
					page = page + 1;
				}
				listView.hideRetryView();
				personalMessageListAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				listView.showRetryView();
				// Each failure sets the retry view's listener anew; a tap restarts the first-page
				// load.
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
		// Refresh drops appended pages: page restarts at 1 and the result replaces messageList.
		page=1;
		privateMessageService.findPrivateMessageUsers(page,new LoadPrivateMessageUserHandler(this){

			@Override
			public void onSuccess(Object object) {
				messageList=(List<PrivateMessageUser>)object;
				if (messageList.size() == 20) {
					listView.setPullLoadEnable(true);
					listView.setAutoLoadEnable(true);
					page = page+1;
				} else {
					// A short page turns load-more off again, undoing any full page seen earlier.
					listView.setPullLoadEnable(false);
					listView.setAutoLoadEnable(false);
				}
				if(personalMessageListAdapter==null){
					personalMessageListAdapter=new PersonalMessageListAdapter(PersonalMessageListActivity.this);
					setListAdapter(personalMessageListAdapter);
				}
				listView.hideRetryView();
				personalMessageListAdapter.notifyDataSetChanged();
			}
			@Override
			public Boolean isShowDialog(){
				return false;
			};
			@Override
			public void onFinish() {
				// Stops both indicators whichever gesture started the request, and records the
				// refresh time.
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(DateUtils.getTime());
				super.onFinish();
			}
		});
	}
	
	@Override
	public void onLoadMore() {
		// Uses page as last advanced. An empty result leaves it unchanged, so the next pull-up
		// repeats the same page.
		privateMessageService.findPrivateMessageUsers(page,new LoadPrivateMessageUserHandler(this){
			@Override
			public void onSuccess(Object object) {
				List<PrivateMessageUser> privateMessageUsers=(List<PrivateMessageUser>)object;
				if (!privateMessageUsers.isEmpty()) {
					messageList.addAll(privateMessageUsers);
					personalMessageListAdapter.notifyDataSetChanged();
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
	
	/**
	 * getItem and getItemId return the position, not the partner.
	 */
	public class PersonalMessageListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;
		/**
		 * Shows only the date, with a two-digit year first, whereas the detail screen also shows
		 * the time.
		 */
		private DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");  

		public PersonalMessageListAdapter(Context context) {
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
			
			// A new row is inflated on each call and convertView is ignored, so every row starts
			// from the layout's default badge visibility.
			View itemView = layoutInflater.inflate(R.layout.personal_message_list_item, null);
			PrivateMessageUser privateMessageUser=messageList.get(position);
			
			ImageView mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
			TextView mSender = (TextView) itemView.findViewById(R.id.sender);
			TextView mMessage = (TextView) itemView.findViewById(R.id.message);
			TextView mSendTime = (TextView) itemView.findViewById(R.id.send_time);
			
			ImageLoader.getInstance().displayImage(privateMessageUser.getUserLogo(), mAvatar,DisplayImageOptionsFactory.getAvatarOptions());
			mSender.setText(privateMessageUser.getUserName());
			mMessage.setText(privateMessageUser.getLastMessage());
			mSendTime.setText(dateFormat.format(privateMessageUser.getLastMessageTime()));
			
			// This only ever shows the badge; rows whose flag is false keep the visibility the
			// item layout gives it.
			if (privateMessageUser.isExistNewPrivate()){
				itemView.findViewById(R.id.message_badge).setVisibility(View.VISIBLE);
			}
			
			return itemView;
		}

	}

}
