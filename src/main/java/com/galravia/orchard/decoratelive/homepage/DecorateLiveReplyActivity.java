/*
 * Shows the comments of one live entry, chosen by the liveId intent extra, and lets the user post
 * and delete comments. onCreate builds the custom title, the pull-to-refresh list and the reply
 * box. initData, onRefresh and onLoadMore all fetch pages through CommentService.findCommentList
 * and write into the shared list and managers fields, which the inner adapter reads on every
 * getView. A reply goes through CommentService.reply and its returned Comment is appended to list.
 * A delete posts the reply id to the remove endpoint and drops that row from list.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.DialogFactory;
import com.galravia.orchard.decoratelive.DisplayImageOptionsFactory;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.ViewFlow;
import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.comment.Comment;
import com.galravia.orchard.decoratelive.domain.comment.CommentHandler;
import com.galravia.orchard.decoratelive.domain.comment.CommentService;
import com.galravia.orchard.decoratelive.domain.comment.LoadCommentListHandler;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.galravia.orchard.decoratelive.utils.UserNameEncrypt;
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

/**
 *
 * 装修直播评论
 */
public class DecorateLiveReplyActivity extends ListActivity implements XListView.IXListViewListener {
    /**
     * Id of the live entry whose comments are shown; 0 when the intent carries no liveId extra.
     */
    Long liveId;
    /**
     * The logged-in user's id, else null. It is passed to every findCommentList call and read
     * again in onActivityResult after a login.
     */
    Long userId = null;
    XListView listView;
    DecorateLiveReplyListAdapter decorateLiveReplyListAdapter;
    EditText replyContent;
    /**
     * Rows the adapter reads. initData and onRefresh replace the reference, onLoadMore and a
     * posted reply append to it, and a delete removes by position.
     */
    List<Comment> list = new ArrayList<Comment>();
    /**
     * One-based page number for the next findCommentList call. initData and onRefresh reset it to
     * 1.
     */
    int page = 1;
    Button releaseReply;
    /**
     * Shown while a reply is posted and dismissed on both success and failure of that request.
     */
    ProgressDialog progressDialog;
    CommentService commentService;
    /**
     * Assigned by the success callbacks of initData and onRefresh; empty until one succeeds.
     */
    List<Long> managers = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // userId is read before the first load so that request carries the logged-in user's id; it
        // stays null otherwise.
        if (DecorateSiteApplication.getInstance().isLogin()) {
            userId = DecorateSiteApplication.getInstance().getCurrentUser().getId();
        }
        commentService = new CommentService();
        liveId = getIntent().getLongExtra("liveId", 0);
        // setTheme comes before super.onCreate, and requestWindowFeature before setContentView, so
        // that the custom title feature can be installed.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //去掉系统标题栏，使用自定义标题栏
        setContentView(R.layout.activity_decorate_live_reply);
        // The custom title layout is attached after the content view exists; initTitle then fills
        // its left and middle slots.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        initTitle();
        initList();
        initReply();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //统计时长
    }

    private void initTitle() {
        LinearLayout left = (LinearLayout) findViewById(R.id.custom_title_left);
        left.addView(CustomTitleFactory.createBackButton(this));  //添加返回按钮
        ((TextView) findViewById(R.id.custom_title_mid)).setText("评论");
    }

    /**
     * Pull-to-refresh is on from the start, but load-more stays off until a page comes back
     * holding 20 replies.
     */
    private void initList() {
        listView = (XListView) getListView();
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        // The retry view is registered with the list so a failed first load can show it and a
        // later success can hide it.
        View retryView = findViewById(R.id.retry_view);
        listView.setRetryView(retryView);
        initData();
    }

    /**
     * Loads page 1 for the first display. On success it replaces list and managers, and a page of
     * 20 moves page to 2 and turns load-more on. On failure it shows the retry view, and a tap on
     * that view calls initData again.
     */
    public void initData() {
        page = 1;
        commentService.findCommentList(liveId, userId, page, new LoadCommentListHandler(this) {

            @Override
            public void onBegin() {
                // Hides the empty placeholder while the request runs.
                getListView().getEmptyView().setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object object) {
                // The adapter is created on the first successful load rather than in onCreate, and
                // only once, so later loads just notify it.
                if (decorateLiveReplyListAdapter == null) {
                    decorateLiveReplyListAdapter = new DecorateLiveReplyListAdapter(DecorateLiveReplyActivity.this);
                    setListAdapter(decorateLiveReplyListAdapter);
                }
                // The result map holds the replies under "replies" and, under "managers", the user
                // ids the adapter checks when it decides on delete icons.
                Map<String, Object> resultMap = (Map<String, Object>) object;
                list = (List) resultMap.get("replies");
                managers = (List) resultMap.get("managers");
                // A page of exactly 20 replies is taken to mean more may follow. For example, 20
                // rows sets page to 2 for the next onLoadMore, while 7 rows leaves page at 1.
                if (list.size() == 20) {
                    page++;
                    listView.setPullLoadEnable(true);
                    listView.setAutoLoadEnable(true);
                }
                // Clears a retry view left over from an earlier failure.
                listView.hideRetryView();
                decorateLiveReplyListAdapter.notifyDataSetChanged();
                listView.setRefreshTime(getTime());
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                listView.showRetryView();
                // The listener is set again on each failure and replaces the earlier one, so a tap
                // starts one reload.
                findViewById(R.id.retry_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
    }

    /**
     * Reloads from page 1 and replaces the shown list. A short page switches load-more off.
     */
    @Override
    public void onRefresh() {
        page = 1;
        LoadCommentListHandler loadCommentListHandler = new LoadCommentListHandler(this) {

            @Override
            public void onSuccess(Object object) {
                Map<String, Object> resultMap = (Map<String, Object>) object;
                list = (List) resultMap.get("replies");
                managers = (List) resultMap.get("managers");
                if (list.size() == 20) {
                    page++;
                    listView.setPullLoadEnable(true);
                    listView.setAutoLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                    listView.setAutoLoadEnable(false);
                }
                // Created here too when the first load failed.
                if (decorateLiveReplyListAdapter == null) {
                    decorateLiveReplyListAdapter = new DecorateLiveReplyListAdapter(DecorateLiveReplyActivity.this);
                    setListAdapter(decorateLiveReplyListAdapter);
                }
                listView.hideRetryView();
                decorateLiveReplyListAdapter.notifyDataSetChanged();
                // Stops the pull-to-refresh animation. stopLoadMore is called as well so that no
                // footer spinner is left running.
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(getTime());
            }
        };
        // page is 1 at this point, so the result replaces the shown list rather than adding to it.
        commentService.findCommentList(liveId, userId, page, loadCommentListHandler);
    }

    /**
     * Fetches the page number held in page and appends it to list. Load-more is only switched on
     * inside a successful initData or onRefresh callback, and that same callback creates the
     * adapter, so the adapter exists here.
     */
    @Override
    public void onLoadMore() {
        LoadCommentListHandler loadCommentListHandler = new LoadCommentListHandler(this) {
            @Override
            public void onSuccess(Object object) {
                Map<String, Object> resultMap = (Map<String, Object>) object;
                List replies = (List) resultMap.get("replies");
                // Appends to the same list object the adapter reads. For example, 20 shown rows
                // plus a page of 20 gives 40 rows.
                list.addAll(replies);
                decorateLiveReplyListAdapter.notifyDataSetChanged();
                // An empty page leaves page unchanged.
                if (!replies.isEmpty()) {
                    page++;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(getTime());
            }
        };
        commentService.findCommentList(liveId, userId, page, loadCommentListHandler);

    }

    @SuppressLint("WrongViewCast")
    public void initReply() {
        // Wires the reply box. The send button's colours follow whether the box has text, and a
        // tap either opens login, warns about empty text, or posts the reply.
        replyContent = (EditText) findViewById(R.id.reply_content);
        releaseReply = (Button) findViewById(R.id.release_reply);
        replyContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Log.i("", "");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any text, including whitespace only, makes the button green with white text; an
                // empty box turns it grey again.
                if (charSequence.length() > 0) {
                    releaseReply.setBackgroundResource(R.drawable.button_green_corner);
                    ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.white);
                    if (csl != null) {
                        releaseReply.setTextColor(csl);
                    }
                } else {
                    releaseReply.setBackgroundResource(R.drawable.button_gray_corner);
                    ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.gray4);
                    if (csl != null) {
                        releaseReply.setTextColor(csl);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.i("", "");
            }
        });
        releaseReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users go to the login screen first. onActivityResult does not check
                // request code LOGIN_REQUEST_REPLY and always refreshes.
                if (!DecorateSiteApplication.getInstance().isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(DecorateLiveReplyActivity.this, LoginActivity.class);
                    startActivityForResult(intent, ViewFlow.LOGIN_REQUEST_REPLY);
                } else if (replyContent.getText().toString().equals("")) {
                    Toast.makeText(DecorateLiveReplyActivity.this, "请填写评论", Toast.LENGTH_SHORT).show();
                } else {
                    // The keyboard is hidden for both views before the blocking progress dialog
                    // appears.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(replyContent.getWindowToken(), 0);       //强制隐藏键盘
                    imm.hideSoftInputFromWindow(releaseReply.getWindowToken(), 0);       //强制隐藏键盘
                    progressDialog = DialogFactory.createProgressDialog(DecorateLiveReplyActivity.this);
                    progressDialog.setMessage("发布评论...");
                    // The dialog cannot be cancelled, so the user cannot send again until the
                    // reply request ends.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    CommentHandler commentHandler = new CommentHandler(DecorateLiveReplyActivity.this) {
                        @Override
                        public void onSuccess(Object object) {
                            Map<String, Object> result = (Map<String, Object>) object;
                            // A code of 0 means the reply was refused. Any other code is treated
                            // as success, with the new Comment under "reply".
                            int resultStatus = (Integer) result.get("code");
                            if (resultStatus == 0) {
                                Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
                            } else {
                                // Clearing the box fires onTextChanged, which turns the send
                                // button grey again.
                                replyContent.setText("");
                                Comment replyVO = (Comment) result.get("reply");
                                // The new comment is added at the end of the shown list without a
                                // reload.
                                list.add(replyVO);
                                // Created here too when the first load failed.
                                if (decorateLiveReplyListAdapter == null) {
                                    decorateLiveReplyListAdapter = new DecorateLiveReplyListAdapter(DecorateLiveReplyActivity.this);
                                    setListAdapter(decorateLiveReplyListAdapter);
                                }
                                decorateLiveReplyListAdapter.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // The dialog is dismissed before the base handler runs, so it closes
                            // whatever that handler does.
                            progressDialog.dismiss();
                            super.onFailure(error);
                        }
                    };
                    // The text is read again at send time, and the box is cleared only after a
                    // successful reply.
                    commentService.reply(liveId, replyContent.getText().toString(), commentHandler);
                }
            }
        });
    }

    /**
     * userId is read again so that a login made in the returning activity is used by the reload,
     * and onRefresh then restarts from page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DecorateSiteApplication.getInstance().isLogin()) {
            userId = DecorateSiteApplication.getInstance().getCurrentUser().getId();
        }
        onRefresh();
    }

    /**
     * Binds rows straight from the activity's list field, so callers only change list and call
     * notifyDataSetChanged.
     */
    class DecorateLiveReplyListAdapter extends BaseAdapter {

        LayoutInflater layoutInflater;
        /**
         * Prints a two-digit year, month and day without leading zeros, and 24-hour time. For
         * example, month 7 and day 3 print as 7-3, followed by a time such as 21:05.
         */
        DateFormat dateFormat = new SimpleDateFormat("yy-M-d HH:mm");

        DecorateLiveReplyListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        @TargetApi(15)
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Comment reply = list.get(position);
            ViewHolder viewHolder = null;
            // A row is inflated once and its child views are cached in a ViewHolder set as the
            // view's tag. Recycled rows reuse that holder instead of looking the views up again.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.live_reply_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
                viewHolder.username = (TextView) view.findViewById(R.id.user_name);
                viewHolder.message = (ImageView) view.findViewById(R.id.message);
                viewHolder.replyTime = (TextView) view.findViewById(R.id.reply_time);
                viewHolder.replyContent = (TextView) view.findViewById(R.id.reply_content);
                viewHolder.mRoleName = (TextView) view.findViewById(R.id.role);
                viewHolder.mDelete = (ImageView) view.findViewById(R.id.delete);
                viewHolder.deleteSign = (TextView) view.findViewById(R.id.delete_sign);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }


            ImageLoader.getInstance().displayImage(reply.getUserLogo(), viewHolder.userAvatar, DisplayImageOptionsFactory.getSmallAvatarOptions());
            // The message icon shows only when a logged-in viewer looks at someone else's comment
            // whose role name is set and is not the text "null". For example, a viewer with id 5
            // sees no icon on comments with user id 5.
            if (DecorateSiteApplication.getInstance().isLogin()) {
                if (DecorateSiteApplication.getInstance().getCurrentUser().getId().equals(Long.valueOf(reply.getUserId()))) {
                    viewHolder.message.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(reply.getRoleName()) && !"null".equals(reply.getRoleName())) {
                    viewHolder.message.setOnClickListener(new SendPrivateMessageClickListener(DecorateLiveReplyActivity.this, Long.valueOf(reply.getUserId()), reply.getUserName()));
                    viewHolder.message.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.message.setVisibility(View.GONE);
                }
            } else {
                viewHolder.message.setVisibility(View.GONE);
            }
            // Users with a role get their plain name; others get the name passed through
            // UserNameEncrypt.
            if (!TextUtils.isEmpty(reply.getRoleName()) && !"null".equals(reply.getRoleName())) {
                viewHolder.username.setText(reply.getUserName());
            } else {
                viewHolder.username.setText(UserNameEncrypt.encrypt(reply.getUserName()));
            }
            viewHolder.replyTime.setText(dateFormat.format(reply.getReplyTime()));
            viewHolder.replyContent.setText(reply.getReplyContent());
            // A role equal to the text "null" hides the role label. Any other role is shown in
            // parentheses, so role X reads (X).
            if (reply.getRoleName().equals("null")) {
                viewHolder.mRoleName.setVisibility(View.GONE);
            } else {
                viewHolder.mRoleName.setText("(" + reply.getRoleName() + ")");
                viewHolder.mRoleName.setVisibility(View.VISIBLE);
            }
            // Delete icons are decided only when the logged-in user's id is in managers. In that
            // case another manager's comment or a hidden comment (isDisplay false) gets no icon.
            // The viewer's own shown comments and those of non-managers get one.
            if (DecorateSiteApplication.getInstance().isLogin() && managers.contains(DecorateSiteApplication.getInstance().getCurrentUser().getId())) {
                Long replyUserId = Long.valueOf(reply.getUserId());
                if (managers.contains(replyUserId) && replyUserId.intValue() != DecorateSiteApplication.getInstance().getCurrentUser().getId().intValue()) {
                    viewHolder.mDelete.setVisibility(View.GONE);
                } else if (!reply.isDisplay()) {
                    viewHolder.mDelete.setVisibility(View.GONE);
                } else {
                    viewHolder.mDelete.setVisibility(View.VISIBLE);
                }
            }
            // rebind on every call so a recycled row deletes its current item
            if (viewHolder.mDelete.getVisibility() == View.VISIBLE) {
                viewHolder.mDelete.setOnClickListener(new DeleteClickListener(position));
            }
            // Comments with isDisplay false show the delete_sign text instead.
            if (reply.isDisplay()) {
                viewHolder.deleteSign.setVisibility(View.GONE);
            } else {
                viewHolder.deleteSign.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Static, so it holds no reference to the activity; one instance exists per inflated row.
     */
    static class ViewHolder {
        ImageView userAvatar;
        TextView username;
        ImageView message;
        TextView replyTime;
        TextView replyContent;
        TextView mRoleName;
        ImageView mDelete;
        TextView deleteSign;
    }

    /**
     * Keeps the list position given when the row was bound and asks for confirmation. It then
     * posts that comment's siteLiveReplyId to the remove endpoint and, on HTTP 200, removes the
     * entry at that position.
     */
    public class DeleteClickListener implements View.OnClickListener {
        int position;
        ProgressDialog progressDialog;

        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Log.d("删除评论楼层", "" + position);
            AlertDialog.Builder builder = new AlertDialog.Builder(DecorateLiveReplyActivity.this);
            builder.setMessage("确认删除吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    progressDialog = DialogFactory.createProgressDialog(DecorateLiveReplyActivity.this);
                    progressDialog.setMessage("正在删除...");
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_loading));
                    progressDialog.show();
                    AsyncHttpClient client = HttpClientFactory.createHttpClient();
                    RequestParams params = new RequestParams();
                    // The id is read when the user confirms, from whatever entry is at that
                    // position in list at that moment.
                    params.put("siteLiveReplyId", list.get(position).getSiteLiveReplyId());
                    client.post(DecorateSiteApplication.getDomain() + "/site/live/reply/remove", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The local removal happens only for status 200.
                            if (statusCode == 200) {
                                progressDialog.dismiss();
                                // Removing by index moves later rows up by one, and
                                // notifyDataSetChanged makes getView rebind them with listeners
                                // for their new positions.
                                list.remove(position);
                                decorateLiveReplyListAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Only delegates to the base handler; the progress dialog is closed in
                            // onFinish.
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }

                        @Override
                        public void onFinish() {
                            // Whatever the answer, or none, the screen is not left blocked.
                            progressDialog.dismiss();
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Label for the list's last-refresh time: month and day, then 24-hour time, all with leading
     * zeros. For example, hour 9 and minute 5 print as 09:05.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
