/*
 * Lists the comments the user has written, with pull-to-refresh and paging through CommentService,
 * and opens the commented site's live page when a row is tapped. onCreate sets up the title,
 * starts the first-page request in initData and then configures the XListView in initList.
 * initData, onRefresh and onLoadMore share page and replyList: first-page loads replace replyList
 * and advance page on a full page of 20, and onLoadMore appends later pages. MyReplyAdapter reads
 * replyList directly on each redraw.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.comment.CommentService;
import com.galravia.orchard.decoratelive.domain.comment.LoadMyCommentListHandler;
import com.galravia.orchard.decoratelive.domain.comment.MyComment;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;
import com.galravia.orchard.decoratelive.utils.DateUtils;
import com.markmao.pulltorefresh.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*我的回复*/
public class MyReplyActivity extends ListActivity
        implements XListView.IXListViewListener{
    /**
     * Created at the start of onCreate, before initData sends the first request.
     */
    CommentService commentService;

    /**
     * Backing data for MyReplyAdapter; it is replaced by first-page loads and appended to by
     * onLoadMore.
     */
    List<MyComment> replyList = new ArrayList<>();
    MyReplyAdapter myReplyAdapter;
    XListView listView;
    /**
     * Next page to request; reset to 1 before each first-page load.
     */
    int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        commentService = new CommentService();
        // The theme is set before super.onCreate, and requestWindowFeature before setContentView,
        // which Android requires for a custom title.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_reply);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        initTitle();
        //加载数据
        initData();
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session analytics, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initList(){
        listView = (XListView) getListView();
        listView.setPullRefreshEnable(true);
        // Loading more starts off; only a full first page turns it on.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        View retryView = findViewById(R.id.retry_view);
        // This view is shown when initData fails; tapping it runs initData again.
        listView.setRetryView(retryView);
        listView.setRefreshTime(DateUtils.getTime());

        //点击某项回复，跳转到所对应的直播页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one ahead of replyList, so the first reply is at position 1 and
                // maps to index 0.
                MyComment myReply = replyList.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(MyReplyActivity.this, DecorateLiveActivity.class);
                // Passes the site id under the same "siteId" key used elsewhere to open
                // DecorateLiveActivity.
                intent.putExtra("siteId", myReply.getSiteId());
                startActivity(intent);
            }
        });
    }

    /**
     * Adds a back button and the screen title to the custom title bar.
     */
    private void initTitle(){
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.custom_title_left);
        leftLayout.addView(CustomTitleFactory.createBackButton(this));

        TextView titleText = (TextView) findViewById(R.id.custom_title_mid);
        titleText.setText(getText(R.string.title_my_reply));
    }

    /**
     * First-page load with the handler's default dialog. A full page of 20 enables loading more
     * and moves page to 2; a shorter page leaves the load-more flags unchanged.
     */
    public void initData(){
        this.page = 1;
        commentService.findMyCommentList(page, new LoadMyCommentListHandler(MyReplyActivity.this){
            @Override
            public void onSuccess(Object object) {
                // The adapter is created on the first successful load and attached to the list
                // before it is used.
                if (myReplyAdapter == null) {
                    myReplyAdapter = new MyReplyAdapter(MyReplyActivity.this);
                    setListAdapter(myReplyAdapter);
                }
                replyList = (List<MyComment>) object;
                if (replyList.size() == 20) {
                    listView.setPullLoadEnable(true);
                    listView.setAutoLoadEnable(true);
                    page++;
                }
                // Clears a retry view left by an earlier failure.
                listView.hideRetryView();
                myReplyAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Throwable error) {
                // Shows the retry view and sets its click listener to repeat this load; each
                // failure sets the listener again, replacing the previous one.
                super.onFailure(error);
                listView.showRetryView();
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
        this.page = 1;
        // Replaces replyList outright. myReplyAdapter is created here if initData has not
        // succeeded yet.
        commentService.findMyCommentList(page, new LoadMyCommentListHandler(MyReplyActivity.this){
            @Override
            public void onSuccess(Object object) {
                replyList = (List<MyComment>) object;
                if (replyList.size() == 20) {
                    listView.setPullLoadEnable(true);
                    listView.setAutoLoadEnable(true);
                    page++;
                } else {
                    listView.setPullLoadEnable(false);
                    listView.setAutoLoadEnable(false);
                }
                if (myReplyAdapter == null) {
                    myReplyAdapter = new MyReplyAdapter(MyReplyActivity.this);
                    setListAdapter(myReplyAdapter);
                }
                listView.hideRetryView();
                myReplyAdapter.notifyDataSetChanged();
            }
            // Runs after either outcome, so the pull header is always released; the refresh time
            // is stamped even when the request fails.
            @Override
            public void onFinish() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(DateUtils.getTime());
                super.onFinish();
            }
            @Override
            public Boolean isShowDialog() {
                return false;
            }
        });
    }

    /**
     * Requests the current page and appends its rows; page advances only when rows come back, so
     * an empty page is asked for again on the next pull-up.
     */
    @Override
    public void onLoadMore() {
        commentService.findMyCommentList(page, new LoadMyCommentListHandler(MyReplyActivity.this){
            @Override
            public void onSuccess(Object object) {
                List<MyComment> myComments = (List<MyComment>) object;
                if(!myComments.isEmpty()){
                    replyList.addAll(myComments);
                    // myReplyAdapter exists here, because loading more is enabled only by a
                    // successful first-page load, which creates it.
                    myReplyAdapter.notifyDataSetChanged();
                    page++;
                }
            }
            @Override
            public void onFinish() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(DateUtils.getTime());
                super.onFinish();
            }
            @Override
            public Boolean isShowDialog() {
                return false;
            }
        });
    }

    /**
     * Inner class, so it always reads the activity's current replyList.
     */
    public class MyReplyAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        public MyReplyAdapter(Context context){
            this.layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return replyList.size();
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
            MyComment myReply = replyList.get(position);
            // A fresh row is inflated for each call, so no value from another reply can carry
            // over.
            View itemView = layoutInflater.inflate(R.layout.my_reply_item, null);

            TextView mSiteName = (TextView)itemView.findViewById(R.id.site_name);
            TextView mReplyContent = (TextView)itemView.findViewById(R.id.reply_content);
            TextView mReplyTime = (TextView)itemView.findViewById(R.id.reply_time);

            mSiteName.setText(myReply.getSiteName());
            mReplyContent.setText(myReply.getReplyContent());
            // The reply time is shown exactly as MyComment returns it, without any date formatting
            // here.
            mReplyTime.setText(myReply.getReplyTime());
            return itemView;
        }
    }
}
